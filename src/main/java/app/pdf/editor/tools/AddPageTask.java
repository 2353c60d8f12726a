package app.pdf.editor.tools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Saves the captured page (background), then adds a blank page after the last one and makes it
 * the page being edited, with no layers on it.
 */
public class AddPageTask implements Runnable {
    private final EasyPresentation act;
    private final Bitmap bitmap;
    private final int page;

    public AddPageTask(EasyPresentation act, Bitmap bitmap, int page) {
        this.act = act;
        this.bitmap = bitmap;
        this.page = page;
    }

    @Override
    public void run() {
        Uri saved = bitmap != null ? act.saveTempImage(bitmap, page) : null;
        int newPage = act.pageUris.size();
        Uri blank = act.saveTempImage(act.createScreenBitmap(), newPage);
        act.runOnUiThread(() -> {
            if (saved != null) act.pageUris.set(page, saved);
            act.pageUris.add(blank);
            act.pageListRecycler.getAdapter().notifyDataSetChanged();
            act.pageNumberText.setText(String.valueOf(act.pageUris.size()));
            act.editorController.clearAllViews();
            act.editorView.getSource().setImageBitmap(null);
            act.editorView.getSource().setTag(newPage);
            act.loadingBar.setVisibility(View.GONE);
        });
    }
}
