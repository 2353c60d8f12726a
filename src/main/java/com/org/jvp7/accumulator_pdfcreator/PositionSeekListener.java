/*
 * Moves the watermark preview along one slider that sets both horizontal and vertical position
 * together. During the drag, onProgressChanged scales the progress into wmPositionX and
 * wmPositionY on PDFsCanvas and toasts the raw progress. When the thumb is released, the listener
 * shows a progress bar and posts a delayed redraw. That redraw decodes the watermark from the uri,
 * applies every stored watermark setting and shows the result in the dialog.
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

class PositionSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Photo_Editor_View_WMDialog dialogView;
    final ProgressBar progressBar;
    final Uri uri;
    final PDFsCanvas pdfsCanvas;

    PositionSeekListener(PDFsCanvas canvas,ProgressBar progressBar, Uri uri, Photo_Editor_View_WMDialog dialogView) {
        this.pdfsCanvas = canvas;
        this.progressBar = progressBar;
        this.uri = uri;
        this.dialogView = dialogView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is divided by 10, so 35 gives 3.5 for both axes and the watermark travels along
        // a diagonal; 0 gives 0.0.
        pdfsCanvas.wmPositionX = (double) progress / 10;
        pdfsCanvas.wmPositionY = (double) progress / 10;
        // The toast shows the raw progress, so at 35 it reads 35 while both positions hold 3.5.
        PDFsCanvas.SingleToast.show(pdfsCanvas, String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressBar.setVisibility(View.VISIBLE);
        // The delayed post hands control back to the main looper so the progress bar can be drawn
        // before the main-thread decode begins, about 600 ms after release.
        new Handler(Looper.getMainLooper()).postDelayed(() -> pdfsCanvas.runOnUiThread(() -> {
            try {
                InputStream input;
                BitmapFactory.Options options;
                input = pdfsCanvas.getContentResolver().openInputStream(uri);

                options = new BitmapFactory.Options();
                options.inMutable = true;

                // Overwrites the shared watermarkBitmap on PDFsCanvas; a stream that cannot be
                // decoded leaves it null and skips the redraw.
                pdfsCanvas.watermarkBitmap = BitmapFactory.decodeStream(input, null, options);
                if (input != null) {
                    input.close();
                }
                if (null != pdfsCanvas.watermarkBitmap) {

                    // Alpha, rotation and size come from the other sliders' stored values, so only
                    // the position changes relative to the last preview.
                    WatermarkImage image = new WatermarkImage(pdfsCanvas.watermarkBitmap)
                            .setImageAlpha(pdfsCanvas.wmAlpha).setRotation(pdfsCanvas.wmRotation)
                            .setSize(pdfsCanvas.wmSize).setPositionX(pdfsCanvas.wmPositionX)
                            .setPositionY(pdfsCanvas.wmPositionY);
                    Bitmap inputBitmap = BitmapFactory.decodeResource(pdfsCanvas.getResources(), R.drawable.transparent);
                    Bitmap scaledBitmap = pdfsCanvas.getScaledBitmap(inputBitmap, dialogView.getWidth(), dialogView.getHeight());
                    // The base is the transparent drawable scaled to the dialog's current width
                    // and height, and false is passed as the third argument.
                    final Bitmap watermarkedBitmap = pdfsCanvas.createWatermarkImage(image, scaledBitmap,false);

                    dialogView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                    dialogView.getSource().setImageBitmap(watermarkedBitmap);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Hides the progress bar on failure paths as well; the success path already hid it
                // inside the null check.
                progressBar.setVisibility(View.GONE);
            }
        }), 600);
    }
}
