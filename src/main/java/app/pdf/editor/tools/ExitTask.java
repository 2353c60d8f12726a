package app.pdf.editor.tools;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Removes the page files and the other temp files when the editor is left.
 */
public class ExitTask implements Runnable {
    private final EasyPresentation act;

    public ExitTask(EasyPresentation act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.clearTempFiles();
    }
}
