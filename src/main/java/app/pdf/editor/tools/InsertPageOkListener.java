/*
 * Parses the typed page number, shifts the later page files, saves a blank page at the freed
 * index, and updates the list, the page count and the index of the page being edited.
 */
package app.pdf.editor.tools;

import android.content.DialogInterface;
import android.net.Uri;

import androidx.appcompat.widget.AppCompatEditText;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;
import com.org.jvp7.accumulator_pdfcreator.PDF_Atelier;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Puts a blank page at the typed page number (1 to pages + 1): the files from there on move one
 * number up first. Any other number shows the field's hint and changes nothing.
 */
public class InsertPageOkListener implements DialogInterface.OnClickListener {
    private final EasyPresentation act;
    private final AppCompatEditText indexText;

    public InsertPageOkListener(EasyPresentation act, AppCompatEditText indexText) {
        this.act = act;
        this.indexText = indexText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int position;
        try {
            // The field is 1-based: "3" becomes index 2. Blank or non-numeric text becomes -1, so
            // it fails the range check.
            position = Integer.parseInt(Objects.requireNonNull(indexText.getText()).toString().trim()) - 1;
        } catch (NumberFormatException e) {
            position = -1;
        }
        // position equal to the page count is allowed, which appends the blank page after the last
        // one.
        if (position < 0 || position > act.pageUris.size()) {
            PDF_Atelier.SingleToast.show(act, String.valueOf(indexText.getHint()));
            return;
        }
        ArrayList<Uri> moved = act.renumberImageFiles(act.pageUris, position, true);
        moved.add(act.saveTempImage(act.createScreenBitmap(), position));
        // Sorting by file name puts the new blank file between the shifted files, at its index.
        moved.sort(new EasyPresentation.UriNameComparator());
        act.pageUris.clear();
        act.pageUris.addAll(moved);
        int current = (Integer) act.editorView.getSource().getTag();
        // The tag is shifted so the editor keeps pointing at the same page. With 4 pages, editing
        // index 2 and typing "2" (index 1) makes the tag 3.
        if (current >= position) act.editorView.getSource().setTag(current + 1);
        act.pageListRecycler.getAdapter().notifyDataSetChanged();
        act.pageNumberText.setText(String.valueOf(act.pageUris.size()));
    }
}
