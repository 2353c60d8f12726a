package app.pdf.ui.components;

import android.widget.CompoundButton;

import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;

/**
 * Numbers or names under the images: the pages read the check box, so the preview is drawn again.
 */
public class IncludeNumberCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final GridViewloadingPickerCustome activity;

    public IncludeNumberCheckedListener(GridViewloadingPickerCustome activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.previewButton.performClick();
    }
}
