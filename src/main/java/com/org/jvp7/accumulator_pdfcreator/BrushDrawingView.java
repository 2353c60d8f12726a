/*
 * Records strokes as path and paint pairs and repaints all of them on each draw inside an
 * offscreen layer. A gesture builds mPath from down to up; on up the path is frozen with a paint
 * made from the settings at that moment, so later colour or size changes leave it as drawn. Undo
 * moves the last stroke to the redo list and redo moves it back; a new stroke leaves the redo list
 * as it is, and clearAll empties both lists.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing layer of an editor view. While drawing mode is on, each touch gesture becomes one
 * stroke with the current colour, size and opacity; in eraser mode the stroke clears earlier
 * strokes (never the picture below, because strokes are drawn on their own layer). Strokes undone
 * wait on a redo list until redone or cleared.
 */
public class BrushDrawingView extends View {
    /**
     * Painted in order, so an eraser stroke clears only the strokes listed before it.
     */
    private final List<Pair<Path, Paint>> strokes = new ArrayList<>();
    /**
     * Used as a stack: the stroke undone last is the first one redone.
     */
    private final List<Pair<Path, Paint>> redoStrokes = new ArrayList<>();
    private BrushViewChangeListener mBrushViewChangeListener;
    private boolean mBrushDrawMode;
    private boolean mEraser;
    private float mBrushSize = 25;
    private int mOpacity = 255;
    private int mBrushColor = Color.BLACK;
    private Path mPath;
    private float mLastX, mLastY;

    public BrushDrawingView(Context context) {
        this(context, null);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Built fresh for each stroke because every stroke keeps its own Paint.
     */
    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBrushSize);
        if (mEraser) {
            // CLEAR ignores colour and alpha, so neither is set when erasing.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(mBrushColor);
            paint.setAlpha(mOpacity);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer confines CLEAR to these strokes, so it cannot punch through to what
        // lies beneath the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Pair<Path, Paint> stroke : strokes) {
            canvas.drawPath(stroke.first, stroke.second);
        }
        if (mPath != null) {
            // The stroke in progress gets a new paint every frame, so setting changes show on it
            // until the finger lifts.
            canvas.drawPath(mPath, newPaint());
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when not drawing lets the touch reach the views underneath.
        if (!mBrushDrawMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                if (mBrushViewChangeListener != null) mBrushViewChangeListener.onStartDrawing();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move or up without a prior down is ignored.
                if (mPath == null) break;
                // Each move adds a curve controlled by the previous point and ending at the
                // midpoint with the new one, which smooths the line; from (0,0) to (10,20) the
                // curve ends at (5,10).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (mPath == null) break;
                // A straight segment closes the gap from the last midpoint to where the finger
                // lifted.
                mPath.lineTo(x, y);
                strokes.add(new Pair<>(mPath, newPaint()));
                mPath = null;
                if (mBrushViewChangeListener != null) {
                    mBrushViewChangeListener.onStopDrawing();
                    mBrushViewChangeListener.onViewAdd(this);
                }
                break;
        }
        // Every handled event repaints, so the stroke follows the finger.
        invalidate();
        return true;
    }

    public void setBrushViewChangeListener(BrushViewChangeListener brushViewChangeListener) {
        mBrushViewChangeListener = brushViewChangeListener;
    }

    /**
     * Turning drawing on also leaves eraser mode.
     */
    public void setBrushDrawingMode(boolean brushDrawMode) {
        mBrushDrawMode = brushDrawMode;
        if (brushDrawMode) {
            mEraser = false;
        }
    }

    /**
     * Switches drawing on, with strokes that erase.
     */
    public void brushEraser() {
        mBrushDrawMode = true;
        mEraser = true;
    }

    public void setBrushSize(float size) {
        mBrushSize = size;
    }

    public void setBrushColor(@ColorInt int color) {
        mBrushColor = color;
    }

    /**
     * Alpha of the next strokes, 0..255.
     */
    public void setOpacity(int opacity) {
        // Stored as given; it reaches Paint.setAlpha when a paint is next made.
        mOpacity = opacity;
    }

    public int getOpacity() {
        return mOpacity;
    }

    /**
     * Returns false when there is nothing to undo, so callers can tell whether anything changed.
     */
    public boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        invalidate();
        // Reported as a removal, though the view itself stays in place.
        if (mBrushViewChangeListener != null) mBrushViewChangeListener.onViewRemoved(this);
        return true;
    }

    public boolean redo() {
        if (redoStrokes.isEmpty()) {
            return false;
        }
        strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
        invalidate();
        if (mBrushViewChangeListener != null) mBrushViewChangeListener.onViewAdd(this);
        return true;
    }

    public void clearAll() {
        strokes.clear();
        // Clearing sends no event to the listener.
        redoStrokes.clear();
        invalidate();
    }
}
