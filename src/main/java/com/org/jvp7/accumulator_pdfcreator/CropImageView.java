package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image and the crop rectangle drawn on it with a finger: pressing marks one corner,
 * dragging and lifting mark the other. A new image starts with the whole image selected.
 */
public class CropImageView extends AppCompatImageView {
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    // The selection in the bitmap's own pixels.
    private final Rect cropRect = new Rect();
    private float startX, startY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.YELLOW);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) cropRect.set(0, 0, bm.getWidth(), bm.getHeight());
        super.setImageBitmap(bm);
    }

    // Maps a touch point to bitmap pixels through the inverse of the image's draw matrix.
    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(p);
        float scale = (float) bitmap.getWidth() / getDrawable().getIntrinsicWidth();
        p[0] = Math.max(0, Math.min(bitmap.getWidth(), p[0] * scale));
        p[1] = Math.max(0, Math.min(bitmap.getHeight(), p[1] * scale));
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float[] p = toBitmap(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = p[0];
            startY = p[1];
        } else {
            cropRect.set(Math.round(Math.min(startX, p[0])), Math.round(Math.min(startY, p[1])),
                    Math.round(Math.max(startX, p[0])), Math.round(Math.max(startY, p[1])));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        float scale = (float) getDrawable().getIntrinsicWidth() / bitmap.getWidth();
        RectF frame = new RectF(cropRect.left * scale, cropRect.top * scale, cropRect.right * scale, cropRect.bottom * scale);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }

    /**
     * The selected part of the image as a new bitmap; the whole image when the selection is empty.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        if (cropRect.width() == 0 || cropRect.height() == 0) return Bitmap.createBitmap(bitmap);
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }
}
