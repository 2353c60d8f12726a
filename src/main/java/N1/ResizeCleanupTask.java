package N1;

import com.org.jvp7.accumulator_pdfcreator.PdfResizerD10;

/**
 * PdfResizerD10's background cleanup (code 6): removes the copies it left in its files folders.
 */
public class ResizeCleanupTask implements Runnable {
    private final PdfResizerD10 activity;
    private final int code;

    public ResizeCleanupTask(PdfResizerD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 6) {
            activity.clearAppFiles();
        }
    }
}
