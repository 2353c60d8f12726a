package app.pdf.editor.tools;

import android.net.Uri;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

import java.util.ArrayList;

/**
 * Renames the page files from a page on so their names follow the list again (background), then
 * shows the list.
 */
public class ImportPagesAsyncTask implements Runnable {
    private final EasyPresentation act;
    private final int startIndex;
    private final boolean clearPages;

    public ImportPagesAsyncTask(EasyPresentation act, int startIndex, boolean clearPages) {
        this.act = act;
        this.startIndex = startIndex;
        this.clearPages = clearPages;
    }

    @Override
    public void run() {
        ArrayList<Uri> renamed = act.renumberImageFiles(act.pageUris, startIndex, clearPages);
        act.runOnUiThread(() -> {
            act.pageUris.clear();
            act.pageUris.addAll(renamed);
            act.pageListRecycler.getAdapter().notifyDataSetChanged();
        });
    }
}
