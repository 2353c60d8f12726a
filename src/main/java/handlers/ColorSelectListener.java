/*
 * Records a choice from one of the PDF → video settings lists in the screen's fields. The tapped
 * row index picks the value at the same index of the array passed in, so that array must line up
 * with the names shown, and the code says which field takes the value.
 */
package handlers;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.org.jvp7.accumulator_pdfcreator.Pdftovid;

/**
 * Stores the item chosen in a settings list of the PDF → video screen: 0 the background colour,
 * 1 the seconds a page shows, 2 the quality.
 */
public final class ColorSelectListener implements DialogInterface.OnClickListener {
    private final Pdftovid activity;
    private final int[] values;
    private final TextView title;
    private final AlertDialog.Builder builder;
    private final int code;

    public ColorSelectListener(Pdftovid activity, int[] values, TextView title, AlertDialog.Builder builder, int code) {
        this.activity = activity;
        this.values = values;
        this.title = title;
        this.builder = builder;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every list writes this same index field, so it holds the row last tapped in whichever
        // list was open.
        activity.currentIndex = which;
        switch (code) {
            case 0:
                activity.colorInt = values[which];
                // Only this branch uses the title view; the interval and quality lists pass null
                // for it.
                title.setBackgroundColor(values[which]);
                break;
            case 1:
                activity.pageSeconds = values[which];
                break;
            case 2:
                activity.videoQuality = values[which];
                break;
            default:
                break;
        }
    }
}
