package com.org.jvp7.accumulator_pdfcreator.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host stand-in (Robolectric shadow) for android.graphics.pdf.PdfDocument, whose native PDF
 * backend Robolectric lacks (startPage throws "document is closed!"). Each page's Canvas draws on
 * a real white ARGB bitmap of the PageInfo size (NATIVE graphics); finishPage keeps it; writeTo
 * writes one PDF page per bitmap, at the PageInfo size in points, through pdfbox-android.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        // Pages are bitmaps at one pixel per point, so drawing is rasterised here; the platform
        // records vector content, which stays sharp at any zoom.
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentBitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        if (page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(page.getInfo());
        bitmaps.add(currentBitmap);
        currentPage = null;
        currentBitmap = null;
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < bitmaps.size(); i++) {
                PdfDocument.PageInfo info = pages.get(i);
                PDPage pdPage = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
                pdf.addPage(pdPage);
                Bitmap bitmap = bitmaps.get(i);
                bitmap.setHasAlpha(false);
                // Each page is written as one lossless image covering the page, so text in the
                // output cannot be selected or searched as it can in a platform-written PDF.
                PDImageXObject image = LosslessFactory.createFromImage(pdf, bitmap);
                try (PDPageContentStream content = new PDPageContentStream(pdf, pdPage)) {
                    content.drawImage(image, 0, 0, info.getPageWidth(), info.getPageHeight());
                }
            }
            // like the platform, leave the caller's stream open (pdfbox closes what it saves to)
            pdf.save(new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                }
            });
        }
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        closed = true;
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
        currentPage = null;
        currentBitmap = null;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }
}
