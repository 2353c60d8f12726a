package A0;

import android.widget.Toast;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.ReceivingIntentImp;

import v1.e_2;

/**
 * The answer of the share screen's licence check: a refusal or an error stops the share handling,
 * tells the user and leaves the screen.
 */
public final class b_2 implements e_2.Callback {
    private final int code;
    private final ReceivingIntentImp activity;

    public b_2(int code, ReceivingIntentImp activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void allow(int reason) {
        // licensed: the share handling goes on
    }

    @Override
    public void dontAllow(int reason) {
        refuse();
    }

    @Override
    public void applicationError(int errorCode) {
        refuse();
    }

    private void refuse() {
        switch (code) {
            case 12:
                if (activity.isFinishing()) {
                    return;
                }
                activity.statusText.setText(R.string.notlicensed);
                Toast.makeText(activity, R.string.notlicensed, Toast.LENGTH_LONG).show();
                activity.goToDetermineActivity();
                break;
            default:
                break;
        }
    }
}
