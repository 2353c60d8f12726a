package app.pdf.ui.components;

import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;

/**
 * The start button of the custom grid screen: the job starts by picking the images.
 */
public class StartClickListener extends SelectImagesClickListener {
    public StartClickListener(GridViewloadingPickerCustome activity) {
        super(activity);
    }
}
