/*
 * Robolectric tests for the password, rotate and resize screens. Each builds a two-page LETTER PDF
 * in the cache folder and feeds it to a screen through pick(), which clicks the screen's button
 * and answers the activity it started for a result with the Uri. settle() then lets the screen's
 * background and main-thread work run out. Results are read back with PDFBox from the file saved
 * under Accum_PDF/<folder> on external storage, and the screens' public fields expose the views
 * and state being checked.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every screen runs in a 400 by 1200 dp configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PdfSecurityRotateResizeTest {

    /** A two-page PDF (LETTER pages) in the cache folder, protected with the password if one is given. */
    private static Uri twoPagePdf(String password) throws Exception {
        // PDFBox-Android needs its resource loader initialised with a context before it works with
        // documents.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        // Same file name on each call, so every call overwrites the previous PDF.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.LETTER));
            doc.addPage(new PDPage(PDRectangle.LETTER));
            if (password != null) {
                // Owner and user passwords are the same, so opening the saved file needs that
                // password.
                doc.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
            }
            doc.save(file);
        }
        return Uri.fromFile(file);
    }

    /** Waits until the background executor and the main looper have no work left. */
    private static void settle() throws Exception {
        // Each round runs a marker task on Needle's background executor, waits up to 60 seconds
        // for it, then idles the main looper; four rounds let work that hands off back and forth
        // between the two threads get through several hops.
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Needle.onBackgroundThread().execute(done::countDown);
            assertTrue(done.await(60, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the view, then answers the picker it starts with the Uri. */
    private static void pick(AppCompatActivity activity, int viewId, Uri uri) throws Exception {
        activity.findViewById(viewId).performClick();
        // The screens start their pickers for a result, so the request's intent is taken from that
        // record and handed back with receiveResult.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static File[] outputs(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/" + folder).listFiles();
        // listFiles gives null when the folder does not exist yet, which is turned into an empty
        // array so "nothing saved" can be asserted as length 0.
        return files == null ? new File[0] : files;
    }

    private static Password_D10 passwordScreen(Uri pdf, String password) throws Exception {
        // The same screen both adds and removes a password: pick the PDF, type the password,
        // unlock, then wait for the work to finish.
        Password_D10 screen = Robolectric.buildActivity(Password_D10.class).setup().get();
        pick(screen, R.id.actionButton, pdf);
        screen.passwordField.setText(password);
        screen.unlockButton.performClick();
        settle();
        return screen;
    }

    @Test
    public void setsAPasswordThatTheSavedPdfThenNeeds() throws Exception {
        // An unprotected input, so unlocking with "secret" sets that password on the saved copy.
        passwordScreen(twoPagePdf(null), "secret");
        File[] saved = outputs("Passwords");
        assertEquals(1, saved.length);
        // Loading without a password must throw InvalidPasswordException; opening at all fails the
        // test.
        try {
            PDDocument.load(saved[0]).close();
            fail("opened without the password");
        } catch (InvalidPasswordException expected) {
        }
        try (PDDocument doc = PDDocument.load(saved[0], "secret")) {
            assertTrue(doc.isEncrypted());
            assertEquals(2, doc.getNumberOfPages());
        }
    }

    @Test
    public void removesThePasswordOnlyWithTheRightOne() throws Exception {
        // A protected input with the wrong password must show the warning text and save nothing.
        Password_D10 screen = passwordScreen(twoPagePdf("secret"), "wrong");
        assertEquals(View.VISIBLE, screen.warningText.getVisibility());
        assertEquals(screen.getString(R.string.wrongpassword), screen.warningText.getText().toString());
        assertEquals(0, outputs("Passwords").length);

        // Retried on the same screen with the right password, the saved copy loses its encryption
        // and keeps both pages.
        screen.passwordField.setText("secret");
        screen.unlockButton.performClick();
        settle();
        File[] saved = outputs("Passwords");
        assertEquals(1, saved.length);
        try (PDDocument doc = PDDocument.load(saved[0])) {
            assertFalse(doc.isEncrypted());
            assertEquals(2, doc.getNumberOfPages());
        }
    }

    private static PdfRotateD10 rotateScreenWithPages() throws Exception {
        PdfRotateD10 screen = Robolectric.buildActivity(PdfRotateD10.class).setup().get();
        settle();
        // The first launch shows a help dialog; accepting it must store firstTime as true in
        // pdfRotPrefs.
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSharedPreferences("pdfRotPrefs", 0).getBoolean("firstTime", false));
        pick(screen, R.id.createChoosePDF, twoPagePdf(null));
        // One Uri per page of the picked two-page PDF, and the result layout is shown.
        assertEquals(2, screen.pageUris.size());
        assertEquals(View.VISIBLE, screen.resultLayout.getVisibility());
        return screen;
    }

    private static void clickPage(PdfRotateD10 screen, int position) {
        // Idling first lets the RecyclerView lay out, so a view holder exists for the position.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void rotatesTheChosenPageRightAndSavesIt() throws Exception {
        PdfRotateD10 screen = rotateScreenWithPages();
        clickPage(screen, 1);
        // Turning page 2 right once gives a rotation of 90, and page 1 stays at 0.
        screen.rotateRightText.performClick();
        screen.saveButton.performClick();
        settle();
        File[] saved = outputs("Rotated");
        assertEquals(1, saved.length);
        try (PDDocument doc = PDDocument.load(saved[0])) {
            assertEquals(2, doc.getNumberOfPages());
            assertEquals(0, doc.getPage(0).getRotation());
            assertEquals(90, doc.getPage(1).getRotation());
        }
    }

    @Test
    public void leftTurnsWrapAndDeletedPagesAreLeftOut() throws Exception {
        PdfRotateD10 screen = rotateScreenWithPages();
        // Deletes the first page, then selects the row now at position 0 and turns it left; a left
        // turn from 0 wraps to 270.
        clickPage(screen, 0);
        screen.deleteText.performClick();
        clickPage(screen, 0);
        screen.rotateLeftText.performClick();
        // Done clears the selected page, so the next left turn has nothing to act on.
        screen.doneText.performClick();
        screen.rotateLeftText.performClick(); // no page chosen after done: nothing turns
        screen.saveButton.performClick();
        settle();
        try (PDDocument doc = PDDocument.load(outputs("Rotated")[0])) {
            assertEquals(1, doc.getNumberOfPages());
            assertEquals(270, doc.getPage(0).getRotation());
        }
    }

    @Test
    public void resizesEveryPageToTheChosenSize() throws Exception {
        PdfResizerD10 screen = Robolectric.buildActivity(PdfResizerD10.class).setup().get();
        // The size spinner becomes visible only after a PDF has been picked.
        pick(screen, R.id.resizeButton, twoPagePdf(null));
        assertEquals(View.VISIBLE, screen.sizeSpinner.getVisibility());

        screen.resizeButton.performClick(); // no size chosen yet
        settle();
        // Resizing with no size chosen must write nothing.
        assertEquals(0, outputs("Resized").length);

        screen.sizeSpinner.setSelection(7); // A5
        screen.resizeButton.performClick();
        settle();
        File[] saved = outputs("Resized");
        assertEquals(1, saved.length);
        // The screen's outputFile must point at the file actually written.
        assertEquals(screen.outputFile, saved[0]);
        try (PDDocument doc = PDDocument.load(saved[0])) {
            assertEquals(2, doc.getNumberOfPages());
            for (PDPage page : doc.getPages()) {
                // Each page's media box must match A5 to within 0.01 pt.
                assertEquals(PDRectangle.A5.getWidth(), page.getMediaBox().getWidth(), 0.01);
                assertEquals(PDRectangle.A5.getHeight(), page.getMediaBox().getHeight(), 0.01);
            }
        }
        // After resizing, the size label is filled in.
        assertFalse(screen.sizeText.getText().toString().isEmpty());
    }
}
