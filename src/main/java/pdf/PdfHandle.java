/*
 * Wraps a loaded PDFBox document; the caller owns the handle and must close it to release the
 * document.
 */
package pdf;

import android.content.Context;
import android.net.Uri;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * An open PDF document read from a content or file Uri.
 */
public final class PdfHandle implements Closeable {
    public final PDDocument document;

    private PdfHandle(PDDocument document) {
        this.document = document;
    }

    public static PdfHandle open(Context context, Uri uri) throws IOException {
        // PDFBox on Android needs its resource loader set up before a document is loaded.
        PDFBoxResourceLoader.init(context.getApplicationContext());
        // The input stream closes once load returns, while the loaded document stays open.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new PdfHandle(PDDocument.load(in));
        }
    }

    @Override
    public void close() throws IOException {
        document.close();
    }
}
