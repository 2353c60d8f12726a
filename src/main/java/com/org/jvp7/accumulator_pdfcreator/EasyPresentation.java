/*
 * Runs a page-by-page presentation editor in which each page is a JPEG in a temp_images folder
 * under the app's external Documents directory, and pageUris holds their Uris ordered by
 * four-digit zero-padded file names. onCreate saves a blank screen-sized first page, builds the
 * editor and routes the toolbar views to onClick, which dispatches by view id to editor tools,
 * dialogs and tasks run on Needle's background executor. captureEditorBitmap renders the current
 * editor view, scaled to a page size derived from the display, for the save and add tasks.
 * renumberImageFiles and UriNameComparator keep file names and list order in step after pages
 * shift. Picker results return through activityResultLauncher callbacks and handleActivityResult,
 * and clearTempFiles and deleteRecursively wipe the working folders.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.exifinterface.media.ExifInterface;

import app.common.util.files.Utils;
import app.pdf.editor.tools.AddMultiPageTask;
import app.pdf.editor.tools.AddOnListener;
import app.pdf.editor.tools.AddPageTask;
import app.pdf.editor.tools.AddPhotoResultCallback;
import app.pdf.editor.tools.ApplyBackgroundListener;
import app.pdf.editor.tools.BackgroundColorListener;
import app.pdf.editor.tools.BringToFrontRunnable;
import app.pdf.editor.tools.CancelListener;
import app.pdf.editor.tools.ColumnsRefreshTask;
import app.pdf.editor.tools.DelayedSaveRunnable;
import app.pdf.editor.tools.DeletePageOkListener;
import app.pdf.editor.tools.ExitTask;
import app.pdf.editor.tools.GalleryResultCallback;
import app.pdf.editor.tools.ImportGalleryTask;
import app.pdf.editor.tools.ImportPagesAsyncTask;
import app.pdf.editor.tools.ImportPagesTask;
import app.pdf.editor.tools.ImportSinglePageTask;
import app.pdf.editor.tools.InsertPageOkListener;
import app.pdf.editor.tools.LineColorListener;
import app.pdf.editor.tools.PageColorListener;
import app.pdf.editor.tools.RefreshConfirmListener;
import app.pdf.editor.tools.RefreshSavingListener;
import app.pdf.editor.tools.SavePageTask;
import app.pdf.editor.tools.SendToBackRunnable;
import app.pdf.editor.tools.ShowExitHintRunnable;
import app.pdf.editor.tools.ShowProgressRunnable;
import app.pdf.editor.tools.ShowSavingRunnable;
import app.pdf.editor.tools.TableDoneListener;
import app.pdf.editor.tools.TableResetListener;
import app.pdf.editor.tools.TextDialogListener;
import app.pdf.editor.tools.TextViewListener;
import app.pdf.editor.tools.WatermarkMultipleListener;
import app.pdf.editor.tools.WatermarkResultCallback;
import app.pdf.editor.tools.WatermarkSoloListener;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.org.jvp7.accumulator_pdfcreator.watermarkimp.BitmapUtils;
import com.org.jvp7.accumulator_pdfcreator.watermarkimp.WatermarkImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Activity that receives callbacks from the photo editor and from the brush, emoji, background,
 * shape and sticker bottom sheets. Its fields are public and shared with the listener and task
 * objects below, each of which is constructed with this activity as an argument.
 */
