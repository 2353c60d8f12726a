/*
 * The file list and the output path are fixed on the calling thread. Encoding and saving then run
 * on Needle's background thread, and only the closing of the dialog and the toasts go back to the
 * UI thread.
 */
package app.pdf.editor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the page files, in list order, as one PDF (one page a file, a point a pixel) to
 * {@code <external storage>/Accum_PDF/easypres_<ddHHmmss>.pdf} in the background, then closes the
 * saving dialog and says where the file is.
 */
public class DelayedSaveRunnable implements Runnable {
    private final EasyPresentation act;

    public DelayedSaveRunnable(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void run() {
        // A snapshot is taken, so later UI changes to pageUris can't alter the list while the
        // background thread iterates it.
        ArrayList<Uri> pages = new ArrayList<>(act.pageUris);
        // The ddHHmmss stamp holds no month or year, so two saves at the same day and time of day
        // get the same file name.
        File out = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + act.getResources().getString(R.string.foldermain),
                "easypres_" + new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date()) + ".pdf");
        Needle.onBackgroundThread().execute(() -> {
            // PDFBox on Android needs its resource loader set up before it builds a document.
            PDFBoxResourceLoader.init(act.getApplicationContext());
            // setupTempFileOnly buffers the document in temp files instead of the heap, and
            // try-with-resources closes it on success and on failure.
            try (PDDocument doc = new PDDocument(MemoryUsageSetting.setupTempFileOnly())) {
                for (Uri uri : pages) {
                    Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                    // The page size in points equals the bitmap's size in pixels, so a 1000×1500
                    // px page file gives a 1000×1500 pt page.
                    PDPage page = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
                    doc.addPage(page);
                    try (PDPageContentStream contents = new PDPageContentStream(doc, page)) {
                        // The bitmap is re-encoded as a JPEG and drawn at the origin at its
                        // natural size, so it fills the page exactly.
                        contents.drawImage(JPEGFactory.createFromImage(doc, bitmap), 0, 0);
                    }
                }
                doc.save(out);
                // The media scan makes the new PDF show up in other apps.
                MediaScannerConnection.scanFile(act, new String[]{out.toString()}, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                act.runOnUiThread(() -> {
                    if (act.progressDialog != null) act.progressDialog.dismiss();
                    Toast.makeText(act, act.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                });
                return;
            }
            act.runOnUiThread(() -> {
                if (act.progressDialog != null) act.progressDialog.dismiss();
                Toast.makeText(act, act.getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
            });
        });
    }
}
