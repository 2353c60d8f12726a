/*
 * Fixes the clip position when the handler is built, so each handler moves only that position.
 * Code 0 calls moveItemUp and any other code calls moveItemDown, both with the position, the
 * adapter and the screen.
 */
package unnamed;

import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.VideoMergeAdapter;
import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

/** The move buttons: 0 moves the chosen clip up, 1 moves it down. */
public class SwapClickHandler implements View.OnClickListener {
    private final VideoMergeD10 activity;
    private final int position;
    private final VideoMergeAdapter adapter;
    private final int code;

    public SwapClickHandler(VideoMergeD10 activity, int position, VideoMergeAdapter adapter, int code) {
        this.activity = activity;
        this.position = position;
        this.adapter = adapter;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        if (code == 0) VideoMergeD10.moveItemUp(position, adapter, activity);
        else VideoMergeD10.moveItemDown(position, adapter, activity);
    }
}
