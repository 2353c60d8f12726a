package app.pdf.editor.tools;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Puts the current layer of the page under the others.
 */
public class SendToBackRunnable implements Runnable {
    private final EasyPresentation act;

    public SendToBackRunnable(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.editorController.sendtoback();
    }
}
