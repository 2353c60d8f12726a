package com.org.jvp7.accumulator_pdfcreator.colorviews;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The colour swatch of the brush sheet (the library's tile, drawn over a checkerboard), which also
 * keeps the colour it shows, so that an opacity can be folded into it.
 */
public class AlphaTileView extends com.skydoves.colorpickerview.AlphaTileView {
    private int color;

    public AlphaTileView(Context context) {
        super(context);
    }

    public AlphaTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPaintColor(int color) {
        this.color = color;
        super.setPaintColor(color);
    }

    /**
     * Shows color with its alpha replaced by opacityPercent of 255: 50 gives alpha 127.
     */
    public void setPaintColorAndOpacity(int color, int opacityPercent) {
        setPaintColor((color & 0x00FFFFFF) | (opacityPercent * 255 / 100) << 24);
    }

    public int getColor() {
        return color;
    }

    /**
     * The colour as AARRGGBB hex digits.
     */
    public String getHex() {
        return String.format(Locale.ROOT, "%08X", color);
    }
}
