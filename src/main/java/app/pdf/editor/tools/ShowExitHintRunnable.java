/*
 * Builds and shows a three-button dialog on the activity: save every page, cancel through the
 * shared CancelListener, or finish the activity.
 */
package app.pdf.editor.tools;

import androidx.appcompat.app.AlertDialog;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Leaving with unsaved work: save all pages, stay, or leave without saving.
 */
public class ShowExitHintRunnable implements Runnable {
    private final EasyPresentation act;

    public ShowExitHintRunnable(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setPositiveButton(act.getResources().getString(R.string.saveing), (dialog, which) -> act.saveAllPages());
        builder.setNegativeButton(act.getResources().getString(R.string.cancel), CancelListener.INSTANCE);
        // The neutral choice finishes the activity directly, with no save call, so pages not yet
        // saved are not written.
        builder.setNeutralButton(act.getResources().getString(R.string.exitwoutsav), (dialog, which) -> act.finish());
        builder.create().show();
    }
}
