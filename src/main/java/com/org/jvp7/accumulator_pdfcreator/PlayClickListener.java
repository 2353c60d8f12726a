/*
 * Toggles VideoAnnotation's playback from its play/pause button by reading and writing the
 * activity's fields directly. The player's playing state picks the branch. On pause, the position
 * goes into currentPosition so later work on the paused frame uses it.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.view.View;

/**
 * VideoAnnotation's play/pause button: pauses a playing video and stops the progress updates, or
 * starts it and the updates.
 */
public class PlayClickListener implements View.OnClickListener {
    private final VideoAnnotation activity;

    public PlayClickListener(VideoAnnotation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.videoView.getSource().isPlaying()) {
            activity.videoView.getSource().pause();
            activity.currentPosition = activity.videoView.getSource().getCurrentPosition();
            activity.playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
            activity.stopProgressUpdates();
        } else {
            activity.videoView.getSource().start();
            activity.playPauseButton.setImageResource(R.drawable.ic_baseline_pause_circle_outline_24);
            // Posting progressRunnable to the activity's handler restarts the progress updates
            // that stopProgressUpdates ended on pause.
            activity.handler.post(activity.progressRunnable);
        }
    }
}
