/*
 * Sets up a screen that shows the files the user picks in a preview grid and offers a system
 * dialog for saving a PDF. onCreate prepares the window, the views and a documents subfolder, and
 * wires the listeners. loadSelectedFiles turns a picker result into a URI list, builds the
 * adapter, posts it to the UI thread and rebinds the import button to that list. On destroy,
 * clearTempFiles empties the app-specific storage folders, including the folder created at
 * startup.
 */
package com.org.jvp7.accumulator_pdfcreator;

import sorting.ItemComparator;

import launcher.ActivityLauncher;

import handlers.ActivityClickListener;
import handlers.Adapter_loadingD10;
import handlers.AdapterRunnable;
import handlers.BackPressedHandler;
import handlers.CheckedChangeListener;
import handlers.ListClickListener;
import handlers.ResultCallback;
import handlers.TransitionHelper;
import handlers.UriClickListener;
import handlers.WindowHelper;

import tasks.LoaderTask;

import utils.AppUtils;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import c0.g_2;

import g.i;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("all")
public class GridViewloadingD10 extends g.i {

    public static final int DEFAULT_VALUE = 0;

    public TextView importButton, saveFolderText, titleText, infoText, emptyText;
    public AppCompatImageView previousButton, pagePrevButton, pageNextButton;
    public CheckBox optionCheckBox;
    public int currentIndex = 0, counter, imageIndex = 0;
    public ArrayList selectedFiles;
    public Animation fadeInAnimation;
    public File tempFile;
    public Uri selectedUri;
    public GridView  gridView;
    public float scaleFactor = 0.0f;
    /**
     * isOptionChecked starts true and sets the checkbox's first state in onCreate.
     */
    public boolean isProcessing = false, isLoaded = false, isPreviewEnabled = true, isOptionChecked = true;
    public LinearLayout progressLayout;
    public LoaderTask loaderOne, loaderTwo;

