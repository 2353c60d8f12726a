/*
 * Robolectric tests drive the grid screen from picking images to a saved or previewed page.
 * `pickImages` writes one solid, distinct colour per image into the cache, answers the screen's
 * picker with them, and then calls `settle`. `settle` waits for the work queued on `Needle`'s
 * background thread and then drains the main looper; every step that starts background work needs
 * it before its results are checked. The tests locate each image on a page by its colour with
 * `box`, and read the cell labels with `digit`, which compares them against digits drawn by the
 * screen's own helpers.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomGridPdfTest {
    // no greys (the labels' edges are grey); in the four of page 1 red equals blue, so pdfbox's
    // swap of the two under Robolectric changes none of them
    private static final int[] COLORS = {Color.rgb(255, 0, 255), Color.rgb(0, 255, 0),
            Color.rgb(128, 0, 128), Color.rgb(0, 128, 0), Color.rgb(0, 0, 200)};

    // the screen reads its display, which Robolectric gives only to activities made with real
    // activity contexts, as on a device
    @Before
    public void activityContexts() {
        // Set before `buildActivity` runs in each test, so the activity built there gets an
        // activity context.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void plainContexts() {
        // Cleared so that later test classes in the same JVM get plain contexts again.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void fiveImagesAtTwoByTwoGiveTwoPagesOfNumberedCells() throws Exception {
        // The rest of the test expects the screen's starting grid to be two by two, so five images
        // fill four cells on page 1 and one cell on page 2.
        GridViewloadingPickerCustome a = pickImages(5);
        a.includeNumberCheckBox.setChecked(true);
        a.pdfButton.performClick();
        settle();
        // After the background work, the screen asks where to save by starting a create-document
        // intent.
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.pdf");
        // The answer points at a file in the cache, so the test can load the written PDF
        // afterwards.
        shadowOf(a).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.donewritingpdf), ShadowToast.getTextOfLatestToast());

        // PDFBox's resources must be initialised before `load` and `renderImage` can run on
        // Android.
        PDFBoxResourceLoader.init(a);
        try (PDDocument pdf = PDDocument.load(saved)) {
            assertEquals(2, pdf.getNumberOfPages());
            Bitmap page = new PDFRenderer(pdf).renderImage(0);
            int w = page.getWidth() / 2, h = page.getHeight() / 2;
            for (int k = 0; k < 4; k++) {
                // `k % 2` is the column and `k / 2` is the row, so the cells go row by row: for
                // example, `k = 2` gives (0, h) to (w, 2h), the bottom-left cell.
                Rect cell = new Rect(k % 2 * w, k / 2 * h, k % 2 * w + w, k / 2 * h + h);
                Rect image = box(page, cell, COLORS[k]);
                // If the colour is absent, `box` returns a width that isn't positive, so this
                // check also catches a missing image.
                assertTrue("image " + (k + 1) + " in its cell", image.width() > w / 3);
                // the first is a wide JPEG whose EXIF turns it a quarter: it stands upright
                assertEquals(k == 0, image.height() > image.width());
                // The number label is searched for only below the image and inside the same cell,
                // as dark pixels.
                Rect label = box(page, new Rect(cell.left, image.bottom, cell.right, cell.bottom), Color.BLACK);
                // The label is cropped out of the page and matched against the digits 1 to 9; the
                // cell for `k` must read `k + 1`.
                assertEquals(k + 1, digit(a, Bitmap.createBitmap(page, label.left, label.top, label.width(), label.height())));
            }
            // The second page must render no wider than about half of page 1 (the cell width plus
            // 10 pixels of slack).
            assertTrue(new PDFRenderer(pdf).renderImage(1).getWidth() < w + 10);
        }
    }

    @Test
    public void noImagesGiveTheMessageAndBackGoesHome() {
        GridViewloadingPickerCustome a = Robolectric.buildActivity(GridViewloadingPickerCustome.class).setup().get();
        a.startButton.performClick();
        // An empty result `Intent` carries neither data nor clip data, as if nothing had been
        // picked.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.noimagesfound), ShadowToast.getTextOfLatestToast());
        // With no images, the PDF button stays hidden.
        assertEquals(View.GONE, a.pdfButton.getVisibility());
        a.onBackPressed();
        assertEquals(Determine.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void columnsRunLeftToRightAndTheRestGoesToTheNextPage() throws Exception {
        GridViewloadingPickerCustome a = pickImages(5);
        // The assertion on `rows` shows that progress 0 means one row.
        a.rowsSeekBar.setProgress(0);
        assertEquals(1, a.rows);
        assertEquals(a.getString(R.string.r, 1), a.rowCountText.getText().toString());
        // The page checks below expect this setting to put three images on page 1 and two on page
        // 2.
        a.columnsSeekBar.setProgress(3);
        a.previewButton.performClick();
        settle();
        assertEquals(2, a.pageCount);
        // After the preview, `selectedFiles` holds the rendered pages, which are decoded here as
        // plain bitmaps.
        Bitmap first = decode(a.selectedFiles.get(0));
        Rect all = new Rect(0, 0, first.getWidth(), first.getHeight());
        // Each colour ends before the next one starts, which proves the left-to-right order and
        // that no images overlap.
        assertTrue(box(first, all, COLORS[0]).right < box(first, all, COLORS[1]).left);
        assertTrue(box(first, all, COLORS[1]).right < box(first, all, COLORS[2]).left);
        Bitmap second = decode(a.selectedFiles.get(1));
        Rect rest = new Rect(0, 0, second.getWidth(), second.getHeight());
        assertTrue(box(second, rest, COLORS[3]).right < box(second, rest, COLORS[4]).left);
    }

    /** Starts the screen and picks n images; the first is a JPEG turned by EXIF, the rest PNGs. */
    private static GridViewloadingPickerCustome pickImages(int n) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            File file = new File(dir, "img" + i + (i == 0 ? ".jpg" : ".png"));
            // The JPEG is 300×150 and the PNGs are 200×150, so only the first image is wider than
            // it is tall before any rotation.
            Bitmap bitmap = Bitmap.createBitmap(i == 0 ? 300 : 200, 150, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(i == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            }
            if (i == 0) {
                ExifInterface exif = new ExifInterface(file.getPath());
                // EXIF orientation 6 means "rotate 90° clockwise to display", so the 300×150
                // picture shows as 150×300.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
                exif.saveAttributes();
            }
            // The first file creates the `ClipData`, and each later file is added as a further
            // item of it.
            if (clip == null) {
                clip = ClipData.newRawUri("", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        GridViewloadingPickerCustome a = Robolectric.buildActivity(GridViewloadingPickerCustome.class).setup().get();
        a.startButton.performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent data = new Intent();
        data.setClipData(clip);
        // The images come back as clip data, the form a multi-select pick returns.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The count text must show all n images before the thumbnails' background loading is
        // awaited.
        assertEquals(a.getString(R.string.t, n), a.imageCountText.getText().toString());
        settle();
        return a;
    }

    private static Bitmap decode(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Waits for the background work queued so far, then for what it posted to the screen. */
    private static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Needle.onBackgroundThread().execute(done::countDown);
        // The task runs only after the work queued before it; the 120-second cap makes a stuck
        // queue fail the test instead of hanging it.
        assertTrue(done.await(120, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bounds of the pixels near the colour inside the area (black: every dark pixel). */
    private static Rect box(Bitmap b, Rect area, int color) {
        // The rectangle starts inverted, so the matching pixels pull its edges into place; if none
        // match, the result ends up with a width that isn't positive.
        Rect r = new Rect(area.right, area.bottom, -1, -1);
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                int p = b.getPixel(x, y);
                // `d` is the largest difference in any single channel: for example, magenta
                // (255,0,255) against purple (128,0,128) gives 127, so the two are never confused.
                int d = Math.max(Math.abs(Color.red(p) - Color.red(color)), Math.max(
                        Math.abs(Color.green(p) - Color.green(color)), Math.abs(Color.blue(p) - Color.blue(color))));
                // Black gets a wide tolerance so that dark, smoothed text edges count as ink; the
                // blue (0,0,200) is 200 away from black, and purple and dark green are 128 away,
                // so no image counts as label.
                if (d < (color == Color.BLACK ? 100 : 30)) {
                    r.union(x, y);
                }
            }
        }
        // `union` keeps the last matching pixel inside the right and bottom edges, but `Rect`
        // treats those edges as exclusive, so both move out by one.
        r.right++;
        r.bottom++;
        return r;
    }

    /** The digit 1-9 whose shape, drawn by the screen's own text helper, best matches the label. */
    private static int digit(GridViewloadingPickerCustome a, Bitmap label) {
        int best = 0;
        long bestMiss = Long.MAX_VALUE;
        for (int d = 1; d <= 9; d++) {
            Bitmap strip = a.drawTextOnBitmap(Bitmap.createBitmap(200, 1, Bitmap.Config.ARGB_8888), String.valueOf(d), 120f, Color.BLACK);
            Bitmap glyph = a.cropToContent(strip);
            // The candidate is stretched to the label's exact size, so the pixels can be compared
            // one for one.
            glyph = Bitmap.createScaledBitmap(glyph, label.getWidth(), label.getHeight(), true);
            long miss = 0;
            for (int y = 0; y < label.getHeight(); y++) {
                for (int x = 0; x < label.getWidth(); x++) {
                    // The rendered page is judged by darkness and the drawn glyph by its alpha, so
                    // ink on both sides is compared.
                    boolean ink = Color.red(label.getPixel(x, y)) < 128;
                    miss += ink == (Color.alpha(glyph.getPixel(x, y)) > 128) ? 0 : 1;
                }
            }
            // The strict `<` means that a tie keeps the smaller digit; `miss` is always below
            // `Long.MAX_VALUE`, so `best` is never left at 0.
            if (miss < bestMiss) {
                bestMiss = miss;
                best = d;
            }
        }
        return best;
    }
}
