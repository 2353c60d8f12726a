package N1;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.org.jvp7.accumulator_pdfcreator.PdfRotateD10;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

/**
 * The screens' back press, chosen by the code each screen passes.
 */
public class BackCallback extends OnBackPressedCallback {
    private final Activity activity;
    private final int code;

    public BackCallback(Activity activity, int code) {
        super(true);
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void handleOnBackPressed() {
        switch (code) {
            case 21: // PdfRotateD10: stop the page rendering and clear its files
                PdfRotateD10 rotate = (PdfRotateD10) activity;
                rotate.isActive = false;
                Needle.onBackgroundThread().execute(rotate::clearTempFiles);
                activity.finish();
                break;
            case 18: // Password_D10 and PdfResizerD10 clear their files in onDestroy
            case 20:
                activity.finish();
                break;
        }
    }
}
