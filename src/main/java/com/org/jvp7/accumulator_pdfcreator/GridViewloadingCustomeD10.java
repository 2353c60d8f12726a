/*
 * Runs a settings screen for turning selected images into a PDF and holds bitmap helpers for
 * rotating, scaling, cropping, labelling and stacking images. onCreate makes sure the Accum_PDF
 * folder exists, sets the checkboxes, seek bars, labels and colour swatches to their starting
 * values, and scales a logo bitmap. It then attaches listener objects that receive this activity
 * and a numeric code. onCreatePdfClicked rejects an empty selection; otherwise it sorts the list
 * on older Android, runs a UI task and fires the Share button's listener. The static helpers each
 * return a new bitmap; rotateByExif, getBaseName and renderTextBitmap are instance methods because
 * they use the content resolver or app fonts.
 */
package com.org.jvp7.accumulator_pdfcreator;

import sorting.SortComparator;

import results.ActivityResultHelper;

import fonts.FontHelper;

import components.PageAdapter;
import components.ThumbnailAdapter;
import components.TransitionHelper;
import components.WindowInsetsHelper;
import components.AutoRotateListener;
import components.BackPressedCallback;
import components.ImageSelectionListener;
import components.PageSelectionListener;
import components.PdfSettings;
import components.UiTask;
import components.ThumbnailListener;
import components.ViewClickListener;
import components.IncludeNameListener;
import components.SeekBarListener;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import exif.ExifReader;

import base.BaseActivity;

import colors.ColorHelper;

import utils.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

public class GridViewloadingCustomeD10 extends BaseActivity implements ImageSelectionListener, PageSelectionListener {

