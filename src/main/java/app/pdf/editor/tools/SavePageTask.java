/*
 * Meant to run off the UI thread: it writes the bitmap for one page index through the activity and
 * gets back a Uri. Then, on the UI thread, it stores that Uri at the same index, hides the loading
 * bar and redraws only that list item.
 */
package app.pdf.editor.tools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Writes the captured page over its page file (background) and shows the new thumbnail.
 */
public class SavePageTask implements Runnable {
    private final EasyPresentation act;
    private final Bitmap bitmap;
    private final int page;

    public SavePageTask(EasyPresentation act, Bitmap bitmap, int page) {
        this.act = act;
        this.bitmap = bitmap;
        this.page = page;
    }

    @Override
    public void run() {
        Uri uri = act.saveTempImage(bitmap, page);
        // The page list and the views are touched only inside this UI-thread block.
        act.runOnUiThread(() -> {
            act.pageUris.set(page, uri);
            act.loadingBar.setVisibility(View.GONE);
            act.pageListRecycler.getAdapter().notifyItemChanged(page);
        });
    }
}
