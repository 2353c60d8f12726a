/*
 * Swaps the compression screen's result image between the decoded pick and a compressed copy
 * whenever the option box changes; only listeners built with code 1 act.
 */
package callbacks;

import android.widget.CompoundButton;

import com.org.jvp7.accumulator_pdfcreator.CompressorTwoD10;

import java.io.File;

/**
 * Option box of the compression screen (code 1): checked shows the original image, unchecked the
 * compressed one.
 */
public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final CompressorTwoD10 activity;
    private final int code;

    public CheckedChangeListener(CompressorTwoD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before any pick has been decoded there is nothing to show, so the toggle is ignored.
        if (code != 1 || activity.sourceBitmap == null) return;
        // Unchecking runs compressBitmap again on every toggle rather than reusing an earlier
        // result.
        activity.resultImage.setImageBitmap(isChecked ? activity.sourceBitmap
                : CompressorTwoD10.compressBitmap(activity.sourceBitmap,
                new File(activity.getExternalFilesDir(null), CompressorTwoClickListener.ORIGINAL)));
    }
}
