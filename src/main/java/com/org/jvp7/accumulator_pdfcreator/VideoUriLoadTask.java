package com.org.jvp7.accumulator_pdfcreator;

import android.net.Uri;

/**
 * Background hand-off of a picked Uri to the player, which is loaded on the UI thread.
 */
public class VideoUriLoadTask implements Runnable {
    private final VideoAnnotation activity;
    private final Uri uri;

    public VideoUriLoadTask(VideoAnnotation activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new InitVideoTask(activity, uri));
    }
}
