/*
 * Posted to the UI thread by ConversionTask. Each instance carries one code and reads the screen's
 * shared fields, such as outputPath, outputFile and currentPage, which the conversion thread
 * writes. Codes 8, 9 and 10 first return the buttons to the idle layout so another conversion can
 * start.
 */
package handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.org.jvp7.accumulator_pdfcreator.Pdftovid;
import com.org.jvp7.accumulator_pdfcreator.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import core.common.support.util.Utils;

/**
 * Screen updates of the PDF → video conversion: 6 asks for every option, 7 shows the page being
 * converted, 8 shows the finished video, 9 the failure, 10 shows the finished video and asks
 * where to save a copy.
 */
public final class UiRunnable implements Runnable {
    private final Pdftovid activity;
    private final int code;

    public UiRunnable(Pdftovid activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 6:
                toast(activity.getString(R.string.choosealloptions));
                break;
            case 7:
                // The page number comes from the shared currentPage field, which the conversion
                // loop sets.
                activity.infoText.setText(activity.getString(R.string.converting) + " " + activity.currentPage);
                break;
            case 8:
                idle();
                activity.infoText.setText(activity.outputPath);
                break;
            case 9:
                idle();
                toast(activity.getString(R.string.conversionfailed));
                break;
            case 10:
                idle();
                activity.infoText.setText(activity.outputPath);
                Intent save = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                save.addCategory(Intent.CATEGORY_OPENABLE);
                save.setType("video/mp4");
                save.putExtra(Intent.EXTRA_TITLE, activity.outputFile.getName());
                // A cancelled pick or missing data returns without copying, leaving the video only
                // in the app's documents folder.
                activity.activityLauncher.launch(save, result -> {
                    if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                        return;
                    }
                    // Both streams are closed by try-with-resources, since copyStream closes
                    // neither. Any failure, including a null output stream, lands in the catch and
                    // shows the failure toast.
                    try (InputStream in = new FileInputStream(activity.outputFile);
                         OutputStream out = activity.getContentResolver().openOutputStream(result.getData().getData())) {
                        Utils.copyStream(in, out);
                        toast(activity.getString(R.string.videosaved));
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast(activity.getString(R.string.conversionfailed));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Undoes ProgressRunnable's converting layout: pause and stop hidden and disabled, start shown
     * and enabled.
     */
    private void idle() {
        activity.pauseButton.setVisibility(View.INVISIBLE);
        activity.pauseButton.setEnabled(false);
        activity.stopButton.setVisibility(View.INVISIBLE);
        activity.stopButton.setEnabled(false);
        activity.startButton.setVisibility(View.VISIBLE);
        activity.startButton.setEnabled(true);
    }

    /**
     * Cancels the toast kept in the shared static holder before showing the new one, so quick
     * messages replace each other instead of queueing.
     */
    private void toast(String text) {
        if (Pdftovid.ToastHolder.toast != null) {
            Pdftovid.ToastHolder.toast.cancel();
        }
        Pdftovid.ToastHolder.toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        Pdftovid.ToastHolder.toast.show();
    }
}
