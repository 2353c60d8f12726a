/*
 * Bridges merge callbacks to the UI thread: progress moves the dialog, completion and errors both
 * end in onMergeFinished with a success flag, and start and stop are ignored.
 */
package com.org.jvp7.accumulator_pdfcreator;

import unnamed.ProgressListener;

/** Shows the merge's progress and hands its end to the screen. */
class MergeProgressListener implements ProgressListener {
    private final VideoMergeD10 activity;

    MergeProgressListener(VideoMergeD10 activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaStart() {
    }

    @Override
    public void onMediaProgress(float progress) {
        activity.runOnUiThread(() -> {
            // Progress is scaled by 100 and truncated, so 0.427 becomes 42; the update is skipped
            // when no dialog exists.
            if (activity.mProgressDialog != null) activity.mProgressDialog.setProgress((int) (progress * 100));
        });
    }

    @Override
    public void onMediaDone() {
        activity.runOnUiThread(() -> VideoMergeD10.onMergeFinished(activity, true));
    }

    @Override
    public void onMediaStop() {
    }

    @Override
    public void onError(Exception e) {
        // Logged before the screen hears of the failure.
        unnamed.ErrorLog.log(e);
        activity.runOnUiThread(() -> VideoMergeD10.onMergeFinished(activity, false));
    }
}
