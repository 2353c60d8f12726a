/*
 * Sets the watermark size from a seek bar and redraws the preview when the thumb is let go.
 * Dragging stores progress divided by 20 in PDFsCanvas.wmSize and toasts the clamped progress,
 * with no image work. On release the progress bar is shown and a 600 ms delayed task decodes the
 * watermark from the uri. That task builds it with every stored setting and draws it over a
 * transparent bitmap fitted to the dialog.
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

class SizeSecondarySeekListener implements SeekBar.OnSeekBarChangeListener {
    final Photo_Editor_View_WMDialog dialogView;
    final ProgressBar progressBar;
    final Uri uri;
    final PDFsCanvas pdfsCanvas;

    SizeSecondarySeekListener(PDFsCanvas canvas,ProgressBar progressBar,Uri uri,Photo_Editor_View_WMDialog dialogView) {
        this.pdfsCanvas = canvas;
        this.progressBar = progressBar;
        this.uri = uri;
        this.dialogView = dialogView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 is raised to 1 so the size is never zero.
        progress = Math.max(progress, 1);
        // Dividing by 20 gives 0.05 at the clamped minimum of 1 and 1.0 at 20, half the scale
        // SizeSeekListener uses.
        pdfsCanvas.wmSize = (double) progress / 20;
        // The toast shows the clamped progress rather than the size, so at 20 it reads 20 while
        // wmSize is 1.0.
        PDFsCanvas.SingleToast.show(pdfsCanvas, String.valueOf(progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressBar.setVisibility(View.VISIBLE);
        // Posting to the main looper lets the progress bar appear before the decode occupies the
        // main thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> pdfsCanvas.runOnUiThread(() -> {
            try {
                InputStream input;
                BitmapFactory.Options options;
                input = pdfsCanvas.getContentResolver().openInputStream(uri);

                options = new BitmapFactory.Options();
                options.inMutable = true;

                // A null result, from data BitmapFactory cannot decode, skips the redraw and
                // leaves the shared watermarkBitmap null.
                pdfsCanvas.watermarkBitmap = BitmapFactory.decodeStream(input, null, options);
                if (input != null) {
                    input.close();
                }
                if (null != pdfsCanvas.watermarkBitmap) {
                    // The size is applied together with the alpha, rotation and position the other
                    // sliders stored.
                    WatermarkImage image = new WatermarkImage(pdfsCanvas.watermarkBitmap)
                            .setImageAlpha(pdfsCanvas.wmAlpha).setRotation(pdfsCanvas.wmRotation)
                            .setSize(pdfsCanvas.wmSize).setPositionX(pdfsCanvas.wmPositionX)
                            .setPositionY(pdfsCanvas.wmPositionY);
                    Bitmap inputBitmap = BitmapFactory.decodeResource(pdfsCanvas.getResources(), R.drawable.transparent);
                    Bitmap scaledBitmap = pdfsCanvas.getScaledBitmap(inputBitmap, dialogView.getWidth(), dialogView.getHeight());
                    // True is passed as the third argument here, where SizeSeekListener passes
                    // false.
                    Bitmap watermarkedBitmap = pdfsCanvas.createWatermarkImage(image, scaledBitmap,true);

                    dialogView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                    dialogView.getSource().setImageBitmap(watermarkedBitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The only hide of the progress bar in this listener, reached on success and on
                // every failure path.
                progressBar.setVisibility(View.GONE);
            }
        }), 600);
    }
}
