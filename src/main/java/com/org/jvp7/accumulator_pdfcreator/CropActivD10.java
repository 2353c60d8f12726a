/*
 * Sets up a crop screen that starts blank and locked: both image views are cleared, the top and
 * bottom layouts hidden, the title, rotate, flip and hint views shown, and save and crop disabled
 * with a greyed text color. In onCreate only the back label and the back dispatcher get handlers.
 * The other methods are file helpers: a recursive delete, a cleanup of the external files folders,
 * and name and extension lookups for a Uri. For non-content Uris, the extension lookup relies on
 * the name lookup.
 */
package com.org.jvp7.accumulator_pdfcreator;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import N1.BackCallback;
import callbacks.CropClickListener;
import N1.TransitionHelper;
import N1.WindowInsetsHelper;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;

import s2.ProgressPopup;

import java.io.File;
import java.util.Objects;

public class CropActivD10 extends BaseActivity {
    public static final int DEFAULT_FLAG;
    public TextView titleText, saveButton, cropButton, hintText;
    public AppCompatImageView rotateImage, flipImage;
    public CropImageView cropImageView;
    public LinearLayout topLayout, bottomLayout;
    public Uri sourceUri;
    public Bitmap previewBitmap;
    public File sourceFile;
    public ProgressPopup progressDialog;
    /**
     * Created by a field initializer, so the launcher exists as soon as the activity is
     * constructed, before onCreate runs.
     */
    public final ResultLauncher<Intent, ActivityResult> resultLauncher = ResultLauncher.register(this);

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Up to API 33 the slide animation is set with overridePendingTransition; later releases
        // go through TransitionHelper.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        else TransitionHelper.applyCropTransition(this);

        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.dark_cyanGreen3));
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_cyanGreen3));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) WindowInsetsHelper.applyInsets(window);
        setContentView(R.layout.activity_title2);

        final AppCompatImageView imageView = findViewById(R.id.imageView1);
        imageView.setImageBitmap(null);
        cropImageView = findViewById(R.id.cloudCropImageView);
        cropImageView.setImageBitmap(null);
        topLayout = findViewById(R.id.topLayoutCrop);
        bottomLayout = findViewById(R.id.bottomLayoutCrop);
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        titleText = findViewById(R.id.textTitleModCrop);
        rotateImage = findViewById(R.id.rotate_image);
        flipImage = findViewById(R.id.flip_image);
        topLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        rotateImage.setVisibility(View.VISIBLE);
        flipImage.setVisibility(View.VISIBLE);
        hintText = findViewById(R.id.textViewHint);
        hintText.setVisibility(View.VISIBLE);

        saveButton = findViewById(R.id.saveText1);
        saveButton.setEnabled(false);
        saveButton.setTextColor(ContextCompat.getColor(this, R.color.disabled_btn_text2));
        cropButton = findViewById(R.id.cropText1);
        cropButton.setEnabled(false);
        cropButton.setTextColor(ContextCompat.getColor(this, R.color.disabled_btn_text2));

        ((TextView) findViewById(R.id.backText1)).setOnClickListener(new CropClickListener(this, imageView, 0));

        // Back handling comes from two sides: the back label's CropClickListener, given this
        // activity and the first image view, and this BackCallback on the back dispatcher.
        final BackCallback backCallback = new BackCallback(this, 2);
        getBackDispatcher()
                .addCallback(this, backCallback);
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
     * For content Uris the name is the DISPLAY_NAME of the query's first row; with no row, on any
     * query error, or for other schemes, it falls back to the text after the last '/' of the path,
     * e.g. /docs/scan.jpg gives scan.jpg. A path without '/' is returned whole, and a Uri with no
     * path gives null.
     */
    public final String getFileName(Uri uri) {
        String result = null;
        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider lacks DISPLAY_NAME, which lands
                    // in the catch and leads to the path fallback.
                    result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result != null ? result.lastIndexOf('/') : 0;
            if (cut != -1 && result != null) result = result.substring(cut + 1);
        }
        return result;
    }

    /**
     * Content Uris take the extension from the MIME type the resolver reports, e.g. image/jpeg
     * gives jpg, and get null if the map knows no extension for it; other Uris use the text after
     * the last dot of getFileName, so scan.jpg gives jpg and a name without a dot comes back
     * whole.
     */
    public final String getFileExtension(CropActivD10 context, Uri uri) {
        String extension;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            final String filename = getFileName(uri);
            extension = filename.substring(filename.lastIndexOf('.') + 1);
        }
        return extension;
    }

}
