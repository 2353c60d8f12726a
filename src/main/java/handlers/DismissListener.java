/*
 * Dismisses the dialog for every code; 6 falls through to the default branch, so the stored code
 * changes nothing.
 */
package handlers;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button it is set on.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    private final int code;

    public DismissListener(int code) {
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (code) {
            case 6:
            default:
                dialog.dismiss();
                break;
        }
    }
}
