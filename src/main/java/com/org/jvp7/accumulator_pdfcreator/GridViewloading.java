/*
 * Turns images picked from the system chooser into one PDF on shared storage, with one image per
 * page. A pick returns either a single URI or ClipData, and both fill a grid the user can prune by
 * long press. The PDF button then decodes each image, rescales it by the tier that the PCWorx and
 * Tablet flags select, applies its EXIF rotation and draws it with a margin onto a page. A single
 * image is written straight to the output file. Several are each staged as a one-page PDF in
 * app-specific storage, sorted by their zero-padded names and merged with iText's PdfSmartCopy,
 * after a free-storage check that may ask the user first. Dialogs, button states and the fields
 * progress, pagescount, FilesSiez and FilesArrayList are shared between the UI thread and
 * background AsyncTask runs, and deleteCache clears the staging area after each PDF, on back, on
 * the back icon and on destroy.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * The activity hosting the whole flow. Each successful pick in onActivityResult installs a new
 * pdfbutton click listener bound to that pick's list, so a click always converts the set shown by
 * the latest pick.
 */
public class GridViewloading extends AppCompatActivity {

    /**
     * Request code passed to every startActivityForResult call for the image picker.
     * onActivityResult builds a grid only when the result carries this code, RESULT_OK and
     * non-null data.
     */
    private final int PICK_IMAGE_MULTIPLE = 1;

    /**
     * btn launches the picker and pdfbutton starts the conversion; the two swap visibility, with
     * pdfbutton shown only while a picked set is in the grid. Longpress and ICback appear with the
     * grid, and IMGpdf takes its place when the grid is hidden.
     */
    private TextView btn, pdfbutton, Longpress, IMGpdf;
    private GridView gvGallery;
    private GalleryAdapter galleryAdapter;
    /**
     * Staged one-page PDF files of the current multi-image run, in the order the merge appends
     * them. A new list is made at each click, and the list is cleared after a merge or a failed
     * merge.
     */
    private ArrayList<File> FilesArrayList;
    private ImageView ICback;

    /**
     * value holds the picker toggle state read in onCreate from the isChecked preference, where it
     * defaults to true.
     */
    boolean value;
    SharedPreferences PickersharedPreferences;
    private AppCompatToggleButton PickerToggle;
    /**
     * progressDialog is the indeterminate working or saving dialog. progressDialogoh is the
     * horizontal bar that counts staged pages in a multi-image run, and progressDialog replaces it
     * once the merge starts.
     */
    private ProgressDialog progressDialog, progressDialogoh;
    /**
     * Count of pages staged so far. It is changed only inside runOnUiThread and set back to 0 when
     * staging ends, so the next run's bar starts empty.
     */
    private int progress = 0;
    /**
     * Counter used to number staged files. It is incremented once per list entry, whether or not
     * that entry decodes, and reset to 0 after the loop, so each run starts again at PDF0001.
     */
    private int pagescount = 0;
    /**
     * Sum of the picked images' sizes in whole megabytes. Each file's size is truncated to an int
     * before it is added, so a file under 1 MB adds 0. The sum is compared against free internal
     * storage to decide whether to ask the user first.
     */
    private float FilesSiez = 0;

    /**
     * Returns a sample size only for images that exceed the requested size and also have a side
     * above 2800 pixels. The result is the smaller of the two rounded ratios of actual to
     * requested side, divided by 4 with integer division. For a 12000x9000 image and a 1080x810
     * request both ratios round to 11, giving 2. For 4000x3000 they round to 4, giving 1, and
     * below the 2800 limit the method returns 0. BitmapFactory treats values below 1 as 1 and
     * rounds other values down to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 0;

        if (height > reqHeight || width > reqWidth) {
            if (height > 2800 || width > 2800) {
                try {
                    inSampleSize = Math.min(Math.round(((float) height / (float) reqHeight)), Math.round(((float) width / (float) reqWidth))) / 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the image at uri in two passes. The first pass reads bounds only, which fills
     * outWidth and outHeight. The second is a full decode with the sample size from
     * calculateInSampleSize, and it opens a new stream because the first stream has already been
     * read. inScaled false keeps the pixel size free of density scaling, and inMutable asks for a
     * mutable bitmap. The result is null when the content cannot be decoded.
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {

        Bitmap bmp = null;
        InputStream in = null;
        InputStream in2 = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream reads only the header and returns no bitmap,
        // leaving the image size in options for the sample-size step.
        options.inJustDecodeBounds = true;

        try
        {
            in = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.decodeStream(in, null, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Clearing the flag makes the next decodeStream call allocate pixels and return a bitmap.
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inMutable = true;
        try
        {
            in2 = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bmp = BitmapFactory.decodeStream(in2, null, options);

        // Both streams are closed here, after the full decode, so the bounds-only stream stays
        // open until this point. A close error is only printed.
        try {
            if(in2!=null) {
                in2.close();
            }
            if(in!=null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Deletes a file, or a directory tree depth first, and reports whether it succeeded. It stops
     * at the first child that cannot be deleted and leaves the rest in place. It returns false for
     * null and for a path that is neither a file nor a directory, such as one that does not exist.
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
            // A directory can only be removed once it is empty, which is why this step comes after
            // the loop over its children.
            return dir.delete();

        } else if (dir != null && dir.isFile()) {
            return dir.delete();

        } else {
            return false;
        }
    }

    /**
     * A failed merge: closes the document and its stream, deletes the broken output and the
     * staged pages, gives the buttons back and says so.
     */
    private void mergeFailed(Document document, FileOutputStream out, File myFile) {
        // Any exception from closing the document is ignored, so that the stream below is still
        // closed and the rest of the cleanup goes on.
        try {
            document.close();
        } catch (Exception ignored) {
        }
        // out is null when the failure happened while the output stream itself was being opened.
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        // Removes the partly written output, so the output folder keeps no half-merged PDF.
        myFile.delete();
        // Clearing the list drops references to staged pages the merge had not yet reached. Their
        // files are removed by deleteCache on a background thread, while the merge loop itself
        // deletes each file it has already appended.
        FilesArrayList.clear();
        AsyncTask.execute(this::deleteCache);
        // mergeFailed is called from the background merge task, so the dialog, buttons and toast
        // are handled through runOnUiThread.
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            btn.setEnabled(true);
            pdfbutton.setEnabled(true);
            Toast.makeText(GridViewloading.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Empties the app-specific external files directory. Each top-level entry gets a plain delete,
     * which removes files and empty folders only. The Documents and temp_files trees are then
     * removed recursively through deleteDir. It runs on the main thread from onBackPressed, the
     * back icon and onDestroy, and on a background thread after each PDF.
     */
    private void deleteCache() {
        File cache = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, and
        // requireNonNull then throws instead of going on with a null path.
        String nameOfFileorFolder = Objects.requireNonNull(cache).toString();
        File dir = new File(nameOfFileorFolder);
        String[] children = dir.list();
        if (children != null) {
            for (String s : children) {
                new File(dir, s).delete();
            }
        }
        // Each deleteDir call has its own try, so a failure while clearing Documents does not stop
        // the temp_files cleanup.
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
     * Resolution tier chosen in the picker dialog. PCWorx alone selects the PC tier, Tablet alone
     * selects the tablet tier, and any other combination selects the default tier. Both flags are
     * cleared after each finished PDF, for an empty set, for a cancelled pick, on back, on the
     * back icon and on destroy.
     */
    boolean PCWorx = false;
    boolean Tablet = false;

    /**
     * Orders staged files by name with String.compareTo. Because of the four-digit zero padding
     * given at staging, name order equals page order for names up to PDF9999.
     */
    private static class nameComparator implements Comparator<File> {
        public int compare(File fileA, File fileB) {
            return fileA.getName().compareTo(fileB.getName());
        }
    }

    /**
     * Returns a copy of bitmap rotated by the EXIF orientation read from a fresh stream of
     * photoUri. Only the normal value and the three plain rotations set an angle. Mirrored and
     * transposed values, a missing tag or a read error all leave the identity matrix, so the copy
     * is not rotated. Filtering is on for the rotated copy. For ORIENTATION_ROTATE_90, a 960x1280
     * bitmap comes back as 1280x960.
     */
    private Bitmap exif(Bitmap bitmap, Uri photoUri) {
        Matrix matrix = new Matrix();
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(photoUri);
            if (inputStream != null) {
                ExifInterface exifInterface = new ExifInterface(inputStream);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.setRotate(0);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(270);
                        break;
                }
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales bitmap to fit a targetWidth by targetHeight box with its aspect ratio kept, then
     * applies the EXIF rotation from uri through exif. setRectToRect with CENTER uses the smaller
     * of the two axis ratios. An 800x600 bitmap aimed at 1280x960 scales by 1.6 to 1280x960, while
     * a 700x600 bitmap scales by 1.6 to 1120x960. The tiers pass targets proportional to the
     * bitmap, fixed boxes, or the bitmap's own size when only rotation is wanted.
     */
    private Bitmap getScaledBitmapexif(final Bitmap bitmap, final int targetWidth, final int targetHeight, Uri uri) {
        Matrix resizeMatrix = new Matrix();
        resizeMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, targetWidth, targetHeight), Matrix.ScaleToFit.CENTER);
        return exif(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), resizeMatrix, false), uri);
    }
    
