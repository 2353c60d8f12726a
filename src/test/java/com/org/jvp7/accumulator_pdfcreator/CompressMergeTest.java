/*
 * Robolectric tests for compressing images into PDFs and for merging PDFs. Each test drives the
 * real activity through button clicks and faked picker results, waits for background work by
 * polling the screen's flags, and then opens the written PDFs with PDFBox to check page counts and
 * sizes.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CompressMergeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting the storage permissions up front lets the screens' permission checks pass
        // without a prompt. PDFBox's resource loader is set up before any test loads or saves a
        // document.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PDFBoxResourceLoader.init(app);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 20 ms apart, about 20 seconds in all, idling the main looper
        // each round so work posted back to the UI thread runs. The final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // A blue background with 40 overlapping circles of shifting colours and growing radii
        // gives the image varied detail rather than a flat colour.
        c.drawColor(Color.rgb(30, 120, 200));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < 40; i++) {
            p.setColor(Color.rgb(i * 6, 255 - i * 6, (i * 37) % 255));
            c.drawCircle((i * 97) % w, (i * 131) % h, 40 + i * 5, p);
        }
        return b;
    }

    private File pdf(String name, int... widths) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (PDDocument d = new PDDocument()) {
            // Adds one page per width given, each 400 points tall; e.g. pdf("two.pdf", 200, 210)
            // has two pages, 200 and 210 wide.
            for (int w : widths) d.addPage(new PDPage(new PDRectangle(w, 400)));
            d.save(f);
        }
        return f;
    }

    @Test
    public void compressorSavesALargeImageAsASmallerPdf() throws Exception {
        CompressorTwoD10 a = Robolectric.buildActivity(CompressorTwoD10.class).setup().get();
        File img = new File(app.getCacheDir(), "big.jpg");
        try (FileOutputStream o = new FileOutputStream(img)) {
            // A 2160 by 3840 JPEG at quality 100 is large on disk, and the later size check
            // against the saved PDF compares with it.
            picture(2160, 3840).compress(Bitmap.CompressFormat.JPEG, 100, o);
        }
        a.compressButton.performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // Waits until the PDF exists and compression has finished before checking the preview's
        // visibility.
        waitFor(() -> a.isPdfReady && !a.isCompressing);
        assertEquals(View.VISIBLE, a.resultImage.getVisibility());

        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertEquals("application/pdf", save.getType());
        File out = new File(app.getCacheDir(), "saved.pdf");
        Uri target = Uri.parse("content://documents/saved.pdf");
        // Backs the content Uri with a real file, so what the screen writes through the resolver
        // can be loaded afterwards.
        shadowOf(app.getContentResolver()).registerOutputStream(target, new FileOutputStream(out));
        shadowOf(a).receiveResult(save, Activity.RESULT_OK, new Intent().setData(target));
        waitFor(() -> a.isDone);

        try (PDDocument d = PDDocument.load(out)) {
            assertEquals(1, d.getNumberOfPages());
            // The 2160 by 3840 image halves to 1080 by 1920, which also becomes the page's media
            // box in points.
            assertEquals(1080, d.getPage(0).getMediaBox().getWidth(), 0.5);
            assertEquals(1920, d.getPage(0).getMediaBox().getHeight(), 0.5);
        }
        assertTrue(out.length() < img.length());

        // The save button opens the picker again a second later (scheduleRetry).
        a.saveButton.performClick();
        // idleFor advances the main looper clock by one second so the delayed picker launch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void compressorTurnsAPhotoAsItsExifOrientationSays() throws Exception {
        CompressorTwoD10 a = Robolectric.buildActivity(CompressorTwoD10.class).setup().get();
        File img = new File(app.getCacheDir(), "turned.jpg");
        try (FileOutputStream o = new FileOutputStream(img)) {
            picture(300, 200).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ExifInterface exif = new ExifInterface(img);
        // Orientation 90 means the stored 300 by 200 picture must be turned, so the page is
        // expected to be 200 wide and 300 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        a.compressButton.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        waitFor(() -> a.isPdfReady && !a.isCompressing);
        try (PDDocument d = PDDocument.load(a.outputFile)) {
            assertEquals(200, d.getPage(0).getMediaBox().getWidth(), 0.5);
            assertEquals(300, d.getPage(0).getMediaBox().getHeight(), 0.5);
        }
        // Showing the original and then the compressed image again turns it the same way.
        a.optionCheckBox.setChecked(true);
        a.optionCheckBox.setChecked(false);
        assertEquals(200, ((BitmapDrawable) a.resultImage.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void compressBitmapFitsInto1080x1920KeepingAspect() throws Exception {
        // Each case is the input width and height, then the expected width and height. The
        // expected sizes are what the smaller of 1080/width and 1920/height gives: 2000 by 4000
        // scales by 0.48 to 960 by 1920, 3000 by 2000 by 0.36 to 1080 by 720, and 2160 by 3840 by
        // 0.5. The 500 by 400 image already fits and keeps its size.
        int[][] cases = {{2000, 4000, 960, 1920}, {3000, 2000, 1080, 720}, {2160, 3840, 1080, 1920}, {500, 400, 500, 400}};
        File original = new File(app.getCacheDir(), "original.png");
        for (int[] c : cases) {
            Bitmap b = picture(c[0], c[1]);
            try (FileOutputStream o = new FileOutputStream(original)) {
                // The same bitmap is also written as a PNG, which compressBitmap receives as the
                // original file. PNG is lossless, so the quality argument 0 is ignored.
                b.compress(Bitmap.CompressFormat.PNG, 0, o);
            }
            Bitmap r = CompressorTwoD10.compressBitmap(b, original);
            assertEquals(c[2], r.getWidth());
            assertEquals(c[3], r.getHeight());
        }
    }

    @Test
    public void mergeJoinsThePickedPdfsInTheGridOrder() throws Exception {
        // two.pdf has pages 200 and 210 wide and one.pdf a single page 300 wide, so the widths in
        // the result show the order.
        Uri two = Uri.fromFile(pdf("two.pdf", 200, 210));
        Uri one = Uri.fromFile(pdf("one.pdf", 300));
        MergePDFD10 a = Robolectric.buildActivity(MergePDFD10.class).setup().get();

        // One PDF only: merging asks for a second one.
        a.mergeButton.performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(two));
        waitFor(() -> a.pdfAdapter != null && a.pdfAdapter.getCount() == 1);
        a.mergeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.picktwopdfs), ShadowToast.getTextOfLatestToast());
        // With only one PDF the merge writes nothing, so outputFile stays null.
        assertNull(a.outputFile);

        // Add the second, move it in front of the first, merge.
        a.addButton.performClick();
        Intent data = new Intent();
        // The second PDF arrives as clip data rather than as the data Uri, the form a
        // multiple-choice pick returns.
        data.setClipData(ClipData.newRawUri("", one));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
        waitFor(() -> a.pdfAdapter.getCount() == 2);
        // Selecting position 1, which is one.pdf, and pressing the left arrow moves it in front of
        // two.pdf, so the expected widths are 300, 200 and 210.
        a.pdfGrid.performItemClick(null, 1, 1);
        a.leftArrow.performClick();
        a.mergeButton.performClick();
        waitFor(() -> a.outputFile != null);

        assertEquals(View.VISIBLE, a.openButton.getVisibility());
        try (PDDocument d = PDDocument.load(a.outputFile)) {
            assertEquals(3, d.getNumberOfPages());
            float[] widths = {300, 200, 210};
            for (int i = 0; i < 3; i++) assertEquals(widths[i], d.getPage(i).getMediaBox().getWidth(), 0.5);
        }
    }

    @Test
    public void mergeListIsPreloadedFromTheExtras() throws Exception {
        ArrayList<Uri> pdfs = new ArrayList<>();
        pdfs.add(Uri.fromFile(pdf("one.pdf", 300)));
        pdfs.add(Uri.fromFile(pdf("two.pdf", 200, 210)));
        // The fromRec extra and the pdfsformerge list of Uris make the screen load the list on
        // start, without any picker.
        Intent start = new Intent(app, MergePDFD10.class).putExtra("fromRec", "fromRec").putParcelableArrayListExtra("pdfsformerge", pdfs);
        MergePDFD10 a = Robolectric.buildActivity(MergePDFD10.class, start).setup().get();
        waitFor(() -> a.pdfAdapter != null && a.pdfAdapter.getCount() == 2);
        // The adapter holds Files, and the first one is one.pdf, so the order of the extras is
        // kept.
        assertTrue(((File) a.pdfAdapter.getItem(0)).getName().endsWith("one.pdf"));
        assertEquals(View.VISIBLE, a.leftArrow.getVisibility());
    }
}
