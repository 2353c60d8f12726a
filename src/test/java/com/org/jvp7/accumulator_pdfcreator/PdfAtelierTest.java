/*
 * Robolectric tests of the PDF_Atelier drawing page on a fixed 360x640 dp mdpi screen, where one
 * dp is one pixel, so view coordinates compare directly with the saved picture. start builds the
 * screen and clears the first-run notice, and pickImage answers the image picker with a
 * solid-colour PNG. stroke draws a horizontal brush line, and saveAndWait taps save and waits for
 * the screen to start itself again. The saved PDF's page picture is read back through PagePicture
 * and sampled at points taken from the live views, to check the background, image, text and kept
 * and undone strokes. The other tests check the order of undo and redo and what closing the screen
 * does.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The mdpi qualifier makes one dp one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PdfAtelierTest {
    private Application app;
    private File outDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Output folder under Accum_PDF, named by a string resource.
        outDir = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/" + app.getString(R.string.folderpdfatelier));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s, sleeping before each idle; the assert fails the
        // test on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the screen as the manifest declares it and acknowledges the one-time notice. */
    private PDF_Atelier start() {
        // Read before building: a missing or false flag means the notice dialog is expected and
        // its positive button is clicked; otherwise no dialog is touched.
        boolean noticeDue = !app.getSharedPreferences("myprefs", 0).getBoolean("firstTimesAtelier", false);
        PDF_Atelier a = Robolectric.buildActivity(PDF_Atelier.class).setup().get();
        if (noticeDue) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private static Photo_Editor_View_Atelier page(Activity a) {
        // The page view that holds the background, the added layers and the brush drawing.
        return a.findViewById(R.id.photoEditorView);
    }

    private static void stroke(Photo_Editor_View_Atelier page, float y) {
        // Touches go straight to the brush drawing view.
        View brush = page.getBrushDrawingView();
        long t = SystemClock.uptimeMillis();
        // Down at x=20, a move to 70 and up at 120, all at height y, so every stroke crosses x=70,
        // where the checks sample.
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 70, y, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, y, 0));
    }

    private void pickImage(PDF_Atelier a, int viewId, int w, int h, int color) throws Exception {
        // Solid-colour PNG in the cache, named by the colour's int value, so Color.RED writes
        // pick-65536.png.
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(app.getCacheDir(), "pick" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(viewId).performClick();
        // Takes the picker request the click started and answers it with a file Uri.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File saveAndWait(PDF_Atelier a, int filesBefore) throws InterruptedException {
        // A save finishes by starting PDF_Atelier again; the peek leaves the intent queued until
        // it matches.
        a.findViewById(R.id.imgSave).performClick();
        waitFor(() -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && PDF_Atelier.class.getName().equals(next.getComponent().getClassName());
        });
        // Consumes that intent so later checks see the next one.
        shadowOf(a).getNextStartedActivity();
        File[] pdfs = outDir.listFiles((d, n) -> n.startsWith("pdfatelier_") && n.endsWith(".pdf"));
        // With filesBefore 0, exactly one pdfatelier_ file must exist, and pdfs[0] is that file.
        assertEquals(filesBefore + 1, pdfs.length);
        return pdfs[0];
    }

    /**
     * The saved page's picture, read from the PDF's samples (pdfbox's renderer swaps red and blue
     * under the host).
     */
    private static final class PagePicture {
        final int width, height;
        final byte[] rgb;

        PagePicture(PDDocument doc) throws IOException {
            // The first XObject on the first page is taken as the page's picture.
            PDResources resources = doc.getPage(0).getResources();
            PDImageXObject image = (PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
            width = image.getWidth();
            height = image.getHeight();
            // Decoded sample bytes, read as packed RGB, 3 bytes a pixel.
            rgb = image.getStream().toByteArray();
        }

        int getPixel(int x, int y) {
            // Byte offset of pixel (x, y): for width 360, pixel (5, 2) starts at (2 * 360 + 5) * 3
            // = 2175.
            int at = (y * width + x) * 3;
            // The & 255 turns Java's signed bytes into values from 0 to 255.
            return Color.rgb(rgb[at] & 255, rgb[at + 1] & 255, rgb[at + 2] & 255);
        }
    }

    private static boolean dark(int c) {
        // Dark means all three channels are below 90, which matches black strokes and text but not
        // pure red, green, blue or white.
        return Color.red(c) < 90 && Color.green(c) < 90 && Color.blue(c) < 90;
    }

    @Test
    public void pageWithColourImageTextAndStrokeSavesAsOnePagePdf() throws Exception {
        PDF_Atelier a = start();
        Photo_Editor_View_Atelier page = page(a);

        // Opens the page colour picker.
        a.findViewById(R.id.pgcolor).performClick();
        RecyclerView colours = a.findViewById(R.id.add_text_color_picker_recycler_view);
        // Lets the recycler view lay out its items before one is clicked by position.
        shadowOf(Looper.getMainLooper()).idle();
        colours.findViewHolderForAdapterPosition(3).itemView.performClick(); // green

        pickImage(a, R.id.addphoto, 200, 120, Color.RED);
        // The page has two children before any layer is added, so three means the picked image is
        // in.
        waitFor(() -> page.getChildCount() == 3);
        // The newest child is the image layer.
        View image = page.getChildAt(2);

        a.findViewById(R.id.text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Found by its tag once the idle has let the fragment transaction run.
        TextAtelierFragment textSheet = (TextAtelierFragment) a.getSupportFragmentManager().findFragmentByTag(TextAtelierFragment.TAG);
        ((EditText) textSheet.getView().findViewById(R.id.add_text_edit_text)).setText("Hello");
        textSheet.getView().findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done adds the text as a fourth child.
        assertEquals(4, page.getChildCount());
        // The text view inside the new layer, whose box is measured below.
        View text = page.getChildAt(3).findViewById(R.id.tvPhotoEditorText);

        a.findViewById(R.id.brush).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Height read once the brush is on; the second stroke runs 30 pixels above the bottom
        // edge.
        int h = page.getHeight();
        stroke(page, 30);
        stroke(page, h - 30);
        a.findViewById(R.id.imgUndo).performClick(); // takes the second stroke off

        Rect textBox = new Rect(0, 0, text.getWidth(), text.getHeight());
        // Each box is moved from child to page coordinates before saving, so the saved picture is
        // sampled at the same spots.
        page.offsetDescendantRectToMyCoords(text, textBox);
        Rect imageBox = new Rect(0, 0, image.getWidth(), image.getHeight());
        page.offsetDescendantRectToMyCoords(image, imageBox);
        int w = page.getWidth();

        File pdf = saveAndWait(a, 0);
        PDFBoxResourceLoader.init(app);
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            PagePicture shown = new PagePicture(doc);
            // The picture has the page view's size in pixels.
            assertEquals(w, shown.width);
            assertEquals(h, shown.height);
            // A point near the right edge at mid-height shows the green background.
            assertEquals(Color.GREEN, shown.getPixel(w - 5, h / 2));
            // A point 12 pixels inside the image's top-left corner shows red.
            assertEquals(Color.RED, shown.getPixel(imageBox.left + 12, imageBox.top + 12));
            // The first stroke was kept and the undone second one is gone.
            assertTrue(dark(shown.getPixel(70, 30)));
            assertFalse(dark(shown.getPixel(70, h - 30)));
            int darkInText = 0;
            for (int x = textBox.left; x < textBox.right; x++)
                for (int y = textBox.top; y < textBox.bottom; y++)
                    if (dark(shown.getPixel(x, y))) darkInText++;
            // More than 10 dark pixels inside the text box show the text was drawn.
            assertTrue(darkInText > 10);
        }
    }

    private static boolean strokeShown(Photo_Editor_View_Atelier page, int y) {
        // Draws the live page into a bitmap and samples x=70 on row y, where any stroke drawn at y
        // crosses.
        Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shown));
        return dark(shown.getPixel(70, y));
    }

    @Test
    public void undoAndRedoWalkLayersAndStrokesInOrder() throws Exception {
        PDF_Atelier a = start();
        Photo_Editor_View_Atelier page = page(a);
        pickImage(a, R.id.addphoto, 60, 40, Color.BLUE);
        waitFor(() -> page.getChildCount() == 3);
        a.findViewById(R.id.brush).performClick();
        stroke(page, 30);
        assertTrue(strokeShown(page, 30));
        View undo = a.findViewById(R.id.imgUndo), redo = a.findViewById(R.id.imgRedo);

        undo.performClick(); // the stroke, newest first
        assertFalse(strokeShown(page, 30));
        // Undoing a stroke leaves the layer count unchanged.
        assertEquals(3, page.getChildCount());
        undo.performClick(); // then the image
        assertEquals(2, page.getChildCount());
        // Redo brings the image back first and the stroke second, the reverse of the undo order.
        redo.performClick();
        assertEquals(3, page.getChildCount());
        assertFalse(strokeShown(page, 30));
        redo.performClick();
        assertTrue(strokeShown(page, 30));

        // Two undos again: the stroke, then the image.
        undo.performClick();
        undo.performClick();
        stroke(page, 60); // a new stroke drops the newest undone entry (the image) only
        redo.performClick();
        // Redo still restores the first stroke, while the image stays gone.
        assertTrue(strokeShown(page, 30));
        assertEquals(2, page.getChildCount());
    }

    @Test
    public void leavingAsksOnlyWithUnsavedWorkAndAnUntouchedPageSavesBlank() throws Exception {
        PDF_Atelier a = start();
        a.findViewById(R.id.brush).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(page(a), 30);
        // Closing with a stroke drawn asks first, and the screen keeps running.
        a.findViewById(R.id.imgClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The neutral button offers leaving without saving.
        assertEquals(app.getString(R.string.exitwoutsav), ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertFalse(a.isFinishing());

        // A second screen with nothing drawn on it.
        PDF_Atelier untouched = start();
        // 0 because the first screen never saved.
        File pdf = saveAndWait(untouched, 0);
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            PagePicture shown = new PagePicture(doc);
            // The untouched page is saved white.
            assertEquals(Color.WHITE, shown.getPixel(shown.width / 2, shown.height / 2));
        }
        untouched.findViewById(R.id.imgClose).performClick();
        // With nothing unsaved, close finishes at once and opens PDF_Worx.
        assertTrue(untouched.isFinishing());
        assertEquals("com.org.jvp7.accumulator_pdfcreator.PDF_Worx", shadowOf(untouched).getNextStartedActivity().getComponent().getClassName());
    }
}
