package common;

import com.org.jvp7.accumulator_pdfcreator.PdfRotateD10;

import java.io.File;

/**
 * PdfRotateD10's last loading step (code 0), on the UI thread: the copied PDF whose pages are now
 * listed becomes the file that save rewrites, and no saved result is there to share yet.
 */
public class PagesLoadTask implements Runnable {
    private final PdfRotateD10 activity;
    private final File pdfFile;
    private final int code;

    public PagesLoadTask(PdfRotateD10 activity, String name, File pagesFolder, File pdfFile, int pageCount, int code) {
        this.activity = activity;
        this.pdfFile = pdfFile;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 0) {
            activity.outputFile = pdfFile;
            activity.outputUri = null;
        }
    }
}
