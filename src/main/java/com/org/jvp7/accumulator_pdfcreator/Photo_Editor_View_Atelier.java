package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The editor's page: the source picture at the bottom, the brush layer over it, and the layers
 * that Photo_Editor_Atelier adds on top.
 */
public class Photo_Editor_View_Atelier extends RelativeLayout {
    private final ImageView source;
    private final BrushDrawingView brushDrawingView;

    public Photo_Editor_View_Atelier(Context context) {
        this(context, null);
    }

    public Photo_Editor_View_Atelier(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        brushDrawingView = new BrushDrawingView(context);
        addView(brushDrawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }

    BrushDrawingView getBrushDrawingView() {
        return brushDrawingView;
    }

    /**
     * No filter is applied: the source picture is handed on as it is (null when the source shows
     * no bitmap).
     */
    public void saveFilter(OnSaveBitmap onSaveBitmap) {
        Drawable drawable = source.getDrawable();
        onSaveBitmap.onBitmapReady(drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null);
    }
}
