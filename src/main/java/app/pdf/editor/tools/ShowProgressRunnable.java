/*
 * Creates a progress dialog with the working message and keeps it in the activity's waitDialog
 * field so other code can dismiss it; each run replaces the previous reference.
 */
package app.pdf.editor.tools;

import android.app.ProgressDialog;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Shows that a picture is being read; ImportGalleryTask closes it.
 */
public class ShowProgressRunnable implements Runnable {
    private final EasyPresentation act;

    public ShowProgressRunnable(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.waitDialog = new ProgressDialog(act);
        act.waitDialog.setMessage(act.getResources().getString(R.string.workingonit));
        // Not cancelable, so it stays until code dismisses it.
        act.waitDialog.setCancelable(false);
        act.waitDialog.show();
    }
}
