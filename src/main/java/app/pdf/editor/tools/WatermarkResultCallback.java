/*
 * Passes a finished result from the result launcher to the activity's older-style result handler,
 * with its result code and data intent, under the fixed request code 759.
 */
package app.pdf.editor.tools;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;
import com.org.jvp7.accumulator_pdfcreator.ResultLauncher;

/**
 * The picture picked as a watermark (request 759).
 */
public class WatermarkResultCallback implements ResultLauncher.OnActivityResult<ActivityResult> {
    private final EasyPresentation act;

    public WatermarkResultCallback(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        act.handleActivityResult(759, result.getResultCode(), result.getData());
    }
}
