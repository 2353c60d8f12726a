/*
 * Hosts a one-page canvas editor whose content is saved as a PDF, and collects its image, text,
 * emoji, shape, table and watermark tools. onCreate wires every toolbar icon to onClick, creates
 * the tool dialogs with this activity as their listener, and builds the CanvasEditor, which
 * reports layer changes back through onItemAdded and onItemRemoved. onClick dispatches on the view
 * id: image pickers set a per-action callback on activityLauncher before launching, and the table
 * tool's seek bars write the shared table fields that buildTable reads on each rebuild. savePdf
 * writes into Documents/Accum_PDF under the app's external files directory, while clearTempFiles
 * empties that storage on refresh, cancel and similar resets.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.activity.result.ActivityResult;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ui.messages.Messages;
import app.editor.photo.tools.ActivityLauncher;
import app.editor.photo.tools.AddImageLayerClickListener;
import app.editor.photo.tools.AddPhotoResultCallback;
import app.editor.photo.tools.AddTextListener;
import app.editor.photo.tools.BackgroundColorDialog;
import app.editor.photo.tools.BringToFrontRunnable;
import app.editor.photo.tools.BrushDialog;
import app.editor.photo.tools.BrushDrawingView;
import app.editor.photo.tools.CancelClickListener;
import app.editor.photo.tools.CanvasEditor;
import app.editor.photo.tools.CellHeightPreviewRunnable;
import app.editor.photo.tools.CellWidthPreviewRunnable;
import app.editor.photo.tools.ColorPickerAdapter;
import app.editor.photo.tools.ColumnsPreviewRunnable;
import app.editor.photo.tools.ConfirmExitRunnable;
import app.editor.photo.tools.DismissClickListener;
import app.editor.photo.tools.EditTextListener;
import app.editor.photo.tools.EmojiDialog;
import app.editor.photo.tools.ExitCleanupTask;
import app.editor.photo.tools.ExportPdfResultCallback;
import app.editor.photo.tools.FirstTimeNoticeClickListener;
import app.editor.photo.tools.GalleryResultCallback;
import app.editor.photo.tools.LayerType;
import app.editor.photo.tools.LineThicknessPreviewRunnable;
import app.editor.photo.tools.LoadGalleryImageTask;
import app.editor.photo.tools.LoadPhotoTask;
import app.editor.photo.tools.MultipleWatermarkClickListener;
import app.editor.photo.tools.OnCanvasEditorListener;
import app.editor.photo.tools.PageColorListener;
import app.editor.photo.tools.PdfSaveTask;
import app.editor.photo.tools.PdfSavedLegacyRunnable;
import app.editor.photo.tools.PdfSavedRunnable;
import app.editor.photo.tools.RefreshClickListener;
import app.editor.photo.tools.RowsPreviewRunnable;
import app.editor.photo.tools.SaveAfterCaptureListener;
import app.editor.photo.tools.SaveBeforeRefreshClickListener;
import app.editor.photo.tools.SaveCancelledRunnable;
import app.editor.photo.tools.SaveDocumentTask;
import app.editor.photo.tools.SaveOptions;
import app.editor.photo.tools.SendToBackRunnable;
import app.editor.photo.tools.SetBackgroundImageClickListener;
import app.editor.photo.tools.ShapeEditorView;
import app.editor.photo.tools.SingleWatermarkClickListener;
import app.editor.photo.tools.StickerDialog;
import app.editor.photo.tools.TableBackgroundColorListener;
import app.editor.photo.tools.TableDoneClickListener;
import app.editor.photo.tools.TableLineColorListener;
import app.editor.photo.tools.TableResetClickListener;
import app.editor.photo.tools.TextDialog;
import app.editor.photo.tools.WatermarkResultCallback;
import app.editor.photo.tools.stickers.StickerItem;
import app.editor.photo.tools.stickers.StickerPanel;
import app.editor.photo.tools.tasks.AppExecutors;
import app.editor.photo.tools.watermark.WatermarkSettings;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Serves at once as the editor's layer listener, the toolbar click handler and the listener for
 * the brush, emoji, background, shape and sticker tools.
 */
