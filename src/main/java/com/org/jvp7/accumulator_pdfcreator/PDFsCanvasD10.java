/*
 * Hosts a page editor that turns a picked PDF into one JPEG per page and lets the user draw, type,
 * add images, emoji, stickers, shapes, colours and watermarks over a page, then writes the edited
 * page back over its JPEG. Loading starts in handleActivityResult, which works out the file name
 * and hands copyAndRenderPdf to a BackgroundTasks worker. That method copies the PDF into app
 * storage, renders every page with PdfRenderer into zero-padded files under the temp_images
 * folder, fills pdfUriToImages and makes the first page currentBitmap, tagged with its index.
 * Saving a page overlays the editor layers on currentBitmap and overwrites that page's file, while
 * savePages sorts the list by file name before a delayed SavePagesTask. Picker results return
 * through activityLauncher, whose callback must be set before each launch.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.canvas.tools.parts.ActivityLauncher;
import editor.canvas.tools.parts.ApplyBackgroundColorTask;
import editor.canvas.tools.parts.BackgroundColorDialog;
import editor.canvas.tools.parts.BringToFrontMessage;
import editor.canvas.tools.parts.BrushDialog;
import editor.canvas.tools.parts.BrushView;
import editor.canvas.tools.parts.CanvasEditor;
import editor.canvas.tools.parts.ClearCacheOnExitTask;
import editor.canvas.tools.parts.ClearCacheOnLoadTask;
import editor.canvas.tools.parts.ColorPickerAdapter;
import editor.canvas.tools.parts.ColorSelectedCallback;
import editor.canvas.tools.parts.CopyInputUriTask;
import editor.canvas.tools.parts.DecodeSourceBitmapTask;
import editor.canvas.tools.parts.EmojiDialog;
import editor.canvas.tools.parts.LayerType;
import editor.canvas.tools.parts.PageAdapter;
import editor.canvas.tools.parts.PdfCanvasListener;
import editor.canvas.tools.parts.PermissionRationaleClickListener;
import editor.canvas.tools.parts.PickImageResultCallback;
import editor.canvas.tools.parts.PickPdfResultCallback;
import editor.canvas.tools.parts.PickWatermarkResultCallback;
import editor.canvas.tools.parts.RefreshPageAdapterMessage;
import editor.canvas.tools.parts.ResetCacheTask;
import editor.canvas.tools.parts.SaveCompleteTask;
import editor.canvas.tools.parts.SavePagesTask;
import editor.canvas.tools.parts.SelectTextClickListener;
import editor.canvas.tools.parts.SendToBackMessage;
import editor.canvas.tools.parts.SetupEditorPostTask;
import editor.canvas.tools.parts.ShapeEditorView;
import editor.canvas.tools.parts.ShowBackgroundColorProgressMessage;
import editor.canvas.tools.parts.ShowCopyingMessage;
import editor.canvas.tools.parts.ShowEncryptedPdfMessage;
import editor.canvas.tools.parts.ShowExitWarningMessage;
import editor.canvas.tools.parts.ShowExitingMessage;
import editor.canvas.tools.parts.ShowLoadErrorMessage;
import editor.canvas.tools.parts.ShowLoadFailureMessage;
import editor.canvas.tools.parts.ShowLoadStartedMessage;
import editor.canvas.tools.parts.ShowPageCountMessage;
import editor.canvas.tools.parts.ShowPagesLoadedMessage;
import editor.canvas.tools.parts.ShowRenderingStartedMessage;
import editor.canvas.tools.parts.ShowSavedPageMessage;
import editor.canvas.tools.parts.ShowSortedPagesMessage;
import editor.canvas.tools.parts.StickerDialog;
import editor.canvas.tools.parts.TextDialog;
import editor.canvas.tools.parts.TextDialogListener;
import editor.canvas.tools.parts.TextOptionsListener;
import editor.canvas.tools.parts.UpdatePageProgressMessage;
import editor.canvas.tools.parts.UpdateSourcePreviewMessage;
import editor.canvas.tools.parts.WatermarkMultipleClickListener;
import editor.canvas.tools.parts.WatermarkSoloClickListener;
import editor.canvas.tools.parts.tasks.BackgroundTasks;
import editor.canvas.tools.parts.templates.Template;
import editor.canvas.tools.parts.templates.TemplateAdapter;
import editor.canvas.tools.parts.watermark.WatermarkSettings;
import helpers.ui.toast.util.ToastHelper;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

public class PDFsCanvasD10 extends BaseActivity implements PdfCanvasListener, View.OnClickListener, BrushDialog.Listener, EmojiDialog.Listener, BackgroundColorDialog.Listener, ShapeEditorView.Listener, StickerDialog.Listener, TemplateAdapter.TemplateListener, PageAdapter.Listener {
    /**
     * Index put into the editor source's tag after the first page loads; the save button reads
     * that tag to name the output file, so 0 maps to 0001.jpeg.
     */
    public static final int DEFAULT_ZERO = 0;

    /**
     * One launcher shared by every picker here; each caller sets callback just before calling the
     * launcher, so a result goes to whichever callback was set last.
     */
    public final ActivityLauncher<Intent, ActivityResult> activityLauncher = ActivityLauncher.register(this);
    public CanvasEditor photoEditor;
    /**
     * Editor view whose source image shows the current page; the whole view, layers included, is
     * drawn into a bitmap when a page is saved.
     */
    public Photo_Editor_View_Atelier mEditorx;
    /**
     * Starting page background, taken from the sky-blue picker colour and applied to the editor
     * source in onCreate.
     */
    public int backgroundColor;
    public File fileTemp;
    /**
     * bimx holds the most recently decoded image, either the first rendered page or a picked
     * photo; currentBitmap is the page image that a save overlays onto and whose size the captured
     * layers are scaled to.
     */
    public Bitmap bimx, currentBitmap = null;
    /**
     * First page after rotateBitmapByExif; it becomes currentBitmap once loading finishes.
     */
    public Bitmap bimxscaled;
    /**
     * Display name of the picked PDF, set before copyAndRenderPdf runs because that method builds
     * the path of the temporary copy from it.
     */
    public String fileName;
    /**
     * Counts IMAGE layers: onItemAdded appends one entry per added image and onItemRemoved drops
     * one.
     */
    public ArrayList<LayerType> selectedItems;
    public Bitmap mBitmapx;
    public Bitmap pageBitmap;
    /**
     * Last captured layer image; after a save it holds the copy scaled to the page size.
     */
    public Bitmap canvasBitmap;
    public RecyclerView mEditorColorPickerRecyclerx;
    public BrushDialog mBrushDialogx;
    public EmojiDialog mEmojiBottomDialogx;
    public StickerDialog mStickerBottomDialogx;
    public ShapeEditorView mShapesBottomDialogx;
    public BackgroundColorDialog mBackgroundColorBottomDialogx;
    /**
     * File URIs of the rendered page JPEGs, in render order while loading and sorted by file name
     * before saving; it is cleared when a new PDF is loaded, when loading fails and when the
     * activity exits.
     */
    public ArrayList<Uri> pdfUriToImages;
    /**
     * Rebuilt over pdfUriToImages after each load that produced at least one page.
     */
    public PageAdapter pdfPageAdapter;
    public RelativeLayout canvaspdfmainview;
    public LinearLayout canvasrecypdf;
    public int maxBrush = 60;
    public int initialBrush = 15;
    public RecyclerView canvaspdfrecycler;
    /**
     * Must be set before a result with request code 1149 arrives, because that branch reads its
     * path straight away.
     */
    public Uri selectedFileUri;
    public ProgressDialog progressDialog;
    public double average = 0.2, p25 = 0.5, p50 = 0.5;
    public ScrollView canvasatlview;
    public TextView canvpdfselect;
    public ProgressBar pdcanvloadprogbar;
    public ProgressDialog progressDialog02;
    public AppCompatTextView pgnumberodcanv;
    /**
     * True for the first three PDF picks counted in prefs and false afterwards; set just before
     * openFilePicker.
     */
    public boolean showRationale = false;
    /**
     * Private preferences file that holds the howmanycantwo counter read by the load button.
     */
    public SharedPreferences prefs;
    public SeekBar sizeSeekBar;
    /**
     * Latest seek bar value, kept at 1 or more by the listener in onCreate.
     */
    public int zoomProgress = 50;
    public int currentPage = 0;

    /**
     * Builds the window and views, removes files left from an earlier session, wires every toolbar
     * button to onClick and each bottom dialog to this activity, then builds the CanvasEditor over
     * the editor view. Only the PDF selection screen is visible at first; the page list and the
     * editor stay hidden until a PDF loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Needed so the navigation and status bar colours set below take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(R.color.status));
        window.setStatusBarColor(getColor(R.color.navigation));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            /* If you use R+ (API level 30+) */
            window.setDecorFitsSystemWindows(true);
        }
        setContentView(R.layout.activitypdfs_canvas);
        // Landscape runs full screen and portrait clears the flag; onConfigurationChanged repeats
        // the same rule after rotation.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        canvaspdfmainview = findViewById(R.id.canvaspdfmainview);
        canvasrecypdf = findViewById(R.id.canvasrecypdf);
        canvasatlview = findViewById(R.id.canvasatlview);
        canvpdfselect = findViewById(R.id.canvpdfselect);

        canvaspdfmainview.setVisibility(View.VISIBLE);
        canvasrecypdf.setVisibility(View.GONE);
        canvasatlview.setVisibility(View.GONE);

        canvaspdfrecycler = findViewById(R.id.canvaspdfrecy);
        pdcanvloadprogbar = findViewById(R.id.pdcanvloadprogbar);
        pdcanvloadprogbar.setVisibility(View.GONE);
        // Hidden until the page colour tool shows it together with the colour picker.
        sizeSeekBar = findViewById(R.id.pdcansize);
        sizeSeekBar.setVisibility(View.GONE);
        prefs = getSharedPreferences("howmanytimescan", MODE_PRIVATE);
        pgnumberodcanv = findViewById(R.id.pgnumberodcanv);
        try {
            // Any failure here is printed and ignored so the rest of setup still runs.
            c.b.a.b_2.d(this).c();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache reset and clearTempFiles run at startup so files from an earlier session
        // cannot mix with pages from a new load.
        new BackgroundTasks.Worker().execute(new ResetCacheTask(PDFsCanvasD10.this));
        if (pdfUriToImages != null) {
            pdfUriToImages.clear();
        }
        pdfUriToImages = new ArrayList<>();
        clearTempFiles();
        canvpdfselect.setOnClickListener(new SelectTextClickListener(this));
        // Range 0 to 100, starting at 50 to match the zoomProgress default.
        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(50);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps 0 up to 1 so zoomProgress is never zero; the toast shows the clamped
                // value.
                progress = Math.max(progress, 1);
                zoomProgress = progress;
                ToastHelper.show(PDFsCanvasD10.this, String.valueOf(zoomProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // selectedItems starts empty; only IMAGE layer events change it.
        if (selectedItems != null) {
            selectedItems.clear();
        }
        selectedItems = new ArrayList<>();
        // The same sky-blue colour is restored by the refresh button.
        backgroundColor = getColor(R.color.sky_blue_color_picker);
        mEditorx = findViewById(R.id.pdcanphotoEditorView);
        mEditorx.getSource().setBackgroundColor(backgroundColor);
        LinearLayoutManager linearLayoutManager01 = new LinearLayoutManager(PDFsCanvasD10.this, LinearLayoutManager.HORIZONTAL, false);
        mEditorColorPickerRecyclerx = findViewById(R.id.add_text_color_picker_recycler_view);
        mEditorColorPickerRecyclerx.setLayoutManager(linearLayoutManager01);
        mEditorColorPickerRecyclerx.setHasFixedSize(true);
        // Hidden until the page colour tool is tapped.
        mEditorColorPickerRecyclerx.setVisibility(View.GONE);

        //button clicks
        findViewById(R.id.addphoto).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
        findViewById(R.id.imgSave).setOnClickListener(this);
        findViewById(R.id.imgRedo).setOnClickListener(this);
        findViewById(R.id.imgUndo).setOnClickListener(this);
        findViewById(R.id.imgRefresh).setOnClickListener(this);
        findViewById(R.id.imgBgcolor).setOnClickListener(this);
        findViewById(R.id.sendtoback).setOnClickListener(this);
        findViewById(R.id.bringtofront).setOnClickListener(this);
        findViewById(R.id.brush).setOnClickListener(this);
        findViewById(R.id.eraser).setOnClickListener(this);
        findViewById(R.id.text).setOnClickListener(this);
        findViewById(R.id.emoji).setOnClickListener(this);
        findViewById(R.id.sticker).setOnClickListener(this);
        findViewById(R.id.shapes).setOnClickListener(this);
        findViewById(R.id.pgcolor).setOnClickListener(this);
        findViewById(R.id.watermarkk).setOnClickListener(this);
        findViewById(R.id.loadpdffrcanv).setOnClickListener(this);
        findViewById(R.id.pdcansave).setOnClickListener(this);

        // Each dialog is created once and reused for later taps; its listener points back to this
        // activity, which implements the matching Listener interface in the class header.
        mBrushDialogx = new BrushDialog();
        mBrushDialogx.listener = this;
        mEmojiBottomDialogx = new EmojiDialog();
        mStickerBottomDialogx = new StickerDialog();
        mStickerBottomDialogx.listener = this;
        mBackgroundColorBottomDialogx = new BackgroundColorDialog();
        mBackgroundColorBottomDialogx.listener = this;
        mShapesBottomDialogx = new ShapeEditorView();
        mShapesBottomDialogx.listener = this;
        mEmojiBottomDialogx.listener = this;

        // scalable is set on the builder before build, so the editor is created with it.
        CanvasEditor.Builder builder = new CanvasEditor.Builder(this, mEditorx);
        builder.scalable = true;
        photoEditor = builder.build();
        photoEditor.listener = this;
    }

    /**
     * Dispatches toolbar taps by view id. Most tools first turn drawing mode off so the previous
     * brush does not keep painting; only the brush button turns it on, and undo, redo, layer
     * order, load and page save leave it as it is.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addphoto) {
            // Without the read permission nothing is launched, and the tap only leaves drawing
            // mode.
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The callback is set right before launching so the picked image goes to
                // PickImageResultCallback rather than to the handler of the previous picker.
                activityLauncher.callback = new PickImageResultCallback(PDFsCanvasD10.this);
                activityLauncher.launcher.a(intent, null);
            }
            photoEditor.setDrawingMode(false);
        } else if (v.getId() == R.id.imgClose) {
            onBackPressed();
        } else if (v.getId() == R.id.imgSave) {
            photoEditor.setDrawingMode(false);
            savePages();
        } else if (v.getId() == R.id.imgRedo) {
            photoEditor.redo();
        } else if (v.getId() == R.id.imgUndo) {
            photoEditor.undo();
        } else if (v.getId() == R.id.imgRefresh) {
            // Restores the default page colour and removes every layer added through the editor.
            mEditorx.getSource().setBackgroundColor(getColor(R.color.sky_blue_color_picker));
            photoEditor.setDrawingMode(false);
            photoEditor.clearAll();
        } else if (v.getId() == R.id.imgBgcolor) {
            photoEditor.setDrawingMode(false);
            if (!mBackgroundColorBottomDialogx.G()) {
                mBackgroundColorBottomDialogx.F0(J(), mBackgroundColorBottomDialogx.c1);
            }
        } else if (v.getId() == R.id.sendtoback) {
            // Layer ordering is handed to runOnUiThread messages instead of being done inline.
            runOnUiThread(new SendToBackMessage(this));
        } else if (v.getId() == R.id.bringtofront) {
            runOnUiThread(new BringToFrontMessage(this));
        } else if (v.getId() == R.id.brush) {
            photoEditor.setDrawingMode(true);
            if (!mBrushDialogx.G()) {
                mBrushDialogx.F0(J(), mBrushDialogx.c1);
            }
        } else if (v.getId() == R.id.eraser) {
            photoEditor.setDrawingMode(false);
            photoEditor.startEraser();
        } else if (v.getId() == R.id.text) {
            photoEditor.setDrawingMode(false);
            TextDialog.show(this).listener = new TextDialogListener(PDFsCanvasD10.this);
        } else if (v.getId() == R.id.emoji) {
            photoEditor.setDrawingMode(false);
            if (!mEmojiBottomDialogx.G()) {
                mEmojiBottomDialogx.F0(J(), mEmojiBottomDialogx.c1);
            }
        } else if (v.getId() == R.id.sticker) {
            photoEditor.setDrawingMode(false);
            if (!mStickerBottomDialogx.G()) {
                mStickerBottomDialogx.F0(J(), mStickerBottomDialogx.c1);
            }
        } else if (v.getId() == R.id.shapes) {
            photoEditor.setDrawingMode(false);
            if (!mShapesBottomDialogx.G()) {
                mShapesBottomDialogx.F0(J(), mShapesBottomDialogx.c1);
            }
        } else if (v.getId() == R.id.pgcolor) {
            photoEditor.setDrawingMode(false);
            // A new adapter is made on every tap; the picker and the size seek bar are shown and
            // hidden together, and picked colours reach this activity through
            // ColorSelectedCallback.
            ColorPickerAdapter colorPickerColorAdapter = new ColorPickerAdapter(this);
            if (mEditorColorPickerRecyclerx.getVisibility() == View.GONE) {
                mEditorColorPickerRecyclerx.setAdapter(colorPickerColorAdapter);
                mEditorColorPickerRecyclerx.setVisibility(View.VISIBLE);
                sizeSeekBar.setVisibility(View.VISIBLE);
            } else {
                mEditorColorPickerRecyclerx.setAdapter(null);
                mEditorColorPickerRecyclerx.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
            }
            colorPickerColorAdapter.listener = new ColorSelectedCallback(PDFsCanvasD10.this);
        } else if (v.getId() == R.id.watermarkk) {
            photoEditor.setDrawingMode(false);
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activityLauncher.callback = new PickWatermarkResultCallback(PDFsCanvasD10.this);
                activityLauncher.launcher.a(intent, null);
            }
        } else if (v.getId() == R.id.loadpdffrcanv) {
            // Without the permission, either an explanation dialog is shown whose OK button is
            // handled by PermissionRationaleClickListener, or the permission is requested directly
            // with request code 1; the picker opens only when permission is already granted.
            if (b.h.c.a_2.a(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //show dialog with yes resulting in triggering of request permissions
                    b.b.c.d_2.a_2 builder = new b.b.c.d_2.a_2(PDFsCanvasD10.this);
                    builder.a.n = true;
                    String title = getResources().getString(R.string.storagepermdialtitle);
                    builder.a.g = title;
                    builder.g(getResources().getString(R.string.ok), new PermissionRationaleClickListener(PDFsCanvasD10.this));
                    b.b.c.d_2 alertDialog = builder.a();
                    alertDialog.show();
                } else {
                    b.h.b.a_2.b(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            } else {
                // Counter example: a stored 0, 1 or 2 is raised by one and showRationale becomes
                // true; once it reaches 3 it stays there and showRationale is false.
                int num = prefs.getInt("howmanycantwo", 0);
                if (num <= 2) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("howmanycantwo", num + 1);
                    editor.apply();
                    showRationale = true;
                } else {
                    showRationale = false;
                }
                openFilePicker();
            }
        } else if (v.getId() == R.id.pdcansave) {
            // Saves the page shown in the editor: the selection, background colour and source
            // image are cleared first, so drawing the view captures only the added layers on a
            // transparent bitmap.
            mEditorx.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            photoEditor.clearSelection();
            mEditorx.getSource().setBackgroundColor(0);
            mEditorx.getSource().setImageResource(R.drawable.transparent);
            // Page index taken from the source tag; it must already be an Integer, as set to
            // DEFAULT_ZERO after loading, or the cast fails.
            int pototonum = (Integer) mEditorx.getSource().getTag();
            Bitmap bitmapOG = currentBitmap;
            mEditorx.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The capture is made at the view's on-screen size and then stretched in each axis on
            // its own to currentBitmap's size so the layers line up with the page; a 1080 by 1400
            // view over a 1428 by 1848 page scales by about 1.32 both ways.
            canvasBitmap = Bitmap.createBitmap(mEditorx.getWidth(), mEditorx.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            mEditorx.draw(canvas);
            canvas.save();
            Bitmap toPass = scaleBitmap(canvasBitmap, currentBitmap.getWidth(), currentBitmap.getHeight());
            canvasBitmap = toPass;
            // The result is the page with the layers on top, sized like currentBitmap.
            Bitmap combsd = overlayBitmaps(bitmapOG, toPass);
            String outputdir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;
            File f = new File(outputdir, "Accum_PDF_Temp_files/pdfcanv/temp_images/");//Creates app specific folder
            if (!f.exists()) {
                f.mkdirs();
            }
            // Same zero padding as copyAndRenderPdf, so the save overwrites the page's own JPEG:
            // index 0 gives 0001.jpeg, 9 gives 0010.jpeg and 99 gives 0100.jpeg.
            String formatNo = "";
            if (pototonum < 9) {
                formatNo = "000" + (pototonum + 1) + ".jpeg";
            } else if (pototonum < 99) {
                formatNo = "00" + (pototonum + 1) + ".jpeg";
            } else if (pototonum < 999) {
                formatNo = "0" + (pototonum + 1) + ".jpeg";
            } else {
                formatNo = (pototonum + 1) + ".jpeg";
            }
            // The old page file is deleted first, then a new stream writes the merged page at JPEG
            // quality 100.
            File deletingfileOG = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF_Temp_files/pdfcanv/temp_images/", formatNo);
            if (deletingfileOG.exists()) {
                deletingfileOG.delete();
            }

            File fOriginal = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF_Temp_files/pdfcanv/temp_images/", formatNo);
            FileOutputStream fo = null;
            try {
                fo = new FileOutputStream(fOriginal);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (combsd != null) {
                combsd.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            }
            if (fo != null) {
                try {
                    fo.flush();
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // SaveCompleteTask and ShowSavedPageMessage run only after the file is flushed and
            // closed; the message receives the page index.
            new BackgroundTasks.Worker().execute(new SaveCompleteTask(PDFsCanvasD10.this));
            runOnUiThread(new ShowSavedPageMessage(this, pototonum));
        }
    }

    @Override
    public void onLayerClicked(LayerType layerType) {

    }

    /**
     * Disables the toolbar buttons while work runs; the list covers each button registered in
     * onCreate except pdcansave, and each view must be an AppCompatImageView because of the
     * declared type.
     */
    public final void disableToolButtons() {
        AppCompatImageView addimage, imgClose, imgSave, imgRedo, imgUndo, imgRefresh, imgBgcolor, imgSend, imgbring, imgpaint, imgeras, imgtext, imgemoji, imgsticker, imgshapes, imgpgcolor, imgwatermr, imgplus;
        addimage = findViewById(R.id.addphoto);
        addimage.setEnabled(false);
        imgClose = findViewById(R.id.imgClose);
        imgClose.setEnabled(false);
        imgSave = findViewById(R.id.imgSave);
        imgSave.setEnabled(false);
        imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setEnabled(false);
        imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setEnabled(false);
        imgRefresh = findViewById(R.id.imgRefresh);
        imgRefresh.setEnabled(false);
        imgBgcolor = findViewById(R.id.imgBgcolor);
        imgBgcolor.setEnabled(false);
        imgSend = findViewById(R.id.sendtoback);
        imgSend.setEnabled(false);
        imgbring = findViewById(R.id.bringtofront);
        imgbring.setEnabled(false);
        imgpaint = findViewById(R.id.brush);
        imgpaint.setEnabled(false);
        imgeras = findViewById(R.id.eraser);
        imgeras.setEnabled(false);
        imgtext = findViewById(R.id.text);
        imgtext.setEnabled(false);
        imgemoji = (AppCompatImageView) findViewById(R.id.emoji);
        imgemoji.setEnabled(false);
        imgsticker = findViewById(R.id.sticker);
        imgsticker.setEnabled(false);
        imgshapes = (AppCompatImageView) findViewById(R.id.shapes);
        imgshapes.setEnabled(false);
        imgpgcolor = (AppCompatImageView) findViewById(R.id.pgcolor);
        imgpgcolor.setEnabled(false);
        imgwatermr = findViewById(R.id.watermarkk);
        imgwatermr.setEnabled(false);
        imgplus = findViewById(R.id.loadpdffrcanv);
        imgplus.setEnabled(false);
    }

    /**
     * Mirror of disableToolButtons over the same eighteen views; the two lists have to change
     * together when a tool is added.
     */
    public final void enableToolButtons() {
        AppCompatImageView addimage, imgClose, imgSave, imgRedo, imgUndo, imgRefresh, imgBgcolor, imgSend, imgbring, imgpaint, imgeras, imgtext, imgemoji, imgsticker, imgshapes, imgpgcolor, imgwatermr, imgplus;
        addimage = findViewById(R.id.addphoto);
        addimage.setEnabled(true);
        imgClose = findViewById(R.id.imgClose);
        imgClose.setEnabled(true);
        imgSave = findViewById(R.id.imgSave);
        imgSave.setEnabled(true);
        imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setEnabled(true);
        imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setEnabled(true);
        imgRefresh = findViewById(R.id.imgRefresh);
        imgRefresh.setEnabled(true);
        imgBgcolor = findViewById(R.id.imgBgcolor);
        imgBgcolor.setEnabled(true);
        imgSend = findViewById(R.id.sendtoback);
        imgSend.setEnabled(true);
        imgbring = findViewById(R.id.bringtofront);
        imgbring.setEnabled(true);
        imgpaint = findViewById(R.id.brush);
        imgpaint.setEnabled(true);
        imgeras = findViewById(R.id.eraser);
        imgeras.setEnabled(true);
        imgtext = findViewById(R.id.text);
        imgtext.setEnabled(true);
        imgemoji = (AppCompatImageView) findViewById(R.id.emoji);
        imgemoji.setEnabled(true);
        imgsticker = findViewById(R.id.sticker);
        imgsticker.setEnabled(true);
        imgshapes = (AppCompatImageView) findViewById(R.id.shapes);
        imgshapes.setEnabled(true);
        imgpgcolor = (AppCompatImageView) findViewById(R.id.pgcolor);
        imgpgcolor.setEnabled(true);
        imgwatermr = findViewById(R.id.watermarkk);
        imgwatermr.setEnabled(true);
        imgplus = findViewById(R.id.loadpdffrcanv);
        imgplus.setEnabled(true);
    }

    /**
     * With scaledBase the bitmap is stretched to the editor view's current size, ignoring aspect
     * ratio, and added through addImage; the view must be laid out, since a zero width or height
     * makes createScaledBitmap throw. Otherwise the bitmap replaces the source image, fitted and
     * centred. Either way drawing mode ends.
     */
    @Override
    public void setBackgroundImage(final Bitmap bitmap, final boolean scaledBase) {
        if (scaledBase) {
            final Bitmap imagex = Bitmap.createScaledBitmap(bitmap, mEditorx.getWidth(), mEditorx.getHeight(), false);
            photoEditor.addImage(imagex);
        } else {
            mEditorx.getSource().setImageBitmap(bitmap);
            mEditorx.getSource().setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        photoEditor.setDrawingMode(false);
    }

    /**
     * When asPageBackground is true the editor source's background is painted, then, if a page is
     * loaded, the pixel at (1, 1) of currentBitmap is sampled and handed to
     * ApplyBackgroundColorTask after a progress message; the page must be at least 2 by 2 pixels
     * for that read. When false the colour only goes to the brush, if one exists.
     */
    @Override
    public void onColorChanged(int color, boolean asPageBackground) {
        if (asPageBackground) {
            mEditorx.getSource().setBackgroundColor(color);
            Bitmap bitmap = currentBitmap;
            if (bitmap == null) {
                return;
            }
            int firstPixel = bitmap.getPixel(1, 1);
            runOnUiThread(new ShowBackgroundColorProgressMessage(this));
            new BackgroundTasks.Worker().execute(new ApplyBackgroundColorTask(this, firstPixel));
        } else {
            BrushView brushView = photoEditor.brushView;
            if (brushView != null) {
                brushView.setBrushColor(color);
            }
        }
    }

    /**
     * Entered text is added through addEmoji, so it lands as the same kind of layer as an emoji.
     */
    @Override
    public void onTextEntered(String text) {
        photoEditor.addEmoji(text);
        photoEditor.setDrawingMode(false);
    }

    /**
     * The picked bitmap is shrunk to a fifth in each direction with its aspect kept, so 1000 by
     * 800 becomes 200 by 160, then added as a layer.
     */
    @Override
    public void onBitmapSelected(Bitmap imagePath) {
        Bitmap resized = fitBitmapToSize(imagePath, imagePath.getWidth() / 5, imagePath.getHeight() / 5);
        photoEditor.addImage(resized);
        photoEditor.setDrawingMode(false);
    }

    @Override
    public void setBrushSize(final int size) {
        photoEditor.setBrushSize(size);
    }

    /**
     * Same as onBitmapSelected but to a quarter: 1200 by 900 becomes 300 by 225.
     */
    @Override
    public void applyQuarterSizeBitmap(Bitmap bitmap) {
        Bitmap resized = fitBitmapToSize(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4);
        photoEditor.addImage(resized);
        photoEditor.setDrawingMode(false);
    }

    @Override
    public void onOpacityChanged(final int opacity) {
        photoEditor.setOpacity(opacity);
    }

    /**
     * Reopens the text dialog filled with the view's current text and colour; TextOptionsListener
     * receives the view so the edit applies to that layer.
     */
    @Override
    public void onEditTextRequested(View view, String text, int colorCode) {
        TextDialog.showWithText(this, text, colorCode).listener = new TextOptionsListener(this, view);
    }

    @Override
    public void onTemplateSelected(Template template) {

    }

    /**
     * Leaves only when photoEditor.canExit() allows it; otherwise it shows a warning and stays. On
     * exit the page list, caches and temp files are cleared before moving to PDF_WorxD10, and
     * exitHandler.release() runs after finish.
     */
    @Override
    public void onBackPressed() {
        photoEditor.setDrawingMode(false);
        if (!photoEditor.canExit()) {
            runOnUiThread(new ShowExitWarningMessage(this));
        } else {
            if (pdfUriToImages != null) {
                pdfUriToImages.clear();
            }
            runOnUiThread(new ShowExitingMessage(this));
            try {
                c.b.a.b_2.d(this).c();
            } catch (Exception e) {
                e.printStackTrace();
            }
            new BackgroundTasks.Worker().execute(new ClearCacheOnExitTask(PDFsCanvasD10.this));
            clearTempFiles();
            startActivity(new Intent(PDFsCanvasD10.this, PDF_WorxD10.class));
            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
            exitHandler.release();
        }
    }

    /**
     * Only IMAGE layers are tracked; other layer types leave selectedItems unchanged.
     */
    @Override
    public void onItemAdded(LayerType layerType, int index) {
        if (layerType == LayerType.IMAGE) {
            selectedItems.add(LayerType.IMAGE);
        }
    }

    @Override
    public void onItemDeleted(LayerType layerType) {

    }

    @Override
    public void onItemRemoved(LayerType layerType, int index) {
        // ArrayList.remove(Object) drops one IMAGE entry and does nothing when none remain.
        if (layerType == LayerType.IMAGE) {
            selectedItems.remove(LayerType.IMAGE);
        }
    }

    /**
     * Single-file, openable PDF pick whose result goes to PickPdfResultCallback.
     */
    public final void openFilePicker() {
        Intent selectPDFFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectPDFFileIntent.setType("application/pdf");
        selectPDFFileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        selectPDFFileIntent.setAction(Intent.ACTION_GET_CONTENT);
        selectPDFFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        activityLauncher.callback = new PickPdfResultCallback(this);
        activityLauncher.launcher.a(selectPDFFileIntent, null);
    }

    /**
     * Keeps the fullscreen rule from onCreate after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Routes picker results by request code, and anything other than RESULT_OK with data is
     * ignored: 183 loads a PDF, 549 decodes a picked image, 598 asks how to apply a watermark, and
     * 1149 copies the result into selectedFileUri's file.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 183: {
                    // A new load first drops the old page list, empties the page recycler and
                    // clears cached data so pages of the previous PDF cannot show up.
                    if (pdfUriToImages != null) {
                        pdfUriToImages.clear();
                    }
                    pdfUriToImages = new ArrayList<>();
                    if (canvaspdfrecycler != null) {
                        canvaspdfrecycler.removeAllViews();
                        canvaspdfrecycler.setAdapter(null);
                    }
                    try {
                        c.b.a.b_2.d(this).c();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new BackgroundTasks.Worker().execute(new ClearCacheOnLoadTask(this));
                    c.f.b.h.c_2.a(getApplicationContext());
                    // The name comes from the provider's _display_name column for content URIs, or
                    // else from the text after the last slash of the URI path; File.getName then
                    // strips any remaining folders, so a path ending in docs/report.pdf gives
                    // report.pdf.
                    Uri pdfUri = data.getData();
                    File externalFilesDir = getExternalFilesDir(null);
                    Objects.requireNonNull(externalFilesDir);
                    String outputFolder = externalFilesDir.toString();
                    if (pdfUri != null) {
                        String displayName = null;
                        if (Objects.equals(pdfUri.getScheme(), "content") || pdfUri.getScheme().equals("content")) {
                            try (Cursor cursor = getContentResolver().query(pdfUri, null, null, null, null)) {
                                if (cursor != null && cursor.moveToFirst()) {
                                    displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (displayName == null) {
                            displayName = pdfUri.getPath();
                            int cut = 0;
                            if (displayName != null) {
                                cut = displayName.lastIndexOf('/');
                            }
                            if (cut != -1 && displayName != null) {
                                displayName = displayName.substring(cut + 1);
                            }
                        }
                        if (displayName != null) {
                            displayName = new File(displayName).getName();
                        }
                        // fileName must be set before the worker starts because copyAndRenderPdf
                        // reads it to name the copy.
                        fileName = displayName;
                        runOnUiThread(new ShowLoadStartedMessage(this));
                        // copyAndRenderPdf is handed to the worker and reports progress back
                        // through runOnUiThread messages.
                        new BackgroundTasks.Worker().execute(() -> copyAndRenderPdf(outputFolder, pdfUri));
                    }
                    break;
                }
                case 549:
                    try {
                        Uri selectedUri = data.getData();
                        if (selectedUri != null) {
                            // The image is decoded mutable into bimx here, and
                            // DecodeSourceBitmapTask receives the URI to decode it again in the
                            // worker.
                            InputStream inputStream = getContentResolver().openInputStream(selectedUri);
                            //Create bitmap from input stream
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            bimx = BitmapFactory.decodeStream(inputStream, null, options);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            new BackgroundTasks.Worker().execute(new DecodeSourceBitmapTask(PDFsCanvasD10.this, selectedUri));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 598: {
                    Uri selectedwatUri = data.getData();
                    if (selectedwatUri != null) {
                        // Asks whether the watermark is placed once or repeated; both click
                        // listeners receive the picked URI.
                        b.b.c.d_2.a_2 wbuilder = new b.b.c.d_2.a_2(PDFsCanvasD10.this);
                        wbuilder.g(getResources().getString(R.string.watermarksolo), new WatermarkSoloClickListener(PDFsCanvasD10.this, selectedwatUri));
                        wbuilder.e(getResources().getString(R.string.watermarkmultiple), new WatermarkMultipleClickListener(PDFsCanvasD10.this, selectedwatUri));
                        AlertController.b_2 params = wbuilder.a;
                        params.n = true;
                        params.c = android.R.drawable.ic_dialog_info;
                        wbuilder.i();
                    }
                    break;
                }
                case 1149: {
                    // The target file comes from selectedFileUri's path; requireNonNull throws if
                    // that path is null.
                    String newtempFiletitle01x = selectedFileUri.getPath();
                    Objects.requireNonNull(newtempFiletitle01x);
                    File copiedFile = new File(newtempFiletitle01x);
                    runOnUiThread(new ShowCopyingMessage(this));
                    new BackgroundTasks.Worker().execute(new CopyInputUriTask(PDFsCanvasD10.this, data, copiedFile));
                    break;
                }
            }
        }
    }

    // Makes every pixel that lies within the tolerance of the given colour fully transparent.
    public final Bitmap removeColorTransparency(Bitmap bitmap, int color, int tolerance) {
        // Scans every pixel in row-major order, at index y times width plus x. A pixel is cleared
        // to 0, which is transparent black, only when all four channels lie strictly inside the
        // target value plus or minus tolerance. Example: white with tolerance 10 clears channel
        // values 246 to 255, while a tolerance of 0 clears nothing. The output is a new ARGB_8888
        // bitmap, and the input keeps its pixels.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int pixelAlpha = Color.alpha(pixels[index]);
                int pixelRed = pixels[index] >> 16 & 0xff;
                int pixelGreen = pixels[index] >> 8 & 0xff;
                int pixelBlue = pixels[index] & 0xff;
                if (alpha - tolerance < pixelAlpha && pixelAlpha < alpha + tolerance
                        && red - tolerance < pixelRed && pixelRed < red + tolerance
                        && green - tolerance < pixelGreen && pixelGreen < green + tolerance
                        && blue - tolerance < pixelBlue && pixelBlue < blue + tolerance) {
                    pixels[index] = 0;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Returns a new bitmap the size of base, with overlay drawn on top from the top-left corner;
     * any part of overlay beyond base is cut off. A null base gives null, and an exception while
     * drawing returns base unchanged.
     */
    public final Bitmap overlayBitmaps(Bitmap base, Bitmap overlay) {
        if (base == null) {
            return null;
        }
        try {
            Bitmap combined = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combined);
            canvas.drawBitmap(base, 0, 0, null);
            canvas.drawBitmap(overlay, 0, 0, null);
            canvas.save();
            canvas.restore();
            return combined;
        } catch (Exception e) {
            e.printStackTrace();
            return base;
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or less. The output file is opened even when the
     * input stream is null, which leaves an empty file; IOExceptions are printed rather than
     * thrown, so the caller learns of a failure only from the file itself.
     */
    public final void copyUriToFile(File file, Uri uri, Context context) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            if (inputStream != null) {
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap with the watermark drawn over bitmap, or bitmap itself when settings or
     * bitmap is null. The watermark is scaled by RmovepagesD10.WatermarkHelper, rotated about its
     * centre (the rotated bitmap grows to its bounding box) and drawn with settings.alpha. Tiled
     * fills the whole canvas with a repeating shader; otherwise position.x and y are fractions of
     * the free space, so a 200-pixel-wide mark on a 1000-pixel page at x 0.5 starts at 400,
     * centred.
     */
    public final Bitmap drawWatermark(WatermarkSettings settings, Bitmap bitmap, Boolean tiled) {
        if (settings != null && bitmap != null) {
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Paint paint = new Paint();
            paint.setAlpha(settings.alpha);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Bitmap scaledWatermark = RmovepagesD10.WatermarkHelper.scaleWatermark(settings.bitmap, (float) settings.scale, bitmap);
            int rotation = (int) settings.position.rotation;
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, scaledWatermark.getWidth() / 2.0F, scaledWatermark.getHeight() / 2.0F);
            Bitmap rotatedWatermark = Bitmap.createBitmap(scaledWatermark, 0, 0, scaledWatermark.getWidth(), scaledWatermark.getHeight(), matrix, true);
            if (tiled) {
                paint.setShader(new BitmapShader(rotatedWatermark, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(canvas.getClipBounds(), paint);
            } else {
                canvas.drawBitmap(rotatedWatermark, (float) settings.position.x * (bitmap.getWidth() - rotatedWatermark.getWidth()),
                        (float) settings.position.y * (bitmap.getHeight() - rotatedWatermark.getHeight()), paint);
            }
            bitmap = result;
        }
        return bitmap;
    }

    /**
     * Deletes children depth first and then the folder itself; it stops and returns false at the
     * first child that cannot be deleted, and returns false for null or a path that is neither a
     * file nor a folder.
     */
    public final boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursively(new File(file, child))) {
                        return false;
                    }
                }
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Four cleanups, each in its own try so that one failure does not skip the rest: the top-level
     * entries of the app's external files folder, the page JPEG folder, then the whole Documents
     * folder and the temp_files folder recursively. The first two loops use a plain delete, which
     * removes files and empty folders only.
     */
    public final void clearTempFiles() {
        try {
            File externalFilesDir = getExternalFilesDir(null);
            Objects.requireNonNull(externalFilesDir);
            File dir = new File(externalFilesDir.toString());
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    new File(dir, child).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF_Temp_files/pdfcanv/temp_images/");
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    new File(dir, child).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //clearing the big temp files
        try {
            deleteRecursively(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deleteRecursively(getExternalFilesDir("temp_files"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio can change: 1080 by 1400 to 1428 by 1848
     * uses the factors 1.322 and 1.32.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
    }

    /**
     * Keeps the aspect ratio: setRectToRect with CENTER uses the smaller of the two factors, so
     * 1000 by 500 fitted into 200 by 200 gives 200 by 100. The output size follows only the scale,
     * so the centring offset has no effect here.
     */
    public final Bitmap fitBitmapToSize(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Fits bitmap into width by height as fitBitmapToSize does, then reads the Orientation tag
     * from the URI's stream, default 1, and rotates 180 degrees for 3, 90 for 6, 270 for 8 and not
     * at all otherwise. A read failure is printed and leaves the image unrotated. copyAndRenderPdf
     * passes the bitmap's own size, so there the fit keeps the size.
     */
    public final Bitmap rotateBitmapByExif(Bitmap bitmap, int width, int height, Uri uri) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);
        Bitmap fitted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        Matrix rotation = new Matrix();
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                int orientation = new b.l.a.a_2(inputStream).e("Orientation", 1);
                if (orientation == 3) {
                    rotation.setRotate(180.0F);
                } else if (orientation == 6) {
                    rotation.setRotate(90.0F);
                } else if (orientation == 8) {
                    rotation.setRotate(270.0F);
                } else {
                    rotation.setRotate(0.0F);
                }
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Bitmap.createBitmap(fitted, 0, 0, fitted.getWidth(), fitted.getHeight(), rotation, true);
    }

    /**
     * Sorts the pages by file name, shows the sorted message and posts SavePagesTask to the main
     * looper two seconds later; without a page list nothing happens.
     */
    public final void savePages() {
        if (pdfUriToImages != null) {
            // Zero-padded names make this order match page order for up to 9999 pages, for example
            // 0009.jpeg before 0010.jpeg.
            pdfUriToImages.sort(new PageUriComparator());
            runOnUiThread(new ShowSortedPagesMessage(this));
            new Handler(Looper.getMainLooper()).postDelayed(new SavePagesTask(this), 2000L);
        }
    }

    /**
     * Copies the picked PDF to outputFolder/fileName, opens it once with c.f.b.g.c_2 to check it,
     * then renders every page with PdfRenderer into JPEG files and loads the first page into the
     * editor. Each step reports through runOnUiThread messages; a render failure closes whatever
     * is open, clears the page list and deletes temp files.
     */
    private void copyAndRenderPdf(String outputFolder, Uri uri) {
        File tempOutputFile;
        Uri tempUriFile;
        tempOutputFile = new File(outputFolder + File.separator + fileName);
        copyUriToFile(tempOutputFile, uri, this);

        File tempFile02 = new File(outputFolder + File.separator + fileName);

        c.f.b.g.c_2 document = null;
        PdfRenderer pdfRenderer = null;
        ParcelFileDescriptor rendererFd = null;
        PdfRenderer.Page currentPdfPage = null;
        int pageCount = 0;

        if (tempFile02.exists()) {
            try {
                // The document is closed on each path, and when G() is true the encrypted-PDF
                // message is shown. Rendering sits in the finally block, so it follows this check
                // on every path, including after an IOException.
                document = c.f.b.g.c_2.O(tempFile02, c.f.b.c.a_2.c());
                document.Y(true);

                if (document.G()) {
                    document.close();
                    runOnUiThread(new ShowEncryptedPdfMessage(this));
                } else {
                    document.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

                runOnUiThread(new ShowLoadErrorMessage(this));

                try {
                    if (document != null) {
                        document.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                clearTempFiles();
            } finally {
                runOnUiThread(new ShowRenderingStartedMessage(this));

                try {
                    if (document != null) {
                        document.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // The page count is read once; it drives the loop below and the page count
                    // message.
                    rendererFd = ParcelFileDescriptor.open(tempFile02, ParcelFileDescriptor.MODE_READ_ONLY);
                    pdfRenderer = new PdfRenderer(rendererFd);
                    pageCount = pdfRenderer.getPageCount();

                    runOnUiThread(new ShowPageCountMessage(this, pageCount));

                    /**
                     int getWidth() :: Get the width of the page in points (72 points = 1 inch).
                     int getHeight(): Get the height of the page in points (72 points = 1 inch).
                     */
                    File f = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF_Temp_files/pdfcanv/temp_images/");
                    // The page JPEG folder is created if missing, since FileOutputStream does not
                    // create parent folders.
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    Bitmap bitmap = null;
                    for (int i = 0; i < pageCount; i++) {
                        PdfRenderer.Page pdfPage = pdfRenderer.openPage(i);
                        currentPdfPage = pdfPage;

                        // Bitmap size follows the page size in points, with both sides compared:
                        // above 3000 by 3000 it is 75 percent (4000 by 3200 gives 3000 by 2400),
                        // above 1500 by 1500 it is full size, above 1024 by 1024 it is doubled
                        // (1200 by 1300 gives 2400 by 2600), and smaller pages use the screen
                        // density.
                        if (pdfPage.getWidth() > 3000 && pdfPage.getHeight() > 3000) {
                            bitmap = Bitmap.createBitmap(75 * pdfPage.getWidth() / 100, 75 * pdfPage.getHeight() / 100, Bitmap.Config.ARGB_8888);

                        } else if (pdfPage.getWidth() > 1500 && pdfPage.getHeight() > 1500) {
                            bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);

                        } else if (pdfPage.getWidth() > 1024 && pdfPage.getHeight() > 1024) {
                            bitmap = Bitmap.createBitmap(200 * pdfPage.getWidth() / 100, 200 * pdfPage.getHeight() / 100, Bitmap.Config.ARGB_8888);

                        } else {
                            // small pages are sized by the screen density
                            int dpi01;
                            try {
                                DisplayMetrics metrics01 = new DisplayMetrics();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Display display01 = getDisplay();
                                    display01.getRealMetrics(metrics01);
                                } else {
                                    WindowManager wm01 = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                                    if (wm01 != null) {
                                        Display display01 = wm01.getDefaultDisplay();
                                        display01.getRealMetrics(metrics01);
                                    }
                                }
                                dpi01 = metrics01.densityDpi;
                                // Width and height times densityDpi over 180: a 612 by 792 point
                                // page at 420 dpi gives 1428 by 1848.
                                int finalWidth01 = ((pdfPage.getWidth() * dpi01) / 180);
                                int finalHeight01 = ((pdfPage.getHeight() * dpi01) / 180);
                                Bitmap bmcv01 = Bitmap.createBitmap(finalWidth01, finalHeight01, Bitmap.Config.ARGB_8888);
                                // Fitting a bitmap into its own size keeps its size.
                                bitmap = fitBitmapToSize(bmcv01, finalWidth01, finalHeight01);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // When the display metrics cannot be read, the resources'
                                // densityDpi is used with the same formula.
                                dpi01 = (int) getResources().getDisplayMetrics().densityDpi;
                                int finalWidth01 = ((pdfPage.getWidth() * dpi01) / 180);
                                int finalHeight01 = ((pdfPage.getHeight() * dpi01) / 180);
                                Bitmap bmcv01 = Bitmap.createBitmap(finalWidth01, finalHeight01, Bitmap.Config.ARGB_8888);
                                bitmap = fitBitmapToSize(bmcv01, finalWidth01, finalHeight01);
                            }

                        }
                        // create a white canvas (background) and draw the bitmap that was just created
                        Canvas canvas = new Canvas(bitmap);
                        // JPEG has no alpha, so the page is filled white before rendering to keep
                        // unpainted areas white.
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        // save the pdf page to bitmap
                        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                        //Close the pdf page
                        pdfPage.close();
                        // currentPdfPage tracks the open page so the catch block can close it, and
                        // it is cleared once the page is closed.
                        currentPdfPage = null;
                        //write the bitmap to file
                        String formatNo = "";
                        // Four-digit padding: i 0 gives 0001.jpeg, i 9 gives 0010.jpeg and i 99
                        // gives 0100.jpeg; the save button uses the same rule.
                        if (i < 9) {
                            formatNo = "000" + (i + 1) + ".jpeg";
                        } else if (i < 99) {
                            formatNo = "00" + (i + 1) + ".jpeg";
                        } else if (i < 999) {
                            formatNo = "0" + (i + 1) + ".jpeg";
                        } else {
                            formatNo = (i + 1) + ".jpeg";
                        }
                        //temp files for reading
                        tempFile02 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF_Temp_files/pdfcanv/temp_images/", formatNo);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(tempFile02);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // i is page number here
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Each page's file URI is appended in page order, then a progress message
                        // is posted.
                        tempUriFile = Uri.fromFile(tempFile02);

                        pdfUriToImages.add(tempUriFile);

                        runOnUiThread(new UpdatePageProgressMessage(this));
                    }

                    pdfRenderer.close();
                    pdfRenderer = null;
                    // Only when at least one page exists: the first JPEG is decoded mutable,
                    // rotated by its orientation tag and marked as having alpha, then becomes
                    // currentBitmap with tag 0 before SetupEditorPostTask runs on the main looper.
                    if (pdfUriToImages.size() > 0) {
                        runOnUiThread(new ShowPagesLoadedMessage(this));
                        try {
                            Uri imguri = pdfUriToImages.get(0);
                            InputStream inputStream = getContentResolver().openInputStream(imguri);
                            //Create bitmap from input stream
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            bimx = BitmapFactory.decodeStream(inputStream, null, options);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (bimx != null) {
                                bimxscaled = rotateBitmapByExif(bimx, bimx.getWidth(), bimx.getHeight(), imguri);
                                bimxscaled.setHasAlpha(true);

                                runOnUiThread(new UpdateSourcePreviewMessage(this));
                                currentBitmap = bimxscaled;
                                mEditorx.getSource().setTag(Integer.valueOf(DEFAULT_ZERO));

                                new Handler(Looper.getMainLooper()).post(new SetupEditorPostTask(this));
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The page list adapter is built over pdfUriToImages and shown through
                        // RefreshPageAdapterMessage, with this activity as its listener.
                        pdfPageAdapter = new PageAdapter(this, pdfUriToImages);
                        runOnUiThread(new RefreshPageAdapterMessage(this));
                        pdfPageAdapter.setListener(this);
                    }
                } catch (Exception ex) {
                    // Any failure after the copy closes the open page, the renderer and the
                    // descriptor in that order, shows the failure message, empties the page list
                    // and wipes temp files, so no partly rendered set is left behind.
                    ex.printStackTrace();
                    try {
                        if (currentPdfPage != null) {
                            currentPdfPage.close();
                        }
                        if (pdfRenderer != null) {
                            pdfRenderer.close();
                        }
                        if (rendererFd != null) {
                            rendererFd.close();
                        }
                    } catch (Exception closeEx) {
                        closeEx.printStackTrace();
                    }
                    runOnUiThread(new ShowLoadFailureMessage(this));
                    if (pdfUriToImages != null) {
                        pdfUriToImages.clear();
                    }

                    clearTempFiles();
                }
            }
        }
    }

    /**
     * Orders page URIs by the last segment of their path, compared as strings, which gives page
     * order with the zero-padded names. It uses a raw Comparator, so any element that is not a Uri
     * throws ClassCastException.
     */
    public static class PageUriComparator implements Comparator {
        @Override
        public int compare(Object o, Object o2) {
            Uri asU = (Uri) o;
            Uri asU2 = (Uri) o2;
            String substx = asU.getPath();
            // A path with no slash is compared whole.
            int lSIO = substx.lastIndexOf('/');
            if (lSIO != -1) {
                substx = substx.substring(lSIO + 1);
            }

            String substx2 = asU2.getPath();
            int lSIO2 = substx2.lastIndexOf('/');
            if (lSIO2 != -1) {
                substx2 = substx2.substring(lSIO2 + 1);
            }

            return substx.compareTo(substx2);
        }
    }
}
