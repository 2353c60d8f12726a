package app.pdf.ui.components;

import com.org.jvp7.accumulator_pdfcreator.ColorPickerAdapter;
import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;

/**
 * A tapped swatch becomes the colour of the number or name under each image; the screen's swatch
 * shows it and the preview is drawn again.
 */
public class TextColorSelectedListener implements ColorPickerAdapter.OnColorPickerClickListener {
    private final GridViewloadingPickerCustome activity;

    public TextColorSelectedListener(GridViewloadingPickerCustome activity) {
        this.activity = activity;
    }

    @Override
    public void onColorPickerClickListener(int colorCode) {
        activity.textColor = colorCode;
        activity.textColorView.setBackgroundColor(colorCode);
        activity.previewButton.performClick();
    }
}