public class EasyPresentation extends BaseActivity implements OnPhotoEditorListener, View.OnClickListener,
        NewPropertiesBSFragment.Properties,
        EmojiBSFragment.EmojiListener,
        BgColorFragment.BgColorListener,
        AtelierwallFragment.AtelierwallListener,
        StickerBSFragment.StickerListener {

    /**
     * Registered during field initialization, before onCreate. Each picker branch in onClick
     * assigns callback right before launching, so whichever callback was assigned last receives
     * the next result.
     */
    public final ResultLauncher<Intent, ActivityResult> activityResultLauncher = ResultLauncher.register(this);

    public ProgressDialog progressDialog;
    public ProgressBar loadingBar;
    public Uri cameraUri;
    public Bitmap pickedBitmap;
    public Bitmap secondBitmap;
    public Bitmap cachedBitmap;
    public Photo_Editor_View_Atelier editorView;
    public Photo_Editor_Atelier editorController;
    public NewPropertiesBSFragment brushEditor;
    public EmojiBSFragment emojiEditor;
    public StickerBSFragment stickerEditor;
    public BgColorFragment backgroundEditor;
    public AtelierwallFragment shapeEditor;
    public static final int INITIAL_ZERO = 0;
    public RecyclerView pageColorRecycler;
    public RecyclerView pageListRecycler;
    public ProgressDialog waitDialog;
    public AppCompatTextView pageNumberText;
    public PdfscanvasRecyAdap pageAdapter;

    public File tempFile;
    public int defaultTextSize = 60;
    public int defaultLineGap = 15;
    public double watermarkSizeRatio = 0.2;
    public Bitmap previewBitmap;
    public double centerRatioX = 0.5, centerRatioY = 0.5;
    /**
     * Chooses the add-page path in onClick: true runs AddMultiPageTask without capturing the
     * editor, false captures the current page and runs AddPageTask.
     */
    public boolean isMultiAdd = false;
    public int currentIndex = 0;
    /**
     * Set to -1 in onCreate and then passed to setBackgroundColor, where -1 as an ARGB int is
     * 0xFFFFFFFF, so the first page starts opaque white.
     */
    public int selectedPage;
    /**
     * Holds one IMAGE entry per image layer the editor reports as added; ArrayList.remove(Object)
     * drops only the first equal entry, so its size follows the number of image layers.
     */
    public ArrayList<ViewType> layerItems;
    /**
     * One Uri per page file; the comparator below keeps it in file-name order, which matches page
     * order while names stay four-digit padded.
     */
    public ArrayList<Uri> pageUris;
    /**
     * Single debounce timestamp shared by the save, add, insert and delete page buttons, so a tap
     * on one also blocks another inside the window; for example, tapping add page 1000 ms after
     * save page is ignored because add requires 1500 ms.
     */
    public long lastClickTime = 0;

    @Override
    public void onOpacityChanged(int i) {
        // Forwards the opacity chosen in the properties sheet to the editor.
        editorController.setOpacity(i);
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        editorController.addImage(bitmap);
    }

    /**
     * Returns a white ARGB_8888 bitmap used as a new blank page, sized from the real display
     * metrics multiplied by density. The Canvas only paints it white; nothing else is drawn.
     */
    public final Bitmap createScreenBitmap() {
        int densityDpi;
        int widthPixels;
        int heightPixels;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager;
            // Below API 30 the real metrics come from the WindowManager's default display; from
            // API 30 the activity's own display is used, and requireNonNull throws if it is absent
            // so the catch below takes over.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                }
            } else {
                Objects.requireNonNull(getDisplay()).getRealMetrics(displayMetrics);
            }
            densityDpi = displayMetrics.densityDpi;
            widthPixels = displayMetrics.widthPixels;
            heightPixels = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when real metrics fail: the resource metrics describe the app's display
            // area rather than the full physical screen, so the page can come out smaller.
            densityDpi = getResources().getDisplayMetrics().densityDpi;
            widthPixels = getResources().getDisplayMetrics().widthPixels;
            heightPixels = getResources().getDisplayMetrics().heightPixels;
        }

        // Integer math, truncating. Example: a 1080 x 2400 screen at 420 dpi on API 27 or later
        // gives 1080*420/180 = 2520 by 2400*420/180 = 5600; on API 26 or lower the divisor 216
        // gives 2100 by 4666.
        int width = Build.VERSION.SDK_INT > Build.VERSION_CODES.O ? widthPixels * densityDpi / 180 : widthPixels * densityDpi / 216;
        int height = Build.VERSION.SDK_INT > Build.VERSION_CODES.O ? heightPixels * densityDpi / 180 : heightPixels * densityDpi / 216;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.save();
        return bitmap;
    }

    @Override
    public void onEmojiClick(String s) {
        editorController.addEmoji(s);
    }

    /**
     * Builds a rows x columns grid of fixed-size text cells for the table preview. Every cell uses
     * the same GradientDrawable instance, so each cell paints its own fill and a stroke of
     * borderWidth in borderColor, and neighbouring cells draw adjacent borders. Zero rows or
     * columns yields an empty layout; the seek listeners clamp both counts to at least 1.
     */
    public final View createTableView(int columns, int rows, int fontSize, int textColor, int bgColor, int borderColor, int cellWidth, int cellHeight, int borderWidth) {
        TableLayout tableLayout = new TableLayout(this);
        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(tableParams);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setStroke(borderWidth, borderColor);
        // Ids are given row by row from 1201: cell (r, c) gets 1201 + r*columns + c, so with 3
        // columns the cell at row 1, column 2 has id 1206.
        int id = 1201;
        for (int r = 0; r < rows; r++) {
            TableRow tableRow = new TableRow(this);
            for (int c = 0; c < columns; c++) {
                AppCompatTextView textView = new AppCompatTextView(this, null);
                textView.setId(id++);
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        cellWidth,
                        cellHeight);
                textView.setLayoutParams(params);
                textView.setPadding(4, 4, 4, 4);
                textView.setGravity(Gravity.START);
                textView.setGravity(Gravity.TOP);
                textView.setEms(2);
                textView.setBackground(drawable);
                textView.setHint("");
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                // setTextSize(int) treats the value as sp, so fontSize scales with the user's font
                // setting.
                textView.setTextSize(fontSize);
                textView.setTextColor(textColor);
                tableRow.addView(textView);
            }
            tableLayout.addView(tableRow);
        }
        return tableLayout;
    }

    @Override
    public void onStartViewChangeListener(ViewType layerType) {

    }

    public AlertDialog tableDialog;
    /**
     * Table settings shared by the five seek listeners and by the color listeners built with this
     * activity; every rebuild reads all of them, so changing one keeps the others' current values.
     */
    public int columnCount = 2, rowCount = 2;
    public int cellTextSize = 14, cellTextColor = Color.BLACK, fillColor = Color.TRANSPARENT, lineColor = Color.GRAY;
    /**
     * The defaults line up with the slider starting points set below: width progress 20 gives 200,
     * height progress 5 gives 50, thickness 2.
     */
    public int cellWidth = 200, cellHeight = 50, lineThickness = 2;
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgGalleryeasyp) {
            // The picker launches only when requestPermission returns true; brush drawing mode is
            // switched off either way.
            if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                // The callback has to be assigned before launch so the returned image goes to the
                // gallery handler and not to a previous one.
                activityResultLauncher.callback = new GalleryResultCallback(this);
                activityResultLauncher.launcher.launch(photoPickerIntent, null);
            }
            editorController.setBrushDrawingMode(false);
        }
        else if (view.getId() == R.id.addphotoeasyp) {
            if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent gallery = new Intent();
                gallery.setType("image/*");
                gallery.setAction(Intent.ACTION_GET_CONTENT);

                // Same picker as above, but the result goes to AddPhotoResultCallback.
                activityResultLauncher.callback = new AddPhotoResultCallback(this);
                activityResultLauncher.launcher.launch(gallery, null);

            }
            editorController.setBrushDrawingMode(false);
        }
        else if (view.getId() == R.id.imginserttableeasyp) {

            View tableView = getLayoutInflater().inflate(R.layout.inserttabledialoglayout, findViewById(R.id.tabledialogrootview));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is kept in
            // tableDialog so orientation changes can dismiss it.
            builder.setView(tableView);
                tableDialog = builder.show();
                ProgressBar progressBar = tableView.findViewById(R.id.tableporogbar);
                // Hidden at first; every slider movement shows it and it is passed to the refresh
                // task that adds the rebuilt preview.
                progressBar.setVisibility(View.INVISIBLE);

                FrameLayout tablecontentSource = tableView.findViewById(R.id.tabledialogview);

            // Table background color
            RecyclerView tableBackColorRecycler = tableView.findViewById(R.id.tablebackcolorrc);
                tableBackColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                tableBackColorRecycler.setHasFixedSize(true);
                ColorPickerAdapter backColorAdapter = new ColorPickerAdapter(this);
                tableBackColorRecycler.setAdapter(backColorAdapter);
                backColorAdapter.setOnColorPickerClickListener(new BackgroundColorListener(this, progressBar, tablecontentSource));
             // draw line color
            RecyclerView drawLineColorRecycler = tableView.findViewById(R.id.linecolorrc);
                drawLineColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                drawLineColorRecycler.setHasFixedSize(true);
                ColorPickerAdapter lineColorAdapter = new ColorPickerAdapter(this);
                drawLineColorRecycler.setAdapter(lineColorAdapter);
                lineColorAdapter.setOnColorPickerClickListener(new LineColorListener(this, progressBar, tablecontentSource));

            // seek controls
            AppCompatSeekBar columnText = tableView.findViewById(R.id.columns);
            AppCompatSeekBar rowText = tableView.findViewById(R.id.rows);
            AppCompatSeekBar cellHeightSeek = tableView.findViewById(R.id.cellheight);
            AppCompatSeekBar cellWidthSeek = tableView.findViewById(R.id.cellwidth);
            AppCompatSeekBar lineDrawSeek = tableView.findViewById(R.id.linethickness);

            // column
            columnText.setMax(25);
            columnText.setProgress(2);
            columnText.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    progressBar.setVisibility(View.VISIBLE);
                    columnCount = progress;
                    // Dragging to 0 still yields a 1-column table.
                    columnCount = Math.max(columnCount, 1);
                    PDF_Atelier.SingleToast.show(EasyPresentation.this, String.valueOf(columnCount));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Arguments are positional: cellTextColor goes into the textColor slot,
                    // fillColor into the background and lineColor into the border.
                    View view1 = createTableView(columnCount, rowCount, cellTextSize,
                            cellTextColor, fillColor, lineColor, cellWidth, cellHeight,
                            lineThickness);
                    // The old preview is removed at once; ColumnsRefreshTask runs 400 ms later on
                    // this thread's looper with the new table and the progress bar.
                    tablecontentSource.removeAllViews();

                    Handler refreshHandle = new Handler(Looper.myLooper());
                    refreshHandle.postDelayed(new ColumnsRefreshTask(tablecontentSource, view1, progressBar), 400);
                }
            });

            // row
            rowText.setMax(35);
            rowText.setProgress(2);
            rowText.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    progressBar.setVisibility(View.VISIBLE);
                    rowCount = progress;
                    rowCount = Math.max(rowCount, 1);
                    PDF_Atelier.SingleToast.show(EasyPresentation.this, String.valueOf(rowCount));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    View view1 = createTableView(columnCount, rowCount, cellTextSize,
                            cellTextColor, fillColor, lineColor, cellWidth, cellHeight,
                            lineThickness);
                    tablecontentSource.removeAllViews();

                    Handler refreshHandle = new Handler(Looper.myLooper());
                    refreshHandle.postDelayed(new ColumnsRefreshTask(tablecontentSource, view1, progressBar), 400);
                }
            });

            // Cell width
            cellWidthSeek.setMax(50);
            cellWidthSeek.setProgress(20);
            cellWidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    progressBar.setVisibility(View.VISIBLE);
                    cellWidth = progress;
                    cellWidth = Math.max(cellWidth*10, 10);
                    PDF_Atelier.SingleToast.show(EasyPresentation.this, String.valueOf(cellWidth));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    View view1 = createTableView(columnCount, rowCount, cellTextSize,
                            cellTextColor, fillColor, lineColor, cellWidth, cellHeight,
                            lineThickness);
                    tablecontentSource.removeAllViews();

                    Handler refreshHandle = new Handler(Looper.myLooper());
                    refreshHandle.postDelayed(new ColumnsRefreshTask(tablecontentSource, view1, progressBar), 400);
                }
            });


            // cell height
            cellHeightSeek.setMax(100);
            cellHeightSeek.setProgress(5);
            cellHeightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    progressBar.setVisibility(View.VISIBLE);
                    cellHeight = progress;
                    cellHeight = Math.max(cellHeight*10, 10);
                    PDF_Atelier.SingleToast.show(EasyPresentation.this, String.valueOf(cellHeight));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    View view1 = createTableView(columnCount, rowCount, cellTextSize,
                            cellTextColor, fillColor, lineColor, cellWidth, cellHeight,
                            lineThickness);
                    tablecontentSource.removeAllViews();

                    Handler refreshHandle = new Handler(Looper.myLooper());
                    refreshHandle.postDelayed(new ColumnsRefreshTask(tablecontentSource, view1, progressBar), 400);
                }
            });

            // Line thickness
            lineDrawSeek.setMax(20);
            lineDrawSeek.setProgress(2);
            lineDrawSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    progressBar.setVisibility(View.VISIBLE);
                    // With cells 20 px or smaller in either direction, which is slider progress 2
                    // or less, the border is forced to 1 px whatever the thickness slider says;
                    // otherwise progress is used with a floor of 1.
                    if(cellWidth <= 20 || cellHeight <= 20)
                    {
                        lineThickness = 1;
                        PDF_Atelier.SingleToast.show(EasyPresentation.this, String.valueOf(progress));
                    }
                    else {
                        lineThickness = progress;
                        lineThickness = Math.max(lineThickness, 1);
                        PDF_Atelier.SingleToast.show(EasyPresentation.this, String.valueOf(lineThickness));
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    View view1 = createTableView(columnCount, rowCount, cellTextSize,
                            cellTextColor, fillColor, lineColor, cellWidth, cellHeight,
                            lineThickness);
                    tablecontentSource.removeAllViews();

                    Handler refreshHandle = new Handler(Looper.myLooper());
                    refreshHandle.postDelayed(new ColumnsRefreshTask(tablecontentSource, view1, progressBar), 400);
                }
            });

            // The reset listener receives all five sliders, the progress bar and the preview
            // frame.
            Button tableReset = tableView.findViewById(R.id.tablereset);
                tableReset.setOnClickListener(new TableResetListener(EasyPresentation.this, columnText, rowText, cellWidthSeek, cellHeightSeek, lineDrawSeek,progressBar, tablecontentSource));

            Button tabledone = tableView.findViewById(R.id.tabledone);
                tabledone.setOnClickListener(new TableDoneListener(EasyPresentation.this));

                // Runs the reset listener once right away, so what it sets up takes effect before
                // the user touches a control.
                tableReset.performClick();
            editorController.setBrushDrawingMode(false);
        }
        else if (view.getId() == R.id.imgCloseeasyp) {
            // Close shares onBackPressed's check for unsaved content.
            onBackPressed();
        }
        else if (view.getId() == R.id.imgSaveeasyp) {
            editorController.setBrushDrawingMode(false);
            saveAllPages();
        }
        else if (view.getId() == R.id.imgRedoeasyp) {
            editorController.redo();
        }
        else if (view.getId() == R.id.imgUndoeasyp) {

            editorController.undo();
        }
        else if (view.getId() == R.id.imgRefresheasyp) {
            // With nothing reported in the editor cache and at most one page, the screen restarts
            // without asking: views, page list and temp files are cleared, a fresh instance starts
            // and this one finishes. Otherwise a dialog offers save, cancel or refresh.
            if (editorController.isCacheEmpty() && pageUris.size() <= 1) {
                editorController.setBrushDrawingMode(false);
                editorController.clearAllViews();
                pageUris.clear();
                clearTempFiles();
                Intent easyp = new Intent(this, EasyPresentation.class);
                startActivity(easyp);
                overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setPositiveButton(getResources().getString(R.string.saveing), new RefreshSavingListener(this));

                builder.setNegativeButton(getResources().getString(R.string.cancel),CancelListener.INSTANCE);

                builder.setNeutralButton(getResources().getString(R.string.refresh), new RefreshConfirmListener(this));

                builder.create().show();
            }
        }
        else if (view.getId() == R.id.imgBgcoloreasyp) {
                editorController.setBrushDrawingMode(false);
                // The isAdded check stops a second show of a sheet that is already added, which
                // the fragment manager would reject with an IllegalStateException.
                if (!backgroundEditor.isAdded()) backgroundEditor.show(getSupportFragmentManager(), backgroundEditor.getTag());

        }
        else if (view.getId() == R.id.sendtobackeasyp) {
            // onClick already runs on the UI thread, so runOnUiThread executes the runnable
            // immediately.
            runOnUiThread(new SendToBackRunnable(this));
        }
        else if (view.getId() == R.id.bringtofronteasyp) {
            runOnUiThread(new BringToFrontRunnable(this));
        }
        else if (view.getId() == R.id.brusheasyp) {
                // The brush is the only tool that turns drawing mode on; every other tool branch
                // turns it off first.
                editorController.setBrushDrawingMode(true);
                if (!brushEditor.isAdded()) brushEditor.show(getSupportFragmentManager(), brushEditor.getTag());

        }
        else if (view.getId() == R.id.erasereasyp) {
            editorController.setBrushDrawingMode(false);
            editorController.brushEraser();
        }
        else if (view.getId() == R.id.texteasyp) {
            editorController.setBrushDrawingMode(false);
            // The text dialog's result is handled by TextDialogListener, which is built with this
            // activity.
            TextAtelierFragment textDialog = TextAtelierFragment.show(this);
            textDialog.setOnTextEditorListener(new TextDialogListener(this));
        }
        else if (view.getId() == R.id.emojieasyp) {
            editorController.setBrushDrawingMode(false);
            if (!emojiEditor.isAdded()) emojiEditor.show(getSupportFragmentManager(), emojiEditor.getTag());
        }
        else if (view.getId() == R.id.stickereasyp) {
            editorController.setBrushDrawingMode(false);
            if (!stickerEditor.isAdded()) stickerEditor.show(getSupportFragmentManager(), stickerEditor.getTag());
        }
        else if (view.getId() == R.id.shapeseasyp) {
            editorController.setBrushDrawingMode(false);
            if (!shapeEditor.isAdded()) shapeEditor.show(getSupportFragmentManager(), shapeEditor.getTag());
        }
        else if (view.getId() == R.id.pgcoloreasyp) {
            editorController.setBrushDrawingMode(false);
            // Each tap toggles the page-color row; a new adapter is created every time, and the
            // listener is attached to it after it has been set, so only the visible row's adapter
            // is in use.
            ColorPickerAdapter colorAdapter = new ColorPickerAdapter(EasyPresentation.this);

            if (pageColorRecycler.getVisibility() == View.GONE) {
                pageColorRecycler.setAdapter(colorAdapter);
                pageColorRecycler.setVisibility(View.VISIBLE);
            } else {
                pageColorRecycler.setAdapter(null);
                pageColorRecycler.setVisibility(View.GONE);
            }

            colorAdapter.setOnColorPickerClickListener(new PageColorListener(this));
            }
        else if (view.getId() == R.id.watermarkkeasyp) {
            editorController.setBrushDrawingMode(false);
            if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent wghph = new Intent();
                wghph.setType("image/*");
                wghph.setAction(Intent.ACTION_GET_CONTENT);
                // Picks the watermark image; the result reaches handleActivityResult through
                // WatermarkResultCallback.
                activityResultLauncher.callback = new WatermarkResultCallback(this);
                activityResultLauncher.launcher.launch(wghph, null);
            }


        }
        else if (view.getId() == R.id.savepgeeeasyp) {
            // Ignores taps within 2000 ms of the last page-button tap; elapsedRealtime keeps
            // counting through deep sleep and is not affected by clock changes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
                editorController.setBrushDrawingMode(false);
                // The helper box is cleared so the selection frame is not captured in the saved
                // page.
                editorController.clearHelperBox();
            loadingBar.setVisibility(View.VISIBLE);
                // The current page index is kept as an Integer tag on the source image view;
                // onCreate sets 0, and a missing tag would make this unboxing throw.
                int currentPage = (Integer) editorView.getSource().getTag();
                // The bitmap is captured on this thread before the background task only writes it.
                Bitmap bitmap = captureEditorBitmap();
            Executor backgroundtask = Needle.onBackgroundThread();
            backgroundtask.execute(new SavePageTask(this, bitmap, currentPage));
        }
        else if (view.getId() == R.id.addeasypageeasyp) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The multi-add path captures nothing here and leaves the page work to
            // AddMultiPageTask.
            if (isMultiAdd){
                editorController.setBrushDrawingMode(false);
                editorController.clearHelperBox();
                loadingBar.setVisibility(View.VISIBLE);
                Executor backgroundtask = Needle.onBackgroundThread();
                backgroundtask.execute(new AddMultiPageTask(this));
            }
            else {
                editorController.setBrushDrawingMode(false);
                editorController.clearHelperBox();
                int currentPage = (Integer) editorView.getSource().getTag();
                loadingBar.setVisibility(View.VISIBLE);
                Bitmap bitmap = captureEditorBitmap();
                Executor backgroundtask = Needle.onBackgroundThread();
                backgroundtask.execute(new AddPageTask(this, bitmap, currentPage));
            }
        }
        else if (view.getId() == R.id.pluspagepositioneasyp) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            editorController.setBrushDrawingMode(false);
            // The insert-position field accepts signed whole numbers up to four characters, for
            // example "-123" or "9999"; InsertPageOkListener reads it when OK is pressed.
            AppCompatEditText plusText = new AppCompatEditText(this, null);
            LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            plusText.setLayoutParams(dialogParams);
            plusText.setFocusable(true);
            plusText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            plusText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            plusText.setTextColor(Color.BLACK);
            plusText.setTextSize(14);
            plusText.setHint(getResources().getString(R.string.indexofinsertpage));
            InputFilter[] pluspageTextFilters = new InputFilter[1];
            pluspageTextFilters[0] = new InputFilter.LengthFilter(4);
            plusText.setFilters(pluspageTextFilters);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(plusText);

            builder.setNegativeButton(getResources().getString(R.string.cancel), CancelListener.INSTANCE);

            builder.setPositiveButton(getResources().getString(R.string.ok), new InsertPageOkListener(this, plusText));
            builder.setCancelable(true);
            builder.show();
        }else if (view.getId() == R.id.deletepgeeeasyp) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Same input field as the insert dialog; DeletePageOkListener reads the page number on
            // OK.
            AppCompatEditText deleteText = new AppCompatEditText(this, null);
            LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            deleteText.setLayoutParams(dialogParams);
            deleteText.setFocusable(true);
            deleteText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            deleteText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            deleteText.setTextColor(Color.BLACK);
            deleteText.setTextSize(14);
            deleteText.setHint(getResources().getString(R.string.deletepagedialog));
            InputFilter[] deletepageTextFilters = new InputFilter[1];
            deletepageTextFilters[0] = new InputFilter.LengthFilter(4);
            deleteText.setFilters(deletepageTextFilters);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(deleteText);

            builder.setNegativeButton(getResources().getString(R.string.cancel), CancelListener.INSTANCE);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DeletePageOkListener(this, deleteText));
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Runs ImportPagesAsyncTask on the background executor with the page count and the clear flag.
     */
    public final void importPagesAsync(final int pagesToImport, boolean shouldClearList) {
        Executor backgroundtask = Needle.onBackgroundThread();
        backgroundtask.execute(new ImportPagesAsyncTask(this,pagesToImport, shouldClearList));
    }

    /**
     * Renames the page files from startIndex onwards so their names match their new positions, and
     * returns a new list; Uris before startIndex are kept as they are. Renaming happens in two
     * passes, first to "NNNNcopy.jpeg" and then to "NNNN.jpeg", so a file is never renamed onto a
     * name that another page still holds.
     */
    public final ArrayList<Uri> renumberImageFiles(ArrayList<Uri> uris, int startIndex, boolean clearPages) {
        ArrayList<File> tempfiles = new ArrayList<>();
        ArrayList<Uri> newList = new ArrayList<>(uris);

        for (int i = startIndex; i < uris.size(); i++) {
            String newFilename;
            int pageIndex;

            // clearPages shifts numbering by one more. Example: startIndex 2 gives page numbers 3,
            // 4, ... without clearPages and 4, 5, ... with it.
            if (clearPages) {
                pageIndex = i + 2;
            } else {
                pageIndex = i + 1;
            }

            // Padding to four digits: 7 becomes "0007", 42 "0042", 123 "0123", and 1000 or more is
            // written unpadded, so names sort in page order up to 9999.
            if (pageIndex <= 9) {
                newFilename = "000" + pageIndex + "copy.jpeg";
            } else if (pageIndex <= 99) {
                newFilename = "00" + pageIndex + "copy.jpeg";
            } else if (pageIndex <= 999) {
                newFilename = "0" + pageIndex + "copy.jpeg";
            } else {
                newFilename = pageIndex + "copy.jpeg";
            }

            File newFile = new File(
                    getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator +
                            "Accum_PDF_Temp_files/easypres/temp_images/",
                    newFilename
            );

            File oldFile = new File(uris.get(i).getPath());
            oldFile.renameTo(newFile);

            tempfiles.add(newFile);

            oldFile.delete();
            Runtime.getRuntime().gc();
        }

        for (int j = 0; j < tempfiles.size(); j++) {
            // The same numbers as the first pass, rebuilt from j: j + startIndex equals the i that
            // made the j-th temporary file.
            int pageIndex = clearPages ? j + startIndex + 2 : j + startIndex + 1;
            String finalFilename;

            if (pageIndex <= 9) {
                finalFilename = "000" + pageIndex + ".jpeg";
            } else if (pageIndex <= 99) {
                finalFilename = "00" + pageIndex + ".jpeg";
            } else if (pageIndex <= 999) {
                finalFilename = "0" + pageIndex + ".jpeg";
            } else {
                finalFilename = pageIndex + ".jpeg";
            }

            File tempFile = tempfiles.get(j);
            File refinedFile = new File(
                    getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator +
                            "Accum_PDF_Temp_files/easypres/temp_images/",
                    finalFilename
            );

            tempFile.renameTo(refinedFile);

            // Drops the Uri now at position j + startIndex, appends the renamed file, then
            // re-sorts by name so positions line up for the next j.
            newList.remove(newList.get(j + startIndex));
            newList.add(Uri.fromFile(refinedFile));
            newList.sort(new UriNameComparator());
            tempFile.delete();

        }

        tempfiles.clear();
        return newList;
    }

    // Orders page URIs by their file name.
    public static class UriNameComparator implements Comparator<Uri> {

        /**
         * Compares only the text after the last '/', as plain strings; page order is numeric only
         * because names are zero-padded, so "0009.jpeg" comes before "0010.jpeg". A path without
         * '/' is compared whole.
         */
        @Override
        public int compare(Uri uri1, Uri uri2) {
            String name1 = uri1.getPath();
            int count1 = name1.lastIndexOf('/');
            if (count1 != -1) {
                name1 = name1.substring(count1 + 1);
            }
            String name2 = uri2.getPath();
            int count2 = name2.lastIndexOf('/');
            if (count2 != -1) {
                name2 = name2.substring(count2 + 1);
            }
            return name1.compareTo(name2);
        }
    }

    /**
     * Clears working files in four separate try blocks, so a failure in one still lets the later
     * ones run. The first pass deletes the direct children of the external files root, where
     * File.delete removes files and empty folders only; the page images, the whole Documents
     * folder and the temp_files folder follow.
     */
    public final void clearTempFiles() {
        try {
            File cacheDir = getExternalFilesDir(null);
            // getExternalFilesDir can return null when storage is unavailable; requireNonNull then
            // throws into the catch below.
            Objects.requireNonNull(cacheDir);
            String absPath = cacheDir.toString();
            File storedFile = new File(absPath);
            String[] children = storedFile.list();
            if (children != null) {
                for (String child : children) {new File(storedFile, child).delete();}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File tempDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF_Temp_files/easypres/temp_images/");
            String[] tempFilelist = tempDir.list();
            if (tempFilelist != null) {
                for (String temp : tempFilelist) { new File(tempDir, temp).delete(); }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {deleteRecursively(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));} catch (Exception e) {
            e.printStackTrace();
        }
        try {deleteRecursively(getExternalFilesDir("temp_files"));} catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes depth-first and removes a folder only after its contents. It stops at the first
     * child that cannot be deleted and returns false, leaving the rest; null or a path that is
     * neither file nor folder returns false.
     */
    public final boolean deleteRecursively(File fileOrDir) {
        if (fileOrDir != null && fileOrDir.isDirectory()) {
            String[] dirList = fileOrDir.list();
            if (dirList != null) {
                for (String child : dirList) {
                    boolean success = deleteRecursively(new File(fileOrDir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return fileOrDir.delete();
        } else if(fileOrDir != null && fileOrDir.isFile()) {
            return  fileOrDir.delete();
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        if (editorController.isCacheEmpty() && pageUris.size() <= 1) {
            Executor backgroundtask = Needle.onBackgroundThread();
            backgroundtask.execute(new ExitTask(EasyPresentation.this));
            startActivity(new Intent(this, PDF_Worx.class));
            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
            super.onBackPressed();
        } else {
                runOnUiThread(new ShowExitHintRunnable(this));
            }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (tableDialog != null) tableDialog.dismiss();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (tableDialog != null) tableDialog.dismiss();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // requestWindowFeature must run before setContentView, which is why it comes before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(R.color.status));
        window.setStatusBarColor(getColor(R.color.navigation));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true);
        }
        setContentView(R.layout.activity_easypresentation);
        // Applies the same fullscreen rule as onConfigurationChanged for the orientation at start.
        int rotatestate = getResources().getConfiguration().orientation;
        if (rotatestate == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (rotatestate == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Both lists start empty for each creation of the activity.
        if (layerItems != null) layerItems.clear();
        layerItems = new ArrayList<>();
        if (pageUris != null) pageUris.clear();
        pageUris = new ArrayList<>();

        // Makes the main output folder in shared storage, named by a string resource, and asks the
        // media scanner to index it so it becomes visible.
        File easyPresMainFolder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator);
        if (!easyPresMainFolder.exists()) {
            Utils.createDirectory(easyPresMainFolder, true, true, true);
            MediaScannerConnection.scanFile(this, new String[]{easyPresMainFolder.toString()}, null, null);
        }

        pageNumberText = findViewById(R.id.pgnumbereasyp);
        pageListRecycler = findViewById(R.id.pdfrecyeasyp);
        if (pageListRecycler != null) {
            // Clears any old page views and adapter before the new adapter is set below.
            pageListRecycler.removeAllViews();
            pageListRecycler.setAdapter(null);
        }
        selectedPage = -1;

        LinearLayoutManager clm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pageColorRecycler = findViewById(R.id.add_text_color_picker_recycler_vieweasyp);
        pageColorRecycler.setLayoutManager(clm);
        pageColorRecycler.setHasFixedSize(true);
        pageColorRecycler.setVisibility(View.GONE);

        editorView = findViewById(R.id.photoEditorVieweasyp);
        AppCompatImageView imgGallery = findViewById(R.id.imgGalleryeasyp);
        imgGallery.setOnClickListener(this);
        AppCompatImageView ADD_PHOTO = findViewById(R.id.addphotoeasyp);
        ADD_PHOTO.setOnClickListener(this);
        AppCompatImageView imgInsertTable = findViewById(R.id.imginserttableeasyp);
        imgInsertTable.setOnClickListener(this);
        AppCompatImageView imgClose = findViewById(R.id.imgCloseeasyp);
        imgClose.setOnClickListener(this);
        AppCompatImageView imgSave = findViewById(R.id.imgSaveeasyp);
        imgSave.setOnClickListener(this);
        AppCompatImageView imgRedo = findViewById(R.id.imgRedoeasyp);
        imgRedo.setOnClickListener(this);
        AppCompatImageView imgUndo = findViewById(R.id.imgUndoeasyp);
        imgUndo.setOnClickListener(this);
        AppCompatImageView imgRefresh = findViewById(R.id.imgRefresheasyp);
        imgRefresh.setOnClickListener(this);
        AppCompatImageView imgBgColor = findViewById(R.id.imgBgcoloreasyp);
        imgBgColor.setOnClickListener(this);
        AppCompatImageView sendToBackBtn = findViewById(R.id.sendtobackeasyp);
        sendToBackBtn.setOnClickListener(this);
        AppCompatImageView bringToFrontBtn = findViewById(R.id.bringtofronteasyp);
        bringToFrontBtn.setOnClickListener(this);
        AppCompatImageView imgBrush = findViewById(R.id.brusheasyp);
        imgBrush.setOnClickListener(this);
        AppCompatImageView imgEraser = findViewById(R.id.erasereasyp);
        imgEraser.setOnClickListener(this);
        AppCompatImageView imgText = findViewById(R.id.texteasyp);
        imgText.setOnClickListener(this);
        AppCompatImageView imgEmoji = findViewById(R.id.emojieasyp);
        imgEmoji.setOnClickListener(this);
        AppCompatImageView imgSticker = findViewById(R.id.stickereasyp);
        imgSticker.setOnClickListener(this);
        AppCompatImageView imgShapes = findViewById(R.id.shapeseasyp);
        imgShapes.setOnClickListener(this);
        AppCompatImageView imgPageColor = findViewById(R.id.pgcoloreasyp);
        imgPageColor.setOnClickListener(this);
        AppCompatImageView imgWatermark = findViewById(R.id.watermarkkeasyp);
        imgWatermark.setOnClickListener(this);
        AppCompatImageView imgAddPage = findViewById(R.id.addeasypageeasyp);
        imgAddPage.setOnClickListener(this);
        AppCompatImageView imgAddPagePosition = findViewById(R.id.pluspagepositioneasyp);
        imgAddPagePosition.setOnClickListener(this);
        AppCompatImageView imgSavePage = findViewById(R.id.savepgeeeasyp);
        imgSavePage.setOnClickListener(this);
        AppCompatImageView imgDeletePage = findViewById(R.id.deletepgeeeasyp);
        imgDeletePage.setOnClickListener(this);

        // -1 paints the source view opaque white.
        editorView.getSource().setBackgroundColor(selectedPage);
        // The first page is a blank white screen bitmap saved with index 0, which becomes
        // "0001.jpeg"; tag 0 marks it as the current page.
        Bitmap screenBitmap = createScreenBitmap();
        Uri uri = saveTempImage(screenBitmap, 0);
        pageUris.add(uri);
        editorView.getSource().setTag(0);

        pageAdapter = new PdfscanvasRecyAdap(this, pageUris);

        LinearLayoutManager pageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        pageListRecycler.setLayoutManager(pageLayoutManager);
        pageListRecycler.setHasFixedSize(true);
        pageListRecycler.setAdapter(pageAdapter);

        // Shows the number of pages, 1 at this point.
        pageNumberText.setText(String.valueOf(pageUris.size()));
        loadingBar = findViewById(R.id.easyprloadprogbar);
        // Each bottom sheet is created once per activity and reused; shown sheets report back to
        // this activity through the listeners set here.
        brushEditor = new NewPropertiesBSFragment(); brushEditor.setPropertiesChangeListener(this);
        emojiEditor = new EmojiBSFragment();
        stickerEditor = new StickerBSFragment(); stickerEditor.setStickerListener(this);
        backgroundEditor = new BgColorFragment(); backgroundEditor.setBgColorListener(this);
        shapeEditor = new AtelierwallFragment(); shapeEditor.setAtelierwallListener(this);
        emojiEditor.setEmojiListener(this);

        // The editor controller is built on the view found above, with pinch-to-scale text
        // enabled.
        Photo_Editor_Atelier.Builder pdfEditorBuilder = new Photo_Editor_Atelier.Builder(this, editorView);
        pdfEditorBuilder.setPinchTextScalable(true);
        editorController = pdfEditorBuilder.build();
        editorController.setOnPhotoEditorListener(this);
    }

    @Override
    public void onStopViewChangeListener(ViewType layerType) {

    }

    @Override
    public void onRemoveViewListener(ViewType layerType, int position) {
        // Only image layers are counted; other removed types leave the list unchanged.
        if (layerType == ViewType.IMAGE) {
            layerItems.remove(ViewType.IMAGE);
        }
    }

    @Override
    public void onAddViewListener(ViewType layerType, int position) {
        if (layerType == ViewType.IMAGE) {
            layerItems.add(ViewType.IMAGE);
        }
    }

    @Override
    public void onEditTextChangeListener(View view, String text, int i) {
        // Reopens the text dialog with the tapped view's current text and the int from the editor;
        // TextViewListener then applies the result to that view.
        TextAtelierFragment textDialog = TextAtelierFragment.show(this, text, i);
        textDialog.setOnTextEditorListener(new TextViewListener(this, view));
    }

    @Override
    public void onBrushSizeChanged(int i) {
        editorController.setBrushSize(i);
    }

    @Override
    public void onBgColorClick(Bitmap bitmap, boolean show) {
        if (show) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EasyPresentation.this);
            builder.setNeutralButton(this.getResources().getString(R.string.cancel), CancelListener.INSTANCE);
            builder.setNegativeButton(this.getResources().getString(R.string.background), new ApplyBackgroundListener(this, bitmap));
            builder.setPositiveButton(this.getResources().getString(R.string.addon), new AddOnListener(this, bitmap));
            builder.setCancelable(true);
            builder.show();
        } else {
            editorView.getSource().setImageBitmap(bitmap);
            editorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onwallclick(Bitmap bitmap) {
        editorController.addImage(bitmap);
    }

    @Override
    public void onColorChanged(int i, boolean isBackground) {
        // The same callback serves two pickers: the flag selects the page background, otherwise
        // the brush color; the brush view is checked for null first.
        if (isBackground) {
            editorView.getSource().setBackgroundColor(i);
        } else {
            BrushDrawingView brushView = editorView.getBrushDrawingView();
            if (brushView != null) {brushView.setBrushColor(i);}
        }
    }

    /**
     * Renders the editor view at its on-screen size and scales it to fit the same page size as
     * createScreenBitmap, keeping its aspect ratio. Example: a 1080 x 1500 view with a 2520 x 5600
     * target scales by min(2.33, 3.73) = 2.33 and gives about 2520 x 3500.
     */
    public final Bitmap captureEditorBitmap() {
        editorController.clearHelperBox();

        int densityDpi;
        int widthPixels;
        int heightPixels;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                Objects.requireNonNull(getDisplay()).getRealMetrics(displayMetrics);
            }
            densityDpi = displayMetrics.densityDpi;
            widthPixels = displayMetrics.widthPixels;
            heightPixels = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            densityDpi = getResources().getDisplayMetrics().densityDpi;
            widthPixels = getResources().getDisplayMetrics().widthPixels;
            heightPixels = getResources().getDisplayMetrics().heightPixels;
        }

        // newDensity holds the target width, not a density, computed with the same formula as
        // createScreenBitmap.
        int newDensity = Build.VERSION.SDK_INT > Build.VERSION_CODES.O ? widthPixels * densityDpi / 180 : widthPixels * densityDpi / 216;
        heightPixels = Build.VERSION.SDK_INT > Build.VERSION_CODES.O ? heightPixels * densityDpi / 180 : heightPixels * densityDpi / 216;

        editorView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(editorView.getWidth(), editorView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        editorView.draw(canvas);
        canvas.save();
        return scaleBitmap(bitmap, newDensity, heightPixels);
    }

    /**
     * Scales uniformly by the smaller of the width and height ratios and does not pad to the
     * wanted size. Example: 1000 x 500 into 2000 x 2000 scales by 2 and returns 2000 x 1000, with
     * filtering off.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, wantedWidth, wantedHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * Scales like scaleBitmap, then rotates by the EXIF orientation read from the Uri. A 90 or 270
     * degree tag swaps the dimensions, so a scaled 2000 x 1000 image comes out 1000 x 2000. Flip
     * tags, a missing tag or a stream that fails to open leave it unrotated.
     */
    public final Bitmap rotateBitmapByExif(Bitmap original, int wantedWidth, int wantedHeight, Uri path) {

        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()), new RectF(0, 0, wantedWidth, wantedHeight), Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, false);

        Matrix matrix = new Matrix();
        // openInputStream's FileNotFoundException is an IOException, so an unreadable Uri also
        // lands in the catch below.
        try (InputStream inputStream = getContentResolver().openInputStream(path)) {
            if (inputStream != null) {
                ExifInterface exifInterface = new ExifInterface(inputStream);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named from page i + 1 and returns its file Uri. The
     * Uri is returned even when the stream could not be opened or nothing was written.
     */
    public final Uri saveTempImage(Bitmap tempBitmap, int i) {
        Uri saveUri;
        File tempDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF_Temp_files/easypres/temp_images/");
        if (!tempDir.exists()) {
            // Creates the whole folder chain on first use.
            tempDir.mkdirs();
        }
        String imageName;
        int pageNumber = i + 1;
        // zero-padded to four digits so that file names sort in page order
        if (i < 9) {
            imageName = "000" + pageNumber + ".jpeg";
        } else if (i < 99) {
            imageName = "00" + pageNumber + ".jpeg";
        } else if (i < 999) {
            imageName = "0" + pageNumber + ".jpeg";
        } else {
            imageName = pageNumber + ".jpeg";
        }
        File finalFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF_Temp_files/easypres/temp_images/", imageName);
        // Any previous image for this page is deleted, so saving again replaces it.
        if (finalFile.exists()) {
            finalFile.delete();
        }
        File savedFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF_Temp_files/easypres/temp_images/", imageName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savedFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (tempBitmap != null) {
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        saveUri = Uri.fromFile(savedFile);
        return saveUri;
    }

    /**
     * Returns a new bitmap of the page's size with the watermark drawn at the settings' alpha.
     * When settings or bmp is null, bmp is returned unchanged. The watermark is resized relative
     * to the page by BitmapUtils and rotated about its center, and a rotated bitmap grows to hold
     * the turned image.
     */
    public final Bitmap applyWatermark(WatermarkImage settings, Bitmap bmp, Boolean multi) {
        if (settings != null && bmp != null) {
            Bitmap bmOverlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
            Paint paint = new Paint();
            paint.setAlpha(settings.getAlpha());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp, 0, 0, null);
            Bitmap resizedBitmap = BitmapUtils.resizeBitmapwm(settings.getImage(), (float) settings.getSize(), bmp);
            int rotation = (int) settings.getPosition().getRotation();
            Matrix mat = new Matrix();
            mat.setRotate(rotation, ((float) resizedBitmap.getWidth()) / 2, ((float) resizedBitmap.getHeight()) / 2);
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), mat, true);

            if (multi) {
                // Multiple mode tiles the watermark across the whole canvas with a repeating
                // shader.
                paint.setShader(new BitmapShader(resizedBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(canvas.getClipBounds(), paint);
            } else {
                // Solo mode places the watermark by fractions of the free space. Example: a 1000
                // px wide page, a 200 px wide watermark and position X of 0.5 give left = 0.5 *
                // 800 = 400, centering it horizontally.
                float left = (float) settings.getPosition().getPositionX() * (bmp.getWidth() - resizedBitmap.getWidth());
                float top = (float) settings.getPosition().getPositionY() * (bmp.getHeight() - resizedBitmap.getHeight());
                canvas.drawBitmap(resizedBitmap, left, top, paint);
            }

            bmp = bmOverlay;
        }
        return bmp;
    }

    /**
     * Sorts the pages, shows the saving state and stores the current page through the save-page
     * button, then runs DelayedSaveRunnable on the main looper 2000 ms later. performClick goes
     * through the same 2000 ms debounce as a real tap.
     */
    public final void saveAllPages() {
        if (pageUris != null) {
            pageUris.sort(new UriNameComparator());
            runOnUiThread(new ShowSavingRunnable(EasyPresentation.this));
                findViewById(R.id.savepgeeeasyp).performClick();
            Handler hd = new Handler(Looper.getMainLooper());
            hd.postDelayed(new DelayedSaveRunnable(EasyPresentation.this), 2000);
        }
    }

    /**
     * Handles only RESULT_OK results; any other result code, or a request code not listed below,
     * does nothing.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 719:
                    // This case reads cameraUri, so cameraUri must have been set before the
                    // request was made.
                    String filename = cameraUri.getPath();
                    Objects.requireNonNull(filename);
                    File f = new File(filename);
                    runOnUiThread(new ShowProgressRunnable(this));
                    Executor backgroundtask = Needle.onBackgroundThread();
                    backgroundtask.execute(new ImportGalleryTask(this, data, f));
                    break;

                case 753:
                    Uri imageUri;
                    Bitmap bitmap;
                    try {
                    imageUri = data.getData();

                    if (imageUri != null) {
                        InputStream inputStream = getContentResolver().openInputStream(imageUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A mutable bitmap can later be drawn into with a Canvas.
                        options.inMutable = true;
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                            // The decoded image is stored in pickedBitmap before the import task
                            // starts with the Uri.
                            pickedBitmap = bitmap;

                            if (inputStream != null) { inputStream.close(); }

                            Executor backgroundtask1 = Needle.onBackgroundThread();
                            backgroundtask1.execute(new ImportSinglePageTask(this, imageUri));
                    }
                } catch (IOException e) {
                    e.printStackTrace();}
                    break;

                case 754:
                    try {
                        imageUri = data.getData();

                        if (imageUri != null) {
                            InputStream inputStream = getContentResolver().openInputStream(imageUri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                            pickedBitmap = bitmap;

                            if (inputStream != null) { inputStream.close(); }

                            Executor backgroundtask2 = Needle.onBackgroundThread();
                            // Same decoding as the single-page case, but the Uri goes to
                            // ImportPagesTask.
                            backgroundtask2.execute(new ImportPagesTask(this, imageUri));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 759:
                    Uri file = data.getData();
                    if (file != null) {
                        // Lets the user place the chosen image once or repeat it across the page;
                        // each button's listener gets the image Uri.
                        AlertDialog.Builder builder = new AlertDialog.Builder(EasyPresentation.this);
                        builder.setPositiveButton(this.getResources().getString(R.string.watermarksolo), new WatermarkSoloListener(this, file));
                        builder.setNeutralButton(this.getResources().getString(R.string.watermarkmultiple), new WatermarkMultipleListener(this, file));
                        builder.setCancelable(true);
                        builder.show();
                    }
                    break;
            }
        }
    }
}