    /**
     * Built in a field initializer, so the launcher exists before onCreate runs and before
     * launchSaveDialog can use it.
     */
    public final ActivityLauncher activityLauncher = ActivityLauncher.register(this);

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Up to and including Tiramisu the open animation uses overridePendingTransition; newer
        // releases go through TransitionHelper instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
          overridePendingTransition(R.anim.animation_start, R.anim.animationg_end);
        } else
            TransitionHelper.applyOpenTransition(this);
        J();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(E.b_2.a(this, R.color.second_X));
        window.setStatusBarColor(E.b_2.a(this, R.color.second_X));
        // Insets are applied only on Android R and above; older versions keep the plain window
        // flags set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            WindowHelper.applyInsets(window);
        setContentView(R.layout.grid_view_layout);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_start);

        // The folder sits inside the app's own Documents directory, and it is created only when it
        // does not exist yet.
        File baseDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF");
        if (!baseDir.exists())
            AppUtils.createDirectory(baseDir, true, true, true);
        saveFolderText = findViewById(R.id.save_folder);
        // Sets the first visibility of each view: the save-folder link and the title are shown,
        // the grid, progress, info and empty-state views are hidden, and the navigation arrows are
        // invisible but still take up layout space.
        saveFolderText.setVisibility(View.VISIBLE);
        progressLayout = findViewById(R.id.progress_layout_recycler);
        progressLayout.setVisibility(View.GONE);
        emptyText = findViewById(R.id.no_file_card);
        emptyText.setVisibility(View.GONE);
        gridView = findViewById(R.id.background_grid_view);
        gridView.setVisibility(View.GONE);
        importButton = findViewById(R.id.grid_select_button);
        infoText = findViewById(R.id.info_text);
        infoText.setVisibility(View.GONE);
        titleText = findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        previousButton = findViewById(R.id.previous_button);
        previousButton.setVisibility(View.INVISIBLE);
        pageNextButton = findViewById(R.id.page_next_button);
        pageNextButton.setVisibility(View.INVISIBLE);
        pagePrevButton = findViewById(R.id.page_prev_button);
        pagePrevButton.setVisibility(View.INVISIBLE);
        optionCheckBox = findViewById(R.id.recycler_checkBox);
        optionCheckBox.setChecked(isOptionChecked);
        optionCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 3));
        String othersText = getResources().getString(R.string.file_limit) + " / " + getResources().getString(R.string.supported_file);
        titleText.setText(othersText);
        previousButton.setOnClickListener(new ActivityClickListener(this, 0));
        saveFolderText.setOnClickListener(new ActivityClickListener(this, 1));
        BackPressedHandler backPressedHandler = new BackPressedHandler(this, 10);
        t().a(this, backPressedHandler);
    }

    /**
     * Returns false for null or for a path that is neither a directory nor a file, such as one
     * that does not exist. A directory is deleted only after all its children are; the first child
     * that fails stops the walk, so later siblings and the directory itself stay.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                // list() can return null on an I/O error; the loop is then skipped and deleting
                // the directory is still tried.
                if (children != null) {
                    for (String s : children) {
                        boolean success = deleteRecursively(new File(file, s));
                        if (!success) return false;
                    }
                }
                return file.delete();
            } else if(file.isFile()){
                return file.delete();
            } else return false;
        } else return false;
    }

    /**
     * Single-item results in getData() take priority over clip data; when both are null nothing is
     * built and the import button keeps its old listener.
     */
    public final void loadSelectedFiles(Intent getResult) {
        ArrayList<Uri> selectedFiles = new ArrayList<>();
        Adapter_loadingD10 previewAdapter;
        if (getResult.getData() != null) {
            Uri uri = getResult.getData();
            selectedFiles.add(uri);
            previewAdapter = new Adapter_loadingD10(getApplicationContext(), selectedFiles, 0);
            runOnUiThread(new AdapterRunnable(0, previewAdapter, this, selectedFiles));
            // The import button is rebound to the current selection, so each new pick replaces the
            // listener from the last one.
            importButton.setOnClickListener(new UriClickListener(this, selectedFiles, uri, 1));
        } else if(getResult.getClipData() != null) {
            ClipData clipData = getResult.getClipData();
            for(int i = 0; i < clipData.getItemCount(); i++)
                selectedFiles.add(clipData.getItemAt(i).getUri());
            // Multi-selections are sorted only below Android Q; on newer versions the picker's
            // order is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                selectedFiles.sort(new ItemComparator(6));
            previewAdapter = new Adapter_loadingD10(getApplicationContext(), selectedFiles, 0);
            runOnUiThread(new AdapterRunnable(1, previewAdapter, this, selectedFiles));
            importButton.setOnClickListener(new ListClickListener(this, 0, selectedFiles));
        }
    }

    public final void clearTempFiles() {
        try {
            // Only the top-level entries of the external files root are deleted here; delete()
            // fails on a non-empty subdirectory, so the folders are cleared recursively below.
            File internalDir = new File(getExternalFilesDir(null).toString());
            String[] imageFile = internalDir.list();
            if (imageFile != null) {
                for (String f : imageFile) {
                    File file = new File(internalDir, f);
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each cleanup step has its own try block, so a failure in one, such as a null directory
        // from getExternalFilesDir, does not skip the rest.
        try {
            File docDirectory = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            deleteRecursively(docDirectory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File tempDictory = getExternalFilesDir("temp_files");
            deleteRecursively(tempDictory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the bitmap inside width by height with its aspect ratio kept, then rotates it by the
     * orientation read from the URI. For example, 2000x1000 into 500x500 gives a scale of 0.25 and
     * a 500x250 bitmap; an orientation of 6 then gives 250x500.
     */
    public final Bitmap scaleBitmapWithExif(int width, int height, Bitmap bitmap, Uri file) {
        Matrix matrix0 = new Matrix();
        RectF rectBitmap = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectTarget = new RectF(0, 0, width, height);
        // CENTER picks the smaller of the two scale ratios; createBitmap sizes its output from the
        // mapped bounds, so the centring offset does not add padding.
        matrix0.setRectToRect(rectBitmap, rectTarget, Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix0, false);

        Matrix matrix = new Matrix();
        // The URI is opened a second time just to read the orientation; a null stream or any
        // exception leaves the matrix as identity, so the result is only scaled.
        try (InputStream input = getContentResolver().openInputStream(file)) {
            if (input != null) {
                g_2 exif = new g_2(input);
                // Values other than 1, 6, 3 and 8 match no case and also leave the matrix
                // unrotated.
                int orientation = exif.c(1);
                // EXIF orientation codes: 1 normal, 6 rotate 90, 3 rotate 180, 8 rotate 270
                switch (orientation) {
                    case 1: {
                        matrix.setRotate(0);
                        break;
                    }
                    case 6: {
                        matrix.setRotate(90);
                        break;
                    }
                    case 3:{
                        matrix.setRotate(180);
                        break;
                    }
                    case 8: {
                        matrix.setRotate(270);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Filtering is on for the rotation pass but off for the scaling pass above.
        return Bitmap.createBitmap(scaledBitmap, 0, 0,
                scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                matrix, true);
    }

    public final void launchSaveDialog() {
        // Opens the system create-document picker limited to the application/pdf type; the chosen
        // target is delivered to the ResultCallback below.
        Intent intent = AppUtils.createIntent(
                Intent.ACTION_CREATE_DOCUMENT,
                Intent.CATEGORY_OPENABLE, "application/pdf");
        ResultCallback callback = new ResultCallback(this, 3);
        activityLauncher.launch(intent, callback);
    }

    @Override
    public final void onDestroy() {
        // Cleanup runs before super.onDestroy and deletes everything under the app-specific
        // folders, so nothing written there survives the screen being destroyed.
        clearTempFiles();
        isProcessing = false;
        super.onDestroy();
    }

}
