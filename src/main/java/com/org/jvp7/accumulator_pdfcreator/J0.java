package com.org.jvp7.accumulator_pdfcreator;

/**
 * Called as the last step of a screen's back press, after the screen has started the home screen
 * and finished itself. Nothing in the app shows further work for it, so it does none.
 */
public final class J0 {
    private J0() {
    }

    public static void a() {
    }
}
