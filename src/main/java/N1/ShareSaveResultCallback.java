/*
 * Finishes the share flow once the user has picked a save target. On a background thread, the PDF
 * already written to activity.outputFile is copied into the picked document. Whatever the outcome,
 * the user gets a toast and resetAndGoToStart runs on the main thread. Only code 0 acts.
 */
package N1;

import android.app.Activity;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.ReceivingIntentImp;
import com.org.jvp7.accumulator_pdfcreator.ResultLauncher;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import core.common.support.util.Utils;

/**
 * The "create document" answer of the share screen: the PDF goes where the user picked, then the
 * temporary files are cleared and the app's start opens.
 */
public final class ShareSaveResultCallback implements ResultLauncher.OnActivityResult<ActivityResult> {
    private final ReceivingIntentImp activity;
    private final int code;

    public ShareSaveResultCallback(ReceivingIntentImp activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (code != 0) {
            return;
        }
        // A cancelled picker, or an answer without a URI, counts as not saved and ends the flow at
        // once.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            Toast.makeText(activity, R.string.pdfnotsaved, Toast.LENGTH_SHORT).show();
            activity.resetAndGoToStart();
            return;
        }
        // The picked URI is stored on the activity as well as used for the copy.
        activity.pickedUri = result.getData().getData();
        Needle.onBackgroundThread().execute(() -> {
            boolean saved = false;
            try (InputStream in = new FileInputStream(activity.outputFile);
                 OutputStream out = activity.getContentResolver().openOutputStream(activity.pickedUri)) {
                Utils.copyStream(in, out);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is copied to a final local so the main-thread lambda can read it; any
            // failure to open or copy leaves it false, and the toast then reports not saved.
            boolean done = saved;
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, done ? R.string.pdfsaved : R.string.pdfnotsaved, Toast.LENGTH_SHORT).show();
                activity.resetAndGoToStart();
            });
        });
    }
}
