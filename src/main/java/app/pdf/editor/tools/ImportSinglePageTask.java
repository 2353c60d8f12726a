package app.pdf.editor.tools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Makes the picked picture the page itself (background): turned by its EXIF, taken to 75% above
 * 4800 px a side, then stretched over the page.
 */
public class ImportSinglePageTask implements Runnable {
    private final EasyPresentation act;
    private final Uri uri;

    public ImportSinglePageTask(EasyPresentation act, Uri uri) {
        this.act = act;
        this.uri = uri;
    }

    @Override
    public void run() {
        Bitmap picked = act.pickedBitmap;
        if (picked == null) return;
        int scale = picked.getWidth() <= 4800 && picked.getHeight() <= 4800 ? 100 : 75;
        Bitmap result = act.rotateBitmapByExif(picked, scale * picked.getWidth() / 100, scale * picked.getHeight() / 100, uri);
        act.runOnUiThread(() -> {
            act.editorView.getSource().setImageBitmap(result);
            act.editorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
        });
    }
}
