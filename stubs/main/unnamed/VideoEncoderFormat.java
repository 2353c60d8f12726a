package unnamed;

import android.media.MediaFormat;

/**
 * Stand-in for the unnamed video library's target video format (H.264 at a frame size). The
 * composer stand-in copies samples without re-encoding, so it keeps these values only as settings.
 */
public class VideoEncoderFormat extends TrackFormat {
    public VideoEncoderFormat(int width, int height) {
        setInteger(MediaFormat.KEY_WIDTH, width);
        setInteger(MediaFormat.KEY_HEIGHT, height);
    }

    public void applyDefaults() {
        setInteger(MediaFormat.KEY_BIT_RATE, 5000000);
        setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    }
}
