/*
 * Finishes a save from the compression screen: on a picked document it streams the compressed PDF
 * there on a background thread, sets isDone and shows the original and compressed sizes in the
 * status text. A cancelled or empty picker result only sets isCancelled, and a failed write posts
 * scheduleRetry back to the UI thread. Instances built with any code but 2 ignore the result.
 */
package callbacks;

import android.app.Activity;
import android.net.Uri;
import android.text.format.Formatter;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.CompressorTwoD10;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.ResultLauncher;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import core.common.support.util.Utils;

/**
 * Answer of the create-document picker. Code 2 (compression screen): writes the compressed PDF to
 * the chosen document and shows the original and new sizes; a failed write schedules a retry.
 */
public class SaveResultCallback implements ResultLauncher.OnActivityResult<ActivityResult> {
    private final CompressorTwoD10 activity;
    private final File original, compressed;
    private final int code;

    public SaveResultCallback(CompressorTwoD10 activity, File original, File compressed, int code) {
        this.activity = activity;
        this.original = original;
        this.compressed = compressed;
        this.code = code;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (code != 2) return;
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            // Nothing is written when the picker is dismissed; the flag is all that records it.
            activity.isCancelled = true;
            return;
        }
        final Uri target = result.getData().getData();
        Needle.onBackgroundThread().execute(() -> {
            try (InputStream in = new FileInputStream(compressed);
                 OutputStream out = activity.getContentResolver().openOutputStream(target)) {
                Utils.copyStream(in, out);
                // Flushed before isDone is set, so the flag follows the complete write.
                out.flush();
                activity.isDone = true;
                // Both sizes are read from the files at this moment and shown in short form
                // through Formatter.formatShortFileSize.
                activity.runOnUiThread(() -> activity.statusText.setText(activity.getString(R.string.compressedsizes,
                        Formatter.formatShortFileSize(activity, original.length()),
                        Formatter.formatShortFileSize(activity, compressed.length()))));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in opening or copying sends the retry to the UI thread, since
                // scheduleRetry belongs to the activity.
                activity.runOnUiThread(activity::scheduleRetry);
            }
        });
    }
}
