package com.org.jvp7.accumulator_pdfcreator;

import java.io.File;

/**
 * Empties VideoAnnotation's cache folder (copies made while reading the videos) when it closes.
 */
public class ClearCacheTask implements Runnable {
    private final VideoAnnotation activity;

    public ClearCacheTask(VideoAnnotation activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File[] files = activity.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                activity.deleteRecursive(file);
            }
        }
    }
}
