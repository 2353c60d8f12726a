/*
 * Feeds the merge screen's grid from the same list MergePDFD10 keeps in merge order, so swapping
 * entries and calling notifyDataSetChanged redraws the new order. selected, set by the move
 * buttons, picks the highlighted cell.
 */
package N1;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Grid of the PDFs to merge, in merge order: each cell shows its place and the file's name; the
 * selected cell (the one the arrows move) is highlighted.
 */
public class PdfAdapter extends BaseAdapter {
    /**
     * -1 means no cell is selected, and the move buttons then do nothing.
     */
    public int selected = -1;
    private final Context context;
    private final List<File> files;

    public PdfAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is a TextView; otherwise a new one is made.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        String name = files.get(position).getName();
        // Cutting up to the first underscore drops the number PdfLoadTask puts in front. At
        // position 1, "123_report.pdf" shows as "2. report.pdf". With no underscore, indexOf gives
        // -1, +1 makes 0, and the whole name shows.
        cell.setText((position + 1) + ". " + name.substring(name.indexOf('_') + 1));
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 24, 8, 24);
        cell.setTextColor(Color.BLACK);
        cell.setBackgroundColor(position == selected ? Color.rgb(255, 213, 79) : Color.rgb(224, 224, 224));
        return cell;
    }
}
