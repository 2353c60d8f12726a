/*
 * Imports a picked PDF by rendering each page to a four-digit-named JPEG in a temp folder, lets
 * the user edit one page at a time on a photo-editor canvas, and builds a new PDF from those
 * JPEGs. onActivityResult fills pdfpages and shows page 0; page-list clicks call
 * onItemPhotoclickChanged. The pdcansave button layers the canvas overlays onto ForTonality and
 * overwrites the JPEG whose index is in the source view's tag. savePDFCanv reads only those files.
 * Heavy work runs on background threads and posts view changes back with runOnUiThread, while
 * fields such as ForTonality, pdfpages, progress and the wm settings carry state between steps.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.org.jvp7.accumulator_pdfcreator.tools.EditingToolsAdapter;
import com.org.jvp7.accumulator_pdfcreator.tools.ToolType;
import com.org.jvp7.accumulator_pdfcreator.watermarkimp.WatermarkImage;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/*
 * PDF Canvas.
 */
@SuppressWarnings("Convert2Lambda")
public class PDFsCanvas extends BaseActivity implements OnPhotoEditorListener,
        View.OnClickListener,
        NewPropertiesBSFragment.Properties,
        EmojiBSFragment.EmojiListener,
        BgColorFragment.BgColorListener,
        AtelierwallFragment.AtelierwallListener,
        StickerBSFragment.StickerListener,
        EditingToolsAdapter.OnItemSelected,
        PdfscanvasRecyAdap.OnItemPhotoClickListener {
    /**
     * Request code that browseClick passes to the system chooser; onActivityResult matches it to
     * run the PDF import path, which is kept apart from the two image-pick codes 549 and 598
     * declared below.
     */
    final private int PICKFILE_RESULT_CODE_CANV = 183;
    /**
     * Start screen holding the select-PDF prompt; it is visible before a PDF loads and again after
     * a save or an import failure, and it is always toggled opposite to Pdfsplitrecy and
     * Canvasatlview.
     */
    RelativeLayout MainViewcanvpdf;
    LinearLayout Pdfsplitrecy;
    ScrollView Canvasatlview;
    /**
     * Off-screen snapshot of the editor view, rebuilt by every colour-key pass and by the page
     * save; it is then stretched to the size of ForTonality so the two bitmaps can be layered
     * pixel for pixel.
     */
    Bitmap CashedBit;
    /**
     * Tolerance slider for the colour-key clearing, shown only while the page colour picker is
     * open; its 0 to 100 progress feeds ToleranceValue with a floor of 1.
     */
    SeekBar pdseekbar;
    /**
     * Spinner shown while a colour-key pass runs off the main thread; it is hidden again, and the
     * toolbar re-enabled, once the cleared bitmap is on screen.
     */
    ProgressBar progressBarPdcanv;
    TextView CanvSelectimgs;
    /**
     * Index of the page shown right after import, always 0; it is stored as the source view's tag,
     * which the page-save branch of onClick reads back to pick the JPEG to overwrite.
     */
    int LastPosition;
    /**
     * Adapter over pdfpages for the page list; it is created after rendering and given this
     * activity as its click listener, so tapping a page ends in onItemPhotoclickChanged.
     */
    private PdfscanvasRecyAdap CanvpdRecyclerAdapter;
    private NewPropertiesBSFragment mPropertiesBSFragment;
    private BgColorFragment mBgColorFragment;
    private EmojiBSFragment mEmojiBSFragment;
    private StickerBSFragment mStickerBSFragment;
    private AtelierwallFragment mAtelierwallfragment;
    private RecyclerView addTextColorPickerRecyclerView;
    /**
     * Canvas view whose source ImageView shows the current page image and background colour;
     * mPhotoEditor is built on it in onCreate and draws all overlays on it.
     */
    private Photo_Editor_View_Atelier mPhotoEditorView;
    private Photo_Editor_Atelier mPhotoEditor;
    private RecyclerView galleryRecyclerViewCanv;
    /**
     * Scratch bitmaps: Media holds the most recent decode of a page or picked photo, firstbit the
     * page image placed on the canvas, and secondbit a downscaled photo being added; each is
     * overwritten by the next decode.
     */
    private Bitmap secondbit, Media, firstbit;
    /**
     * Current background colour of the canvas source; it starts as sky blue in initViews and is
     * replaced when the page colour picker reports a choice.
     */
    private int mColorCode;
    /**
     * File Uris of the rendered page JPEGs; the entry at index i names file number i + 1. Saving
     * an edited page rewrites the file behind an existing Uri, so the list itself does not change
     * after import.
     */
    private ArrayList<Uri> pdfpages;
    /**
     * progressDialogoh counts pages while the new PDF is assembled; progressDialog covers the
     * import check, page rendering and the final write, and a new instance replaces it at each
     * phase.
     */
    private ProgressDialog progressDialogoh, progressDialog;
    /**
     * Display name of the picked PDF, for example report.pdf; it names the private temp copy and
     * is appended to the output file name in savePDFCanv.
     */
    @SuppressLint("SimpleDateFormat")
    String filename;
    /**
     * Preferences file holding the howmanycantwo counter, which decides whether the long-press
     * hint is shown after a PDF loads.
     */
    SharedPreferences howManyTimesCanvas;
    /**
     * Watermark image, decoded again from its Uri at every preview refresh and again when the
     * watermark is added to the canvas.
     */
    Bitmap watermarkBitmap;
    private static final int PICK_REQUEST_WATERMARK = 598;
    private static final int PICK_REQUEST_AGAIN = 549;
    /**
     * Watermark settings shared by both watermark dialogs and read only when a render runs: alpha
     * 0 to 255 for the Paint, rotation in degrees, a size factor for the resize helper, and X/Y
     * fractions of the space left beside the watermark. Both resets restore alpha 60 and rotation
     * 15; the single-image reset restores size 0.2 and the 0.5 centre, the tiled reset sets size
     * 0.1.
     */
    int wmAlpha = 60;
    int wmRotation = 15;
    double wmSize = 0.2;
    double wmPositionX = 0.5;
    double wmPositionY = 0.5;
    /**
     * Set when this PDF load is one of the first three counted in howManyTimesCanvas; while true,
     * the long-press hint toast appears when the page list is shown.
     */
    boolean thirdtime = false;
    /**
     * One IMAGE entry per image layer on the canvas, added by onAddViewListener and removed by
     * onRemoveViewListener; its size is compared with 15 before another photo is added.
     */
    private ArrayList<ViewType> countimages;
    /**
     * Page bitmap that canvas edits build on: set when a page loads, replaced by a composite after
     * each colour-key pass, and used as both base and size reference when the page is saved; null
     * until a page has loaded.
     */
    Bitmap ForTonality = null;
    /**
     * Count of pages converted so far during savePDFCanv; it is changed only inside runnables
     * posted to the UI thread and is set back to 0 when conversion ends.
     */
    int progress = 0;
    /**
     * Colour-key tolerance: each channel of a pixel must lie strictly within this distance of the
     * key colour to be cleared. The default of 50 matches the slider's starting progress.
     */
    int ToleranceValue = 50;

    /**
     * Returns a copy of the bitmap in which every pixel whose alpha, red, green and blue all lie
     * strictly within ToleranceValue of pixelcolor becomes fully transparent; the input is left
     * unchanged. Example: key red 200 with tolerance 50 matches red 151 to 249 but not 150 or 250,
     * and tolerance 1 matches only the exact value. All four channels must match, so a pixel close
     * in colour but far in alpha is kept.
     */
    private Bitmap AutomaticPixelClearingTask(Bitmap bitmap,
                                              final int pixelcolor, int ToleranceValue) {
        // getting image dimensions
        int IMGWIDTH = bitmap.getWidth();
        // Width times height sizes the pixel array below; a 2000 x 3000 page needs 6,000,000 ints,
        // about 24 MB, in addition to the new output bitmap.
        int IMGHEIGHT = bitmap.getHeight();
        // Define ARGB color array
        int color_array[] = new int[(IMGWIDTH * IMGHEIGHT)];
        // Get mutable bitmap pixel data to color_array
        bitmap.getPixels(color_array, 0, IMGWIDTH, 0, 0, IMGWIDTH, IMGHEIGHT);
        // Get pixel RGB value
        int aalpha = Color.alpha(pixelcolor);
        // The key colour is split into channels once, outside the loop, so each pixel costs only
        // four range tests.
        int cred = Color.red(pixelcolor);
        int cgreen = Color.green(pixelcolor);
        int cblue = Color.blue(pixelcolor);
        // Check each pixel
        for (int i = 0; i < IMGHEIGHT; i++) {
            // Rows are walked top to bottom and, within a row, left to right, matching the
            // row-major layout filled by getPixels with stride IMGWIDTH.
            for (int ii = 0; ii < IMGWIDTH; ii++) {
                // locate pixel position
                int getposition = i * IMGWIDTH + ii;
                // get ARGB color
                int ALPHA = color_array[getposition] >> 24 & 0xff;
                int RED = color_array[getposition] >> 16 & 0xff;
                int GREEN = color_array[getposition] >> 8 & 0xff;
                int BLUE = color_array[getposition] & 0xff;
                // compare with pixel threshold value range
                // If pixels are in the threshold range, set those pixels to transparent
                if ((aalpha - ToleranceValue) < ALPHA && ALPHA < (aalpha + ToleranceValue) &&
                        (cred - ToleranceValue) < RED && RED < (cred + ToleranceValue) &&
                        (cgreen - ToleranceValue) < GREEN && GREEN < (cgreen + ToleranceValue) &&
                        (cblue - ToleranceValue) < BLUE && BLUE < (cblue + ToleranceValue)) {
                    // Color.TRANSPARENT is 0, so a matched pixel loses both its colour and its
                    // alpha, letting the view background show through it.
                    color_array[getposition] = Color.TRANSPARENT;
                }
            }
        }
        //create a final bitmap with transparent pixels
        Bitmap bitmapout = Bitmap.createBitmap(IMGWIDTH, IMGHEIGHT,
                Bitmap.Config.ARGB_8888);
        // The result is always ARGB_8888, so the cleared pixels keep their transparency whatever
        // config the source bitmap had.
        bitmapout.setPixels(color_array, 0, IMGWIDTH, 0, 0, IMGWIDTH, IMGHEIGHT);
        return bitmapout;
    }

    /**
     * Draws foreground over background at the origin onto a new ARGB_8888 bitmap the size of
     * background; any part of foreground beyond those bounds is cut off. Returns null for a null
     * background and the background itself if drawing throws an Exception. The colour-key pass
     * layers the cleared page over a view snapshot, while the page save layers the overlay
     * snapshot over ForTonality.
     */
    private Bitmap CombineBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }
        Bitmap cs;
        try {
            int width = background.getWidth(), height = background.getHeight();
            cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(cs);
            comboImage.drawBitmap(background, 0, 0, null);
            comboImage.drawBitmap(foreground, 0, 0, null);
            comboImage.save();
            comboImage.restore();
        } catch (Exception e) {
            e.printStackTrace();
            return background;
        }
        return cs;
    }

    /**
     * Writes bmp as a quality-100 JPEG over the temp file for page index PDpagenumber, using the
     * same name the import step gave that page, so the Uri already in pdfpages now leads to the
     * edited image. The folder is created first if it does not exist.
     */
    private void SavenewPhoto(Bitmap bmp, int PDpagenumber) {
        File sdCard = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator +
                "Accum_PDF_Temp_files" + "/" + "pdfcanv" + "/" + "temp_images" + "/");
        if (!sdCard.exists()) {
            //noinspection ResultOfMethodCallIgnored
            sdCard.mkdirs();
        }
        String Filenumberfinal;
        // The name comes from the zero-based index: 0 gives 0001.jpeg, 9 gives 0010.jpeg, 99 gives
        // 0100.jpeg and 999 gives 1000.jpeg. The tests use the index while the written number is
        // index + 1, so names up to page 9999 have four digits and sort in page order as strings.
        int PDpagenumbe = PDpagenumber + 1;
        if (PDpagenumber < 9) {
            Filenumberfinal = "000" + PDpagenumbe + ".jpeg";
        } else {
            if (PDpagenumber < 99) {
                Filenumberfinal = "00" + PDpagenumbe + ".jpeg";
            } else {
                if (PDpagenumber < 999) {
                    Filenumberfinal = "0" + PDpagenumbe + ".jpeg";
                } else {
                    Filenumberfinal = PDpagenumbe + ".jpeg";
                }
            }
        }

        File checkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator +
                "Accum_PDF_Temp_files" + "/" + "pdfcanv" + "/" + "temp_images" + "/", Filenumberfinal);
        // An earlier file for this page, such as the one rendered at import, is removed first; a
        // failed delete is ignored, and the stream opened below truncates an existing file in any
        // case.
        if (checkFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            checkFile.delete();
        }
        File downloadsFolder = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator +
                "Accum_PDF_Temp_files" + "/" + "pdfcanv" + "/" + "temp_images" + "/", Filenumberfinal);
        // If the stream cannot be opened the error is only logged and out stays null.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(downloadsFolder);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A null bitmap leaves an empty page file behind, because opening the stream above already
        // created it.
        if (bmp != null) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        try {
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates bm about its centre by orientationDegree; createBitmap enlarges the output to hold
     * the rotated bounds, so 200 x 100 turned 90 degrees becomes 100 x 200 and turned 45 degrees
     * about 212 x 212. Filtering is on for smoother edges.
     */
    private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Opens the system chooser for a single openable PDF; the pick returns through
     * onActivityResult with PICKFILE_RESULT_CODE_CANV, and a failure to start the chooser is only
     * logged.
     */
    private void browseClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setAction(Intent.ACTION_GET_CONTENT); // Initiating the Intent Action
        intent.addCategory(Intent.CATEGORY_OPENABLE); // Selecting openable categories i.e. URI which can be opened by ContentResolver
        //noinspection deprecation
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a PDF file"), PICKFILE_RESULT_CODE_CANV);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every byte from the content Uri into dest with a 1 KB buffer, and try-with-resources
     * closes both streams. dest is created even when the resolver returns a null stream, leaving
     * an empty file; read or write errors are logged and can leave a partial copy.
     */
    private void copyFileStream(File dest, Uri uri, Context context) {
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            if (is != null) {
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap with background drawn first and the watermark over it at the
     * watermark's alpha; if wm or background is null, background is returned as is, possibly null.
     * The watermark is resized relative to background by the resize helper, rotated, and then
     * either repeated across the whole bitmap or drawn once.
     */
    final Bitmap createWatermarkImage(WatermarkImage wm, Bitmap background, Boolean tiled) {
        Bitmap result = null;
        if (wm != null && background != null) {
            // draw background bitmap on canvas
            result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
            Paint paint = new Paint();
            // Only the watermark uses this Paint, since background is drawn with a null paint, so
            // the alpha affects the watermark alone.
            paint.setAlpha(wm.getAlpha()); // set alpha to watermark paint
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(background, 0, 0, null);
            // resize and rotate watermark image
            Bitmap watermark = com.org.jvp7.accumulator_pdfcreator.watermarkimp.BitmapUtils.resizeBitmapwm(wm.getImage(),
                    (float) wm.getSize(), background);
            // The rotation grows the watermark's bounds, so the placement below uses the rotated
            // size rather than the resized size.
            watermark = adjustPhotoRotation(watermark, (int) wm.getPosition().getRotation());
            if (tiled) {
                // if the watermark should be tiled, it will be drawn all over background
                BitmapShader shader = new BitmapShader(watermark, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                canvas.drawRect(canvas.getClipBounds(), paint);
            } else {
                // calculate watermark position
                float xAxisCenter = (float) wm.getPosition().getPositionX() * (background.getWidth() - watermark.getWidth());
                float yAxisCenter = (float) wm.getPosition().getPositionY() * (background.getHeight() - watermark.getHeight());
                // draw watermark on background
                canvas.drawBitmap(watermark, xAxisCenter, yAxisCenter, paint);
            }
        } else {
            result = background;
        }
        return result;
    }

    /**
     * Keeps a single Toast showing at a time: each call cancels the previous one before showing
     * the new text, so dragging the tolerance slider replaces the readout instead of queuing a
     * toast per step.
     */
    static class SingleToast {
        private static Toast mToast;

        private SingleToast() {
        }

        static void show(Context context, String str) {
            if (mToast != null) mToast.cancel();
            mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Depth-first delete: a file is deleted directly and a directory only after all its children.
     * The first failure stops the walk and returns false, leaving the remaining entries. A null or
     * nonexistent path returns false, since it is neither a directory nor a file.
     */
    private boolean deleteDir(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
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
            } else if (dir.isFile()) {
                return dir.delete();
            }
        }
        return false;
    }

    /**
     * Clears temp data in three passes: top-level entries of the app's external files directory,
     * where File.delete removes only files and empty directories; each file in the page JPEG
     * folder; and then full recursive removal of the Documents and temp_files subfolders. It runs
     * at startup, after a save, on import failures and when leaving through back.
     */
    private void deleteCache() {
        // files in the app's external files directory
        File DocumentsDirec = getExternalFilesDir(null);
        assert DocumentsDirec != null;
        String pathse = DocumentsDirec.toString();
        File dir = new File(pathse);
        // The imported PDF copy sits at this top level, because onActivityResult copies it into
        // getExternalFilesDir(null), so this pass removes it.
        String[] children = dir.list();
        if (children != null) {
            for (String child : children) {
                //noinspection ResultOfMethodCallIgnored
                new File(dir, child).delete();
            }
        }
        // Accum_PDF_Temp_files
        File dir1 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator +
                "Accum_PDF_Temp_files" + "/" + "pdfcanv" + "/" + "temp_images" + "/");
        // The page JPEGs are deleted here even though the recursive pass below also covers them,
        // since Environment.DIRECTORY_DOCUMENTS names the same Documents folder.
        String[] children1 = dir1.list();
        if (children1 != null) {
            for (String child1 : children1) {
                //noinspection ResultOfMethodCallIgnored
                new File(dir1, child1).delete();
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
     * Returns bitmap rotated by the EXIF orientation read from uri: the 90, 180 and 270 tags
     * rotate by that many degrees, while normal, absent and mirrored values get zero rotation. If
     * the Uri cannot be read, the error is logged and the bitmap passes through with no rotation.
     */
    private Bitmap exif(Bitmap bitmap, Uri uri) {
        Matrix matrix = new Matrix();
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            if (input != null) {
                ExifInterface ei = new ExifInterface(input);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(270f);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        matrix.setRotate(0f);
                        break;
                }
            }
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns the last path segment of the picked file's name: for a content Uri the provider's
     * DISPLAY_NAME, otherwise, or when that lookup fails or yields null, the Uri path. For
     * example, a file Uri ending in docs/report.pdf gives report.pdf. It returns null only when
     * both sources are null.
     */
    @SuppressLint("Range")
    private String getFileName(Uri uri) {
        String result = null;
        try {
            if (Objects.equals(uri.getScheme(), "content")) {
                try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = uri.getPath();
        }
        if (result != null) {
            int cut = result.lastIndexOf('/');
            if (cut != -1)
                result = result.substring(cut + 1);
        }
        return result;
    }

    /**
     * Stretches image to exactly newWidth x newHeight with separate scale factors, ignoring aspect
     * ratio: 1080 x 1500 to 2160 x 2250 scales by 2.0 and 1.5. It brings a screen-sized snapshot
     * of the editor view to the page bitmap's size before the two are layered; filtering is off.
     */
    private Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
    }

    /**
     * Fits bm inside reqWidth x reqHeight while keeping its aspect ratio (ScaleToFit.CENTER);
     * createBitmap keeps only the scaled size, not the centring offset, so 1000 x 500 into 800 x
     * 800 scales by 0.8 and yields 800 x 400. Filtering is off.
     */
    final Bitmap getScaledBitmap(Bitmap bm, int reqWidth, int reqHeight) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()),
                new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
    }

    /**
     * Aspect-preserving fit followed by the EXIF rotation read from uri; callers pass either the
     * bitmap's own size, a scale of 1, or 75 percent of it, a downscale of about 0.75, before the
     * rotation.
     */
    private Bitmap getScaledBitmapexif(Bitmap bm, int reqWidth, int reqHeight, Uri uri) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()),
                new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
        Bitmap scaledbmm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
        return exif(scaledbmm, uri);
    }

    /**
     * Looks up the editor view and all 19 toolbar icons and routes each icon's click to onClick;
     * the colour-picker strip starts hidden and the canvas background sky blue. onCreate calls it
     * before building mPhotoEditor, which needs mPhotoEditorView to be set.
     */
    private void initViews() {
        mColorCode = ContextCompat.getColor(this, R.color.sky_blue_color_picker);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        addTextColorPickerRecyclerView = findViewById(R.id.add_text_color_picker_recycler_view);
        addTextColorPickerRecyclerView.setLayoutManager(linearLayoutManager2);
        addTextColorPickerRecyclerView.setHasFixedSize(true);
        addTextColorPickerRecyclerView.setVisibility(View.GONE);

        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mPhotoEditorView.getSource().setBackgroundColor(mColorCode);

        ImageView btnAddphone = findViewById(R.id.addphoto);
        ImageView imgClose = findViewById(R.id.imgClose);
        ImageView imgSave = findViewById(R.id.imgSave);
        ImageView imgRedo = findViewById(R.id.imgRedo);
        ImageView imgUndo = findViewById(R.id.imgUndo);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        ImageView imgBgcolor = findViewById(R.id.imgBgcolor);
        ImageView iSendtoback = findViewById(R.id.sendtoback);
        ImageView iBringtofront = findViewById(R.id.bringtofront);
        ImageView imgBrush = findViewById(R.id.brush);
        ImageView imgEraser = findViewById(R.id.eraser);
        ImageView imgText = findViewById(R.id.text);
        ImageView imgEmoji = findViewById(R.id.emoji);
        ImageView imgSticker = findViewById(R.id.sticker);
        ImageView imgwalls = findViewById(R.id.shapes);
        ImageView imgpenpgcolor = findViewById(R.id.pgcolor);
        ImageView imgwatermark = findViewById(R.id.watermarkk);
        ImageView loadPDFCanv = findViewById(R.id.loadpdffrcanv);
        ImageView SavePdfCanv = findViewById(R.id.pdcansave);

        btnAddphone.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        imgRedo.setOnClickListener(this);
        imgUndo.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        imgBgcolor.setOnClickListener(this);
        iSendtoback.setOnClickListener(this);
        iBringtofront.setOnClickListener(this);
        imgBrush.setOnClickListener(this);
        imgEraser.setOnClickListener(this);
        imgText.setOnClickListener(this);
        imgEmoji.setOnClickListener(this);
        imgSticker.setOnClickListener(this);
        imgwalls.setOnClickListener(this);
        imgpenpgcolor.setOnClickListener(this);
        imgwatermark.setOnClickListener(this);
        loadPDFCanv.setOnClickListener(this);
        SavePdfCanv.setOnClickListener(this);
    }

    /**
     * Builds the output PDF from the page JPEGs: it sorts pdfpages by file name, shows a counting
     * dialog, waits two seconds, converts each JPEG into a page off the main thread, writes the
     * file to external storage, deletes the temp data and shows a done dialog that resets the
     * screen. A null list skips all of this; canvas edits count only once pdcansave has written
     * them into a page file.
     */
    private void savePDFCanv() {
        if (pdfpages != null) {
            // Zero-padded names make string order match page order, so 0002.jpeg sorts before
            // 0010.jpeg.
            Collections.sort(pdfpages, new UriFilenameComparator());
            runOnUiThread(() -> {
                // The dialog's maximum is the page count, and each page converted below advances
                // it by one.
                progressDialogoh = new ProgressDialog(PDFsCanvas.this);
                progressDialogoh.setMessage(getResources().getString(R.string.workingonit));
                progressDialogoh.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialogoh.setIndeterminate(false);
                progressDialogoh.setMax(pdfpages.size());
                progressDialogoh.setProgress(0);
                progressDialogoh.setCancelable(false);
                progressDialogoh.show();
            });
            // Conversion starts 2000 ms later on the main looper, after the dialog posted above is
            // showing; the document is created there, and the page loop then moves to AsyncTask's
            // background executor.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // setupTempFileOnly keeps PDFBox's buffers in temporary files rather than on the
                // heap, which bounds memory when many full-size page images are added.
                PDDocument doc = new PDDocument(MemoryUsageSetting.setupTempFileOnly());
                try {
                    // Marks the new document to be written without any encryption.
                    doc.setAllSecurityToBeRemoved(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AsyncTask.execute(() -> {
                    // Pages are added in list order, which after the sort above is file-name
                    // order.
                    for (int i = 0; i < pdfpages.size(); i++) {
                        InputStream ins = null;
                        try {
                            Uri uri = pdfpages.get(i);
                            ins = getContentResolver().openInputStream(uri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            // inMutable requests a modifiable bitmap; the decoded JPEG has no
                            // alpha.
                            Bitmap bitmap = BitmapFactory.decodeStream(ins, null, options);
                            if (ins != null) {
                                ins.close();
                            }
                            //noinspection ConstantConditions
                            PDRectangle rect = new PDRectangle(bitmap.getWidth(), bitmap.getHeight());
                            // The page box equals the bitmap's pixel size taken as PDF points, one
                            // pixel per point: a 1388 x 1964 JPEG gives a 1388 x 1964 pt page,
                            // about 19.3 x 27.3 inches at 72 points per inch.
                            PDPage page = new PDPage(rect);

                            doc.addPage(page);
                            PDPageContentStream contents = null;
                            try {
                                // The arguments request no appending (the page is new), a
                                // compressed stream, and no graphics-state reset.
                                contents = new PDPageContentStream(doc, page, false, true, false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            //noinspection ConstantConditions
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            PDImageXObject ximage = null;
                            try {
                                // JPEGFactory encodes the bitmap into a JPEG image object in the
                                // document; the counter and dialog advance only when this
                                // succeeds.
                                ximage = JPEGFactory.createFromImage(doc, bitmap);
                                runOnUiThread(() -> {
                                    progress++;
                                    progressDialogoh.setProgress(progress);
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (contents != null) {
                                    if (ximage != null) {
                                        if (ximage.getImage() != null) {
                                            // The image is drawn at its natural size from (0, 0),
                                            // the lower-left corner in PDF coordinates, so it
                                            // covers the page exactly.
                                            contents.drawImage(ximage, 0, 0);
                                            contents.close();
                                            byteArrayOutputStream.close();
                                            ximage.getImage().recycle();
                                        }
                                    }
                                }
                                // Recycling the decoded bitmap and requesting garbage collection
                                // after each page frees pixel memory before the next page is
                                // decoded.
                                bitmap.recycle();
                                Runtime.getRuntime().gc();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            deleteCache();
                            runOnUiThread(() -> {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                    // After the loop the counting dialog gives way to a plain saving dialog, and
                    // progress returns to 0 so the next save counts from zero.
                    runOnUiThread(() -> {
                        progress = 0;
                        if (progressDialogoh != null) {
                            progressDialogoh.setProgress(0);
                            progressDialogoh.dismiss();
                        }
                        progressDialog = new ProgressDialog(PDFsCanvas.this);
                        progressDialog.setMessage(getResources().getString(R.string.savnewpdf));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    });
                    // The output folder is foldermain/folderpdfcanvas under the external storage
                    // root; it is created on first use and passed to the media scanner.
                    String directory_path = Environment.getExternalStorageDirectory().getPath() + File.separator +
                            getResources().getString(R.string.foldermain) + File.separator +
                            getResources().getString(R.string.folderpdfcanvas) + File.separator;
                    File file = new File(directory_path);
                    if (!file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.mkdirs();
                        file.setExecutable(true);
                        file.setReadable(true);
                        file.setWritable(true);
                        MediaScannerConnection.scanFile(this, new String[]{file.toString()},
                                null, null);
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.getDefault());
                    String currentDateandTime = sdf.format(new Date());
                    // Output name is pdfcanvas_ plus day, hour, minute and second, then the
                    // original name: report.pdf saved on the 7th at 14:03:22 becomes
                    // pdfcanvas_07140322report.pdf.
                    String targetPdf = directory_path + "pdfcanvas_" + currentDateandTime + filename;
                    File finpdffile = new File(targetPdf);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(finpdffile);
                        // The document is saved, then closed to release its temp-file buffers, and
                        // deleteCache removes the temp data including the page JPEGs, so the Uris
                        // in pdfpages no longer lead to files afterwards.
                        doc.save(fos);
                        doc.close();
                        fos.close();
                        deleteCache();
                        Runtime.getRuntime().gc();
                    } catch (IOException e) {
                        // On a write failure the document and stream are closed and the saving
                        // dialog dismissed; the done dialog below follows after either path.
                        e.printStackTrace();
                        try {
                            doc.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    // OK scans the new file so it shows in media listings, then resets the canvas
                    // to a sky-blue background with a transparent image, closes the overlays,
                    // drops ForTonality, detaches the page list and returns to the start screen.
                    runOnUiThread(() -> {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        new AlertDialog
                                .Builder(this)
                                .setTitle(getResources().getString(R.string.donedot))
                                .setMessage(getResources().getString(R.string.findurpdfinacc))
                                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    MediaScannerConnection.scanFile(PDFsCanvas.this, new String[]{finpdffile.toString()},
                                            null, null);
                                    mPhotoEditorView.getSource().setBackgroundColor(ContextCompat.getColor(PDFsCanvas.this, R.color.sky_blue_color_picker));
                                    mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                                    mPhotoEditor.setBrushDrawingMode(false);
                                    mPhotoEditor.CloseAllViews();
                                    if (ForTonality != null) {
                                        ForTonality = null;
                                    }
                                    if (galleryRecyclerViewCanv != null) {
                                        galleryRecyclerViewCanv.removeAllViews();
                                        galleryRecyclerViewCanv.setAdapter(null);
                                    }
                                    MainViewcanvpdf.setVisibility(View.VISIBLE);
                                    Pdfsplitrecy.setVisibility(View.GONE);
                                    Canvasatlview.setVisibility(View.GONE);
                                })
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_info).show();
                    });
                });
            }, 2000);
        }
    }

    /**
     * Orders Uris by plain string comparison of the last path segment, so with four-digit page
     * names 0002.jpeg comes before 0010.jpeg.
     */
    private static class UriFilenameComparator implements Comparator<Uri> {
        @Override
        public int compare(Uri uri1, Uri uri2) {
            String filename1 = uri1.getPath();
            int cut1 = filename1.lastIndexOf('/');
            if (cut1 != -1) {
                filename1 = filename1.substring(cut1 + 1);
            }
            String filename2 = uri2.getPath();
            // all pages share one directory, so the first cut position is reused
            if (filename2.lastIndexOf('/') != -1) {
                filename2 = filename2.substring(cut1 + 1);
            }
            return filename1.compareTo(filename2);
        }
    }

    /**
     * Disables the 18 editing and loading icons while a colour-key pass runs; the page-save icon
     * pdcansave is not in this set, and setAllButtonsEnabled turns back on exactly these 18.
     */
    private void setAllButtonsDisabled() {
        ImageView btnAddphone = findViewById(R.id.addphoto);
        ImageView imgClose = findViewById(R.id.imgClose);
        ImageView imgSave = findViewById(R.id.imgSave);
        ImageView imgRedo = findViewById(R.id.imgRedo);
        ImageView imgUndo = findViewById(R.id.imgUndo);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        ImageView imgBgcolor = findViewById(R.id.imgBgcolor);
        ImageView iSendtoback = findViewById(R.id.sendtoback);
        ImageView iBringtofront = findViewById(R.id.bringtofront);
        ImageView imgBrush = findViewById(R.id.brush);
        ImageView imgEraser = findViewById(R.id.eraser);
        ImageView imgText = findViewById(R.id.text);
        ImageView imgEmoji = findViewById(R.id.emoji);
        ImageView imgSticker = findViewById(R.id.sticker);
        ImageView imgwalls = findViewById(R.id.shapes);
        ImageView imgpenpgcolor = findViewById(R.id.pgcolor);
        ImageView imgwatermark = findViewById(R.id.watermarkk);
        ImageView loadPDFCanv = findViewById(R.id.loadpdffrcanv);

        btnAddphone.setEnabled(false);
        imgClose.setEnabled(false);
        imgSave.setEnabled(false);
        imgRedo.setEnabled(false);
        imgUndo.setEnabled(false);
        imgRefresh.setEnabled(false);
        imgBgcolor.setEnabled(false);
        iSendtoback.setEnabled(false);
        iBringtofront.setEnabled(false);
        imgBrush.setEnabled(false);
        imgEraser.setEnabled(false);
        imgText.setEnabled(false);
        imgEmoji.setEnabled(false);
        imgSticker.setEnabled(false);
        imgwalls.setEnabled(false);
        imgpenpgcolor.setEnabled(false);
        imgwatermark.setEnabled(false);
        loadPDFCanv.setEnabled(false);
    }

    /**
     * Re-enables the same 18 icons that setAllButtonsDisabled turns off, called once the cleared
     * bitmap is on screen.
     */
    private void setAllButtonsEnabled() {
        ImageView btnAddphone = findViewById(R.id.addphoto);
        ImageView imgClose = findViewById(R.id.imgClose);
        ImageView imgSave = findViewById(R.id.imgSave);
        ImageView imgRedo = findViewById(R.id.imgRedo);
        ImageView imgUndo = findViewById(R.id.imgUndo);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        ImageView imgBgcolor = findViewById(R.id.imgBgcolor);
        ImageView iSendtoback = findViewById(R.id.sendtoback);
        ImageView iBringtofront = findViewById(R.id.bringtofront);
        ImageView imgBrush = findViewById(R.id.brush);
        ImageView imgEraser = findViewById(R.id.eraser);
        ImageView imgText = findViewById(R.id.text);
        ImageView imgEmoji = findViewById(R.id.emoji);
        ImageView imgSticker = findViewById(R.id.sticker);
        ImageView imgwalls = findViewById(R.id.shapes);
        ImageView imgpenpgcolor = findViewById(R.id.pgcolor);
        ImageView imgwatermark = findViewById(R.id.watermarkk);
        ImageView loadPDFCanv = findViewById(R.id.loadpdffrcanv);

        btnAddphone.setEnabled(true);
        imgClose.setEnabled(true);
        imgSave.setEnabled(true);
        imgRedo.setEnabled(true);
        imgUndo.setEnabled(true);
        imgRefresh.setEnabled(true);
        imgBgcolor.setEnabled(true);
        iSendtoback.setEnabled(true);
        iBringtofront.setEnabled(true);
        imgBrush.setEnabled(true);
        imgEraser.setEnabled(true);
        imgText.setEnabled(true);
        imgEmoji.setEnabled(true);
        imgSticker.setEnabled(true);
        imgwalls.setEnabled(true);
        imgpenpgcolor.setEnabled(true);
        imgwatermark.setEnabled(true);
        loadPDFCanv.setEnabled(true);
    }

    /**
     * Offers three choices when leaving with canvas changes: save runs savePDFCanv, cancel only
     * closes the dialog, and exit finishes the activity without saving.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.saveing), (dialog, which) -> savePDFCanv());
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton(getResources().getString(R.string.exitwoutsav), (dialog, which) -> finish());
        builder.create().show();
    }

    /**
     * Handles three requests, only when the result is RESULT_OK and data is present: the PDF pick
     * (copy, check, render every page, show page 0), a photo to add as an image layer, and a
     * watermark image. super is called afterwards in every case.
     */
    @SuppressLint("Assert")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PICKFILE_RESULT_CODE_CANV) {
                // A fresh list replaces the previous import's Uris, and the old adapter is
                // detached so the list does not show pages of the earlier PDF.
                pdfpages = new ArrayList<>();
                pdfpages.clear();
                if (galleryRecyclerViewCanv != null) {
                    galleryRecyclerViewCanv.removeAllViews();
                    galleryRecyclerViewCanv.setAdapter(null);
                }
                try {
                    // Glide requires clearMemory on the main thread and clearDiskCache off it,
                    // hence the split between this call and the Needle task below.
                    Glide.get(this).clearMemory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Needle.onBackgroundThread().execute(() -> {
                    try {
                        Glide.get(this).clearDiskCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // PDFBox on Android must have its resources initialised before it loads a
                // document.
                PDFBoxResourceLoader.init(getApplicationContext());
                Uri urisli = data.getData();
                File DocumentsDirec = getExternalFilesDir(null);
                assert DocumentsDirec != null;
                String pathse = DocumentsDirec.toString();
                if (urisli != null) {
                    // The display name read here is used both for the temp copy and later for the
                    // output name.
                    filename = getFileName(urisli);
                    runOnUiThread(() -> {
                        progressDialog = new ProgressDialog(PDFsCanvas.this);
                        progressDialog.setMessage(getResources().getString(R.string.preparingpdf));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    });
                    AsyncTask.execute(() -> {
                        // The PDF is copied into app storage under its display name; PdfRenderer
                        // below needs a seekable file descriptor, which a plain file provides.
                        copyFileStream(new File(pathse + File.separator + filename), urisli, PDFsCanvas.this);
                        File fussb = new File(pathse + File.separator + filename);

                        PDDocument pddoc = null;

                        if (fussb.exists()) {
                            // PDFBox check of the document
                            try {
                                // PDFBox loads the copy only as a check and closes it in every
                                // branch; an encrypted file gets a toast, and the platform
                                // renderer below then runs in all cases.
                                pddoc = PDDocument.load(fussb, MemoryUsageSetting.setupTempFileOnly());
                                pddoc.setAllSecurityToBeRemoved(true);
                                // check for encryption
                                if (!pddoc.isEncrypted()) {
                                    pddoc.close();
                                } else {
                                    // Encrypted document
                                    pddoc.close();
                                    runOnUiThread(() -> Toast.makeText(PDFsCanvas.this,
                                            getResources().getString(R.string.encryptedpdf), Toast.LENGTH_LONG).show());
                                }
                            } catch (final IOException e2) {
                                e2.printStackTrace();
                                runOnUiThread(() -> {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    MainViewcanvpdf.setVisibility(View.VISIBLE);
                                    Pdfsplitrecy.setVisibility(View.GONE);
                                    Canvasatlview.setVisibility(View.GONE);
                                });
                                try {
                                    if (pddoc != null) pddoc.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                deleteCache();
                            } finally {
                                // render every page to a JPEG in the temp folder
                                runOnUiThread(() -> {
                                    // The check's dialog is dismissed here because this finally
                                    // block runs after success, encryption and failure alike.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                });
                                if (pddoc != null) {
                                    try {
                                        pddoc.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                PdfRenderer pdfRenderer = null;
                                PdfRenderer.Page currentPage = null;
                                try {
                                    // The renderer opens the copy read-only; page sizes it reports
                                    // are in points and drive the bitmap sizes chosen below.
                                    pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(fussb, ParcelFileDescriptor.MODE_READ_ONLY));
                                    // The page count becomes the maximum of the new progress
                                    // dialog, which advances once per page rendered.
                                    final int pageCountnumber = pdfRenderer.getPageCount();
                                    runOnUiThread(() -> {
                                        progressDialog = new ProgressDialog(PDFsCanvas.this);
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        progressDialog.setMessage(getResources().getString(R.string.preparingpdf));
                                        progressDialog.setMax(pageCountnumber);
                                        progressDialog.setProgress(0);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    });
                                    File sdCard = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator +
                                            "Accum_PDF_Temp_files" + "/" + "pdfcanv" + "/" + "temp_images" + "/");
                                    if (!sdCard.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        sdCard.mkdirs();
                                    }
                                    for (int i = 0; i < pageCountnumber; i++) {
                                        // Only one PdfRenderer page may be open at a time, so each
                                        // page is opened here and closed right after rendering.
                                        currentPage = null;
                                        currentPage = pdfRenderer.openPage(i);
                                        Bitmap bitmapindi = null;
                                        // Bitmap size follows the page size in points, both sides
                                        // tested: both above 3000 gives 75 percent (4000 x 3200 to
                                        // 3000 x 2400); both above 1500 keeps the size; both above
                                        // 1024 doubles it (1200 x 1100 to 2400 x 2200); otherwise
                                        // density × size / 180, so an A4 page of 595 x 842 on a
                                        // 420 dpi screen gives 1388 x 1964. A page such as 4000 x
                                        // 800, with one small side, takes the density rule.
                                        if (currentPage.getWidth() > 3000 && currentPage.getHeight() > 3000) {
                                            int widtn = currentPage.getWidth() * 75 / 100;
                                            int heightn = currentPage.getHeight() * 75 / 100;
                                            bitmapindi = Bitmap.createBitmap(widtn, heightn, Bitmap.Config.ARGB_8888);
                                        } else {
                                            if (currentPage.getWidth() > 1500 && currentPage.getHeight() > 1500) {
                                                int widtn = currentPage.getWidth();
                                                int heightn = currentPage.getHeight();
                                                bitmapindi = Bitmap.createBitmap(widtn, heightn, Bitmap.Config.ARGB_8888);
                                            } else {
                                                if (currentPage.getWidth() > 1024 && currentPage.getHeight() > 1024) {
                                                    int widtn = currentPage.getWidth() * 200 / 100;
                                                    int heightn = currentPage.getHeight() * 200 / 100;
                                                    bitmapindi = Bitmap.createBitmap(widtn, heightn, Bitmap.Config.ARGB_8888);
                                                } else {
                                                    try {
                                                        DisplayMetrics metrics = new DisplayMetrics();
                                                        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                                                        if (windowManager != null) {
                                                            // getRealMetrics reports the full display, and if
                                                            // the lookup throws, the resource metrics are used
                                                            // with the same formula.
                                                            windowManager.getDefaultDisplay().getRealMetrics(metrics);
                                                        }
                                                        int mDensityDpi = metrics.densityDpi;
                                                        int widtn = (mDensityDpi * currentPage.getWidth()) / 180;
                                                        int heightn = (mDensityDpi * currentPage.getHeight()) / 180;
                                                        bitmapindi = Bitmap.createBitmap(widtn, heightn, Bitmap.Config.ARGB_8888);
                                                        // Fitting the bitmap to its own size is a scale of
                                                        // 1, so the dimensions are unchanged.
                                                        bitmapindi = getScaledBitmap(bitmapindi, widtn, heightn);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        int mDensityDpi = getResources().getDisplayMetrics().densityDpi;
                                                        int widtn = (mDensityDpi * currentPage.getWidth()) / 180;
                                                        int heightn = (mDensityDpi * currentPage.getHeight()) / 180;
                                                        bitmapindi = Bitmap.createBitmap(widtn, heightn, Bitmap.Config.ARGB_8888);
                                                        bitmapindi = getScaledBitmap(bitmapindi, widtn, heightn);
                                                    }
                                                }
                                            }
                                        }
                                        Canvas canvas = new Canvas(bitmapindi);
                                        // Filling white first gives the page an opaque base, since
                                        // render draws the page content over whatever the bitmap
                                        // already holds.
                                        canvas.drawColor(Color.WHITE);
                                        canvas.drawBitmap(bitmapindi, 0, 0, null);
                                        // With a null clip and transform the page is scaled to
                                        // fill the whole bitmap, so the size chosen above sets the
                                        // output resolution.
                                        currentPage.render(bitmapindi, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                        currentPage.close();
                                        currentPage = null;
                                        String Filenumberfinal;
                                        int indid = i + 1;
                                        // Same four-digit naming as SavenewPhoto, so a later page
                                        // save overwrites exactly this file.
                                        if (i < 9) {
                                            Filenumberfinal = "000" + indid + ".jpeg";
                                        } else {
                                            if (i < 99) {
                                                Filenumberfinal = "00" + indid + ".jpeg";
                                            } else {
                                                if (i < 999) {
                                                    Filenumberfinal = "0" + indid + ".jpeg";
                                                } else {
                                                    Filenumberfinal = indid + ".jpeg";
                                                }
                                            }
                                        }
                                        FileOutputStream finalOut = null;
                                        File downloadsFolder = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator +
                                                "Accum_PDF_Temp_files" + "/" + "pdfcanv" + "/" + "temp_images" + "/");
                                        File finalDownloadsFolder = new File(downloadsFolder, Filenumberfinal);
                                        try {
                                            finalOut = new FileOutputStream(finalDownloadsFolder);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        if (bitmapindi != null) {
                                            // Rendered pages are stored as quality-100 JPEGs, and
                                            // the file Uri added next is what the list, the editor
                                            // and savePDFCanv read.
                                            bitmapindi.compress(Bitmap.CompressFormat.JPEG, 100, finalOut);
                                        }
                                        try {
                                            if (finalOut != null) {
                                                finalOut.flush();
                                                finalOut.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        Uri bitmapUri = Uri.fromFile(finalDownloadsFolder);
                                        pdfpages.add(bitmapUri);
                                        runOnUiThread(() -> progressDialog.setProgress(pdfpages.size()));
                                    }
                                    pdfRenderer.close();
                                    pdfRenderer = null;
                                    // With at least one page rendered, the editing screens are
                                    // shown, the page list is attached, and page 0 is loaded onto
                                    // the canvas.
                                    if (pdfpages.size() > 0) {
                                        runOnUiThread(() -> {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            MainViewcanvpdf.setVisibility(View.GONE);
                                            Pdfsplitrecy.setVisibility(View.VISIBLE);
                                            Canvasatlview.setVisibility((View.VISIBLE));
                                        });
                                        CanvpdRecyclerAdapter = new PdfscanvasRecyAdap(PDFsCanvas.this, pdfpages);
                                        CanvpdRecyclerAdapter.setOnItemClickChangedListener(PDFsCanvas.this);
                                        runOnUiThread(() -> {
                                            // The hint toast appears only during the first three
                                            // loads counted in onClick or the select prompt.
                                            if (thirdtime) {
                                                Toast.makeText(PDFsCanvas.this, getResources().getString(R.string.uselongtochoose), Toast.LENGTH_LONG).show();
                                                Toast.makeText(PDFsCanvas.this, getResources().getString(R.string.uselongtochoose), Toast.LENGTH_LONG).show();
                                            }
                                            galleryRecyclerViewCanv.setLayoutManager(new LinearLayoutManager(PDFsCanvas.this, LinearLayoutManager.VERTICAL, false));
                                            galleryRecyclerViewCanv.setHasFixedSize(true);
                                            galleryRecyclerViewCanv.setAdapter(CanvpdRecyclerAdapter);
                                        });
                                        try {
                                            Uri setimg = pdfpages.get(0);
                                            InputStream istream = getContentResolver().openInputStream(setimg);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            // The first page file is decoded afresh from disk
                                            // rather than reusing the render bitmap, which has
                                            // already been compressed out.
                                            Media = BitmapFactory.decodeStream(istream, null, options);
                                            if (istream != null) {
                                                istream.close();
                                            }
                                            if (Media != null) {
                                                firstbit = getScaledBitmapexif(Media, Media.getWidth(), Media.getHeight(), setimg);
                                                //noinspection ConstantConditions
                                                firstbit.setHasAlpha(true);
                                                runOnUiThread(() -> {
                                                    mPhotoEditorView.getSource().setImageBitmap(firstbit);
                                                    mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                });
                                                // ForTonality starts as the plain page image, and
                                                // the tag 0 tells the page save which file to
                                                // overwrite.
                                                ForTonality = firstbit;
                                                LastPosition = 0;
                                                mPhotoEditorView.getSource().setTag(LastPosition);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any rendering failure returns to the start screen with a
                                    // toast, empties pdfpages and deletes the temp data; the
                                    // finally block then closes the page and renderer if they are
                                    // still open.
                                    e.printStackTrace();
                                    runOnUiThread(() -> {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        if (galleryRecyclerViewCanv != null) {
                                            galleryRecyclerViewCanv.removeAllViews();
                                        }
                                        MainViewcanvpdf.setVisibility(View.VISIBLE);
                                        Pdfsplitrecy.setVisibility(View.GONE);
                                        Canvasatlview.setVisibility(View.GONE);
                                        Toast.makeText(PDFsCanvas.this, getResources().getString(R.string.pdfhasaprob), Toast.LENGTH_SHORT).show();
                                    });
                                    if (pdfpages != null) {
                                        pdfpages.clear();
                                    }
                                    deleteCache();
                                } finally {
                                    if (currentPage != null) {
                                        currentPage.close();
                                    }
                                    if (pdfRenderer != null) {
                                        pdfRenderer.close();
                                    }
                                }
                            }
                        }
                    });
                }

            } else {
                // A picked photo is decoded on the main thread, then scaled, EXIF-rotated and
                // added as an image layer from a background task that posts the add to the UI
                // thread.
                if (requestCode == PICK_REQUEST_AGAIN) {
                    try {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            InputStream is = getContentResolver().openInputStream(imageUri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            Media = BitmapFactory.decodeStream(is, null, options);
                            if (is != null) {
                                is.close();
                            }
                            AsyncTask.execute(() -> {
                                if (Media != null) {
                                    // At most 15 image layers are allowed, counted by countimages;
                                    // past that the user gets a toast and nothing is added.
                                    if (countimages.size() < 15) {
                                        // If either side is above 4500 px, both shrink to 75
                                        // percent: 6000 x 4000 becomes 4500 x 3000 and 4000 x 5000
                                        // becomes 3000 x 3750.
                                        if (Media.getWidth() > 4500 || Media.getHeight() > 4500) {
                                            int newWidth = Media.getWidth() * 75 / 100;
                                            int newHeight = Media.getHeight() * 75 / 100;
                                            secondbit = getScaledBitmapexif(Media, newWidth, newHeight, imageUri);
                                            //noinspection ConstantConditions
                                            secondbit.setHasAlpha(true);
                                            runOnUiThread(() -> mPhotoEditor.addImage(secondbit));
                                        } else {
                                            final Bitmap toadd = getScaledBitmapexif(Media, Media.getWidth(), Media.getHeight(), imageUri);
                                            runOnUiThread(() -> mPhotoEditor.addImage(toadd));
                                        }
                                    } else {
                                        runOnUiThread(() -> Toast.makeText(PDFsCanvas.this,
                                                getResources().getString(R.string.nospaceinmem), Toast.LENGTH_LONG).show());
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == PICK_REQUEST_WATERMARK) {
                    // A watermark image opens a chooser between a single positioned watermark
                    // (positive button) and a tiled one (neutral button); both share the wm
                    // fields.
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        new AlertDialog
                                .Builder(PDFsCanvas.this)
                                .setPositiveButton(getResources().getString(R.string.watermarksolo), (dialog, which) -> runOnUiThread(() -> {
                                    dialog.dismiss();
                                    // The selection frame is cleared before the dialog opens, so
                                    // it is not left around a canvas item.
                                    mPhotoEditor.clearHelperBox();
                                    @SuppressLint("InflateParams")
                                    View viewd = getLayoutInflater()
                                            .inflate(R.layout.wmdialoglayout, findViewById(R.id.wmrootview));
                                    AlertDialog.Builder buwd = new AlertDialog.Builder(this);
                                    buwd.setView(viewd);
                                    final AlertDialog dwm = buwd.show();

                                    AppCompatSeekBar seekBarWmOpacity = viewd.findViewById(R.id.wmopacity);
                                    AppCompatSeekBar seekBarWmRotate = viewd.findViewById(R.id.wmrotate);
                                    AppCompatSeekBar seekBarWmSize = viewd.findViewById(R.id.wmsize);
                                    AppCompatSeekBar seekBarWmPositionXY = viewd.findViewById(R.id.wmposition);
                                    TextView seekBarWmPositionXYText = viewd.findViewById(R.id.wmpositiontext);
                                    // The single-watermark dialog shows the position slider, which
                                    // the tiled variant hides.
                                    seekBarWmPositionXY.setVisibility(View.VISIBLE);
                                    seekBarWmPositionXYText.setVisibility(View.VISIBLE);
                                    Button btnWmReset = viewd.findViewById(R.id.wmreset);
                                    Button btnWmBackgrnd = viewd.findViewById(R.id.wmbackground);
                                    btnWmBackgrnd.setVisibility(View.INVISIBLE);
                                    Button btnWmAdd = viewd.findViewById(R.id.wmaddon);
                                    Photo_Editor_View_WMDialog mPhotoEditorViewdWm = viewd.findViewById(R.id.wmdialogphotoeditorview);

                                    ProgressBar dwmProgBar = viewd.findViewById(R.id.wmporogbar);
                                    dwmProgBar.setVisibility(View.GONE);

                                    // Opacity runs 0 to 255, the same range Paint.setAlpha uses;
                                    // 60 is the default.
                                    seekBarWmOpacity.setMax(255);
                                    seekBarWmOpacity.setProgress(60);
                                    seekBarWmOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                            // Each change stores the value and posts its own
                                            // preview redraw 600 ms later; nothing cancels earlier
                                            // posts, so a drag queues one redraw per step, each
                                            // reading the field values current when it runs.
                                            wmAlpha = i;
                                            dwmProgBar.setVisibility(View.VISIBLE);
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                                try {
                                                    InputStream is = getContentResolver().openInputStream(imageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                    if (is != null) {
                                                        is.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                        image.setImageAlpha(wmAlpha);
                                                        image.setRotation(wmRotation);
                                                        image.setSize(wmSize);
                                                        image.setPositionX(wmPositionX);
                                                        image.setPositionY(wmPositionY);
                                                        // The preview draws on the transparent drawable
                                                        // fitted to the preview view's size; getScaledBitmap
                                                        // keeps the drawable's aspect ratio, so the result
                                                        // may be smaller than the view on one axis, and
                                                        // FIT_XY stretches it back to fill.
                                                        Bitmap gm = createWatermarkImage(image,
                                                                getScaledBitmap(BitmapFactory
                                                                                .decodeResource(getResources(),
                                                                                        R.drawable.transparent),
                                                                        mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                                false);
                                                        mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                        dwmProgBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);

                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                        }
                                    });

                                    // Rotation runs 0 to 360 degrees and is applied by
                                    // adjustPhotoRotation inside createWatermarkImage; 15 is the
                                    // default.
                                    seekBarWmRotate.setMax(360);
                                    seekBarWmRotate.setProgress(15);
                                    seekBarWmRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                            wmRotation = i;
                                            dwmProgBar.setVisibility(View.VISIBLE);
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                                try {
                                                    InputStream is = getContentResolver().openInputStream(imageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                    if (is != null) {
                                                        is.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                        image.setImageAlpha(wmAlpha);
                                                        image.setRotation(wmRotation);
                                                        image.setSize(wmSize);
                                                        image.setPositionX(wmPositionX);
                                                        image.setPositionY(wmPositionY);
                                                        Bitmap gm = createWatermarkImage(image,
                                                                getScaledBitmap(BitmapFactory.
                                                                                decodeResource(getResources(),
                                                                                        R.drawable.transparent),
                                                                        mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                                false);
                                                        mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                        dwmProgBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);

                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                        }
                                    });

                                    // Size slider runs 0 to 10 and maps to the size factor below.
                                    seekBarWmSize.setMax(10);
                                    seekBarWmSize.setProgress(2);
                                    seekBarWmSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                            // Size is 0.2 × progress: 5 gives 1.0, 10 gives 2.0
                                            // and 0 gives 0.
                                            wmSize = 0.2 * (double) i;
                                            dwmProgBar.setVisibility(View.VISIBLE);
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                                try {
                                                    InputStream is = getContentResolver().openInputStream(imageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                    if (is != null) {
                                                        is.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                        image.setImageAlpha(wmAlpha);
                                                        image.setRotation(wmRotation);
                                                        image.setSize(wmSize);
                                                        image.setPositionX(wmPositionX);
                                                        image.setPositionY(wmPositionY);
                                                        Bitmap gm = createWatermarkImage(image,
                                                                getScaledBitmap(BitmapFactory
                                                                                .decodeResource(getResources(),
                                                                                        R.drawable.transparent),
                                                                        mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                                false);
                                                        mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                        dwmProgBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);

                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                        }
                                    });

                                    // Position slider runs 0 to 10, with 5, the centre, as
                                    // default.
                                    seekBarWmPositionXY.setMax(10);
                                    seekBarWmPositionXY.setProgress(5);
                                    seekBarWmPositionXY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                            dwmProgBar.setVisibility(View.VISIBLE);
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                                // The single slider moves the watermark along the
                                                // diagonal: progress i sets both X and Y to i / 10,
                                                // so 3 gives (0.3, 0.3), 0 the top-left and 10 the
                                                // bottom-right of the free space.
                                                switch (i) {
                                                    case 0:
                                                        wmPositionX = 0.0;
                                                        wmPositionY = 0.0;
                                                        break;
                                                    case 1:
                                                        wmPositionX = 0.1;
                                                        wmPositionY = 0.1;
                                                        break;
                                                    case 2:
                                                        wmPositionX = 0.2;
                                                        wmPositionY = 0.2;
                                                        break;
                                                    case 3:
                                                        wmPositionX = 0.3;
                                                        wmPositionY = 0.3;
                                                        break;
                                                    case 4:
                                                        wmPositionX = 0.4;
                                                        wmPositionY = 0.4;
                                                        break;
                                                    case 5:
                                                        wmPositionX = 0.5;
                                                        wmPositionY = 0.5;
                                                        break;
                                                    case 6:
                                                        wmPositionX = 0.6;
                                                        wmPositionY = 0.6;
                                                        break;
                                                    case 7:
                                                        wmPositionX = 0.7;
                                                        wmPositionY = 0.7;
                                                        break;
                                                    case 8:
                                                        wmPositionX = 0.8;
                                                        wmPositionY = 0.8;
                                                        break;
                                                    case 9:
                                                        wmPositionX = 0.9;
                                                        wmPositionY = 0.9;
                                                        break;
                                                    case 10:
                                                        wmPositionX = 1.0;
                                                        wmPositionY = 1.0;
                                                        break;
                                                }
                                                try {
                                                    InputStream is = getContentResolver().openInputStream(imageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                    if (is != null) {
                                                        is.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                        image.setImageAlpha(wmAlpha);
                                                        image.setRotation(wmRotation);
                                                        image.setSize(wmSize);
                                                        image.setPositionX(wmPositionX);
                                                        image.setPositionY(wmPositionY);
                                                        Bitmap gm = createWatermarkImage(image,
                                                                getScaledBitmap(BitmapFactory
                                                                                .decodeResource(getResources(),
                                                                                        R.drawable.transparent),
                                                                        mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                                false);
                                                        mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                        dwmProgBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);

                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                        }
                                    });

                                    // Reset puts sliders and fields back to their defaults and
                                    // posts one preview redraw with them.
                                    btnWmReset.setOnClickListener(v -> {
                                        seekBarWmPositionXY.setVisibility(View.VISIBLE);
                                        seekBarWmPositionXYText.setVisibility(View.VISIBLE);
                                        seekBarWmOpacity.setProgress(60);
                                        seekBarWmRotate.setProgress(15);
                                        seekBarWmSize.setProgress(2);
                                        seekBarWmPositionXY.setProgress(5);
                                        dwmProgBar.setVisibility(View.GONE);
                                        wmAlpha = 60;
                                        wmRotation = 15;
                                        wmSize = 0.2;
                                        wmPositionX = 0.5;
                                        wmPositionY = 0.5;
                                        dwmProgBar.setVisibility(View.VISIBLE);
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                            try {
                                                InputStream is = getContentResolver().openInputStream(imageUri);
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inMutable = true;
                                                watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                if (is != null) {
                                                    is.close();
                                                }
                                                if (watermarkBitmap != null) {
                                                    WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                    image.setImageAlpha(wmAlpha);
                                                    image.setRotation(wmRotation);
                                                    image.setSize(wmSize);
                                                    image.setPositionX(wmPositionX);
                                                    image.setPositionY(wmPositionY);
                                                    Bitmap gm = createWatermarkImage(image,
                                                            getScaledBitmap(BitmapFactory
                                                                            .decodeResource(getResources(),
                                                                                    R.drawable.transparent),
                                                                    mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                            false);
                                                    mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                    mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                    dwmProgBar.setVisibility(View.GONE);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }), 600);

                                    });

                                    // Clicking reset at open applies the defaults and draws the
                                    // first preview, since the sliders' initial setProgress calls
                                    // ran before their listeners were attached.
                                    btnWmReset.performClick();

                                    // Add renders the watermark against the main canvas size
                                    // rather than the preview size and adds it as an image layer;
                                    // the dialog closes only if the image decodes.
                                    btnWmAdd.setOnClickListener(v -> {
                                        try {
                                            InputStream is = getContentResolver().openInputStream(imageUri);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                            if (is != null) {
                                                is.close();
                                            }
                                            if (watermarkBitmap != null) {
                                                WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                image.setImageAlpha(wmAlpha);
                                                image.setRotation(wmRotation);
                                                image.setSize(wmSize);
                                                image.setPositionX(wmPositionX);
                                                image.setPositionY(wmPositionY);
                                                Bitmap gm = createWatermarkImage(image,
                                                        getScaledBitmap(BitmapFactory
                                                                        .decodeResource(getResources(),
                                                                                R.drawable.transparent),
                                                                mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight()),
                                                        false);
                                                mPhotoEditor.addImage(gm);
                                                if (dwm != null) {
                                                    dwm.dismiss();
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    });


                                })).setNeutralButton(getResources().getString(R.string.watermarkmultiple), (dialog, which) -> runOnUiThread(() -> {
                                    // Tiled variant: the position slider is hidden and every
                                    // render passes tiled, so the watermark repeats across the
                                    // whole bitmap.
                                    dialog.dismiss();
                                    mPhotoEditor.clearHelperBox();
                                    @SuppressLint("InflateParams")
                                    View viewd = getLayoutInflater()
                                            .inflate(R.layout.wmdialoglayout, findViewById(R.id.wmrootview));
                                    AlertDialog.Builder buwd = new AlertDialog.Builder(this);
                                    buwd.setView(viewd);
                                    final AlertDialog dwm = buwd.show();
                                    AppCompatSeekBar seekBarWmOpacity = viewd.findViewById(R.id.wmopacity);
                                    AppCompatSeekBar seekBarWmRotate = viewd.findViewById(R.id.wmrotate);
                                    AppCompatSeekBar seekBarWmSize = viewd.findViewById(R.id.wmsize);
                                    AppCompatSeekBar seekBarWmPositionXY = viewd.findViewById(R.id.wmposition);
                                    TextView seekBarWmPositionXYText = viewd.findViewById(R.id.wmpositiontext);
                                    seekBarWmPositionXY.setVisibility(View.GONE);
                                    seekBarWmPositionXYText.setVisibility(View.GONE);
                                    Button btnWmReset = viewd.findViewById(R.id.wmreset);
                                    Button btnWmBackgrnd = viewd.findViewById(R.id.wmbackground);
                                    btnWmBackgrnd.setVisibility(View.INVISIBLE);
                                    Button btnWmAdd = viewd.findViewById(R.id.wmaddon);
                                    Photo_Editor_View_WMDialog mPhotoEditorViewdWm = viewd.findViewById(R.id.wmdialogphotoeditorview);

                                    ProgressBar dwmProgBar = viewd.findViewById(R.id.wmporogbar);
                                    dwmProgBar.setVisibility(View.GONE);

                                    seekBarWmOpacity.setMax(255);
                                    seekBarWmOpacity.setProgress(60);
                                    seekBarWmOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                            wmAlpha = i;
                                            dwmProgBar.setVisibility(View.VISIBLE);
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                                try {
                                                    InputStream is = getContentResolver().openInputStream(imageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                    if (is != null) {
                                                        is.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                        image.setImageAlpha(wmAlpha);
                                                        image.setRotation(wmRotation);
                                                        image.setSize(wmSize);
                                                        image.setPositionX(wmPositionX);
                                                        image.setPositionY(wmPositionY);
                                                        Bitmap gm = createWatermarkImage(image,
                                                                getScaledBitmap(BitmapFactory
                                                                                .decodeResource(getResources(),
                                                                                        R.drawable.transparent),
                                                                        mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                                true);
                                                        mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                        dwmProgBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);

                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                        }
                                    });

                                    seekBarWmRotate.setMax(360);
                                    seekBarWmRotate.setProgress(15);
                                    seekBarWmRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                            wmRotation = i;
                                            dwmProgBar.setVisibility(View.VISIBLE);
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                                try {
                                                    InputStream is = getContentResolver().openInputStream(imageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                    if (is != null) {
                                                        is.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                        image.setImageAlpha(wmAlpha);
                                                        image.setRotation(wmRotation);
                                                        image.setSize(wmSize);
                                                        image.setPositionX(wmPositionX);
                                                        image.setPositionY(wmPositionY);
                                                        Bitmap gm = createWatermarkImage(image,
                                                                getScaledBitmap(BitmapFactory
                                                                                .decodeResource(getResources(),
                                                                                        R.drawable.transparent),
                                                                        mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                                true);
                                                        mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                        dwmProgBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);

                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                        }
                                    });

                                    seekBarWmSize.setMax(10);
                                    seekBarWmSize.setProgress(2);
                                    seekBarWmSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                            // Size is 0.1 × progress here: 2 gives 0.2 and 10
                                            // gives 1.0.
                                            wmSize = 0.1 * (double) i;
                                            dwmProgBar.setVisibility(View.VISIBLE);
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                                try {
                                                    InputStream is = getContentResolver().openInputStream(imageUri);
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                    if (is != null) {
                                                        is.close();
                                                    }
                                                    if (watermarkBitmap != null) {
                                                        WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                        image.setImageAlpha(wmAlpha);
                                                        image.setRotation(wmRotation);
                                                        image.setSize(wmSize);
                                                        // Tiled rendering ignores the position fractions, so
                                                        // only alpha, rotation and size matter here.
                                                        Bitmap gm = createWatermarkImage(image,
                                                                getScaledBitmap(BitmapFactory
                                                                                .decodeResource(getResources(),
                                                                                        R.drawable.transparent),
                                                                        mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                                true);
                                                        mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                        mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                        dwmProgBar.setVisibility(View.GONE);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }), 600);

                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                        }
                                    });

                                    btnWmReset.setOnClickListener(v -> {
                                        seekBarWmPositionXY.setVisibility(View.GONE);
                                        seekBarWmPositionXYText.setVisibility(View.GONE);
                                        seekBarWmOpacity.setProgress(60);
                                        seekBarWmRotate.setProgress(15);
                                        seekBarWmSize.setProgress(2);
                                        dwmProgBar.setVisibility(View.GONE);
                                        wmAlpha = 60;
                                        wmRotation = 15;
                                        // The tiled reset sets size 0.1, while the slider is put
                                        // back at progress 2.
                                        wmSize = 0.1;
                                        dwmProgBar.setVisibility(View.VISIBLE);
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> {
                                            try {
                                                InputStream is = getContentResolver().openInputStream(imageUri);
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inMutable = true;
                                                watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                                if (is != null) {
                                                    is.close();
                                                }
                                                if (watermarkBitmap != null) {
                                                    WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                    image.setImageAlpha(wmAlpha);
                                                    image.setRotation(wmRotation);
                                                    image.setSize(wmSize);
                                                    image.setPositionX(wmPositionX);
                                                    image.setPositionY(wmPositionY);
                                                    Bitmap gm = createWatermarkImage(image,
                                                            getScaledBitmap(BitmapFactory
                                                                            .decodeResource(getResources(),
                                                                                    R.drawable.transparent),
                                                                    mPhotoEditorViewdWm.getWidth(), mPhotoEditorViewdWm.getHeight()),
                                                            true);
                                                    mPhotoEditorViewdWm.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                                                    mPhotoEditorViewdWm.getSource().setImageBitmap(gm);
                                                    dwmProgBar.setVisibility(View.GONE);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }), 600);

                                    });

                                    // Clicking reset at open draws the first tiled preview with
                                    // the defaults.
                                    btnWmReset.performClick();

                                    // Add renders the tiled watermark at the main canvas size and
                                    // adds it as one image layer covering the page.
                                    btnWmAdd.setOnClickListener(v -> {
                                        try {
                                            InputStream is = getContentResolver().openInputStream(imageUri);
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            watermarkBitmap = BitmapFactory.decodeStream(is, null, options);
                                            if (is != null) {
                                                is.close();
                                            }
                                            if (watermarkBitmap != null) {
                                                WatermarkImage image = new WatermarkImage(watermarkBitmap);
                                                image.setImageAlpha(wmAlpha);
                                                image.setRotation(wmRotation);
                                                image.setSize(wmSize);
                                                Bitmap gm = createWatermarkImage(image,
                                                        getScaledBitmap(BitmapFactory
                                                                        .decodeResource(getResources(),
                                                                                R.drawable.transparent),
                                                                mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight()),
                                                        true);
                                                mPhotoEditor.addImage(gm);
                                                if (dwm != null) {
                                                    dwm.dismiss();
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                })).setCancelable(true)
                                .setIcon(android.R.drawable.ic_dialog_info).show();
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        // Only image layers are counted, so text, emoji and drawings do not count toward the
        // 15-photo limit.
        if (viewType == ViewType.IMAGE) {
            countimages.add(ViewType.IMAGE);
        }
    }

    /**
     * With unsaved canvas content, reported by the editor's isCacheEmpty, the save dialog opens;
     * otherwise the page list and Glide caches are cleared, temp data is deleted, and control
     * returns to PDF_Worx.
     */
    @Override
    public void onBackPressed() {
        mPhotoEditor.setBrushDrawingMode(false);
        if (!mPhotoEditor.isCacheEmpty()) {
            //noinspection Convert2MethodRef
            runOnUiThread(() -> showSaveDialog());
        } else {
            if (pdfpages != null) {
                pdfpages.clear();
            }
            runOnUiThread(() -> {
                if (galleryRecyclerViewCanv != null) {
                    galleryRecyclerViewCanv.removeAllViews();
                    galleryRecyclerViewCanv.setAdapter(null);
                }
            });
            try {
                Glide.get(this).clearMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AsyncTask.execute(() -> {
                try {
                    Glide.get(this).clearDiskCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            deleteCache();
            startActivity(new Intent(PDFsCanvas.this, PDF_Worx.class));
            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onBgColorClick(Bitmap bitmap, boolean toimage) {
        // When the flag is true the bitmap is stretched to the canvas size and added as a movable
        // image layer; otherwise it replaces the source image directly, stretched by FIT_XY.
        if (toimage) {
            final Bitmap mBitmapWallpapertransformer;
            mBitmapWallpapertransformer = Bitmap.createScaledBitmap(bitmap, mPhotoEditorView.getWidth(),
                    mPhotoEditorView.getHeight(), false);
            mPhotoEditor.addImage(mBitmapWallpapertransformer);
            mPhotoEditor.setBrushDrawingMode(false);
        } else {
            mPhotoEditorView.getSource().setImageBitmap(bitmap);
            mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
            mPhotoEditor.setBrushDrawingMode(false);
        }
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        mPhotoEditor.setBrushSize(brushSize);
    }

    @Override
    public void onClick(View view) {
        // Each branch first turns brush mode off where the tool needs taps to reach the canvas
        // items rather than draw.
        if (view.getId() == R.id.addphoto) {
            if (requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked photo returns through onActivityResult with PICK_REQUEST_AGAIN.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST_AGAIN);
            }
            mPhotoEditor.setBrushDrawingMode(false);
        } else if (view.getId() == R.id.imgClose) {
            onBackPressed();
        } else if (view.getId() == R.id.imgSave) {
            mPhotoEditor.setBrushDrawingMode(false);
            // The toolbar save button builds the PDF from the page files at once, without the
            // confirmation dialog that back shows.
            savePDFCanv();
        } else if (view.getId() == R.id.imgRedo) {
            mPhotoEditor.redo();
        } else if (view.getId() == R.id.imgUndo) {
            mPhotoEditor.undo();
        } else if (view.getId() == R.id.imgRefresh) {
            // Refresh resets the background colour and removes all overlays, but keeps the current
            // page image.
            mPhotoEditorView.getSource().setBackgroundColor(ContextCompat.getColor(PDFsCanvas.this, R.color.sky_blue_color_picker));
            mPhotoEditor.setBrushDrawingMode(false);
            mPhotoEditor.CloseAllViews();
        } else if (view.getId() == R.id.imgBgcolor) {
            mPhotoEditor.setBrushDrawingMode(false);
            // isAdded guards against showing a fragment that is already on screen, which would
            // throw.
            if (!mBgColorFragment.isAdded()) {
                mBgColorFragment.show(getSupportFragmentManager(), mBgColorFragment.getTag());
            }
        } else if (view.getId() == R.id.sendtoback) {
            runOnUiThread(() -> mPhotoEditor.sendtoback());
        } else if (view.getId() == R.id.bringtofront) {
            runOnUiThread(() -> mPhotoEditor.bringtofront());
        } else if (view.getId() == R.id.brush) {
            // Brush mode is turned on before the properties sheet opens, so brush size, opacity
            // and colour changes apply to new strokes.
            mPhotoEditor.setBrushDrawingMode(true);
            if (!mPropertiesBSFragment.isAdded()) {
                mPropertiesBSFragment.show(getSupportFragmentManager(), mPropertiesBSFragment.getTag());
            }
        } else if (view.getId() == R.id.eraser) {
            mPhotoEditor.setBrushDrawingMode(false);
            mPhotoEditor.brushEraser();
        } else if (view.getId() == R.id.text) {
            TextAtelierFragment textAtelierFragment = TextAtelierFragment.show(this);
            textAtelierFragment.setOnTextEditorListener((inputText, colorCode) -> {
                TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(colorCode);
                mPhotoEditor.addText(inputText, styleBuilder);
            });
        } else if (view.getId() == R.id.emoji) {
            mPhotoEditor.setBrushDrawingMode(false);
            if (!mEmojiBSFragment.isAdded()) {
                mEmojiBSFragment.show(getSupportFragmentManager(), mEmojiBSFragment.getTag());
            }
        } else if (view.getId() == R.id.sticker) {
            mPhotoEditor.setBrushDrawingMode(false);
            if (!mStickerBSFragment.isAdded()) {
                mStickerBSFragment.show(getSupportFragmentManager(), mStickerBSFragment.getTag());
            }
        } else if (view.getId() == R.id.shapes) {
            mPhotoEditor.setBrushDrawingMode(false);
            if (!mAtelierwallfragment.isAdded()) {
                mAtelierwallfragment.show(getSupportFragmentManager(), mAtelierwallfragment.getTag());
            }
        } else if (view.getId() == R.id.pgcolor) {
            mPhotoEditor.setBrushDrawingMode(false);
            // The page colour button toggles the colour strip and the tolerance slider together;
            // each toggle builds a new adapter.
            ColorPickerAdapterPainter colorPickerAdapter = new ColorPickerAdapterPainter(this);
            if (addTextColorPickerRecyclerView.getVisibility() == View.GONE) {
                addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);
                addTextColorPickerRecyclerView.setVisibility(View.VISIBLE);
                pdseekbar.setVisibility(View.VISIBLE);
            } else {
                addTextColorPickerRecyclerView.setAdapter(null);
                addTextColorPickerRecyclerView.setVisibility(View.GONE);
                pdseekbar.setVisibility(View.GONE);
            }

            colorPickerAdapter.setOnColorPickerClickListener((colorCode, is)
                    -> {
                // When the flag is true, the chosen colour becomes the background, and a
                // colour-key pass clears the page's background so that colour shows through.
                if (is) {
                    mColorCode = colorCode;
                    mPhotoEditorView.getSource().setBackgroundColor(mColorCode);
                    mPhotoEditor.setBrushDrawingMode(false);
                    if (ForTonality == null) {
                        return;
                    }
                    // The key colour is the pixel at (1, 1), near the top-left corner; for a
                    // rendered page whose corner is blank, that is the white fill drawn before
                    // rendering.
                    final int pixelcolor = ForTonality.getPixel(1, 1);
                    runOnUiThread(() -> {
                        progressBarPdcanv.setVisibility(View.VISIBLE);
                        setAllButtonsDisabled();
                    });
                    // Pixel clearing runs off the main thread because it walks every pixel, while
                    // the toolbar stays disabled until the result is shown.
                    Needle.onBackgroundThread().execute(() -> {

                        Bitmap PutOnCanvasTONALITY = AutomaticPixelClearingTask(ForTonality,
                                pixelcolor, ToleranceValue);
                        runOnUiThread(() -> {
                            mPhotoEditorView.getSource().setImageBitmap(PutOnCanvasTONALITY);
                            mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                            progressBarPdcanv.setVisibility(View.GONE);
                            setAllButtonsEnabled();
                        });

                        // This second runnable runs after the first on the main queue, so the
                        // snapshot already shows the cleared page over the new colour, along with
                        // any overlays. Stretched to page size, the snapshot goes underneath the
                        // cleared image and becomes the new ForTonality, so the next pass works on
                        // this composite.
                        runOnUiThread(() -> {
                            CashedBit = Bitmap.createBitmap(mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(CashedBit);
                            mPhotoEditorView.draw(canvas);
                            canvas.save();
                            CashedBit = getResizedBitmap(CashedBit, ForTonality.getWidth(), ForTonality.getHeight());
                            Bitmap afterremovpixel = PutOnCanvasTONALITY;
                            Bitmap bmpwithsavedata = CombineBitmap(CashedBit, afterremovpixel);
                            ForTonality = bmpwithsavedata;
                        });
                    });

                } else {
                    // When the flag is false, the background returns to sky blue and the same
                    // clearing and compositing run.
                    mColorCode = ContextCompat.getColor(PDFsCanvas.this,
                            R.color.sky_blue_color_picker);
                    mPhotoEditorView.getSource().setBackgroundColor(mColorCode);
                    mPhotoEditor.setBrushDrawingMode(false);
                    final int pixelcolor = ForTonality.getPixel(1, 1);
                    runOnUiThread(() -> {
                        progressBarPdcanv.setVisibility(View.VISIBLE);
                        setAllButtonsDisabled();
                    });
                    Needle.onBackgroundThread().execute(() -> {
                        Bitmap PutOnCanvasTONALITY = AutomaticPixelClearingTask(ForTonality,
                                pixelcolor, ToleranceValue);
                        runOnUiThread(() -> {
                            mPhotoEditorView.getSource().setImageBitmap(PutOnCanvasTONALITY);
                            mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                            progressBarPdcanv.setVisibility(View.GONE);
                            setAllButtonsEnabled();
                        });

                        runOnUiThread(() -> {
                            CashedBit = Bitmap.createBitmap(mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(CashedBit);
                            mPhotoEditorView.draw(canvas);
                            canvas.save();
                            CashedBit = getResizedBitmap(CashedBit, ForTonality.getWidth(), ForTonality.getHeight());
                            Bitmap afterremovpixel = PutOnCanvasTONALITY;
                            Bitmap bmpwithsavedata = CombineBitmap(CashedBit, afterremovpixel);
                            ForTonality = bmpwithsavedata;
                        });
                    });
                }
            });
        } else if (view.getId() == R.id.watermarkk) {
            mPhotoEditor.setBrushDrawingMode(false);
            if (requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select_Watermark"), PICK_REQUEST_WATERMARK);
            }
        } else if (view.getId() == R.id.loadpdffrcanv) {
            // Without storage permission, a rationale dialog or the system prompt appears, and no
            // file picker opens on this tap.
            if (ContextCompat.checkSelfPermission(PDFsCanvas.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(PDFsCanvas.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PDFsCanvas.this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    alertBuilder.setMessage(getResources().getString(R.string.storagetosavepdf));
                    alertBuilder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                        ActivityCompat.requestPermissions(PDFsCanvas.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions(PDFsCanvas.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                // Counter trace: stored 0, 1 or 2 is incremented and sets thirdtime, so the first
                // three loads show the hint; from stored 3 onward thirdtime is false and the
                // counter stops growing.
                int getcampresstwo = howManyTimesCanvas.getInt("howmanycantwo", 0);
                if (getcampresstwo <= 2) {
                    SharedPreferences.Editor editor = howManyTimesCanvas.edit();
                    editor.putInt("howmanycantwo", getcampresstwo + 1);
                    editor.apply();
                    thirdtime = true;
                } else {
                    thirdtime = false;
                }
                browseClick();
            }
        } else if (view.getId() == R.id.pdcansave) {
            // The selection frame is cleared and the page image and background hidden, so the
            // snapshot holds only the overlays: text, drawings, stickers and added images.
            mPhotoEditor.clearHelperBox();
            mPhotoEditorView.getSource().setBackgroundColor(Color.TRANSPARENT);
            mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
            // The tag holds the index of the page on the canvas, set at import or by a page-list
            // click.
            int linepagenumnew = (int) mPhotoEditorView.getSource().getTag();
            mPhotoEditorView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            CashedBit = Bitmap.createBitmap(mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(CashedBit);
            mPhotoEditorView.draw(canvas);
            canvas.save();
            // The overlay snapshot is stretched to the page bitmap's size, layered over
            // ForTonality, and written over that page's JPEG; the adapter is then told which index
            // changed.
            CashedBit = getResizedBitmap(CashedBit, ForTonality.getWidth(), ForTonality.getHeight());
            Bitmap bitmap = CashedBit;
            Bitmap mutableBitmap = ForTonality;
            Bitmap forsave = CombineBitmap(mutableBitmap, bitmap);
            SavenewPhoto(forsave, linepagenumnew);
            CanvpdRecyclerAdapter.performvirtuallongclick(linepagenumnew);
        }
    }

    @Override
    public void onColorChanged(int color, boolean is) {
        // When the flag is true the colour goes to the page background and a colour-key pass runs
        // exactly as in the page colour picker; otherwise it sets the brush colour.
        if (is) {
            mPhotoEditorView.getSource().setBackgroundColor(color);
            if (ForTonality == null) {
                return;
            }
            final int pixelcolor = ForTonality.getPixel(1, 1);
            runOnUiThread(() -> {
                progressBarPdcanv.setVisibility(View.VISIBLE);
                setAllButtonsDisabled();
            });
            Needle.onBackgroundThread().execute(() -> {
                Bitmap PutOnCanvasTONALITY = AutomaticPixelClearingTask(ForTonality,
                        pixelcolor, ToleranceValue);
                runOnUiThread(() -> {
                    mPhotoEditorView.getSource().setImageBitmap(PutOnCanvasTONALITY);
                    mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                    progressBarPdcanv.setVisibility(View.GONE);
                    setAllButtonsEnabled();
                });

                runOnUiThread(() -> {
                    CashedBit = Bitmap.createBitmap(mPhotoEditorView.getWidth(), mPhotoEditorView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(CashedBit);
                    mPhotoEditorView.draw(canvas);
                    canvas.save();
                    CashedBit = getResizedBitmap(CashedBit, ForTonality.getWidth(), ForTonality.getHeight());
                    Bitmap afterremovpixel = PutOnCanvasTONALITY;
                    Bitmap bmpwithsavedata = CombineBitmap(CashedBit, afterremovpixel);
                    ForTonality = bmpwithsavedata;
                });
            });

        } else {
            mPhotoEditor.setBrushColor(color);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//Animation
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Window features must be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
//Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//Colorstatusbaar
        Window window = PDFsCanvas.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activitypdfs_canvas);
        MainViewcanvpdf = findViewById(R.id.canvaspdfmainview);
        Pdfsplitrecy = findViewById(R.id.canvasrecypdf);
        Canvasatlview = findViewById(R.id.canvasatlview);
        CanvSelectimgs = findViewById(R.id.canvpdfselect);
        // The start screen is shown and the editing screens hidden until a PDF has been rendered.
        MainViewcanvpdf.setVisibility(View.VISIBLE);
        Pdfsplitrecy.setVisibility(View.GONE);
        Canvasatlview.setVisibility(View.GONE);
        galleryRecyclerViewCanv = findViewById(R.id.canvaspdfrecy);
        progressBarPdcanv = findViewById(R.id.pdcanvloadprogbar);
        progressBarPdcanv.setVisibility(View.GONE);
        pdseekbar = findViewById(R.id.pdcansize);
        pdseekbar.setVisibility(View.GONE);
        // The counter in this file survives restarts, so the hint toast stops after three loads
        // across sessions.
        howManyTimesCanvas = getSharedPreferences("howmanytimescan", MODE_PRIVATE);
        try {
            Glide.get(this).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncTask.execute(() -> {
            try {
                Glide.get(this).clearDiskCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        if (pdfpages != null) {
            pdfpages.clear();
        }
        pdfpages = new ArrayList<>();
        // Temp data from an earlier session is deleted at startup, so old page files and PDF
        // copies do not leak into this import.
        deleteCache();

        // The select prompt on the start screen follows the same permission check and load counter
        // as the toolbar's load button.
        CanvSelectimgs.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(PDFsCanvas.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(PDFsCanvas.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PDFsCanvas.this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    alertBuilder.setMessage(getResources().getString(R.string.storagetosavepdf));
                    alertBuilder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                        ActivityCompat.requestPermissions(PDFsCanvas.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions(PDFsCanvas.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                int getcampresstwo = howManyTimesCanvas.getInt("howmanycantwo", 0);
                if (getcampresstwo <= 2) {
                    SharedPreferences.Editor editor = howManyTimesCanvas.edit();
                    editor.putInt("howmanycantwo", getcampresstwo + 1);
                    editor.apply();
                    thirdtime = true;
                } else {
                    thirdtime = false;
                }
                browseClick();
            }
        });

        pdseekbar.setMax(100);
        pdseekbar.setProgress(50);
        pdseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 becomes tolerance 1, which clears only exact key values; 0 would
                // clear nothing, because the range tests are strict.
                ToleranceValue = Math.max(i, 1);
                runOnUiThread(() -> SingleToast.show(PDFsCanvas.this, String.valueOf(ToleranceValue)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        if (countimages != null) {
            countimages.clear();
        }
        countimages = new ArrayList<>();

        // The main output folder under the external storage root is created at startup and passed
        // to the media scanner.
        String directory_path = Environment.getExternalStorageDirectory().getPath() + File.separator +
                getResources().getString(R.string.foldermain) + File.separator;
        File file = new File(directory_path);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
            file.setExecutable(true);
            file.setReadable(true);
            file.setWritable(true);
            MediaScannerConnection.scanFile(this,
                    new String[]{file.toString()}, null,
                    null);
        }


        // initViews must run before the editor is built, since the builder takes mPhotoEditorView.
        initViews();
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
        // Pinch scaling for text is enabled, and the listener set after build delivers the add and
        // remove callbacks that keep countimages current.
        mPhotoEditor = new Photo_Editor_Atelier.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // build photo editor sdk

        mPhotoEditor.setOnPhotoEditorListener(this);
    }


    @Override
    public void onEditTextChangeListener(final View rootView, String text, int colorCode) {
        // The text dialog opens filled with the tapped text and colour, and the result replaces
        // that view's content through editText.
        TextAtelierFragment textAtelierFragment = TextAtelierFragment.show(this, text, colorCode);
        textAtelierFragment.setOnTextEditorListener((inputText, newColorCode) -> {
            final TextStyleBuilder styleBuilder = new TextStyleBuilder();
            styleBuilder.withTextColor(newColorCode);
            mPhotoEditor.editText(rootView, inputText, styleBuilder);
        });
    }

    @Override
    public void onEmojiClick(String emojiUnicode) {
        mPhotoEditor.addEmoji(emojiUnicode);
        mPhotoEditor.setBrushDrawingMode(false);
    }

    @Override
    public void onItemPhotoclickChanged(int position, String Mname) {
        // The canvas is cleared first so the previous page is not visible while the new one
        // decodes.
        runOnUiThread(() -> {
            mPhotoEditorView.getSource().setBackgroundColor(Color.TRANSPARENT);
            mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
            mPhotoEditor.clearHelperBox();
            mPhotoEditor.setBrushDrawingMode(false);
        });
        AsyncTask.execute(() -> {
            // The page is read from its temp JPEG, so edits saved earlier with pdcansave appear
            // here.
            Uri setimg = pdfpages.get(position);
            InputStream istream = null;
            try {
                istream = getContentResolver().openInputStream(setimg);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Media = BitmapFactory.decodeStream(istream, null, options);
                if (istream != null) {
                    istream.close();
                }
                if (Media != null) {
                    firstbit = getScaledBitmapexif(Media, Media.getWidth(), Media.getHeight(), setimg);
                    //noinspection ConstantConditions
                    firstbit.setHasAlpha(true);
                    runOnUiThread(() -> {
                        mPhotoEditorView.getSource().setBackgroundColor(ContextCompat.getColor(PDFsCanvas.this, R.color.sky_blue_color_picker));
                        mPhotoEditorView.getSource().setImageBitmap(firstbit);
                        mPhotoEditorView.getSource().setTag(position);
                        mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.FIT_XY);
                        // clearAllViews drops every overlay left from the previous page, so
                        // overlays not yet saved to their page file are lost on switching.
                        mPhotoEditor.clearAllViews();
                    });
                    // ForTonality becomes the freshly loaded page, so later colour-key passes and
                    // saves build on this page.
                    ForTonality = firstbit;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onOpacityChanged(int opacity) {
        mPhotoEditor.setOpacity(opacity);
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        if (viewType == ViewType.IMAGE) {
            // remove deletes a single IMAGE entry, lowering the count by one, and does nothing
            // when the list is already empty.
            countimages.remove(ViewType.IMAGE);
        }
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        // Stickers and wall images are added as image layers, so they count toward the 15-image
        // limit through onAddViewListener.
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
        mPhotoEditor.setBrushDrawingMode(false);
    }
}
