/*
 * Click listener for the PDF-to-video screen that acts on the activity's fields, chosen by the
 * code it was built with. It opens the PDF picker, toggles the converting flag, or raises the stop
 * flag.
 */
package actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.Pdftovid;
import com.org.jvp7.accumulator_pdfcreator.R;

/**
 * Buttons of the PDF → video screen: 10 start (pick a PDF, then the settings), 11 pause or resume,
 * 12 stop.
 */
public final class ClickHandler implements View.OnClickListener {
    private final int code;
    private final Pdftovid activity;

    public ClickHandler(int code, Pdftovid activity) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (code) {
            case 10:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                pick.setType("application/pdf");
                // Only an OK result that carries data stores the URI and opens the settings. A
                // cancelled pick leaves selectedUri as it was.
                activity.activityLauncher.launch(pick, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        activity.selectedUri = result.getData().getData();
                        activity.showSettingsDialog(true);
                    }
                });
                break;
            case 11:
                // The label shows what the next tap will do: while converting is true it reads
                // pause, otherwise resume.
                activity.converting = !activity.converting;
                activity.pauseButton.setText(activity.converting ? R.string.pauseconv : R.string.resumeconv);
                break;
            case 12:
                // The flag is set and the button disabled, so stop can't be pressed a second time
                // through this handler.
                activity.isStopPressed = true;
                activity.stopButton.setEnabled(false);
                break;
            default:
                break;
        }
    }
}
