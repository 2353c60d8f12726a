package N1;

import android.net.Uri;

import com.org.jvp7.accumulator_pdfcreator.MergePDFD10;

import java.io.File;
import java.util.ArrayList;

/**
 * Background step of the merge screen (code 1): copies the given PDFs into temp_files and appends
 * them to selectedPdfs, then hands the UI step 2 to the main thread.
 */
public class PdfLoadTask implements Runnable {
    private final MergePDFD10 activity;
    private final int total, code;
    private final ArrayList<Uri> uris;

    public PdfLoadTask(MergePDFD10 activity, int total, ArrayList<Uri> uris, int code) {
        this.activity = activity;
        this.total = total;
        this.uris = uris;
        this.code = code;
    }

    @Override
    public void run() {
        if (code != 1) return;
        if (activity.tempDir == null) activity.tempDir = activity.getExternalFilesDir("temp_files");
        activity.tempDir.mkdirs();
        for (int i = 0; i < total; i++) {
            Uri u = uris.get(i);
            // Numbered so that the same name picked twice stays two files.
            File f = new File(activity.tempDir, System.nanoTime() + "_" + activity.getFileName(u));
            MergePDFD10.copyUriToFile(f, u, activity);
            activity.selectedPdfs.add(f);
            if (activity.loadingDialog != null) activity.loadingDialog.setProgress(i + 1);
        }
        activity.runOnUiThread(new UiUpdateRunnable(activity, total, 2));
    }
}
