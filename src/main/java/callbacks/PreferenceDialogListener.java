package callbacks;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * OK on a first-run notice: records that it was seen, under the key of the code given.
 */
public class PreferenceDialogListener implements DialogInterface.OnClickListener {
    private final SharedPreferences preferences;
    private final int code;

    public PreferenceDialogListener(SharedPreferences preferences, int code) {
        this.preferences = preferences;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (code == 5) { // PdfRotateD10's help
            preferences.edit().putBoolean("firstTime", true).apply();
        }
        dialog.dismiss();
    }
}
