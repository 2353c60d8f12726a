package com.org.jvp7.accumulator_pdfcreator.needle;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one background executor: work handed to it runs off the main thread, one task at a
 * time, in the order it was given.
 */
public final class Needle {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "needle-background");
        t.setDaemon(true);
        return t;
    });

    private Needle() {
    }

    public static Executor onBackgroundThread() {
        return BACKGROUND;
    }
}
