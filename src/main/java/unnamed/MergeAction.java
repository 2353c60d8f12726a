/*
 * Runs one step of the merge screen, chosen by the code given at construction: toasts for
 * cancelling and for the picking rules, UI refreshes, processing, temp cleanup, and the save and
 * re-encode prompts. Codes without a case, such as 4, do nothing.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The merge screen's steps, by code. */
public class MergeAction implements Runnable {
    private final VideoMergeD10 activity;
    private final int code;

    public MergeAction(VideoMergeD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            // Codes 0 and 3 show the same cancelled message.
            case 0: case 3: toast(R.string.cancelled); break;
            case 1: activity.postUiRefresh(); break;
            case 2: VideoMergeD10.processVideos(activity); break;
            case 5: activity.clearTempFiles(); break;
            case 6: toast(R.string.sametype); break;
            case 7: toast(R.string.fivemax); break;
            case 8: toast(R.string.novideopicked); break;
            case 9: VideoMergeD10.showMergeView(activity); break;
            case 10: VideoMergeD10.resetMergeView(activity); break;
            // The suggested file name is Merged_ plus a timestamp in yyyyMMdd_HHmmss form,
            // formatted with Locale.US so the digits stay ASCII on any device locale. The picker's
            // result goes to onSaveMergedResult.
            case 11:
                // Save the merged clip where the user chooses.
                activity.resultLauncher.launch(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                .addCategory(Intent.CATEGORY_OPENABLE).setType("video/mp4")
                                .putExtra(Intent.EXTRA_TITLE, "Merged_" + FormatHelper.formatNow(
                                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)) + ".mp4"),
                        result -> VideoMergeD10.onSaveMergedResult(activity, result));
                break;
            // The dialog cannot be cancelled, so the user must answer. Yes opens a folder picker
            // whose result goes to onPickDirResult, and no passes the dialog to
            // onReencodeDeclined.
            case 12:
                // The clips could not be joined: offer to re-encode them into a chosen folder.
                new AlertDialog.Builder(activity).setMessage(R.string.mergefailed).setCancelable(false)
                        .setPositiveButton(R.string.yes, (d, w) -> activity.resultLauncher.launch(
                                new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                                result -> VideoMergeD10.onPickDirResult(activity, result)))
                        .setNegativeButton(R.string.no, (d, w) -> VideoMergeD10.onReencodeDeclined(activity, d))
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * These toasts are not tracked, so several quick ones queue up rather than replace each other.
     */
    private void toast(int text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
