/*
 * Dialog button handler that asks the activity to save every page in place of refreshing; the
 * dialog and the which argument are ignored.
 */
package app.pdf.editor.tools;

import android.content.DialogInterface;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Saves all pages as the document instead of refreshing.
 */
public class RefreshSavingListener implements DialogInterface.OnClickListener {
    private final EasyPresentation act;

    public RefreshSavingListener(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        act.saveAllPages();
    }
}
