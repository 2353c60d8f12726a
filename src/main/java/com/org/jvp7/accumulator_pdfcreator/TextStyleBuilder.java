package com.org.jvp7.accumulator_pdfcreator;

import android.widget.TextView;

import androidx.annotation.ColorInt;

/**
 * The style of a text layer: the values set here are applied to the layer's TextView.
 */
public class TextStyleBuilder {
    private Integer textColor;

    public TextStyleBuilder withTextColor(@ColorInt int color) {
        textColor = color;
        return this;
    }

    void applyStyle(TextView textView) {
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
    }
}
