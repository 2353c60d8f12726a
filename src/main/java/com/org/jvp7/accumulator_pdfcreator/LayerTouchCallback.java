/*
 * Toggles an emoji layer's selected look on each tap, keeping that state in the border frame's
 * tag; long presses do nothing.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A tap on an emoji layer shows or hides its border and close button.
 */
public class LayerTouchCallback implements MultiTouchListener.OnGestureControl {
    private final FrameLayout frmBorder;
    private final AppCompatImageView imgClose;

    public LayerTouchCallback(VideoAnn_Builder editor, FrameLayout frmBorder, AppCompatImageView imgClose, TextView textView, String emoji) {
        this.frmBorder = frmBorder;
        this.imgClose = imgClose;
    }

    @Override
    public void onClick() {
        // A frame never tapped has no tag and counts as hidden, so the first tap shows the border.
        boolean isBackgroundVisible = frmBorder.getTag() != null && (boolean) frmBorder.getTag();
        // Resource 0 removes the background.
        frmBorder.setBackgroundResource(isBackgroundVisible ? 0 : R.drawable.rounded_border_tv);
        imgClose.setVisibility(isBackgroundVisible ? View.GONE : View.VISIBLE);
        frmBorder.setTag(!isBackgroundVisible);
    }

    @Override
    public void onLongClick() {
    }
}
