/*
 * Robolectric tests of the two images-to-PDF screens the home screen can open: the default
 * GridViewloadingPicker and, once its toggle is switched off, GridViewloading. Each flow picks
 * images with pick, which taps the tier dialog and answers the GET_CONTENT request with file Uris.
 * It then taps the PDF button with clickPdf and waits for a new AlertDialog with await. Results
 * are judged by the PDFs in the output folder, read with iText for page count and widths, and by
 * toasts and button states when a conversion is refused or fails. Every test starts with 400 MB of
 * free space registered, which the space test lowers.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

/** Images to PDF from the home screen: GridViewloadingPicker (default) and GridViewloading. */
@RunWith(RobolectricTestRunner.class)
public class ImagesToPdfTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Picasso takes its context from this provider, so it is set up before any screen is
        // built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Enough room that the space check does not refuse in tests that keep this value.
        freeMegabytes(400);
    }

    @Test
    public void pickerScreenFromHomeMakesOnePagePerImage() throws Exception {
        Activity a = openFromHome();
        // The home entry opens the picker screen by default.
        assertTrue(a instanceof GridViewloadingPicker);
        pick(a, Activity.RESULT_OK, png("a.png", 200, 100), jpeg("b.jpg", 100, 200));
        // 200x100 fits 1280x640, 100x200 fits 640x1280; each page adds a 57x55 frame
        assertPages(convert(a), 1337, 697);
    }

    @Test
    public void toggleOffThenHomeOpensSystemPickerScreenThatMakesOnePagePerImage() throws Exception {
        Activity picker = openFromHome();
        // The toggle starts the other screen after a delay, so the looper is advanced 250 ms of
        // looper time before the started activity is checked.
        picker.<View>findViewById(R.id.pickertoggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(GridViewloading.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // A fresh home screen now routes to GridViewloading, so the toggle's choice outlives the
        // screen it was changed on.
        Activity a = openFromHome();
        assertTrue(a instanceof GridViewloading);
        pick(a, Activity.RESULT_OK, png("a.png", 200, 100), jpeg("b.jpg", 100, 200));
        assertPages(convert(a), 1337, 697);
    }

    @Test
    public void oneImageConvertsAloneOnSystemPickerScreen() throws Exception {
        // Built directly, without the home screen's intent.
        Activity a = Robolectric.buildActivity(GridViewloading.class).setup().get();
        pick(a, Activity.RESULT_OK, png("a.png", 200, 100));
        // await(null) accepts any showing AlertDialog; here it is the notice shown after the first
        // pick, closed with its positive button.
        tap(await(null), DialogInterface.BUTTON_POSITIVE); // the one-time notice
        // One page for the single image.
        assertPages(convert(a), 1335);
    }

    @Test
    public void lowFreeSpaceIsRefusedWithItsDialogAndPickingNothingChangesNothing() throws Exception {
        freeMegabytes(3); // a 1 MB image asks for 5
        // Both screens must refuse in the same way.
        for (Class<? extends Activity> screen : List.of(GridViewloading.class, GridViewloadingPicker.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            // A cancelled pick, with an empty result intent.
            pick(a, Activity.RESULT_CANCELED);
            assertEquals(app.getString(R.string.noimagespicked), ShadowToast.getTextOfLatestToast());
            // Nothing was picked, so the PDF button stays hidden.
            assertEquals(View.GONE, a.findViewById(R.id.pdfbut).getVisibility());

            // The noise PNG is over 1 MB, so with 3 MB free the space check refuses.
            pick(a, Activity.RESULT_OK, noise("big.png"), jpeg("b.jpg", 100, 200));
            AlertDialog tooMany = clickPdfAndAwait(a);
            // The screen's name is the assert message, telling which screen failed; the negative
            // button carries the decline text.
            assertEquals(screen.getSimpleName(), app.getString(R.string.dont), tooMany.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            tap(tooMany, DialogInterface.BUTTON_NEGATIVE);
            // Declining leaves the PDF button usable and writes no file.
            assertTrue(a.findViewById(R.id.pdfbut).isEnabled());
            assertEquals(0, outputs().length);
        }
    }

    @Test
    public void imagesThatDoNotDecodeGiveNoPdfAndNoSuccess() throws Exception {
        for (Class<? extends Activity> screen : List.of(GridViewloading.class, GridViewloadingPicker.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            pick(a, Activity.RESULT_OK, broken("c.png"), broken("d.png"));
            // Each screen reports a failed decode with its own message.
            String failed = app.getString(screen == GridViewloading.class ? R.string.somethingwentwrong : R.string.somwrnguseanother);
            // Cleared so that a toast from an earlier step cannot satisfy the poll below.
            ShadowToast.reset();
            // Remembered so that a dialog shown after the click can be told apart from one shown
            // before it.
            Dialog before = ShadowDialog.getLatestDialog();
            clickPdf(a);
            // Polls up to 500 rounds of 20 ms for the failure toast.
            for (int i = 0; i < 500 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(screen.getSimpleName(), failed, ShadowToast.getTextOfLatestToast());
            // Either no new dialog appeared or it is already closed.
            assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(a.findViewById(R.id.pdfbut).isEnabled());
            assertEquals(0, outputs().length);
        }
    }

    /**
     * Builds the home screen, taps its images entry and builds whichever screen the started intent
     * names, passing that intent on, so the test follows the program's own routing.
     */
    private Activity openFromHome() throws Exception {
        Determine home = Robolectric.buildActivity(Determine.class).setup().get();
        home.findViewById(R.id.imgstopdf).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps pick, takes the mobile tier and answers the picker the screen asked for. */
    private void pick(Activity a, int result, Uri... uris) {
        a.findViewById(R.id.btn).performClick();
        // The positive button takes the mobile tier.
        tap((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Unwraps a chooser to the intent it carries, so a GET_CONTENT request sent bare or inside
        // ACTION_CHOOSER is checked the same way.
        Intent inner = Intent.ACTION_CHOOSER.equals(asked.getAction()) ? asked.getParcelableExtra(Intent.EXTRA_INTENT) : asked;
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        // The request must allow several images at once.
        assertTrue(inner.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        // No Uris leave the result intent empty, as for a cancelled pick; one Uri goes in as data;
        // two or more go in a ClipData.
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else if (uris.length > 1) {
            // The first Uri creates the clip with no label, and the rest are added as items.
            ClipData clip = ClipData.newRawUri(null, uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            data.setClipData(clip);
        }
        shadowOf(a).receiveResult(asked, result, data);
        // Runs the screen's result handling before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the PDF button, waits for the result dialog, answers No and returns the PDF. */
    private File convert(Activity a) throws Exception {
        AlertDialog done = clickPdfAndAwait(a);
        // The result dialog's negative button must read No before it is tapped.
        assertEquals(app.getString(R.string.no), done.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tap(done, DialogInterface.BUTTON_NEGATIVE);
        // After the dialog closes, the pick button is shown and enabled again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn).getVisibility());
        assertTrue(a.findViewById(R.id.btn).isEnabled());
        File[] pdfs = outputs();
        // Exactly one PDF, which also requires the folder to be empty beforehand.
        assertEquals(1, pdfs.length);
        return pdfs[0];
    }

    private AlertDialog clickPdfAndAwait(Activity a) throws Exception {
        // The dialog on screen before the click, so await skips it even though ShadowDialog still
        // reports it as the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        clickPdf(a);
        return await(before);
    }

    /** Taps the PDF button once the picked images are listed and the button shows. */
    private static void clickPdf(Activity a) throws Exception {
        // Waits up to 200 rounds of 20 ms for the button to show, which happens once the picked
        // images are listed, then clicks it either way.
        for (int i = 0; i < 200 && a.findViewById(R.id.pdfbut).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        a.findViewById(R.id.pdfbut).performClick();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that work posted by the button's listener runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog await(Dialog before) throws Exception {
        // Up to 1500 rounds of 20 ms, about 30 s; returns the first showing AlertDialog that is
        // not before, and fails with "no dialog" otherwise.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d != before && d.isShowing()) {
                return (AlertDialog) d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    private static void assertPages(File pdf, int... widths) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        // One page per expected width.
        assertEquals(widths.length, reader.getNumberOfPages());
        for (int i = 0; i < widths.length; i++) {
            // iText numbers pages from 1; widths in points are truncated to int.
            assertEquals(widths[i], (int) reader.getPageSize(i + 1).getWidth());
        }
        reader.close();
    }

    private File[] outputs() {
        // Folder built from the main and images-to-PDF folder names in the resources.
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.foldermain) + "/" + app.getString(R.string.folderimagestopdf));
        File[] pdfs = dir.listFiles((d, name) -> name.endsWith(".pdf"));
        // listFiles gives null when the folder does not exist yet; that becomes an empty array so
        // counts of 0 hold before any save.
        return pdfs == null ? new File[0] : pdfs;
    }

    private static void freeMegabytes(int mb) {
        // 256 blocks of ShadowStatFs's 4096 bytes make 1 MB, so 400 gives 102,400 blocks; total,
        // free and available are all set equal.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), mb * 256, mb * 256, mb * 256);
    }

    private Uri png(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Solid red PNG.
        b.eraseColor(Color.RED);
        return write(name, b, Bitmap.CompressFormat.PNG);
    }

    /** A 700x700 PNG of noise: over 1 MB, so it counts in the space check. */
    private Uri noise(String name) throws Exception {
        int[] px = new int[700 * 700];
        // Fixed seed, so every run gets the same pixels and file size.
        Random r = new Random(1);
        for (int i = 0; i < px.length; i++) {
            // Alpha is forced opaque over random RGB; noise compresses poorly, which keeps the PNG
            // above 1 MB.
            px[i] = 0xFF000000 | r.nextInt(0x1000000);
        }
        return write(name, Bitmap.createBitmap(px, 700, 700, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
    }

    private Uri jpeg(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Solid blue, saved as a JPEG.
        b.eraseColor(Color.BLUE);
        return write(name, b, Bitmap.CompressFormat.JPEG);
    }

    private Uri broken(String name) throws Exception {
        // Text bytes behind a .png name, so only decoding can reject it.
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), "not an image".getBytes());
        return Uri.fromFile(f);
    }

    /**
     * Writes the bitmap into the app's files directory and returns a file Uri, so no stream
     * supplier needs registering.
     */
    private Uri write(String name, Bitmap b, Bitmap.CompressFormat format) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 90 matters only for JPEG; PNG stays lossless.
            b.compress(format, 90, out);
        }
        return Uri.fromFile(f);
    }
}
