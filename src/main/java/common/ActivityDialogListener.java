package common;

import android.content.DialogInterface;

import com.org.jvp7.accumulator_pdfcreator.PdfRotateD10;

/**
 * PdfRotateD10's dialog buttons: 0 is Cancel on the page progress, which stops the rendering.
 */
public class ActivityDialogListener implements DialogInterface.OnClickListener {
    private final PdfRotateD10 activity;
    private final int code;

    public ActivityDialogListener(PdfRotateD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (code == 0) {
            activity.isActive = false;
            dialog.dismiss();
        }
    }
}
