/*
 * Reuses the sticker sheet to offer three shape drawables and forwards the picked shape's bitmap
 * to an optional listener; with no listener set, a pick is dropped.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Bitmap;

/**
 * A sheet of shapes, shown and picked as the stickers are.
 */
public class AtelierwallFragment extends StickerBSFragment {
    private AtelierwallListener mAtelierwallListener;

    public interface AtelierwallListener {
        void onwallclick(Bitmap bitmap);
    }

    public void setAtelierwallListener(AtelierwallListener atelierwallListener) {
        mAtelierwallListener = atelierwallListener;
    }

    @Override
    int[] pictures() {
        return new int[]{R.drawable.shape_oval, R.drawable.shape_rect, R.drawable.shape_line};
    }

    @Override
    void onPicked(Bitmap bitmap) {
        if (mAtelierwallListener != null) {
            mAtelierwallListener.onwallclick(bitmap);
        }
    }
}
