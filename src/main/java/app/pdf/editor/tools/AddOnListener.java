/*
 * Dialog button that hands the bitmap given at construction to the editor controller as a new
 * layer. The page background stays as it is, and the button pressed is ignored.
 */
package app.pdf.editor.tools;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Adds the chosen background picture as a layer on the page.
 */
public class AddOnListener implements DialogInterface.OnClickListener {
    private final EasyPresentation act;
    private final Bitmap bitmap;

    public AddOnListener(EasyPresentation act, Bitmap bitmap) {
        this.act = act;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        act.editorController.addImage(bitmap);
    }
}
