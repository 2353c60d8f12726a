/*
 * Records the screen through a foreground service that is driven by start intents and screen
 * broadcasts. onStartCommand posts the notification, registers ScreenStateReceiver once, and saves
 * the capture consent and screen geometry from the extras newIntent writes. It then posts a
 * message to RecordHandler on the main looper, which calls startRecording only when the result
 * code is RESULT_OK. startRecording releases any earlier recorder and feeds a VirtualDisplay into
 * a new MediaRecorder's surface. The shared fields recorder, mediaProjection, virtualDisplay and
 * outputPath are released through stopRecording; isLandscape is set by onConfigurationChanged and
 * read by startRecording to pick the video size.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.widget.Toast;

import core.common.support.util.Utils;
import core.app.view.parts.DelayedRestart;

import java.io.File;
import java.io.IOException;

/**
 * Foreground service that records the screen through MediaProjection into mp4 files in the
 * app's movies directory. Recording stops on screen off and restarts on screen on.
 */
public final class ScreenCaptureSRD10 extends Service {

    /**
     * Kept as fields so that later screen-on and configuration restarts can reuse the same
     * consent.
     */
    public int resultCode;
    public Intent resultData;
    public static final int defaultValue = 0;

    public int displayWidth;
    public int displayHeight;
    public BroadcastReceiver screenReceiver;
    public MediaRecorder recorder;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    /**
     * Only onConfigurationChanged sets this; it stays false until a landscape change arrives.
     */
    public boolean isLandscape;
    /**
     * Replaced on every startRecording; stopRecording scans whatever path it holds at that moment.
     */
    public String outputPath;
    public int screenDensity;