    public static final int DEFAULT_INDEX = 0;
    public int pageCount = 0;
    public TextView btnSave;
    public TextView tvSelectedCount;
    public int quality = 0;
    public AppCompatCheckBox cbAutoRotate;
    public AppCompatCheckBox cbIncludeName;
    public AppCompatSeekBar seekBarSpacing;
    public AppCompatSeekBar seekBarMargin;
    public int spacing = 0;
    public boolean showBorder = true;
    public TextView tvWidthLabel;
    public TextView tvHeightLabel;
    public TextView btnShare;
    public TextView viewBgColor;
    public TextView viewBorderColor;
    public LinearLayout layoutLoading;
    public ProgressBar progressBar;
    public TextView btnNext;
    public RecyclerView recyclerImages;
    public PageAdapter pageAdapter;
    /**
     * Built during construction with a reference to this activity, before onCreate runs.
     */
    public final ActivityResultHelper pdfHelper = ActivityResultHelper.create(this);
    public PdfSettings pdfSettings;
    public File pdfFile;
    public Uri pdfUri;
    public boolean firstRun = true;
    public LinearLayout layoutContent;
    public boolean autoFit = false;
    /**
     * Default swatch colours; onCreate paints viewBgColor and viewBorderColor with these values.
     */
    public int viewBgColorValue = Color.WHITE;
    public int viewBorderColorValue = Color.BLACK;
    public int pageWidth, pageHeight;
    /**
     * qualityValue and heightValue (both 2) are only formatted into the width and height labels in
     * onCreate; seekBarSpacing and seekBarMargin start at 2 separately.
     */
    public int qualityValue = 2;
    public int heightValue = 2;
    public boolean processing = false;
    public boolean firstLoad = true;
    public ads.AdController bannerAd = null;
    public ads.AdController interstitialAd = null;
    /**
     * Stays null until images are picked; onCreatePdfClicked treats null the same as an empty
     * list.
     */
    public ArrayList selectedImages;
    /**
     * Holds the logo after onCreate decodes it and scales it to the computed target size.
     */
    public Bitmap logoBitmap;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 33 and below use overridePendingTransition; newer releases use
        // TransitionHelper.prepareWindowLayout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.overridePendingTransition(2130771998, 2130771999);
        } else {
            TransitionHelper.prepareWindowLayout(this);
        }
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.prepareActivity();
        Window window = getWindow();
        // The bar colours set below take effect only with this window flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ColorHelper.getColor(this, 2131100496));
        window.setStatusBarColor(ColorHelper.getColor(this, 2131100496));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper.applyInsets(window);
        }
        // Must come before every findViewById call that follows, or those lookups return null.
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.setContentView(2131558435);
        // Environment.DIRECTORY_DOCUMENTS is "Documents", so this folder sits inside the Documents
        // directory that clearCacheFiles deletes; the exists check recreates it when missing.
        File customDir = new File(com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF");
        if (!customDir.exists()) {
            AppUtils.createDirectory(customDir, true, true, true);
        }
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.layoutContent = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362060);
        // Starting visibility: the content and Save button are shown, the loading panel and Next
        // button are hidden, and the progress bar is invisible but still takes up its space.
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.layoutContent.setVisibility(View.VISIBLE);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.layoutLoading = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362069);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.layoutLoading.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.btnSave = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131361947);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.btnSave.setVisibility(View.VISIBLE);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.btnNext = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362499);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.btnNext.setVisibility(View.GONE);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.progressBar = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362072);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.progressBar.setVisibility(View.INVISIBLE);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.recyclerImages = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362251);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.cbAutoRotate = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362320);
        // Auto-rotate starts unchecked and include-name starts checked; this is done before their
        // listeners are attached below, so the listeners are not triggered by it.
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.cbAutoRotate.setChecked(false);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.cbIncludeName = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362345);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.cbIncludeName.setChecked(true);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.cbIncludeName.setText(com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getResources().getString(2131952156));
        RecyclerView rvSpacing = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362061);
        RecyclerView rvMargin = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362078);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.seekBarSpacing = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362059);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.seekBarMargin = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362075);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.btnShare = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362073);
        TextView btnSelectPdf = findViewById(2131362074);
        TextView btnSelectBg = findViewById(2131362077);
        TextView btnSelectBorder = findViewById(2131362071);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.tvSelectedCount = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362066);
        // The selected-count label starts by formatting 0 into its string resource.
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.tvSelectedCount.setText(com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getResources().getString(2131952170, 0));
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.tvWidthLabel = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362064);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.tvWidthLabel.setText(com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getResources().getString(2131951703, qualityValue));
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.tvHeightLabel = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362076);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.tvHeightLabel.setText(com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getResources().getString(2131952103, heightValue));
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.viewBgColor = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362063);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.viewBgColor.setBackgroundColor(viewBgColorValue);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.viewBorderColor = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.findViewById(2131362079);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.viewBorderColor.setBackgroundColor(viewBorderColorValue);
        // The title joins two string resources with " / " between them.
        TextView tvTitle = GridViewloadingCustomeD10.this.findViewById(2131362310);
        tvTitle.setText(getResources().getString(2131951861)
                + " / " + getResources().getString(2131951769));
        pdfSettings = new PdfSettings();
        // PdfSettings gets a back-reference to this activity.
        pdfSettings.activity = this;
        // The two horizontal thumbnail strips get separate adapters; listener codes 2 and 4 tell
        // ThumbnailListener which strip fired.
        rvSpacing.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvSpacing.setHasFixedSize(true);
        ThumbnailAdapter spacingAdapter = new ThumbnailAdapter(this);
        rvSpacing.setAdapter(spacingAdapter);
        spacingAdapter.listener = new ThumbnailListener(this, 2);
        rvMargin.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvMargin.setHasFixedSize(true);
        ThumbnailAdapter marginAdapter = new ThumbnailAdapter(this);
        rvMargin.setAdapter(marginAdapter);
        marginAdapter.listener = new ThumbnailListener(this, 4);
        cbAutoRotate.setOnCheckedChangeListener(new AutoRotateListener(this, 2));
        cbIncludeName.setOnCheckedChangeListener(new IncludeNameListener(this, savedInstanceState));
        // Both seek bars allow 0 to 10 and start at 2; SeekBarListener codes 0 and 1 tell spacing
        // and margin apart.
        seekBarSpacing.setMax(10);
        seekBarSpacing.setProgress(2);
        seekBarSpacing.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        seekBarMargin.setMax(10);
        seekBarMargin.setProgress(2);
        seekBarMargin.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
        int density;
        // Reads the density from the configuration and falls back to the display metrics if that
        // read throws.
        try {
            density = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getResources().getConfiguration().densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
            density = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getResources().getDisplayMetrics().densityDpi;
        }
        // 2520 is the target width passed to the AppUtils size calculations, together with the
        // screen density.
        int targetWidth = 2520;
        logoBitmap = BitmapFactory.decodeResource(com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getResources(), 2131231302);
        int scaledWidth = AppUtils.computeTargetWidth(logoBitmap, density, targetWidth);
        int scaledHeight = AppUtils.computeTargetHeight(logoBitmap, density, targetWidth);
        // scaleBitmapToFit keeps the aspect ratio, so the logo can end up smaller than scaledWidth
        // or scaledHeight on one side.
        logoBitmap = scaleBitmapToFit(logoBitmap, scaledWidth, scaledHeight);
        // ViewClickListener codes 0, 2, 3, 4 and 5 route Save, Share, PDF selection, background
        // colour and border colour back to this activity.
        btnShare.setOnClickListener(new ViewClickListener(this, 2));
        btnSelectPdf.setOnClickListener(new ViewClickListener(this, 3));
        btnSelectBg.setOnClickListener(new ViewClickListener(this, 4));
        btnSelectBorder.setOnClickListener(new ViewClickListener(this, 5));
        btnSave.setOnClickListener(new ViewClickListener(this, 0));
        BackPressedCallback callback = new BackPressedCallback(this, 9);
        com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getBackDispatcher().addCallback(com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this, callback);
    }

    /**
     * Rejects a null or empty selection with a toast; otherwise runs the steps below in order.
     */
    public final void onCreatePdfClicked() {
        if (selectedImages == null || selectedImages.size() <= 0) {
            Toast.makeText(com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this,
                    com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getResources().getString(2131952010), Toast.LENGTH_SHORT).show();
        } else {
            // The sort runs only below API 29 and reorders selectedImages in place with comparator
            // mode 4; newer releases keep the selection order.
            if (Build.VERSION.SDK_INT < 29) {
                selectedImages.sort(new SortComparator(4));
            }
            // runOnUiThread runs the task at once when already on the main thread and queues it
            // otherwise, so UiTask 6 is not certain to finish before the click below.
            runOnUiThread(new UiTask(this, 6));
            // performClick calls btnShare's listener (ViewClickListener code 2) directly, as if
            // the user had tapped it.
            btnShare.performClick();
            // Next gets its click handler only here, so taps on it before the first successful
            // create do nothing from this class.
            btnNext.setOnClickListener(new ViewClickListener(this, 1));
        }
    }

    /**
     * Depth-first delete that stops at the first child it cannot remove and returns false for a
     * null or missing path.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursively(new File(dir, child))) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        }
        return false;
    }

    /**
     * Three separate try blocks: top-level entries of the external files root, then the whole
     * Documents tree, then the whole temp_files tree.
     */
    public final void clearCacheFiles() {
        try {
            File baseDir = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getExternalFilesDir((String) null);
            // Throws when external storage is unavailable; the catch skips only this first pass.
            String rootPath = Objects.requireNonNull(baseDir).toString();
            File baseFolder = new File(rootPath);
            String[] files = baseFolder.list();
            if (files != null) {
                for (String fileName : files) {
                    File entry = new File(baseFolder, fileName);
                    // Non-empty folders fail here and are left for the recursive passes or left on
                    // disk; the return value is not checked.
                    entry.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 🔹 Delete Documents folder
        try {
            // This Documents tree includes the Accum_PDF folder created in onCreate.
            File internalDocs = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getExternalFilesDir("Documents");
            deleteRecursively(internalDocs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 🔹 Delete temp_files folder
        try {
            File tempDir = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getExternalFilesDir("temp_files");
            deleteRecursively(tempDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotate bitmap based on EXIF orientation
     */
    public final Bitmap rotateByExif(Bitmap bmp, Uri uri) {
        Matrix mat = new Matrix();
        try {
            ExifReader exif = null;
            InputStream is = null;
            try {
                is = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getContentResolver().openInputStream(uri);
                if (is != null) {
                    exif = new ExifReader(is);
                    // EXIF orientation: 1 = normal, 6 = 90°, 3 = 180°, 8 = 270°
                    int orientation = exif.getOrientation(1);
                    switch (orientation) {
                        case 6:
                            mat.setRotate(90);
                            break;
                        case 3:
                            mat.setRotate(180);
                            break;
                        case 8:
                            mat.setRotate(270);
                            break;
                        default:
                            mat.setRotate(0);
                            break;
                    }
                }
            } finally {
                // The stream is closed in finally, so it is released even if EXIF parsing throws.
                if (is != null)
                    is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A rotation swaps the output size; for example, a 4000x3000 image tagged 6 comes back
        // 3000x4000. Filtering is on here, unlike the scaling helpers.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
    }

    public static Bitmap scaleBitmapToFit(Bitmap src, int maxWidth, int maxHeight) {
        Matrix m = new Matrix();
        RectF inputRect = new RectF(0, 0, src.getWidth(), src.getHeight());
        RectF outputRect = new RectF(0, 0, maxWidth, maxHeight);
        m.setRectToRect(inputRect, outputRect, Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
    }

    // Get base file name without extension
    public final String getBaseName(Uri uri) {
        String result = null;

        if (Objects.equals(uri.getScheme(), "content")
                || "content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Any query failure is logged and result stays null, so the path fallback below
                // takes over; the cursor is closed in finally either way.
                cursor = com.org.jvp7.accumulator_pdfcreator.GridViewloadingCustomeD10.this.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndexOrThrow("_display_name");
                    result = cursor.getString(nameIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (result == null) {
            // For a file URI such as /sdcard/pics/b.tar.gz, the text after the last '/' is
            // b.tar.gz.
            result = uri.getPath();
            // If uri.getPath() returns null, result stays null and the method returns null.
            int cut = result != null ? result.lastIndexOf('/') : 0;
            if (cut != -1 && result != null) {
                result = result.substring(cut + 1);
            }
        }

        // Remove extension
        if (result != null) {
            // Only the last extension is removed: "b.tar.gz" becomes "b.tar", and a name with no
            // dot is kept as it is.
            int dot = result.lastIndexOf(".");
            if (dot != -1) {
                result = result.substring(0, dot);
            }
        }
        return result;
    }

    /**
     * Draws fileName on one text line, centred in a bitmap 4 pixels wider than sourceBitmap and
     * just tall enough for the font plus 4 pixels.
     */
    public final Bitmap renderTextBitmap(Bitmap sourceBitmap, String fileName, float fontSize, int fontColor) {
        Typeface typeface = FontHelper.getFont(this, 2131296259);
        Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setAntiAlias(true);
        // The white ARGB set here is replaced by setColor(fontColor) below, so fontColor decides
        // the text colour.
        paint.setARGB(0xff, 0xff, 0xff, 0xff);
        paint.setStrokeWidth(0.4f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextScaleX(1.f);
        paint.setFakeBoldText(true);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        paint.setTypeface(typeface);
        // ascent() is negative, so negating it puts the baseline one ascent below the top edge;
        // for example, ascent -40 and descent 10 give a height of (int)(40 + 10 + 4) = 54.
        float baseline = -paint.ascent();
        float textWidth = paint.measureText(fileName);
        int width = 4 + sourceBitmap.getWidth();
        int height = (int) (baseline + paint.descent() + 4f);
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, com.bumptech.glide.c_2.b());
        Canvas canvas = new Canvas(resultBitmap);
        // With a 1000-pixel source, width is 1004, and a 300-pixel text starts at (1004 - 300) / 2
        // = 352; text wider than the bitmap gets a negative x and is clipped on both sides.
        float x = (width - textWidth) / 2.0F;
        canvas.drawText(fileName, x, baseline, paint);
        return resultBitmap;
    }

    /**
     * Returns the smallest rectangle that holds every pixel with non-zero alpha.
     */
    public static Bitmap cropTransparentBorders(Bitmap original) {
        int minX = original.getWidth(), minY = original.getHeight();
        int maxX = -1, maxY = -1;
        // Reads every pixel one at a time with getPixel, so the cost grows with width times
        // height.
        for (int y = 0; y < original.getHeight(); y++) {
            for (int x = 0; x < original.getWidth(); x++) {
                int alpha = 0xFF & (original.getPixel(x, y) >> 24);
                if (alpha > 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // A fully transparent bitmap never updates the bounds, so the original object is returned
        // instead of a copy.
        if (maxX < minX || maxY < minY) {
            return original;
        }
        // Bounds are inclusive, so +1 gives the size; for example, opaque pixels spanning x 2..5
        // and y 3..7 give a 4x5 crop starting at (2,3).
        return Bitmap.createBitmap(original, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    /**
     * Stretches to exactly reqWidth by reqHeight with separate x and y factors, so the aspect
     * ratio can change; 200x100 scaled to 100x100 uses factors 0.5 and 1.0.
     */
    public static Bitmap scaleBitmapExact(Bitmap src, int reqWidth, int reqHeight) {
        int width = src.getWidth();
        int height = src.getHeight();
        Matrix m = new Matrix();
        m.postScale((float) reqWidth / width, (float) reqHeight / height);
        return Bitmap.createBitmap(src, 0, 0, width, height, m, false);
    }

    /**
     * Stacks bottom under top on a canvas as wide as top.
     */
    public static Bitmap appendBitmapBelow(Bitmap top, Bitmap bottom) {
        // Fitting into top's width and bottom's own height can only shrink bottom: 1200x60 under a
        // 1000-wide top becomes 1000x50, while 500x60 keeps its size and stays at the left edge.
        bottom = scaleBitmapToFit(bottom, top.getWidth(), bottom.getHeight());
        int newWidth = top.getWidth();
        int newHeight = top.getHeight() + bottom.getHeight();
        Bitmap combined = Bitmap.createBitmap(newWidth, newHeight, com.bumptech.glide.c_2.b());
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return combined;
    }

    /**
     * Same as appendBitmapBelow, but leaves gapPx pixel rows between the two images that nothing
     * is drawn into.
     */
    public static Bitmap appendBitmapBelowWithGap(Bitmap top, Bitmap bottom, int gapPx) {
        bottom = scaleBitmapToFit(bottom, top.getWidth(), bottom.getHeight());
        int newWidth = top.getWidth();
        int newHeight = top.getHeight() + gapPx + bottom.getHeight();
        Bitmap combined = Bitmap.createBitmap(newWidth, newHeight, com.bumptech.glide.c_2.b());
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(top, 0, 0, null);
        // bottom starts at top's height plus gapPx; for example, a 300-pixel top with a 20-pixel
        // gap puts bottom at y = 320.
        canvas.drawBitmap(bottom, 0, top.getHeight() + gapPx, null);
        return combined;
    }
}
