package com.org.jvp7.accumulator_pdfcreator.host;

// Host stand-in (Robolectric shadow) for android.graphics.pdf.PdfRenderer and its Page: under Robolectric
// the platform renderer's natives fail. Page count, page sizes and page pixels come from pdfbox-android's
// own PDFRenderer, drawn into the bitmap the caller passes (real pixels under NATIVE graphics).

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    private FileInputStream input;
    private PDDocument document;
    private PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) throw new NullPointerException("File descriptor cannot be null!");
        if (!PDFBoxResourceLoader.isReady()) PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        this.input = new FileInputStream(input.getFileDescriptor());
        try {
            document = PDDocument.load(this.input);
        } catch (InvalidPasswordException e) {
            throw new SecurityException("password required or unsupported security scheme", e);
        }
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // LoadParams are ignored, so a password they carry is never tried; a protected file fails
        // with SecurityException as if none were given.
        __constructor__(input);
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= getPageCount()) throw new IllegalArgumentException("Invalid page index");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            document.close();
            // ParcelFileDescriptor.close() fails on the JVM host (java.io not open to it); closing the
            // stream over its descriptor frees the file the same way.
            input.close();
        } catch (IOException ignored) {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;
        private float width;
        private float height;

        @Implementation
        protected void __constructor__(PdfRenderer outer, int index) {
            this.owner = Shadow.extract(outer);
            this.index = index;
            PDPage page = owner.document.getPage(index);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            width = turned ? box.getHeight() : box.getWidth();
            height = turned ? box.getWidth() : box.getHeight();
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return (int) width;
        }

        @Implementation
        protected int getHeight() {
            return (int) height;
        }

        /**
         * renderMode is ignored and the bitmap's config is not checked, while the platform throws
         * for a destination that is not ARGB_8888.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            Rect clip = destClip != null ? destClip : new Rect(0, 0, destination.getWidth(), destination.getHeight());
            Canvas canvas = new Canvas(destination);
            canvas.clipRect(clip);
            // the page is rendered at the scale it lands at, then drawn through the page → bitmap mapping
            float sx = 1f, sy = 1f, scale;
            if (transform != null) {
                float[] values = new float[9];
                transform.getValues(values);
                scale = Math.max(Math.abs(values[Matrix.MSCALE_X]), Math.abs(values[Matrix.MSCALE_Y]));
                canvas.concat(transform);
            } else {
                canvas.translate(clip.left, clip.top);
                sx = clip.width() / width;
                sy = clip.height() / height;
                scale = Math.max(sx, sy);
            }
            try {
                // a transparent background, so the page lands on the bitmap's content
                Bitmap page = owner.renderer.renderImage(index, scale, ImageType.ARGB);
                canvas.scale(sx / scale, sy / scale);
                canvas.drawBitmap(page, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                page.recycle();
            } catch (IOException e) {
                throw new IllegalStateException("cannot render page " + index, e);
            }
        }

        /**
         * Closes nothing, and openPage never checks for an open page, whereas the platform allows
         * one open page at a time and throws until it is closed.
         */
        @Implementation
        protected void close() {
        }
    }
}
