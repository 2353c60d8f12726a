/*
 * Hosts an image-to-grid screen in an Android activity. Its public fields hold the picked images,
 * the grid size, the cell and text colours, the number-overlay flag and the views, so the listener
 * classes built with `this` in onCreate can read and change them. It also supplies bitmap helpers
 * used to build pages: cropping transparent margins, turning by EXIF orientation, scaling or
 * aspect-fitting, stacking two bitmaps with or without a gap, drawing a caption strip, and
 * splitting the URI list into per-page groups. Temporary output under the app's external files
 * area is cleared when the user backs out and again in onDestroy.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.helpers.CommonHelpers;
import app.pdf.ui.components.CellColorSelectedListener;
import app.pdf.ui.components.IncludeNumberCheckedListener;
import app.pdf.ui.components.LoadedImagesUiTask;
import app.pdf.ui.components.PdfButtonClickListener;
import app.pdf.ui.components.PreviewClickListener;
import app.pdf.ui.components.ResetClickListener;
import app.pdf.ui.components.SelectImagesClickListener;
import app.pdf.ui.components.StartClickListener;
import app.pdf.ui.components.TextColorSelectedListener;
import core.common.support.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * State holder for the grid builder; fields are public because the click, colour and checkbox
 * listeners live in another package and receive this activity instance.
 */
