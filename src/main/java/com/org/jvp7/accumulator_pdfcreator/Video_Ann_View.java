package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * The video annotation page: the video at the bottom, the brush layer over it, and the layers
 * that VideoAnn_Builder adds on top.
 */
public class Video_Ann_View extends RelativeLayout {
    private final VideoAnn_VideoView source;
    private final BrushDrawingView brushDrawingView;

    public Video_Ann_View(Context context) {
        this(context, null);
    }

    public Video_Ann_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new VideoAnn_VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(source, params);
        brushDrawingView = new BrushDrawingView(context);
        addView(brushDrawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public VideoView getSource() {
        return source;
    }

    BrushDrawingView getBrushDrawingView() {
        return brushDrawingView;
    }
}
