/*
 * Robolectric tests drive the `EasyPresentation` page editor on a fixed 360×640 mdpi screen. They
 * add a text page and a table page, save them as a PDF under `Accum_PDF` on external storage,
 * delete and insert pages by number through the screen's dialogs, and check what Back does. The
 * screen's work finishes asynchronously, so `waitFor` polls a condition with real sleeps while
 * draining the main looper. `later` moves the looper's clock past the buttons' debounce before
 * each click that needs it. `saveAll` expects exactly one `easypres_` PDF in the folder, so each
 * saved file must be deleted before the next save.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EasyPresentationTest {
    private Application app;
    private File outDir;

    @Before
    public void setUp() {
        // the screen reads its display in onCreate
        System.setProperty("robolectric.createActivityContexts", "true");
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so any permission check the screen makes
        // passes without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        outDir = new File(Environment.getExternalStorageDirectory(), "Accum_PDF");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop tries up to 200 times, 50 ms apart, which is about 10 seconds; each try runs
        // whatever the background work has posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition never becomes true, this final check fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the buttons' debounce window pass. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static EditText editText(View view) {
        // The search is depth first and returns the first `EditText` it finds, or `null` if the
        // tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Types the number into the page-number dialog the button opens and presses OK. */
    private static void pageNumber(EasyPresentation a, int button, String number) {
        later();
        a.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // If the dialog had no text field, `editText` would return `null` and this line would fail
        // the test.
        editText(dialog.getWindow().getDecorView()).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File saveAll(EasyPresentation a) throws InterruptedException {
        later();
        a.findViewById(R.id.imgSaveeasyp).performClick();
        // The loading bar hides first; the progress dialog closes later, so the debounce wait goes
        // between the two waits.
        waitFor(() -> a.loadingBar.getVisibility() == View.GONE);
        later();
        waitFor(() -> !a.progressDialog.isShowing());
        File[] pdfs = outDir.listFiles((d, n) -> n.startsWith("easypres_") && n.endsWith(".pdf"));
        // Exactly one file must match, so a PDF from an earlier save must be deleted first.
        assertEquals(1, pdfs.length);
        return pdfs[0];
    }

    /** Dark (text) and grey (table line) pixels of a saved page's picture. */
    private static int[] darkAndGrey(PDDocument doc, int page) throws Exception {
        PDResources resources = doc.getPage(page).getResources();
        // The page's first `XObject` is taken to be the full-page picture, which is decoded back
        // to a bitmap.
        Bitmap shown = ((PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next())).getImage();
        int[] counts = new int[2];
        for (int x = 0; x < shown.getWidth(); x++)
            for (int y = 0; y < shown.getHeight(); y++) {
                int c = shown.getPixel(x, y), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // A pixel counts as dark if every channel is below 90, and as grey if every
                // channel is within 25 of 136: for example, (60,60,60) is dark and (128,128,128)
                // is grey.
                if (r < 90 && g < 90 && b < 90) counts[0]++;
                else if (Math.abs(r - 136) < 25 && Math.abs(g - 136) < 25 && Math.abs(b - 136) < 25) counts[1]++;
            }
        return counts;
    }

    @Test
    public void textPageAndTablePageSaveAsTwoPagesAndADeletedPageIsLeftOut() throws Exception {
        EasyPresentation a = Robolectric.buildActivity(EasyPresentation.class).setup().get();
        PDFBoxResourceLoader.init(app);

        a.findViewById(R.id.texteasyp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text sheet is found by its fragment tag after the looper shows it.
        TextAtelierFragment textSheet = (TextAtelierFragment) a.getSupportFragmentManager().findFragmentByTag(TextAtelierFragment.TAG);
        ((EditText) textSheet.getView().findViewById(R.id.add_text_edit_text)).setText("Hello page");
        textSheet.getView().findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        later();
        a.findViewById(R.id.addeasypageeasyp).performClick();
        // Adding a page keeps the first one, so the list grows to two and the counter shows page
        // 2.
        waitFor(() -> a.pageUris.size() == 2);
        assertEquals("2", a.pageNumberText.getText().toString());

        a.findViewById(R.id.imginserttableeasyp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The table is accepted with the dialog's starting values and lands on page 2.
        a.tableDialog.findViewById(R.id.tabledone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File pdf = saveAll(a);
        int tableGrey;
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(2, doc.getNumberOfPages());
            int[] first = darkAndGrey(doc, 0), second = darkAndGrey(doc, 1);
            // Page 1 holds the text and page 2 holds the table's grey lines; the two ratios check
            // that each kind of mark sits mainly on its own page.
            assertTrue(first[0] > 20);
            assertTrue(second[1] > 200);
            assertTrue(second[1] > 5 * first[1]);
            assertTrue(first[0] > 5 * second[0]);
            // The table page's grey count is kept, so the test can later show that the table's
            // page is gone.
            tableGrey = second[1];
        }
        // The file is removed so the next `saveAll` again finds exactly one PDF.
        assertTrue(pdf.delete());

        // There is no page 3, so the screen shows the delete-page toast and keeps both pages.
        pageNumber(a, R.id.deletepgeeeasyp, "3");
        assertEquals(app.getString(R.string.deletepagedialog), ShadowToast.getTextOfLatestToast());
        assertEquals(2, a.pageUris.size());

        pageNumber(a, R.id.deletepgeeeasyp, "2");
        assertEquals(1, a.pageUris.size());
        try (PDDocument doc = PDDocument.load(saveAll(a))) {
            assertEquals(1, doc.getNumberOfPages());
            int[] only = darkAndGrey(doc, 0);
            assertTrue(only[0] > 20);
            // The grey left over is less than a third of the table page's, so the saved page is
            // the text page and not the table.
            assertTrue(only[1] * 3 < tableGrey);
        }
    }

    @Test
    public void insertedPageTakesItsNumberAndBackAsksOnlyWithUnsavedPages() throws Exception {
        EasyPresentation a = Robolectric.buildActivity(EasyPresentation.class).setup().get();
        // With only the starting page, Back goes straight to `PDF_Worx` with no prompt.
        a.onBackPressed();
        assertEquals(PDF_Worx.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        EasyPresentation b = Robolectric.buildActivity(EasyPresentation.class).setup().get();
        later();
        b.findViewById(R.id.addeasypageeasyp).performClick();
        waitFor(() -> b.pageUris.size() == 2);
        // The file sizes are recorded so the test can check which page each file holds after the
        // insert shifts them.
        long firstSize = new File(b.pageUris.get(0).getPath()).length();
        long secondSize = new File(b.pageUris.get(1).getPath()).length();
        // A page goes in at position 1; the page on show was page 2 and is now page 3, so the
        // counter reads 3 and the editor's zero-based tag is 2.
        pageNumber(b, R.id.pluspagepositioneasyp, "1");
        assertEquals(3, b.pageUris.size());
        assertEquals("3", b.pageNumberText.getText().toString());
        assertEquals(2, b.editorView.getSource().getTag());
        for (int i = 0; i < 3; i++)
            assertEquals(String.format("%04d.jpeg", i + 1), b.pageUris.get(i).getLastPathSegment());
        assertEquals(firstSize, new File(b.pageUris.get(1).getPath()).length());
        assertEquals(secondSize, new File(b.pageUris.get(2).getPath()).length());

        b.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With added pages, Back shows a dialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }
}
