package unnamed;

import android.content.Context;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unnamed video library's composer: joins the source MP4s in the order added
 * into the target MP4 with mp4parser, copying the samples (no re-encoding, so the clips must share
 * codec settings). Audio is kept when a target audio format is set and every source has audio.
 * start() runs the job on the app's background executor and reports through the listener.
 */
public class VideoComposer {
    private final MediaFactory factory;
    private final ProgressListener listener;
    private final List<MediaUri> sources = new ArrayList<>();
    private String targetFile;
    private VideoEncoderFormat videoFormat;
    private AudioEncoderFormat audioFormat;
    private volatile boolean stopped;

    public VideoComposer(MediaFactory factory, ProgressListener listener) {
        this.factory = factory;
        this.listener = listener;
    }

    public void setTargetFile(String path) {
        targetFile = path;
    }

    public void setTargetVideoFormat(VideoEncoderFormat format) {
        videoFormat = format;
    }

    public void setTargetAudioFormat(AudioEncoderFormat format) {
        audioFormat = format;
    }

    public void addSourceFile(Context context, MediaUri uri) {
        sources.add(uri);
    }

    public void start() {
        stopped = false;
        Needle.onBackgroundThread().execute(this::compose);
    }

    public void stop() {
        stopped = true;
    }

    private void compose() {
        File target = new File(targetFile);
        List<Track> video = new ArrayList<>();
        List<Track> audio = new ArrayList<>();
        try {
            listener.onMediaStart();
            boolean allAudio = audioFormat != null;
            for (int i = 0; i < sources.size() && !stopped; i++) {
                Movie movie = MovieCreator.build(sources.get(i).toFile(factory.context).getPath());
                boolean hasAudio = false;
                for (Track track : movie.getTracks()) {
                    if ("vide".equals(track.getHandler())) video.add(track);
                    if ("soun".equals(track.getHandler())) { audio.add(track); hasAudio = true; }
                }
                allAudio &= hasAudio;
                listener.onMediaProgress(0.5f * (i + 1) / sources.size());
            }
            if (video.isEmpty()) throw new IllegalArgumentException("no video track");
            Movie result = new Movie();
            result.addTrack(new AppendTrack(video.toArray(new Track[0])));
            if (allAudio) result.addTrack(new AppendTrack(audio.toArray(new Track[0])));
            Container container = new DefaultMp4Builder().build(result);
            if (!stopped) {
                try (FileOutputStream out = new FileOutputStream(target)) {
                    container.writeContainer(out.getChannel());
                }
            }
            if (stopped) {
                target.delete();
                listener.onMediaStop();
            } else {
                listener.onMediaProgress(1f);
                listener.onMediaDone();
            }
        } catch (Exception e) {
            target.delete();
            listener.onError(e);
        } finally {
            for (Track t : video) try { t.close(); } catch (Exception ignored) { }
            for (Track t : audio) try { t.close(); } catch (Exception ignored) { }
        }
    }
}
