package unnamed;

import android.util.Size;

/** Stand-in for the unnamed video library's source video format: the frame size of a clip. */
public class VideoTrackFormat extends TrackFormat {
    private final Size frameSize;

    VideoTrackFormat(int width, int height) {
        frameSize = new Size(width, height);
        setInteger("width", width);
        setInteger("height", height);
    }

    public Size getFrameSize() {
        return frameSize;
    }
}
