/*
 * Creates a progress dialog with the saving message and keeps it in the activity's progressDialog
 * field so other code can dismiss it; each run replaces the previous reference.
 */
package app.pdf.editor.tools;

import android.app.ProgressDialog;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Shows that the document is being saved; DelayedSaveRunnable closes it.
 */
public class ShowSavingRunnable implements Runnable {
    private final EasyPresentation act;

    public ShowSavingRunnable(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.progressDialog = new ProgressDialog(act);
        act.progressDialog.setMessage(act.getResources().getString(R.string.savingdots));
        // Not cancelable, so only a dismiss call closes it.
        act.progressDialog.setCancelable(false);
        act.progressDialog.show();
    }
}
