/*
 * Hands the pressed dialog to the merge screen's cancel handler. The code argument is not stored,
 * so every button this is set on cancels.
 */
package unnamed;

import android.content.DialogInterface;

import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

/** The merge progress dialog's cancel button (code 2). */
public class DialogButtonHandler implements DialogInterface.OnClickListener {
    private final VideoMergeD10 activity;

    public DialogButtonHandler(VideoMergeD10 activity, int code) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoMergeD10.onDialogCancel(activity, dialog);
    }
}
