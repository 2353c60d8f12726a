package com.org.jvp7.accumulator_pdfcreator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picked photo off the UI thread, fits it into the video view (upright by its EXIF
 * orientation) and adds it as an image layer.
 */
public class ImageLoadTask implements Runnable {
    private final VideoAnnotation activity;
    private final Intent data;

    public ImageLoadTask(VideoAnnotation activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        Uri uri = data.getData();
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return;
            }
            Bitmap fitted = activity.rotateBitmapByExif(bitmap, activity.videoView.getWidth(), activity.videoView.getHeight(), uri);
            activity.runOnUiThread(() -> activity.editor.addImage(fitted));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