public class PDF_AtelierD10 extends BaseActivity implements OnCanvasEditorListener, View.OnClickListener, BrushDialog.Listener, EmojiDialog.Listener, BackgroundColorDialog.Listener,
        ShapeEditorView.Listener, StickerDialog.Listener, StickerPanel.Listener {

    /**
     * Public default page index.
     */
    public static final int DEFAULT_PAGE_INDEX = 0;
    /**
     * Created as a field initializer, so it exists before onCreate runs. Its single callback field
     * is overwritten before each launch, so the callback assigned last receives the next result.
     */
    public final ActivityLauncher<Intent, ActivityResult> activityLauncher = ActivityLauncher.register(this);
    /**
     * Public numeric defaults for the tools; of these, only lineThickness is an input to the table
     * builder's line setting.
     */
    public int tableColumnsMax = 60;
    public int lineThickness = 15;
    public double defaultScale = .2;
    public double defaultPositionX = .5;
    public double defaultPositionY = .5;
    /**
     * Table settings shared by the table dialog's seek bars and buildTable. columns and rows never
     * drop below 1 once a bar moves. The starting values match the bars' starting positions:
     * cellWidth 200 is width progress 20 × 10, cellHeight 50 is height progress 5 × 10, and
     * lineThicknessValue 2 is thickness progress 2.
     */
    public int columns = 2;
    public int rows = 2;
    /**
     * Passed to setTextSize, which treats a plain number as scaled pixels (sp).
     */
    public int textSize = 14;
    /**
     * Used as the cell text color, while borderColor colors the cell stroke.
     */
    public int lineColor = Color.BLACK;
    public int cellColor = Color.TRANSPARENT;
    public int borderColor = Color.GRAY;
    public int cellWidth = 200;
    public int cellHeight = 50;
    public int lineThicknessValue = 2;
    public BrushDialog brushFragment;
    public BackgroundColorDialog backgroundFragment;
    public ShapeEditorView shapeFragment;
    public EmojiDialog emojiFragment;
    public StickerDialog stickerFragment;
    /**
     * Holds the table dialog opened from onClick so onConfigurationChanged can dismiss it on
     * rotation; the refresh branch uses a local of the same name and does not touch this field.
     */
    public b.b.c.d_2 dialog;
    public Photo_Editor_View_Atelier editorView;
    public CanvasEditor editor;
    public RecyclerView colorPickerRecycler;
    /**
     * Starts at -1, which as an ARGB color int is 0xFFFFFFFF, opaque white.
     */
    public int backgroundColorIndex;
    public File pdfFile;
    public Uri imageUri;
    /**
     * Receives the mutable bitmap decoded in handleActivityResult for request codes 541 and 531,
     * before the matching load task runs.
     */
    public Bitmap sourceBitmap;
    public Bitmap tempBitmap;
    public Bitmap overlayBitmap;
    /**
     * Holds one IMAGE entry per image layer currently on the canvas, kept up to date by
     * onItemAdded and onItemRemoved.
     */
    public ArrayList<LayerType> items;
    public Bitmap previewBitmap;

    /**
     * Asks the system document picker for a place to create a PDF. CATEGORY_OPENABLE limits the
     * choice to locations that can be opened as a stream. The callback is set on the shared
     * launcher before launch so that ExportPdfResultCallback, and not an earlier picker's
     * callback, receives the chosen URI.
     */
    public static void launchCreateDocument(@NonNull PDF_AtelierD10 application) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        ActivityLauncher<Intent, ActivityResult> launcher = application.activityLauncher;
        launcher.callback = new ExportPdfResultCallback(application);
        launcher.resultLauncher.launch(intent, null);
    }

    /**
     * Builds a rows × cols grid of fixed-size text cells and returns it without attaching it
     * anywhere; callers put it in the preview frame. Cell ids run in row-major order from 1201: a
     * 2 × 2 table gets 1201 and 1202 in the first row and 1203 and 1204 in the second. A zero or
     * negative row or column count produces an empty TableLayout.
     */
    public final View buildTable(int cols, int rows, int textSize, int lineColor, int cellColor, int borderColor,
                                 int cellWidth, int cellHeight, int lineThickness) {

        // Create the table layout
        TableLayout tableLayout = new TableLayout(this);
        // WRAP_CONTENT lets the table grow to rows × cellHeight by cols × cellWidth pixels, plus
        // padding, rather than filling its parent.
        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        );
        tableLayout.setLayoutParams(tableParams);

        // Create a GradientDrawable for custom cell background
        GradientDrawable cellDrawable = new GradientDrawable();
        cellDrawable.setColor(cellColor); // Set the cell color
        cellDrawable.setStroke(lineThickness, borderColor); // Set border thickness and border color

        // Pre-incremented below, so the first cell id is 1201, not 1200.
        int cellId = 1200;
        for (int i = 0; i < rows; i++) {
            TableRow tableRow = new TableRow(this);
            for (int j = 0; j < cols; j++) {
                AppCompatTextView cell = new AppCompatTextView(this);

                // Set a unique ID for each cell
                cell.setId(++cellId);

                // Set layout params for each cell
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        cellWidth,
                        cellHeight
                );
                cell.setLayoutParams(params);
                cell.setPadding(4, 4, 4, 4); // Adjust padding as needed
                cell.setGravity(Gravity.START); // Align text at start
                // setGravity replaces the previous gravity rather than combining with it, so this
                // call sets the final text alignment.
                cell.setGravity(Gravity.TOP); // Align text at top
                cell.setEms(2); // Set EMs if needed


                // Set the custom GradientDrawable to cell background
                cell.setBackground(cellDrawable);

                cell.setHint("");
                cell.setTypeface(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.NORMAL);
                cell.setTextSize(textSize);
                // The parameter named lineColor sets the text color; the stroke uses borderColor.
                cell.setTextColor(lineColor);

                tableRow.addView(cell);
            }
            tableLayout.addView(tableRow);
        }

        return tableLayout;
    }

    /**
     * Draws the source bitmap onto a new bitmap of the same size and config, then paints the
     * scaled and rotated watermark over it at settings.alpha, either tiled over the whole canvas
     * or once at a relative position. If settings is null, nothing is drawn and the new bitmap is
     * returned as it was created.
     */
    public final Bitmap applyWatermark(WatermarkSettings settings, Bitmap bitmap, Boolean tile) {
        Bitmap bitmaptwo = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        if (settings != null) {
            Paint mWaterMarkPaint = new Paint();
            mWaterMarkPaint.setAlpha(settings.alpha);
            Canvas mCustomCanvas = new Canvas(bitmaptwo);
            mCustomCanvas.drawBitmap(bitmap, 0, 0, null);
            // Sizing of the watermark against the page is delegated to the BitmapUtils helper in
            // RmovepagesD10.
            Bitmap aukBitmap = RmovepagesD10.BitmapUtils.scaleWatermark(settings.source, (float) settings.scale, bitmap);
            int rotation = (int) settings.position.rotation;
            Matrix mMtx = new Matrix();
            // Rotating about the watermark's own centre, and createBitmap then sizes the output to
            // the rotated bounds, so a 45° turn of a 100 × 100 mark yields about 141 × 141 pixels.
            mMtx.setRotate(rotation, (float) aukBitmap.getWidth() / 2, (float) aukBitmap.getHeight() / 2);
            Bitmap newbitmapbluh = Bitmap.createBitmap(aukBitmap, 0, 0, aukBitmap.getWidth(), aukBitmap.getHeight(), mMtx, true);
            if (tile) {
                // REPEAT on both axes tiles the rotated mark from the canvas origin; drawing a
                // rect over the full clip bounds covers the whole page, and the paint's alpha
                // still applies.
                BitmapShader shader = new BitmapShader(newbitmapbluh, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mWaterMarkPaint.setShader(shader);
                mCustomCanvas.drawRect(mCustomCanvas.getClipBounds(), mWaterMarkPaint);
            } else {
                // position.x and position.y act as fractions of the free space: with a
                // 1000-pixel-wide page, a 200-pixel mark and x = 0.5, the left edge is 0.5 × 800 =
                // 400, which centres it horizontally. Values 0 and 1 put it flush against the left
                // or right edge.
                mCustomCanvas.drawBitmap(newbitmapbluh, (float) settings.position.x * (bitmap.getWidth() - newbitmapbluh.getWidth()), (float) settings.position.y * (bitmap.getHeight() - newbitmapbluh.getHeight()), mWaterMarkPaint);
            }
        }
        return bitmaptwo;
    }

    @Override
    public void onColorChanged(@ColorInt int colorCode, boolean background) {
        // The background flag chooses the target: true tints the page image's background, false
        // changes the brush color. Brush changes are dropped when the editor has no brush view.
        if (background) {
            editorView.getSource().setBackgroundColor(colorCode);
        } else if (editor.brushView != null) {
            editor.brushView.setBrushColor(colorCode);
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // Opacity, brush size and emoji choices are forwarded unchanged to the editor.
        editor.setOpacity(opacity);
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        editor.setBrushSize(brushSize);
    }

    @Override
    public void onEmojiSelected(String emoji) {
        editor.addEmoji(emoji);
    }

    @Override
    public void onStickerSelected(@Nullable StickerItem sticker) {
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        // Bitmaps chosen from the tool dialogs become new image layers, which in turn triggers
        // onItemAdded.
        editor.addImage(bitmap);
    }

    @Override
    public void onTextChanged(View inputView, String text, int colorCode) {
        // Editing existing text reopens the text dialog with the current text and color;
        // EditTextListener receives the edited view so it can update that view rather than add a
        // new one.
        TextDialog.show(this, text, colorCode).listener = new EditTextListener(this, inputView);
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        editor.addImage(bitmap);
    }

    /**
     * Creates a timestamped, empty PDF file under the app's Documents/Accum_PDF directory, then
     * renders the editor into it. API 25 and above first capture the editor view as a bitmap
     * through SaveAfterCaptureListener; lower levels queue a PdfSaveTask on
     * CanvasEditor.saveQueue. Both routes report back through the same SaveCallback shape. Nothing
     * happens, not even the progress indicator, when the storage permission check fails.
     */
    @SuppressLint("MissingPermission")
    public final void savePdf() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showProgress(getResources()
                    .getString(R.string.preparingpdf));
            String root = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;
            File myDir = new File(root, "Accum_PDF");
            // Creates the folder on first use; onCreate runs the same check, but clearTempFiles
            // may have removed it since then.
            if (!myDir.exists()) {
                myDir.mkdirs();
                myDir.setWritable(true);
                myDir.setReadable(true);
                myDir.setExecutable(true);
            }
            // The yyyyMMddHHmmss stamp gives file names that sort in creation order, with
            // one-second resolution.
            String names = "pdfatelier_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".pdf";
            pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF", names);
            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                hideProgress();
            }
            SaveOptions.Builder optionsBuilder = new SaveOptions.Builder();
            // clearViews and transparent are set on the builder before SaveOptions is built from
            // it, so they must be assigned first.
            optionsBuilder.clearViews = true;
            optionsBuilder.transparent = true;
            SaveOptions options = new SaveOptions(optionsBuilder, null);
            if (Build.VERSION.SDK_INT >= 25) {
                editorView.captureBitmap(new SaveAfterCaptureListener(this,
                        pdfFile.getAbsolutePath(), options, new CanvasEditor.SaveCallback() {
                    @Override
                    public void onSuccess(String imagePath) {
                        // Inside the anonymous callback, this refers to the callback itself, not
                        // to the activity, so that is what PdfSavedRunnable receives.
                        // runOnUiThread keeps the follow-up on the main thread whichever thread
                        // delivers the result.
                        PDF_AtelierD10.this.runOnUiThread(new PdfSavedRunnable(this));
                    }

                    @Override
                    public void onError(Exception exception) {
                        // On failure the progress shown at the start is hidden before the error
                        // text is shown.
                        hideProgress();
                        showMessage(getResources()
                                .getString(R.string.failtosave));
                    }
                }));
            } else {
                String absolutePath = pdfFile.getAbsolutePath();
                CanvasEditor.SaveCallback callback = new CanvasEditor.SaveCallback() {
                    @Override
                    public void onSuccess(String imagePath) {
                        PDF_AtelierD10.this.runOnUiThread(new PdfSavedLegacyRunnable(this));
                    }

                    @Override
                    public void onError(Exception exception) {
                        hideProgress();
                        showMessage(getResources()
                                .getString(R.string.failtosave));
                    }
                };
                Log.d("Photo_Editor_Atelier", "Image Path: " + absolutePath);
                // The task takes the editor, the target path and the same options as the capture
                // route, and is handed to the editor's shared save queue.
                CanvasEditor.saveQueue.submit(new PdfSaveTask(editor, absolutePath, options, callback));
            }
        }
    }

    /**
     * Deletes depth-first: every child must be deleted before its parent, because File.delete
     * fails on a non-empty directory. It returns false for null or for a path that is neither a
     * file nor a directory, and stops at the first child that fails, leaving that child's later
     * siblings and the parent in place.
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
     * Three independent try blocks, so an exception in one step still lets the later ones run.
     */
    public final void clearTempFiles() {
        try {
            // Deletes only the direct entries of the app's external files root. Files go away, but
            // a non-empty subdirectory survives this pass because File.delete cannot remove it. A
            // null root throws from requireNonNull and is caught below.
            File dir = new File(Objects.requireNonNull(getExternalFilesDir(null)).toString());
            String[] temp_pic = dir.list();
            if (temp_pic != null) {
                for (String aTemp_pic : temp_pic) {
                    new File(dir, aTemp_pic).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // "Documents" is the value of Environment.DIRECTORY_DOCUMENTS, so this removes the
            // same tree that savePdf writes to, including Accum_PDF and every PDF saved there.
            File dir_one2 = getExternalFilesDir("Documents");
            deleteRecursively(dir_one2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File dir_one = getExternalFilesDir("temp_files");
            deleteRecursively(dir_one);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackgroundChosen(Bitmap bitmap, boolean isBackground) {

        if (isBackground) {
            b.b.c.d_2.a_2 alertdialog = new b.b.c.d_2.a_2(this);
            alertdialog
                    .e(getResources().getString(R.string.cancel), CancelClickListener.INSTANCE);
            alertdialog
                    .d(
                            getResources()
                                    .getString(R.string.background), new SetBackgroundImageClickListener(this, bitmap));
            alertdialog
                    .g(
                            getResources()
                                    .getString(R.string.addon), new AddImageLayerClickListener(this, bitmap));
            alertdialog.a.n = true;
            alertdialog.a.c = android.R.drawable.ic_dialog_info;
            alertdialog.i();
        } else {
            editorView.getSource().setImageBitmap(bitmap);
            // FIT_XY stretches the image to the view's full size on both axes without keeping its
            // aspect ratio.
            editorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }


    /**
     * Scales the bitmap to fit inside w × h while keeping its aspect ratio. createBitmap drops the
     * centring offset and sizes the output to the scaled bounds, so a 400 × 200 source fitted to
     * 100 × 100 comes out 100 × 50, not padded to 100 × 100.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        RectF mScaledBoundsRect = new RectF(0, 0, w, h);
        Matrix mScaledMask = new Matrix();
        mScaledMask.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                mScaledBoundsRect,
                Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                mScaledMask, false);
    }

    /**
     * Fits the bitmap into w × h as scaleBitmap does, then rotates it by the EXIF orientation read
     * from the content at uri. For example, a 4000 × 3000 image marked ROTATE_90 and fitted to
     * 1000 × 1000 becomes 1000 × 750, then 750 × 1000 after rotation.
     */
    public final Bitmap loadOrientedBitmap(Bitmap bitmap, int w, int h, Uri uri) {
        RectF mScaledBoundsRect = new RectF(0, 0, w, h);
        Matrix mScaledMask = new Matrix();
        mScaledMask.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                mScaledBoundsRect,
                Matrix.ScaleToFit.CENTER);
        Bitmap bitmapOne = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                mScaledMask, false);
        Matrix matrix = new Matrix();
        // The stream is opened only to read the EXIF tags; the pixels come from the bitmap
        // argument. try-with-resources closes the stream even if parsing throws.
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            if (input != null) {
                ExifInterface exif = new ExifInterface(input);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(270);
                        break;
                    // Mirrored and transposed orientations, and images with no orientation tag,
                    // fall through to no rotation.
                    default:
                        matrix.setRotate(0);
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // filter=true smooths the pixels when the rotation resamples them.
        return Bitmap.createBitmap(bitmapOne, 0, 0, bitmapOne.getWidth(), bitmapOne.getHeight(),
                matrix, true);
    }

    /**
     * Request code 11111 is handled in its own branch: on RESULT_OK it writes into the file at
     * imageUri's path in the background, and on cancel it restarts the editor and clears temporary
     * files. Every other request code is handled only on RESULT_OK, in the switch below.
     * IOExceptions from opening URIs are logged and otherwise ignored.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11111) {
            if (resultCode == RESULT_OK) {
                try {

                    if ((data != null) && (data.getData() != null)) {
                        // The target file comes from the imageUri field, not from the returned
                        // intent; the intent itself is passed to SaveDocumentTask.
                        String uria = imageUri.getPath();
                        File fileuri = new File(Objects.requireNonNull((String) uria));
                        Executor executor = AppExecutors.background;
                        AppExecutors.TaskExecutor executor1 = new AppExecutors.TaskExecutor();
                        executor1.execute(new SaveDocumentTask(this, data, fileuri));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {
                try {

                    runOnUiThread(new SaveCancelledRunnable(this));
                    // On cancel, a fresh instance of this activity is started and temporary files
                    // are removed afterwards.
                    startActivity(new Intent(this, PDF_AtelierD10.class));
                    overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
                    clearTempFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (resultCode == RESULT_OK && (requestCode != 11111)) {
            try {
                switch (requestCode) {
                    // Codes 541 and 531 follow the same steps: decode the picked image into
                    // sourceBitmap as a mutable bitmap, close the stream, then start a background
                    // task with the URI. They differ only in the task used, LoadGalleryImageTask
                    // or LoadPhotoTask.
                    case 541: {

                        Uri uri = data.getData();
                        if (uri != null) {

                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inMutable asks BitmapFactory for a bitmap that can be drawn on
                            // later.
                            options.inMutable = true;
                            sourceBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            Executor executor = AppExecutors.background;
                            AppExecutors.TaskExecutor executor1 = new AppExecutors.TaskExecutor();
                            executor1.execute(new LoadGalleryImageTask(this, uri));
                        }

                    }
                    break;
                    case 531: {
                        Uri uri = data.getData();
                        if (uri != null) {
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            sourceBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            Executor executor = AppExecutors.background;
                            AppExecutors.TaskExecutor executor1 = new AppExecutors.TaskExecutor();
                            executor1.execute(new LoadPhotoTask(this, uri));
                        }
                    }
                    break;
                    // For a picked watermark image, the user chooses between a single placement
                    // (SingleWatermarkClickListener) and a repeated one
                    // (MultipleWatermarkClickListener); both get the URI rather than a decoded
                    // bitmap.
                    case 59: {

                        Uri uri = data.getData();
                        if (uri != null) {
                            b.b.c.d_2.a_2 alertdialog = new b.b.c.d_2.a_2(this);

                            alertdialog
                                    .g(
                                            getResources()
                                                    .getString(R.string.watermarksolo), new SingleWatermarkClickListener(this, uri));
                            alertdialog
                                    .e(
                                            getResources()
                                                    .getString(R.string.watermarkmultiple), new MultipleWatermarkClickListener(this, uri));
                            alertdialog.a.n = true;
                            alertdialog.a.c = android.R.drawable.ic_dialog_info;
                            alertdialog.i();
                        }
                    }
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (!editor.isCacheEmpty()) {
            runOnUiThread(new ConfirmExitRunnable(this));
        } else {
            Executor executor = AppExecutors.background;
            AppExecutors.TaskExecutor executor1 = new AppExecutors.TaskExecutor();
            executor1.execute(new ExitCleanupTask(this));
            startActivity(new Intent(PDF_AtelierD10.this, PDF_WorxD10.class));
            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
            exitTracker.onExit();
        }
    }

    @Override
    public void onClick(View view) {
        // Each toolbar id maps to one tool. Most tools turn brush drawing off first so touches
        // move layers instead of painting; the brush tool alone turns it on.
        if (view.getId() == R.id.imgGallery) {
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The gallery and add-photo actions send the same intent and differ only in the
                // callback set just before launching.
                activityLauncher.callback = new GalleryResultCallback(this);
                activityLauncher.resultLauncher.launch(intent, null);
            }
            editor.setBrushDrawingMode(false);
        } else if (view.getId() == R.id.addphoto) {
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activityLauncher.callback = new AddPhotoResultCallback(this);
                activityLauncher.resultLauncher.launch(intent, null);
            }
            editor.setBrushDrawingMode(false);
        } else if (view.getId() == R.id.imginserttable) {

            LayoutInflater layoutInflaterAndroid = getLayoutInflater();
            // The layout is inflated against the dialog's root view id, and its widgets are looked
            // up inside the inflated view, not in the activity.
            @SuppressLint("InflateParams") View tabledialogview = layoutInflaterAndroid.inflate(R.layout.inserttabledialoglayout, findViewById(R.id.tabledialogrootview));
            b.b.c.d_2.a_2 alertdialog = new b.b.c.d_2.a_2(this);

            alertdialog.h(tabledialogview);
            // Kept in the field so a rotation can dismiss it.
            dialog = alertdialog.i();
            final ProgressBar progressBar = tabledialogview.findViewById(R.id.tableporogbar);
            progressBar.setVisibility(View.INVISIBLE);
            final FrameLayout tableView = tabledialogview.findViewById(R.id.tabledialogview);
            final RecyclerView backgroundcolortable = tabledialogview.findViewById(R.id.tablebackcolorrc);
            backgroundcolortable.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            backgroundcolortable.setHasFixedSize(true);

            final ColorPickerAdapter backcolorAdapter = new ColorPickerAdapter(this);
            backgroundcolortable.setAdapter(backcolorAdapter);
            // The two color rows get separate ColorPickerAdapter instances: one listener sets the
            // cell fill and the other the line color, and both receive the progress bar and
            // preview frame so they can redraw the table.
            backcolorAdapter.listener = new TableBackgroundColorListener(this, progressBar, tableView);

            final RecyclerView linecolorrc = tabledialogview.findViewById(R.id.linecolorrc);
            linecolorrc.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            linecolorrc.setHasFixedSize(true);

            final ColorPickerAdapter lineAdapter = new ColorPickerAdapter(this);
            linecolorrc.setAdapter(lineAdapter);
            lineAdapter.listener = new TableLineColorListener(this, progressBar, tableView);

            final AppCompatSeekBar columnsSeek = tabledialogview.findViewById(R.id.columns);
            final AppCompatSeekBar rowsSeek = tabledialogview.findViewById(R.id.rows);
            final AppCompatSeekBar cellwidthSeek = tabledialogview.findViewById(R.id.cellwidth);
            final AppCompatSeekBar cellheightSeek = tabledialogview.findViewById(R.id.cellheight);
            final AppCompatSeekBar linethicknessSeek = tabledialogview.findViewById(R.id.linethickness);

            // The bar positions are set before their listeners are attached, so these setProgress
            // calls do not run onProgressChanged or overwrite the shared fields.
            columnsSeek.setMax(25);
            columnsSeek.setProgress(2);
            columnsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressBar.setVisibility(View.VISIBLE);
                    columns = Math.max(progress, 1);
                    Messages.show(PDF_AtelierD10.this, String.valueOf(columns));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The table is built from all the current shared fields, so settings changed
                    // earlier in this dialog carry into the new preview.
                    final View src = buildTable(columns, rows, textSize, lineColor, cellColor, borderColor,
                            cellWidth, cellHeight, lineThicknessValue);
                    tableView.removeAllViews();
                    // The old preview is removed at once, and the new table is shown 400 ms later
                    // by the runnable, which is also handed the progress bar shown during the
                    // drag.
                    new Handler(Looper.getMainLooper()).postDelayed(new ColumnsPreviewRunnable(tableView, src, progressBar), 400);
                }
            });

            // Rows allow up to 35 against 25 for columns; like columns, they never go below 1.
            rowsSeek.setMax(35);
            rowsSeek.setProgress(2);
            rowsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressBar.setVisibility(View.VISIBLE);
                    rows = Math.max(progress, 1);
                    Messages.show(PDF_AtelierD10.this, String.valueOf(rows));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    final View src = buildTable(columns, rows, textSize, lineColor, cellColor, borderColor,
                            cellWidth, cellHeight, lineThicknessValue);
                    tableView.removeAllViews();
                    new Handler(Looper.getMainLooper()).postDelayed(new RowsPreviewRunnable(tableView, src, progressBar), 400);
                }
            });

            cellwidthSeek.setMax(50);
            cellwidthSeek.setProgress(20);
            cellwidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Progress is scaled by 10 into pixels with a floor of 10: progress 0 or 1
                    // both give 10, and the maximum of 50 gives 500.
                    cellWidth = Math.max(progress * 10, 10);
                    Messages.show(PDF_AtelierD10.this, String.valueOf(cellWidth));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    final View src = buildTable(columns, rows, textSize, lineColor, cellColor, borderColor,
                            cellWidth, cellHeight, lineThicknessValue);
                    tableView.removeAllViews();
                    new Handler(Looper.getMainLooper()).postDelayed(new CellWidthPreviewRunnable(tableView, src, progressBar), 400);
                }
            });

            cellheightSeek.setMax(100);
            cellheightSeek.setProgress(5);
            cellheightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Height uses the same ×10 scale with a larger range: progress 100 gives 1000
                    // pixels.
                    cellHeight = Math.max(progress * 10, 10);
                    Messages.show(PDF_AtelierD10.this, String.valueOf(cellHeight));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    final View src = buildTable(columns, rows, textSize, lineColor, cellColor, borderColor,
                            cellWidth, cellHeight, lineThicknessValue);
                    tableView.removeAllViews();
                    new Handler(Looper.getMainLooper()).postDelayed(new CellHeightPreviewRunnable(tableView, src, progressBar), 400);
                }
            });

            linethicknessSeek.setMax(20);
            linethicknessSeek.setProgress(2);
            linethicknessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    progressBar.setVisibility(View.VISIBLE);

                    // A line thicker than 1 is allowed only when both cell sides exceed 20 pixels.
                    // For example, with cellWidth 20 (progress 2) the thickness stays 1, while the
                    // toast still shows the raw bar value.
                    if ((cellWidth > 20) && (cellHeight > 20)) {
                        lineThicknessValue = Math.max(progress, 1);
                        Messages.show(PDF_AtelierD10.this, String.valueOf(lineThicknessValue));
                    } else {
                        lineThicknessValue = 1;
                        Messages.show(PDF_AtelierD10.this, String.valueOf(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    final View src = buildTable(columns, rows, textSize, lineColor, cellColor, borderColor,
                            cellWidth, cellHeight, lineThicknessValue);
                    tableView.removeAllViews();
                    new Handler(Looper.getMainLooper()).postDelayed(new LineThicknessPreviewRunnable(tableView, src, progressBar), 400);
                }
            });

            final Button tableReset = tabledialogview.findViewById(R.id.tablereset);
            // The reset listener receives every bar plus the preview frame and progress bar so it
            // can reposition all of them at once.
            tableReset.setOnClickListener(new TableResetClickListener(this, columnsSeek, rowsSeek, cellwidthSeek, cellheightSeek,
                    linethicknessSeek, progressBar, tableView));
            final Button done = tabledialogview.findViewById(R.id.tabledone);
            done.setOnClickListener(new TableDoneClickListener(this));

            // Triggers the reset listener immediately so the dialog opens with its bars in their
            // reset state, whatever the table fields held before.
            tableReset.performClick();
            editor.setBrushDrawingMode(false);
        } else if (view.getId() == R.id.imgClose) {
            onBackPressed();
        } else if (view.getId() == R.id.imgSave) {
            editor.setBrushDrawingMode(false);
            // Brush mode is turned off before saving, as for the other non-brush tools.
            savePdf();
        } else if (view.getId() == R.id.imgRedo) {
            editor.redo();
        } else if (view.getId() == R.id.imgUndo) {
            editor.undo();
        } else if (view.getId() == R.id.imgRefresh) {
            // With unsaved changes, the user can save first (SaveBeforeRefreshClickListener),
            // cancel, or refresh without saving (RefreshClickListener). With nothing to lose, the
            // page is reset in place and a new instance of the activity is started.
            if (!editor.isCacheEmpty()) {
                b.b.c.d_2.a_2 alertdialog = new b.b.c.d_2.a_2(this);
                alertdialog
                        .g(
                                getResources()
                                        .getString(R.string.saveing), new SaveBeforeRefreshClickListener(this));
                alertdialog
                        .d(
                                getResources()
                                        .getString(R.string.cancel), DismissClickListener.INSTANCE);
                alertdialog
                        .e(
                                getResources()
                                        .getString(R.string.refresh), new RefreshClickListener(this));
                b.b.c.d_2 dialog = alertdialog.a();
                dialog.show();
            } else {
                editor.setBrushDrawingMode(false);
                editor.clearAllViews();
                // The page goes back to a white background with the transparent drawable as its
                // image.
                editorView.getSource().setBackgroundColor(Color.WHITE);
                editorView.getSource().setImageResource(R.drawable.transparent);
                // Temporary files, including PDFs under Documents, are deleted before the new
                // instance starts.
                clearTempFiles();
                startActivity(new Intent(this, PDF_AtelierD10.class));
                overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            }
        } else if (view.getId() == R.id.imgBgcolor) {
            editor.setBrushDrawingMode(false);
            if (!backgroundFragment.G()) {
                backgroundFragment.F0(J(), backgroundFragment.c1);
            }
        } else if (view.getId() == R.id.sendtoback) {
            // Layer reordering is posted through runOnUiThread to SendToBackRunnable and
            // BringToFrontRunnable.
            runOnUiThread(new SendToBackRunnable(this));
        } else if (view.getId() == R.id.bringtofront) {
            runOnUiThread(new BringToFrontRunnable(this));
        } else if (view.getId() == R.id.brush) {
            editor.setBrushDrawingMode(true);
            if (!brushFragment.G()) {
                brushFragment.F0(J(), brushFragment.c1);
            }
        } else if (view.getId() == R.id.eraser) {
            editor.setBrushDrawingMode(false);
            // The eraser first turns drawing mode off, then calls brushEraser on the editor.
            editor.brushEraser();
        } else if (view.getId() == R.id.text) {

            editor.setBrushDrawingMode(false);
            TextDialog dialog = TextDialog.show(this);

            // A new text entry uses AddTextListener, while editing existing text goes through
            // onTextChanged with EditTextListener.
            dialog.listener = new AddTextListener(this);
        } else if (view.getId() == R.id.emoji) {
            editor.setBrushDrawingMode(false);
            if (!emojiFragment.G()) {
                emojiFragment.F0(J(), emojiFragment.c1);
            }
        } else if (view.getId() == R.id.sticker) {
            editor.setBrushDrawingMode(false);
            if (!stickerFragment.G()) {
                stickerFragment.F0(J(), stickerFragment.c1);
            }
        } else if (view.getId() == R.id.shapes) {
            editor.setBrushDrawingMode(false);
            if (!shapeFragment.G()) {
                shapeFragment.F0(J(), shapeFragment.c1);
            }
        } else if (view.getId() == R.id.pgcolor) {

            editor.setBrushDrawingMode(false);
            // Each tap toggles the page-color row. Showing it attaches a new adapter, and hiding
            // it detaches the adapter. The listener is set on the new adapter in both cases, but
            // only a shown adapter can report a pick.
            final ColorPickerAdapter colorpickeradapter = new ColorPickerAdapter(this);

            if (colorPickerRecycler.getVisibility() == View.GONE) {
                colorPickerRecycler.setAdapter(colorpickeradapter);
                colorPickerRecycler.setVisibility(View.VISIBLE);
            } else {
                colorPickerRecycler.setAdapter(null);
                colorPickerRecycler.setVisibility(View.GONE);
            }

            colorpickeradapter.listener = new PageColorListener(this);

        } else if (view.getId() == R.id.watermarkk) {
            editor.setBrushDrawingMode(false);
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The watermark picker uses its own callback, so the chosen image goes to
                // WatermarkResultCallback instead of the gallery or add-photo handlers.
                activityLauncher.callback = new WatermarkResultCallback(this);
                activityLauncher.resultLauncher.launch(intent, null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (dialog != null) {
                dialog.dismiss();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (dialog != null) {
                dialog.dismiss();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set before the status and navigation bar
        // colors take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(R.color.status));
        window.setStatusBarColor(getColor(R.color.navigation));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, the content is kept inside the system bars instead of drawing
            // behind them.
            window.setDecorFitsSystemWindows(true);
        }
        setContentView(R.layout.pdf_atelier);
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final SharedPreferences preferences = getSharedPreferences("myprefs", MODE_PRIVATE);
        // The key defaults to false, so a fresh install shows the notice. Its only action receives
        // the preferences through FirstTimeNoticeClickListener.
        if (!preferences.getBoolean("firstTimesAtelier", false)) {
            // One-time notice shown until the user confirms it
            b.b.c.d_2.a_2 alertdialog = new b.b.c.d_2.a_2(this);
            alertdialog
                    .a.e = getResources().getString(R.string.pleasereadonetime);
            alertdialog
                    .a.g = getResources().getString(R.string.firsttimeatelier);
            alertdialog
                    .g(
                            getResources()
                                    .getString(R.string.okgotit), new FirstTimeNoticeClickListener(preferences));
            alertdialog.a.n = false;
            alertdialog.a.c = android.R.drawable.ic_dialog_alert;
            alertdialog.i();
        }

        if (this.items != null) {
            this.items.clear();
        }
        // Replaced with a new list so a recreated activity starts with no image layers counted.
        this.items = new ArrayList<LayerType>();
        String path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;

        File dir = new File(path, "Accum_PDF");
        if (!dir.exists()) {
            dir.mkdirs();
            dir.setWritable(true);
            dir.setReadable(true);
            dir.setExecutable(true);
        }


        backgroundColorIndex = -1;
        editorView = findViewById(R.id.pdatlphotoEditorView);
        // -1 is opaque white as a color int, so the page starts white.
        editorView.getSource().setBackgroundColor(backgroundColorIndex);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorPickerRecycler = findViewById(R.id.add_text_color_picker_recycler_view);
        colorPickerRecycler.setLayoutManager(linearLayoutManager);
        colorPickerRecycler.setHasFixedSize(true);
        // The page-color picker starts hidden; the pgcolor branch of onClick toggles it.
        colorPickerRecycler.setVisibility(View.GONE);
        ((AppCompatImageView) findViewById(R.id.imgGallery)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.addphoto)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.imginserttable)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.imgClose)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.imgSave)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.imgRedo)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.imgUndo)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.imgRefresh)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.imgBgcolor)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.sendtoback)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.bringtofront)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.brush)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.eraser)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.text)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.emoji)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.sticker)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.shapes)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.pgcolor)).setOnClickListener(this);
        ((AppCompatImageView) findViewById(R.id.watermarkk)).setOnClickListener(this);

        // The dialogs are created once here and reused by onClick, so their listeners must be set
        // before any tool icon is tapped.
        brushFragment = new BrushDialog();
        emojiFragment = new EmojiDialog();
        stickerFragment = new StickerDialog();
        stickerFragment.listener = this;
        backgroundFragment = new BackgroundColorDialog();
        backgroundFragment.listener = this;
        shapeFragment = new ShapeEditorView();
        shapeFragment.listener = this;
        emojiFragment.listener = this;
        brushFragment.listener = this;
        CanvasEditor.Builder builder = new CanvasEditor.Builder(this, editorView);
        // textScalable is a builder flag and must be set before build() creates the editor.
        builder.textScalable = true;
        editor = builder.build();
        editor.listener = this;
    }

    @Override
    public void onItemSelected(LayerType layerType) {

    }

    @Override
    public void onItemClicked(LayerType layerType) {

    }

    @Override
    public void onItemAdded(LayerType layerType, int index) {
        if (layerType == LayerType.IMAGE) {
            items.add(LayerType.IMAGE);
        }
    }

    @Override
    public void onItemRemoved(LayerType layerType, int index) {
        if (layerType == LayerType.IMAGE) {
            // ArrayList.remove(Object) drops the first matching entry, so the list acts as a count
            // of image layers; removing when none are tracked leaves it unchanged.
            items.remove(LayerType.IMAGE);
        }
    }

}
