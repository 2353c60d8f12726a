/*
 * Acts only for code 5; any other code leaves the screen unchanged.
 */
package handlers;

import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.Pdftovid;
import com.org.jvp7.accumulator_pdfcreator.R;

import actions.ClickHandler;

/**
 * Puts the PDF → video screen into its converting state: start hidden, pause and stop shown.
 */
public final class ProgressRunnable implements Runnable {
    private final Pdftovid activity;
    private final int code;

    public ProgressRunnable(Pdftovid activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 5:
                // Start is disabled as well as hidden so it cannot be tapped during a conversion;
                // UiRunnable's idle later reverses each of these settings.
                activity.startButton.setEnabled(false);
                activity.startButton.setVisibility(View.INVISIBLE);
                activity.pauseButton.setText(R.string.pauseconv);
                activity.pauseButton.setVisibility(View.VISIBLE);
                activity.pauseButton.setEnabled(true);
                // New ClickHandler instances with codes 11 and 12 are bound on every run,
                // replacing any listener the buttons had before.
                activity.pauseButton.setOnClickListener(new ClickHandler(11, activity));
                activity.stopButton.setVisibility(View.VISIBLE);
                activity.stopButton.setEnabled(true);
                activity.stopButton.setOnClickListener(new ClickHandler(12, activity));
                activity.infoText.setText(R.string.converting);
                break;
            default:
                break;
        }
    }
}
