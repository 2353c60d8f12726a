package app.pdf.ui.components;

import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;

/**
 * Once images are picked, the custom grid screen swaps its logo and start button for the options,
 * the page list and the PDF button.
 */
public class LoadedImagesUiTask implements Runnable {
    private final GridViewloadingPickerCustome activity;

    public LoadedImagesUiTask(GridViewloadingPickerCustome activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.logoLayout.setVisibility(View.GONE);
        activity.controlsLayout.setVisibility(View.VISIBLE);
        activity.imageList.setVisibility(View.VISIBLE);
        activity.startButton.setVisibility(View.GONE);
        activity.pdfButton.setVisibility(View.VISIBLE);
    }
}
