package app.pdf.editor.tools;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Puts the current layer of the page above the others.
 */
public class BringToFrontRunnable implements Runnable {
    private final EasyPresentation act;

    public BringToFrontRunnable(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.editorController.bringtofront();
    }
}
