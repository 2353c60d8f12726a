/*
 * Builds a yes/no dialog on each long press: yes hands the pressed position, the adapter and the
 * dialog to removeItem, and no hands the dialog to onRemoveDeclined. The code argument is not
 * kept.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.VideoMergeAdapter;
import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

/** A long press on a clip asks whether to remove it from the list. */
public class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final VideoMergeD10 activity;
    private final VideoMergeAdapter adapter;

    public GridItemLongClickListener(VideoMergeD10 activity, VideoMergeAdapter adapter, int code) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.removeclip)
                .setPositiveButton(R.string.yes, (d, w) -> VideoMergeD10.removeItem(activity, position, adapter, d))
                .setNegativeButton(R.string.no, (d, w) -> VideoMergeD10.onRemoveDeclined(activity, d))
                .show();
        // Returning true consumes the long press, so the grid does not also deliver it as a normal
        // click.
        return true;
    }
}
