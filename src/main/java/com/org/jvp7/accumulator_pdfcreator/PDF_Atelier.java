/*
 * Lets the user compose one page on a photo editor view (background image or colour, added photos,
 * camera shots, stickers, emoji, text, brush strokes and image watermarks) and saves it as a
 * one-page PDF. Toolbar taps arrive in onClick, which either calls the editor directly, opens a
 * bottom-sheet fragment whose picks come back through the listener methods, or starts a picker or
 * the camera whose result is handled in onActivityResult. Picked images are decoded, EXIF-rotated
 * and scaled on background threads, then handed to the UI thread for the editor view. Both
 * watermark dialogs share the wm* fields and watermarkBitmap: seek bars write them and every
 * redraw reads them. countimages counts image views reported added and removed, and gates photo
 * and camera additions at 15. Saving renders the view into a bitmap, writes it through
 * PdfDocument, then relaunches the activity.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.org.jvp7.accumulator_pdfcreator.tools.EditingToolsAdapter;
import com.org.jvp7.accumulator_pdfcreator.tools.ToolType;
import com.org.jvp7.accumulator_pdfcreator.watermarkimp.BitmapUtils;
import com.org.jvp7.accumulator_pdfcreator.watermarkimp.WatermarkImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PDF_Atelier extends BaseActivity implements OnPhotoEditorListener, View.OnClickListener, NewPropertiesBSFragment.Properties,
        EmojiBSFragment.EmojiListener, BgColorFragment.BgColorListener, AtelierwallFragment.AtelierwallListener, StickerBSFragment.StickerListener, EditingToolsAdapter.OnItemSelected {
    /**
     * Request codes passed to startActivityForResult in onClick; onActivityResult branches on
     * them, so each value must stay distinct from the others.
     */
    private static final int CAMERA_REQUEST = 522;
    private static final int PICK_REQUEST = 53;
    private static final int PICK_REQUEST_AGAIN = 54;
    private static final int PICK_REQUEST_WATERMARK = 59;
    /**
     * Watermark bitmap from the most recent decode in the watermark dialogs. Every preview, reset
     * and apply decodes the picked Uri again and overwrites it, and it becomes null when a decode
     * fails.
     */
    Bitmap watermarkBitmap;
    /**
     * Watermark settings shared by the single and tiled dialogs and their reset methods. Seek bar
     * listeners write them and each redraw builds a WatermarkImage from them. Alpha is a Paint
     * alpha from 0 to 255, rotation is in degrees, size is the ratio handed to
     * BitmapUtils.resizeBitmapwm, and the X and Y positions are the multipliers that
     * createWatermarkImage applies to the free space beside the watermark.
     */
    int wmAlpha = 60;
    int wmRotation = 15;
    double wmSize = 0.2;
    double wmPositionX = 0.5;
    double wmPositionY = 0.5;
    private Photo_Editor_Atelier mPhotoEditor;
    private Photo_Editor_View_Atelier mPhotoEditorView;
    private NewPropertiesBSFragment mPropertiesBSFragment;
    private EmojiBSFragment mEmojiBSFragment;
    private StickerBSFragment mStickerBSFragment;
    private BgColorFragment mBgColorFragment;
    private AtelierwallFragment mAtelierwallfragment;
    private RecyclerView addTextColorPickerRecyclerView;
    /**
     * Full-size bitmap from the latest gallery pick. It is decoded on the UI thread and then read
     * by the background task that scales and rotates it.
     */
    private Bitmap Media;
    private int mColorCode;
    /**
     * Holds one IMAGE entry per image view reported added and not yet removed. It is kept by
     * onAddViewListener and onRemoveViewListener, and its size is compared with 15 before a photo
     * or camera shot is added.
     */
    private ArrayList<ViewType> countimages;
    /**
     * Reduced copies of oversized picks. They are kept in fields so the UI-thread lambdas can read
     * the bitmap that the background task assigns.
     */
    private Bitmap firstbit;
    private Bitmap secondbit;

    /**
     * Stretches the bitmap to exactly newWidth by newHeight, ignoring aspect ratio, by drawing it
     * through a scale matrix onto a new bitmap of the same config. Example: 1000x500 into 500x500
     * gives scaleX 0.5 and scaleY 1.0, so the width is halved and the height is kept. Bitmap
     * filtering, anti-aliasing and dithering smooth the result.
     */
    private static Bitmap ScaledBitmapforsave(final Bitmap bitmap, final int newWidth, final int newHeight) {
        @SuppressLint("VerifyResourceClosed") final Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());

        // Dividing by a float keeps ratios below 1. With integer division, 500 / 1000 would give 0
        // and collapse the drawing.
        final float scaleX = newWidth / (float) bitmap.getWidth();
        final float scaleY = newHeight / (float) bitmap.getHeight();
        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);

        final Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return scaledBitmap;
    }

    /**
     * Rotates about the bitmap's centre. createBitmap sizes the output to the bounds of the
     * rotated image, so a 100x50 bitmap turned 90 degrees comes back 50x100, and a 15 degree turn
     * gives a somewhat larger box than the input.
     */
    private Bitmap adjustPhotoRotation(final Bitmap bitmap, final int orientationDegree) {
        final Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns a new bitmap that holds initalBitmap with the watermark drawn on top at the
     * watermark's alpha. If either argument is null, the input is returned unchanged. The
     * watermark is resized against the base through BitmapUtils.resizeBitmapwm and then rotated.
     * With repeatt true it is tiled over the whole canvas by a repeating shader; otherwise one
     * copy is placed using the position multipliers.
     */
    final Bitmap createWatermarkImage(final WatermarkImage watermarkImage, final Bitmap initalBitmap, final Boolean repeatt) {
        Bitmap mainbitmap = initalBitmap;
        if (watermarkImage == null || mainbitmap == null) return mainbitmap;

        // Drawing onto a fresh bitmap of the same size and config leaves the caller's base bitmap
        // untouched, so the same scaled background can be reused.
        mainbitmap = Bitmap.createBitmap(initalBitmap.getWidth(), initalBitmap.getHeight(), initalBitmap.getConfig());
        final Paint paint = new Paint();
        // The alpha set on this paint applies to both branches: the rectangle filled by the tile
        // shader and the single bitmap draw.
        paint.setAlpha(watermarkImage.getAlpha());
        final Canvas canvas = new Canvas(mainbitmap);
        canvas.drawBitmap(initalBitmap, 0, 0, null);


        Bitmap bitmapwatermark = watermarkImage.getImage();
        float watermarkSize = (float) watermarkImage.getSize();
        bitmapwatermark = BitmapUtils.resizeBitmapwm(bitmapwatermark, watermarkSize, initalBitmap);
        bitmapwatermark = adjustPhotoRotation(bitmapwatermark, (int) watermarkImage.getPosition().getRotation());

        if (repeatt) {
            // REPEAT on both axes tiles the rotated watermark starting at the canvas origin.
            // Filling the clip bounds, which here are the whole bitmap, covers the full page with
            // tiles, and the position values play no part.
            Shader shader = new BitmapShader(bitmapwatermark, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            canvas.drawRect(canvas.getClipBounds(), paint);
        } else {
            // The left edge is positionX times (base width minus watermark width). Example: base
            // 1000 wide, watermark 200 wide, positionX 0.5 gives 0.5 * 800 = 400, which centres
            // it; 0 puts it flush left and 1 flush right. The top edge uses the same rule with the
            // heights. A watermark larger than the base gives a negative offset.
            canvas.drawBitmap(bitmapwatermark, (float) watermarkImage.getPosition().getPositionX() * (initalBitmap.getWidth() - bitmapwatermark.getWidth()),
                    (float) watermarkImage.getPosition().getPositionY() * (initalBitmap.getHeight() - bitmapwatermark.getHeight()), paint);
        }
        return mainbitmap;
    }

    /**
     * Deletes a file, or a directory tree depth-first, because File.delete fails on a directory
     * that is not empty. It stops at the first child that cannot be deleted and returns false,
     * leaving the remaining entries in place. It also returns false for null or for a path that is
     * neither a file nor a directory.
     */
    private boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Clears the app's external files directory in three steps. Top-level entries are deleted one
     * level deep, so non-empty subdirectories survive that loop. Then the Documents and temp_files
     * subdirectories are removed recursively, each in its own try so a failure in one does not
     * skip the other. requireNonNull throws when getExternalFilesDir returns null, as it does when
     * external storage is unavailable.
     */
    private void deleteCache() {

        String chacheFilepath1 = Objects.requireNonNull(getExternalFilesDir(null)).toString();
        File dir1 = new File(chacheFilepath1);
        String[] children1 = dir1.list();
        if (children1 != null) {
            for (String s : children1) {
                new File(dir1, s).delete();
            }
        }

        try {
            deleteDir(getExternalFilesDir("Documents"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deleteDir(getExternalFilesDir("temp_files"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation tag of the image at the Uri and returns a copy of source rotated
     * to match by 90, 180 or 270 degrees. Mirrored or transposed orientations, a missing tag, a
     * null stream or an IOException all leave the identity matrix, which still yields a copy. The
     * tag comes from the Uri, not from source, so source must be a decode of that same image.
     */
    private Bitmap exif(Bitmap source, Uri selectedImageUri) {
        Matrix matrix = new Matrix();
        try (InputStream inputStream = getContentResolver().openInputStream(selectedImageUri)) {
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
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        matrix.setRotate(0);
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Filtering smooths the rotation. A 90 or 270 degree turn swaps the dimensions, so
        // 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Used for camera shots so that exif has a content Uri to read. It inserts the bitmap into the
     * MediaStore images collection titled Accum and parses the returned path. insertImage returns
     * null on failure, and Uri.parse then throws, so the catch falls through to the Intent's own
     * data Uri, which may also be null. NoSuchMethodError is caught as well as Exception.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage, Intent data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Accum", null);
            bytes.close();
            return Uri.parse(path);
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return data.getData();
    }

    /**
     * Same as getImageUri, but the current time is appended to the title so repeated shots get
     * distinct titles. The camera branch calls this first and falls back to getImageUri only when
     * this method throws.
     */
    private Uri getImageUriD10(Context inContext, Bitmap inImage, Intent data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Accum" + Calendar.getInstance().getTime(), null);
            bytes.close();
            return Uri.parse(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.getData();
    }

    /**
     * Fits the bitmap into newWidth by newHeight while keeping its aspect ratio
     * (ScaleToFit.CENTER). createBitmap sizes its output to the transformed bounds, which drops
     * the centring offset, so the result has the fitted size rather than the full box: 400x200
     * into 1000x1000 gives 1000x500. Filtering is off. A zero target, such as a view not yet laid
     * out, produces a zero-sized result, and createBitmap throws for that.
     */
    final Bitmap getScaledBitmap(final Bitmap bitmap, final int newWidth, final int newHeight) {

        final Matrix transformationMatrix = new Matrix();
        final RectF originalRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF newRect = new RectF(0, 0, newWidth, newHeight);
        transformationMatrix.setRectToRect(originalRect, newRect, Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transformationMatrix, false);
    }

    /**
     * getScaledBitmap followed by exif. Scaling happens before the EXIF rotation, so the requested
     * box applies to the unrotated image. Callers pass the bitmap's own size to get an
     * EXIF-corrected copy, or 75 percent of it to shrink large picks.
     */
    private Bitmap getScaledBitmapexif(final Bitmap bitmap, final int newWidth, final int newHeight, final Uri selectedImageUri) {
        final Matrix transformationMatrix = new Matrix();
        final RectF originalRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF newRect = new RectF(0, 0, newWidth, newHeight);
        transformationMatrix.setRectToRect(originalRect, newRect, Matrix.ScaleToFit.CENTER);
        return exif(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transformationMatrix, false), selectedImageUri);
    }

    /**
     * Binds every toolbar view to this activity's onClick, hides the page-colour swatch row until
     * the pgcolor button toggles it, and starts the page on white. Must run after setContentView
     * and before Photo_Editor_Atelier is built in onCreate, because the builder takes
     * mPhotoEditorView from here.
     */
    private void initViews() {

        this.mColorCode = Color.WHITE;

        // A horizontal, fixed-size row for the colour swatches that the pgcolor branch of onClick
        // attaches and detaches.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(PDF_Atelier.this, RecyclerView.HORIZONTAL, false);
        addTextColorPickerRecyclerView = findViewById(R.id.add_text_color_picker_recycler_view);
        addTextColorPickerRecyclerView.setLayoutManager(layoutManager);
        addTextColorPickerRecyclerView.setHasFixedSize(true);
        addTextColorPickerRecyclerView.setVisibility(View.GONE);
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mPhotoEditorView.getSource().setBackgroundColor(mColorCode);

        ImageView imgGallery = findViewById(R.id.imgGallery);
        imgGallery.setOnClickListener(this);
        ImageView imgaddGallery = findViewById(R.id.addphoto);
        imgaddGallery.setOnClickListener(PDF_Atelier.this);
        ImageView imgCamera = findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(this);
        ImageView imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);
        ImageView imgSave = findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);
        ImageView imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setOnClickListener(this);
        ImageView imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setOnClickListener(this);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);
        ImageView imgBgcolor = findViewById(R.id.imgBgcolor);
        imgBgcolor.setOnClickListener(this);
        ImageView imgSendtoback = findViewById(R.id.sendtoback);
        imgSendtoback.setOnClickListener(this);
        ImageView imgBringtofront = findViewById(R.id.bringtofront);
        imgBringtofront.setOnClickListener(this);
        ImageView imgBrush = findViewById(R.id.brush);
        imgBrush.setOnClickListener(this);
        ImageView imgEraser = findViewById(R.id.eraser);
        imgEraser.setOnClickListener(this);
        ImageView imgText = findViewById(R.id.text);
        imgText.setOnClickListener(this);
        ImageView imgEmoji = findViewById(R.id.emoji);
        imgEmoji.setOnClickListener(this);
        ImageView imgStickers = findViewById(R.id.sticker);
        imgStickers.setOnClickListener(this);
        ImageView imgShapes = findViewById(R.id.shapes);
        imgShapes.setOnClickListener(this);
        ImageView imgPickcolor = findViewById(R.id.pgcolor);
        imgPickcolor.setOnClickListener(this);
        ImageView imgWatermark = findViewById(R.id.watermarkk);
        imgWatermark.setOnClickListener(this);

    }

    /**
     * Rotates about the origin. createBitmap crops the output to the rotated bounds, so the image
     * lands fully inside the result for any angle.
     */
    private Bitmap rotateImage(final Bitmap source, final float angle) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Renders the editor view into a bitmap on the UI thread, then writes it as a one-page PDF to
     * imagePath on a background thread. onSaveListener.onSuccess is called from that background
     * thread. onFailure is called when the filter step fails, or when the file cannot be opened
     * or written.
     */
    private void saveAsPixels(final String imagePath, final SaveSettings saveSettings, final Photo_Editor_Atelier.OnSaveListener onSaveListener) {
        // The editor view's filter step runs first, and only its onBitmapReady path goes on to
        // render and write the PDF.
        mPhotoEditorView.saveFilter(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(Bitmap saveBitmap) {
                File file = new File(imagePath);
                // Measuring, laying out and drawing the view are done on the UI thread. The file
                // writing below is handed back to a background thread.
                runOnUiThread(() -> {
                    // Called before the draw below, so whatever clearHelperBox removes does not
                    // appear on the captured page.
                    mPhotoEditor.clearHelperBox();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    int dpi;
                    int widthPixels;
                    int heightPixels;
                    try {
                        // Below API 30 the real display metrics come from WindowManager's default
                        // display; from API 30 they come from Activity.getDisplay. Real metrics
                        // cover the whole screen, including system-bar areas.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            WindowManager wm = (WindowManager) PDF_Atelier.this.getSystemService(WINDOW_SERVICE);
                            // If the window service is missing, displayMetrics keeps its zero
                            // fields, so dpi, width and height are all 0.
                            if (wm != null) {
                                wm.getDefaultDisplay().getRealMetrics(displayMetrics);
                            }
                            dpi = displayMetrics.densityDpi;
                            widthPixels = displayMetrics.widthPixels;
                            heightPixels = displayMetrics.heightPixels;
                        } else {
                            Display display = PDF_Atelier.this.getDisplay();
                            Objects.requireNonNull(display).getRealMetrics(displayMetrics);
                            dpi = displayMetrics.densityDpi;
                            widthPixels = displayMetrics.widthPixels;
                            heightPixels = displayMetrics.heightPixels;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dpi = getResources().getDisplayMetrics().densityDpi;
                        widthPixels = getResources().getDisplayMetrics().widthPixels;
                        heightPixels = getResources().getDisplayMetrics().heightPixels;
                    }
                    // Layout parameters become pixels * dpi / 72, with the integer product taken
                    // before the division: 1080 * 440 / 72 = 6600. The measure below reads
                    // getWidth and getHeight instead, so the rendered bitmap keeps the view's
                    // current on-screen size.
                    mPhotoEditorView.getLayoutParams().width = (widthPixels * dpi / 72);
                    mPhotoEditorView.getLayoutParams().height = (heightPixels * dpi / 72);

                    // EXACTLY specs re-measure the view at its current size. layout at 0,0 then
                    // positions its children, so draw captures the page from its own origin.
                    final int specWidth = View.MeasureSpec.makeMeasureSpec(mPhotoEditorView.getWidth(), View.MeasureSpec.EXACTLY);
                    final int specHeight = View.MeasureSpec.makeMeasureSpec(mPhotoEditorView.getHeight(), View.MeasureSpec.EXACTLY);
                    mPhotoEditorView.measure(specWidth, specHeight);
                    mPhotoEditorView.layout(0, 0, mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight());
                    mPhotoEditorView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                    // An ARGB_8888 bitmap of the measured size. Its pixel dimensions become the
                    // PDF page size below.
                    Bitmap bitmap = Bitmap.createBitmap(mPhotoEditorView.getMeasuredWidth(), mPhotoEditorView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    mPhotoEditorView.draw(canvas);
                    canvas.save();

                    // The writing runs on AsyncTask's default serial background executor, so the
                    // UI thread is not blocked. The bitmap belongs to this task from here on and
                    // is recycled once drawn into the page.
                    AsyncTask.execute(() -> {
                        try {
                            // Overwrite mode, so the PDF starts at offset 0 even when a file of
                            // the same name was already there.
                            FileOutputStream out = new FileOutputStream(file, false);
                            if (mPhotoEditorView != null) {
                                try {

                                    PdfDocument document = new PdfDocument();
                                    // Page width and height equal the bitmap's pixels. PdfDocument
                                    // reads them as points of 1/72 inch, so a 1080x2000 bitmap
                                    // gives a page of 15 by about 27.8 inches.
                                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();
                                    PdfDocument.Page page = document.startPage(pageInfo);

                                    page.getCanvas().drawBitmap(bitmap, 0, 0, null);
                                    document.finishPage(page);
                                    // After finishPage the bitmap is no longer needed for the page
                                    // and is recycled to free memory before the write. It must not
                                    // be drawn again after this line.
                                    bitmap.recycle();
                                    Runtime.getRuntime().gc();

                                    try {
                                        document.writeTo(out);
                                        out.close();
                                        document.close();
                                        Runtime.getRuntime().gc();

                                        // Editor views are cleared only after the file has been
                                        // written and closed. clearAllViews is posted to the UI
                                        // thread because it changes views.
                                        if (saveSettings.isClearViewsEnabled()) {
                                            runOnUiThread(() -> mPhotoEditor.clearAllViews());
                                        }
                                        // saveImage's listener wraps its UI work in runOnUiThread
                                        // for this reason.
                                        onSaveListener.onSuccess(imagePath);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        document.close();
                                        runOnUiThread(() -> onSaveListener.onFailure(e));
                                        out.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> onSaveListener.onFailure(e));
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            runOnUiThread(() -> onSaveListener.onFailure(exception));
                        }
                    });
                });
            }

            @Override
            public void onFailure(Exception e) {
                onSaveListener.onFailure(e);
            }
        });
    }

    /**
     * Writes the page as a timestamped PDF under external storage and, on success, relaunches this
     * activity. Nothing happens if requestPermission returns false. From API 25 the page is
     * rendered by saveAsPixels; below that the editor's own saveAsFile is used. The loading
     * indicator shown here is hidden in each success and failure callback.
     */
    @SuppressLint("MissingPermission")
    private void saveImage() {
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showLoading(getResources().getString(R.string.savingdots));
            // The folder is the external storage root plus the foldermain and folderpdfatelier
            // names from string resources, with a trailing separator. The file path adds one more
            // separator, which java.io.File collapses when it normalises the path.
            String stringMainFolder = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.folderpdfatelier) + File.separator;
            File dirMainFile = new File(stringMainFolder);
            // mkdirs creates both folder levels when they are missing. The media scan makes the
            // new folder visible through MediaStore.
            if (!dirMainFile.exists()) {
                dirMainFile.mkdirs();
                dirMainFile.setExecutable(true);
                dirMainFile.setReadable(true);
                dirMainFile.setWritable(true);
                MediaScannerConnection.scanFile(PDF_Atelier.this, new String[]{dirMainFile.toString()}, null, null);
            }
            // The timestamp has one-second resolution. Two saves within the same second get the
            // same name, and the later one overwrites the earlier through the overwriting stream
            // in saveAsPixels.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            String mergedPdffile = "pdfatelier_" + timeStamp + ".pdf";
            final File myDir = new File(stringMainFolder + File.separator + mergedPdffile);
            // createNewFile returns false if the file already exists. On an IOException the
            // loading indicator is hidden, but the save still proceeds and reports its own failure
            // if the path cannot be used.
            try {
                myDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                hideLoading();
            }
            // Clear-views makes saveAsPixels call clearAllViews after a successful write.
            final SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(true)
                    .setTransparencyEnabled(true)
                    .build();

            // API 25 (N_MR1) and later use this class's saveAsPixels; older releases go through
            // Photo_Editor_Atelier.saveAsFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                saveAsPixels(myDir.getAbsolutePath(), saveSettings, new Photo_Editor_Atelier.OnSaveListener() {
                    @Override
                    public void onSuccess(@NonNull String imagePath) {
                        // saveAsPixels calls onSuccess from its background thread, so all of this
                        // UI work is posted.
                        runOnUiThread(() -> {
                            hideLoading();
                            Toast.makeText(PDF_Atelier.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_SHORT).show();
                            // Resets the page to white with the transparent drawable.
                            mPhotoEditorView.getSource().setBackgroundColor(Color.WHITE);
                            mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);

                            // The scan registers the new PDF with MediaStore. The activity then
                            // starts a fresh copy of itself and finishes, so the user is left with
                            // an empty editor.
                            MediaScannerConnection.scanFile(PDF_Atelier.this, new String[]{myDir.toString()}, null, null);
                            Intent intent = new Intent(PDF_Atelier.this, PDF_Atelier.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Shows the failure snackbar. The file created above remains in the
                        // folder.
                        hideLoading();
                        showSnackbar(getResources().getString(R.string.failtosave));
                    }
                });
            } else {
                mPhotoEditor.saveAsFile(myDir.getAbsolutePath(), saveSettings, new Photo_Editor_Atelier.OnSaveListener() {
                    @Override
                    public void onSuccess(@NonNull String imagePath) {
                        runOnUiThread(() -> {
                            hideLoading();
                            Toast.makeText(PDF_Atelier.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_SHORT).show();
                            File fileSavedsuccessfully = new File(imagePath);
                            // A zero-length file means nothing was written, so it is not scanned
                            // into MediaStore. The page is reset and the activity relaunched in
                            // both cases.
                            if (fileSavedsuccessfully.length() == 0) {
                                mPhotoEditorView.getSource().setBackgroundColor(Color.WHITE);
                                mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                            } else {
                                mPhotoEditorView.getSource().setBackgroundColor(Color.WHITE);
                                mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                                MediaScannerConnection.scanFile(PDF_Atelier.this, new String[]{myDir.toString()}, null, null);
                            }
                            Intent intent = new Intent(PDF_Atelier.this, PDF_Atelier.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        hideLoading();
                        showSnackbar(getResources().getString(R.string.failtosave));
                    }
                });
            }
        }
    }

    /**
     * Prompt used by onBackPressed when the editor reports unsaved content. Save runs saveImage,
     * cancel only dismisses the dialog, and the neutral button finishes the activity without
     * saving.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.saveing), (dialog, which) -> {
            saveImage();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNeutralButton(getResources().getString(R.string.exitwoutsav), (dialog, which) -> {
            finish();
        });
        builder.create().show();
    }

    // Restores the default settings of the single watermark dialog and redraws its preview
    public void onResetWatermark(final AppCompatSeekBar positionAppCompatSeekBar, final TextView wmpositiontxtView, final AppCompatSeekBar opacityAppCompatSeekBar, final AppCompatSeekBar rotateAppCompatSeekBar, final AppCompatSeekBar sizeAppCompatSeekBar, final ProgressBar progProgressBar, final Uri data, final Photo_Editor_View_WMDialog mainBitmapIv, final View v) {
        positionAppCompatSeekBar.setVisibility(View.VISIBLE);
        wmpositiontxtView.setVisibility(View.VISIBLE);
        // Seek bar positions map to the field values set below: opacity 60 gives alpha 60,
        // rotation 15 gives 15 degrees, size 2 gives 2 / 10 = 0.2, and position 5 gives 5 / 10 =
        // 0.5. Each setProgress that changes the value fires that bar's onProgressChanged, which
        // writes the same field and shows a toast; the assignments below then set the defaults in
        // any case.
        opacityAppCompatSeekBar.setProgress(60);
        rotateAppCompatSeekBar.setProgress(15);
        sizeAppCompatSeekBar.setProgress(2);
        positionAppCompatSeekBar.setProgress(5);
        progProgressBar.setVisibility(View.GONE);
        wmAlpha = 60;
        wmRotation = 15;
        wmSize = 0.2;
        wmPositionX = 0.5;
        wmPositionY = 0.5;
        // The preview is redrawn 600 ms later on the main looper, which gives the dialog time to
        // lay out mainBitmapIv, because getScaledBitmap needs its non-zero size. Since the handler
        // already runs on the main thread, runOnUiThread executes its block at once.
        final Handler handler = new Handler(Looper.getMainLooper());
        progProgressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
            try {
                // The watermark is decoded again from the Uri as a mutable bitmap. If the decode
                // fails, watermarkBitmap is null, nothing is redrawn and the progress bar stays
                // visible.
                InputStream stream = getContentResolver().openInputStream(data);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                if (stream != null) {
                    stream.close();
                }
                if (watermarkBitmap != null) {
                    final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                            .setImageAlpha(wmAlpha)
                            .setRotation(wmRotation)
                            .setSize(wmSize)
                            .setPositionX(wmPositionX)
                            .setPositionY(wmPositionY);
                    // The base is the transparent drawable fitted to the preview view, so the
                    // preview shows the watermark over transparency. FIT_XY then stretches the
                    // fitted result to fill the view.
                    final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                    final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                    final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, false);
                    mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                    mainBitmapIv.getSource().setImageBitmap(result);
                    progProgressBar.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }), 600);

    }

    // Restores the default settings of the tiled watermark dialog and redraws its preview
    public void onResetWatermarkTiled(final AppCompatSeekBar positionAppCompatSeekBar, final TextView wmpositiontxtView, final AppCompatSeekBar opacityAppCompatSeekBar, final AppCompatSeekBar rotateAppCompatSeekBar, final AppCompatSeekBar sizeAppCompatSeekBar, final ProgressBar progProgressBar, final Uri data, final Photo_Editor_View_WMDialog mainBitmapIv, final View v) {
        // The position controls are hidden because createWatermarkImage ignores position when it
        // tiles.
        positionAppCompatSeekBar.setVisibility(View.GONE);
        wmpositiontxtView.setVisibility(View.GONE);
        opacityAppCompatSeekBar.setProgress(60);
        rotateAppCompatSeekBar.setProgress(15);
        sizeAppCompatSeekBar.setProgress(2);
        progProgressBar.setVisibility(View.GONE);

        // The tiled default size is 0.1. The size bar is set to 2, and the tiled size listener
        // also maps 2 to 2 / 20 = 0.1. The position fields are left unchanged because tiling does
        // not use them.
        wmAlpha = 60;
        wmRotation = 15;
        wmSize = 0.1;

        final Handler handler = new Handler(Looper.getMainLooper());
        progProgressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
            try {
                InputStream stream = getContentResolver().openInputStream(data);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                if (stream != null) {
                    stream.close();
                }
                if (watermarkBitmap != null) {
                    final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                            .setImageAlpha(wmAlpha)
                            .setRotation(wmRotation)
                            .setSize(wmSize)
                            .setPositionX(wmPositionX)
                            .setPositionY(wmPositionY);
                    final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                    final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                    // repeatt true, so the preview shows the watermark tiled over the whole
                    // preview.
                    final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, true);
                    mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                    mainBitmapIv.getSource().setImageBitmap(result);
                    progProgressBar.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }), 600);

    }

    /**
     * Dispatches picker and camera results by request code; a result other than RESULT_OK only
     * reaches the super call. PICK_REQUEST replaces the page background, PICK_REQUEST_AGAIN and
     * CAMERA_REQUEST add an image view while fewer than 15 are counted, and PICK_REQUEST_WATERMARK
     * opens the single or tiled watermark chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_REQUEST) {
                try {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        // The stream is decoded on the UI thread. Only the EXIF rotation and
                        // scaling move to the background task.
                        final InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        Media = BitmapFactory.decodeStream(imageStream, null, options);
                        if (imageStream != null) {
                            imageStream.close();
                        }
                        AsyncTask.execute(() -> {
                            if (Media != null) {
                                // When both sides are 4800 px or less, the image keeps its size
                                // and is only EXIF-rotated. Larger images are cut to 75 percent
                                // per side: 6000x4000 becomes 4500x3000, about 56 percent of the
                                // pixels.
                                if (Media.getWidth() <= 4800 && Media.getHeight() <= 4800) {
                                    Bitmap result = getScaledBitmapexif(Media, Media.getWidth(), Media.getHeight(), selectedImageUri);
                                    // Below API 26 the result is first scaled to the editor view's
                                    // exact size with createScaledBitmap. From API 26 the full
                                    // bitmap is set, and FIT_XY stretches it to the view on
                                    // screen.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        runOnUiThread(() -> {
                                            Bitmap workingBitmap = Bitmap.createScaledBitmap(result, mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight(), false);
                                            mPhotoEditorView.getSource().setImageBitmap(workingBitmap);
                                            mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            mPhotoEditorView.getSource().setImageBitmap(result);
                                            mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                        });
                                    }

                                } else {
                                    // The integer math multiplies before dividing: a width of 6001
                                    // gives 75 * 6001 / 100 = 450075 / 100 = 4500 after
                                    // truncation. setHasAlpha marks the copy as possibly
                                    // transparent.
                                    firstbit = getScaledBitmapexif(Media, 75 * (Media.getWidth()) / 100, 75 * (Media.getHeight()) / 100, selectedImageUri);
                                    firstbit.setHasAlpha(true);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        runOnUiThread(() -> {
                                            Bitmap workingBitmap = Bitmap.createScaledBitmap(firstbit, mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight(), false);
                                            mPhotoEditorView.getSource().setImageBitmap(workingBitmap);
                                            mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            mPhotoEditorView.getSource().setImageBitmap(firstbit);
                                            mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                        });
                                    }
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == PICK_REQUEST_AGAIN) {
                try {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        final InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        Media = BitmapFactory.decodeStream(imageStream, null, options);
                        if (imageStream != null) {
                            imageStream.close();
                        }
                        AsyncTask.execute(() -> {
                            if (Media != null) {
                                // At 15 or more counted image views the pick is dropped, and a
                                // toast is shown on the UI thread.
                                if (countimages.size() < 15) {
                                    // The limit here is 4500 px per side. Larger images are
                                    // reduced to 75 percent per side, using the same integer math
                                    // as the background branch, before being added through
                                    // mPhotoEditor.addImage on the UI thread.
                                    if (Media.getWidth() <= 4500 && Media.getHeight() <= 4500) {
                                        Bitmap result = getScaledBitmapexif(Media, Media.getWidth(), Media.getHeight(), selectedImageUri);
                                        runOnUiThread(() -> mPhotoEditor.addImage(result));
                                    } else {
                                        secondbit = getScaledBitmapexif(Media, 75 * (Media.getWidth()) / 100, 75 * (Media.getHeight()) / 100, selectedImageUri);
                                        secondbit.setHasAlpha(true);
                                        runOnUiThread(() -> mPhotoEditor.addImage(secondbit));
                                    }
                                } else {
                                    runOnUiThread(() -> {
                                        Toast.makeText(PDF_Atelier.this, getResources().getString(R.string.nospaceinmem), Toast.LENGTH_LONG).show();
                                    });
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == CAMERA_REQUEST) {
                // Runs on a Needle background thread. Without EXTRA_OUTPUT, the camera returns
                // only a small bitmap in the data extra. That bitmap is inserted into MediaStore
                // to obtain a Uri for the EXIF lookup, then scaled up before it is added to the
                // editor.
                final Runnable executable = () -> {
                    if (countimages.size() < 15) {
                        // requireNonNull throws when the result carries no extras, and that
                        // exception is not caught inside this runnable.
                        Bitmap photoCaptured = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                        if (photoCaptured != null) {
                            Uri imageUri;
                            try {
                                // The timestamped insert is tried first. If it throws, the
                                // fixed-title insert is tried instead; both helpers can return
                                // data.getData() as their own fallback.
                                imageUri = getImageUriD10(getApplicationContext(), photoCaptured, data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                imageUri = getImageUri(getApplicationContext(), photoCaptured, data);
                            }
                            photoCaptured.setHasAlpha(true);
                            if (imageUri == null) {
                                imageUri = data.getData();
                            }
                            if (imageUri != null) {
                                // The box is three times the thumbnail, for example 160x120
                                // becomes 480x360, and getScaledBitmap fits into it keeping the
                                // aspect ratio. The EXIF rotation then comes from the inserted
                                // copy.
                                final Bitmap resultw = getScaledBitmapexif(photoCaptured, photoCaptured.getWidth() * 3, photoCaptured.getHeight() * 3, imageUri);
                                runOnUiThread(() -> mPhotoEditor.addImage(resultw));
                            } else {
                                // With no Uri from any path, the thumbnail is added at its own
                                // size and without EXIF rotation.
                                runOnUiThread(() -> mPhotoEditor.addImage(photoCaptured));
                            }

                        }
                    } else {
                        runOnUiThread(() -> {
                            Toast.makeText(PDF_Atelier.this, getResources().getString(R.string.nospaceinmem), Toast.LENGTH_LONG).show();
                        });
                    }
                };
                Needle.onBackgroundThread().execute(executable);
            } else if (requestCode == PICK_REQUEST_WATERMARK) {
                // The chooser offers a single placed watermark on the positive button and a tiled
                // one on the neutral button. Both build the same dialog layout and share the wm*
                // fields, so values left by one dialog stay until that dialog's reset runs.
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    AlertDialog.Builder singleorselect = new AlertDialog.Builder(PDF_Atelier.this)
                            .setPositiveButton(getResources().getString(R.string.watermarksolo), (dialog, which) -> {
                                PDF_Atelier.this.runOnUiThread(() -> {
                                    dialog.dismiss();
                                    mPhotoEditor.clearHelperBox();
                                    final View viewInflated = getLayoutInflater().inflate(R.layout.wmdialoglayout, findViewById(R.id.wmrootview));
                                    final AlertDialog.Builder wmmdialog = new AlertDialog.Builder(PDF_Atelier.this);
                                    wmmdialog.setView(viewInflated);
                                    // show returns the dialog, so the two apply buttons can
                                    // dismiss it after they finish.
                                    final AlertDialog wmalertdialog = wmmdialog.show();
                                    final AppCompatSeekBar opacityAppCompatSeekBar = viewInflated.findViewById(R.id.wmopacity);
                                    final AppCompatSeekBar rotateAppCompatSeekBar = viewInflated.findViewById(R.id.wmrotate);
                                    final AppCompatSeekBar sizeAppCompatSeekBar = viewInflated.findViewById(R.id.wmsize);
                                    final AppCompatSeekBar positionAppCompatSeekBar = viewInflated.findViewById(R.id.wmposition);
                                    final TextView wmpositiontxtView = viewInflated.findViewById(R.id.wmpositiontext);
                                    positionAppCompatSeekBar.setVisibility(View.VISIBLE);
                                    wmpositiontxtView.setVisibility(View.VISIBLE);
                                    final Button resetbutton = viewInflated.findViewById(R.id.wmreset);
                                    final Button tilebackgroundButton = viewInflated.findViewById(R.id.wmbackground);
                                    final Button newimageButton = viewInflated.findViewById(R.id.wmaddon);
                                    final Photo_Editor_View_WMDialog mainBitmapIv = viewInflated.findViewById(R.id.wmdialogphotoeditorview);
                                    final ProgressBar progProgressBar = viewInflated.findViewById(R.id.wmporogbar);
                                    progProgressBar.setVisibility(View.GONE);

                                    // The opacity range 0 to 255 matches Paint alpha. The listener
                                    // keeps at least 5, so progress 0 still draws at alpha 5. Each
                                    // change shows the value through SingleToast, which replaces
                                    // the previous toast.
                                    opacityAppCompatSeekBar.setMax(255);
                                    opacityAppCompatSeekBar.setProgress(60);
                                    opacityAppCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                            wmAlpha = Math.max(progress, 5);
                                            PDF_Atelier.SingleToast.show(PDF_Atelier.this, String.valueOf(wmAlpha));
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                            // The preview is recomputed only when the finger
                                            // lifts, not on every step. After 600 ms the same
                                            // decode, compose and display sequence as
                                            // onResetWatermark runs with the current fields.
                                            progProgressBar.setVisibility(View.VISIBLE);
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
                                                try {
                                                    InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                                    if (stream != null) {
                                                        stream.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                                .setImageAlpha(wmAlpha)
                                                                .setRotation(wmRotation)
                                                                .setSize(wmSize)
                                                                .setPositionX(wmPositionX)
                                                                .setPositionY(wmPositionY);
                                                        final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                        final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                                                        final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, false);
                                                        mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mainBitmapIv.getSource().setImageBitmap(result);
                                                        progProgressBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);
                                        }
                                    });
                                    // Rotation runs from 0 to 360 whole degrees. It reaches
                                    // adjustPhotoRotation through the WatermarkImage at the next
                                    // redraw.
                                    rotateAppCompatSeekBar.setMax(360);
                                    rotateAppCompatSeekBar.setProgress(15);
                                    rotateAppCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                            wmRotation = Math.max(progress, 0);
                                            PDF_Atelier.SingleToast.show(PDF_Atelier.this, String.valueOf(wmRotation));
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                            progProgressBar.setVisibility(View.VISIBLE);
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
                                                try {
                                                    InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                                    if (stream != null) {
                                                        stream.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                                .setImageAlpha(wmAlpha)
                                                                .setRotation(wmRotation)
                                                                .setSize(wmSize)
                                                                .setPositionX(wmPositionX)
                                                                .setPositionY(wmPositionY);
                                                        final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                        final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                                                        final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, false);
                                                        mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mainBitmapIv.getSource().setImageBitmap(result);
                                                        progProgressBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);
                                        }
                                    });
                                    // The size bar runs from 0 to 10 and maps to progress / 10
                                    // with a floor of 1: 0 or 1 gives 0.1, 2 gives 0.2 and 10
                                    // gives 1.0. The toast shows the clamped step, not the ratio.
                                    sizeAppCompatSeekBar.setMax(10);
                                    sizeAppCompatSeekBar.setProgress(2);
                                    sizeAppCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                            progress = Math.max(progress, 1);
                                            wmSize = (double) progress / 10.0;
                                            PDF_Atelier.SingleToast.show(PDF_Atelier.this, String.valueOf(progress));
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                            progProgressBar.setVisibility(View.VISIBLE);
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
                                                try {
                                                    InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                                    if (stream != null) {
                                                        stream.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                                .setImageAlpha(wmAlpha)
                                                                .setRotation(wmRotation)
                                                                .setSize(wmSize)
                                                                .setPositionX(wmPositionX)
                                                                .setPositionY(wmPositionY);
                                                        final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                        final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                                                        final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, false);
                                                        mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mainBitmapIv.getSource().setImageBitmap(result);
                                                        progProgressBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);
                                        }
                                    });
                                    // One bar drives both axes, so the single watermark moves
                                    // along the diagonal. Progress 0 puts it top-left, 5 in the
                                    // centre and 10 bottom-right, as multipliers of the free space
                                    // in createWatermarkImage.
                                    positionAppCompatSeekBar.setMax(10);
                                    positionAppCompatSeekBar.setProgress(5);
                                    positionAppCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                            wmPositionX = (double) progress / 10.0;
                                            wmPositionY = (double) progress / 10.0;
                                            PDF_Atelier.SingleToast.show(PDF_Atelier.this, String.valueOf(progress));
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                            progProgressBar.setVisibility(View.VISIBLE);
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
                                                try {
                                                    InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                                    if (stream != null) {
                                                        stream.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                                .setImageAlpha(wmAlpha)
                                                                .setRotation(wmRotation)
                                                                .setSize(wmSize)
                                                                .setPositionX(wmPositionX)
                                                                .setPositionY(wmPositionY);
                                                        final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                        final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                                                        final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, false);
                                                        mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mainBitmapIv.getSource().setImageBitmap(result);
                                                        progProgressBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);
                                        }
                                    });

                                    // performClick runs the reset at once, so the dialog opens
                                    // with default fields and bar positions, and its first preview
                                    // is drawn after the 600 ms delay.
                                    resetbutton.setOnClickListener(v -> onResetWatermark(positionAppCompatSeekBar, wmpositiontxtView, opacityAppCompatSeekBar, rotateAppCompatSeekBar, sizeAppCompatSeekBar, progProgressBar, selectedImageUri, mainBitmapIv, v));
                                    resetbutton.performClick();

                                    // Composes the watermark on a transparent base fitted to the
                                    // main editor view and sets the result as the page background
                                    // image, replacing any earlier one. The dialog is dismissed
                                    // only when the watermark decodes; otherwise it stays open.
                                    tilebackgroundButton.setOnClickListener(view -> {
                                        try {
                                            InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                            if (stream != null) {
                                                stream.close();
                                            }
                                            if (watermarkBitmap != null) {
                                                final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                        .setImageAlpha(wmAlpha)
                                                        .setRotation(wmRotation)
                                                        .setSize(wmSize)
                                                        .setPositionX(wmPositionX)
                                                        .setPositionY(wmPositionY);
                                                final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                // The base is fitted to mPhotoEditorView rather than
                                                // the preview, so the position multipliers place the
                                                // watermark relative to the page.
                                                final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight());
                                                final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, false);
                                                mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                mPhotoEditorView.getSource().setImageBitmap(result);
                                                if (wmalertdialog != null) {
                                                    wmalertdialog.dismiss();
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    });

                                    // Same composition, but the result is added to the editor as
                                    // an image through addImage instead of replacing the
                                    // background. No countimages check is made on this path.
                                    newimageButton.setOnClickListener(view -> {
                                        try {
                                            InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                            if (stream != null) {
                                                stream.close();
                                            }
                                            if (watermarkBitmap != null) {
                                                final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                        .setImageAlpha(wmAlpha)
                                                        .setRotation(wmRotation)
                                                        .setSize(wmSize)
                                                        .setPositionX(wmPositionX)
                                                        .setPositionY(wmPositionY);
                                                final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight());
                                                final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, false);
                                                mPhotoEditor.addImage(result);
                                                if (wmalertdialog != null) {
                                                    wmalertdialog.dismiss();
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                });
                            })
                            .setCancelable(true)
                            .setIcon(android.R.drawable.ic_dialog_info);

                    // The neutral button opens the tiled variant: the position controls are hidden
                    // and every redraw passes repeatt true.
                    singleorselect.setNeutralButton(getResources().getString(R.string.watermarkmultiple), (dialog, which) -> {
                        PDF_Atelier.this.runOnUiThread(() -> {
                            dialog.dismiss();
                            mPhotoEditor.clearHelperBox();
                            final View viewInflated = getLayoutInflater().inflate(R.layout.wmdialoglayout, findViewById(R.id.wmrootview));
                            final AlertDialog.Builder wmmdialog = new AlertDialog.Builder(PDF_Atelier.this);
                            wmmdialog.setView(viewInflated);
                            final AlertDialog wmalertdialog = wmmdialog.show();
                            final AppCompatSeekBar opacityAppCompatSeekBar = viewInflated.findViewById(R.id.wmopacity);
                            final AppCompatSeekBar rotateAppCompatSeekBar = viewInflated.findViewById(R.id.wmrotate);
                            final AppCompatSeekBar sizeAppCompatSeekBar = viewInflated.findViewById(R.id.wmsize);
                            final AppCompatSeekBar positionAppCompatSeekBar = viewInflated.findViewById(R.id.wmposition);
                            final TextView wmpositiontxtView = viewInflated.findViewById(R.id.wmpositiontext);
                            positionAppCompatSeekBar.setVisibility(View.GONE);
                            wmpositiontxtView.setVisibility(View.GONE);
                            final Button resetbutton = viewInflated.findViewById(R.id.wmreset);
                            final Button tilebackgroundButton = viewInflated.findViewById(R.id.wmbackground);
                            final Button newimageButton = viewInflated.findViewById(R.id.wmaddon);
                            final Photo_Editor_View_WMDialog mainBitmapIv = viewInflated.findViewById(R.id.wmdialogphotoeditorview);
                            final ProgressBar progProgressBar = viewInflated.findViewById(R.id.wmporogbar);
                            progProgressBar.setVisibility(View.GONE);

                            opacityAppCompatSeekBar.setMax(255);
                            opacityAppCompatSeekBar.setProgress(60);
                            opacityAppCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    wmAlpha = Math.max(progress, 5);
                                    PDF_Atelier.SingleToast.show(PDF_Atelier.this, String.valueOf(wmAlpha));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    progProgressBar.setVisibility(View.VISIBLE);
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
                                        try {
                                            InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                            if (stream != null) {
                                                stream.close();
                                            }
                                            if (watermarkBitmap != null) {
                                                final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                        .setImageAlpha(wmAlpha)
                                                        .setRotation(wmRotation)
                                                        .setSize(wmSize)
                                                        .setPositionX(wmPositionX)
                                                        .setPositionY(wmPositionY);
                                                final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                                                final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, true);
                                                mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                mainBitmapIv.getSource().setImageBitmap(result);
                                                progProgressBar.setVisibility(View.GONE);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }), 600);
                                }
                            });
                            rotateAppCompatSeekBar.setMax(360);
                            rotateAppCompatSeekBar.setProgress(15);
                            rotateAppCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    wmRotation = Math.max(progress, 0);
                                    PDF_Atelier.SingleToast.show(PDF_Atelier.this, String.valueOf(wmRotation));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    progProgressBar.setVisibility(View.VISIBLE);
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
                                        try {
                                            InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                            if (stream != null) {
                                                stream.close();
                                            }
                                            if (watermarkBitmap != null) {
                                                final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                        .setImageAlpha(wmAlpha)
                                                        .setRotation(wmRotation)
                                                        .setSize(wmSize)
                                                        .setPositionX(wmPositionX)
                                                        .setPositionY(wmPositionY);
                                                final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                                                final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, true);
                                                mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                mainBitmapIv.getSource().setImageBitmap(result);
                                                progProgressBar.setVisibility(View.GONE);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }), 600);
                                }
                            });

                            sizeAppCompatSeekBar.setMax(10);
                            sizeAppCompatSeekBar.setProgress(2);
                            sizeAppCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    progress = Math.max(progress, 1);
                                    // The tiled size maps to progress / 20 with a floor of 1: 1
                                    // gives 0.05, 2 gives 0.1 and 10 gives 0.5, half the single
                                    // dialog's scale at every step.
                                    wmSize = (double) progress / 20.0;
                                    PDF_Atelier.SingleToast.show(PDF_Atelier.this, String.valueOf(progress));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    progProgressBar.setVisibility(View.VISIBLE);
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(() -> PDF_Atelier.this.runOnUiThread(() -> {
                                        try {
                                            InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                            if (stream != null) {
                                                stream.close();
                                            }
                                            if (watermarkBitmap != null) {
                                                final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                        .setImageAlpha(wmAlpha)
                                                        .setRotation(wmRotation)
                                                        .setSize(wmSize)
                                                        .setPositionX(wmPositionX)
                                                        .setPositionY(wmPositionY);
                                                final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                                final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mainBitmapIv.getWidth(), mainBitmapIv.getHeight());
                                                final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, true);
                                                mainBitmapIv.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                mainBitmapIv.getSource().setImageBitmap(result);
                                                progProgressBar.setVisibility(View.GONE);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }), 600);
                                }
                            });

                            // The tiled reset sets tiled defaults, and performClick draws the
                            // first preview after its delay.
                            resetbutton.setOnClickListener(v -> onResetWatermarkTiled(positionAppCompatSeekBar, wmpositiontxtView, opacityAppCompatSeekBar, rotateAppCompatSeekBar, sizeAppCompatSeekBar, progProgressBar, selectedImageUri, mainBitmapIv, v));
                            resetbutton.performClick();

                            tilebackgroundButton.setOnClickListener(view -> {
                                try {
                                    InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inMutable = true;
                                    watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                    if (stream != null) {
                                        stream.close();
                                    }
                                    if (watermarkBitmap != null) {
                                        // No position is set here, since the tiled composition
                                        // below does not read it.
                                        final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                .setImageAlpha(wmAlpha)
                                                .setRotation(wmRotation)
                                                .setSize(wmSize);
                                        final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                        final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight());
                                        // With repeatt true the tiles fill the entire page bitmap,
                                        // which then becomes the background image.
                                        final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, true);
                                        mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                        mPhotoEditorView.getSource().setImageBitmap(result);
                                        if (wmalertdialog != null) {
                                            wmalertdialog.dismiss();
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });

                            newimageButton.setOnClickListener(view -> {
                                try {
                                    InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inMutable = true;
                                    watermarkBitmap = BitmapFactory.decodeStream(stream, null, options);
                                    if (stream != null) {
                                        stream.close();
                                    }
                                    if (watermarkBitmap != null) {
                                        final WatermarkImage watermarkImage = new WatermarkImage(watermarkBitmap)
                                                .setImageAlpha(wmAlpha)
                                                .setRotation(wmRotation)
                                                .setSize(wmSize);
                                        final Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                                        final Bitmap scalebackground = getScaledBitmap(backgroundBitmap, mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight());
                                        // The tiled composition is added as an image sized to the
                                        // page rather than set as the background.
                                        final Bitmap result = createWatermarkImage(watermarkImage, scalebackground, true);
                                        mPhotoEditor.addImage(result);
                                        if (wmalertdialog != null) {
                                            wmalertdialog.dismiss();
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            });
                        });
                    });

                    // Nothing changes until a button is tapped; cancelling the chooser leaves the
                    // page as it was.
                    singleorselect.show();
                }
            }
        }
        // The super call runs for every result, including codes not handled above and cancelled
        // results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        if(viewType == ViewType.IMAGE){
            countimages.add(ViewType.IMAGE);
        }
    }

    @Override
    public void onBackPressed() {
        if (!mPhotoEditor.isCacheEmpty()) {
            runOnUiThread(this::showSaveDialog);
        } else {
            AsyncTask.execute(this::deleteCache);
            startActivity(new Intent(PDF_Atelier.this, PDF_Worx.class));
            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onBgColorClick(Bitmap backgroundtemp, boolean editmode) {
        mPhotoEditorView.getSource().setImageBitmap(Bitmap.createScaledBitmap(backgroundtemp, mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight(), false));
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        mPhotoEditor.setBrushSize(brushSize);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgGallery) {
            // The pickers and the camera launch only when requestPermission returns true. Brush
            // mode is switched off either way.
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The result returns as PICK_REQUEST and replaces the page background image.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST);
            }
            mPhotoEditor.setBrushDrawingMode(false);
        } else if (view.getId() == R.id.addphoto){
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The result returns as PICK_REQUEST_AGAIN and is added as an extra image view.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST_AGAIN);
            }
            mPhotoEditor.setBrushDrawingMode(false);
        } else if (view.getId() == R.id.imgCamera) {
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // No output Uri is supplied, so the result carries only the small data bitmap that
                // onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            }
            mPhotoEditor.setBrushDrawingMode(false);
        } else if (view.getId() == R.id.imgClose) {
            onBackPressed();
        } else if (view.getId() == R.id.imgSave) {
            mPhotoEditor.setBrushDrawingMode(false);
            saveImage();
        } else if (view.getId() == R.id.imgRedo) {
            mPhotoEditor.redo();
        } else if (view.getId() == R.id.imgUndo) {
            mPhotoEditor.undo();
        } else if (view.getId() == R.id.imgRefresh) {
            // Resets the page, deletes the top-level entries of the app's external files directory
            // (the contents of subdirectories stay), then relaunches the activity for a blank
            // editor. Unlike onBackPressed, it shows no save prompt.
            mPhotoEditorView.getSource().setBackgroundColor(Color.WHITE);
            mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
            try {
                String chacheFilepath = Objects.requireNonNull(getExternalFilesDir(null)).toString();
                File dir = new File(chacheFilepath);
                String[] children = dir.list();
                if (children != null) {
                    for (String s : children) {
                        new File(dir, s).delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPhotoEditor.setBrushDrawingMode(false);
            startActivity(new Intent(PDF_Atelier.this, PDF_Atelier.class));
            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
        } else if (view.getId() == R.id.imgBgcolor) {
            mPhotoEditor.setBrushDrawingMode(false);
            // isAdded keeps the same fragment instance from being shown while already added, which
            // FragmentManager rejects with an exception. The same guard is used for the brush,
            // emoji, sticker and shapes sheets.
            if (!mBgColorFragment.isAdded())
                mBgColorFragment.show(getSupportFragmentManager(), mBgColorFragment.getTag());
        } else if (view.getId() == R.id.sendtoback) {
            runOnUiThread(() -> {
                mPhotoEditor.sendtoback();
            });
        } else if (view.getId() == R.id.bringtofront) {
            runOnUiThread(() -> {
                mPhotoEditor.bringtofront();
            });
        } else if (view.getId() == R.id.brush) {
            mPhotoEditor.setBrushDrawingMode(true);
            if (!mPropertiesBSFragment.isAdded())
                mPropertiesBSFragment.show(getSupportFragmentManager(), mPropertiesBSFragment.getTag());
        } else if (view.getId() == R.id.eraser) {
            mPhotoEditor.setBrushDrawingMode(false);
            mPhotoEditor.brushEraser();
        } else if (view.getId() == R.id.text) {
            // Each confirmed entry adds a new text view in the chosen colour. Editing an existing
            // text goes through onEditTextChangeListener instead.
            TextAtelierFragment textAtelierFragment = TextAtelierFragment.show(this);
            textAtelierFragment.setOnTextEditorListener((inputText, colorCode) -> {
                final TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(colorCode);
                mPhotoEditor.addText(inputText, styleBuilder);
            });
        } else if (view.getId() == R.id.emoji) {
            mPhotoEditor.setBrushDrawingMode(false);
            if (!mEmojiBSFragment.isAdded())
                mEmojiBSFragment.show(getSupportFragmentManager(), mEmojiBSFragment.getTag());
        } else if (view.getId() == R.id.sticker) {
            mPhotoEditor.setBrushDrawingMode(false);
            if (!mStickerBSFragment.isAdded())
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
        } else if (view.getId() == R.id.shapes) {
            mPhotoEditor.setBrushDrawingMode(false);
            if (!mAtelierwallfragment.isAdded())
                mAtelierwallfragment.show(getSupportFragmentManager(), mAtelierwallfragment.getTag());
        } else if (view.getId() == R.id.pgcolor) {
            mPhotoEditor.setBrushDrawingMode(false);
            // A new adapter is made on every tap. It is attached only when the row was hidden, and
            // the listener set below still reaches it because it is the same object. When the row
            // was visible, the row is detached and hidden and the new adapter is never shown.
            final ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this);
            if (addTextColorPickerRecyclerView.getVisibility() == View.GONE) {
                addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);
                addTextColorPickerRecyclerView.setVisibility(View.VISIBLE);
            } else {
                addTextColorPickerRecyclerView.setAdapter(null);
                addTextColorPickerRecyclerView.setVisibility(View.GONE);
            }

            // A swatch sets the page background colour, and mColorCode remembers it.
            colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
                mColorCode = colorCode;
                mPhotoEditorView.getSource().setBackgroundColor(mColorCode);
            });
        } else if (view.getId() == R.id.watermarkk) {
            mPhotoEditor.setBrushDrawingMode(false);
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The result returns as PICK_REQUEST_WATERMARK, which opens the single-or-tiled
                // chooser.
                startActivityForResult(Intent.createChooser(intent, "Select_Watermark"), PICK_REQUEST_WATERMARK);
            }
        }

    }

    @Override
    public void onColorChanged(int colorCode, boolean bg) {
        if (bg) {
            mPhotoEditorView.getSource().setBackgroundColor(colorCode);
        } else {
            mPhotoEditor.setBrushColor(colorCode);
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity", "MissingInflatedId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.pdf_atelier);

        // The first-run notice appears on every launch until its button is tapped, which stores
        // firstTimesAtelier as true. setCancelable(false) means the dialog can only be closed
        // through that button.
        final SharedPreferences sharedPreferences = getSharedPreferences("myprefs", MODE_PRIVATE);
        // The stored boolean passes through a string and back, so isUserFirstTime equals the
        // stored flag, which defaults to false.
        final boolean isUserFirstTime = Boolean.parseBoolean(sharedPreferences.getBoolean("firstTimesAtelier", false) ? "true" : "false");

        if (!isUserFirstTime) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.pleasereadonetime))
                    .setMessage(getResources().getString(R.string.firsttimeatelier))
                    .setPositiveButton(getResources().getString(R.string.okgotit), (dialog, which) -> {
                        dialog.dismiss();
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("firstTimesAtelier", true);
                        editor.apply();
                    })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        if (countimages != null) {
            countimages.clear();
        }
        // Each creation starts with an empty count, matching the empty editor built below.
        countimages = new ArrayList<>();

        // Creates the main app folder on external storage if it is missing and scans it so it
        // appears in MediaStore. saveImage later creates its subfolder.
        String stringMainFolder = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator;
        File dirMainFile = new File(stringMainFolder);
        if (!dirMainFile.exists()) {
            dirMainFile.mkdirs();
            dirMainFile.setExecutable(true);
            dirMainFile.setReadable(true);
            dirMainFile.setWritable(true);
            MediaScannerConnection.scanFile(PDF_Atelier.this, new String[]{dirMainFile.toString()}, null, null);
        }
        // initViews must run before the editor builder below, which takes the mPhotoEditorView it
        // assigns.
        initViews();
        // Each sheet is created once per activity and reused by onClick. Its listener routes picks
        // back to this activity's callback methods.
        mPropertiesBSFragment = new NewPropertiesBSFragment();
        mPropertiesBSFragment.setPropertiesChangeListener(this);
        mEmojiBSFragment = new EmojiBSFragment();
        mStickerBSFragment = new StickerBSFragment();
        mStickerBSFragment.setStickerListener(this);
        mBgColorFragment = new BgColorFragment();
        mBgColorFragment.setBgColorListener(this);
        mAtelierwallfragment = new AtelierwallFragment();
        mAtelierwallfragment.setAtelierwallListener(this);
        mEmojiBSFragment.setEmojiListener(this);

        // Registering this activity as listener is what feeds onAddViewListener and
        // onRemoveViewListener, and with them the image count.
        mPhotoEditor = new Photo_Editor_Atelier.Builder(this, mPhotoEditorView).setPinchTextScalable(true).build();
        mPhotoEditor.setOnPhotoEditorListener(this);
    }

    @Override
    public void onEditTextChangeListener(final View rootView, final String text, final int colorCode) {
        final TextAtelierFragment textAtelierFragment = TextAtelierFragment.show(this, text, colorCode);
        textAtelierFragment.setOnTextEditorListener((inputText, newColorCode) -> {
            final TextStyleBuilder styleBuilder = new TextStyleBuilder();
            styleBuilder.withTextColor(newColorCode);

            mPhotoEditor.editText(rootView, inputText, styleBuilder);
        });
    }

    @Override
    public void onEmojiClick(String emojiUnicode) {
        mPhotoEditor.addEmoji(emojiUnicode);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        mPhotoEditor.setOpacity(opacity);
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        if(viewType == ViewType.IMAGE){
            countimages.remove(ViewType.IMAGE);
        }
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        mPhotoEditor.addImage(bitmap);
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onToolSelected(ToolType toolType) {

    }

    @Override
    public void onwallclick(Bitmap bitmap) {
        mPhotoEditor.addImage(bitmap);
    }

    /**
     * Keeps at most one toast from this helper on screen. Each show cancels the previous toast
     * before making and showing a new one, so dragging a watermark seek bar displays only the
     * latest value. The static field holds the last toast between calls.
     */
    public static class SingleToast {
        @SuppressLint("StaticFieldLeak")
        private static Toast mToast;

        private SingleToast() {
        }

        public static void show(Context context, String text) {

            if (mToast != null) mToast.cancel();

            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
}
