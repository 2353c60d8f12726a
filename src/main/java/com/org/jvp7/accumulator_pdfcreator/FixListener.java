/*
 * Receives one clip's transcoding callbacks; only the instance whose number equals the count of
 * picked clips reports success and refreshes the screen, so the toast and the refresh come once,
 * from that clip.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.widget.Toast;

import unnamed.ErrorLog;
import unnamed.VideoTranscoder;

/** The end of one clip's re-encoding; after the last clip the screen goes back to picking. */
class FixListener implements VideoTranscoder.Listener {
    private final VideoMergeD10 activity;
    private final int number;

    FixListener(VideoMergeD10 activity, int number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void onTranscodeProgress(double progress) {
    }

    @Override
    public void onTranscodeCompleted() {
        // Compared with the list size: with three clips, only the listener numbered 3 gets
        // through.
        if (number == VideoMergeD10.getFilepaths(activity).size()) {
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.clipsfixed, Toast.LENGTH_SHORT).show());
            activity.postUiRefresh();
        }
    }

    @Override
    public void onTranscodeCanceled() {
    }

    @Override
    public void onTranscodeFailed(Exception exception) {
        // A failure is logged and toasted but does not refresh the screen.
        ErrorLog.log(exception);
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show());
    }
}
