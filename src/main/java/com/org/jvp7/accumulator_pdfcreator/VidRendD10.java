/*
 * Runs a screen for turning video frames into images. onCreate styles the window and finds the
 * views. It hides the panels and disables and greys the save and share buttons, and shows a
 * one-time info dialog while the "firstTimes" preference is false. It then restores the
 * auto-rotate switch from preferences and attaches L6 listeners. saveFrame turns each incoming
 * bitmap into a JPEG file in Movies/Accum_PDF_Temp_files, adds its file URI to frameUris and
 * counts it, and posts G6 runnables to the UI thread. clearTempFiles removes those files and the
 * other temp folders, and onDestroy calls it. getFileSizeMb reports a content URI's size in whole
 * megabytes.
 */
package com.org.jvp7.accumulator_pdfcreator;

import activityresult.ActivityResultHelper;

import N1.G6;
import N1.G_2;
import N1.H_2;
import N1.L6;
import N1.O_2;
import N1.P_2;
import N1.ShareBackCallback;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import com.org.jvp7.accumulator_pdfcreator.recycler.GalleryRecyclerView;

import g.i;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import t2.f_2;

public class VidRendD10 extends i implements f_2 {
    public final ActivityResultHelper activityResult = ActivityResultHelper.register(this);
    public static final int defaultState = 0;
    public int savedCount = 0;
    /**
     * Starts null, and saveFrame adds to it, so it must be assigned before saveFrame gets a bitmap
     * whose file opens.
     */
    public ArrayList frameUris = null;
    public s2.a_2 frameCacheA, frameCacheB, frameCacheC;
    public Animation spinAnimation;
    /**
     * Used as the prefix of each frame's file name. saveFrame reads it but never changes it.
     */
    public int nameCounter = 0;
    /**
     * saveFrame decrements this when given a null bitmap, instead of saving a frame.
     */
    public int remainingFrames;
    public boolean autoRotateEnabled;
    public LinearLayout progressPanel, controlsPanel, optionsPanel;
    public Uri videoUri;
    public ArrayList extraUris;
    public Long cachedSize;
    public GalleryRecyclerView gallery;
    public AppCompatImageView rotateButton, infoButton, backButton;
    public AppCompatImageView deleteButton;
    public TextView titleText, shareButton, saveButton, helpText;
    public SwitchCompat checkSwitch;
    public long durationMs;
    public ActivityResultHelper resultHelper;
    public MediaMetadataRetriever primaryRetriever;
    public MediaMetadataRetriever secondaryRetriever;
    public boolean isRendering = false, isActive = true;
    public SharedPreferences checkPrefs;

    /**
     * Same rules as the copy in ReceivingIntentImp: true only when all is removed, and the walk
     * stops at the first failed child.
     */
    public static boolean deleteRecursively(File f) {
        if (f == null || !f.isDirectory()) {
            return f != null && f.isFile() && f.delete();
        }
        String[] c = f.list();
        if (c != null) {
            for (String s : c) {
                if (!deleteRecursively(new File(f, s))) return false;
            }
        }
        return f.delete();
    }

