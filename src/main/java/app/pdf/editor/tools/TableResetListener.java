/*
 * Restores the table dialog's seek bars and the activity's table settings to fixed start values,
 * then rebuilds the preview and hides the progress bar. The seek bars and the activity fields are
 * set separately, and the preview reads only the activity fields.
 */
package app.pdf.editor.tools;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Puts the table dialog back to its start: 2 x 2 cells of 200 x 50, lines of 2, black text, no fill
 * and grey lines, and shows that table.
 */
public class TableResetListener implements View.OnClickListener {
    private final EasyPresentation act;
    private final AppCompatSeekBar columns, rows, cellWidth, cellHeight, lineThickness;
    private final ProgressBar progressBar;
    private final FrameLayout preview;

    public TableResetListener(EasyPresentation act, AppCompatSeekBar columns, AppCompatSeekBar rows, AppCompatSeekBar cellWidth,
                              AppCompatSeekBar cellHeight, AppCompatSeekBar lineThickness, ProgressBar progressBar, FrameLayout preview) {
        this.act = act;
        this.columns = columns;
        this.rows = rows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.lineThickness = lineThickness;
        this.progressBar = progressBar;
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        columns.setProgress(2);
        rows.setProgress(2);
        // The width and height seek bars get a tenth of the sizes stored below: progress 20 goes
        // with a width of 200, and 5 goes with a height of 50.
        cellWidth.setProgress(20);
        cellHeight.setProgress(5);
        lineThickness.setProgress(2);
        // The activity fields are assigned after the seek bars. Whatever the seek bars' listeners
        // set, the preview below therefore uses these values.
        act.columnCount = 2;
        act.rowCount = 2;
        act.cellWidth = 200;
        act.cellHeight = 50;
        act.lineThickness = 2;
        // Text colour, fill and line colour are reset here, but cellTextSize is left as it is and
        // still feeds the preview.
        act.cellTextColor = Color.BLACK;
        act.fillColor = Color.TRANSPARENT;
        act.lineColor = Color.GRAY;
        preview.removeAllViews();
        preview.addView(act.createTableView(act.columnCount, act.rowCount, act.cellTextSize,
                act.cellTextColor, act.fillColor, act.lineColor, act.cellWidth, act.cellHeight,
                act.lineThickness));
        progressBar.setVisibility(View.INVISIBLE);
    }
}
