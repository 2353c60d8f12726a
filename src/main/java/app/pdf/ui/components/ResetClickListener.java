package app.pdf.ui.components;

import android.graphics.Color;
import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;

/**
 * Puts the custom grid's options back to how the screen starts (2 x 2, white cells, black text,
 * no numbers) and draws the preview again.
 */
public class ResetClickListener implements View.OnClickListener {
    private final GridViewloadingPickerCustome activity;

    public ResetClickListener(GridViewloadingPickerCustome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // the seek bars' own listeners set columns, rows and their labels
        activity.columnsSeekBar.setProgress(2);
        activity.rowsSeekBar.setProgress(2);
        activity.cellBackgroundColor = Color.WHITE;
        activity.cellColorView.setBackgroundColor(activity.cellBackgroundColor);
        activity.textColor = Color.BLACK;
        activity.textColorView.setBackgroundColor(activity.textColor);
        activity.includeNumberCheckBox.setChecked(false);
        activity.previewButton.performClick();
    }
}
