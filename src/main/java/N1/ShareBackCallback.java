/*
 * Takes over system back on the share screen: with code 24 it calls goToDetermineActivity, and
 * with any other code back does nothing, since the callback is enabled from construction.
 */
package N1;

import androidx.activity.OnBackPressedCallback;

import com.org.jvp7.accumulator_pdfcreator.ReceivingIntentImp;

/**
 * Back of the share screen: the home screen.
 */
public final class ShareBackCallback extends OnBackPressedCallback {
    private final ReceivingIntentImp activity;
    private final int code;

    public ShareBackCallback(ReceivingIntentImp activity, int code) {
        super(true);
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void handleOnBackPressed() {
        if (code == 24) {
            activity.goToDetermineActivity();
        }
    }
}
