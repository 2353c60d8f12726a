package app.pdf.editor.tools;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

import java.io.File;

/**
 * Makes the camera's picture file the page (request 719), as ImportSinglePageTask does for a
 * picked one, then closes the wait dialog.
 */
public class ImportGalleryTask implements Runnable {
    private final EasyPresentation act;
    private final Intent data;
    private final File file;

    public ImportGalleryTask(EasyPresentation act, Intent data, File file) {
        this.act = act;
        this.data = data;
        this.file = file;
    }

    @Override
    public void run() {
        act.pickedBitmap = BitmapFactory.decodeFile(file.getPath());
        new ImportSinglePageTask(act, Uri.fromFile(file)).run();
        act.runOnUiThread(() -> {
            if (act.waitDialog != null) act.waitDialog.dismiss();
        });
    }
}
