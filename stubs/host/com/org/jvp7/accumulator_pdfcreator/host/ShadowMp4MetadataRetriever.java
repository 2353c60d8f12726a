package com.org.jvp7.accumulator_pdfcreator.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.specific.AVCMP4Adaptor;
import org.jcodec.common.SeekableDemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

import unnamed.MediaUri;

/**
 * Host stand-in for android.media.MediaMetadataRetriever (Robolectric only answers what a test feeds
 * it): reads the real duration, frame size, frame count and frames of an H.264 MP4 with jcodec.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever {
    private File file;

    @Implementation
    protected void setDataSource(String path) {
        // Unlike the platform, which throws IllegalArgumentException for a path it cannot open,
        // this only stores the path; a bad path shows up later as null results.
        file = new File(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        try {
            file = new MediaUri(uri).toFile(context);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
            DemuxerTrackMeta meta = grab(channel).getVideoTrack().getMeta();
            switch (keyCode) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    return String.valueOf(Math.round(meta.getTotalDuration() * 1000));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return String.valueOf(meta.getVideoCodecMeta().getSize().getWidth());
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return String.valueOf(meta.getVideoCodecMeta().getSize().getHeight());
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT:
                    return String.valueOf(meta.getTotalFrames());
                // Other keys, such as the MIME type or rotation that the platform reports, give
                // null.
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The frame shown at timeUs, decoded from the key frame before it; null when it cannot be read. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
            // The option argument is ignored: every call seeks to the exact frame, where the
            // platform's OPTION_CLOSEST_SYNC would give the nearest key frame.
            Picture frame = grab(channel).seekToSecondPrecise(timeUs / 1e6).getNativeFrame();
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            int w = frame.getCroppedWidth(), h = frame.getCroppedHeight();
            byte[] data = rgb.getData()[0];
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = 3 * (y * rgb.getWidth() + x);
                    pixels[y * w + x] = Color.rgb(data[i] + 128, data[i + 1] + 128, data[i + 2] + 128);
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs) {
        return getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /** The MP4's H.264 track, opened without jcodec's format probe (it never ends on a cut file). */
    private static FrameGrab grab(SeekableByteChannel channel) throws IOException {
        SeekableDemuxerTrack track = (SeekableDemuxerTrack) MP4Demuxer.createMP4Demuxer(channel).getVideoTrack();
        return new FrameGrab(track, new AVCMP4Adaptor(track.getMeta()));
    }

    @Implementation
    protected void release() {
        file = null;
    }
}