    /**
     * The four blocks run independently. The second empties the Accum_PDF_Temp_files folder that
     * saveFrame writes to.
     */
    public final void clearTempFiles() {
        try {
            File dir_files = new File(Objects.requireNonNull(getExternalFilesDir(null)).toString());
            String[] children = dir_files.list();
            if (children != null) {
                for (String file_in_dir : children) {
                    File files = new File(dir_files, file_in_dir);
                    files.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File dir_files = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator, "Accum_PDF_Temp_files/");
            // list() returns null if the folder does not exist, and then nothing is deleted.
            String[] children = dir_files.list();
            if (children != null) {
                for (String file_in_dir : children) {
                    File files = new File(dir_files, file_in_dir);
                    files.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File doc = getExternalFilesDir("Documents");
            deleteRecursively(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File doc = getExternalFilesDir("temp_files");
            deleteRecursively(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Integer division by 1024 twice truncates. For example, 5,500,000 bytes becomes 5,371 KB and
     * then 5 MB. Anything under 1 MB comes out as 0, which also sends a small file to the
     * fallback.
     */
    public final long getFileSizeMb(VidRendD10 activity, Uri videoUri) {
        Cursor returnCursor = activity.getContentResolver().query(videoUri, null, null, null, null);
        long size = 0;
        if (returnCursor != null) {
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            if (sizeIndex != -1 && returnCursor.moveToFirst()) {
                // The row is read only when the SIZE column exists and the cursor has a first row.
                size = returnCursor.getLong(sizeIndex) / 1024 / 1024;
            }
            returnCursor.close();
        }
        if (size == 0) {
            try {
                AssetFileDescriptor assetFileDescriptor = getContentResolver().openAssetFileDescriptor(videoUri, "r");
                if (assetFileDescriptor != null) {
                    // If the length is unknown, getLength returns -1, and -1 / 1024 / 1024 is 0 in
                    // Java integer division, so the result stays 0.
                    size = assetFileDescriptor.getLength() / 1024 / 1024;
                    assetFileDescriptor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * The flag and the counter change at once, and the G6 runnable (23) runs 1000 ms later on the
     * main looper.
     */
    public final void resetFrames() {
        isActive = false;
        savedCount = 0;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new G6(this, 23), 1000);
    }

    /**
     * A non-null bitmap is compressed to JPEG at quality 100 in memory, decoded back as a mutable
     * copy, and that copy is compressed again into the file. A null bitmap only decrements
     * remainingFrames and posts G6 (25). View work goes through runOnUiThread.
     */
    public final void saveFrame(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bmp != null) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            ByteArrayInputStream imageStream = new ByteArrayInputStream(byteArray);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inMutable = true;
            Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream, null, opt);
            try {
                stream.close();
                imageStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The folder is created on the first saved frame, and later calls find it already
            // there.
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator, "Accum_PDF_Temp_files/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String CurrentDateAndTime = B1.a_2.u(formatter);
            // The name joins nameCounter, two underscores, the string B1.a_2.u returns for this
            // formatter, and ".jpeg".
            String fileName = nameCounter + "__" + CurrentDateAndTime + ".jpeg";
            File outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator, "Accum_PDF_Temp_files/" + fileName);
            FileOutputStream OutStream = null;
            try {
                OutStream = new FileOutputStream(outputFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If decoding returned null but the stream opened, the file is left with nothing
            // written and its URI is still added below.
            if (yourSelectedImage != null && OutStream != null)
                yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, OutStream);
            if (OutStream != null) {
                try {
                    OutStream.flush();
                    OutStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Uri fileUri = Uri.fromFile(outputFile);
            // frameUris grows only when the output stream opened, while savedCount below grows for
            // every non-null bitmap.
            if (OutStream != null) frameUris.add(fileUri);
            if (yourSelectedImage != null) {
                yourSelectedImage.recycle();
            }
            // Both bitmaps are recycled, so the caller must not use bmp after this call.
            bmp.recycle();
            Runtime.getRuntime().gc();
            savedCount++;
            // The UI update (24) is posted only when frameCacheB has been set.
            if (frameCacheB != null) runOnUiThread(new G6(this, 24));
        } else {
            remainingFrames--;
            this.runOnUiThread(new G6(this, 25));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            // On versions after Android 13, G_2.C sets the entry transition instead of
            // overridePendingTransition.
            G_2.C(this);
        }
        J();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(E.b_2.a(this, R.color.background));
        window.setStatusBarColor(E.b_2.a(this, R.color.background));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            H_2.q(window);
        setContentView(R.layout.layout_video_rendering_act);
        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        // Both start null on each creation, and nothing here restores them from
        // savedInstanceState.
        videoUri = null;
        resultHelper = null;
        titleText = findViewById(R.id.title_vidend);
        progressPanel = findViewById(R.id.progress_panel);
        gallery = (GalleryRecyclerView) findViewById(R.id.frame_gallery);
        gallery.setVisibility(View.GONE);
        backButton = findViewById(R.id.btn_back);
        rotateButton = findViewById(R.id.btn_rotate);
        deleteButton = findViewById(R.id.btn_delete);
        // Back stays invisible, and save and share stay disabled and greyed, until other code
        // changes them.
        backButton.setVisibility(View.INVISIBLE);
        saveButton = (TextView) findViewById(R.id.save_vid);
        saveButton.setEnabled(false);
        controlsPanel = (LinearLayout) findViewById(R.id.linearLayout3);
        controlsPanel.setVisibility(View.GONE);
        shareButton = (TextView) findViewById(R.id.share_vid);
        shareButton.setEnabled(false);
        saveButton.setTextColor(E.b_2.a(this, R.color.lightgrayed));
        shareButton.setTextColor(E.b_2.a(this, R.color.lightgrayed));
        infoButton = (AppCompatImageView) findViewById(R.id.btn_info);
        optionsPanel = (LinearLayout) findViewById(R.id.vidrend_optionspanel);
        checkSwitch = (SwitchCompat) findViewById(R.id.toggle_autorotate);
        optionsPanel.setVisibility(View.GONE);
        checkSwitch.setVisibility(View.GONE);
        checkSwitch.setVisibility(View.GONE);
        helpText = (TextView) findViewById(R.id.textView29);
        helpText.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getSharedPreferences("vidrndprefs", MODE_PRIVATE);
        // The dialog shows while "firstTimes" is false or missing. O_2 receives the same
        // preferences object and is bound to the close button.
        if (!sharedPreferences.getBoolean("firstTimes", false)) {
            B2.c_2 builder = new B2.c_2(this);
            String title = getResources().getString(R.string.title_info);
            g.b_2 params = (g.b_2) builder.b;
            params.e = title;
            params.g = getResources().getString(R.string.info_video_render_act);
            builder.p(getResources().getString(R.string.closetext), new O_2(sharedPreferences, 6));
            params.n = false;
            params.c = android.R.drawable.ic_dialog_alert;
            builder.q();
        }
        helpText.setOnClickListener(new L6(this, 0));
        infoButton.setOnClickListener(new L6(this, 1));
        // Both the preferences file and the key are named "isChecked", and the value defaults to
        // true when absent.
        checkPrefs = getSharedPreferences("isChecked", MODE_PRIVATE);
        autoRotateEnabled = checkPrefs.getBoolean("isChecked", true);
        checkSwitch.setChecked(autoRotateEnabled);
        checkSwitch.setOnCheckedChangeListener(new P_2(this, 4));
        // Each L6 listener gets this activity and its own number, 0 to 5, across the six views.
        backButton.setOnClickListener(new L6(this, 2));
        shareButton.setOnClickListener(new L6(this, 3));
        saveButton.setOnClickListener(new L6(this, 4));
        titleText.setOnClickListener(new L6(this, 5));
        // The ShareBackCallback (27) is passed to t().a with this activity.
        final ShareBackCallback callback = new ShareBackCallback(this, 27);
        t().a(
                this,
                callback
        );

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // Temp files are removed synchronously on the main thread before gallery.x0 and the
        // superclass teardown run.
        clearTempFiles();
        if (gallery != null) {
            gallery.x0();
        }
        super.onDestroy();
    }
}
