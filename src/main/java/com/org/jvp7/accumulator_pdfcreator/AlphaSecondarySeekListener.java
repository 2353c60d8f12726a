/*
 * Drives a live watermark preview from a seek bar that sets the watermark opacity. While the thumb
 * moves, onProgressChanged only writes the clamped value into the shared wmAlpha field on
 * PDFsCanvas and toasts it, with no image work. On release, onStopTrackingTouch shows the progress
 * bar and re-decodes the watermark from the uri. It then applies all five settings stored on
 * PDFsCanvas and draws the result onto a transparent bitmap sized to the dialog.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.org.jvp7.accumulator_pdfcreator.watermarkimp.WatermarkImage;

import java.io.IOException;
import java.io.InputStream;

class AlphaSecondarySeekListener implements SeekBar.OnSeekBarChangeListener {
    final Photo_Editor_View_WMDialog dialogView;
    final ProgressBar progressBar;
    final Uri uri;
    final PDFsCanvas pdfsCanvas;

    AlphaSecondarySeekListener(PDFsCanvas canvas,ProgressBar progressBar,Uri uri,Photo_Editor_View_WMDialog dialogView) {
        this.pdfsCanvas = canvas;
        this.progressBar = progressBar;
        this.uri = uri;
        this.dialogView = dialogView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values below 5 are raised to 5, so dragging to 0 stores and toasts 5, while 80 stays 80.
        pdfsCanvas.wmAlpha = Math.max(progress, 5);
        PDFsCanvas.SingleToast.show(pdfsCanvas, String.valueOf(pdfsCanvas.wmAlpha));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressBar.setVisibility(View.VISIBLE);

        // The decode and drawing run on the main thread, so posting them rather than running them
        // inline returns control to the looper and lets the now-visible progress bar be drawn
        // first; the work starts about 600 ms after release.
        new Handler(Looper.getMainLooper()).postDelayed(() -> pdfsCanvas.runOnUiThread(() -> {
            try {
                InputStream input;
                BitmapFactory.Options options;
                input = pdfsCanvas.getContentResolver().openInputStream(uri);

                options = new BitmapFactory.Options();
                options.inMutable = true;

                // Replaces the shared watermarkBitmap on every release; a failed decode leaves it
                // null.
                pdfsCanvas.watermarkBitmap = BitmapFactory.decodeStream(input, null, options);
                if (input != null) {
                    input.close();
                }
                if (null != pdfsCanvas.watermarkBitmap) {
                    // Every setting is read back from PDFsCanvas, so values chosen on the other
                    // sliders carry into this preview.
                    WatermarkImage image = new WatermarkImage(pdfsCanvas.watermarkBitmap)
                            .setImageAlpha(pdfsCanvas.wmAlpha).setRotation(pdfsCanvas.wmRotation)
                            .setSize(pdfsCanvas.wmSize).setPositionX(pdfsCanvas.wmPositionX)
                            .setPositionY(pdfsCanvas.wmPositionY);
                    Bitmap inputBitmap = BitmapFactory.decodeResource(pdfsCanvas.getResources(), R.drawable.transparent);
                    Bitmap scaledBitmap = pdfsCanvas.getScaledBitmap(inputBitmap, dialogView.getWidth(), dialogView.getHeight());
                    // The third argument is true here, where AlphaSeekListener passes false for
                    // the same redraw.
                    Bitmap watermarkedBitmap = pdfsCanvas.createWatermarkImage(image, scaledBitmap,true);

                    // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect
                    // ratio.
                    dialogView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                    dialogView.getSource().setImageBitmap(watermarkedBitmap);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so the progress bar is hidden even when opening the uri
                // throws or the decode yields null.
                progressBar.setVisibility(View.GONE);
            }
        }), 600);
    }
}
