package app.pdf.editor.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Draws the table as set in the dialog into a picture, adds it to the page as a layer and closes
 * the dialog.
 */
public class TableDoneListener implements View.OnClickListener {
    private final EasyPresentation act;

    public TableDoneListener(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        View table = act.createTableView(act.columnCount, act.rowCount, act.cellTextSize,
                act.cellTextColor, act.fillColor, act.lineColor, act.cellWidth, act.cellHeight,
                act.lineThickness);
        table.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        table.layout(0, 0, table.getMeasuredWidth(), table.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(table.getMeasuredWidth(), table.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        table.draw(new Canvas(bitmap));
        act.editorController.addImage(bitmap);
        act.tableDialog.dismiss();
    }
}
