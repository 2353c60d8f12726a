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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PdfCanvasTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Dark (text) pixels in the one picture of a page of the saved PDF. */
    private static int darkPixels(PDDocument doc, int page) throws Exception {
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

    @Test
    public void textOnPageTwoIsSavedIntoANewPdfAndBackAsksFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(new PDRectangle(300, 400)));
            doc.addPage(new PDPage(new PDRectangle(300, 400)));
            doc.save(pdf);
        }
        PDFsCanvas a = Robolectric.buildActivity(PDFsCanvas.class).setup().get();
        a.findViewById(R.id.canvpdfselect).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        RecyclerView pages = a.findViewById(R.id.canvaspdfrecy);
        await(() -> pages.getChildCount() == 2);

        // Long-press the second thumbnail to edit page 2, then add a text layer.
        pages.getChildAt(1).findViewById(R.id.canpdpge_photo).performLongClick();
        Photo_Editor_View_Atelier editor = a.findViewById(R.id.photoEditorView);
        await(() -> Integer.valueOf(1).equals(editor.getSource().getTag()));
        a.findViewById(R.id.text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextAtelierFragment sheet = (TextAtelierFragment) a.getSupportFragmentManager().findFragmentByTag(TextAtelierFragment.TAG);
        ((EditText) sheet.requireView().findViewById(R.id.add_text_edit_text)).setText("WWWWWWWW");
        sheet.requireView().findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Unsaved work: back asks (save / cancel / exit) instead of leaving.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) shown();
        assertNotNull(ask);
        assertEquals(a.getString(R.string.exitwoutsav), ask.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.pdcansave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.imgSave).performClick();
        await(() -> shown() != null && a.getString(R.string.findurpdfinacc).equals(
                ((TextView) shown().findViewById(android.R.id.message)).getText().toString()));

        File[] out = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/"
                + a.getString(R.string.folderpdfcanvas)).listFiles();
        assertEquals(1, out.length);
        assertTrue(out[0].getName().matches("pdfcanvas_\\d{8}two\\.pdf"));
        try (PDDocument doc = PDDocument.load(out[0])) {
            assertEquals(2, doc.getNumberOfPages());
            assertEquals(0, darkPixels(doc, 0));
            assertTrue(darkPixels(doc, 1) > 20);
        }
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
        int[] ids = {R.id.button, R.id.button2, R.id.pdfat, R.id.button3, R.id.getsubimgs, R.id.rmvpgs, R.id.pdfadjusterbutton};
        Class<?>[] tools = {CompressorTwoD10.class, MergePDFD10.class, PDF_Atelier.class, PdfSplit.class,
                PdfExtractObjects.class, Rmovepages.class, PDFsCanvas.class};
        for (int i = 0; i < ids.length; i++) {
            worx.findViewById(ids[i]).performClick();
            Intent tool = shadowOf(worx).getNextStartedActivity();
            assertEquals(tools[i].getName(), tool.getComponent().getClassName());
            Robolectric.buildActivity(tools[i].asSubclass(Activity.class), tool).setup();
        }
        System.clearProperty("robolectric.createActivityContexts");
    }
}
