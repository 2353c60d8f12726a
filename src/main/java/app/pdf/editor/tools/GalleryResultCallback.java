/*
 * Result callback that passes the gallery pick to the activity's shared result handler under
 * request code 753, which keeps it apart from code 754, the add-as-layer path.
 */
package app.pdf.editor.tools;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;
import com.org.jvp7.accumulator_pdfcreator.ResultLauncher;

/**
 * The picture picked for the page itself (request 753).
 */
public class GalleryResultCallback implements ResultLauncher.OnActivityResult<ActivityResult> {
    private final EasyPresentation act;

    public GalleryResultCallback(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // The Intent is passed on as it comes, and handleActivityResult decides what to do with a
        // cancelled or empty result.
        act.handleActivityResult(753, result.getResultCode(), result.getData());
    }
}
