package app.pdf.editor.tools;

import android.content.DialogInterface;
import android.content.Intent;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Drops the pages and their files and starts again from one blank page, as Refresh does when nothing is lost.
 */
public class RefreshConfirmListener implements DialogInterface.OnClickListener {
    private final EasyPresentation act;

    public RefreshConfirmListener(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        act.editorController.clearAllViews();
        act.pageUris.clear();
        act.clearTempFiles();
        act.startActivity(new Intent(act, EasyPresentation.class));
        act.overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        act.finish();
    }
}
