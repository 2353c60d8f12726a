package s2;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The screens' loading and progress popup: a spinner, or a bar with setProgressStyle(STYLE_HORIZONTAL),
 * setMax and setProgress.
 */
public class ProgressPopup extends ProgressDialog {
    public ProgressPopup(Context context) {
        super(context);
    }
}
