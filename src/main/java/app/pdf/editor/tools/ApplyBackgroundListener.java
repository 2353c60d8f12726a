/*
 * Dialog button that puts the bitmap given at construction into the editor's source image. It
 * replaces the page background instead of adding a layer.
 */
package app.pdf.editor.tools;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Makes the chosen background picture the page itself, stretched to fill it.
 */
public class ApplyBackgroundListener implements DialogInterface.OnClickListener {
    private final EasyPresentation act;
    private final Bitmap bitmap;

    public ApplyBackgroundListener(EasyPresentation act, Bitmap bitmap) {
        this.act = act;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        act.editorView.getSource().setImageBitmap(bitmap);
        // FIT_XY stretches the picture to the view's exact size and ignores its aspect ratio, so
        // the picture may look distorted.
        act.editorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
