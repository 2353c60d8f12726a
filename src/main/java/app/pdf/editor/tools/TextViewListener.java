package app.pdf.editor.tools;

import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.TextAtelierFragment;
import com.org.jvp7.accumulator_pdfcreator.TextStyleBuilder;
import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Puts the edited text and colour back into the text layer that was long pressed.
 */
public class TextViewListener implements TextAtelierFragment.TextEditor {
    private final EasyPresentation act;
    private final View view;

    public TextViewListener(EasyPresentation act, View view) {
        this.act = act;
        this.view = view;
    }

    @Override
    public void onDone(String inputText, int colorCode) {
        act.editorController.editText(view, inputText, new TextStyleBuilder().withTextColor(colorCode));
    }
}
