/*
 * Tests the screen that receives images shared from other apps. Launched normally, its licence
 * check refuses under Robolectric: the screen toasts, finishes and returns to the home screen
 * without converting. The conversion is therefore driven by hand. SharedImagesToPdfTask runs on
 * the created activity, then ShareSaveResultCallback gets a faked save result, with the Needle
 * background executor drained after each step. png writes solid blue bitmaps of chosen sizes to
 * the cache to serve as shared streams.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import N1.SharedImagesToPdfTask;
import N1.ShareSaveResultCallback;

@RunWith(RobolectricTestRunner.class)
public class ReceivingIntentImpTest {

    /**
     * Three seconds of looper time let the refusal arrive. Afterwards Determine must be the only
     * activity started and outputFile must stay null.
     */
    @Test
    public void theLicenceRefusalStopsTheShareAndLeavesTheScreen() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png("a.png", 300, 200));
        ReceivingIntentImp screen = Robolectric.buildActivity(ReceivingIntentImp.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(screen.getString(R.string.notlicensed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Determine.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());   // no "create document": nothing converted
        assertNull(screen.outputFile);
    }

    /**
     * A single share must give a one-page PDF and a two-image multiple share a two-page PDF,
     * whatever the image shapes (800x600, then 200x900 and 640x480).
     */
    @Test
    public void behindTheCheckSharedImagesBecomeAPdfAPageEach() throws Exception {
        Intent one = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, png("b.png", 800, 600));
        assertEquals(1, convert(one, "one.pdf"));
        Intent two = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(png("c.png", 200, 900), png("d.png", 640, 480))));
        assertEquals(2, convert(two, "two.pdf"));
    }

    /** Runs the share handling and the save answer directly, as the screen joins them; returns the pages saved. */
    private static int convert(Intent share, String name) throws Exception {
        ReceivingIntentImp screen = Robolectric.buildActivity(ReceivingIntentImp.class, share).create().get();
        // The drain that follows waits for the work this task hands to the background executor
        // before the save result is delivered.
        new SharedImagesToPdfTask(screen, share.getAction(), share.getType(), 19).run();
        drainBackground();
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A RESULT_OK carrying a cache file URI stands for the user's create-document answer. The
        // callback's own background write is drained before the file is opened.
        new ShareSaveResultCallback(screen, 0).onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved))));
        drainBackground();
        try (PDDocument pdf = PDDocument.load(saved)) {
            // The first page must be 595 points wide, the width of an A4 page, for any image size.
            assertEquals(595, pdf.getPage(0).getMediaBox().getWidth(), 0.5);
            return pdf.getNumberOfPages();
        }
    }

    /**
     * Posts a countdown to the Needle background executor and blocks until it runs, then idles the
     * main looper so posts from that work run too. With a serial executor, this means the work
     * queued earlier has finished.
     */
    private static void drainBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Needle.onBackgroundThread().execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The quality argument does not affect lossless PNG. The size check shows compress really
     * wrote data.
     */
    private static Uri png(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertFalse(file.length() == 0);
        return Uri.fromFile(file);
    }
}
