package common;

import android.view.View;
import android.widget.Toast;

import com.org.jvp7.accumulator_pdfcreator.PdfRotateD10;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/**
 * The steps of PdfRotateD10 that its loading posts, by code: 26 runs in the background when the
 * screen opens, the others on the UI thread while a picked PDF is checked and its pages rendered.
 */
public class ActivityTask implements Runnable {
    private final PdfRotateD10 activity;
    private final int code;

    public ActivityTask(PdfRotateD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        PdfRotateD10 a = activity;
        switch (code) {
            case 9: // the PDF has a password
                Toast.makeText(a, a.getResources().getString(R.string.encryptedpdf), Toast.LENGTH_LONG).show();
                break;
            case 10: // the pages could not be rendered
            case 18: // no page was rendered
                PdfRotateD10.resetAfterError(a);
                break;
            case 11: // the PDF could not be read
                PdfRotateD10.resetAfterFailure(a);
                break;
            case 12: // the check is over
                if (a.progressDialog != null) {
                    a.progressDialog.dismiss();
                }
                break;
            case 13: // one more page rendered
                if (a.progressDialog != null) {
                    a.progressDialog.setProgress(a.pageUris.size());
                }
                break;
            case 14: // all pages rendered
                a.emptyText.setVisibility(View.GONE);
                break;
            case 15:
                PdfRotateD10.setupRecyclerView(a);
                break;
            case 16:
                PdfRotateD10.showResultView(a);
                break;
            case 17:
                PdfRotateD10.bindClickListeners(a);
                break;
            case 26: // on opening: pdfbox's resources, and no files left from an earlier run
                PDFBoxResourceLoader.init(a.getApplicationContext());
                a.clearTempFiles();
                break;
        }
    }
}
