/*
 * Holds the options for saving an editor page, fixed once built. The private constructor copies
 * every value from a Builder, so a SaveSettings exists only through Builder.build. The Builder has
 * setters for the clear-layers and transparency flags only, so every instance carries PNG format
 * and quality 100.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Bitmap;

/**
 * How an editor page is saved: whether the layers are cleared afterwards, whether the page keeps
 * its transparency, and, for a picture file, its format and quality.
 */
public class SaveSettings {
    private final boolean isClearViewsEnabled;
    private final boolean isTransparencyEnabled;
    private final Bitmap.CompressFormat compressFormat;
    private final int compressQuality;

    private SaveSettings(Builder builder) {
        isClearViewsEnabled = builder.isClearViewsEnabled;
        isTransparencyEnabled = builder.isTransparencyEnabled;
        compressFormat = builder.compressFormat;
        compressQuality = builder.compressQuality;
    }

    public boolean isClearViewsEnabled() {
        return isClearViewsEnabled;
    }

    public boolean isTransparencyEnabled() {
        return isTransparencyEnabled;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public static class Builder {
        /**
         * These are the defaults when a setter is not called: the layers are cleared after saving
         * and transparency is kept.
         */
        private boolean isClearViewsEnabled = true;
        private boolean isTransparencyEnabled = true;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        private int compressQuality = 100;

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            isClearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            isTransparencyEnabled = transparencyEnabled;
            return this;
        }

        /**
         * Each build call makes a new instance from the Builder's values at that moment, so later
         * setter calls do not change settings already built.
         */
        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
