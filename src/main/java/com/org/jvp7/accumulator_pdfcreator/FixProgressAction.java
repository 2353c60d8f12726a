/*
 * Shows a short toast naming the clip by its number and file name, both filled into the fixingclip
 * string.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.net.Uri;
import android.widget.Toast;

/** Tells which clip is being re-encoded. */
class FixProgressAction implements Runnable {
    private final VideoMergeD10 activity;
    private final int number;
    private final Uri uri;

    FixProgressAction(VideoMergeD10 activity, int number, Uri uri) {
        this.activity = activity;
        this.number = number;
        this.uri = uri;
    }

    @Override
    public void run() {
        // Creates a Toast, so run this on the UI thread.
        Toast.makeText(activity, activity.getString(R.string.fixingclip, number, activity.getFileName(uri)),
                Toast.LENGTH_SHORT).show();
    }
}
