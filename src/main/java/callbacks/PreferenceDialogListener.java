package callbacks;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * OK of a one-time notice: records that it was read. Code 1: the compression screen's "firstTimecom";
 * code 5: the page rotation screen's "firstTime".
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
        if (code == 1) preferences.edit().putBoolean("firstTimecom", true).apply();
        if (code == 5) preferences.edit().putBoolean("firstTime", true).apply();
    }
}
