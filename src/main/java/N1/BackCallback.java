package N1;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.org.jvp7.accumulator_pdfcreator.CropActivD10;
import com.org.jvp7.accumulator_pdfcreator.PdfRotateD10;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

/**
 * The screens' system-back handler. The code names the screen: 1 CompressorTwoD10, 2 CropActivD10,
 * 14 MergePDFD10, 18 Password_D10, 20 PdfResizerD10, 21 PdfRotateD10.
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
            case 1:
            case 14:
            case 18:
            case 20:
                // Back returns to the menu that started the screen; onDestroy clears its files.
                activity.finish();
                break;
            case 2:
                // Back drops the crop's copies and returns to the image tools menu under it.
                ((CropActivD10) activity).clearTempFiles();
                activity.finish();
                break;
            case 21:
                // PdfRotateD10 has no onDestroy: the page rendering stops and its files are cleared here.
                PdfRotateD10 rotate = (PdfRotateD10) activity;
                rotate.isActive = false;
                Needle.onBackgroundThread().execute(rotate::clearTempFiles);
                activity.finish();
                break;
        }
    }
}
