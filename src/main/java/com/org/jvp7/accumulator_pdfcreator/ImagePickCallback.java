/*
 * Forwards an image pick result to VideoAnnotation's handleActivityResult, so that one method
 * sorts all its results by code.
 */
package com.org.jvp7.accumulator_pdfcreator;

import androidx.activity.result.ActivityResult;

/**
 * Hands VideoAnnotation's picker result on under request code 1261.
 */
public class ImagePickCallback implements ResultLauncher.OnActivityResult<ActivityResult> {
    private final VideoAnnotation activity;

    public ImagePickCallback(VideoAnnotation activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The fixed code tells this image pick apart from the activity's other results.
        activity.handleActivityResult(1261, result.getResultCode(), result.getData());
    }
}
