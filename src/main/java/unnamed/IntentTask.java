package unnamed;

import android.content.Intent;

import com.org.jvp7.accumulator_pdfcreator.VideoMergeD10;

/** Copies the merged clip to the document the user created (code 0). */
public class IntentTask implements Runnable {
    private final VideoMergeD10 activity;
    private final Intent intent;

    public IntentTask(VideoMergeD10 activity, Intent intent, int code) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        VideoMergeD10.copyOutputToUri(activity, intent);
    }
}
