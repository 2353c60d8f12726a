/*
 * Runs one of two steps of the merge screen's loading and writes straight into the activity's
 * fields. Step 1 builds the loading bar, and step 2 closes it and shows the list, so step 1 must
 * run first for the bar to be dismissed. Because it touches views, it has to run on the UI thread.
 */
package N1;

import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.MergePDFD10;

import s2.ProgressPopup;

/**
 * UI steps of the merge screen's loading: 1 shows the loading bar for the given number of PDFs,
 * 2 shows the loaded list in the grid with the add and arrow buttons.
 */
public class UiUpdateRunnable implements Runnable {
    private final MergePDFD10 activity;
    private final int total, code;

    public UiUpdateRunnable(MergePDFD10 activity, int total, int code) {
        this.activity = activity;
        this.total = total;
        this.code = code;
    }

    @Override
    public void run() {
        // Any code other than 1 or 2 does nothing.
        switch (code) {
            case 1:
                // A new popup is made on each step 1, and step 2 dismisses whichever one this
                // field holds last.
                activity.loadingDialog = new ProgressPopup(activity);
                activity.loadingDialog.setProgressStyle(ProgressPopup.STYLE_HORIZONTAL);
                activity.loadingDialog.setMax(total);
                // The popup can't be cancelled, so the user can't close it while the PDFs are
                // still loading.
                activity.loadingDialog.setCancelable(false);
                activity.loadingDialog.show();
                break;
            case 2:
                if (activity.loadingDialog != null) activity.loadingDialog.dismiss();
                // The adapter and its click listener are set only on the first step 2. Later runs
                // reuse the same adapter over selectedPdfs and just refresh it.
                if (activity.pdfAdapter == null) {
                    activity.pdfAdapter = new PdfAdapter(activity, activity.selectedPdfs);
                    activity.pdfGrid.setAdapter(activity.pdfAdapter);
                    activity.pdfGrid.setOnItemClickListener((parent, view, position, id) -> {
                        // Tapping a cell stores its position as selected, and redrawing the grid
                        // moves the mark to it.
                        activity.pdfAdapter.selected = position;
                        activity.pdfAdapter.notifyDataSetChanged();
                    });
                } else activity.pdfAdapter.notifyDataSetChanged();
                boolean empty = activity.selectedPdfs.isEmpty();
                activity.emptyLabel.setVisibility(empty ? View.VISIBLE : View.GONE);
                activity.addButton.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the arrows' space, so the layout does not shift
                // when the list becomes empty.
                activity.leftArrow.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                activity.rightArrow.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                // The listeners are replaced on every run: code 4 is the left arrow and code 5 the
                // right.
                activity.leftArrow.setOnClickListener(new MergeClickListener(activity, 4));
                activity.rightArrow.setOnClickListener(new MergeClickListener(activity, 5));
                break;
        }
    }
}
