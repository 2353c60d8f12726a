/*
 * Robolectric tests that drive three image screens end to end: GIF to PDF and to per-frame JPEGs,
 * cropping, and batch resizing, plus the refusals each one makes on bad input. Inputs are
 * generated into the cache directory and served to the screens as content Uris through the shadow
 * content resolver. They are handed over by answering the last activity-for-result the screen
 * started. Work that finishes later is awaited by idling the paused main looper in a polling loop
 * until a condition holds, and results are then read back from external storage with ImageIO or
 * PDFBox. Free space for the GIF checks is set per test through ShadowStatFs.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {
    private Application app;
    /**
     * Cache directory where each test writes its generated input files; set again in every setUp.
     */
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so screens that check it find it held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir = app.getCacheDir();
    }

    /**
     * Polls for up to 600 rounds of 20 ms, about 12 s, idling the main looper each round so
     * results posted to it get delivered. The last idle and the assert make a timeout fail the
     * test instead of letting it read half-written output.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a multi-frame GIF of 40x30 frames through the JDK's GIF writer; every call writes the
     * same anim.gif, so a later call replaces the earlier file.
     */
    private File gif(int frames) throws Exception {
        File f = new File(dir, "anim.gif");
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            w.setOutput(out);
            // prepareWriteSequence must come before writeToSequence, and endWriteSequence writes
            // the trailer before the stream closes.
            w.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
                // Each frame gets its own colour so frames differ: for frame i=1 and x=5 the pixel
                // is 0x800005, red 0x80 and blue 5, while frame 0 has red 0x40 and frame 2 red
                // 0xC0.
                for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, 0x400000 * (i + 1) + x);
                w.writeToSequence(new javax.imageio.IIOImage(img, null, null), null);
            }
            w.endWriteSequence();
        }
        return f;
    }

    /**
     * Solid blue PNG of the given size; PNG is lossless, so the quality of 100 has no effect.
     */
    private File png(String name, int w, int h) throws Exception {
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    // A picker's answer: a content Uri whose stream is the file.
    private Uri served(File f) {
        Uri uri = Uri.parse("content://picker/" + f.getName());
        // The supplier opens a new stream on each request, so the same Uri can be read more than
        // once, as the GIF test does when it loads it twice.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (IOException e) {
                // Wrapped because the supplier cannot throw a checked exception.
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    // Answers the picker (or document) request the screen started last.
    private static void answer(Activity a, Intent data) {
        // Takes the request off the shadow's queue, so a second answer goes to the next request;
        // receiveResult must be given that same intent to reach the screen's result handler.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
        // Runs whatever the result handler posted, so checks made right after answer see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The success signal these tests wait on: the newest dialog is an AlertDialog and is still on
     * screen.
     */
    private static boolean doneShown() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private static void freeSpace(long blocks) {
        // Registers 1,000,000 total blocks for the data directory, with the given number free and
        // available; with ShadowStatFs's 4096-byte blocks, 500,000 is about 2 GB and 0 leaves
        // nothing free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, (int) blocks, (int) blocks);
    }

    @Test
    public void gifBecomesAPagePerFrameAndAJpegPerKeptFrame() throws Exception {
        freeSpace(500_000);
        Uri gif = served(gif(3));
        GiftoPdf_Activity a = Robolectric.buildActivity(GiftoPdf_Activity.class).setup().get();
        // Their enabled states are the readiness signals polled below.
        View savePdf = a.findViewById(R.id.creatpsave), saveImages = a.findViewById(R.id.giimsave);
        // The screen's copy of the picked GIF in app-specific storage; a non-empty copy is part of
        // readiness, and its removal later marks the end of the frame save.
        File copy = new File(a.getExternalFilesDir(null), "anim.gif");

        a.findViewById(R.id.loadbtn).performClick();
        answer(a, new Intent().setData(gif));
        // Loading counts as done only when the save button is enabled and the copy has bytes.
        await(() -> savePdf.isEnabled() && copy.length() > 0);
        savePdf.performClick();
        // Output path: the GIF-to-PDF folder plus a name built from the picked file's name.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/GIF_to_PDF/PDF_GIF_anim.gif.pdf");
        await(ImageToolsTest::doneShown);
        // PDFBox for Android needs its resources initialised before a document is loaded.
        PDFBoxResourceLoader.init(app);
        try (PDDocument doc = PDDocument.load(pdf)) {
            // One page per frame, each page as wide as the 40-pixel frame.
            assertEquals(3, doc.getNumberOfPages());
            assertEquals(40f, doc.getPage(0).getMediaBox().getWidth(), 0.01);
        }

        // The same Uri is loaded again for the image save; the supplier serves a fresh stream.
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.loadbtn).performClick();
        answer(a, new Intent().setData(gif));
        await(() -> saveImages.isEnabled() && copy.length() > 0);
        // The frames shown in the grid are what is saved: a long press drops the third.
        a.findViewById(R.id.arraying).performClick();
        GridView frames = a.findViewById(R.id.gifgridview);
        // Waits until the grid holds all three frames before the long press.
        await(() -> frames.getAdapter() != null && frames.getAdapter().getCount() == 3 && saveImages.isEnabled());
        // Long press on position 2, the third frame; the view argument is null because the
        // listener is called directly.
        frames.getOnItemLongClickListener().onItemLongClick(frames, null, 2, 2);
        saveImages.performClick();
        File images = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/GIF_Images");
        // The frame save shows no dialog to wait on, so the deleted copy is the finish signal.
        await(() -> !copy.exists());
        for (int i = 1; i <= 2; i++) {
            // Names run ani_001, ani_002 and so on; frames 1 and 2 were kept, and the dropped
            // third must be absent.
            BufferedImage frame = ImageIO.read(new File(images, "ani_00" + i + "_Image.jpg"));
            assertEquals(40, frame.getWidth());
            assertEquals(30, frame.getHeight());
        }
        assertFalse(new File(images, "ani_003_Image.jpg").exists());
    }

    @Test
    public void cropOfTheLeftHalfSavesHalfTheWidth() throws Exception {
        CropActivD10 a = Robolectric.buildActivity(CropActivD10.class).setup().get();
        a.findViewById(R.id.backText1).performClick();
        answer(a, new Intent().setData(served(png("photo.png", 400, 300))));
        // Waits for the decoded picture to be shown and the crop button to be enabled.
        await(() -> a.cropImageView.getDrawable() != null && a.cropButton.isEnabled());

        // Drag from the image's top left corner to the middle of its bottom edge.
        CropImageView view = a.cropImageView;
        // Ratio of the drawable's width to the 400-pixel source, in case the shown drawable is
        // scaled; for a 200-wide drawable it is 0.5, and the point (200, 300) becomes (100, 150).
        float scale = view.getDrawable().getIntrinsicWidth() / 400f;
        float[] p = {0, 0, 200 * scale, 300 * scale};
        Matrix m = view.getImageMatrix();
        // The image matrix maps drawable coordinates into the view's content area; the padding
        // added below turns those into touch coordinates.
        m.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0] + view.getPaddingLeft(), p[1] + view.getPaddingTop(), 0));
        // Lifting at the bottom middle completes the drag that selects the left half.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[2] + view.getPaddingLeft(), p[3] + view.getPaddingTop(), 0));
        a.cropButton.performClick();
        assertTrue(a.saveButton.isEnabled());
        a.saveButton.performClick();
        File out = new File(dir, "chosen.jpg");
        Uri chosen = Uri.parse("content://documents/chosen.jpg");
        // Registered after the save click and before answering, because the screen writes to the
        // chosen Uri once the document request returns.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(chosen, () -> {
            try {
                return new FileOutputStream(out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        answer(a, new Intent().setData(chosen));

        BufferedImage saved = ImageIO.read(out);
        // The left half of a 400x300 image is 200x300.
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void resizerSavesEachImageAtTheChosenSize() throws Exception {
        // Picasso takes its context from this provider, so it is set up before the screen is
        // built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ImagesResizer a = Robolectric.buildActivity(ImagesResizer.class).setup().get();
        a.findViewById(R.id.resizerpick).performClick();
        Intent picked = new Intent();
        // Two picks in one ClipData: a 400x300 landscape and a 90x160 portrait.
        ClipData clip = ClipData.newRawUri("", served(png("one.png", 400, 300)));
        clip.addItem(new ClipData.Item(served(png("two.png", 90, 160))));
        picked.setClipData(clip);
        answer(a, picked);
        GridView grid = a.findViewById(R.id.resizergrid);
        // No await is needed: the grid fills during the result handling that answer idles through.
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) a.findViewById(R.id.resizerwidth)).setText("120");
        ((EditText) a.findViewById(R.id.resizerheight)).setText("80");
        a.findViewById(R.id.resizersave).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/Resized_Images");
        await(ImageToolsTest::doneShown);
        File[] files = folder.listFiles();
        // Exactly two files, so the folder must hold nothing else.
        assertEquals(2, files.length);
        for (File f : files) {
            BufferedImage b = ImageIO.read(f);
            // Both come out at exactly 120x80, the portrait one included, so the chosen size is
            // used as given rather than fitted to the aspect ratio.
            assertEquals(120, b.getWidth());
            assertEquals(80, b.getHeight());
        }
    }

    @Test
    public void refusals() throws Exception {
        // Toast text expected for an unsupported pick: two strings joined.
        String unsupported = app.getString(R.string.unsupdetect) + app.getString(R.string.plstryagn);
        File text = new File(dir, "notes.txt");
        try (FileOutputStream o = new FileOutputStream(text)) {
            o.write("not an image".getBytes());
        }

        // A GIF that does not fit the free space is refused with the space needed.
        freeSpace(0);
        // With no free blocks registered just above, even this small two-frame GIF is refused.
        GiftoPdf_Activity g = Robolectric.buildActivity(GiftoPdf_Activity.class).setup().get();
        g.findViewById(R.id.loadbtn).performClick();
        answer(g, new Intent().setData(served(gif(2))));
        // No await is needed: the refusal toast appears within the result handling.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.wonttolerate)));
        // The view stays hidden after a refusal.
        assertEquals(View.GONE, g.findViewById(R.id.gifln).getVisibility());

        // A pick that is not an image: the crop keeps its buttons off, the resizer leaves it out.
        CropActivD10 c = Robolectric.buildActivity(CropActivD10.class).setup().get();
        c.findViewById(R.id.backText1).performClick();
        answer(c, new Intent().setData(served(text)));
        // The crop screen reports the bad pick later, so the toast is polled.
        await(() -> unsupported.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.cropButton.isEnabled());

        ImagesResizer r = Robolectric.buildActivity(ImagesResizer.class).setup().get();
        // Saving with nothing picked is refused before any picker opens.
        r.findViewById(R.id.resizersave).performClick();
        assertEquals(app.getString(R.string.noimagespicked), ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.resizerpick).performClick();
        // A single Uri is passed through setData, without ClipData.
        answer(r, new Intent().setData(served(text)));
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast());
        // The text file is left out of the grid.
        assertEquals(0, ((GridView) r.findViewById(R.id.resizergrid)).getAdapter().getCount());
    }
}
