package callbacks;

import android.os.Handler;
import android.os.Looper;

import com.org.jvp7.accumulator_pdfcreator.CompressorTwoD10;

import java.io.File;

/**
 * Tasks of the compression screen: 7 waits (polling each second, up to 30 times) until the PDF is
 * ready and then opens the save picker; 17 clears the temporary files.
 */
public class ActivityTask implements Runnable {
    private final CompressorTwoD10 activity;
    private final int code;

    public ActivityTask(CompressorTwoD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 7:
                if (activity.isPdfReady) {
                    activity.isCancelled = false;
                    activity.saveToDocument(new File(activity.getExternalFilesDir(null),
                            CompressorTwoClickListener.ORIGINAL), activity.outputFile);
                } else if (activity.pollCount++ < 30) {
                    new Handler(Looper.getMainLooper()).postDelayed(this, 1000L);
                }
                break;
            case 17:
                activity.clearTempFiles();
                break;
        }
    }
}
