/*
 * Receives the typed text and colour when the text fragment is done and adds a new text layer to
 * the page through the editor controller, styled only with that colour.
 */
package app.pdf.editor.tools;

import com.org.jvp7.accumulator_pdfcreator.TextAtelierFragment;
import com.org.jvp7.accumulator_pdfcreator.TextStyleBuilder;
import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Adds the typed text to the page in the chosen colour.
 */
public class TextDialogListener implements TextAtelierFragment.TextEditor {
    private final EasyPresentation act;

    public TextDialogListener(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void onDone(String inputText, int colorCode) {
        act.editorController.addText(inputText, new TextStyleBuilder().withTextColor(colorCode));
    }
}
