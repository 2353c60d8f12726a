/*
 * Handles the PDF button. It shows a blocking progress dialog, then on a background thread
 * re-renders the grid pages and builds one PDF from the page files under the app's external
 * Documents folder. Back on the UI thread it opens the system create-document picker and copies
 * the file to the chosen place. A build failure dismisses the dialog and shows a failure toast.
 */
package app.pdf.ui.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import core.common.support.util.Utils;

/**
 * Draws the pages of the custom grid with the options as they are now, writes them as one PDF
 * (a page each, at the page's size) to outputFile in Documents/Accum_PDF, then asks where to keep
 * a copy: that folder is cleared when the screen closes.
 */
public class PdfButtonClickListener implements View.OnClickListener {
    private final GridViewloadingPickerCustome activity;

    public PdfButtonClickListener(GridViewloadingPickerCustome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Kept on the activity so both the success path and the failure path below can dismiss it.
        activity.saveDialog = new ProgressDialog(activity);
        activity.saveDialog.setMessage(activity.getString(R.string.workingonit));
        activity.saveDialog.setCancelable(false);
        activity.saveDialog.show();
        Needle.onBackgroundThread().execute(() -> {
            try {
                // Pages are rendered again so the PDF follows the current options even when the
                // preview was not refreshed; renderPages is synchronized, so it cannot overlap a
                // preview render.
                PreviewClickListener.renderPages(activity);
                PdfDocument document = new PdfDocument();
                try {
                    for (int i = 0; i < activity.selectedFiles.size(); i++) {
                        Bitmap bitmap;
                        try (InputStream in = new FileInputStream(activity.selectedFiles.get(i))) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        // Each page is sized to its bitmap, one pixel to one point, and numbered
                        // from 1: a 1200 x 1600 image gives a 1200 x 1600 page.
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), i + 1).create();
                        PdfDocument.Page page = document.startPage(pageInfo);
                        page.getCanvas().drawBitmap(bitmap, 0, 0, null);
                        document.finishPage(page);
                        // Recycled after each page, so only one decoded image is held at a time.
                        bitmap.recycle();
                    }
                    String name = "PDF" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".pdf";
                    // FileOutputStream does not create folders, so this folder must already exist
                    // for the write to succeed.
                    activity.outputFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + activity.getString(R.string.foldermain), name);
                    try (OutputStream out = new FileOutputStream(activity.outputFile)) {
                        document.writeTo(out);
                    }
                } finally {
                    // Closed in finally, so the document is released even when a decode or a write
                    // throws.
                    document.close();
                }
                // Reached only after the file is fully written.
                activity.runOnUiThread(this::askWhereToSave);
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    activity.saveDialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.failtosave), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void askWhereToSave() {
        activity.saveDialog.dismiss();
        Intent save = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        save.addCategory(Intent.CATEGORY_OPENABLE);
        save.setType("application/pdf");
        save.putExtra(Intent.EXTRA_TITLE, activity.outputFile.getName());
        activity.intentLauncher.launch(save, result -> {
            // A cancelled picker or a missing result leaves the PDF only in the app folder, with
            // no toast.
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                return;
            }
            activity.selectedUri = result.getData().getData();
            // The file written above is copied byte for byte to the chosen document.
            try (InputStream in = new FileInputStream(activity.outputFile);
                 OutputStream out = activity.getContentResolver().openOutputStream(activity.selectedUri)) {
                Utils.copyStream(in, out);
                Toast.makeText(activity, activity.getString(R.string.donewritingpdf), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.failtosave), Toast.LENGTH_LONG).show();
            }
        });
    }
}
