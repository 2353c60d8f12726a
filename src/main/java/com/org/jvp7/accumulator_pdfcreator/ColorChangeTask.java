package com.org.jvp7.accumulator_pdfcreator;

/**
 * Sets the brush colour chosen in VideoAnnotation's brush dialog.
 */
public class ColorChangeTask implements Runnable {
    private final VideoAnnotation activity;
    private final int color;

    public ColorChangeTask(VideoAnnotation activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    @Override
    public void run() {
        activity.editor.setBrushColor(color);
    }
}
