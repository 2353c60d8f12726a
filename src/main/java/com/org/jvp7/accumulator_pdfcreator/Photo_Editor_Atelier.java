package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The layer engine of the page editors (PDF_Atelier, PDFsCanvas, ImageOverlay, EasyPresentation):
 * VideoAnn_Builder's layers, brush and undo/redo on a Photo_Editor_View_Atelier, plus the order
 * of the layers and saving the page. The layer last touched is the current one; before any touch
 * it is the newest layer.
 */
public class Photo_Editor_Atelier extends VideoAnn_Builder {
    private View currentView;

    private Photo_Editor_Atelier(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    MultiTouchListener getMultiTouchListener() {
        return new MultiTouchListener(null, parentView, null, isTextPinchZoomable, mOnPhotoEditorListener) {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                currentView = view;
                return super.onTouch(view, event);
            }
        };
    }

    private View currentLayer() {
        if (currentView != null && currentView.getParent() == parentView) {
            return currentView;
        }
        for (int i = addedViews.size() - 1; i >= 0; i--) {
            if (!(addedViews.get(i) instanceof BrushDrawingView)) {
                return addedViews.get(i);
            }
        }
        return null;
    }

    /**
     * Puts the current layer right above the source picture, under the drawing and the other
     * layers.
     */
    public void sendtoback() {
        View view = currentLayer();
        if (view != null) {
            parentView.removeView(view);
            parentView.addView(view, 1);
        }
    }

    public void bringtofront() {
        View view = currentLayer();
        if (view != null) {
            view.bringToFront();
            parentView.invalidate();
        }
    }

    /**
     * Number of layers on the page, strokes not counted.
     */
    int children() {
        int count = 0;
        for (View view : addedViews) {
            if (!(view instanceof BrushDrawingView)) count++;
        }
        return count;
    }

    /**
     * Draws the page as it is shown and writes it to imagePath in the background: a one-page PDF
     * of the page's size (one pixel a point) when the name ends in .pdf, else a picture in the
     * settings' format. The listener hears the result from the background thread.
     */
    void saveAsFile(@NonNull final String imagePath, @NonNull final SaveSettings saveSettings, @NonNull final OnSaveListener onSaveListener) {
        clearHelperBox();
        final Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
        if (!saveSettings.isTransparencyEnabled()) {
            bitmap.eraseColor(Color.WHITE);
        }
        parentView.draw(new Canvas(bitmap));
        Needle.onBackgroundThread().execute(() -> {
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                if (imagePath.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                    PdfDocument document = new PdfDocument();
                    PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create());
                    page.getCanvas().drawBitmap(bitmap, 0, 0, null);
                    document.finishPage(page);
                    document.writeTo(out);
                    document.close();
                } else {
                    bitmap.compress(saveSettings.getCompressFormat(), saveSettings.getCompressQuality(), out);
                }
            } catch (Exception e) {
                onSaveListener.onFailure(e);
                return;
            }
            if (saveSettings.isClearViewsEnabled()) {
                parentView.post(this::clearAllViews);
            }
            onSaveListener.onSuccess(imagePath);
        });
    }

    public interface OnSaveListener {
        void onSuccess(@NonNull String imagePath);

        void onFailure(@NonNull Exception exception);
    }

    static class Builder extends AnnBuilder {
        Builder(@NonNull Context context, @NonNull Photo_Editor_View_Atelier parentView) {
            super(context, parentView, parentView.getBrushDrawingView());
        }

        @Override
        Builder setPinchTextScalable(boolean isTextPinchZoomable) {
            super.setPinchTextScalable(isTextPinchZoomable);
            return this;
        }

        @Override
        Photo_Editor_Atelier build() {
            return new Photo_Editor_Atelier(this);
        }
    }
}
