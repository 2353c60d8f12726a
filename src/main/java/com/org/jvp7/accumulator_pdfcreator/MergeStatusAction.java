/*
 * Maps a numeric code to one UI step: a toast for 0, 1, 2 and 5, a view reset for 6, and
 * dismissing a showing progress dialog for anything else.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.widget.Toast;

/** Status steps of the merge screen, by code. */
class MergeStatusAction implements Runnable {
    private final VideoMergeD10 activity;
    private final int code;

    MergeStatusAction(VideoMergeD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 0: case 1: toast(R.string.workingonit); break;
            case 2: toast(R.string.videosaved); break;
            case 5: toast(R.string.novideotrack); break;
            case 6: VideoMergeD10.resetMergeView(activity); break;
            // Any unlisted code lands here, not only 3 and 4; a dialog that was never made or is
            // already gone is left alone.
            default:
                // 3 and 4: the work stops, so its progress dialog goes.
                if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                    activity.mProgressDialog.dismiss();
                }
                break;
        }
    }

    private void toast(int text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
