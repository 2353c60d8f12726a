/*
 * Runs ReceivingIntentImp.clearExternalFiles when built with code 0; with any other code the task
 * does nothing, so the constructor's code decides whether it clears.
 */
package N1;

import com.org.jvp7.accumulator_pdfcreator.ReceivingIntentImp;

/**
 * Clears the share screen's temporary files.
 */
public final class ShareCleanupTask implements Runnable {
    private final ReceivingIntentImp activity;
    private final int code;

    public ShareCleanupTask(ReceivingIntentImp activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 0) {
            activity.clearExternalFiles();
        }
    }
}
