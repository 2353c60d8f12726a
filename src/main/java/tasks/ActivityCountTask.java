package tasks;

import com.org.jvp7.accumulator_pdfcreator.PdfRotateD10;

/**
 * A step of PdfRotateD10 that needs a count: 3 opens the page progress for that many pages.
 */
public class ActivityCountTask implements Runnable {
    private final PdfRotateD10 activity;
    private final int count;
    private final int code;

    public ActivityCountTask(PdfRotateD10 activity, int count, int code) {
        this.activity = activity;
        this.count = count;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 3) {
            PdfRotateD10.showProgressDialog(activity, count);
        }
    }
}
