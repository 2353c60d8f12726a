/*
 * Chains two single-choice dialogs after the colour choice: the seconds-per-page list, whose OK
 * opens the quality list, whose OK starts the conversion. Taps in each list go through
 * ColorSelectListener, which stores the value in the screen's fields, so startConversion reads the
 * quality from the screen rather than from this dialog. Back on either dialog just closes it and
 * ends the chain.
 */
package handlers;

import android.content.DialogInterface;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.org.jvp7.accumulator_pdfcreator.Pdftovid;
import com.org.jvp7.accumulator_pdfcreator.R;

/**
 * OK of the background colour dialog: asks for the seconds a page shows, then for the quality,
 * then starts the conversion with the chosen quality.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    private final Pdftovid activity;
    private final boolean wantSave;
    private final int[] intervals;
    private final int[] qualities;

    public ConfirmListener(Pdftovid activity, boolean wantSave, int[] intervals, int[] qualities) {
        this.activity = activity;
        this.wantSave = wantSave;
        this.intervals = intervals;
        this.qualities = qualities;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder intervalDialog = builder(R.string.pagesecs);
        // Checked item -1 leaves no row preselected, so pressing OK without tapping a row keeps
        // whatever seconds value the screen already holds.
        intervalDialog.setSingleChoiceItems(activity.intervalNames, -1,
                new ColorSelectListener(activity, intervals, null, intervalDialog, 1));
        intervalDialog.setPositiveButton(R.string.ok, (d, w) -> {
            AlertDialog.Builder qualityDialog = builder(R.string.videoquality);
            qualityDialog.setSingleChoiceItems(activity.qualityNames, -1,
                    new ColorSelectListener(activity, qualities, null, qualityDialog, 2));
            qualityDialog.setPositiveButton(R.string.ok, (d2, w2) -> activity.startConversion(activity.videoQuality, wantSave));
            qualityDialog.setNegativeButton(R.string.button_back, new DismissListener(6));
            qualityDialog.show();
        });
        intervalDialog.setNegativeButton(R.string.button_back, new DismissListener(6));
        intervalDialog.show();
    }

    private AlertDialog.Builder builder(int titleId) {
        // Not cancelable, so only the two buttons close these dialogs; each gets a centred white
        // title at 21 sp, padded 50 px on every side.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setCancelable(false);
        AppCompatTextView title = new AppCompatTextView(activity, null);
        title.setText(titleId);
        title.setPadding(50, 50, 50, 50);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(21);
        title.setTextColor(ContextCompat.getColor(activity, R.color.white));
        builder.setCustomTitle(title);
        return builder;
    }
}
