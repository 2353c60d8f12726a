package com.org.jvp7.accumulator_pdfcreator;

import android.net.Uri;

/**
 * Loads a video into VideoAnnotation's player and keeps its Uri for the frame saves.
 */
public class InitVideoTask implements Runnable {
    private final VideoAnnotation activity;
    private final Uri uri;

    public InitVideoTask(VideoAnnotation activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        activity.videoUri = uri;
        activity.videoView.getSource().setVideoURI(uri);
    }
}
