/*
 * Forwards a launcher result to VideoAnnotation's handleActivityResult, so that one method sorts
 * all its results by code.
 */
package com.org.jvp7.accumulator_pdfcreator;

import androidx.activity.result.ActivityResult;

/**
 * Hands VideoAnnotation's picker result on under request code 9981.
 */
public class GalleryResultCallback implements ResultLauncher.OnActivityResult<ActivityResult> {
    private final VideoAnnotation activity;

    public GalleryResultCallback(VideoAnnotation activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The fixed code tells this gallery result apart from the activity's other results.
        activity.handleActivityResult(9981, result.getResultCode(), result.getData());
    }
}
