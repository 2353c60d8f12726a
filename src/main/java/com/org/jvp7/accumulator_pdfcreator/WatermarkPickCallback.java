/*
 * Forwards a picker result from ResultLauncher to VideoAnnotation's handleActivityResult, tagged
 * with request code 171 so the activity's shared handler can route it.
 */
package com.org.jvp7.accumulator_pdfcreator;

import androidx.activity.result.ActivityResult;

/**
 * Hands VideoAnnotation's picker result on under request code 171.
 */
public class WatermarkPickCallback implements ResultLauncher.OnActivityResult<ActivityResult> {
    private final VideoAnnotation activity;

    public WatermarkPickCallback(VideoAnnotation activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The result code and data intent pass through unchanged, so a cancelled pick reaches the
        // activity too.
        activity.handleActivityResult(171, result.getResultCode(), result.getData());
    }
}
