/*
 * Applies a picked swatch colour to the background of the editor view's source view, so the page
 * behind the layers takes that colour.
 */
package app.pdf.editor.tools;

import com.org.jvp7.accumulator_pdfcreator.ColorPickerAdapter;
import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Gives the page the picked colour.
 */
public class PageColorListener implements ColorPickerAdapter.OnColorPickerClickListener {
    private final EasyPresentation act;

    public PageColorListener(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void onColorPickerClickListener(int colorCode) {
        act.editorView.getSource().setBackgroundColor(colorCode);
    }
}
