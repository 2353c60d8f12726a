package handlers;

import android.window.OnBackInvokedCallback;

import com.org.jvp7.accumulator_pdfcreator.Pdftovid;

/**
 * Back gesture of the PDF → video screen (API 33+): the same as its onBackPressed.
 */
public final class BackCallback implements OnBackInvokedCallback {
    private final Pdftovid activity;
    private final int code;

    public BackCallback(Pdftovid activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onBackInvoked() {
        switch (code) {
            case 2:
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
