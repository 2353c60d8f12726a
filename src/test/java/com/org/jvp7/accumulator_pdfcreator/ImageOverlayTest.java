/*
 * Robolectric tests drive the `ImageOverlay` painter, reached from the `Determine` home screen
 * through `IMG_Worx`. They pick a background and overlay pictures, reorder and undo overlays, save
 * the result as a PNG under `Accum_PDF/IMG_Worx/Overlay`, hit the size and count limits, and check
 * what closing does. `open` follows each screen's started intent by building that activity with
 * the same intent. `pick` writes a one-colour PNG to the cache and answers the screen's chooser
 * with its file URI. `addOverlay` treats a new child of the editor view as the sign that an
 * overlay arrived, waiting for it with `waitFor`'s polling and looper draining.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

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
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ImageOverlayTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted, so any permission check the screens make passes
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop tries up to 200 times, 50 ms apart, which is about 10 seconds, and each try
        // runs what background loading has posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Photo_Editor_View_Atelier page(Activity a) {
        return a.findViewById(R.id.photoEditorView);
    }

    /** Clicks viewId on the screen and starts the screen it asks for. */
    private static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The activity is built with the intent itself, so any extras the previous screen set
        // reach it.
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // If the intent names a class that can't be loaded, the test fails here.
            throw new AssertionError(e);
        }
    }

    /** Home, then image tools, then painter. */
    private ImageOverlay openPainter() {
        Activity home = Robolectric.buildActivity(Determine.class).setup().get();
        return (ImageOverlay) open(open(home, R.id.imgworx), R.id.painter);
    }

    /** Picks a w×h picture of one colour through the screen's button and the chooser's result. */
    private void pick(Activity a, int viewId, int w, int h, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // Width and colour are part of the name, so pictures that differ don't overwrite each
        // other in the cache.
        File file = new File(app.getCacheDir(), "pick" + w + "_" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(viewId).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private void addOverlay(ImageOverlay a, int w, int color) throws Exception {
        // The child count is read before the pick, because the new overlay shows up only as one
        // more child.
        int before = page(a).getChildCount();
        pick(a, R.id.imgtwo, w, w, color);
        waitFor(() -> page(a).getChildCount() == before + 1);
    }

    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at (5,5) in the view's own coordinates make a tap on that
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void backgroundWithTwoOverlaysFirstToFrontSavesAsPng() throws Exception {
        ImageOverlay a = openPainter();
        Photo_Editor_View_Atelier page = page(a);
        // The overlay button stays disabled until a background has been chosen.
        assertFalse(a.findViewById(R.id.imgtwo).isEnabled());
        pick(a, R.id.imgGallery, 200, 200, Color.RED);
        waitFor(() -> page.getSource().getDrawable() instanceof BitmapDrawable);
        addOverlay(a, 40, Color.GREEN);
        // Index 2 is the first overlay, since the editor view already has two children before any
        // overlay is added.
        View first = page.getChildAt(2);
        addOverlay(a, 80, Color.BLUE);
        // Tapping the first (green) overlay selects it, so bring-to-front moves it above the blue
        // one.
        touch(first);
        a.findViewById(R.id.bringtofront).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        addOverlay(a, 120, Color.YELLOW);
        a.findViewById(R.id.imgUndo).performClick();
        // Undo removes the yellow overlay, leaving the two base children and two overlays.
        assertEquals(4, page.getChildCount());

        File dir = new File(Environment.getExternalStorageDirectory(), "Accum_PDF/IMG_Worx/Overlay");
        a.findViewById(R.id.imgSave).performClick();
        // Saving clears the overlays, which brings the child count back to 2.
        waitFor(() -> page.getChildCount() == 2);
        File[] saved = dir.listFiles((d, n) -> n.startsWith("Overlay_") && n.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The picture is the editor drawn at twice its size.
        assertEquals(2 * page.getWidth(), png.getWidth());
        assertEquals(2 * page.getHeight(), png.getHeight());
        int cx = png.getWidth() / 2, cy = png.getHeight() / 2;
        // The overlays are centred: green, 40 wide, covers ±20 and blue, 80 wide, covers ±40, so
        // the centre is green because it was brought to front, 30 editor pixels out is blue, and
        // 50 out is the red background; each offset is doubled for the PNG.
        assertEquals(Color.GREEN, png.getPixel(cx, cy));
        assertEquals(Color.BLUE, png.getPixel(cx + 2 * 30, cy));
        assertEquals(Color.RED, png.getPixel(cx + 2 * 50, cy));
        assertEquals(Color.RED, png.getPixel(cx + 2 * 160, cy));
        // After saving, the screen shows the toast that tells the user where to find the image.
        assertEquals(app.getString(R.string.plsfindimg), ShadowToast.getTextOfLatestToast());
        // The saved picture is the new background.
        assertEquals(png.getWidth(), page.getSource().getDrawable().getIntrinsicWidth());
    }

    @Test
    public void eachImageToolOpens() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity tools = open(Robolectric.buildActivity(Determine.class).setup().get(), R.id.imgworx);
        assertTrue(tools instanceof IMG_Worx);
        assertTrue(open(tools, R.id.button) instanceof ImagesResizer);
        assertTrue(open(tools, R.id.button2) instanceof CropActivD10);
        assertTrue(open(tools, R.id.dgiftopdf) instanceof GiftoPdf_Activity);
        assertTrue(open(tools, R.id.painter) instanceof ImageOverlay);
    }

    private static int overlayWidth(Photo_Editor_View_Atelier page, int index) {
        ImageView image = page.getChildAt(index).findViewById(R.id.imgPhotoEditorImage);
        // The width is read from the bitmap the overlay's image view actually holds, not from the
        // picked file.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void largePicturesAreScaledAndAnEighthOverlayIsRefused() throws Exception {
        ImageOverlay a = openPainter();
        Photo_Editor_View_Atelier page = page(a);
        pick(a, R.id.imgGallery, 4600, 8, Color.RED);
        waitFor(() -> page.getSource().getDrawable() instanceof BitmapDrawable);
        // A 4600-pixel-wide background arrives as a quarter of that width, 1150.
        assertEquals(1150, ((BitmapDrawable) page.getSource().getDrawable()).getBitmap().getWidth());
        addOverlay(a, 1600, Color.BLUE);
        // A 1600-pixel overlay is kept at half its width, 800.
        assertEquals(800, overlayWidth(page, 2));
        // These six small overlays join the blue one, for seven overlays in all.
        for (int i = 1; i < 7; i++) {
            addOverlay(a, 10, Color.GREEN);
        }
        pick(a, R.id.imgtwo, 10, 10, Color.GREEN);
        // The eighth overlay is refused with the out-of-memory message.
        waitFor(() -> app.getString(R.string.nospaceinmem).equals(ShadowToast.getTextOfLatestToast()));
        // The count is the two base children plus seven overlays, so the refused pick added
        // nothing.
        assertEquals(2 + 7, page.getChildCount());
    }

    @Test
    public void backAsksFirstOnlyWithUnsavedWork() throws Exception {
        ImageOverlay a = openPainter();
        pick(a, R.id.imgGallery, 50, 50, Color.RED);
        addOverlay(a, 10, Color.BLUE);
        a.findViewById(R.id.imgClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // With unsaved overlays, close only asks first and starts no screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The neutral button leaves without saving and finishes the painter.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        ImageOverlay fresh = openPainter();
        fresh.findViewById(R.id.imgClose).performClick();
        // With nothing added, close goes straight back to `IMG_Worx` and finishes.
        assertEquals(IMG_Worx.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fresh.isFinishing());
    }
}
