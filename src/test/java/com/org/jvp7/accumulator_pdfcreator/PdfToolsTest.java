/*
 * Robolectric tests for the split, image extraction and page removal tools. setUp writes a
 * three-page PDF whose pages differ only in width (210, 220 and 230 pt), so widths() of any output
 * shows which source pages it kept and in what order. pick() answers each tool's chooser with a
 * file, then the tests click the action button and wait with await() for a success dialog or a
 * toast. Finally they inspect the files saved under the folder out() resolves from a string
 * resource.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PdfToolsTest {
    /**
     * Rebuilt by setUp before every test.
     */
    private File pdf;

    @After
    public void tearDown() {
        // Clears the property setUp sets, so it does not leak past this class.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Before
    public void setUp() throws Exception {
        // PdfExtractObjects reads the activity's display, which Robolectric ties to an activity only
        // when it creates real activity contexts.
        System.setProperty("robolectric.createActivityContexts", "true");
        // Storage permission is granted before any tool activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.pdf");
        // Three pages told apart by their widths (210, 220, 230 pt): page 1 holds a JPEG image,
        // page 2 a Flate (lossless) image, page 3 a filled square only.
        Bitmap blue = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= 3; i++) {
                // Width is 200 + 10 * i, so i = 1, 2, 3 gives 210, 220 and 230 pt, all 100 pt
                // tall.
                PDPage page = new PDPage(new PDRectangle(200 + 10 * i, 100));
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // Both images are drawn at (10, 10) at their natural size.
                    if (i == 1) cs.drawImage(JPEGFactory.createFromByteArray(doc, jpeg.toByteArray()), 10, 10);
                    else if (i == 2) cs.drawImage(LosslessFactory.createFromImage(doc, blue), 10, 10);
                    else {
                        // Red as 0 to 255 components, filling a 50 pt square at the bottom left of
                        // page 3.
                        cs.setNonStrokingColor(255, 0, 0);
                        cs.addRect(0, 0, 50, 50);
                        cs.fill();
                    }
                }
            }
            doc.save(pdf);
        }
    }

    /**
     * Same polling as in the other tool tests: up to 600 rounds of 20 ms looper time plus 20 ms
     * sleep, then a final idle and the assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog is showing or it has no message view, so a
        // comparison with a resource string stays false while the work is still running.
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static boolean toastIs(Activity a, int id) {
        // Compares only the most recent toast, so an older toast with the same text does not
        // count.
        return a.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the picker button and answers the chooser with the given file. */
    private static void pick(Activity a, int button, File file) {
        a.findViewById(button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The tools wrap their picker in ACTION_CHOOSER, and the file comes back as the chooser's
        // result.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File out(int folder) {
        return new File(Environment.getExternalStorageDirectory(), "Accum_PDF/"
                + RuntimeEnvironment.getApplication().getString(folder));
    }

    /**
     * Reads the media box width of each page in order; delta 0 in the callers demands exact
     * widths.
     */
    private static float[] widths(File f) throws Exception {
        try (PDDocument doc = PDDocument.load(f)) {
            float[] w = new float[doc.getNumberOfPages()];
            for (int i = 0; i < w.length; i++) w[i] = doc.getPage(i).getMediaBox().getWidth();
            return w;
        }
    }

    @Test
    public void splitWritesPartsOfTheChosenSize() throws Exception {
        PdfSplit a = Robolectric.buildActivity(PdfSplit.class).setup().get();
        pick(a, R.id.btn, pdf);
        ((EditText) a.findViewById(R.id.pagesnumber)).setText("2");
        a.findViewById(R.id.doitbut).performClick();
        await(() -> dialogMessage().equals(a.getString(R.string.findurpdfinacc)));
        assertArrayEquals(new float[]{210, 220}, widths(new File(out(R.string.foldersplitpdf), "0001a.pdf")), 0);
        assertArrayEquals(new float[]{230}, widths(new File(out(R.string.foldersplitpdf), "0003a.pdf")), 0);
    }

    @Test
    public void splitRefusesBadCountsAndNonPdf() throws Exception {
        PdfSplit a = Robolectric.buildActivity(PdfSplit.class).setup().get();
        pick(a, R.id.btn, pdf);
        EditText count = a.findViewById(R.id.pagesnumber);
        count.setText("0");
        a.findViewById(R.id.doitbut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 0 is refused at once with a toast prefixed "0!,  ".
        assertEquals("0!,  " + a.getString(R.string.wrongno), ShadowToast.getTextOfLatestToast());
        // A count past the int range is refused the same way.
        ShadowToast.reset();
        // 99999999999 exceeds the int maximum of 2147483647 and must give the very same toast as
        // 0.
        count.setText("99999999999");
        a.findViewById(R.id.doitbut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0!,  " + a.getString(R.string.wrongno), ShadowToast.getTextOfLatestToast());
        // A part as large as the document is no split.
        count.setText("3");
        a.findViewById(R.id.doitbut).performClick();
        // This refusal may not appear within a single idle, so it is polled for.
        await(() -> toastIs(a, R.string.wrongno));

        File text = new File(pdf.getParent(), "notes.pdf");
        // A text file with a .pdf name passes the picker, but its content cannot load, which gives
        // the problem toast.
        Files.write(text.toPath(), "not a pdf".getBytes());
        pick(a, R.id.btn, text);
        a.findViewById(R.id.doitbut).performClick();
        await(() -> toastIs(a, R.string.pdfhasaprob));
    }

    @Test
    public void extractSavesImagesAndRendersPagesWhoseImageDoesNotDecode() throws Exception {
        PdfExtractObjects a = Robolectric.buildActivity(PdfExtractObjects.class).setup().get();
        pick(a, R.id.slctpdf, pdf);
        a.findViewById(R.id.extrbut).performClick();
        // Completion is signalled by the dialog carrying the find-your-images message.
        await(() -> dialogMessage().equals(a.getString(R.string.findurimages)));
        String[] names = out(R.string.folderextractimages).list();
        assertNotNull(names);
        Arrays.sort(names);
        // Page 1's JPEG decodes and is saved as a PNG; page 2's Flate image does not, so the page
        // is rendered instead; page 3 has no image and gives nothing.
        assertEquals(2, names.length);
        // Output names begin with the page number in four digits and end with the source name plus
        // ".png".
        assertTrue(names[0], names[0].startsWith("0001_") && names[0].endsWith("a.pdf.png"));
        assertTrue(names[1], names[1].startsWith("0002_") && names[1].endsWith("a.pdf.png"));
        Bitmap image = BitmapFactory.decodeFile(new File(out(R.string.folderextractimages), names[0]).getPath());
        // The saved image keeps the source's 40 px width; its centre pixel (20, 15) must still be
        // mostly blue, with thresholds loose enough for JPEG loss.
        assertEquals(40, image.getWidth());
        int pixel = image.getPixel(20, 15);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        byte[] head = Files.readAllBytes(new File(out(R.string.folderextractimages), names[1]).toPath());
        // Bytes 1 to 3 of a PNG file's signature spell "PNG".
        assertEquals("PNG", new String(head, 1, 3, StandardCharsets.US_ASCII));
        Bitmap render = BitmapFactory.decodeFile(new File(out(R.string.folderextractimages), names[1]).getPath());
        int density = a.getResources().getDisplayMetrics().densityDpi;
        // The page render's width is density * 220 / 216 in integer maths; at 160 dpi that is
        // 35200 / 216 = 162 px.
        assertEquals(density * 220 / 216, render.getWidth());
    }

    private Rmovepages pickForRemoval() throws Exception {
        Rmovepages a = Robolectric.buildActivity(Rmovepages.class).setup().get();
        pick(a, R.id.rmvselect, pdf);
        RecyclerView list = a.findViewById(R.id.rmove_list);
        // The list binds asynchronously, so the wait holds until the adapter is set and the second
        // row has a view holder.
        await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        // The remaining-page counter starts at the document's 3 pages.
        assertEquals("3", ((TextView) a.findViewById(R.id.remaincount)).getText().toString());
        return a;
    }

    private static void mark(Rmovepages a, int position) {
        RecyclerView list = a.findViewById(R.id.rmove_list);
        // Clicking a row's button toggles its mark, so a second click on the same row unmarks it.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.remvpagebutton).performClick();
    }

    private static File saved() {
        File[] files = out(R.string.folderremovepages).listFiles();
        assertEquals(1, files.length);
        // Exactly one output, named "Shortened" followed by the source name.
        assertTrue(files[0].getName(), files[0].getName().startsWith("Shortened") && files[0].getName().endsWith("a.pdf"));
        return files[0];
    }

    @Test
    public void removeDropsMarkedPages() throws Exception {
        Rmovepages a = pickForRemoval();
        // Marking page 2 drops the counter to 2; remove mode then leaves the 210 and 230 pt pages.
        mark(a, 1);
        assertEquals("2", ((TextView) a.findViewById(R.id.remaincount)).getText().toString());
        a.findViewById(R.id.RemovecheckBox).performClick();
        a.findViewById(R.id.assemb).performClick();
        await(() -> dialogMessage().equals(a.getString(R.string.findurpdfinacc)));
        assertArrayEquals(new float[]{210, 230}, widths(saved()), 0);
    }

    @Test
    public void assembleNeedsMarksAndModeAndKeepsOnlyMarkedInKeepMode() throws Exception {
        Rmovepages a = pickForRemoval();
        // With no page marked, assembling is refused.
        a.findViewById(R.id.assemb).performClick();
        await(() -> toastIs(a, R.string.remvatleatonepg));
        mark(a, 1);
        a.findViewById(R.id.assemb).performClick();
        // A marked page but no mode chosen is refused with a request to pick keep or remove.
        await(() -> toastIs(a, R.string.plschooseselorrmv));
        mark(a, 0);
        mark(a, 2);
        a.findViewById(R.id.RemovecheckBox).performClick();
        a.findViewById(R.id.assemb).performClick();
        // All three pages are now marked, so removing them would leave none and is refused.
        await(() -> toastIs(a, R.string.nopagesfound));
        // Unmarking page 1 leaves pages 2 and 3 marked, and keep mode saves just those, 220 and
        // 230 pt wide.
        mark(a, 0);
        a.findViewById(R.id.KeepcheckBox).performClick();
        a.findViewById(R.id.assemb).performClick();
        await(() -> dialogMessage().equals(a.getString(R.string.findurpdfinacc)));
        assertArrayEquals(new float[]{220, 230}, widths(saved()), 0);
    }
}
