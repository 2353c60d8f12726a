package app.pdf.editor.tools;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows the table rebuilt after a slider of the table dialog was let go (every slider uses it).
 */
public class ColumnsRefreshTask implements Runnable {
    private final FrameLayout preview;
    private final View table;
    private final ProgressBar progressBar;

    public ColumnsRefreshTask(FrameLayout preview, View table, ProgressBar progressBar) {
        this.preview = preview;
        this.table = table;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        preview.addView(table);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