    /**
     * Returns the size of the content at uri in megabytes. It reads OpenableColumns.SIZE from the
     * first row of a provider query. When the query returns null or the size is 0, it falls back
     * to the length of an asset file descriptor, and when both fail it returns 0. For 3,670,016
     * bytes the result is 3.5, which the caller truncates to 3.
     */
    private float getFileSize(Context context, Uri uri) {
        float filesize = 0;
        Cursor returnCursor;
        returnCursor = context.getContentResolver().query(uri, null, null, null, null);
        if(returnCursor!=null) {
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            filesize = (float) returnCursor.getLong(sizeIndex) /1024f/1024f;
            returnCursor.close();
        }
        if (filesize == 0f){
            try {
                AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fd != null) {
                    filesize = (float) fd.getLength() /1024f/1024f;
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filesize;
    }

    /**
     * Free space in bytes on the file system that holds f: the blocks available to this app times
     * the block size. Both values are longs, so large volumes do not overflow.
     */
    private long getFreeMemory(File f) {
        StatFs stats = new StatFs(f.getAbsolutePath());
        return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
    }
    /**
     * Free space on the data partition. The multi-image click converts it to megabytes for the
     * storage check.
     */
    private long getFreeInternalMemory() {
        return getFreeMemory(Environment.getDataDirectory());
    }
    private long getFreeExternalMemory() {
        return getFreeMemory(Environment.getExternalStorageDirectory());
    }
    private long getFreeSystemMemory() {
        return getFreeMemory(Environment.getRootDirectory());
    }
        
    /**
     * Decoder used below SDK level O_MR1. It reads the display width and the image bounds, then
     * picks a scale that shrinks the longer image side to that width, or 1 when the image already
     * fits. The scaled size becomes the request passed to decodeSampledBitmap. With a 1080 pixel
     * wide display and a 4000x3000 image, the scale is 0.27 and the request is 1080x810. The
     * request only shapes the sample size, so the bitmap does not come back at exactly that size.
     */
    private Bitmap getPhoto(Uri uri) {
        int width;
        InputStream is = null;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        } catch(Exception e) {
            e.printStackTrace();
            // Falls back to the resource display metrics if reading the display through the window
            // manager throws.
            width = getResources().getDisplayMetrics().widthPixels;
        }
        try {
            is = getContentResolver().openInputStream(uri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only. This stream is used just for the image size and is closed below, while
        // decodeSampledBitmap opens its own streams.
        BitmapFactory.decodeStream(is, null, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        options.inJustDecodeBounds = false;
        float scale = 1f;
        // For portrait images the height is compared with the display width; for landscape and
        // square images the width is.
        if(imageWidth<imageHeight) {
            if(imageHeight > width * 1f) {
                scale = (width * 1f) / (imageHeight * 1f);
            }
        } else {
            if(imageWidth > width * 1f) {
                scale = (width * 1f) / (imageWidth * 1f);
            }
        }
        Bitmap bitmap2 = decodeSampledBitmap(this, uri,(int)(imageWidth*scale), (int)(imageHeight*scale));

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap2;
    }

    /**
     * Receives the picker result. A single URI and a ClipData selection each get a grid and a new
     * pdfbutton listener. A cancelled pick, another request code or missing data clears the flags
     * and reports that nothing was picked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK && null != data) {
                if (data.getData() != null) {
                    // The one-time notice about single returns appears until the user taps its
                    // positive button, which stores firstTime in mypref. The dialog does not
                    // block, so the grid is set up behind it.
                    final SharedPreferences sharedPreferences = getSharedPreferences("mypref", MODE_PRIVATE);
                    if (!sharedPreferences.getBoolean("firstTime", false)) {
                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.pleasereadonetime))
                                .setMessage(getResources().getString(R.string.multireturnone))
                                .setPositiveButton(getResources().getString(R.string.okgotit), (dialog, which) -> {
                                    dialog.dismiss();
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("firstTime", true);
                                    editor.apply();
                                }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }

                    // A single item: the chooser put one URI in data.getData() instead of a
                    // ClipData.
                    Uri uri = data.getData();
                    pdfbutton.setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                    // mArrayUri feeds only the grid and the emptiness check at the click; the page
                    // itself is always built from uri. Once its one entry has been long-pressed
                    // away, the click reports that no images were found.
                    ArrayList<Uri> mArrayUri = new ArrayList<>();
                    mArrayUri.add(uri);
                    galleryAdapter = new GalleryAdapter(this, mArrayUri);
                    gvGallery.setVisibility(View.VISIBLE);
                    Longpress.setVisibility(View.VISIBLE);
                    ICback.setVisibility(View.VISIBLE);
                    IMGpdf.setVisibility(View.GONE);
                    gvGallery.setAdapter(galleryAdapter);
                    gvGallery.setFastScrollEnabled(true);
                    // The vertical spacing and the top margin are set to the horizontal spacing,
                    // so rows are spaced like columns and the first row sits the same gap below
                    // the top.
                    gvGallery.setVerticalSpacing(gvGallery.getHorizontalSpacing());
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gvGallery.getLayoutParams();
                    mlp.setMargins(0,gvGallery.getHorizontalSpacing(),0,0);
                    // onActivityResult runs on the main thread, so runOnUiThread runs this block
                    // at once. A long press removes that entry and rebuilds the adapter over the
                    // same list. Returning false reports the long press as not consumed.
                    runOnUiThread(() -> gvGallery.setOnItemLongClickListener((parent, view, position, id) -> {
                        mArrayUri.remove(position);
                        GalleryAdapter adapter = new GalleryAdapter(GridViewloading.this, mArrayUri);
                        gvGallery.setAdapter(adapter);
                        return false;
                    }));

                    runOnUiThread(() -> pdfbutton.setOnClickListener(view -> {
                        // Writing to shared storage needs WRITE_EXTERNAL_STORAGE. Without it the
                        // click only asks for it, with a rationale dialog first when the system
                        // says one should be shown, and the user has to tap again once it is
                        // granted.
                        if (ContextCompat.checkSelfPermission(GridViewloading.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(GridViewloading.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                AlertDialog.Builder alert = new AlertDialog.Builder(GridViewloading.this);
                                alert.setCancelable(true);
                                alert.setTitle(getResources().getString(R.string.storagepermdialtitle));
                                alert.setMessage(getResources().getString(R.string.storagetosavepdf));
                                alert.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> ActivityCompat.requestPermissions(GridViewloading.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));
                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            } else {

                                ActivityCompat.requestPermissions(GridViewloading.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                            }
                        } else {

                            if (mArrayUri.size() > 0) {

                                // The dialog cannot be cancelled, and pdfbutton is hidden at once,
                                // so a second tap cannot start another conversion of the same
                                // image while the task runs.
                                progressDialog = new ProgressDialog(GridViewloading.this);
                                progressDialog.setMessage(getResources().getString(R.string.workingonit));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                pdfbutton.setVisibility(View.GONE);
                                btn.setVisibility(View.VISIBLE);

                                // Decoding, scaling and writing run on a background thread, and
                                // everything visible goes back through runOnUiThread.
                                AsyncTask.execute(() -> {

                                    PdfDocument document = new PdfDocument();
                                    Bitmap bitmap2 = null;
                                    // Below O_MR1 the image is decoded at reduced size through
                                    // getPhoto. From O_MR1 on it is decoded at full size, and only
                                    // the tiers below shrink it.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                        bitmap2 = getPhoto(uri);
                                    } else {

                                        InputStream in;
                                        try {

                                            in = getContentResolver().openInputStream(uri);
                                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                                            options2.inMutable = true;
                                            bitmap2 = BitmapFactory.decodeStream(in, null, options2);
                                            if (in != null) {
                                                in.close();
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // If decoding failed, nothing is written and the failure is
                                    // reported.
                                    if (bitmap2 == null) {
                                        // Closing releases the document even though no page was
                                        // started on it.
                                        document.close();
                                        runOnUiThread(() -> {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(GridViewloading.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                                        });
                                        return;
                                    }
                                    if (bitmap2 != null) {

                                        // original keeps the decoded bitmap so it can be recycled
                                        // after drawing, while bitmap2 is replaced by the scaled
                                        // copy. Images with both sides at most size, 1024 pixels,
                                        // are enlarged into fixed boxes: landscape to 1280x960,
                                        // portrait to 960x1280 and square to 1024x1024.
                                        Bitmap original = bitmap2;
                                        int size = 1024;
                                        // The PC tier shrinks only images with a side above 9000
                                        // pixels, to 65 percent, so 10000x7500 becomes 6500x4875.
                                        // Images with a side above 1024 and none above 9000 keep
                                        // their size and are only rotated.
                                        if (PCWorx && !Tablet) {
                                            if (bitmap2.getWidth() > 9000 || bitmap2.getHeight() > 9000) {
                                                bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 65 / 100, bitmap2.getHeight() * 65 / 100, uri);
                                            } else {

                                                if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                    if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, uri);
                                                    } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, uri);
                                                    } else {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, uri);
                                                    }
                                                } else {
                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), uri);}
                                            }
                                        } else if (!PCWorx && Tablet) {
                                            // The tablet tier applies the first limit that the
                                            // larger side exceeds: above 4500 it takes a third,
                                            // above 3700 it takes 65 percent and above 2800 it
                                            // takes 70 percent. A 6000x4500 image becomes
                                            // 2000x1500, and a 4000x3000 image falls in the second
                                            // band and becomes 2600x1950.
                                            if (bitmap2.getWidth() > 4500 || bitmap2.getHeight() > 4500) {
                                                bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() / 3, bitmap2.getHeight() / 3, uri);
                                            } else if (bitmap2.getWidth() > 3700 || bitmap2.getHeight() > 3700) {
                                                bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 65 / 100, bitmap2.getHeight() * 65 / 100, uri);
                                            } else if (bitmap2.getWidth() > 2800 || bitmap2.getHeight() > 2800) {
                                                bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 70 / 100, bitmap2.getHeight() * 70 / 100, uri);
                                            } else {
                                                if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                    if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, uri);
                                                    } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, uri);
                                                    } else {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, uri);
                                                    }
                                                } else {
                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), uri);
                                                }
                                            }

                                        } else {

                                            // The default tier is used when neither flag or both
                                            // flags are set. It uses the same limits but shrinks
                                            // harder: a quarter, 55 percent and 60 percent.
                                            // 4000x3000 becomes 2200x1650, and 3000x2000 becomes
                                            // 1800x1200.
                                            if (bitmap2.getWidth() > 4500 || bitmap2.getHeight() > 4500) {
                                                bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() / 4, bitmap2.getHeight() / 4, uri);
                                            } else if (bitmap2.getWidth() > 3700 || bitmap2.getHeight() > 3700) {
                                                bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 55 / 100, bitmap2.getHeight() * 55 / 100, uri);
                                            } else if (bitmap2.getWidth() > 2800 || bitmap2.getHeight() > 2800) {
                                                bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 60 / 100, bitmap2.getHeight() * 60 / 100, uri);
                                            } else {
                                                if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                    if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, uri);
                                                    } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, uri);
                                                    } else {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, uri);
                                                    }
                                                } else {
                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), uri);
                                                }
                                            }
                                        }
                                        // The page is 55 points larger than the bitmap in each
                                        // direction, and the bitmap is drawn at 25,25. That leaves
                                        // 25 points on the left and top and 30 on the right and
                                        // bottom, so a 1280x960 image gives a 1335x1015 page
                                        // numbered 1.
                                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap2.getWidth() + 55, bitmap2.getHeight() + 55, 1).create();
                                        PdfDocument.Page page = document.startPage(pageInfo);
                                        Canvas canvas = page.getCanvas();
                                        Paint paint = new Paint();
                                        paint.setColor(Color.BLACK);
                                        canvas.drawBitmap(bitmap2, (float) 25, (float) 25, paint);
                                        document.finishPage(page);

                                        // Both bitmaps are released once the page is finished and
                                        // before the document is written out, and gc is only a
                                        // request to the runtime.
                                        original.recycle();
                                        bitmap2.recycle();
                                        
                                        Runtime.getRuntime().gc();

                                    }
                                    // The output path is the shared storage root, then the
                                    // foldermain and folderimagestopdf resource names, then PDF
                                    // plus a 14-digit timestamp from year to second taken at click
                                    // time. The folder is created and handed to the media scanner
                                    // only when it is missing.
                                    String root1 = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.folderimagestopdf) + File.separator;
                                    File myDirnew1 = new File(root1);
                                    if (!myDirnew1.exists()) {
                                        myDirnew1.mkdirs();
                                        // The one-argument File permission setters change only the
                                        // owner's bits. The scan makes the new folder known to the
                                        // media store.
                                        myDirnew1.setExecutable(true);
                                        myDirnew1.setReadable(true);
                                        myDirnew1.setWritable(true);
                                        String[] paths = {myDirnew1.toString()};
                                        MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
                                    }
                                    @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                    Date date = new Date();
                                    String root = root1 + "PDF" + formatter.format(date) + ".pdf";
                                    File myFile = new File(root);
                                    // An IOException from opening or writing the stream deletes
                                    // the partial output, closes the document and reports the
                                    // failure. The finally block still closes the stream when
                                    // writeTo throws.
                                    try {
                                        FileOutputStream out = new FileOutputStream(myFile);
                                        try {
                                            document.writeTo(out);
                                        } finally {
                                            out.close();
                                        }
                                        // The flags are cleared only after a successful write;
                                        // after a failure they keep the last choice.
                                        document.close();
                                        PCWorx = false;
                                        Tablet = false;
                                        // AsyncTask.execute with a Runnable queues on the shared
                                        // serial executor, so this cleanup starts only after the
                                        // current background task has returned.
                                        AsyncTask.execute(this::deleteCache);
                                        String myfilep = myFile.getAbsolutePath();
                                        final File file = new File(myfilep);
                                        // The size shown is the written file's length in megabytes
                                        // with up to two decimals, so 1,572,864 bytes shows as
                                        // 1.5.
                                        final double length = file.length() / 1024.0 / 1024.0;
                                        final DecimalFormat df = new DecimalFormat("#.##");
                                        runOnUiThread(() -> {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }

                                            // Both answers return the screen to its picking state
                                            // and re-enable the buttons. The negative answer scans
                                            // the file. The positive answer scans it and offers it
                                            // to a viewer when a content URI could be made and the
                                            // file exists.
                                            new AlertDialog.Builder(GridViewloading.this)
                                                    .setTitle(getResources().getString(R.string.donewritingpdf))
                                                    .setMessage(getResources().getString(R.string.pdfprop) + getResources().getString(R.string.sizeonmemory) + df.format(length) + getResources().getString(R.string.mb) + getResources().getString(R.string.doyouwvpdf))
                                                    .setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                                                        Longpress.setVisibility(View.GONE);
                                                        ICback.setVisibility(View.INVISIBLE);
                                                        IMGpdf.setVisibility(View.VISIBLE);
                                                        gvGallery.setVisibility(View.GONE);
                                                        btn.setEnabled(true);
                                                        btn.setVisibility(View.VISIBLE);
                                                        pdfbutton.setEnabled(true);
                                                        pdfbutton.setVisibility(View.GONE);
                                                        Toast.makeText(GridViewloading.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                                        Uri contentUri = null;
                                                        try {
                                                            // getUriForFile throws when the file lies outside
                                                            // the paths configured for this provider authority.
                                                            // The catch then leaves contentUri null, and the
                                                            // viewer step is skipped.
                                                            contentUri = FileProvider.getUriForFile(GridViewloading.this, "com.org.jvp7.accumulator_pdfcreator.fileprovider", myFile);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (contentUri != null && myFile.exists()) {
                                                            Toast.makeText(GridViewloading.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                                            String[] paths = {myFile.toString()};
                                                            MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
                                                            // The grant goes to this app's own package; the
                                                            // intent flag is what passes read access to the
                                                            // viewer the user picks.
                                                            grantUriPermission(getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            Intent intent1 = new Intent();
                                                            intent1.setAction(Intent.ACTION_VIEW);
                                                            intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            intent1.setDataAndType(contentUri, "application/pdf");
                                                            // The chooser lists apps that handle
                                                            // application/pdf. If no activity can take the
                                                            // intent, a toast asks the user to install a viewer.
                                                            Intent chooser = Intent.createChooser(intent1, "Open File");
                                                            try {
                                                                startActivity(chooser);
                                                            } catch (ActivityNotFoundException e) {
                                                                Toast.makeText(GridViewloading.this, getResources().getString(R.string.installviewer), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }).setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                                                Longpress.setVisibility(View.GONE);
                                                ICback.setVisibility(View.INVISIBLE);
                                                IMGpdf.setVisibility(View.VISIBLE);
                                                gvGallery.setVisibility(View.GONE);
                                                btn.setVisibility(View.VISIBLE);
                                                btn.setEnabled(true);
                                                pdfbutton.setEnabled(true);
                                                pdfbutton.setVisibility(View.GONE);
                                                Toast.makeText(GridViewloading.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                                String[] paths = {myFile.toString()};
                                                MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
                                            }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_info).show();

                                        });
                                    } catch (IOException e) {
                                        myFile.delete();
                                        document.close();
                                        runOnUiThread(() -> {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(GridViewloading.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                                        });
                                    }
                                });
                            } else {
                                Toast.makeText(GridViewloading.this, getResources().getString(R.string.noimagesfound), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
                } else if (data.getClipData() != null) {
                    // Several items: the URIs are copied out of the ClipData in selection order on
                    // a background thread, and the grid is shown once the adapter has been built.
                    ClipData mClipData = data.getClipData();
                    ArrayList<Uri> mArrayUri = new ArrayList<>();

                    AsyncTask.execute(() -> {
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            mArrayUri.add(uri);

                        }
                        // The adapter is built off the main thread but attached to the grid only
                        // inside runOnUiThread.
                        galleryAdapter = new GalleryAdapter(this, mArrayUri);

                        runOnUiThread(() -> {
                            pdfbutton.setVisibility(View.VISIBLE);
                            btn.setVisibility(View.GONE);
                            Longpress.setVisibility(View.VISIBLE);
                            ICback.setVisibility(View.VISIBLE);
                            IMGpdf.setVisibility(View.GONE);

                            gvGallery.setVisibility(View.VISIBLE);
                            gvGallery.setAdapter(galleryAdapter);
                            gvGallery.setVerticalSpacing(gvGallery.getHorizontalSpacing());

                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gvGallery.getLayoutParams();
                            mlp.setMargins(0, gvGallery.getHorizontalSpacing(), 0, 0);

                            // A long press removes one image from the set the click will convert,
                            // and the adapter is rebuilt over the same list.
                            gvGallery.setOnItemLongClickListener((parent, view, position, id) -> {
                                mArrayUri.remove(position);
                                GalleryAdapter adapter = new GalleryAdapter(GridViewloading.this, mArrayUri);
                                gvGallery.setAdapter(adapter);
                                return false;
                            });
                        });
                    });

                    // The output path is fixed here, when the pick returns. The timestamp in the
                    // name is therefore the pick time, and every click on this set writes to that
                    // same path.
                    String root1 = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.folderimagestopdf) + File.separator;
                    File myDirnew1 = new File(root1);
                    if (!myDirnew1.exists()) {
                        myDirnew1.mkdirs();
                        myDirnew1.setExecutable(true);
                        myDirnew1.setReadable(true);
                        myDirnew1.setWritable(true);
                        String[] paths = {myDirnew1.toString()};
                        MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
                    }
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    Date date = new Date();
                    String root = root1 + "PDF" + formatter.format(date) + ".pdf";
                    File myFile = new File(root);

                    runOnUiThread(() -> pdfbutton.setOnClickListener(view -> {
                        // count and Nsize are read at the click, after any long-press removals.
                        // Nsize is the image count shown in the result dialog.
                        final int count = mArrayUri.size();
                        int numberofpages = count;
                        final String Nsize = String.valueOf(numberofpages);
                        if (ContextCompat.checkSelfPermission(GridViewloading.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(GridViewloading.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(GridViewloading.this);
                                alert.setCancelable(true);
                                alert.setTitle(getResources().getString(R.string.storagepermdialtitle));
                                alert.setMessage(getResources().getString(R.string.storagetosavepdf));
                                alert.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> ActivityCompat.requestPermissions(GridViewloading.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));
                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            } else {
                                ActivityCompat.requestPermissions(GridViewloading.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            // With no images left, the else branch only shows a toast and clears
                            // the flags.
                            if (count > 0) {

                                // The horizontal dialog counts staged pages up to the number of
                                // images. Both buttons stay disabled until a result dialog, a
                                // failed merge or a decline hands them back.
                                runOnUiThread(() -> {
                                    progressDialogoh = new ProgressDialog(GridViewloading.this);
                                    progressDialogoh.setMessage(getResources().getString(R.string.workingonit));
                                    progressDialogoh.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    progressDialogoh.setIndeterminate(false);
                                    progressDialogoh.setProgress(0);
                                    progressDialogoh.setMax(mArrayUri.size());
                                    progressDialogoh.setCancelable(false);
                                    progressDialogoh.show();
                                    pdfbutton.setEnabled(false);
                                    btn.setEnabled(false);
                                });

                                // The staging folder is the app-specific Documents directory plus
                                // the same two folder names as the output. deleteCache removes the
                                // whole Documents tree, so staged files do not outlive a finished
                                // run.
                                String root1xq = File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.folderimagestopdf) + File.separator;
                                // mkdirs creates the nested folders, and the background tasks
                                // write into this path, rebuilt from the same parts.
                                File externalFilesDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, root1xq);
                                if (!externalFilesDir.exists()) {
                                    externalFilesDir.mkdirs();
                                    externalFilesDir.setExecutable(true);
                                    externalFilesDir.setReadable(true);
                                    externalFilesDir.setWritable(true);
                                }
                                // A new list for each click; the staging loop fills it and the
                                // merge reads it.
                                FilesArrayList = new ArrayList<>();

                                // Free internal storage in whole megabytes, read once on the main
                                // thread. It is used both by the check and by the advised image
                                // count.
                                long FreeInternalMemory = ((getFreeInternalMemory()/1024)/1024);
                                // This task is queued on the same serial executor as the ClipData
                                // copy, so the list is complete before sizes are summed.
                                AsyncTask.execute(() -> {

                                    // FilesSiez is reset before the sum because the field outlives
                                    // each run. Ten images of 3.7 MB each count as 3, giving 30;
                                    // with 2,048 MB free, 150 is below 2048 and the run goes
                                    // straight on.
                                    FilesSiez = 0;
                                    for (int i = 0; i < mArrayUri.size(); i++) {
                                        int filesize = (int) getFileSize(GridViewloading.this, mArrayUri.get(i));
                                        FilesSiez += filesize;
                                    }
                                    // Proceed directly only when free internal storage exceeds five times the images' total size
                                    if (FilesSiez*5 < FreeInternalMemory) {

                                        // Each image becomes its own one-page PDF in the staging
                                        // folder before any merging, so only one image's bitmaps
                                        // are held at a time.
                                        for (int i = 0; i < mArrayUri.size(); i++) {
                                            pagescount++;
                                            String nzmOfFile;
                                            // Names are padded to four digits from pagescount,
                                            // which is i + 1 when the run starts at 0. i = 8 gives
                                            // PDF0009, i = 9 gives PDF0010, i = 99 gives PDF0100
                                            // and i = 999 gives PDF1000.
                                            if (i < 9) {
                                                nzmOfFile = "PDF000" + pagescount + ".pdf";
                                            } else {
                                                if (i < 99) {
                                                    nzmOfFile = "PDF00" + pagescount + ".pdf";
                                                } else {
                                                    if (i < 999) {
                                                        nzmOfFile = "PDF0" + pagescount + ".pdf";
                                                    } else {
                                                        nzmOfFile = "PDF" + pagescount + ".pdf";
                                                    }
                                                }
                                            }
                                            File myFileSS = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + root1xq, nzmOfFile);
                                            Bitmap bitmap2 = null;
                                            // This is the same decoding choice as the single-image
                                            // path: getPhoto below O_MR1, a full-size decode from
                                            // O_MR1 on.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                                bitmap2 = getPhoto(mArrayUri.get(i));
                                            } else {
                                                InputStream in;
                                                try {
                                                    in = getContentResolver().openInputStream(mArrayUri.get(i));
                                                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                                                    options2.inMutable = true;
                                                    bitmap2 = BitmapFactory.decodeStream(in, null, options2);
                                                    if (in != null) {
                                                        in.close();
                                                    }

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // An image that cannot be decoded is skipped, with no
                                            // staged file and no progress step. Its number in
                                            // pagescount is still used, so the names keep a gap
                                            // rather than shifting.
                                            if (bitmap2 != null) {
                                                PdfDocument document2 = new PdfDocument();
                                                Bitmap original = bitmap2;
                                                int size = 1024;
                                                // The same three tiers and limits as the
                                                // single-image path, each called with this entry's
                                                // URI for the EXIF rotation.
                                                if (PCWorx && !Tablet) {
                                                    if (bitmap2.getWidth() > 9000 || bitmap2.getHeight() > 9000) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 65 / 100, bitmap2.getHeight() * 65 / 100, mArrayUri.get(i));
                                                    } else {

                                                        if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                            if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, mArrayUri.get(i));
                                                            } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, mArrayUri.get(i));
                                                            } else {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, mArrayUri.get(i));
                                                            }
                                                        } else {
                                                            bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), mArrayUri.get(i));
                                                        }
                                                    }
                                                } else if (!PCWorx && Tablet) {

                                                    if (bitmap2.getWidth() > 4500 || bitmap2.getHeight() > 4500) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() / 3, bitmap2.getHeight() / 3, mArrayUri.get(i));
                                                    } else if (bitmap2.getWidth() > 3700 || bitmap2.getHeight() > 3700) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 65 / 100, bitmap2.getHeight() * 65 / 100, mArrayUri.get(i));
                                                    } else if (bitmap2.getWidth() > 2800 || bitmap2.getHeight() > 2800) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 70 / 100, bitmap2.getHeight() * 70 / 100, mArrayUri.get(i));
                                                    } else {
                                                        if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                            if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, mArrayUri.get(i));
                                                            } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, mArrayUri.get(i));
                                                            } else {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, mArrayUri.get(i));
                                                            }
                                                        } else {
                                                            bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), mArrayUri.get(i));
                                                        }
                                                    }
                                                } else {
                                                    if (bitmap2.getWidth() > 4500 || bitmap2.getHeight() > 4500) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() / 4, bitmap2.getHeight() / 4, mArrayUri.get(i));
                                                    } else if (bitmap2.getWidth() > 3700 || bitmap2.getHeight() > 3700) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 55 / 100, bitmap2.getHeight() * 55 / 100, mArrayUri.get(i));
                                                    } else if (bitmap2.getWidth() > 2800 || bitmap2.getHeight() > 2800) {
                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 60 / 100, bitmap2.getHeight() * 60 / 100, mArrayUri.get(i));
                                                    } else {
                                                        if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                            if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, mArrayUri.get(i));
                                                            } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, mArrayUri.get(i));
                                                            } else {
                                                                bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, mArrayUri.get(i));
                                                            }
                                                        } else {
                                                            bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), mArrayUri.get(i));
                                                        }
                                                    }
                                                }
                                                // The page is 57 points wider and 55 taller than the
                                                // bitmap, which is drawn at 27,25. That leaves 27
                                                // points on the left, 25 on top and 30 on the right
                                                // and bottom, so a 960x1280 image gives a 1017x1335
                                                // page. The page number is the list index i.
                                                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap2.getWidth() + 57, bitmap2.getHeight() + 55, i).create();
                                                PdfDocument.Page page = document2.startPage(pageInfo);
                                                Canvas canvas = page.getCanvas();
                                                Paint paint = new Paint();
                                                paint.setColor(Color.BLACK);
                                                canvas.drawBitmap(bitmap2, (float) 27, 25, paint);
                                                document2.finishPage(page);
                                                // A write failure is only logged, and the file is
                                                // still queued. In the merge below, the first file
                                                // PdfReader cannot open ends the loop through the
                                                // catch, which reports the failure.
                                                try (FileOutputStream out2 = new FileOutputStream(myFileSS)) {
                                                    document2.writeTo(out2);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                FilesArrayList.add(myFileSS);


                                                // The per-image document is closed and both bitmaps
                                                // are recycled before the next image is decoded.
                                                document2.close();
                                                original.recycle();
                                                bitmap2.recycle();
                                                Runtime.getRuntime().gc();

                                                // progress is changed only inside runOnUiThread, on
                                                // the same thread that later resets it to 0.
                                                runOnUiThread(() -> {
                                                    progress = progress + 1;
                                                    progressDialogoh.setProgress(progress);

                                                });
                                            }
                                        }


                                        // pagescount is reset for the next run, and the sort puts
                                        // the staged files in name order, which is page order for
                                        // up to 9999 images.
                                        pagescount = 0;
                                        Collections.sort(FilesArrayList, new nameComparator());

                                        // The counting dialog gives way to an indeterminate saving
                                        // dialog for the merge.
                                        runOnUiThread(() -> {
                                            String savingMessage = getResources().getString(R.string.savingpdf);
                                            progress = 0;
                                            if (progressDialogoh != null) {
                                                progressDialogoh.setProgress(0);
                                                progressDialogoh.dismiss();
                                            }
                                            progressDialog = new ProgressDialog(GridViewloading.this);
                                            progressDialog.setMessage(savingMessage);
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                        });

                                        // The merge writes through iText. PdfSmartCopy, which
                                        // stores identical objects only once, is attached to the
                                        // output stream before document.open. Each staged PDF is
                                        // then read, appended whole, closed and deleted in sorted
                                        // order, so the staging folder empties as the output
                                        // grows.
                                        Document document = new Document();
                                        FileOutputStream out = null;
                                        try {

                                            out = new FileOutputStream(myFile);
                                            PdfCopy copy = new PdfSmartCopy(document, out);
                                            document.open();

                                            for (File xf : FilesArrayList) {
                                                PdfReader reader = new PdfReader(xf.getPath());
                                                copy.addDocument(reader);
                                                reader.close();
                                                xf.delete();
                                                Runtime.getRuntime().gc();
                                            }

                                            // Closing the document completes the PDF structure,
                                            // and the stream is closed after that.
                                            document.close();
                                            out.close();

                                            PCWorx = false;
                                            Tablet = false;

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mergeFailed(document, out, myFile);
                                            // The return keeps the success steps below from
                                            // running once mergeFailed has cleaned up.
                                            return;
                                        }
                                        // After a successful merge the list is emptied, and any
                                        // leftover staging is removed once this task has finished.
                                        FilesArrayList.clear();
                                        AsyncTask.execute(this::deleteCache);
                                        String myfilep = myFile.getAbsolutePath();
                                        final File file = new File(myfilep);
                                        // The size is read after the merge has finished.
                                        final double length = file.length() / 1024.0 / 1024.0;
                                        final DecimalFormat df = new DecimalFormat("#.##");
                                        runOnUiThread(() -> {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }

                                            // The message joins several resource strings with the
                                            // image count from the click and the file size. Both
                                            // answers restore the picking layout and re-enable the
                                            // buttons; only the positive answer opens a viewer
                                            // chooser.
                                            new AlertDialog.Builder(GridViewloading.this)
                                                    .setTitle(getResources().getString(R.string.donewritingpdf))
                                                    .setMessage(getResources().getString(R.string.pdfprop) + getResources().getString(R.string.imagesappended) + Nsize + getResources().getString(R.string.sizeonmemory) + df.format(length) + getResources().getString(R.string.mb) + getResources().getString(R.string.doyouwvpdf))
                                                    .setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                                                        Longpress.setVisibility(View.GONE);
                                                        ICback.setVisibility(View.INVISIBLE);
                                                        IMGpdf.setVisibility(View.VISIBLE);
                                                        gvGallery.setVisibility(View.GONE);
                                                        btn.setEnabled(true);
                                                        pdfbutton.setEnabled(true);
                                                        btn.setVisibility(View.VISIBLE);
                                                        pdfbutton.setVisibility(View.GONE);
                                                        Uri contentUri = FileProvider.getUriForFile(GridViewloading.this, "com.org.jvp7.accumulator_pdfcreator.fileprovider", myFile);
                                                        if (contentUri != null && myFile.exists()) {
                                                            Toast.makeText(GridViewloading.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                                            String[] paths = {myFile.toString()};
                                                            MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
                                                            grantUriPermission(getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            Intent intent1 = new Intent();
                                                            intent1.setAction(Intent.ACTION_VIEW);
                                                            intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            intent1.setDataAndType(contentUri, "application/pdf");
                                                            Intent chooser = Intent.createChooser(intent1, "Open File");
                                                            try {
                                                                startActivity(chooser);
                                                            } catch (ActivityNotFoundException e) {
                                                                Toast.makeText(GridViewloading.this, getResources().getString(R.string.installviewer), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }).setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                                                Longpress.setVisibility(View.GONE);
                                                ICback.setVisibility(View.INVISIBLE);
                                                IMGpdf.setVisibility(View.VISIBLE);
                                                gvGallery.setVisibility(View.GONE);
                                                btn.setEnabled(true);
                                                btn.setVisibility(View.VISIBLE);
                                                pdfbutton.setEnabled(true);
                                                pdfbutton.setVisibility(View.GONE);
                                                Toast.makeText(GridViewloading.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                                String[] paths = {myFile.toString()};
                                                MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
                                            }).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).show();

                                        });

                                    } else {
                                        // Reached when five times FilesSiez is not below the free
                                        // storage. The user is warned before anything is staged,
                                        // and the message shows the device's available RAM and an
                                        // advised image count.
                                        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                                        if (actManager != null) {
                                            actManager.getMemoryInfo(memInfo);
                                        }
                                        // availMem is in bytes and is shown in whole megabytes. If
                                        // the service lookup returned null, MemoryInfo keeps its
                                        // defaults.
                                        float availableMegs = memInfo.availMem / 1024f / 1024f;
                                        String availablemems = getResources().getString(R.string.availmemory,(int) availableMegs);
                                        // The advised count scales the current count by 80 percent
                                        // of free storage over twice the images' total size. For
                                        // 100 images totalling 600 MB with 2,000 MB free, that is
                                        // 100 × 1600 / 1200, shown as 133.
                                        float allimages = (mArrayUri.size()*((FreeInternalMemory*80)/100f))/(FilesSiez*2);
                                        String numpdfss = getResources().getString(R.string.weadvone,(int) allimages);
                                        runOnUiThread(() -> {

                                            AlertDialog.Builder builder5 = new AlertDialog.Builder(GridViewloading.this).setTitle(getResources().getString(R.string.toomanyimages));
                                            builder5.setMessage(availablemems +getResources().getString(R.string.availmemoryscndph)+getResources().getString(R.string.availmemorythrdph)+Nsize+getResources().getString(R.string.availmemoryfrthph)+numpdfss);
                                            // Proceeding runs the same staging and merge as the
                                            // direct path, in a new background task started from
                                            // the dialog's click.
                                            builder5.setPositiveButton(R.string.okproceed, (dialog, which) -> {
                                                dialog.dismiss();
                                                AsyncTask.execute(() -> {

                                                    // This loop matches the direct path step by step:
                                                    // padded names from pagescount, the three tiers, the
                                                    // 57 by 55 point page and progress steps on the UI
                                                    // thread.
                                                    for (int i = 0; i < mArrayUri.size(); i++) {
                                                        pagescount++;
                                                        String nzmOfFile;
                                                        if (i < 9) {
                                                            nzmOfFile = "PDF000" + pagescount + ".pdf";
                                                        } else {
                                                            if (i < 99) {
                                                                nzmOfFile = "PDF00" + pagescount + ".pdf";
                                                            } else {
                                                                if (i < 999) {
                                                                    nzmOfFile = "PDF0" + pagescount + ".pdf";
                                                                } else {
                                                                    nzmOfFile = "PDF" + pagescount + ".pdf";
                                                                }
                                                            }
                                                        }
                                                        File myFileSS = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + root1xq, nzmOfFile);
                                                        Bitmap bitmap2 = null;
                                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                                            bitmap2 = getPhoto(mArrayUri.get(i));
                                                        } else {
                                                            InputStream in;
                                                            try {
                                                                in = getContentResolver().openInputStream(mArrayUri.get(i));
                                                                BitmapFactory.Options options2 = new BitmapFactory.Options();
                                                                options2.inMutable = true;
                                                                bitmap2 = BitmapFactory.decodeStream(in, null, options2);
                                                                if (in != null) {
                                                                    in.close();
                                                                }

                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        if (bitmap2 != null) {
                                                            PdfDocument document2 = new PdfDocument();
                                                            Bitmap original = bitmap2;
                                                            int size = 1024;
                                                            if (PCWorx && !Tablet) {
                                                                if (bitmap2.getWidth() > 9000 || bitmap2.getHeight() > 9000) {
                                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 65 / 100, bitmap2.getHeight() * 65 / 100, mArrayUri.get(i));
                                                                } else {

                                                                    if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                                        if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, mArrayUri.get(i));
                                                                        } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, mArrayUri.get(i));
                                                                        } else {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, mArrayUri.get(i));
                                                                        }
                                                                    } else {
                                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), mArrayUri.get(i));
                                                                    }
                                                                }
                                                            } else if (!PCWorx && Tablet) {

                                                                if (bitmap2.getWidth() > 4500 || bitmap2.getHeight() > 4500) {
                                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() / 3, bitmap2.getHeight() / 3, mArrayUri.get(i));
                                                                } else if (bitmap2.getWidth() > 3700 || bitmap2.getHeight() > 3700) {
                                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 65 / 100, bitmap2.getHeight() * 65 / 100, mArrayUri.get(i));
                                                                } else if (bitmap2.getWidth() > 2800 || bitmap2.getHeight() > 2800) {
                                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 70 / 100, bitmap2.getHeight() * 70 / 100, mArrayUri.get(i));
                                                                } else {
                                                                    if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                                        if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, mArrayUri.get(i));
                                                                        } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, mArrayUri.get(i));
                                                                        } else {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, mArrayUri.get(i));
                                                                        }
                                                                    } else {
                                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), mArrayUri.get(i));
                                                                    }
                                                                }
                                                            } else {
                                                                if (bitmap2.getWidth() > 4500 || bitmap2.getHeight() > 4500) {
                                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() / 4, bitmap2.getHeight() / 4, mArrayUri.get(i));
                                                                } else if (bitmap2.getWidth() > 3700 || bitmap2.getHeight() > 3700) {
                                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 55 / 100, bitmap2.getHeight() * 55 / 100, mArrayUri.get(i));
                                                                } else if (bitmap2.getWidth() > 2800 || bitmap2.getHeight() > 2800) {
                                                                    bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth() * 60 / 100, bitmap2.getHeight() * 60 / 100, mArrayUri.get(i));
                                                                } else {
                                                                    if (bitmap2.getWidth() <= size && bitmap2.getHeight() <= size) {
                                                                        if (bitmap2.getWidth() > bitmap2.getHeight()) {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 1280, 960, mArrayUri.get(i));
                                                                        } else if (bitmap2.getWidth() < bitmap2.getHeight()) {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 960, 1280, mArrayUri.get(i));
                                                                        } else {
                                                                            bitmap2 = getScaledBitmapexif(bitmap2, 1024, 1024, mArrayUri.get(i));
                                                                        }
                                                                    } else {
                                                                        bitmap2 = getScaledBitmapexif(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), mArrayUri.get(i));
                                                                    }
                                                                }
                                                            }
                                                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap2.getWidth() + 57, bitmap2.getHeight() + 55, i).create();
                                                            PdfDocument.Page page = document2.startPage(pageInfo);
                                                            Canvas canvas = page.getCanvas();
                                                            Paint paint = new Paint();
                                                            paint.setColor(Color.BLACK);
                                                            canvas.drawBitmap(bitmap2, (float) 27, 25, paint);
                                                            document2.finishPage(page);
                                                            try (FileOutputStream out2 = new FileOutputStream(myFileSS)) {
                                                                document2.writeTo(out2);
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                            FilesArrayList.add(myFileSS);
                                                            document2.close();
                                                            original.recycle();
                                                            bitmap2.recycle();
                                                            Runtime.getRuntime().gc();

                                                            runOnUiThread(() -> {
                                                                progress = progress + 1;
                                                                progressDialogoh.setProgress(progress);
                                                            });
                                                        }
                                                    }
                                                    pagescount = 0;
                                                    // As in the direct path, pagescount is reset and
                                                    // name order sets the merge order.
                                                    Collections.sort(FilesArrayList, new nameComparator());

                                                    runOnUiThread(() -> {
                                                        String savingMessage = getResources().getString(R.string.savingpdf);
                                                        progress = 0;
                                                        if (progressDialogoh != null) {
                                                            progressDialogoh.setProgress(0);
                                                            progressDialogoh.dismiss();
                                                        }
                                                        progressDialog = new ProgressDialog(GridViewloading.this);
                                                        progressDialog.setMessage(savingMessage);
                                                        progressDialog.setCancelable(false);
                                                        progressDialog.show();
                                                    });

                                                    // The merge and its failure handling match the
                                                    // direct path. The output is the same myFile that
                                                    // was fixed when the pick returned.
                                                    Document document = new Document();
                                                    FileOutputStream out = null;
                                                    try {

                                                        out = new FileOutputStream(myFile);
                                                        PdfCopy copy = new PdfSmartCopy(document, out);
                                                        document.open();

                                                        for (File xf : FilesArrayList) {
                                                            PdfReader reader = new PdfReader(xf.getPath());
                                                            copy.addDocument(reader);
                                                            reader.close();
                                                            xf.delete();
                                                            Runtime.getRuntime().gc();
                                                        }

                                                        document.close();
                                                        out.close();

                                                        PCWorx = false;
                                                        Tablet = false;

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        mergeFailed(document, out, myFile);
                                                        return;
                                                    }
                                                    FilesArrayList.clear();

                                                    // The cleanup is queued behind this task on the
                                                    // serial executor, as in the direct path.
                                                    AsyncTask.execute(this::deleteCache);

                                                    String myfilep = myFile.getAbsolutePath();
                                                    final File file = new File(myfilep);
                                                    final double length = file.length() / 1024.0 / 1024.0;
                                                    final DecimalFormat df = new DecimalFormat("#.##");
                                                    runOnUiThread(() -> {
                                                        if (progressDialog != null) {
                                                            progressDialog.dismiss();
                                                        }

                                                        // The answer handlers name their parameters dialog1
                                                        // and which1 because this code sits inside the
                                                        // positive button's lambda, and Java does not allow
                                                        // its dialog and which to be redeclared.
                                                        new AlertDialog.Builder(GridViewloading.this)
                                                                .setTitle(getResources().getString(R.string.donewritingpdf))
                                                                .setMessage(getResources().getString(R.string.pdfprop) + getResources().getString(R.string.imagesappended) + Nsize + getResources().getString(R.string.sizeonmemory) + df.format(length) + getResources().getString(R.string.mb) + getResources().getString(R.string.doyouwvpdf))
                                                                .setPositiveButton(getResources().getString(R.string.yes), (dialog1, which1) -> {
                                                                    Longpress.setVisibility(View.GONE);
                                                                    ICback.setVisibility(View.INVISIBLE);
                                                                    IMGpdf.setVisibility(View.VISIBLE);
                                                                    gvGallery.setVisibility(View.GONE);
                                                                    btn.setEnabled(true);
                                                                    pdfbutton.setEnabled(true);
                                                                    btn.setVisibility(View.VISIBLE);
                                                                    pdfbutton.setVisibility(View.GONE);
                                                                    Uri contentUri = FileProvider.getUriForFile(GridViewloading.this, "com.org.jvp7.accumulator_pdfcreator.fileprovider", myFile);
                                                                    if (contentUri != null && myFile.exists()) {
                                                                        Toast.makeText(GridViewloading.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                                                        String[] paths = {myFile.toString()};
                                                                        MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
                                                                        grantUriPermission(getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        Intent intent1 = new Intent();
                                                                        intent1.setAction(Intent.ACTION_VIEW);
                                                                        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        intent1.setDataAndType(contentUri, "application/pdf");
                                                                        Intent chooser = Intent.createChooser(intent1, "Open File");
                                                                        try {
                                                                            startActivity(chooser);
                                                                        } catch (ActivityNotFoundException e) {
                                                                            Toast.makeText(GridViewloading.this, getResources().getString(R.string.installviewer), Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }
                                                                }).setNegativeButton(getResources().getString(R.string.no), (dialog1, which1) -> {
                                                            Longpress.setVisibility(View.GONE);
                                                            ICback.setVisibility(View.INVISIBLE);
                                                            IMGpdf.setVisibility(View.VISIBLE);
                                                            gvGallery.setVisibility(View.GONE);
                                                            btn.setEnabled(true);
                                                            btn.setVisibility(View.VISIBLE);
                                                            pdfbutton.setEnabled(true);
                                                            pdfbutton.setVisibility(View.GONE);
                                                            Toast.makeText(GridViewloading.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                                            String[] paths = {myFile.toString()};
                                                            MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
                                                        }).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).show();

                                                    });
                                                });
                                            }).setNegativeButton(getResources().getString(R.string.dont), (dialog, which) -> {
                                                // Declining also dismisses the counting dialog shown
                                                // at the click, which stays up behind the warning,
                                                // and any saving dialog.
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                if (progressDialogoh != null) {
                                                    progressDialogoh.dismiss();
                                                }
                                                dialog.dismiss();
                                                // The tap disabled both buttons; declining hands them back.
                                                pdfbutton.setEnabled(true);
                                                btn.setEnabled(true);
                                            }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
                                        });
                                    }
                                });
                            } else {
                                Toast.makeText(GridViewloading.this, getResources().getString(R.string.noimagesfound), Toast.LENGTH_SHORT).show();
                                // With no images left the click only shows a toast, and the flags
                                // are cleared so the next pick starts from the tier dialog's
                                // choice.
                                PCWorx = false;
                                Tablet = false;
                            }
                        }
                    }));
                }
            } else {
                // A cancelled pick, another request code or a result without data clears the flags
                // and leaves the grid as it was.
                PCWorx = false;
                Tablet = false;
                Toast.makeText(GridViewloading.this, getResources().getString(R.string.noimagespicked), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Only exceptions thrown while the grid and listeners are being set up land here. Code
            // inside the background tasks and click listeners runs later, outside this try.
            Toast.makeText(GridViewloading.this, getResources().getString(R.string.somthngwrnginstgallery), Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaving clears the staging area and the flags, returns to Determine with the fade animation
     * and finishes this activity. deleteCache runs on the main thread here, so the screen waits
     * for it.
     */
    @Override
    public void onBackPressed() {
        deleteCache();
        PCWorx = false;
        Tablet = false;
        startActivity(new Intent(GridViewloading.this, Determine.class));
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        super.onBackPressed();
    }

    /**
     * Sets up a portrait screen with no title that draws behind the system bars, and makes sure
     * the shared-storage output root exists. It then puts the views into their picking state and
     * wires the picker toggle, the back icon and btn. Only the foldermain level is created here;
     * the images-to-PDF subfolder is created when a PDF is made.
     */
    @SuppressLint({"SetTextI18n", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Window features are requested before setContentView, which the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_grid_viewloading);
        String root1 = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator;
        File myDirnew1 = new File(root1);
        if (!myDirnew1.exists()) {
            myDirnew1.mkdirs();
            myDirnew1.setExecutable(true);
            myDirnew1.setReadable(true);
            myDirnew1.setWritable(true);
            String[] paths = {myDirnew1.toString()};
            MediaScannerConnection.scanFile(GridViewloading.this, paths, null, null);
        }

        // Initial picking state: btn and IMGpdf are visible, while pdfbutton, the grid and
        // Longpress are gone and ICback is invisible.
        btn = findViewById(R.id.btn);
        btn.setVisibility(View.VISIBLE);
        pdfbutton = findViewById(R.id.pdfbut);
        pdfbutton.setVisibility(View.GONE);
        gvGallery = findViewById(R.id.gv);
        gvGallery.setVisibility(View.GONE);
        Longpress = findViewById(R.id.longpress);
        Longpress.setVisibility(View.GONE);
        IMGpdf = findViewById(R.id.img_pdf);
        IMGpdf.setVisibility(View.VISIBLE);
        ICback = findViewById(R.id.icback);
        ICback.setVisibility(View.INVISIBLE);
        PickerToggle = findViewById(R.id.pickertoggle);
        // The toggle state persists in the isChecked preferences file under the key of the same
        // name, with true as the default. setChecked runs before the listener is attached, so
        // restoring the state does not open the picker activity.
        PickersharedPreferences = getSharedPreferences("isChecked", MODE_PRIVATE);
        value = PickersharedPreferences.getBoolean("isChecked", true);
        PickerToggle.setChecked(value);
        PickerToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PickersharedPreferences.edit().putBoolean("isChecked", true).apply();
                // Turning the toggle on saves the state. After 200 ms it relabels the toggle,
                // shows a toast and opens GridViewloadingPicker, with this activity left on the
                // back stack.
                new Handler().postDelayed(() -> {
                    PickerToggle.setTextOn(getResources().getString(R.string.pickeractivated));
                    Toast.makeText(GridViewloading.this, getResources().getString(R.string.pickeractivated), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(GridViewloading.this, GridViewloadingPicker.class));
                }, 200);
            } else {
                PickersharedPreferences.edit().putBoolean("isChecked", false).apply();
                new Handler().postDelayed(() -> {
                    PickerToggle.setTextOff(getResources().getString(R.string.pickerdeactiv));
                    Toast.makeText(GridViewloading.this, getResources().getString(R.string.pickerdeactiv), Toast.LENGTH_SHORT).show();
                }, 200);
            }
        });

        // The back icon discards the current set. It empties and hides the grid, restores the
        // picking layout, clears the flags and deletes staged files on the main thread. The
        // pdfbutton listener from the last pick stays attached until the next pick replaces it.
        ICback.setOnClickListener(v -> {
            gvGallery.removeAllViewsInLayout();
            gvGallery.setAdapter(null);
            gvGallery.setVisibility(View.GONE);
            Longpress.setVisibility(View.GONE);
            ICback.setVisibility(View.INVISIBLE);
            IMGpdf.setVisibility(View.VISIBLE);
            pdfbutton.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
            PCWorx = false;
            Tablet = false;
            deleteCache();
        });

        btn.setOnClickListener(v -> {

            // Picking needs storage permission first. Without it the tap only requests permission,
            // with a rationale dialog when the system says one should be shown.
            if (ContextCompat.checkSelfPermission(GridViewloading.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(GridViewloading.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(GridViewloading.this);
                    alert.setCancelable(true);
                    alert.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    alert.setMessage(getResources().getString(R.string.storagepermexplain));
                    alert.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> ActivityCompat.requestPermissions(GridViewloading.this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(GridViewloading.this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

            } else {

                // Below O_MR1 the picker opens at once with both flags cleared, so those devices
                // use the default tier. From O_MR1 on, a dialog picks the tier first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    PCWorx = false;
                    Tablet = false;
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
                } else {

                    // In the tier dialog, the positive button clears both flags for the default
                    // tier, the negative button sets Tablet and the neutral button sets PCWorx.
                    // Each then launches the same picker, and cancelling the dialog leaves the
                    // flags as they were.
                    runOnUiThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GridViewloading.this);
                        builder.setIcon(android.R.drawable.ic_menu_gallery);
                        builder.setTitle(getResources().getString(R.string.chooseresolution));
                        builder.setPositiveButton(getResources().getString(R.string.formobile), (dialog, which) -> {
                            PCWorx = false;
                            Tablet = false;
                            dialog.dismiss();
                            Intent intent1 = new Intent();
                            intent1.setType("image/*");
                            intent1.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intent1.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent1, "Select Picture"), PICK_IMAGE_MULTIPLE);

                        });
                        builder.setNegativeButton(getResources().getString(R.string.fortablet), (dialog, which) -> {
                            PCWorx = false;
                            Tablet = true;
                            dialog.dismiss();
                            Intent intent12 = new Intent();
                            intent12.setType("image/*");
                            intent12.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intent12.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent12, "Select Picture"), PICK_IMAGE_MULTIPLE);
                        });
                        builder.setNeutralButton(getResources().getString(R.string.forpc), (dialog, which) -> {
                            PCWorx = true;
                            Tablet = false;
                            dialog.dismiss();
                            Intent intent13 = new Intent();
                            intent13.setType("image/*");
                            intent13.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intent13.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent13, "Select Picture"), PICK_IMAGE_MULTIPLE);
                        });
                        builder.setCancelable(true);
                        builder.show();
                    });
                }

            }
        });
    }

    /**
     * Deletes the staging files and drops the resolution choice when the activity is destroyed;
     * deleteCache runs on the main thread here.
     */
    @Override
    public void onDestroy() {
        deleteCache();
        PCWorx = false;
        Tablet = false;
        super.onDestroy();

    }

}
