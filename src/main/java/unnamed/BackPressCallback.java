package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

/** Back on the merge screen: stops the work, clears the temp files and returns to the screen beneath. */
public class BackPressCallback extends OnBackPressedCallback {
    private final VideoMergeD10 activity;

    public BackPressCallback(VideoMergeD10 activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        VideoMergeD10.onActivityDestroyed(activity);
        activity.finish();
    }
}
