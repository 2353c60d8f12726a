/*
 * Runs an image-compression screen. onCreate styles the window and shows a one-time warning while
 * the "firstTimecom" preference is false. It starts with only the compress button visible and
 * hands clicks, checkbox changes and back presses to listener objects built with this activity.
 * compressBitmap is a static helper that re-encodes a bitmap, redraws it within 1080x1920 and
 * rotates it by its source file's EXIF orientation. resetToIdle then reveals the result views, and
 * onDestroy queues a background task before teardown.
 */
package com.org.jvp7.accumulator_pdfcreator;

import helpers.ActivityResultHelper;
import helpers.AlertBuilder;

import callbacks.BackPressCallback;
import callbacks.BackgroundTask;
import callbacks.CheckedChangeListener;
import callbacks.CompressorClickListener;
import callbacks.PreferenceDialogListener;
import callbacks.TransitionHelper;
import callbacks.WindowInsetsHelper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import exif.ExifReader;

import base.BaseActivity;
import base.DialogParams;

import compat.ColorHelper;

import executor.BackgroundRunner;
import executor.ExecutorHolder;
import executor.ExecutorPool;

import loading.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Objects;

public class CompressorD10 extends BaseActivity {
    public static final int DEFAULT_FLAG;

    /**
     * The view fields are assigned in onCreate and read by resetToIdle, so resetToIdle must only
     * run after onCreate has completed.
     */
    public AppCompatImageView resultImage;
    public CheckBox optionCheckBox;
    public TextView saveButton, compressButton, statusText;
    public Bitmap sourceBitmap;
    public LoadingDialog helperDialog;
    public LoadingDialog progressDialog;
    /**
     * Created by a field initializer, so the launcher exists as soon as the activity is
     * constructed, before onCreate runs.
     */
    public final ActivityResultHelper resultLauncher = ActivityResultHelper.register(this);
    public int pollCount = 0;
    public boolean isCompressing = false, isFirstRun = true, isAutoSave = true;
    public File outputFile;
    public Animation slideAnimation;
    public Uri inputUri;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        else TransitionHelper.applyCompressorTransition(this);
        prepareWindow();
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ColorHelper.getColor(this, R.color.dark_cyanGreen3));
        window.setStatusBarColor(ColorHelper.getColor(this, R.color.dark_cyanGreen3));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)WindowInsetsHelper.configure(window);
        setContentView(R.layout.activity_title4);

        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

        final SharedPreferences preferences = getSharedPreferences("myprefs", MODE_PRIVATE);
        // A missing key reads as false, so the warning shows on every launch until true is stored
        // under this key.
        boolean isfirstTime2 = preferences.getBoolean("firstTimecom", false);

        if (!isfirstTime2) {
            final AlertBuilder largeDialog = new AlertBuilder(this);
            final String title = getResources().getString(R.string.large_watermarked_img_title);
            final DialogParams params = (DialogParams) largeDialog.params;
            params.title = title;
            params.message = getResources().getString(R.string.large_watermarked_img);
            largeDialog.setPositiveButton(getResources().getString(R.string.ok), new PreferenceDialogListener(preferences, 0));
            params.cancelable = false;
            params.iconId = android.R.drawable.ic_dialog_alert;
            largeDialog.show();
        }

        saveButton = findViewById(R.id.button_title96);
        compressButton = findViewById(R.id.button_title5);
        // Starting layout: only the compress button is usable, while the save button, result image
        // and checkbox stay hidden until resetToIdle shows them.
        compressButton.setEnabled(true);
        compressButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        saveButton.setVisibility(View.INVISIBLE);
        statusText = findViewById(R.id.textViewComp5);
        statusText.setText("");
        resultImage = findViewById(R.id.image_view);
        resultImage.setVisibility(View.INVISIBLE);

        optionCheckBox = findViewById(R.id.optionBox4);
        // Unchecked before any listener is attached, so this reset triggers no change callback.
        optionCheckBox.setChecked(false);
        optionCheckBox.setVisibility(View.INVISIBLE);

        optionCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));

        resultImage.setOnClickListener(new CompressorClickListener(this, 0));

        compressButton.setOnClickListener(new CompressorClickListener(this, 1));

        final BackPressCallback backCallback = new BackPressCallback(this, 0);
        getBackDispatcher()
                .addCallback(this, backCallback);
    }

    // Scales the bitmap down to fit 1080x1920 and applies the EXIF orientation of the original
    // file it was decoded from.
    public static Bitmap compressBitmap(Bitmap sourceBitmap, File original) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so quality 0 is ignored and the bytes keep the exact pixels for the
            // decode below.
            sourceBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            byte[] byteArray = stream.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(byteArray);

            float maxHeight = 1920.0f;
            float maxWidth = 1080.0f;
            int actualWidth = sourceBitmap.getWidth();
            int actualHeight = sourceBitmap.getHeight();
            float ratio = (float) actualWidth / actualHeight;


            // 0.5625 is 1080 / 1920. Only an image with a side beyond the box is resized:
            // 2000x4000 (ratio 0.5) becomes 960x1920, 3000x2000 (ratio 1.5) becomes 1080x720, and
            // exactly 9:16 becomes 1080x1920.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (ratio < 0.5625f) {
                    actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (ratio > 0.5625f) {
                    actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            int initializedHeight = options.outHeight;
            int initializedWidth = options.outWidth;
            int inSampleSize;
            // Subsampling needs a side above 1024 that also exceeds the target; the size is a
            // quarter of the smaller rounded ratio, so ratios 8 and 9 give 2, and a ratio under 4
            // gives 0, which the decoder treats as no subsampling.
            if ((initializedHeight > actualHeight || initializedWidth > actualWidth) && (initializedHeight > 1024 || initializedWidth > 1024)) {
                try {
                    final int heightRatio = Math.round((float) initializedHeight / (float) actualHeight);
                    final int widthRatio = Math.round((float) initializedWidth / (float) actualWidth);
                    inSampleSize = Math.min(heightRatio, widthRatio) / 4;
                } catch (Exception e) {
                    e.printStackTrace();
                    inSampleSize = 0;
                }
            } else {
                inSampleSize = 0;
            }
            options.inSampleSize = inSampleSize;

            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[16 * 1024];

            // After decoding, options.outWidth and outHeight hold the decoded size, which the
            // scale factors below divide by.
            Bitmap bm = BitmapFactory.decodeStream(bs, null, options);

            Bitmap scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, com.bumptech.glide.c_2.b());

            float scaleX = actualWidth / (float) options.outWidth;
            float scaleY = actualHeight / (float) options.outHeight;
            float pivotX = actualWidth;
            float pivotY = actualHeight;

            // Scaled around the bottom-right corner, so the bitmap is drawn aligned to it.
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // Since scaleX = actualWidth / bm width, the left edge at pivotX - bm width maps to 0:
            // 3000 wide into 1080 puts it at -1920, and 1080 + 0.36 * (-1920 - 1080) = 0, so the
            // image fills the target exactly.
            canvas.drawBitmap(bm, pivotX - bm.getWidth(), pivotY - bm.getHeight(), new Paint(Paint.FILTER_BITMAP_FLAG));

            try {
                // Orientation is read from the original file, since the PNG bytes above carry no
                // EXIF data.
                FileInputStream in = new FileInputStream(original);
                ExifReader ex = new ExifReader(in);
                int orientation = ex.readOrientation(0);

                Matrix matrix = new Matrix();
                // 6, 3 and 8 are the EXIF codes for 90, 180 and 270 degree rotation; any other
                // value leaves the image unrotated.
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                } else {
                    matrix.postRotate(0);
                }
                // Rotating by 90 or 270 swaps the sides, e.g. 1080x720 becomes 720x1080; the new
                // bitmap replaces the parameter and is what gets returned.
                sourceBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                in.close();
                bs.close();
                stream.close();
            } catch (Exception e) {
                // If the file can't be opened or read, sourceBitmap is never reassigned and the
                // unscaled input comes back instead of the scaled bitmap.
                e.printStackTrace();
            }

            return sourceBitmap;
        } catch (OutOfMemoryError e) {
            // Running out of memory at any step also returns the input bitmap unchanged.
            e.printStackTrace();
            return sourceBitmap;
        }

    }

    /**
     * Deletes children before their directory, since File.delete removes only empty directories;
     * returns false for null or a path that is neither file nor directory, and stops at the first
     * child that fails, leaving the rest in place.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            final String[] children = file.list();
            if (children != null) {
                for (String s : children) {
                    final File child = new File(file, s);
                    if (!deleteRecursively(child)) return false;
                }
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    // Removes the files left in the app's external storage folders.
    public final void clearTempFiles() {
        // Each step has its own try, so a failure, such as requireNonNull throwing when no
        // external files directory exists, skips only that step.
        try {
            final String deletePath = Objects.requireNonNull(getExternalFilesDir(null)).toString();
            final File f = new File(deletePath);
            final String[] files = f.list();
            if (files != null) {
                for (String file : files) {
                    // Direct entries only: files are removed, but a subdirectory goes only if
                    // already empty, and failures are ignored.
                    new File(f, file).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final File f = getExternalFilesDir("Documents");
            deleteRecursively(f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final File f = getExternalFilesDir("temp_files");
            deleteRecursively(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches from the starting layout set in onCreate to the ready layout; the progress dialog
     * is dismissed only if one was assigned.
     */
    public static void resetToIdle(CompressorD10 activity) {
        if (activity.progressDialog != null) activity.progressDialog.dismiss();
        activity.compressButton.setVisibility(View.INVISIBLE);
        activity.resultImage.setVisibility(View.VISIBLE);
        activity.saveButton.setEnabled(true);
        activity.saveButton.setVisibility(View.VISIBLE);
        activity.optionCheckBox.setVisibility(View.VISIBLE);
        activity.statusText.setText(activity.getResources().getString(R.string.ready));
    }

    @Override
    public final void onDestroy() {
        ExecutorPool pool = ExecutorHolder.DEFAULT;
        new BackgroundRunner().execute(new BackgroundTask(this, 19));

        super.onDestroy();
    }

}
