package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The watermark dialog's preview page: an editor view that only shows its source picture.
 */
public class Photo_Editor_View_WMDialog extends Photo_Editor_View_Atelier {
    public Photo_Editor_View_WMDialog(Context context) {
        super(context);
    }

    public Photo_Editor_View_WMDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
