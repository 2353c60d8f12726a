/*
 * A VideoView that tells one optional PlayPauseListener when playback is started or paused through
 * it, while the other overrides just pass through to VideoView. Each constructor also turns on
 * drawing and a high-quality drawing cache, so the view's own frame can be drawn and cached.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoAnn_VideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    /**
     * Holds at most one listener; a new set replaces the old one, and null stops callbacks.
     */
    private PlayPauseListener mListener;

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    public VideoAnn_VideoView(Context context) {
        super(context);
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        setDrawingCacheQuality(VideoView.DRAWING_CACHE_QUALITY_HIGH);
    }

    public VideoAnn_VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        setDrawingCacheQuality(VideoView.DRAWING_CACHE_QUALITY_HIGH);
    }

    public VideoAnn_VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        setDrawingCacheQuality(VideoView.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public int getCurrentPosition() {
        return super.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return super.getDuration();
    }

    @Override
    public void pause() {
        // The listener runs only after VideoView's pause call has returned.
        super.pause();
        if (null != mListener) {
            mListener.onPause();
        }
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }

    @Override
    public void start() {
        // onPlay fires after super.start() returns, and only for start calls made on this view.
        super.start();
        if (null != mListener) {
            mListener.onPlay();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
    }

}
