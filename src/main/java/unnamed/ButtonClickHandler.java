/*
 * Routes a button tap to a static method of the merge screen by code: 0 starts the merge, and any
 * other code resets the screen and refreshes it.
 */
package unnamed;

import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

/** The merge screen's buttons: 0 merges the clips, 1 goes back to picking. */
public class ButtonClickHandler implements View.OnClickListener {
    private final VideoMergeD10 activity;
    private final int code;

    public ButtonClickHandler(VideoMergeD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        if (code == 0) VideoMergeD10.startMerge(activity);
        else VideoMergeD10.resetAndRefresh(activity);
    }
}
