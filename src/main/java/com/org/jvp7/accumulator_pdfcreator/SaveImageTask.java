/*
 * Builds a picture of the paused video frame with the editor's layers over it, writes it to the
 * given file, then has the media scanner add it and shows the path. frameWithOverlay reads the
 * activity's videoView, editor, helper retriever, videoUri and currentPosition, and stores its
 * results back in frameBitmap and overlayResultBitmap. write is the step a subclass replaces to
 * change the file format. Whether or not anything fails, run enables the two save buttons again at
 * the end.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the video frame at VideoAnnotation's current position with the layers and strokes drawn
 * over it, as a JPG; then the save buttons work again.
 */
public class SaveImageTask implements Runnable {
    final VideoAnnotation activity;
    final File file;

    public SaveImageTask(VideoAnnotation activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void run() {
        try {
            write(frameWithOverlay());
            MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
            Toast.makeText(activity, file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.unsupdetect) + activity.getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
        }
        activity.findViewById(R.id.saveoneshotnow).setEnabled(true);
        activity.findViewById(R.id.annimgSave).setEnabled(true);
    }

    /**
     * The layers are drawn as the view shows them, without the video view and the background;
     * the frame comes from the retriever, fitted in the middle of the video view as it plays there.
     */
    Bitmap frameWithOverlay() {
        Video_Ann_View parent = activity.videoView;
        View source = parent.getSource();
        // Called before drawing so that whatever clearHelperBox removes from the layers is not
        // drawn into the picture.
        activity.editor.clearHelperBox();
        Bitmap overlay = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != source && child.getVisibility() == View.VISIBLE) {
                canvas.save();
                // Translating and then concatenating matches how the parent places each child:
                // first to its layout position, then the child's own translation, rotation and
                // scale about its pivot.
                canvas.translate(child.getLeft(), child.getTop());
                canvas.concat(child.getMatrix());
                child.draw(canvas);
                canvas.restore();
            }
        }
        activity.helper.setDataSource(activity, activity.videoUri);
        // getFrameAtTime takes microseconds while currentPosition holds milliseconds, so 2500 ms
        // becomes 2,500,000 µs. OPTION_CLOSEST asks for the frame nearest that time, not only a
        // key frame.
        activity.frameBitmap = activity.helper.getFrameAtTime(activity.currentPosition * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        if (activity.frameBitmap != null) {
            Bitmap fitted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            // CENTER keeps the frame's aspect ratio. A 1920×1080 frame in a 1080×1080 view scales
            // by 0.5625 to 1080×607.5 and sits 236.25 px down, so the bands above and below stay
            // transparent.
            matrix.setRectToRect(new RectF(0, 0, activity.frameBitmap.getWidth(), activity.frameBitmap.getHeight()), new RectF(0, 0, source.getWidth(), source.getHeight()), Matrix.ScaleToFit.CENTER);
            new Canvas(fitted).drawBitmap(activity.frameBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            activity.frameBitmap = fitted;
        }
        activity.overlayResultBitmap = activity.overlayBitmap(overlay, activity.frameBitmap);
        return activity.overlayResultBitmap;
    }

    void write(Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
