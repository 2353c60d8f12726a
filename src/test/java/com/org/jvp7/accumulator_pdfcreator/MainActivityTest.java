/*
 * Robolectric tests of the text-to-PDF screen, opened the way the home screen opens it. One test
 * picks a font, enters two paragraphs of 25 words each with 20 words a page, and waits for the
 * properties summary dialog. It then checks that the PDF in the output folder has three pages,
 * none of them blank when rendered with PDFBox. The other test checks refusals: empty text, then a
 * page width out of range and a zero word count, each answered by a toast, with the create button
 * left enabled and no file written.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private File outDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Output folder under Accum_PDF, named by a string resource; tests read PDFs from it and
        // check that it stays empty on refusal.
        outDir = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/" + app.getString(R.string.foldertexttopdf));
    }

    /** Opens text → PDF from the home screen's entry, as the program joins them. */
    private MainActivity openFromHome() {
        Determine home = Robolectric.buildActivity(Determine.class).setup().get();
        home.findViewById(R.id.texttopdf).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Fails early if the home entry routes anywhere else.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Built with the started intent so any extras reach the screen.
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /**
     * Joins n copies with single spaces: words("a", 3) gives "a a a", and n of 0 gives an empty
     * string.
     */
    private static String words(String word, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(i == 0 ? "" : " ").append(word);
        return b.toString();
    }

    @Test
    public void twoParagraphsBecomeAPdfWithOnePagePerWordChunk() throws Exception {
        MainActivity a = openFromHome();
        a.findViewById(R.id.changefont).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second entry of the font list; the chosen font's name then shows in the expand
        // view.
        fonts.getListView().performItemClick(null, 1, 1);
        assertEquals("Arimo", ((TextView) a.findViewById(R.id.expand)).getText().toString());

        ((EditText) a.findViewById(R.id.edittext)).setText(words("lorem", 25) + "\n\n" + words("ipsum", 25));
        ((EditText) a.findViewById(R.id.wordsnumber)).setText("20");
        // Creates from two paragraphs of 25 words each, split by a blank line, with 20 words a
        // page.
        a.findViewById(R.id.create).performClick();

        // Polls up to 300 rounds of 100 ms for the latest dialog's message to start with the
        // properties text; a dialog without a message view counts as empty and keeps the loop
        // going.
        String summary = "";
        for (int i = 0; i < 300 && !summary.startsWith(a.getString(R.string.pdfproptext)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            summary = message == null ? "" : message.getText().toString();
        }
        // The summary is the assert message, so a failure shows what was reported.
        assertTrue(summary, summary.contains(a.getString(R.string.pagescount) + "3"));
        // Only names that start with PDF and end with .pdf count.
        File[] pdfs = outDir.listFiles((d, n) -> n.startsWith("PDF") && n.endsWith(".pdf"));
        assertNotNull(pdfs);
        assertEquals(1, pdfs.length);

        // PDFBox for Android needs its resources set up before loading.
        PDFBoxResourceLoader.init(app);
        try (PDDocument pdf = PDDocument.load(pdfs[0])) {
            // 50 words, 20 a page: 20, 20 and 10
            assertEquals(3, pdf.getNumberOfPages());
            PDFRenderer renderer = new PDFRenderer(pdf);
            for (int p = 0; p < 3; p++) {
                // Each page must render with at least one non-white pixel.
                assertTrue("page " + p + " is blank", inked(renderer.renderImage(p)));
            }
        }
    }

    private static boolean inked(Bitmap page) {
        // Stops at the first pixel that is not exactly white, so even grey antialiasing counts as
        // ink; an all-white page returns false only after every pixel is scanned.
        for (int y = 0; y < page.getHeight(); y++)
            for (int x = 0; x < page.getWidth(); x++)
                if (page.getPixel(x, y) != Color.WHITE) return true;
        return false;
    }

    @Test
    public void emptyTextAndUnsupportedPageSizeWriteNothing() throws Exception {
        MainActivity a = openFromHome();
        // Empty text is refused at once, without polling.
        a.findViewById(R.id.create).performClick();
        assertEquals(a.getString(R.string.notexttoread), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edittext)).setText(words("lorem", 10));
        // Both cases below are refused with this one message: a width of 2000 with the word field
        // empty, and an empty width with 0 words a page.
        String refused = a.getString(R.string.pgdimensntsupported);
        // a width out of range, and a word count of 0 a page
        for (String[] widthAndWords : new String[][]{{"2000", ""}, {"", "0"}}) {
            ((EditText) a.findViewById(R.id.width)).setText(widthAndWords[0]);
            ((EditText) a.findViewById(R.id.wordsnumber)).setText(widthAndWords[1]);
            // Cleared so that the previous case's toast cannot pass this one.
            ShadowToast.reset();
            a.findViewById(R.id.create).performClick();
            // Polls up to 100 rounds of 100 ms for the refusal.
            for (int i = 0; i < 100 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            // The create button stays usable after a refusal.
            assertTrue(a.findViewById(R.id.create).isEnabled());
        }
        // Passes if the folder was never made or holds no files.
        assertFalse(outDir.exists() && outDir.list().length > 0);
    }
}
