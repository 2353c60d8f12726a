package com.org.jvp7.accumulator_pdfcreator.charting.data;

/**
 * A chart data entry holding one value.
 */
public class Entry {
    protected float value;

    public float getValue() {
        return value;
    }
}
