/*
 * Drives the PDF-to-video screen end to end under Robolectric. A PDF of a given page count is
 * written to the cache and handed to the start button's picker, then three option dialogs are
 * answered in order while the main looper is idled after each one so the next appears. The screen
 * encodes off the main thread, so waitForEnd polls until converting is false and start is enabled
 * again. The tests then check the saved MP4, a stop partway through, and the message for an
 * unanswered dialog.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PdftovidTest {

    /**
     * Three pages at one second each must give an MP4 of three frames lasting about three seconds.
     * Its first frame must hold both dark and light luma, which is the filled page rectangle on a
     * white background.
     */
    @Test
    public void threePagesAtOneSecondGiveAThreeSecondVideoOfThePages() throws Exception {
        Pdftovid screen = startWithPdf(3);
        choose(0);  // white
        choose(1);  // 1 s a page
        choose(1);  // medium quality
        waitForEnd(screen);

        // The finished video is offered through a create-document intent. Answering it with a
        // cache file URI lets the screen write the video there, and idling the looper lets that
        // result run before the file is read.
        Intent save = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.mp4");
        shadowOf(screen).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        shadowOf(Looper.getMainLooper()).idle();

        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(saved));
        assertEquals(3, demuxer.getVideoTrack().getMeta().getTotalFrames());
        assertEquals(3.0, demuxer.getVideoTrack().getMeta().getTotalDuration(), 0.1);
        Picture frame = FrameGrab.getFrameFromFile(saved, 0);
        byte[] luma = frame.getPlaneData(0);
        boolean dark = false, light = false;
        // jcodec keeps samples as signed bytes offset by 128, so below -64 is near black and above
        // 64 near white.
        for (byte y : luma) {
            dark |= y < -64;   // the page's black box
            light |= y > 64;   // the white background
        }
        assertTrue(dark && light);
    }

    /**
     * At a minute a page a full run would outlast the test. It waits up to a minute for an encoder
     * to exist and a page to be done, then stops, and the frame count must be at least one but
     * below 180.
     */
    @Test
    public void stoppingMidwayEndsTheVideoWithTheFramesSoFar() throws Exception {
        Pdftovid screen = startWithPdf(3);
        choose(0);
        choose(8);  // a minute a page
        choose(0);
        long end = System.currentTimeMillis() + 60000;
        // Both fields are read from the test thread while the screen's background work sets them,
        // so this loop only sleeps and never idles the looper.
        while ((screen.encoder == null || screen.currentPage == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        screen.stopButton.performClick();
        waitForEnd(screen);
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(screen.outputFile));
        int frames = demuxer.getVideoTrack().getMeta().getTotalFrames();
        assertTrue(frames >= 1 && frames < 180);
    }

    /**
     * Only two of the three dialogs get an item; the third's OK is pressed with nothing chosen.
     * That must toast choosealloptions and leave outputFile null, so no output was started.
     */
    @Test
    public void anUnsetChoiceGivesTheMessage() throws Exception {
        Pdftovid screen = startWithPdf(1);
        choose(0);
        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.choosealloptions), ShadowToast.getTextOfLatestToast());
        assertEquals(null, screen.outputFile);
    }

    /**
     * Each A6 page gets a filled rectangle 40 points wider than the one before (100, 140, 180
     * ...). The start button's intent must ask for application/pdf, and answering it and idling
     * leaves the first option dialog showing on return.
     */
    private static Pdftovid startWithPdf(int pages) throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(40, 40, 100 + 40 * i, 100);
                    content.fill();
                }
            }
            document.save(pdf);
        }
        Pdftovid screen = Robolectric.buildActivity(Pdftovid.class).setup().get();
        screen.startButton.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/pdf", pick.getType());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Picks an item of the dialog on top, then its OK. */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is built from the adapter; this makes the
        // list's listener record the choice before OK is pressed.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 50 ms for up to two minutes, idling the main looper each time so results posted
     * by the background work run. The final assert fails when the time ran out with start still
     * disabled.
     */
    private static void waitForEnd(Pdftovid screen) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((screen.converting || !screen.startButton.isEnabled()) && System.currentTimeMillis() < end);
        assertTrue(screen.startButton.isEnabled());
    }
}
