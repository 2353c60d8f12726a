package app.pdf.editor.tools;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;
import com.org.jvp7.accumulator_pdfcreator.PDF_Atelier;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Deletes the page with the typed number (1 to pages, while more than one page is left): its file
 * goes and the later files move one number down. Any other number shows the field's hint and
 * changes nothing. Deleting the page being edited drops its layers.
 */
public class DeletePageOkListener implements DialogInterface.OnClickListener {
    private final EasyPresentation act;
    private final AppCompatEditText indexText;

    public DeletePageOkListener(EasyPresentation act, AppCompatEditText indexText) {
        this.act = act;
        this.indexText = indexText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int position;
        try {
            position = Integer.parseInt(Objects.requireNonNull(indexText.getText()).toString().trim()) - 1;
        } catch (NumberFormatException e) {
            position = -1;
        }
        if (position < 0 || position >= act.pageUris.size() || act.pageUris.size() < 2) {
            PDF_Atelier.SingleToast.show(act, String.valueOf(indexText.getHint()));
            return;
        }
        new File(Objects.requireNonNull(act.pageUris.get(position).getPath())).delete();
        act.pageUris.remove(position);
        ArrayList<Uri> moved = act.renumberImageFiles(act.pageUris, position, false);
        act.pageUris.clear();
        act.pageUris.addAll(moved);
        int current = (Integer) act.editorView.getSource().getTag();
        if (current == position) {
            // the page being edited is gone: the editor shows the page now at its place, or the last
            current = Math.min(position, act.pageUris.size() - 1);
            act.editorController.clearAllViews();
            act.editorView.getSource().setImageBitmap(BitmapFactory.decodeFile(act.pageUris.get(current).getPath()));
            act.editorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (current > position) {
            current--;
        }
        act.editorView.getSource().setTag(current);
        act.pageListRecycler.getAdapter().notifyDataSetChanged();
        act.pageNumberText.setText(String.valueOf(act.pageUris.size()));
    }
}
