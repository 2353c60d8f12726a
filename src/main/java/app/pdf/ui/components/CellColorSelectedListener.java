package app.pdf.ui.components;

import com.org.jvp7.accumulator_pdfcreator.ColorPickerAdapter;
import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;

/**
 * A tapped swatch becomes the colour behind each cell; the screen's swatch shows it and the
 * preview is drawn again.
 */
public class CellColorSelectedListener implements ColorPickerAdapter.OnColorPickerClickListener {
    private final GridViewloadingPickerCustome activity;

    public CellColorSelectedListener(GridViewloadingPickerCustome activity) {
        this.activity = activity;
    }

    @Override
    public void onColorPickerClickListener(int colorCode) {
        activity.cellBackgroundColor = colorCode;
        activity.cellColorView.setBackgroundColor(colorCode);
        activity.previewButton.performClick();
    }
}
