/*
 * Colour-picker callback for the table dialog. It stores the picked colour as the cell fill, then
 * rebuilds the preview table from all of the activity's current table settings.
 */
package app.pdf.editor.tools;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.org.jvp7.accumulator_pdfcreator.ColorPickerAdapter;
import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Sets the cells' fill colour of the table and draws the preview again.
 */
public class BackgroundColorListener implements ColorPickerAdapter.OnColorPickerClickListener {
    private final EasyPresentation act;
    private final ProgressBar progressBar;
    private final FrameLayout preview;

    public BackgroundColorListener(EasyPresentation act, ProgressBar progressBar, FrameLayout preview) {
        this.act = act;
        this.progressBar = progressBar;
        this.preview = preview;
    }

    @Override
    public void onColorPickerClickListener(int colorCode) {
        // The colour is kept in the activity so that any later table built from act.fillColor uses
        // it too.
        act.fillColor = colorCode;
        // The old table is removed first, so the preview only ever holds one table.
        preview.removeAllViews();
        preview.addView(act.createTableView(act.columnCount, act.rowCount, act.cellTextSize,
                act.cellTextColor, act.fillColor, act.lineColor, act.cellWidth, act.cellHeight,
                act.lineThickness));
        // Hides the bar that shows while the preview is being rebuilt.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