    /** The start intent with the capture consent and the screen geometry onStartCommand reads. */
    public static Intent newIntent(Context context, int resultCode, Intent data, int screenDensity,
                                   int displayWidth, int displayHeight) {
        // The extra keys must match the names onStartCommand reads, character for character.
        return new Intent(context, ScreenCaptureSRD10.class).putExtra("resultcode", resultCode)
                .putExtra("data", data).putExtra("screendinsity", screenDensity)
                .putExtra("displaywidth", displayWidth).putExtra("displayheight", displayHeight);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding is not supported and the service runs only through start
        // commands.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent intentOnClick = new Intent(this, VidRend.class);
        // Tapping the notification opens VidRend; FLAG_IMMUTABLE keeps other apps from altering
        // the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, intentOnClick, PendingIntent.FLAG_IMMUTABLE);

        String ch_Id = "Accum_pdf_ServiceChannel";
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel(
                        ch_Id, ch_Id, NotificationManager.IMPORTANCE_DEFAULT);
                serviceChannel.setDescription("Accum_sr");

                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    // The channel is created only when no channel with this id exists yet.
                    if (notificationManager.getNotificationChannel(ch_Id) == null) {
                        notificationManager.createNotificationChannel(serviceChannel);
                    }
                }
            }

            notification = new Notification.Builder(this, ch_Id)
                    .setContentTitle(getResources().getString(R.string.vediorecord))
                    .setContentText(getResources().getString(R.string.recorderstarted))
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {

            // On releases before O, notifications have no channel, so the builder takes only a
            // context.
            notification = new Notification.Builder(this)
                    .setContentTitle(getResources().getString(R.string.vediorecord))
                    .setContentText(getResources().getString(R.string.recorderstarted))
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // The same id 11 is used on every start command, so later calls update the one
        // notification instead of adding another.
        startForeground(11, notification);

        // Registered on the first start command and unregistered only in onDestroy.
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            registerReceiver(screenReceiver, intentFilter);
        }


        Looper serviceLooper = Looper.getMainLooper();
        // The handler runs on the main looper, so the message below is handled only after
        // onStartCommand returns.
        Handler serviceHandler = new RecordHandler(serviceLooper);


        Toast.makeText(this, getResources().getString(R.string.recorderstarted),
                Toast.LENGTH_SHORT).show();


        // If the extras are missing, the code falls back to 0, 320 dpi and 720x1280.
        resultCode = intent.getIntExtra("resultcode", 0);
        resultData = intent.getParcelableExtra("data");
        screenDensity = intent.getIntExtra("screendinsity", 320); // 320 dpi
        displayWidth = intent.getIntExtra("displaywidth", 720);
        displayHeight = intent.getIntExtra("displayheight", 1280);

        // RESULT_CANCELED is 0. Any other code passes this check, but RecordHandler starts
        // recording only on RESULT_OK. Throwing here ends the service with an exception.
        if (resultCode != 0 && resultData != null)
        {
            Message msg = serviceHandler.obtainMessage();
            // arg1 carries startId, but handleMessage does not read it.
            msg.arg1 = startId;
            serviceHandler.sendMessage(msg);
        } else {
            throw new IllegalStateException(
                    "Result code or data missing.");
        }
        // If we get killed, after returning from here, restart
        return START_REDELIVER_INTENT;
    }


    /**
     * Every restart builds a new MediaRecorder on a new output file, so a screen off/on cycle
     * keeps the earlier recording.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            action = intent.getAction();
            if (action != null)
            {
                switch (action)
                {
                    case Intent.ACTION_SCREEN_OFF:
                        stopRecording();
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        // Reuses the saved consent and geometry. startRecording stops any live
                        // recorder first, so repeated screen-on events do not leave two recorders
                        // running.
                        startRecording(ScreenCaptureSRD10.this,resultCode,resultData,screenDensity,displayWidth,displayHeight);
                        break;
                    // Always stops on a configuration change. Recording is restarted after
                    // 1000 ms in both landscape and portrait.
                    case Intent.ACTION_CONFIGURATION_CHANGED: {
                        if (isLandscape) {
                            stopRecording();
                            new Handler(Looper.getMainLooper()).postDelayed(new DelayedRestart(this), 1000);
                        }
                        if (!isLandscape) {
                            stopRecording();
                            new Handler(Looper.getMainLooper()).postDelayed(new DelayedRestart(this), 1000);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static, and takes the service as a parameter; every result is written into that service's
     * fields.
     */
    public static void startRecording(ScreenCaptureSRD10 srd10, int resultCode, Intent resultData, int screenDensity,
                              int displayWidth, int displayHeight) {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) srd10.getBaseContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);


        if (srd10.recorder != null) {
            // Finishes the previous file, including its media scan, before the recorder reference
            // is replaced.
            srd10.stopRecording();
        }
        srd10.recorder = new MediaRecorder();

        if (mediaProjectionManager != null) {
            // A new projection is made from the same consent each time. If the manager is null,
            // the field keeps its previous value.
            srd10.mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, resultData);
        }

        int width;
        int height;

        if (srd10.isLandscape) {
            // we are in landscape now so we need to reverse the recording resolution
            width = displayHeight;
            height = displayWidth;
        } else {
            width = displayWidth;
            height = displayHeight;
        }

        // The current time in milliseconds in the name gives each recording its own file.
        srd10.outputPath = Utils.joinPath(new StringBuilder()
                .append(srd10.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES))
                , File.separator, "Vid_mediaProjection" + System.currentTimeMillis() + ".mp4");


        // MediaRecorder requires this order: source, then output format, then encoder and size,
        // then prepare.
        srd10.recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        srd10.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        srd10.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        srd10.recorder.setVideoSize(width, height);
        srd10.recorder.setVideoFrameRate(30);
        srd10.recorder.setOutputFile(srd10.outputPath);
        // 12 * 1000 * 1000 is 12,000,000 bits per second.
        srd10.recorder.setVideoEncodingBitRate(12 * 1000 * 1000);

        // A failed prepare is logged and stops the service instead of going on to the surface step.
        try {
            srd10.recorder.prepare();
        } catch (IllegalStateException | IOException e1) {
            e1.printStackTrace();
            srd10.stopSelf();
            return;
        }

        try {
            // The recorder's surface is valid only after prepare. The virtual display renders the
            // screen into it, so start comes after the display exists.
            Surface surface = srd10.recorder.getSurface();
            srd10.virtualDisplay = srd10.mediaProjection.createVirtualDisplay("VidRendD10",
                    width, height, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, surface, /* Surface to apply to */
                    null /* Callbacks */, null  /* Handler */);
            srd10.recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Orientations other than landscape and portrait leave isLandscape as it was.
        switch (newConfiguration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isLandscape = false;
                break;
            default:
                break;
        }
    }

    /**
     * Each release step has its own try block, so one failure still lets the later steps run.
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, and that is
     * caught here too.
     */
    public final void stopRecording() {
        //Stop the recording
        try {
            recorder.stop();
            recorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mediaProjection.stop();
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            virtualDisplay.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(this,
                new String[]{outputPath}, null, null);
    }

    @Override
    public void onDestroy() {
        stopRecording();
        // Unregisters the receiver that onStartCommand registered on its first call.
        unregisterReceiver(screenReceiver);
        stopSelf();
        Toast.makeText(ScreenCaptureSRD10.this, getResources().getString(R.string.recorderstopped),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Bound to the looper passed in, which onStartCommand sets to the main looper; it starts
     * recording only when the saved result code is Activity.RESULT_OK, which is -1.
     */
    public final class RecordHandler extends Handler {
        public RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (resultCode == Activity.RESULT_OK) {
                startRecording(ScreenCaptureSRD10.this,resultCode,resultData,screenDensity,displayWidth,displayHeight);
            }
        }
    }
}