public class GridViewloadingPickerCustome extends AppCompatActivity {
    public RecyclerView imageList;
    public LinearLayout logoLayout;
    public LinearLayout controlsLayout;
    /**
     * showLoadedImages only proceeds when this list is non-null and non-empty.
     */
    public ArrayList<Uri> selectedUris;
    public ArrayList<File> selectedFiles;
    public Uri selectedUri;
    public AppCompatCheckBox includeNumberCheckBox;
    public TextView imageCountText;
    public TextView columnCountText;
    public TextView rowCountText;
    public TextView startButton;
    public TextView previewButton;
    public ProgressDialog loadingDialog;
    public ProgressDialog saveDialog;
    public TextView pdfButton;
    public ProgressBar progressBar;
    public AppCompatSeekBar rowsSeekBar;
    public AppCompatSeekBar columnsSeekBar;
    /**
     * Set in onCreate from a drawable and then aspect-fitted to a size derived from screen
     * density.
     */
    public Bitmap pageTemplate;
    public int selectedCount = 0;
    public int pageCount = 0;
    public boolean autoFit = true;
    public boolean borderEnabled = false;
    /**
     * Opaque white and opaque black as ARGB ints; onCreate paints the two colour swatches with
     * these.
     */
    public int cellBackgroundColor = 0xFFFFFFFF;
    public int textColor = 0xFF000000;
    /**
     * Both start at 2 to match the seek bars' initial progress; the seek bar listeners never store
     * a value below 1.
     */
    public int columns = 2;
    public int rows = 2;
    public TextView cellColorView;
    public TextView textColorView;
    public boolean transparentBackground = false;
    /**
     * Created by a field initializer, so it exists as soon as the activity object is constructed,
     * before onCreate runs.
     */
    public final ResultLauncher<Intent, ActivityResult> intentLauncher = ResultLauncher.register(this);
    public File outputFile;
    /**
     * Finds the bounding box of pixels whose alpha is above zero and crops to it. Each pixel is
     * read with getPixel, so cost grows with width times height. Example: a 10x10 bitmap with
     * visible pixels only at (2,3) and (5,7) gives minX 2, maxX 5, minY 3, maxY 7, so a 4x5 crop
     * starting at (2,3).
     */
    public final Bitmap cropToContent(Bitmap src) {
        int minX = src.getWidth(), minY = src.getHeight(), maxX = -1, maxY = -1;

        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                // The colour is a packed ARGB int; the shift is sign-extending, so the mask is
                // needed to keep alpha in 0..255.
                int alpha = (src.getPixel(x, y) >> 24) & 0xFF;
                if (alpha > 0) { // Not fully transparent
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        // A fully transparent image leaves maxX at -1 and minX at the width, so the same bitmap
        // object is returned uncropped.
        if (maxX < minX || maxY < minY) {
            return src; // fallback: return original
        }

        // Bounds are inclusive, hence the +1 on each size.
        return Bitmap.createBitmap(src, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }
    /**
     * Views are touched directly here, so call it on the main thread. The performClick call runs
     * PreviewClickListener at once, and the PDF button gets its listener only after images exist.
     */
    public final void showLoadedImages(){
        if (this.selectedUris != null && this.selectedUris.size() > 0) {
            runOnUiThread(new LoadedImagesUiTask(this));
            imageCountText.setText(getResources().getString(R.string.t, selectedUris.size()));
            previewButton.performClick();
            pdfButton.setOnClickListener(new PdfButtonClickListener(this));
        }
        else{
            Toast.makeText(this, getResources().getString(R.string.noimagesfound), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns subList views backed by the input list, so structurally changing that list
     * afterwards invalidates them. Example: 5 URIs with chunkSize 4 give ranges [0,4) and [4,5).
     * An empty list gives no chunks. chunkSize must be positive; with 0 the index never advances.
     */
    public final ArrayList<List<Uri>> chunkList(ArrayList<Uri> list, int chunkSize) {
        ArrayList<List<Uri>> chunks = new ArrayList<>();
        for (int i = 0; i < list.size(); i += chunkSize) {
            int end = Math.min(i + chunkSize, list.size());
            chunks.add(list.subList(i, end));
        }
        return chunks;
    }
    /**
     * fitBitmap keeps aspect ratio and uses the bottom's own height as the box height, so the
     * scale is never above 1. It also returns only the scaled size, without the centring offset.
     * Example: with top 1000 wide, a 2000x400 bottom becomes 1000x200, but a 500x200 bottom stays
     * 500x200. It is then drawn from x=0, leaving the rest of that band transparent.
     */
    public final Bitmap appendBitmapBelow(Bitmap top, Bitmap bottom) {
        // Fit bottom to match width of top
        Bitmap fittedBottom = fitBitmap(bottom, top.getWidth(), bottom.getHeight());

        int width = top.getWidth();
        int totalHeight = top.getHeight() + fittedBottom.getHeight();
        // A new ARGB_8888 bitmap starts fully transparent, which is what shows wherever the bottom
        // is narrower than the top.
        Bitmap combinedBitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(fittedBottom, 0, top.getHeight(), null);

        return combinedBitmap;
    }
    /**
     * Same stacking as appendBitmapBelow, with pixel transparent rows between the two images.
     * Example: top 1000x800, fitted bottom 1000x200 and pixel 20 give a 1000x1020 result with the
     * bottom drawn at y=820.
     */
    public final Bitmap appendBitmapWithGap(Bitmap top, Bitmap bottom, int pixel) {
        // Fit bottom to match width of top
        Bitmap fittedBottom = fitBitmap(bottom, top.getWidth(), bottom.getHeight());

        int width = top.getWidth();
        int totalHeight = top.getHeight() + fittedBottom.getHeight()+pixel;
        Bitmap combinedBitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(fittedBottom, 0, top.getHeight()+pixel, null);

        return combinedBitmap;
    }

    /**
     * Deletes children depth-first before the directory itself. It stops and returns false at the
     * first failure, leaving later entries in place. A null or nonexistent file also yields false.
     */
    public final boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursively(new File(file, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }
    /**
     * Three separate try blocks, so a failure in one step does not skip the others; all delete
     * results are ignored.
     */
    public final void clearTempFiles() {
        try {
            // requireNonNull throws when external storage is unavailable; the broad catch absorbs
            // it. The loop below uses a plain delete, which removes files but not non-empty
            // subdirectories.
            File tempDIR = new File(Objects.requireNonNull(getExternalFilesDir(null)).toString());
            String[] children = tempDIR.list();
            if (children != null) {
                for (String child : children) {
                    new File(tempDIR, child).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Removes the whole Documents directory, including the Accum_PDF folder that onCreate
            // creates under it.
            deleteRecursively(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
        } catch (Exception e) {
            e.printStackTrace();
        }try {
            deleteRecursively(getExternalFilesDir("temp_files"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the orientation tag from a fresh stream on the URI and maps 90, 180 and 270 to a
     * rotation. Flips, undefined values and a failed read all leave the identity matrix.
     * createBitmap moves the rotated bounds back to the origin, so a 4000x3000 image tagged 90
     * becomes 3000x4000; true enables bilinear filtering.
     */
    public final Bitmap rotateByExif(Bitmap bitmap, Uri uri) {
        Matrix matrix = new Matrix();
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            if (inputStream != null) {
                ExifInterface exif = new ExifInterface(inputStream);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(270);
                        break;
                    default:
                        matrix.setRotate(0);
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * Uses the content provider's DISPLAY_NAME for content URIs, and otherwise the last path
     * segment. Then only the last extension is removed, so "photo.final.jpg" becomes
     * "photo.final". A missing column makes getColumnIndex return -1, and the resulting exception
     * is caught, so the path fallback applies. The result is null when neither source gives a
     * name.
     */
    public final String getDisplayName(Uri uri) {
        String fileName = null;

        // Try to get file name from ContentResolver first
        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fallback: use path segment if fileName is null
        if (fileName == null) {
            fileName = uri.getPath();
            if (fileName != null) {
                int cut = fileName.lastIndexOf('/');
                if (cut != -1) {
                    fileName = fileName.substring(cut + 1);
                }
            }
        }

        // Strip extension if present
        if (fileName != null) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) {
                fileName = fileName.substring(0, dotIndex);
            }
        }

        return fileName;
    }
    /**
     * Scales each axis on its own, so aspect ratio is not kept. Example: 400x200 to 100x100 uses
     * factors 0.25 and 0.5. Filtering is off, so sampling is nearest-neighbour.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width) / imgWidth;
        float scaleHeight = ((float) height) / imgHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, false);
    }
    /**
     * Uses one uniform scale, the smaller of the two ratios. The output has the scaled size rather
     * than the box size. Example: 4000x3000 into a 1000x1000 box uses scale 0.25 and yields
     * 1000x750.
     */
    public final Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();
        m.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER
        );
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * Does not draw on the given bitmap; it only uses its width. The result is a new transparent
     * strip 4 pixels wider than that bitmap and just tall enough for one line of text. The
     * parameter textColor hides the field of the same name.
     */
    public final Bitmap drawTextOnBitmap(Bitmap bitmap, String text, float textSize, int textColor) {
        Typeface typeface = ResourcesCompat.getFont(this, R.font.cairobold);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setAntiAlias(true);
        paint.setARGB(0xff, 0xff, 0xff, 0xff);
        paint.setStrokeWidth((float) 0.4);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextScaleX(1.0f);
        paint.setFakeBoldText(true);
        paint.setTextSize(textSize);
        // Overrides the white set by setARGB above, so only the caller's colour is used.
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        // ascent is negative above the baseline, so negating it gives the baseline y that puts the
        // text's top at row 0.
        float textHeight = -paint.ascent();
        int height = (int) (textHeight + paint.descent() + (float) 4);
        int widthText = bitmap.getWidth() + 4;
        Bitmap bitmapwithtext = Bitmap.createBitmap(widthText, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapwithtext);
        // Centres horizontally. Example: bitmap width 300 and text width 100 give x = (4 + 300 -
        // 100) / 2 = 102.
        canvas.drawText(text, ((float) 4 + bitmap.getWidth() - paint.measureText(text)) / 2, textHeight, paint);
        return bitmapwithtext;
    }
    @Override
    public void onBackPressed() {
        // Temporary output is removed before leaving for the Determine screen.
        clearTempFiles();
        Intent intent = new Intent(getApplicationContext(), Determine.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        J0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(R.color.status));
        window.setStatusBarColor(getColor(R.color.navigation));
        try {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_gridviewloadingcustome);
        // The output folder lives under the Documents directory that clearTempFiles deletes, so it
        // is recreated here when missing.
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF");
        if (!dir.exists()) {
            Utils.makeDirectory(dir, true, true, true);
        }
        // Initial state: the logo and start button are shown, while the controls and PDF button
        // stay hidden until the listeners reveal them.
        logoLayout = findViewById(R.id.cusomelogo);
        logoLayout.setVisibility(View.VISIBLE);
        controlsLayout = findViewById(R.id.customecontrols);
        controlsLayout.setVisibility(View.GONE);
        startButton = findViewById(R.id.btn);
        startButton.setVisibility(View.VISIBLE);
        pdfButton = findViewById(R.id.pdfbut);
        pdfButton.setVisibility(View.GONE);
        progressBar = findViewById(R.id.custporogbar);
        progressBar.setVisibility(View.INVISIBLE);
        imageList = findViewById(R.id.gv_list);
        includeNumberCheckBox = findViewById(R.id.includencheckBox);
        includeNumberCheckBox.setChecked(false);
        RecyclerView backColorList = findViewById(R.id.custbackcolorrc);
        RecyclerView textColorList = findViewById(R.id.custtextcolorrc);

        columnsSeekBar = findViewById(R.id.cuscolumns);
        rowsSeekBar = findViewById(R.id.custrows);
        previewButton = findViewById(R.id.custpreview);
        TextView resetButton = findViewById(R.id.custreset);
        TextView selectButton = findViewById(R.id.custselectimgs);

        imageCountText = findViewById(R.id.custimgscount);
        imageCountText.setText(getResources().getString(R.string.t, 0));
        columnCountText = findViewById(R.id.custcolcount);
        columnCountText.setText(getResources().getString(R.string.c, columns));
        rowCountText = findViewById(R.id.custrowscount);
        rowCountText.setText(getResources().getString(R.string.r, rows));

        cellColorView = findViewById(R.id.custcellcolor);
        cellColorView.setBackgroundColor(cellBackgroundColor);
        textColorView = findViewById(R.id.custxtcolor);
        textColorView.setBackgroundColor(textColor);
        TextView customheader = findViewById(R.id.img_pdf);
        customheader.setText(getResources().getString(R.string.imgtopdf)+" / " + getResources().getString(R.string.custombuild));
        backColorList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        backColorList.setHasFixedSize(true);
        ColorPickerAdapter backgroundcolor = new ColorPickerAdapter(this);
        backColorList.setAdapter(backgroundcolor);
        backgroundcolor.setOnColorPickerClickListener(new CellColorSelectedListener(this));
        textColorList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        textColorList.setHasFixedSize(true);
        ColorPickerAdapter textcolor = new ColorPickerAdapter(this);
        textColorList.setAdapter(textcolor);
        textcolor.setOnColorPickerClickListener(new TextColorSelectedListener(this));

        includeNumberCheckBox.setOnCheckedChangeListener(new IncludeNumberCheckedListener(this));

        // Progress can reach 0, but the listener stores at least 1, so the effective range is 1 to
        // 10.
        columnsSeekBar.setMax(10);
        columnsSeekBar.setProgress(2);
        columnsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean b) {
                // Clamping avoids a zero-column grid when the thumb is dragged to the left end.
                columns = Math.max(p, 1);
                columnCountText.setText(getResources().getString(R.string.c,columns));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        rowsSeekBar.setMax(10);
        rowsSeekBar.setProgress(2);
        rowsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean b) {
                rows = Math.max(p, 1);
                rowCountText.setText(getResources().getString(R.string.r,rows));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // API 30 and later read real metrics from this activity's display; older versions use the
        // default display. If the service lookup returns null, metrics keep their default values.
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getDisplay().getRealMetrics(metrics);
        else {
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
            }
        }
        pageTemplate = BitmapFactory.decodeResource(getResources(), R.drawable.transparentforcust);
        // The target size comes from the template, the screen density and the constant 2520;
        // fitBitmap then scales uniformly toward it.
        int scaledWidth = CommonHelpers.scaledWidthForDensity(pageTemplate,metrics.densityDpi,2520);
        int scaledHeight = CommonHelpers.scaledHeightForDensity(pageTemplate,metrics.densityDpi,2520);
        pageTemplate = fitBitmap(pageTemplate, scaledWidth, scaledHeight);
        // Listeners are attached last, after every field they receive through `this` has been
        // assigned.
        previewButton.setOnClickListener(new PreviewClickListener(this));
        resetButton.setOnClickListener(new ResetClickListener(this));
        selectButton.setOnClickListener(new SelectImagesClickListener(this));
        startButton.setOnClickListener(new StartClickListener(this));
    }
    /**
     * Raw comparator that casts both arguments to File, so other element types throw
     * ClassCastException. Names compare by character, so "img10" sorts before "img2".
     */
    public static class FileNameComparator implements Comparator {
        @Override
        public int compare(Object f1, Object f2) {
            return ((File) f1).getName().compareTo(((File) f2).getName());
        }
    }

    @Override
    public void onDestroy() {
        // Clean up temporary files
        clearTempFiles();
        super.onDestroy();
    }

}
