package app.pdf.editor.tools;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;
import com.org.jvp7.accumulator_pdfcreator.ResultLauncher;

/**
 * The picture picked to be added onto the page as a layer (request 754).
 */
public class AddPhotoResultCallback implements ResultLauncher.OnActivityResult<ActivityResult> {
    private final EasyPresentation act;

    public AddPhotoResultCallback(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        act.handleActivityResult(754, result.getResultCode(), result.getData());
    }
}
