package N1;

import com.org.jvp7.accumulator_pdfcreator.MergePDFD10;

/**
 * Tasks of the merge screen: 12 allows merging again (a second after a merge starts),
 * 18 clears the screen's files.
 */
public class MergeTask implements Runnable {
    private final MergePDFD10 activity;
    private final int code;

    public MergeTask(MergePDFD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 12:
                activity.canMerge = true;
                break;
            case 18:
                activity.clearAppFiles();
                break;
        }
    }
}
