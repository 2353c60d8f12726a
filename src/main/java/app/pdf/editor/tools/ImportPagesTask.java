package app.pdf.editor.tools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;
import com.org.jvp7.accumulator_pdfcreator.R;

/**
 * Adds the picked picture onto the page as a movable layer: turned by its EXIF, taken to 75%
 * above 4500 px a side. Refused with a toast once 15 pictures are on the page.
 */
public class ImportPagesTask implements Runnable {
    private final EasyPresentation act;
    private final Uri uri;

    public ImportPagesTask(EasyPresentation act, Uri uri) {
        this.act = act;
        this.uri = uri;
    }

    @Override
    public void run() {
        Bitmap picked = act.pickedBitmap;
        if (picked == null) return;
        if (act.layerItems.size() >= 15) {
            act.runOnUiThread(() -> Toast.makeText(act, act.getResources().getString(R.string.nospaceinmem), Toast.LENGTH_LONG).show());
            return;
        }
        int scale = picked.getWidth() <= 4500 && picked.getHeight() <= 4500 ? 100 : 75;
        Bitmap result = act.rotateBitmapByExif(picked, scale * picked.getWidth() / 100, scale * picked.getHeight() / 100, uri);
        act.runOnUiThread(() -> act.editorController.addImage(result));
    }
}
