/*
 * Tests the video tools screen reached from the home screen: turning a picked clip's frames into
 * JPEG photos or a PDF, refusals, the record toggle with its capture service, and the buttons to
 * the other video tools. clip makes a 64x48, 3 s jcodec clip whose colour changes once, and pick
 * taps render and answers the picker with it. idle alternates between the AsyncTask executor and
 * the main looper several times, because the screen's work moves between them. Output goes to
 * folders under external storage named by string resources. pdf deletes each PDF after loading it
 * so later calls again find exactly one.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VidRendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Write permission lets output go to external storage. The activity-contexts property is
        // cleared after each test so it does not carry over into other test classes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * Registered free space for the data directory lets a pick go through; the refusal test shows
     * the same pick refused without it. With this clip the frame list holds two items.
     */
    @Test
    public void framesOfAClipBecomePhotosOrOnePdfPageEach() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        File clip = clip();
        VidRend screen = open();
        assertEquals(2, pick(screen, clip).getAdapter().getItemCount());

        screen.findViewById(R.id.photosbut).performClick();
        idle();
        File[] photos = out(R.string.foldervideoimages).listFiles();
        assertEquals(2, photos.length);
        for (File photo : photos) {
            try (FileInputStream in = new FileInputStream(photo)) {
                // 0xFFD8 is the JPEG start-of-image marker, read as two bytes high byte first.
                assertEquals(0xFFD8, in.read() << 8 | in.read());
            }
        }

        // Each PDF run starts from a fresh pick. The positive button must give one page per listed
        // frame, here two.
        pick(screen, clip);
        assertEquals(2, pdf(screen, DialogInterface.BUTTON_POSITIVE).getNumberOfPages());
        RecyclerView list = pick(screen, clip);
        // The list has no window here, so it is measured and laid out by hand to create the first
        // row. Clicking that row's fab_change must then cut the PDF to one page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.fab_change).performClick();
        assertEquals(1, pdf(screen, DialogInterface.BUTTON_POSITIVE).getNumberOfPages());
    }

    /**
     * Checking the toggle starts an activity for a result. Answering RESULT_OK must start
     * ScreenCaptureSRD10. The service is then created and started by hand and must go foreground
     * with id 11, with a notification that opens VidRend.
     */
    @Test
    public void recordToggleRunsTheCaptureServiceAndTheOtherToolsOpen() {
        VidRend screen = Robolectric.buildActivity(VidRend.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.toggle);
        toggle.setChecked(true);
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureSRD10.class.getName(), start.getComponent().getClassName());

        ServiceController<ScreenCaptureSRD10> service = Robolectric.buildService(ScreenCaptureSRD10.class, start)
                .create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(11, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(VidRend.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the service must have a virtual display and an output path in the
        // app's own movies folder.
        assertNotNull(service.get().virtualDisplay);
        String first = service.get().outputPath;
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath(), new File(first).getParent());
        // A screen off and on restarts the recorder on a new file, so the earlier footage stays.
        service.get().screenReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        service.get().screenReceiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNotEquals(first, service.get().outputPath);
        assertEquals(new File(first).getParent(), new File(service.get().outputPath).getParent());

        // Unchecking the toggle must stop the service. Destroying it must toast recorderstopped.
        toggle.setChecked(false);
        assertEquals(ScreenCaptureSRD10.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(app.getString(R.string.recorderstopped), ShadowToast.getTextOfLatestToast());

        // The two arrays are paired by index: each button must start the screen at the same index.
        int[] buttons = {R.id.trimavidbut, R.id.mergevidsbut, R.id.markonvidbut};
        Class<?>[] screens = {VideoTrim.class, VideoMergeD10.class, VideoAnnotation.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Without registered free space the pick is refused with a toast beginning wonttolerate, and
     * the frame list stays hidden.
     */
    @Test
    public void refusalsTheScreenVideoOverlayAndARunningRecorder() throws Exception {
        File clip = clip();
        VidRend screen = open();
        pick(screen, clip);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.wonttolerate)));
        assertEquals(View.GONE, screen.findViewById(R.id.rv_list).getVisibility());

        CompoundButton toggle = screen.findViewById(R.id.toggle);
        toggle.setChecked(true);
        ShadowActivity shadow = shadowOf(screen);
        // A cancelled capture-permission result must toast the no-permissions text, uncheck the
        // toggle and start no service.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.crop_image_activity_no_permissions), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        pick(screen, clip);
        // With the neutral button each page is the frame's 64 points plus 150 wide and its 48
        // points tall, one page per frame.
        PDDocument pdf = pdf(screen, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, pdf.getNumberOfPages());
        PDRectangle page = pdf.getPage(0).getMediaBox();
        assertEquals(64 + 150, page.getWidth(), 0.1);
        assertEquals(48, page.getHeight(), 0.1);

        // Listing ScreenCaptureSRD10 as a running service makes a newly built VidRend start with
        // its toggle already checked.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenCaptureSRD10.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        toggle = Robolectric.buildActivity(VidRend.class).setup().get().findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
    }

    /** Home → video tools. */
    private VidRend open() {
        // The intent the home button starts is asserted and then used to build VidRend, so the
        // screen gets exactly what home sent.
        Determine home = Robolectric.buildActivity(Determine.class).setup().get();
        home.findViewById(R.id.vidtools).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VidRend.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VidRend.class, next).setup().get();
    }

    /** Taps render and answers the picker with the clip; returns the frame list. */
    private static RecyclerView pick(VidRend screen, File clip) {
        // Render is idled before the picker is read, and idled again after the result, so that
        // loading the clip and filling the list both finish first.
        screen.findViewById(R.id.render).performClick();
        idle();
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip)));
        idle();
        return screen.findViewById(R.id.rv_list);
    }

    /** Frames → PDF with the dialog's button; returns the written PDF (opened, then its file removed). */
    private PDDocument pdf(VidRend screen, int button) throws Exception {
        // The folder must hold exactly one PDF. It is deleted once loaded so later calls in the
        // same test also find one, and the returned document is left open.
        screen.findViewById(R.id.pdfbut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
        File[] pdfs = out(R.string.foldervideotopdf).listFiles();
        assertEquals(1, pdfs.length);
        PDDocument document = PDDocument.load(pdfs[0]);
        assertTrue(pdfs[0].delete());
        return document;
    }

    private File out(int folder) {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.foldermain) + "/" + app.getString(folder));
    }

    /** A 64x48 clip of 3 s, 25 frames a second. */
    private File clip() throws Exception {
        // 75 frames at 25 a second give 3 s. In frames 0 to 37 the first sample of each pixel is
        // full (127) and the third empty (-128); later frames swap them, so the picture changes
        // colour once.
        File file = new File(app.getCacheDir(), "three.mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        Picture frame = Picture.create(64, 48, ColorSpace.RGB);
        for (int i = 0; i < 75; i++) {
            byte[] data = frame.getData()[0];
            for (int p = 0; p < data.length; p += 3) {
                data[p] = (byte) (i < 38 ? 127 : -128);
                data[p + 2] = (byte) (i < 38 ? -128 : 127);
            }
            encoder.encodeNativeFrame(frame);
        }
        encoder.finish();
        return file;
    }

    /** Waits for the screen's AsyncTask work (one serial queue) and the UI posts it makes. */
    private static void idle() {
        // Each of five rounds waits up to 60 s for a countdown sent through AsyncTask.execute,
        // then idles the main looper. The repeats let chains of background work and UI posts run
        // out, and a timeout fails the test rather than hanging it.
        try {
            for (int i = 0; i < 5; i++) {
                CountDownLatch done = new CountDownLatch(1);
                AsyncTask.execute(done::countDown);
                assertTrue(done.await(60, TimeUnit.SECONDS));
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
