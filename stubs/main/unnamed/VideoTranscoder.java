package unnamed;

import android.content.Context;
import android.net.Uri;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.api.specific.AVCMP4Adaptor;
import org.jcodec.common.SeekableDemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.Format;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.ColorUtil;

import java.io.FileDescriptor;
import java.io.FileOutputStream;

/**
 * Stand-in for the unnamed video library's transcoder: re-encodes the video of one H.264 MP4 into
 * a fresh H.264 MP4 with jcodec, at the source's size and frame rate. jcodec has no AAC encoder, so
 * the audio is dropped. transcode() blocks until the job ends; cancel() ends the running job.
 */
public class VideoTranscoder {
    private static final VideoTranscoder INSTANCE = new VideoTranscoder();
    private volatile boolean cancelled;

    public static VideoTranscoder getInstance() {
        return INSTANCE;
    }

    public void cancel() {
        cancelled = true;
    }

    public void transcode(Context context, Uri source, FileDescriptor out, TranscodeProfile profile, Listener listener) {
        cancelled = false;
        try (FileOutputStream os = new FileOutputStream(out)) {
            // Opened as MP4 without jcodec's format probe, which never ends on a cut file.
            SeekableDemuxerTrack track = (SeekableDemuxerTrack) MP4Demuxer.createMP4Demuxer(
                    NIOUtils.readableChannel(new MediaUri(source).toFile(context))).getVideoTrack();
            FrameGrab grab = new FrameGrab(track, new AVCMP4Adaptor(track.getMeta()));
            DemuxerTrackMeta meta = track.getMeta();
            int frames = meta.getTotalFrames();
            int fps = meta.getTotalDuration() > 0 ? (int) Math.round(frames / meta.getTotalDuration()) : profile.frameRate;
            SequenceEncoder encoder = new SequenceEncoder(new FileChannelWrapper(os.getChannel()),
                    Rational.R(fps, 1), Format.MOV, Codec.H264, null);
            Picture picture;
            int done = 0;
            while (!cancelled && (picture = grab.getNativeFrame()) != null) {
                // The encoder takes RGB frames; the decoder gives YUV.
                Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
                ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
                encoder.encodeNativeFrame(rgb);
                listener.onTranscodeProgress(frames > 0 ? (double) ++done / frames : 0);
            }
            encoder.finish();
            if (cancelled) listener.onTranscodeCanceled();
            else listener.onTranscodeCompleted();
        } catch (Exception e) {
            listener.onTranscodeFailed(e);
        }
    }

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }
}
