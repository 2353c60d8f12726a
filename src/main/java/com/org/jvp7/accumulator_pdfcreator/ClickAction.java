/*
 * Opens a picker for one or more videos and hands the returned Intent to
 * VideoMergeD10.onVideosSelected, which reads the picks; a cancelled picker does nothing.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** The merge screen's pick button (code 8): choose the clips to join. */
class ClickAction implements View.OnClickListener {
    private final VideoMergeD10 activity;

    ClickAction(int code, VideoMergeD10 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.resultLauncher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // The whole Intent is passed, since with EXTRA_ALLOW_MULTIPLE a pick arrives
                // either as one URI or as a clip list.
                VideoMergeD10.onVideosSelected(activity, result.getData());
            }
        });
    }
}
