/*
 * Robolectric tests that drive the PDF canvas screen end to end. PDFBox writes a small PDF into
 * the cache folder, and open() launches PDFsCanvas and answers its document chooser with that
 * file's Uri. It then waits until the thumbnail list holds one child per page. The tests edit a
 * page, save, and reload the output with PDFBox, counting dark pixels in each page's embedded
 * image to see where text landed. The last test walks from the home screen through the PDF tools
 * menu and starts each tool activity from the intent it receives.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PdfCanvasTest {

    /**
     * Polls up to 600 rounds, each advancing the main looper clock by 20 ms and sleeping the test
     * thread 20 ms so background threads can also progress, for roughly 12 seconds of real time at
     * most; a final idle flushes whatever the last round posted before the condition is asserted,
     * failing with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the latest dialog only while it is showing, so a dismissed dialog reads as null and
     * a wait cannot match a stale one.
     */
    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Dark (text) pixels in the one picture of a page of the saved PDF. */
    private static int darkPixels(PDDocument doc, int page) throws Exception {
        // Keeps whichever XObject the loop visits last, so a page is expected to hold a single
        // image; the assertion fails if it has none.
        PDImageXObject image = null;
        for (com.tom_roush.pdfbox.cos.COSName n : doc.getPage(page).getResources().getXObjectNames())
            image = (PDImageXObject) doc.getPage(page).getResources().getXObject(n);
        assertNotNull(image);
        Bitmap b = image.getImage();
        int dark = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) if ((b.getPixel(x, y) & 0xff) < 96) dark++;
        return dark;
    }

    /** A PDF of blank 300 x 400 pt pages; the encrypted one has a black square at its bottom left. */
    private static File pdf(String name, int pages, boolean encrypted) throws Exception {
        // Fixed name inside the app cache folder, so a later call with the same name overwrites
        // the file.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) doc.addPage(new PDPage(new PDRectangle(300, 400)));
            // The 100 by 100 pt square is filled from the origin, which in PDF coordinates is the
            // page's bottom left corner.
            if (encrypted) try (PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(0))) {
                cs.addRect(0, 0, 100, 100);
                cs.fill();
            }
            // Protection is set on the open document and applied when it is saved, so the square
            // drawn above is written into the encrypted file.
            if (encrypted) doc.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
            doc.save(pdf);
        }
        return pdf;
    }

    /** Opens the canvas from the manifest and loads the PDF through its picker, up to the thumbnails. */
    private static PDFsCanvas open(File pdf, int pages) throws Exception {
        // Granted before the activity is built, so the permission is already held when its
        // creation code runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PDFsCanvas a = Robolectric.buildActivity(PDFsCanvas.class).setup().get();
        a.findViewById(R.id.canvpdfselect).performClick();
        // The picker is started as a chooser whose wrapped intent sits in EXTRA_INTENT, and that
        // inner intent must ask for PDFs.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Feeds back a file Uri through the same result path a real picker would use.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        RecyclerView thumbnails = a.findViewById(R.id.canvaspdfrecy);
        // Thumbnails appear asynchronously, so the wait ends only once there is one child view per
        // page.
        await(() -> thumbnails.getChildCount() == pages);
        return a;
    }

    @Test
    public void textOnPageTwoIsSavedIntoANewPdfAndBackAsksFirst() throws Exception {
        PDFsCanvas a = open(pdf("two.pdf", 2, false), 2);
        RecyclerView pages = a.findViewById(R.id.canvaspdfrecy);
        // Long-press the second thumbnail to edit page 2, then add a text layer.
        pages.getChildAt(1).findViewById(R.id.canpdpge_photo).performLongClick();
        Photo_Editor_View_Atelier editor = a.findViewById(R.id.photoEditorView);
        // The editor's source view is tagged with the index of the page it holds, and 1 is the
        // second page.
        await(() -> Integer.valueOf(1).equals(editor.getSource().getTag()));
        // Opens the text sheet; idling lets the fragment transaction commit before the fragment is
        // looked up by its tag.
        a.findViewById(R.id.text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextAtelierFragment sheet = (TextAtelierFragment) a.getSupportFragmentManager().findFragmentByTag(TextAtelierFragment.TAG);
        ((EditText) sheet.requireView().findViewById(R.id.add_text_edit_text)).setText("WWWWWWWW");
        // Confirming the sheet places the text as a layer on page 2, which marks the canvas as
        // having unsaved work.
        sheet.requireView().findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Unsaved work: back asks (save / cancel / exit) instead of leaving.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) shown();
        assertNotNull(ask);
        // The neutral button is the exit-without-saving choice; the negative one is clicked next
        // to stay on the canvas with the edit kept.
        assertEquals(a.getString(R.string.exitwoutsav), ask.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.pdcansave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving takes two clicks, the canvas save button and then the editor's image save, and
        // the confirmation dialog appears only when the file is written.
        a.findViewById(R.id.imgSave).performClick();
        await(() -> shown() != null && a.getString(R.string.findurpdfinacc).equals(
                ((TextView) shown().findViewById(android.R.id.message)).getText().toString()));

        File[] out = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/"
                + a.getString(R.string.folderpdfcanvas)).listFiles();
        // Exactly one output: the name is "pdfcanvas_", eight digits, then the source file name.
        assertEquals(1, out.length);
        assertTrue(out[0].getName().matches("pdfcanvas_\\d{8}two\\.pdf"));
        try (PDDocument doc = PDDocument.load(out[0])) {
            assertEquals(2, doc.getNumberOfPages());
            // The untouched first page has no dark pixels, while the edited second page has more
            // than 20 from the rendered text.
            assertEquals(0, darkPixels(doc, 0));
            assertTrue(darkPixels(doc, 1) > 20);
        }
    }

    @Test
    public void pageColourClearsThePageColourAndTheDefaultSwatchResets() throws Exception {
        // One encrypted page carrying the black square; opening it must raise the encrypted-PDF
        // toast.
        PDFsCanvas a = open(pdf("one.pdf", 1, true), 1);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.encryptedpdf)));
        Photo_Editor_View_Atelier editor = a.findViewById(R.id.photoEditorView);
        await(() -> editor.getSource().getDrawable() instanceof BitmapDrawable);
        a.findViewById(R.id.pgcolor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView swatches = a.findViewById(R.id.add_text_color_picker_recycler_view);
        // The first swatch is the default; the second (black) clears the page's white.
        swatches.getChildAt(1).performClick();
        // Pixel (1, 1) lies in the page's white area, so it turning transparent shows the white
        // was cleared.
        await(() -> ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap().getPixel(1, 1) == Color.TRANSPARENT);
        // The cleared area reveals the source view's background, which now carries the chosen
        // black.
        assertEquals(Color.BLACK, ((ColorDrawable) editor.getSource().getBackground()).getColor());
        Bitmap page = ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap();
        // (5, height - 5) lies inside the bottom-left black square, which keeps its colour because
        // only white is cleared.
        assertEquals(Color.BLACK, page.getPixel(5, page.getHeight() - 5));
        swatches.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first swatch resets the background to the sky blue picker colour.
        assertEquals(a.getColor(R.color.sky_blue_color_picker), ((ColorDrawable) editor.getSource().getBackground()).getColor());
    }

    @Test
    public void pdfToolsFromHomeOpenEachTool() {
        // PdfExtractObjects reads the activity's display in onCreate.
        System.setProperty("robolectric.createActivityContexts", "true");
        Determine home = Robolectric.buildActivity(Determine.class).setup().get();
        home.findViewById(R.id.pdftools).performClick();
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(PDF_Worx.class.getName(), menu.getComponent().getClassName());
        PDF_Worx worx = Robolectric.buildActivity(PDF_Worx.class, menu).setup().get();
        // ids and tools pair by index, so each button id must sit at the same position as the
        // activity it starts.
        int[] ids = {R.id.button, R.id.button2, R.id.pdfat, R.id.button3, R.id.getsubimgs, R.id.rmvpgs, R.id.pdfadjusterbutton};
        Class<?>[] tools = {CompressorTwoD10.class, MergePDFD10.class, PDF_Atelier.class, PdfSplit.class,
                PdfExtractObjects.class, Rmovepages.class, PDFsCanvas.class};
        for (int i = 0; i < ids.length; i++) {
            worx.findViewById(ids[i]).performClick();
            Intent tool = shadowOf(worx).getNextStartedActivity();
            assertEquals(tools[i].getName(), tool.getComponent().getClassName());
            // Each tool is built through setup with the intent it received, so a failure in its
            // creation code fails this loop.
            Robolectric.buildActivity(tools[i].asSubclass(Activity.class), tool).setup();
        }
        // Cleared so the property does not carry over into later classes run in the same JVM.
        System.clearProperty("robolectric.createActivityContexts");
    }
}
