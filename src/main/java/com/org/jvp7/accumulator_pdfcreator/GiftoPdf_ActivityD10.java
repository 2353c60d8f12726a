/*
 * Sets up a screen with an image grid, a result area and Save, Share and Print buttons, and
 * deletes the app's external files when the screen is destroyed. onCreate inflates the layout and
 * hides both progress bars. It then starts with an empty fileList, leaves only Next enabled, and
 * passes Next clicks and back presses to helper callback objects. showLoadingState and
 * showContentState switch which views are visible; showContentState also detaches the grid adapter
 * and returns the buttons to the Next-only state. onDestroy runs clearCacheFiles, which uses
 * deleteRecursively for the Documents and temp_files folders.
 */
package com.org.jvp7.accumulator_pdfcreator;

import results.ActivityResultHelper;

import components.TransitionHelper;
import components.WindowInsetsHelper;
import components.BackPressedCallback;
import components.PdfAdapter;
import components.ButtonClickListener;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import base.BaseActivity;

import colors.ColorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class GiftoPdf_ActivityD10 extends BaseActivity {
    public TextView btnNext;
    public RelativeLayout layoutResult;
    public AppCompatImageView imgPrimary;
    public AppCompatImageView imgSecondary;
    public TextView emptyStateView;
    public AppCompatImageView imgPreview;
    /**
     * Created while the activity object is being constructed, so the helper holds a reference to
     * this activity before onCreate has run.
     */
    public final ActivityResultHelper pdfHelper = ActivityResultHelper.create(this);
    public File tempFile;
    public int selectedCount = 0;
    public GridView gridImages;
    public TextView btnSave;
    public TextView btnShare;
    public TextView btnPrint;
    public boolean firstRun = true;
    public PdfAdapter pdfAdapter;
    /**
     * Untyped list that onCreate replaces with a new empty list each time it runs.
     */
    public ArrayList fileList;
    public ProgressBar progressBarMain;
    public ProgressBar progressBarSecondary;
    public ads.AdController adBanner = null;
    public ads.AdController adInterstitial = null;
    public RelativeLayout layoutContent;

    public ActivityResultHelper pdfDelegate;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 33 and below use the built-in overridePendingTransition call; newer releases use
        // TransitionHelper.prepareWindow instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.overridePendingTransition(2130771998, 2130771999);
        } else {
            TransitionHelper.prepareWindow(this);
        }
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.prepareActivity();
        Window window = getWindow();
        // The window needs this flag before the status and navigation bar colours set on the next
        // two lines are drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ColorHelper.getColor(this, 2131100496));
        window.setStatusBarColor(ColorHelper.getColor(this, 2131100496));
        // Insets are applied only from API 30 upward; older releases keep the default window
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper.applyInsets(window);
        }
        // The layout must be inflated before any findViewById call below, otherwise every lookup
        // returns null.
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.setContentView(2131558433);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnNext = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362355);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnSave = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131361914);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnShare = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362043);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnPrint = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362237);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.imgPrimary = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362289);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.imgSecondary = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362285);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.emptyStateView = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362310);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.layoutResult = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362234);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.layoutContent = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362185);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.imgPreview = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362233);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.progressBarMain = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362235);
        // Both progress bars start hidden; nothing in onCreate shows them.
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.progressBarMain.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.progressBarSecondary = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362236);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.progressBarSecondary.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.gridImages = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.findViewById(2131362232);
        // An existing list is emptied before it is replaced, so any other holder of the old list
        // also sees it empty.
        if (com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.fileList != null) {
            com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.fileList.clear();
        }
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.fileList = new ArrayList();
        // Must run after the four buttons are looked up above, because it calls methods on each of
        // them.
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.setSomeButtonsDisabled();
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnNext.setOnClickListener(new ButtonClickListener(this, 0));
        BackPressedCallback callback = new BackPressedCallback(this, 8);
        // The activity is passed as the owner when the back callback is registered.
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.getBackDispatcher().addCallback(com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this, callback);
    }

    /**
     * Deletion runs in three independent try blocks, so a failure in one step does not stop the
     * others.
     */
    public final void clearCacheFiles() {
        try {
            File baseDir = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.getExternalFilesDir((String) null);
            // getExternalFilesDir returns null when shared storage is unavailable; requireNonNull
            // then throws, the catch prints the trace, and this pass is skipped.
            String rootPath = Objects.requireNonNull(baseDir).toString();
            File baseFolder = new File(rootPath);
            String[] files = baseFolder.list();
            if (files != null) {
                for (String fileName : files) {
                    File entry = new File(baseFolder, fileName);
                    // File.delete fails on a non-empty directory, so this pass removes only plain
                    // files and empty folders; the boolean result is not checked.
                    entry.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 🔹 Delete Documents folder
        try {
            // getExternalFilesDir creates the folder if it is missing, so this call can create the
            // folder just before deleting it.
            File internalDocs = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.getExternalFilesDir("Documents");
            deleteRecursively(internalDocs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 🔹 Delete temp_files folder
        try {
            File tempDir = com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.getExternalFilesDir("temp_files");
            deleteRecursively(tempDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete that returns true only when the path and everything under it were
     * removed.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] files = dir.list();
            if (files != null) {
                for (String fileName : files) {
                    File file = new File(dir, fileName);
                    // Stops at the first child that cannot be deleted, so the rest of the siblings
                    // and this directory stay on disk.
                    if (!deleteRecursively(file)) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            // A null path, or one that is neither a file nor a directory (for example one that
            // does not exist), reports failure.
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        // Files are cleared before the superclass tears the activity down.
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.clearCacheFiles();
        super.onDestroy();
    }

    public static final int DEFAULT_INDEX = 0;

    public Uri sourceUri;
    public Uri outputUri;
    public File cacheDir;

    /**
     * Returns the buttons to their starting state: Next stays clickable, while Save, Share and
     * Print are disabled and recoloured.
     */
    public final void setSomeButtonsDisabled() {
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnNext.setEnabled(true);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnSave.setEnabled(false);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnSave.setTextColor(ColorHelper.getColor(this, 2131100537));
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnShare.setEnabled(false);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnShare.setTextColor(ColorHelper.getColor(this, 2131100537));
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnPrint.setEnabled(false);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnPrint.setTextColor(ColorHelper.getColor(this, 2131100537));
    }

    /**
     * Opposite of setSomeButtonsDisabled: all four buttons are enabled and the three action
     * buttons get the enabled text colour.
     */
    public final void setAllButtonsEnabled() {
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnNext.setEnabled(true);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnSave.setEnabled(true);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnSave.setTextColor(ColorHelper.getColor(this, 2131100547));
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnShare.setEnabled(true);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnShare.setTextColor(ColorHelper.getColor(this, 2131100547));
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnPrint.setEnabled(true);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.btnPrint.setTextColor(ColorHelper.getColor(this, 2131100547));
    }

    /**
     * Shows layoutContent and hides the images, the empty-state text and the result area.
     */
    public final void showLoadingState() {
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.layoutContent.setVisibility(View.VISIBLE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.imgPrimary.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.imgSecondary.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.emptyStateView.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.layoutResult.setVisibility(View.GONE);
    }

    /**
     * Returns the screen to its empty state and disables the action buttons again.
     */
    public final void showContentState() {
        if (com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.gridImages != null) {
            // Child views are dropped and the adapter is set to null, so the grid shows nothing
            // until a new adapter is set.
            gridImages.removeAllViewsInLayout();
            gridImages.setAdapter(null);
        }
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.imgPrimary.setVisibility(View.VISIBLE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.imgSecondary.setVisibility(View.VISIBLE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.emptyStateView.setVisibility(View.VISIBLE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.layoutResult.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.layoutContent.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GiftoPdf_ActivityD10.this.setSomeButtonsDisabled();
    }

    /**
     * Scales while keeping the aspect ratio, using the largest scale that fits both limits; for
     * example, 400x200 into 100x100 uses min(0.25, 0.5) = 0.25 and gives 100x50, because
     * createBitmap drops the centring offset.
     */
    public static Bitmap scaleBitmapToFit(Bitmap src, int maxWidth, int maxHeight) {
        Matrix m = new Matrix();
        RectF inputRect = new RectF(0, 0, src.getWidth(), src.getHeight());
        RectF outputRect = new RectF(0, 0, maxWidth, maxHeight);
        m.setRectToRect(inputRect, outputRect, Matrix.ScaleToFit.CENTER);
        // A filter value of false samples the nearest pixel instead of smoothing, which is faster
        // but can look jagged when shrinking.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
    }

    public Bitmap previewBitmap;
}
