/*
 * Reacts only when the selection is lost: both move buttons, fetched from the screen through its
 * static getters, become invisible. Selecting an item changes nothing here.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

/** When the grid loses its selection, the move up/down buttons are hidden. */
public class GridItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final VideoMergeD10 activity;

    public GridItemSelectedListener(VideoMergeD10 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        VideoMergeD10.getUpButton(activity).setVisibility(View.INVISIBLE);
        VideoMergeD10.getDownButton(activity).setVisibility(View.INVISIBLE);
    }
}
