package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * The page-colour row: ColorPickerAdapter's swatches after a first "default" swatch (sky blue).
 * The listener gets the colour and whether a real colour (true) or the default (false) was tapped.
 */
public class ColorPickerAdapterPainter extends ColorPickerAdapter {
    private final int defaultColor;

    public ColorPickerAdapterPainter(@NonNull Context context) {
        super(context);
        defaultColor = ContextCompat.getColor(context, R.color.sky_blue_color_picker);
        colorPickerColors.add(0, defaultColor);
    }

    public void setOnColorPickerClickListener(OnPainterColorClickListener listener) {
        setOnColorPickerClickListener(colorCode -> listener.onColorPickerClickListener(colorCode, colorCode != defaultColor));
    }

    public interface OnPainterColorClickListener {
        void onColorPickerClickListener(int colorCode, boolean is);
    }
}
