/*
 * Passes the tapped position, the adapter and the screen to updateSwapButtons, which decides
 * whether the move buttons appear; the tapped view and row id are ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.org.jvp7.accumulator_pdfcreator.VideoMergeAdapter;
import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

/** A tap on a clip shows or hides the move up/down buttons for it. */
public class GridItemClickListener implements AdapterView.OnItemClickListener {
    private final VideoMergeD10 activity;
    private final VideoMergeAdapter adapter;

    public GridItemClickListener(VideoMergeD10 activity, VideoMergeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoMergeD10.updateSwapButtons(position, adapter, activity);
    }
}
