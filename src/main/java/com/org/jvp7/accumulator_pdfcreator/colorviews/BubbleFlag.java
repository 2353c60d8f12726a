package com.org.jvp7.accumulator_pdfcreator.colorviews;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

/**
 * The flag over the colour wheel's selector, built from the given layout: it shows the hex code
 * of the colour under the selector.
 */
public class BubbleFlag extends FlagView {
    private final TextView colorCode;

    public BubbleFlag(Context context, @LayoutRes int layout) {
        super(context, layout);
        colorCode = findViewById(R.id.flag_color_code);
    }

    @Override
    public void onRefresh(ColorEnvelope colorEnvelope) {
        colorCode.setText("#" + colorEnvelope.getHexCode());
    }

    @Override
    public void onFlipped(Boolean isFlipped) {
    }
}
