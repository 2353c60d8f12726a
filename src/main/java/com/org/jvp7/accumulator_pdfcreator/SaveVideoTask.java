/*
 * Overrides only write, so SaveImageTask's run still builds the frame with its layers, has the
 * file scanned and enables the buttons again. This step puts that bitmap as a JPEG image on a
 * single PDF page.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Bitmap;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;

/**
 * The same frame with its layers as SaveImageTask, written as a one-page PDF the size of the
 * picture.
 */
public class SaveVideoTask extends SaveImageTask {

    public SaveVideoTask(VideoAnnotation activity, File file) {
        super(activity, file);
    }

    @Override
    void write(Bitmap bitmap) throws IOException {
        // The Android port of PDFBox needs its resources loaded with a Context before documents
        // are built.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        try (PDDocument document = new PDDocument()) {
            // Page units are PDF points, so a 1080×1080 px bitmap becomes a 1080×1080 pt page, and
            // drawImage at 0,0 at the image's own size fills it exactly.
            PDPage page = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
            document.addPage(page);
            PDImageXObject image = JPEGFactory.createFromImage(document, bitmap);
            try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                stream.drawImage(image, 0, 0);
            }
            document.save(file);
        }
    }
}
