/*
 * Drives the video merge and trim screens end to end under Robolectric with real H.264 clips made
 * by jcodec. Each test builds an activity and feeds it files through pick(), which answers the
 * picker intent that the tap starts. It then presses the action buttons, and save() answers the
 * create-document request that the job makes. The result is checked by its duration and by the
 * colour of single frames. Work may pass between Needle's background thread and the main looper,
 * so idle() drains both before any request is read or any assertion is made.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    @Test
    public void mergesTwoClipsInTheChosenOrderIntoTheCreatedDocument() throws Exception {
        // Each clip is one colour for 2 s at 25 fps (50 frames), so the two clips merged should
        // last about 4 s.
        File red = clip("red.mp4", Color.RED), blue = clip("blue.mp4", Color.BLUE);
        VideoMergeD10 merge = Robolectric.buildActivity(VideoMergeD10.class).setup().get();
        pick(merge, R.id.vidmerselebtn, red, blue);
        GridView grid = merge.findViewById(R.id.vidmergegv);
        // The assertions below expect blue first, so selecting grid item 1 (the blue clip) and
        // then pressing vidup must put it ahead of red.
        grid.getOnItemClickListener().onItemClick(grid, null, 1, 1);
        merge.findViewById(R.id.vidup).performClick();
        merge.findViewById(R.id.vidmergedoitbut).performClick();
        File saved = save(merge);
        // The result must be 4000 ms within 150 ms. The probes at 0.5 s and 2.5 s sit inside the
        // first and second 2 s segments, away from the join at 2 s.
        assertEquals(4000, duration(saved), 150);
        assertColor(Color.BLUE, saved, 0.5);
        assertColor(Color.RED, saved, 2.5);
    }

    @Test
    public void trimsTheChosenPartIntoTheCreatedDocument() throws Exception {
        // This is one 4 s clip, red for 0–2 s and blue for 2–4 s.
        File clip = clip("four.mp4", Color.RED, Color.BLUE);
        VideoTrim trim = Robolectric.buildActivity(VideoTrim.class).setup().get();
        pick(trim, R.id.vidtrimpick, clip);
        SeekBar start = trim.findViewById(R.id.vidtrimstart), end = trim.findViewById(R.id.vidtrimend);
        // A maximum of 40 for a 4000 ms clip makes each step 100 ms. Progress 10 to 30 then keeps
        // 1 s to 3 s: 2000 ms long, red at 0.5 s (source 1.5 s) and blue at 1.5 s (source 2.5 s).
        assertEquals(40, end.getMax());
        start.setProgress(10);
        end.setProgress(30);
        trim.findViewById(R.id.vidtrimdoit).performClick();
        File saved = save(trim);
        assertEquals(2000, duration(saved), 150);
        assertColor(Color.RED, saved, 0.5);
        assertColor(Color.BLUE, saved, 1.5);
    }

    @Test
    public void mergePicksNeedTwoToFiveClipsOfOneType() throws Exception {
        VideoMergeD10 merge = Robolectric.buildActivity(VideoMergeD10.class).setup().get();
        // Neither file is created on disk; this test only expects each pick to be refused with a
        // toast.
        File a = new File("a.mp4"), b = new File("b.3gp");
        pick(merge, R.id.vidmerselebtn, a);
        assertEquals(merge.getString(R.string.loadtwofiles), ShadowToast.getTextOfLatestToast());
        pick(merge, R.id.vidmerselebtn, a, a, a, a, a, a);
        assertEquals(merge.getString(R.string.fivemax), ShadowToast.getTextOfLatestToast());
        pick(merge, R.id.vidmerselebtn, a, b);
        assertEquals(merge.getString(R.string.sametype), ShadowToast.getTextOfLatestToast());
        // After the three refused picks, no clip may have reached the grid.
        assertEquals(0, ((GridView) merge.findViewById(R.id.vidmergegv)).getCount());
    }

    /** A 64x48 clip, 25 frames a second, showing each colour for 2 s. */
    private static File clip(String name, int... colours) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        Picture frame = Picture.create(64, 48, ColorSpace.RGB);
        for (int colour : colours) {
            // The one frame buffer is refilled for each colour. jcodec's RGB plane packs 3 signed
            // bytes a pixel, so each 0..255 channel is shifted down by 128.
            byte[] data = frame.getData()[0];
            for (int i = 0; i < data.length; i += 3) {
                data[i] = (byte) (Color.red(colour) - 128);
                data[i + 1] = (byte) (Color.green(colour) - 128);
                data[i + 2] = (byte) (Color.blue(colour) - 128);
            }
            // 50 frames at 25 fps give 2 s per colour.
            for (int i = 0; i < 50; i++) encoder.encodeNativeFrame(frame);
        }
        // finish() completes the MP4 container; without it the file cannot be read back.
        encoder.finish();
        return file;
    }

    /** Taps the pick view and answers the picker with the files (one as data, more as clip data). */
    private static void pick(Activity activity, int button, File... files) {
        activity.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The tap must have started an activity for result. Its own intent is passed back so
        // receiveResult can match the request code.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // A single file is sent as getData(). Two or more are sent as ClipData, with the first
        // file as item 0. files must hold at least one entry, or files[0] throws.
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            data = new Intent();
            ClipData clips = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) clips.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            data.setClipData(clips);
        }
        shadow.receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /** Waits for the job to ask for a document, answers with a new file and waits for the copy. */
    private static File save(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = null;
        // The document request comes from work that runs off the main thread, so this polls for up
        // to 20 rounds of idle(). If none arrives, request stays null and the next line throws
        // NullPointerException.
        for (int i = 0; i < 20 && request == null; i++) {
            idle();
            request = shadow.getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        File saved = new File(activity.getCacheDir(), "saved.mp4");
        // The activity writes its output to this cache file; the idle() after it lets that write
        // finish before the file is returned.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        idle();
        return saved;
    }

    private static void idle() {
        try {
            // Each round queues a no-op on Needle's background executor and waits up to 60 s for
            // it to run. It then runs the main looper's pending messages. Three rounds let work
            // that passes between the two threads a few times settle.
            for (int i = 0; i < 3; i++) {
                CountDownLatch done = new CountDownLatch(1);
                Needle.onBackgroundThread().execute(done::countDown);
                assertTrue(done.await(60, TimeUnit.SECONDS));
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            // Wrapped in AssertionError so that callers need not declare InterruptedException.
            throw new AssertionError(e);
        }
    }

    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        // The duration comes back as milliseconds in a string. parseLong throws if it is null, for
        // example for an unreadable file.
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    private static void assertColor(int expected, File file, double second) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        // OPTION_CLOSEST asks for the exact frame rather than the nearest key frame. Pixel (32,
        // 24) is the centre of the 64x48 picture.
        int pixel = retriever.getFrameAtTime((long) (second * 1e6), MediaMetadataRetriever.OPTION_CLOSEST).getPixel(32, 24);
        // Only red and blue are compared, each within 60 of 255 levels, to allow for lossy
        // encoding; green is not checked. The failure message is the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 60
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 60);
    }
}
