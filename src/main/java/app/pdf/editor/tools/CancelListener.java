package app.pdf.editor.tools;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else (cancel in every dialog of the presentation editor).
 */
public class CancelListener implements DialogInterface.OnClickListener {
    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
