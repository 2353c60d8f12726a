/*
 * Decodes the picture at the uri when the dialog button is clicked and stores it on the activity.
 * It then wraps the picture in a centred WatermarkImage at the activity's default opacity and
 * scale. That image and a transparent layer the size of the video view go to drawStickerOnBitmap,
 * and the editor adds the result as an image layer. The multiple flag chooses between the single
 * and the tiled drawing.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.org.jvp7.accumulator_pdfcreator.watermarkimp.WatermarkImage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adds the picked picture as a watermark layer over the whole video view: once in the middle, or
 * (multiple) tiled over it, at VideoAnnotation's default opacity and scale.
 */
public class WatermarkSoloCallback implements DialogInterface.OnClickListener {
    private final VideoAnnotation activity;
    private final Uri uri;
    private final boolean multiple;

    public WatermarkSoloCallback(VideoAnnotation activity, Uri uri) {
        this(activity, uri, false);
    }

    WatermarkSoloCallback(VideoAnnotation activity, Uri uri, boolean multiple) {
        this.activity = activity;
        this.uri = uri;
        this.multiple = multiple;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stream is closed by try-with-resources before any drawing starts; a read failure
        // returns without adding a layer.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            activity.watermarkBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // decodeStream gives null when the data is not a picture it can decode, so nothing is
        // added then.
        if (activity.watermarkBitmap == null) {
            return;
        }
        // defaultOpacity is a fraction scaled to 0..255 and truncated, so 0.5 gives 127; positions
        // 0.5 and 0.5 put the mark in the middle of the free space.
        WatermarkImage settings = new WatermarkImage(activity.watermarkBitmap)
                .setImageAlpha((int) (activity.defaultOpacity * 255))
                .setSize(activity.defaultScale)
                .setPositionX(0.5)
                .setPositionY(0.5);
        // The video view must already be laid out, since createBitmap throws on a zero width or
        // height.
        Bitmap layer = Bitmap.createBitmap(activity.videoView.getWidth(), activity.videoView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.editor.addImage(activity.drawStickerOnBitmap(settings, layer, multiple));
    }
}
