/*
 * Handles the merge screen's clicks by code, reading and changing MergePDFD10's shared state:
 * selectedPdfs (the list in merge order), pdfAdapter.selected, canMerge, mergeStep, progressDialog
 * and outputFile. Picking hands the chosen URIs to PdfLoadTask, which copies them and appends them
 * to selectedPdfs. Merging takes a copy of that list and joins the files with iText on a
 * background thread. Back on the main thread it publishes outputFile and points the open button at
 * code 3. Moves swap neighbours in selectedPdfs and keep the highlight on the moved file.
 */
package N1;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.org.jvp7.accumulator_pdfcreator.MergePDFD10;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import s2.ProgressPopup;

/**
 * Clicks of the merge screen: 1 add PDFs, 2 merge (picks PDFs first when none are listed),
 * 3 open the merged PDF, 4 and 5 move the selected PDF one place earlier or later.
 */
public class MergeClickListener implements View.OnClickListener {
    private final MergePDFD10 activity;
    private final int code;

    public MergeClickListener(MergePDFD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        switch (code) {
            case 1:
                pick();
                break;
            case 2:
                // With no PDFs listed, the merge button acts as the add button. A single PDF is
                // refused with a toast. A merge only starts while canMerge is set, which MergeTask
                // code 12 does.
                if (activity.selectedPdfs == null || activity.selectedPdfs.isEmpty()) pick();
                else if (activity.selectedPdfs.size() < 2)
                    Toast.makeText(activity, R.string.picktwopdfs, Toast.LENGTH_LONG).show();
                else if (activity.canMerge) {
                    activity.resetMergeState();
                    merge();
                }
                break;
            case 3:
                // Opening needs a merged file that still exists; otherwise the click does nothing.
                if (activity.outputFile == null || !activity.outputFile.exists()) return;
                // The file is shared through the app's FileProvider under the package name plus
                // ".fileprovider", and the read grant lets the chosen viewer open it.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", activity.outputFile);
                Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(view, null));
                break;
            case 4:
            case 5:
                // A move needs a selected cell, and -1 (no adapter or nothing selected) stops it.
                // Code 4 goes one place earlier, 5 one later. With three PDFs and the third
                // selected (2), code 5 gives 3, which is out of range, so nothing moves.
                int from = activity.pdfAdapter == null ? -1 : activity.pdfAdapter.selected;
                int to = code == 4 ? from - 1 : from + 1;
                if (from < 0 || to < 0 || to >= activity.selectedPdfs.size()) return;
                Collections.swap(activity.selectedPdfs, from, to);
                // The selection follows the moved file, so repeated clicks keep moving the same
                // PDF.
                activity.pdfAdapter.selected = to;
                activity.pdfAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void pick() {
        // EXTRA_ALLOW_MULTIPLE lets several PDFs be picked in one go.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/pdf").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.resultLauncher.launch(pick, result -> {
            Intent data = result.getData();
            if (result.getResultCode() != Activity.RESULT_OK || data == null) return;
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            // Several picks arrive as ClipData, a single pick as the intent's data.
            if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            else if (data.getData() != null) uris.add(data.getData());
            if (uris.isEmpty()) return;
            // Picks are appended to the list, so it is created only on the first pick.
            if (activity.selectedPdfs == null) activity.selectedPdfs = new ArrayList<>();
            // UI step 1 is posted before the background copy begins; PdfLoadTask posts step 2 once
            // its copies are in selectedPdfs.
            activity.runOnUiThread(new UiUpdateRunnable(activity, uris.size(), 1));
            Needle.onBackgroundThread().execute(new PdfLoadTask(activity, uris.size(), uris, 1));
        });
    }

    // Joins the listed PDFs in their order, as GridViewloading does, into Accum_PDF/<foldermergepdf>.
    private void merge() {
        // The merge works on a copy of the list, so later changes to selectedPdfs do not alter the
        // files being joined.
        final ArrayList<File> pdfs = new ArrayList<File>(activity.selectedPdfs);
        activity.progressDialog = new ProgressPopup(activity);
        activity.progressDialog.setProgressStyle(ProgressPopup.STYLE_HORIZONTAL);
        // The bar's maximum is the number of PDFs, and each joined file advances it by one.
        activity.progressDialog.setMax(pdfs.size());
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
        Needle.onBackgroundThread().execute(() -> {
            File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.foldermain)
                    + "/" + activity.getString(R.string.foldermergepdf));
            dir.mkdirs();
            // The name carries a 14-digit time stamp; Locale.US keeps its digits ASCII whatever
            // the device language.
            File out = new File(dir, "Merged" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".pdf");
            boolean ok = true;
            try (FileOutputStream os = new FileOutputStream(out)) {
                Document document = new Document();
                // PdfSmartCopy lets iText write identical resources shared by the joined files
                // only once.
                PdfCopy copy = new PdfSmartCopy(document, os);
                document.open();
                for (File f : pdfs) {
                    PdfReader reader = new PdfReader(f.getPath());
                    try {
                        copy.addDocument(reader);
                    } finally {
                        // Each reader is closed even when adding its pages fails.
                        reader.close();
                    }
                    activity.mergeStep++;
                    activity.progressDialog.setProgress(activity.mergeStep);
                }
                document.close();
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
                // Any failure, such as a file that is not a readable PDF, deletes the partial
                // output, so only complete merges are left behind.
                out.delete();
            }
            final boolean merged = ok;
            activity.runOnUiThread(() -> {
                activity.progressDialog.dismiss();
                if (!merged) {
                    Toast.makeText(activity, R.string.pdfmergefailed, Toast.LENGTH_LONG).show();
                    return;
                }
                activity.outputFile = out;
                activity.statusLabel.setText(activity.getString(R.string.mergedinto, out.getName()));
                activity.statusLabel.setVisibility(View.VISIBLE);
                activity.openButton.setEnabled(true);
                activity.openButton.setVisibility(View.VISIBLE);
                // The open button gets its listener only after a successful merge, pointing at the
                // file just stored in outputFile.
                activity.openButton.setOnClickListener(new MergeClickListener(activity, 3));
            });
        });
    }
}
