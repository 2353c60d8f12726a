/*
 * Shows picked images in a grid and sends them on for PDF creation, and clears the app's scratch
 * directories when the screen is left. showSelection takes a picker result, builds a GridAdapter
 * over the chosen Uris, posts ShowGridRunnable to show the grid, and points pdfButton at a
 * PdfClickListener holding the same list. createPdfDocument installs a PdfSaveCallback on the
 * shared resultLauncher before it launches the system create-document screen, so the callback must
 * be in place first. onCreate sets the first layout: the group button and prompt are visible, and
 * the grid, PDF button, hints and icons are hidden. clearTempFiles runs on both onBackPressed and
 * onDestroy.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.exifinterface.media.ExifInterface;

import b.b.c.g;

import core.common.support.util.Utils;
import core.app.view.parts.BackClickListener;
import core.app.view.parts.GridAdapter;
import core.app.view.parts.GroupClickListener;
import core.app.view.parts.PdfClickListener;
import core.app.view.parts.PdfSaveCallback;
import core.app.view.parts.PickerToggleListener;
import core.app.view.parts.ShowGridRunnable;
import core.app.view.parts.ActivityLauncher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

public class GridViewloadingPickerD10 extends g {

    public static final int defaultMode = 0;

    public GridView grid_View;
    public TextView pdfButton;
    public TextView groupButton;
    public TextView longPressText;
    public TextView reorderText;
    public TextView imgPdfText;
    public ProgressDialog progressDialog;
    public ProgressDialog loadingDialog;
    public AppCompatImageView backIcon;
    /**
     * Starts at defaultMode, which is 0.
     */
    public int mode = defaultMode;
    /**
     * Created once per activity instance and shared: createPdfDocument overwrites its callback on
     * every call, so only the most recently set callback sees the next result.
     */
    public final ActivityLauncher<Intent, ActivityResult> resultLauncher = ActivityLauncher.create(this);
    public AppCompatToggleButton pickerToggle;
    public SharedPreferences preferences;
    /**
     * Mirrors the stored "isChecked" preference as read in onCreate, where it defaults to true on
     * a first run.
     */
    public boolean isChecked;
    public AppCompatImageView docUpIcon;
    public AppCompatImageView docDownIcon;
    public int orderIndex = 0;
    public ArrayList<File> files;
    public File outputFile;
    public Uri imageUri;
    public float scale = 0;
    /**
     * Both flags are reset to false in onBackPressed and onDestroy.
     */
    public boolean isProcessing = false;
    public boolean isPaused = false;


    public final void showSelection(Intent data) {
        // The ArrayList copy constructor throws NullPointerException if the intent carries no
        // "extra_result_selection" list, so callers must pass a picker result that has it.
        ArrayList<Uri> arrayList = new ArrayList<>(data.getParcelableArrayListExtra("extra_result_selection"));

        final GridAdapter adapter = new GridAdapter(this.getApplicationContext(), arrayList);

        // runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
        // posts it to the main queue.
        runOnUiThread(new ShowGridRunnable(this, adapter, arrayList));


        // Replaces any earlier listener, so the PDF button always works on the list from the
        // latest selection.
        pdfButton.setOnClickListener(new PdfClickListener(this,arrayList));

    }

    //delete cache

    public final boolean deleteRecursive(File fileOrDirectory) {
        // Deletes depth first, because File.delete fails on a non-empty directory; for dir holding
        // a.txt and sub/b.txt it removes a.txt, then b.txt, then sub, then dir. It stops at the
        // first child that cannot be deleted and returns false, leaving the remaining entries in
        // place.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            // list() returns null on an I/O error; the directory delete is then still tried and
            // most likely fails if it has contents.
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursive(new File(fileOrDirectory, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return fileOrDirectory.delete();
        } else {
            if (fileOrDirectory != null && fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            } else {
                // A null path, a missing path, or anything that is neither a file nor a directory
                // gives false.
                return false;
            }
        }
    }


    /**
     * Each of the three steps has its own try block, so a failure in one still lets the later ones
     * run.
     */
    public final void clearTempFiles() {
        try {
            File dataDir = getExternalFilesDir(null);
            // requireNonNull throws when external storage is unavailable; the catch below then
            // skips only this first pass.
            String targetStr = Objects.requireNonNull(dataDir).toString();
            File dir = new File(targetStr);
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    File check_ = new File(dir, child);
                    // Removes only direct children. File.delete on a non-empty subdirectory
                    // returns false, and the result is ignored, so such folders survive this pass.
                    check_.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Environment.DIRECTORY_DOCUMENTS is "Documents", so this removes the same tree that
            // onCreate builds, including its Accum_PDF folder.
            File check_Doc_dir = getExternalFilesDir("Documents");
            deleteRecursive(check_Doc_dir);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            File check_delete_dir_temp = getExternalFilesDir("temp_files");
            deleteRecursive(check_delete_dir_temp);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses two passes. The first scales to fit inside screenWidth x screenHeight, keeping the
     * aspect ratio, because ScaleToFit.CENTER uses the smaller ratio: 4000x3000 into 1080x1920
     * gives ratios 0.27 and 0.64, and 0.27 yields 1080x810. The second pass rotates by the EXIF
     * orientation read from imgUri.
     */
    public final Bitmap scaleAndRotate(Bitmap bmp, int screenWidth, int screenHeight, Uri imgUri) {
        Bitmap inputBitmap = bmp;
        RectF inBounds = new RectF(0f, 0f, inputBitmap.getWidth(), inputBitmap.getHeight());
        RectF outBounds = new RectF(0f, 0f, screenWidth, screenHeight);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(inBounds, outBounds, Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(inputBitmap, 0, 0,
                inputBitmap.getWidth(), inputBitmap.getHeight(), matrix, false);
        Matrix matrix1 = new Matrix();
        InputStream inputStream = null;
        try {
            inputStream = this.getContentResolver().openInputStream(imgUri);
            if (inputStream != null) {
                ExifInterface ei = new ExifInterface(inputStream);
                // A missing tag reads as ORIENTATION_NORMAL. Flip and transpose values also fall
                // to the default case with no rotation.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix1.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix1.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix1.setRotate(270);
                        break;
                    default:
                        matrix1.setRotate(0);
                        break;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        // For a 90 or 270 degree rotation, width and height swap: 1080x810 becomes 810x1080.
        // Filtering is on here but off in the scaling pass.
        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix1, true);
    }

    /**
     * A raw Comparator that casts both arguments to File, so any other type throws
     * ClassCastException. Names compare by String.compareTo, so "img10" sorts before "img2".
     */
    public static class FileNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            String fileName1 = ((File) o1).getName();
            String fileName2 = ((File) o2).getName();
            return fileName1.compareTo(fileName2);
        }
    }

    public final void createPdfDocument() {
        final android.content.Intent intent = Utils.buildIntent(android.content.Intent.ACTION_CREATE_DOCUMENT,
                android.content.Intent.CATEGORY_OPENABLE, "application/pdf");

        ActivityLauncher<android.content.Intent, ActivityResult> pdfCreatorLauncher = resultLauncher;

        // Must be set before the launch below so the save result reaches this activity's
        // PdfSaveCallback.
        pdfCreatorLauncher.callback = new PdfSaveCallback(this);

        pdfCreatorLauncher.launcher.a(intent, null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        try {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
        }


        setContentView(R.layout.activity_grid_viewloading);


        File folder = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF");
        // Needed on each launch, because clearTempFiles deletes this Documents tree on back and on
        // destroy.
        if (!folder.exists()) Utils.makeDirectory(folder, true, true, true);


        groupButton = findViewById(R.id.btngrp);
        groupButton.setVisibility(View.VISIBLE);


        pdfButton = findViewById(R.id.pdfbutgrp);
        pdfButton.setVisibility(View.GONE);


        grid_View = findViewById(R.id.gv);
        grid_View.setVisibility(View.GONE);

        longPressText = findViewById(R.id.longpress);
        longPressText.setVisibility(View.GONE);

        reorderText = findViewById(R.id.tochngorderacv);
        reorderText.setVisibility(View.GONE);

        imgPdfText = findViewById(R.id.img_pdf);
        imgPdfText.setVisibility(View.VISIBLE);
        backIcon = findViewById(R.id.icback);
        backIcon.setVisibility(View.INVISIBLE);
        pickerToggle = findViewById(R.id.pickertoggle);
        // The preference file and the key are both named "isChecked".
        preferences = getSharedPreferences("isChecked", MODE_PRIVATE);
        isChecked = preferences.getBoolean("isChecked", true);
        pickerToggle.setChecked(isChecked);
        docUpIcon = findViewById(R.id.docupacv);
        docUpIcon.setVisibility(View.INVISIBLE);
        docDownIcon = findViewById(R.id.docdownacv);
        docDownIcon.setVisibility(View.INVISIBLE);
        String imgPrompt = getResources().getString(R.string.imgtopdf);
        String fastPrompt = getResources().getString(R.string.fastbuild);
        // The prompt is the two strings joined by " / ".
        imgPrompt = imgPrompt + " / " + fastPrompt;
        imgPdfText.setText(imgPrompt);


        pickerToggle.setOnCheckedChangeListener(new PickerToggleListener(this));

        backIcon.setOnClickListener(new BackClickListener(this));


        groupButton.setOnClickListener(new GroupClickListener(this));

    }

    @Override
    public void onBackPressed() {
        // Clears files before leaving; onDestroy runs clearTempFiles again after finish, and it
        // handles already-removed directories by returning false.
        clearTempFiles();
        isProcessing = false;
        isPaused = false;
        startActivity(new Intent(getApplicationContext(), DetermineImgstopdfD10.class));
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        J0.a();

    }


    @Override
    public void onDestroy() {
        // Also covers exits that do not go through the back button.
        clearTempFiles();
        isProcessing = false;
        isPaused = false;
        super.onDestroy();
    }
}
