/*
 * Drives a layer's translation, scale and rotation straight from raw touch events, handing each
 * event to a GestureDetector first. Every down, pointer change and move calls track, which stores
 * the centre, span and angle of up to two fingers in parent coordinates. A move compares the new
 * values with the stored ones and applies the differences to the view; the view's tag decides the
 * text rule and what the start and stop callbacks report.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Moves a layer with one finger, and scales and turns it with two (text layers only when pinch
 * on text is allowed). A tap or a long press goes to the OnGestureControl. The listener hears
 * when a change of the layer starts and stops.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * False keeps two-finger scale and turn off text layers, which can still be moved.
     */
    private final boolean isPinchScalable;
    private final OnPhotoEditorListener mOnPhotoEditorListener;
    private final GestureDetector mGestureDetector;
    private OnGestureControl mOnGestureControl;
    /**
     * State of the last tracked event; a move reads these before track overwrites them.
     */
    private float mPrevX, mPrevY, mPrevSpan, mPrevAngle;

    MultiTouchListener(View deleteView, RelativeLayout parentView, ImageView photoEditImageView, boolean isPinchScalable, OnPhotoEditorListener onPhotoEditorListener) {
        this.isPinchScalable = isPinchScalable;
        this.mOnPhotoEditorListener = onPhotoEditorListener;
        mGestureDetector = new GestureDetector(parentView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnGestureControl != null) mOnGestureControl.onClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mOnGestureControl != null) mOnGestureControl.onLongClick();
            }
        });
    }

    /**
     * The point of pointer i in the parent's coordinates, so that moving the layer does not move
     * the reference.
     */
    private static float[] inParent(View view, MotionEvent event, int i) {
        float[] point = {event.getX(i), event.getY(i)};
        // The view's matrix holds its translation, scale and rotation, so this maps the local
        // point to where it is drawn; adding left and top gives parent coordinates.
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
        return point;
    }

    /**
     * Remembers where the gesture now stands: the centre of the first two pointers that stay down,
     * their distance and their angle.
     */
    private void track(View view, MotionEvent event) {
        // On a pointer-up the lifting finger is still in the event, so it is skipped: if index 0
        // lifts, pointers 1 and 2 are tracked; if index 1 lifts, 0 and 2; otherwise 0 and 1.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int first = skip == 0 ? 1 : 0;
        int second = skip == 0 || skip == 1 ? 2 : 1;
        float[] a = inParent(view, event, first);
        // With one finger only the centre updates; span and angle keep their old values.
        if (event.getPointerCount() > second) {
            float[] b = inParent(view, event, second);
            mPrevSpan = (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
            mPrevAngle = (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
            a = new float[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
        }
        mPrevX = a[0];
        mPrevY = a[1];
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event goes to the detector first, so a tap is seen even though this method handles
        // the same events.
        mGestureDetector.onTouchEvent(event);
        Object viewType = view.getTag();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                track(view, event);
                if (mOnPhotoEditorListener != null && viewType instanceof ViewType)
                    mOnPhotoEditorListener.onStartViewChangeListener((ViewType) viewType);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                track(view, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Saved before track so each change is new minus old: a span going from 100 to 150
                // multiplies the scale by 1.5, and an angle going from 10 to 40 degrees turns the
                // view 30 degrees more.
                float prevX = mPrevX, prevY = mPrevY, prevSpan = mPrevSpan, prevAngle = mPrevAngle;
                track(view, event);
                view.setTranslationX(view.getTranslationX() + mPrevX - prevX);
                view.setTranslationY(view.getTranslationY() + mPrevY - prevY);
                // prevSpan > 0 avoids dividing by zero, the span's start value before two fingers
                // were ever down. A view whose tag is not TEXT scales even when pinch on text is
                // off.
                if (event.getPointerCount() > 1 && (isPinchScalable || viewType != ViewType.TEXT) && prevSpan > 0) {
                    float scale = view.getScaleX() * mPrevSpan / prevSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(view.getRotation() + mPrevAngle - prevAngle);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnPhotoEditorListener != null && viewType instanceof ViewType)
                    mOnPhotoEditorListener.onStopViewChangeListener((ViewType) viewType);
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    void setOnGestureControl(OnGestureControl onGestureControl) {
        mOnGestureControl = onGestureControl;
    }

    interface OnGestureControl {
        void onClick();

        void onLongClick();
    }
}
