/*
 * Runs the compression screen's clicks and its one background job: the picked image is copied to a
 * private file, decoded, shrunk with compressBitmap and written as a one-page PDF, then the UI is
 * updated back on the main thread. State lives on the activity: isCompressing blocks a second run,
 * isPdfReady tells the polling task that the PDF exists, and outputFile and sourceBitmap hold the
 * results that the other listeners read. Saving goes through saveToDocument at once when auto-save
 * is on, or later through the save button rebound to code 2.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.org.jvp7.accumulator_pdfcreator.CompressorTwoD10;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import s2.ProgressPopup;
import core.common.support.util.Utils;

/**
 * Clicks of the compression screen: 0 result image (opens the compressed PDF), 1 compress button
 * (pick an image, shrink it with compressBitmap into a one-page PDF), 2 save button (save again).
 */
public class CompressorTwoClickListener implements View.OnClickListener {
    /** Name of the picked image's copy in the app's external files folder. */
    public static final String ORIGINAL = "original";
    private final CompressorTwoD10 activity;
    private final int code;

    public CompressorTwoClickListener(CompressorTwoD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        switch (code) {
            case 0:
                // Opening is skipped until a compression has left the PDF on disk.
                if (activity.outputFile == null || !activity.outputFile.exists()) return;
                // The file is shared through a content URI whose authority is the package name
                // plus ".fileprovider"; the read grant lets whichever viewer is chosen open it.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", activity.outputFile);
                Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(view, null));
                break;
            case 1:
                // A tap while a compression is running does nothing.
                if (activity.isCompressing) return;
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
                activity.resultLauncher.launch(pick, result -> {
                    // A cancelled pick, or a result without a URI, leaves the screen unchanged.
                    if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null
                            || result.getData().getData() == null) return;
                    activity.inputUri = result.getData().getData();
                    compress();
                });
                break;
            case 2:
                activity.scheduleRetry();
                break;
        }
    }

    private void compress() {
        // Both flags change before the job starts, so the polling task and further taps see the
        // run as in progress.
        activity.isCompressing = true;
        activity.isPdfReady = false;
        activity.progressDialog = new ProgressPopup(activity);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
        Needle.onBackgroundThread().execute(() -> {
            try {
                // The pick is copied to one fixed file name, so each new pick overwrites the
                // previous copy that compressBitmap and saving also read.
                File original = new File(activity.getExternalFilesDir(null), ORIGINAL);
                try (InputStream in = activity.getContentResolver().openInputStream(activity.inputUri);
                     OutputStream out = new FileOutputStream(original)) {
                    Utils.copyStream(in, out);
                }
                try (InputStream in = new FileInputStream(original)) {
                    activity.sourceBitmap = BitmapFactory.decodeStream(in);
                }
                final Bitmap small = CompressorTwoD10.compressBitmap(activity.sourceBitmap, original);
                activity.outputFile = new File(activity.getExternalFilesDir(null), "compressed.pdf");
                // PDFBox on Android needs its resources loaded before a document is built.
                PDFBoxResourceLoader.init(activity.getApplicationContext());
                try (PDDocument doc = new PDDocument()) {
                    // The page is sized to the bitmap at one PDF unit per pixel, so the image
                    // fills it exactly; an 800×600 bitmap gives an 800×600 page.
                    PDPage page = new PDPage(new PDRectangle(small.getWidth(), small.getHeight()));
                    doc.addPage(page);
                    // The shrunk bitmap is encoded again as JPEG at quality 0.75 inside the PDF.
                    PDImageXObject image = JPEGFactory.createFromImage(doc, small, 0.75f);
                    try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                        cs.drawImage(image, 0, 0, small.getWidth(), small.getHeight());
                    }
                    doc.save(activity.outputFile);
                }
                // Set on the background thread before posting to the UI, so the polling task can
                // see it as soon as the file is saved.
                activity.isPdfReady = true;
                activity.runOnUiThread(() -> {
                    activity.isCompressing = false;
                    activity.resultImage.setImageBitmap(small);
                    CompressorTwoD10.resetToIdle(activity);
                    // From now on the save button asks the activity to save again instead of doing
                    // nothing.
                    activity.saveButton.setOnClickListener(new CompressorTwoClickListener(activity, 2));
                    if (activity.isAutoSave) activity.saveToDocument(original, activity.outputFile);
                });
            } catch (Exception e) {
                // Any failure in copying, decoding or writing ends here; the flag is cleared and
                // the dialog dismissed on the UI thread so another pick can start.
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    activity.isCompressing = false;
                    activity.progressDialog.dismiss();
                    Toast.makeText(activity, R.string.compressfailed, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}
