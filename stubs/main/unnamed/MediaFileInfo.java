package unnamed;

import android.content.Context;

import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.IOException;

/**
 * Stand-in for the unnamed video library's probe: reads an MP4's first video and audio track
 * formats with mp4parser. A format is null when the clip has no such track.
 */
public class MediaFileInfo {
    private VideoTrackFormat videoFormat;
    private AudioTrackFormat audioFormat;

    public MediaFileInfo(MediaFactory factory) {
    }

    public void load(Context context, MediaUri uri) throws IOException {
        videoFormat = null;
        audioFormat = null;
        Movie movie = MovieCreator.build(uri.toFile(context).getPath());
        for (Track track : movie.getTracks()) {
            SampleEntry entry = track.getSampleEntries().get(0);
            if (videoFormat == null && entry instanceof VisualSampleEntry) {
                videoFormat = new VideoTrackFormat(((VisualSampleEntry) entry).getWidth(), ((VisualSampleEntry) entry).getHeight());
            } else if (audioFormat == null && entry instanceof AudioSampleEntry) {
                audioFormat = new AudioTrackFormat((int) ((AudioSampleEntry) entry).getSampleRate(), ((AudioSampleEntry) entry).getChannelCount());
            }
            track.close();
        }
    }

    public TrackFormat getVideoFormat() {
        return videoFormat;
    }

    public TrackFormat getAudioFormat() {
        return audioFormat;
    }
}
