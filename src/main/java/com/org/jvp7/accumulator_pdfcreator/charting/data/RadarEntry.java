package com.org.jvp7.accumulator_pdfcreator.charting.data;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class RadarEntry extends Entry {

    /**
     * Returns the value of this RadarEntry.
     */
    @Override
    @Deprecated
    public final float getValue() {
        // Deprecated; returns the inherited value unchanged.
        return value;
    }

}
