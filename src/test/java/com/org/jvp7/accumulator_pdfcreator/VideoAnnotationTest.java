/*
 * Tests the video annotation screen. A 3 s 64x48 clip, FIRST for its first second and LATER after,
 * is picked through the gallery button, and the shadow VideoView is given a duration and prepared
 * by hand. Text and brush strokes are added on top, and the frame is saved as a JPG and as a
 * one-page PDF. The pixel checks on both files are placed relative to where the frame sits fitted
 * inside the brush view. idle advances the looper 100 ms so fragments and posts settle, and save
 * first advances 4 s to get past the screen's save guard.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoAnnotationTest {
    // Colours with red == blue, so the PDF renderer's red/blue swap under Robolectric does not matter.
    private static final int FIRST = Color.rgb(200, 40, 200), LATER = Color.rgb(40, 200, 40);

    @Test
    public void savesTheFrameAtOneSecondWithTextAndStrokeAsJpgAndOnePagePdf() throws Exception {
        VideoAnnotation a = open();
        pickClip(a);
        SeekBar seekBar = a.findViewById(R.id.annvidseekbar);
        // The seek bar's max is the 3000 ms duration set in pickClip. Moving it to 1000 ms selects
        // frame 10 of the 10-per-second clip, the first LATER frame.
        assertEquals(3000, seekBar.getMax());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);

        a.findViewById(R.id.anntext).performClick();
        idle();
        DialogFragment text = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(TextAtelierFragment.TAG);
        ((EditText) text.requireView().findViewById(R.id.add_text_edit_text)).setText("HHHH");
        text.requireView().findViewById(R.id.add_text_done_tv).performClick();
        idle();

        a.findViewById(R.id.annbrush).performClick();
        idle();
        View brush = a.videoView.getBrushDrawingView();
        int w = brush.getWidth(), h = brush.getHeight();
        // The 64x48 frame sits fitted in the middle of the view.
        float scale = Math.min(w / 64f, h / 48f);
        // For example, a 320x480 view gives scale min(5, 10) = 5 and a 320x240 frame. Then left =
        // 0 + 4 = 4, top = 120 and fh = 240, and the strokes fall at y 168 and 312. The 4 px keeps
        // the sample point inside the frame.
        int left = (int) ((w - 64 * scale) / 2) + 4, top = (int) ((h - 48 * scale) / 2), fh = (int) (48 * scale);
        stroke(brush, top + fh / 5);
        stroke(brush, top + fh * 4 / 5);
        // Undo must remove only the later stroke: the checks below expect ink at one fifth of the
        // frame and bare LATER at four fifths.
        a.findViewById(R.id.annimgUndo).performClick();

        Bitmap jpg;
        try (FileInputStream in = new FileInputStream(save(a, R.id.saveoneshotnow, ".jpg"))) {
            jpg = BitmapFactory.decodeStream(in);
        }
        File pdf = save(a, R.id.annimgSave, ".pdf");
        PDFBoxResourceLoader.init(a);
        Bitmap page;
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(1, document.getNumberOfPages());
            page = new PDFRenderer(document).renderImage(0);
        }
        // Each output must be as wide as the view. The frame centre must still show LATER, and the
        // "HHHH" text must darken more than 20 pixels in a band a third of the width wide and 20
        // px tall.
        for (Bitmap b : new Bitmap[]{jpg, page}) {
            assertEquals(w, b.getWidth());
            assertTrue(near(LATER, b.getPixel(left, h / 2)));
            assertFalse(near(LATER, b.getPixel(left, top + fh / 5)));
            assertTrue(near(LATER, b.getPixel(left, top + fh * 4 / 5)));
            int dark = 0;
            for (int x = w / 3; x < w * 2 / 3; x++) {
                for (int y = h / 2 - 10; y < h / 2 + 10; y++) {
                    if (!near(LATER, b.getPixel(x, y))) dark++;
                }
            }
            assertTrue("text drawn", dark > 20);
        }
    }

    @Test
    public void refreshClearsEveryLayerAndStrokeAndBackGoesHome() throws Exception {
        VideoAnnotation a = open();
        a.findViewById(R.id.annbrush).performClick();
        idle();
        View brush = a.videoView.getBrushDrawingView();
        stroke(brush, 50);
        a.findViewById(R.id.annimgUndo).performClick();
        a.findViewById(R.id.annimgRedo).performClick();
        assertEquals(1, a.editor.addedViews.size());
        a.onEmojiClick("x");
        int children = a.videoView.getChildCount();
        a.findViewById(R.id.annimgRefresh).performClick();
        assertEquals(0, a.editor.addedViews.size());
        assertEquals(children - 1, a.videoView.getChildCount());

        // Close must start VidRend and finish the screen.
        a.findViewById(R.id.annimgClose).performClick();
        assertEquals(VidRend.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static VideoAnnotation open() {
        // Read permission is granted before the activity is built. idle lets the posts made at
        // startup run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoAnnotation a = Robolectric.buildActivity(VideoAnnotation.class).setup().get();
        idle();
        return a;
    }

    /** A 3 s clip: FIRST for its first second, LATER after; picked through the gallery button and prepared. */
    private static void pickClip(VideoAnnotation a) throws Exception {
        File file = new File(a.getCacheDir().getParentFile(), "three.mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        for (int f = 0; f < 30; f++) {
            int c = f < 10 ? FIRST : LATER;
            Picture frame = Picture.create(64, 48, ColorSpace.RGB);
            byte[] data = frame.getPlaneData(0);
            for (int i = 0; i < data.length; i += 3) {
                // jcodec samples are signed, so each channel is written as its 0..255 value minus
                // 128.
                data[i] = (byte) (Color.red(c) - 128);
                data[i + 1] = (byte) (Color.green(c) - 128);
                data[i + 2] = (byte) (Color.blue(c) - 128);
            }
            encoder.encodeNativeFrame(frame);
        }
        encoder.finish();
        a.findViewById(R.id.annvidGallery).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // The shadow VideoView never prepares by itself. The test checks that the picked URI
        // reached it, then sets 3000 ms and calls its prepared listener.
        VideoView source = a.videoView.getSource();
        assertEquals(Uri.fromFile(file).toString(), shadowOf(source).getVideoURIString());
        shadowOf(source).setDuration(3000);
        shadowOf(source).getOnPreparedListener().onPrepared(null);
    }

    /**
     * Draws a horizontal line across the whole view at height y: down at x 0, moves every eighth
     * of the width, up at the right edge, all with one time stamp.
     */
    private static void stroke(View brush, int y) {
        long t = SystemClock.uptimeMillis();
        int w = brush.getWidth();
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int x = 0; x <= w; x += w / 8) {
            brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, y, 0));
    }

    /** Clicks a save button (after the 3 s guard) and returns the one file it wrote with that ending. */
    private static File save(VideoAnnotation a, int button, String ending) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        a.findViewById(button).performClick();
        // Only files starting with VidAnnotation and ending with the given suffix count, so the
        // earlier JPG does not disturb the later PDF lookup. The save button must be enabled again
        // afterwards.
        File[] saved = new File(a.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Accum_PDF_Temp_files")
                .listFiles((dir, name) -> name.startsWith("VidAnnotation") && name.endsWith(ending));
        assertEquals(1, saved.length);
        assertTrue(a.findViewById(R.id.annimgSave).isEnabled());
        return saved[0];
    }

    /**
     * Sums the absolute channel differences and counts under 90 as near. FIRST against LATER
     * differs by 160 in each channel, 480 in all, so they never match.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 90;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
