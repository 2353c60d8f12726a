package com.org.jvp7.accumulator_pdfcreator.watermarkimp;

import android.graphics.Bitmap;

/**
 * Sizing of watermark pictures.
 */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The watermark scaled, aspect kept, to size times the background's width: a 200x100 mark at
     * 0.5 on a 1000 px wide page becomes 500x250.
     */
    public static Bitmap resizeBitmapwm(Bitmap watermarkImg, float size, Bitmap backgroundImg) {
        int width = Math.max(1, Math.round(backgroundImg.getWidth() * size));
        int height = Math.max(1, Math.round((float) watermarkImg.getHeight() * width / watermarkImg.getWidth()));
        return Bitmap.createScaledBitmap(watermarkImg, width, height, true);
    }
}
