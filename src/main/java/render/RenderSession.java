package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

import pdf.PdfHandle;

/**
 * Renders the pages of an open PDF to bitmaps on a background colour.
 */
public final class RenderSession {
    private final PdfHandle handle;
    private final PDFRenderer renderer;

    public RenderSession(PdfHandle handle) {
        this.handle = handle;
        this.renderer = new PDFRenderer(handle.document);
    }

    public int getPageCount() {
        return handle.document.getNumberOfPages();
    }

    /** The page at the given scale of its size in points, on the background, in even dimensions. */
    public Bitmap render(int index, float scale, int background) throws IOException {
        Bitmap page = renderer.renderImage(index, scale, ImageType.ARGB);
        Bitmap frame = Bitmap.createBitmap(page.getWidth() & ~1, page.getHeight() & ~1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(background);
        canvas.drawBitmap(page, 0, 0, null);
        page.recycle();
        return frame;
    }
}
