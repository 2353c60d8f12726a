package app.pdf.editor.tools;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Adds a blank page after the last one without saving the page being edited.
 */
public class AddMultiPageTask implements Runnable {
    private final EasyPresentation act;

    public AddMultiPageTask(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void run() {
        new AddPageTask(act, null, -1).run();
    }
}
