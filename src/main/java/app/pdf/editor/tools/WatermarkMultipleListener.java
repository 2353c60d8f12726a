package app.pdf.editor.tools;

import android.net.Uri;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;

/**
 * Adds the picked picture to the page as a watermark tiled over the whole page.
 */
public class WatermarkMultipleListener extends WatermarkSoloListener {
    public WatermarkMultipleListener(EasyPresentation act, Uri uri) {
        super(act, uri, true);
    }
}
