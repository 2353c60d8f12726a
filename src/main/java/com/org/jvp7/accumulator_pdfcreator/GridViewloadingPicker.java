/*
 * Lets the user pick up to 200 images with the Matisse picker and shows them in a grid where a
 * long press drops one. It then turns them into a single PDF in the foldermain/folderimagestopdf
 * folder on external storage. On the PDF button, each image is decoded and scaled by one of three
 * size tables chosen by the PCWorx and Tablet flags. It is then rotated by its EXIF orientation
 * and written on a background thread as a one-page PDF into the app's Documents directory. Those
 * pages are merged in file-name order with iText's PdfSmartCopy, deleteCache wipes the temp files,
 * and a dialog reports page count and size and offers to open the result. progress, pagescount and
 * FilesArrayList are shared between the UI thread and that worker and are reset after each run;
 * the two flags are cleared after a successful merge.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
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

import androidx.annotation.Nullable;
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
import com.org.jvp7.accumulator_pdfcreator.picker.Matisse;
import com.org.jvp7.accumulator_pdfcreator.picker.MimeType;
import com.org.jvp7.accumulator_pdfcreator.picker.engine.impl.GlideEngine;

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
 * Work is split between the UI thread (clicks, dialogs, the size sum) and AsyncTask.execute
 * workers (page rendering, merging, cache deletion). The workers hand every view or dialog change
 * back through runOnUiThread.
 */
public class GridViewloadingPicker extends AppCompatActivity {

    /**
     * Number of pages rendered so far in the current run. It is changed only inside runOnUiThread
     * blocks, pushed into progressDialogoh, and set back to 0 when rendering ends.
     */
    int progress = 0;
    /**
     * Incremented on the worker once per selected image, before the decode is tried, so inside the
     * loop it always equals i + 1. The zero padding of temp page names depends on it starting each
     * run at 0, which the reset after each loop keeps.
     */
    int pagescount = 0;
    /**
     * Last stored state of the picker toggle, read from the "isChecked" preference with true as
     * the default.
     */
    boolean value;
    /**
     * Sum of the selected files' sizes in whole megabytes. Each file is truncated to int before
     * adding, so a 0.8 MB file adds 0. The PDF button compares it with free internal storage
     * before rendering starts.
     */
    private float FilesSiez = 0;
    /**
     * Set to true only by the resolution dialog's neutral button. With Tablet false it selects the
     * scaling table that keeps images up to 9000 px on a side at their own size.
     */
    boolean PCWorx = false;
    /**
     * Set to true only by the resolution dialog's negative button. With PCWorx false it selects
     * the table that shrinks large images to 70%, 65% or a third. When both flags are false, as
     * below API level 27 or after the positive button, the default table is used.
     */
    boolean Tablet = false;

    /**
     * Returns 0 when the raw size from a bounds-only decode fits inside width×height, or when both
     * raw sides are at most 2800 px. Otherwise it returns a quarter of the smaller rounded side
     * ratio, using integer division, so ratios below 8 give 0 or 1. BitmapFactory treats any value
     * up to 1 as no subsampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int raw_height = options.outHeight;
        int raw_width = options.outWidth;

        // Both conditions must fail to go on. For example, 3000×2000 against a 1080×720 request
        // exceeds the request and has a side over 2800, so it reaches the ratio step, while
        // 2500×2000 returns 0 at once.
        if (!(raw_height > height || raw_width > width) || (raw_height <= 2800 && raw_width <= 2800)) {
            return 0;
        }

        try {

            final int heightRatio = Math.round((float) raw_height / (float) height);
            final int widthRatio = Math.round((float) raw_width / (float) width);
            // Example: raw 9000×12000 against 810×1080 gives width ratio round(11.1) = 11 and
            // height ratio round(11.1) = 11, so min 11 / 4 = 2 and roughly every second pixel is
            // kept.
            return Math.min(heightRatio, widthRatio) / 4;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Decodes twice from two separately opened streams. The first pass reads bounds only, to learn
     * outWidth and outHeight, and the second reads the pixels with the sample size from
     * calculateInSampleSize. inScaled false keeps density scaling out, and inMutable requests a
     * mutable bitmap. Both streams are closed before returning, and the result is null if the
     * image can't be decoded.
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // With inJustDecodeBounds set, this pass only fills options.outWidth and outHeight; no
        // pixel memory is allocated and the returned bitmap is discarded.
        BitmapFactory.decodeStream(inputStream, null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inMutable = true;
        // A second stream is opened because the bounds pass has already read through the first
        // one.
        InputStream In = null;
        try {
            In = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(In, null, options);


        try {
            if (In != null)
                In.close();
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return bitmap;
    }

    /**
     * Deletes a file, or a directory depth-first so that each child goes before its parent,
     * returning true only if every delete succeeded. It stops at the first child that fails and
     * leaves the remaining children in place. A null path, or a path that is neither a file nor a
     * directory, returns false.
     */
    private boolean deleteDir(File file) {

        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(file, child));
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

    /** A failed merge: deletes the broken output, gives the buttons back and says so. */
    private void mergeFailed(File pdfFile) {
        pdfFile.delete();
        // The caller is the merge worker, so dismissing the saving dialog, re-enabling both
        // buttons and showing the toast are posted to the UI thread.
        runOnUiThread(() -> {
            if (progressDialog != null)
                progressDialog.dismiss();
            pdfbutton.setEnabled(true);
            btn.setEnabled(true);
            Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.somwrnguseanother), Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Empties the app's external files directory. Its direct entries are deleted without
     * recursion, so a non-empty subdirectory survives that first pass. The Documents and
     * temp_files subdirectories are then removed recursively with deleteDir. Removing Documents
     * also removes the temp page folder the PDF button creates, which is why that folder is
     * created again on every run. It is called on a worker (back icon, after each merge) and on
     * the UI thread (back press, destroy).
     */
    private void deleteCache() {
        File photoFile = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so in that case
        // this throws instead of deleting anything.
        Objects.requireNonNull(photoFile);
        String path = photoFile.toString();
        File dir = new File(path);
        String[] children = dir.list();
        if (children != null) {
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
        try {
            // Each recursive removal has its own try so a failure in the first does not skip the
            // second.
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
     * Reads the EXIF orientation through a fresh stream and returns a copy of the bitmap rotated
     * by 90, 180 or 270 degrees to match. Any other tag value, including the mirrored ones, or a
     * failed read leaves the matrix as the identity. A 90 or 270 rotation swaps width and height,
     * which is why callers size the PDF page from the returned bitmap rather than the decoded one.
     */
    private Bitmap exif(Bitmap bitmap, Uri uri) {
        Matrix matrix = new Matrix();
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                ExifInterface exifInterface = new ExifInterface(inputStream);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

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
                    default:
                        matrix.setRotate(0);
                        break;
                }

            }
            if (inputStream != null) {
                inputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Filtering is on here so the rotated pixels are interpolated rather than sampled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns the size in megabytes (bytes / 1024 / 1024) from the provider's OpenableColumns.SIZE
     * column. If the query yields nothing or 0, it falls back to the length of an asset file
     * descriptor opened for reading. Example: 3,145,728 bytes give 3.0.
     */
    private float getFileSize(Context context, Uri fileUri) {
        float fileSize = 0;

        Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null);

        if (cursor != null) {
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            fileSize = cursor.getLong(sizeIndex) / 1024f / 1024f;
            cursor.close();
        }

        // The fallback also covers providers that report a size of 0 or return no cursor at all.
        if (fileSize == 0) {
            try {
                AssetFileDescriptor assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(fileUri, "r");
                if (assetFileDescriptor != null) {
                    fileSize = assetFileDescriptor.getLength() / 1024f / 1024f;
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileSize;
    }

    private long getFreeExternalMemory() {
        return getFreeMemory(Environment.getExternalStorageDirectory());
    }

    /**
     * Free space on the data partition; the PDF button converts it to whole megabytes for its
     * storage check.
     */
    private long getFreeInternalMemory() {
        return getFreeMemory(Environment.getDataDirectory());
    }

    /**
     * Bytes available to the app on the file system holding the given path, computed as available
     * blocks times block size. For example, 100,000 free blocks of 4096 bytes give 409,600,000
     * bytes.
     */
    private long getFreeMemory(File file) {
        StatFs memoryInfo = new StatFs(file.getAbsolutePath());
        return memoryInfo.getAvailableBlocksLong() * memoryInfo.getBlockSizeLong();
    }

    private long getFreeSystemMemory() {
        return getFreeMemory(Environment.getRootDirectory());
    }

    /**
     * Orders files by plain string comparison of their names. Temp page names are zero-padded to
     * four digits (PDF0009 sorts before PDF0010), so this matches page order for up to 9999 pages.
     */
    private static class nameComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return file1.getName().compareTo(file2.getName());
        }
    }

    /**
     * Called only below API level 27. It shrinks the image so its longer side fits the screen
     * width in pixels, then decodes through decodeSampledBitmap with that target. Example on a
     * 1080 px screen: 12000×9000 gives factor 0.09 and a 1080×810 target. calculateInSampleSize
     * then returns 11 / 4 = 2, so about 6000×4500 is decoded. Images no larger than the screen
     * width keep factor 1.
     */
    private Bitmap getPhoto(Uri u) {


        int scrwdth = 0;

        // The window's display metrics are tried first, and the resources' metrics are the
        // fallback if that throws.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            scrwdth = displayMetrics.widthPixels;


        } catch (Exception e) {
            e.printStackTrace();
            scrwdth = getResources().getDisplayMetrics().widthPixels;

        }


        // This stream feeds only the bounds pass below; decodeSampledBitmap opens and closes its
        // own streams.
        InputStream inputStream = null;

        try {
            inputStream = getContentResolver().openInputStream(u);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(inputStream, null, boundsOptions);

        int bmpWidth = boundsOptions.outWidth;
        int bmpHeight = boundsOptions.outHeight;

        boundsOptions.inJustDecodeBounds = false;

        // Determine how much to scale down the image
        float scalingFactor = 1.0f;
        // The longer side is compared with the screen width. A square image takes the width
        // branch, which gives the same factor.
        if (bmpWidth < bmpHeight) {
            if (bmpHeight > ((float) scrwdth * 1.0)) {
                scalingFactor = (float) ((float) scrwdth * 1.0) / (float) (bmpHeight * 1.0);
            }
        } else {
            if (bmpWidth > ((float) scrwdth * 1.0)) {
                scalingFactor = (float) ((float) scrwdth * 1.0) / (float) (bmpWidth * 1.0);
            }
        }


        // The target keeps the aspect ratio because both sides use the same factor, truncated to
        // int.
        bmpWidth = (int) (bmpWidth * scalingFactor);
        bmpHeight = (int) (bmpHeight * scalingFactor);

        Bitmap bitmap = decodeSampledBitmap(this, u, bmpWidth, bmpHeight);

        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Scales uniformly so the bitmap fits inside bound1×bound2 with its aspect ratio kept, then
     * applies EXIF rotation through exif. It can enlarge as well as shrink: 1000×700 into 1280×960
     * scales by min(1.28, 1.37) = 1.28 and gives 1280×896. Bounds equal to the bitmap's own size
     * give scale 1, a plain copy before rotation.
     */
    private Bitmap getScaledBitmapexif(Bitmap bitmap, int bound1, int bound2, Uri uri) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        Matrix m = new Matrix();

        m.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), new RectF(0, 0, bound1, bound2), Matrix.ScaleToFit.CENTER);

        // Filtering is off, so this scaling samples pixels without interpolation.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m, false);

        return exif(scaledBitmap, uri);
    }

    private GridView gvGallery;


    /**
     * btn starts picking and pdfbutton starts conversion; the two trade visibility as the screen
     * moves between its empty state and its picked state. Longpress and ICback are shown only
     * while the grid is.
     */
    TextView Longpress, btn, pdfbutton, IMGpdf;
    ImageView ICback;

    /**
     * progressDialog is the indeterminate dialog shown during merging; progressDialogoh is the
     * horizontal bar counting rendered pages.
     */
    ProgressDialog progressDialog;
    ProgressDialog progressDialogoh;

    AppCompatToggleButton PickerToggle;
    SharedPreferences PickersharedPreferences;

    /**
     * Passed to every picker launch and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Temp one-page PDFs successfully written in the current run, in loop order. It is recreated
     * on each PDF tap, sorted, merged, and then cleared.
     */
    private ArrayList<File> FilesArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fade animation on entry; onBackPressed uses the same pair when leaving.
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);

        // Window features have to be requested before setContentView, which is why these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.status));
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.navigation));

        // setFlags only changes the bits in the mask, so FLAG_LAYOUT_NO_LIMITS is added without
        // clearing the system-bar flag set above.
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        window.setFlags(flags, flags);


        setContentView(R.layout.activity_grid_viewloading);

        // Creates the app's top-level folder on external storage if it is missing, and has the
        // media scanner index it.
        String _Root1 = Environment.getExternalStorageDirectory() + java.io.File.separator + this.getResources().getString(R.string.foldermain) + java.io.File.separator;
        File file1 = new File(_Root1);
        if (!file1.exists()) {
            file1.mkdirs();
            file1.setExecutable(true);
            file1.setReadable(true);
            file1.setWritable(true);
            MediaScannerConnection.scanFile(this, new String[]{file1.toString()}, null, null);
        }


        // Initial state: pick button and placeholder image visible; grid, hint, PDF button and
        // back icon hidden until the picker returns images.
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


        /* PickerToggle*/
        PickerToggle = findViewById(R.id.pickertoggle);
        // The preferences file and the key are both named "isChecked", and a missing value counts
        // as checked.
        PickersharedPreferences = getSharedPreferences("isChecked", Context.MODE_PRIVATE);

        value = PickersharedPreferences.getBoolean("isChecked", true);

        PickerToggle.setChecked(value);
        // Checking stores true and, 200 ms later, relabels the toggle and shows a toast.
        // Unchecking stores false and, 200 ms later, opens GridViewloading. This activity is not
        // finished, so it stays on the back stack.
        PickerToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PickersharedPreferences.edit().putBoolean("isChecked", true).apply();

                // A Handler built without a looper argument binds to the calling thread's looper,
                // here the UI thread, so the delayed code may touch views.
                new Handler().postDelayed(() -> {

                    PickerToggle.setTextOn(getResources().getString(R.string.pickeractivated));

                    Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.pickeractivated), Toast.LENGTH_SHORT).show();
                }, 200);


            } else {
                PickersharedPreferences.edit().putBoolean("isChecked", false).apply();
                new Handler().postDelayed(() -> {
                    PickerToggle.setTextOff(getResources().getString(R.string.pickerdeactiv));
                    startActivity(new Intent(GridViewloadingPicker.this, GridViewloading.class));
                    Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.pickerdeactiv), Toast.LENGTH_SHORT).show();
                }, 200);

            }
        });
        /* PickerToggle*/


        ICback.setOnClickListener(view -> {

            // Returns the screen to its empty state and clears both flags. The picked URI list is
            // left as it is but can no longer be reached, because the PDF button stays hidden
            // until a new pick installs a new listener.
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

            // AsyncTask.execute runs the deletion on AsyncTask's serial background executor, off
            // the UI thread.
            AsyncTask.execute(this::deleteCache);

        });


        // Without WRITE_EXTERNAL_STORAGE it asks for the permission, after an explanation dialog
        // when the system says a rationale should be shown, and does not open the picker. The user
        // has to tap again once the permission is granted.
        btn.setOnClickListener(v -> {

            if (ContextCompat.checkSelfPermission(GridViewloadingPicker.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(GridViewloadingPicker.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(GridViewloadingPicker.this);
                    alert.setCancelable(true);
                    alert.setTitle(GridViewloadingPicker.this.getResources().getString(R.string.storagepermdialtitle));
                    alert.setMessage(GridViewloadingPicker.this.getResources().getString(R.string.storagepermexplain));
                    alert.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        ActivityCompat.requestPermissions(GridViewloadingPicker.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(GridViewloadingPicker.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {

                // Below API level 27 the picker opens directly with both flags false, so the
                // default scaling table is used. From 27 on, a dialog first chooses the table.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    PCWorx = false;
                    Tablet = false;
                    // All four picker launches share one configuration: images only, numbered
                    // selection, no camera, at most 200 items, portrait only, the original-size
                    // option with maxOriginalSize(4), and results returned to onActivityResult
                    // under REQUEST_CODE_CHOOSE.
                    Matisse.from(GridViewloadingPicker.this)
                            .choose(MimeType.ofImage(), false)
                            .countable(true)
                            .capture(false)
                            .maxSelectable(200)
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .originalEnable(true)
                            .maxOriginalSize(4)
                            .autoHideToolbarOnSingleTap(true)
                            .forResult(REQUEST_CODE_CHOOSE);

                } else {
                    // The three buttons differ only in the flags they set before launching the
                    // same picker: positive clears both, negative sets Tablet, neutral sets
                    // PCWorx. Cancelling the dialog sets nothing and opens no picker.
                    runOnUiThread(() -> new AlertDialog.Builder(GridViewloadingPicker.this)
                            .setIcon(android.R.drawable.ic_menu_gallery)
                            .setTitle(getResources().getString(R.string.chooseresolution))
                            .setPositiveButton(GridViewloadingPicker.this.getResources().getString(R.string.formobile),
                                    (dialog, which) -> {
                                        PCWorx = false;
                                        Tablet = false;
                                        dialog.dismiss();
                                        Matisse.from(GridViewloadingPicker.this)
                                                .choose(MimeType.ofImage(), false)
                                                .countable(true)
                                                .capture(false)
                                                .maxSelectable(200)
                                                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new GlideEngine())
                                                .showSingleMediaType(true)
                                                .originalEnable(true)
                                                .maxOriginalSize(4)
                                                .autoHideToolbarOnSingleTap(true)
                                                .forResult(REQUEST_CODE_CHOOSE);
                                    })
                            .setNegativeButton(
                                    getResources().getString(R.string.fortablet),
                                    (dialog, which) -> {
                                        PCWorx = false;
                                        Tablet = true;
                                        dialog.dismiss();
                                        Matisse.from(GridViewloadingPicker.this)
                                                .choose(MimeType.ofImage(), false)
                                                .countable(true)
                                                .capture(false)
                                                .maxSelectable(200)
                                                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new GlideEngine())
                                                .showSingleMediaType(true)
                                                .originalEnable(true)
                                                .maxOriginalSize(4)
                                                .autoHideToolbarOnSingleTap(true)
                                                .forResult(REQUEST_CODE_CHOOSE);
                                    })
                            .setNeutralButton(
                                    GridViewloadingPicker.this.getResources().getString(R.string.forpc), (dialog, which) -> {
                                        PCWorx = true;
                                        Tablet = false;
                                        dialog.dismiss();
                                        Matisse.from(GridViewloadingPicker.this)
                                                .choose(MimeType.ofImage(), false)
                                                .countable(true)
                                                .capture(false)
                                                .maxSelectable(200)
                                                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new GlideEngine())
                                                .showSingleMediaType(true)
                                                .originalEnable(true)
                                                .maxOriginalSize(4)
                                                .autoHideToolbarOnSingleTap(true)
                                                .forResult(REQUEST_CODE_CHOOSE);
                                    })
                            .setCancelable(true).show());
                }
            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // Any other request code or a non-OK result falls to the noimagespicked toast and
            // clears both flags.
            if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {

                // From here the PDF button replaces the pick button until the screen is reset.
                pdfbutton.setVisibility(View.VISIBLE);
                btn.setVisibility(View.GONE);

                // The same list object is used by the grid adapter, the long-press handler and the
                // PDF button, so removals in the grid change which pages get written.
                ArrayList<Uri> listOfArray = (ArrayList<Uri>) Matisse.obtainResult(data);

                GalleryAdapterPicker galleryAdapterPicker = new GalleryAdapterPicker(GridViewloadingPicker.this, listOfArray);

                runOnUiThread(() -> {
                    Longpress.setVisibility(View.VISIBLE);
                    ICback.setVisibility(View.VISIBLE);
                    IMGpdf.setVisibility(View.GONE);
                    gvGallery.setVisibility(View.VISIBLE);
                    gvGallery.setAdapter(galleryAdapterPicker);

                    // Vertical spacing and the top margin are set equal to the horizontal spacing,
                    // giving even gaps on all sides of the thumbnails.
                    gvGallery.setVerticalSpacing(gvGallery.getHorizontalSpacing());
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gvGallery.getLayoutParams();
                    mlp.setMargins(0, gvGallery.getHorizontalSpacing(), 0, 0);
                    // A long press removes item i and rebuilds the adapter from the shortened
                    // list. Returning false leaves the event unconsumed.
                    gvGallery.setOnItemLongClickListener((adapterView, view, i, l) -> {

                        listOfArray.remove(i);
                        GalleryAdapterPicker adapter = new GalleryAdapterPicker(GridViewloadingPicker.this, listOfArray);
                        gvGallery.setAdapter(adapter);

                        return false;
                    });


                });


                // Output folder foldermain/folderimagestopdf on external storage, created on
                // demand like the top-level folder in onCreate.
                String _Root = Environment.getExternalStorageDirectory() + java.io.File.separator + this.getResources().getString(R.string.foldermain) + java.io.File.separator + this.getResources().getString(R.string.folderimagestopdf) + java.io.File.separator;
                File file = new File(_Root);
                if (!file.exists()) {
                    file.mkdirs();
                    file.setExecutable(true);
                    file.setReadable(true);
                    file.setWritable(true);
                    MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
                }


                // The output name is fixed here, when the pick returns, not when the PDF button is
                // tapped. Tapping the button again in the same session reuses the path, and
                // FileOutputStream then replaces the earlier PDF.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String currentDateandTime = sdf.format(new Date());
                String _desPath = _Root + "PDF" + currentDateandTime + ".pdf";
                File pdfFilePath = new File(_desPath);

                // Checks the storage permission, then, with at least one image, shows the
                // page-progress bar and disables both buttons. It then decides from free internal
                // storage whether to render at once or warn first. Both paths run the same
                // render-and-merge sequence on a worker.
                pdfbutton.setOnClickListener(v -> {

                    // Read at tap time, so it reflects any long-press removals made since the
                    // pick.
                    int _size = listOfArray.size();

                    if (ContextCompat.checkSelfPermission(GridViewloadingPicker.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(GridViewloadingPicker.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(GridViewloadingPicker.this);
                            alert.setCancelable(true);
                            alert.setTitle(GridViewloadingPicker.this.getResources().getString(R.string.storagepermdialtitle));
                            alert.setMessage(GridViewloadingPicker.this.getResources().getString(R.string.storagetosavepdf));
                            alert.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                ActivityCompat.requestPermissions(GridViewloadingPicker.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            });

                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            ActivityCompat.requestPermissions(GridViewloadingPicker.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    } else {

                        // An empty list, after every image was removed by long presses, only shows
                        // a toast and clears the flags.
                        if (_size > 0) {

                            // The click handler already runs on the UI thread, so this block runs
                            // at once, before the storage check. The progress bar is therefore
                            // already showing if the warning dialog appears.
                            runOnUiThread(() -> {
                                progressDialogoh = new ProgressDialog(GridViewloadingPicker.this);
                                progressDialogoh.setMessage(getResources().getString(R.string.workingonit));
                                progressDialogoh.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialogoh.setIndeterminate(false);
                                progressDialogoh.setProgress(0);
                                // The bar's maximum is the number of selected images. An image
                                // that fails to decode never advances it.
                                progressDialogoh.setMax(listOfArray.size());
                                progressDialogoh.setCancelable(false);
                                progressDialogoh.show();

                                pdfbutton.setEnabled(false);
                                btn.setEnabled(false);
                            });


                            String _desPathFolder = File.separator + this.getResources().getString(R.string.foldermain) + File.separator + this.getResources().getString(R.string.folderimagestopdf) + File.separator;
                            // Temp one-page PDFs go under the app's own Documents directory.
                            // deleteCache removes that directory recursively, which clears any temp
                            // pages left over after the merge or on exit.
                            File desFolder = new File(GridViewloadingPicker.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + java.io.File.separator, _desPathFolder);
                            // Needed on every run because the previous run's deleteCache removed
                            // the whole Documents tree.
                            if (!desFolder.exists()) {
                                desFolder.mkdirs();
                                desFolder.setExecutable(true);
                                desFolder.setReadable(true);
                                desFolder.setWritable(true);
                            }
                            FilesArrayList = new ArrayList<>();
                            // Free bytes on the data partition converted to whole megabytes, e.g.
                            // 1,073,741,824 bytes give 1024.
                            long storage = getFreeInternalMemory() / 1024L / 1024L;
                            // Summed afresh before the check below reads it.
                            FilesSiez = 0;
                                // Runs on the UI thread, with one provider query per selected
                                // image.
                                for (int i = 0; i < listOfArray.size(); i++) {
                                    Uri uri = listOfArray.get(i);
                                    FilesSiez += (int) getFileSize(GridViewloadingPicker.this, uri);
                                }

                            // Rendering starts at once only when free space exceeds five times the
                            // summed size. Example: 40 images summing to 120 MB need more than 600
                            // MB free; with 500 MB free the warning dialog is shown instead.
                            if ((float) (((float) FilesSiez * 5.0)) < storage) {

                                // Worker for rendering and merging. Every view and dialog change
                                // inside it goes back through runOnUiThread.
                                AsyncTask.execute(() -> {
                                    for (int i = 0; i < listOfArray.size(); i++) {
                                        Uri uri = listOfArray.get(i);
                                        // Incremented before the decode is tried, so a failed
                                        // decode still uses up its number and later names keep
                                        // matching i + 1.
                                        pagescount++;
                                        String _desFileName;
                                        // Pads to four digits: i = 0 gives PDF0001, i = 9 gives
                                        // PDF0010, i = 99 gives PDF0100, and i = 999 gives
                                        // PDF1000. The branch is chosen from i but prints
                                        // pagescount; they agree only because pagescount starts
                                        // each run at 0.
                                        if (i < 9) {
                                            _desFileName = "PDF" + "000" + pagescount + ".pdf";
                                        } else if (i < 99) {
                                            _desFileName = "PDF" + "00" + pagescount + ".pdf";
                                        } else if (i < 999) {
                                            _desFileName = "PDF" + "0" + pagescount + ".pdf";
                                        } else {
                                            _desFileName = "PDF" + pagescount + ".pdf";
                                        }

                                        File file1 = new File(desFolder, _desFileName);

                                        Bitmap originalBitmap = null;
                                        // Below API level 27 getPhoto first shrinks the image to
                                        // screen width; from 27 on it is decoded at full
                                        // resolution.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                            originalBitmap = getPhoto(uri);
                                        } else {
                                            InputStream In = null;
                                            try {
                                                In = getContentResolver().openInputStream(uri);

                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inMutable = true;
                                                // If decoding fails, originalBitmap stays null and
                                                // the image is skipped, with no page and no progress
                                                // step.
                                                originalBitmap = BitmapFactory.decodeStream(In, null, options);

                                                if (In != null) {
                                                    In.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (originalBitmap != null) {

                                            final PdfDocument pdfDocument = new PdfDocument();
                                            Bitmap aux = null;
                                            // PCWorx table, judged on the decoded bitmap before
                                            // EXIF rotation. Sides up to 1024 go to a fixed box by
                                            // orientation (1280×960 landscape, 960×1280 portrait,
                                            // 1024×1024 square). Sides up to 9000 keep their size.
                                            // A larger side scales the whole image to 65%.
                                            if (PCWorx && !Tablet) {
                                                if (originalBitmap.getWidth() <= 9000 && originalBitmap.getHeight() <= 9000) {
                                                    if (originalBitmap.getWidth() <= 1024 && originalBitmap.getHeight() <= 1024) {


                                                        if (originalBitmap.getWidth() > originalBitmap.getHeight()) {

                                                            aux = getScaledBitmapexif(originalBitmap, 1280, 960, uri);

                                                        } else if (originalBitmap.getWidth() < originalBitmap.getHeight()) {

                                                            aux = getScaledBitmapexif(originalBitmap, 960, 1280, uri);

                                                        } else {

                                                            aux = getScaledBitmapexif(originalBitmap, 1024, 1024, uri);
                                                        }

                                                    } else {

                                                        aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), uri);

                                                    }
                                                } else {

                                                    // Example: 10000×7500 gives bounds 6500×4875, so the
                                                    // page image is 6500×4875 before rotation.
                                                    aux = getScaledBitmapexif(originalBitmap, (65 * originalBitmap.getWidth()) / 100, (65 * originalBitmap.getHeight()) / 100, uri);

                                                }

                                            } else if (!PCWorx && Tablet) {
                                                // Tablet table, banded by the larger side: up to
                                                // 1024 a fixed box, up to 2800 kept as is, up to
                                                // 3700 scaled to 70%, up to 4500 to 65%, beyond that
                                                // to a third. Example: 4000×3000 falls in the
                                                // 3700–4500 band and becomes 2600×1950.
                                                if (originalBitmap.getWidth() <= 4500 && originalBitmap.getHeight() <= 4500) {
                                                    if (originalBitmap.getWidth() <= 3700 && originalBitmap.getHeight() <= 3700) {
                                                        if (originalBitmap.getWidth() <= 2800 && originalBitmap.getHeight() <= 2800) {
                                                            if (originalBitmap.getWidth() <= 1024 && originalBitmap.getHeight() <= 1024) {
                                                                if (originalBitmap.getWidth() > originalBitmap.getHeight()) {

                                                                    aux = getScaledBitmapexif(originalBitmap, 1280, 960, uri);

                                                                } else if (originalBitmap.getWidth() < originalBitmap.getHeight()) {

                                                                    aux = getScaledBitmapexif(originalBitmap, 960, 1280, uri);

                                                                } else {

                                                                    aux = getScaledBitmapexif(originalBitmap, 1024, 1024, uri);
                                                                }

                                                            } else {

                                                                aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), uri);

                                                            }
                                                        } else {

                                                            aux = getScaledBitmapexif(originalBitmap, (70 * originalBitmap.getWidth()) / 100, (70 * originalBitmap.getHeight()) / 100, uri);

                                                        }
                                                    } else {

                                                        aux = getScaledBitmapexif(originalBitmap, (65 * originalBitmap.getWidth()) / 100, (65 * originalBitmap.getHeight()) / 100, uri);

                                                    }
                                                } else {

                                                    // Integer division, e.g. 6000×4500 gives 2000×1500.
                                                    aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth() / 3, originalBitmap.getHeight() / 3, uri);

                                                }
                                            } else {
                                                // Default table, used when neither flag alone is
                                                // set: the same bands as the Tablet table but with
                                                // 60%, 55% and a quarter. Example: 3200×2400 falls
                                                // in the 2800–3700 band and becomes 1920×1440.
                                                if (originalBitmap.getWidth() <= 4500 && originalBitmap.getHeight() <= 4500) {
                                                    if (originalBitmap.getWidth() <= 3700 && originalBitmap.getHeight() <= 3700) {
                                                        if (originalBitmap.getWidth() <= 2800 && originalBitmap.getHeight() <= 2800) {
                                                            if (originalBitmap.getWidth() <= 1024 && originalBitmap.getHeight() <= 1024) {
                                                                if (originalBitmap.getWidth() > originalBitmap.getHeight()) {

                                                                    aux = getScaledBitmapexif(originalBitmap, 1280, 960, uri);

                                                                } else if (originalBitmap.getWidth() < originalBitmap.getHeight()) {

                                                                    aux = getScaledBitmapexif(originalBitmap, 960, 1280, uri);

                                                                } else {

                                                                    aux = getScaledBitmapexif(originalBitmap, 1024, 1024, uri);
                                                                }


                                                            } else {

                                                                aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), uri);

                                                            }
                                                        } else {

                                                            aux = getScaledBitmapexif(originalBitmap, (60 * originalBitmap.getWidth()) / 100, (60 * originalBitmap.getHeight()) / 100, uri);

                                                        }
                                                    } else {

                                                        aux = getScaledBitmapexif(originalBitmap, (55 * originalBitmap.getWidth()) / 100, (55 * originalBitmap.getHeight()) / 100, uri);

                                                    }
                                                } else {

                                                    // Example: 8000×6000 gives 2000×1500.
                                                    aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth() / 4, originalBitmap.getHeight() / 4, uri);

                                                }
                                            }

                                            // The page is the final image plus a fixed frame: 57
                                            // points wider and 55 taller, with the image drawn at
                                            // (27, 25) one pixel per point. That leaves 30 on the
                                            // right and bottom. Example: a 2600×1950 image gives a
                                            // 2657×2005 page. The page number is the zero-based
                                            // index i.
                                            final PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(57 + aux.getWidth(), aux.getHeight() + 55, i).create();
                                            final PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                                            Canvas canvas = page.getCanvas();
                                            Paint paint = new Paint();
                                            paint.setColor(Color.BLACK);
                                            canvas.drawBitmap(aux, 27, 25, paint);


                                            pdfDocument.finishPage(page);

                                            // The file joins the merge list only after writeTo
                                            // succeeds, so a failed write drops that page without
                                            // stopping the run.
                                            try (FileOutputStream fileOutputStream = new FileOutputStream(file1)) {

                                                pdfDocument.writeTo(fileOutputStream);
                                                FilesArrayList.add(file1);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            // Closing releases the PdfDocument, and recycling both
                                            // bitmaps right after keeps memory bounded across up
                                            // to 200 images.
                                            pdfDocument.close();

                                            originalBitmap.recycle();
                                            aux.recycle();
                                            Runtime.getRuntime().gc();

                                            // progress is only touched on the UI thread, so the
                                            // increments posted from the worker are applied there
                                            // one at a time.
                                            runOnUiThread(() -> {
                                                progress++;
                                                progressDialogoh.setProgress(progress);
                                            });
                                        }
                                    }
                                    // Reset so the next run's names start at PDF0001 again.
                                    pagescount = 0;
                                    // Name order equals page order because of the four-digit
                                    // padding above.
                                    Collections.sort(FilesArrayList, new GridViewloadingPicker.nameComparator());

                                    // Swaps the page-count bar for the indeterminate saving dialog
                                    // before the merge starts.
                                    runOnUiThread(() -> {
                                        progress = 0;
                                        if (progressDialogoh != null) {
                                            progressDialogoh.setProgress(0);
                                            progressDialogoh.dismiss();
                                        }

                                        progressDialog = new ProgressDialog(GridViewloadingPicker.this);
                                        progressDialog.setMessage(getResources().getString(R.string.savingpdf));
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();

                                    });

                                    // iText merge: each temp PDF is opened with PdfReader, its
                                    // pages are appended through PdfSmartCopy, the reader is
                                    // closed and the temp file deleted. document.close() comes
                                    // before the try block closes the output stream, so the PDF is
                                    // finished while the stream is still open.
                                    Document document = new Document();
                                    boolean merged = false;
                                    try (FileOutputStream outputStream = new FileOutputStream(pdfFilePath)) {
                                        PdfCopy writer = new PdfSmartCopy(document, outputStream);

                                        document.open();
                                        for (File seperatefile : FilesArrayList) {
                                            PdfReader reader = new PdfReader(seperatefile.getPath());
                                            try {
                                                writer.addDocument(reader);
                                            } finally {
                                                reader.close();
                                            }
                                            seperatefile.delete();
                                            Runtime.getRuntime().gc();
                                        }
                                        document.close();
                                        // Only a merge that got through document.close() counts as
                                        // success, and only then are the flags cleared.
                                        merged = true;
                                        PCWorx = false;
                                        Tablet = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            if (document.isOpen())
                                                document.close();
                                        } catch (Exception ignored) {
                                        }

                                    }

                                    // deleteCache after the merge removes any temp pages the merge
                                    // loop did not delete.
                                    int appended = FilesArrayList.size();
                                    // Cleared after the count is taken. deleteCache runs on this
                                    // worker whether or not the merge worked, and a failed merge
                                    // then hands off to mergeFailed, which removes the partial
                                    // output.
                                    FilesArrayList.clear();
                                    deleteCache();
                                    if (!merged) {
                                        mergeFailed(pdfFilePath);
                                        return;
                                    }

                                    // Size of the finished PDF in megabytes for the report,
                                    // formatted with up to two decimals: 1,572,864 bytes show as
                                    // 1.5.
                                    String myFilePath = pdfFilePath.getAbsolutePath();
                                    File myTrueFile = new File(myFilePath);
                                    long length = myTrueFile.length();
                                    double fileSize = length / (1024.0 * 1024.0);

                                    DecimalFormat df = new DecimalFormat("#.##");

                                    runOnUiThread(() -> {

                                        if (progressDialog != null)
                                            progressDialog.dismiss();

                                        // The report dialog can't be cancelled. Either button
                                        // resets the screen to its empty state and re-enables both
                                        // buttons.
                                        new AlertDialog.Builder(GridViewloadingPicker.this).setTitle(getResources().getString(R.string.donewritingpdf))
                                                .setMessage(getResources().getString(R.string.pdfprop) + getResources().getString(R.string.imagesappended) + appended + getResources().getString(R.string.sizeonmemory) + df.format(fileSize) + getResources().getString(R.string.mb) + getResources().getString(R.string.doyouwvpdf))

                                                .setPositiveButton(getResources().getString(R.string.yes),
                                                        (dialog, which) -> {
                                                            Longpress.setVisibility(View.GONE);
                                                            ICback.setVisibility(View.INVISIBLE);
                                                            IMGpdf.setVisibility(View.VISIBLE);
                                                            gvGallery.setVisibility(View.GONE);
                                                            btn.setEnabled(true);
                                                            pdfbutton.setEnabled(true);
                                                            btn.setVisibility(View.VISIBLE);
                                                            pdfbutton.setVisibility(View.GONE);

                                                            Uri path;
                                                            try {
                                                                // FileProvider turns the file path into a content
                                                                // URI under this authority. If that throws, path
                                                                // stays null and no viewer is launched.
                                                                path = FileProvider.getUriForFile(GridViewloadingPicker.this, "com.org.jvp7.accumulator_pdfcreator.fileprovider", pdfFilePath);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                path = null;
                                                            }

                                                            if ((path != null) && pdfFilePath.exists()) {

                                                                Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();

                                                                MediaScannerConnection.scanFile(GridViewloadingPicker.this, new String[]{pdfFilePath.toString()}, null, null);

                                                                // ACTION_VIEW goes through a chooser, and the
                                                                // read-permission flag lets the chosen viewer open
                                                                // the content URI. With no viewer installed, a toast
                                                                // is shown instead.
                                                                GridViewloadingPicker.this.grantUriPermission(getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                                Intent intent = new Intent();
                                                                intent.setAction(Intent.ACTION_VIEW);
                                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                intent.setDataAndType(path, "application/pdf");
                                                                Intent chooser = Intent.createChooser(intent, "Open File");
                                                                try {
                                                                    startActivity(chooser);
                                                                } catch (android.content.ActivityNotFoundException ex) {

                                                                    Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.installviewer), Toast.LENGTH_LONG).show();
                                                                }
                                                            }

                                                        }).setNegativeButton(getResources().getString(R.string.no),
                                                        (dialog, which) -> {

                                                            Longpress.setVisibility(View.GONE);
                                                            ICback.setVisibility(View.INVISIBLE);
                                                            IMGpdf.setVisibility(View.VISIBLE);
                                                            gvGallery.setVisibility(View.GONE);
                                                            btn.setEnabled(true);
                                                            btn.setVisibility(View.VISIBLE);
                                                            pdfbutton.setEnabled(true);
                                                            pdfbutton.setVisibility(View.GONE);

                                                            Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();

                                                            // On No, the file is only rescanned so it shows up
                                                            // for other apps.
                                                            MediaScannerConnection.scanFile(GridViewloadingPicker.this, new String[]{pdfFilePath.toString()}, null, null);

                                                        }).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).show();
                                    });

                                });
                            } else {
                                // Warning path: reports available RAM in megabytes, from
                                // ActivityManager.MemoryInfo.availMem divided by 1,048,576, along
                                // with a suggested image count.
                                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                                if (activityManager != null)
                                    activityManager.getMemoryInfo(memoryInfo);

                                float available = memoryInfo.availMem / 1048576f;

                                String Aval = getResources().getString(R.string.availmemory, Integer.parseInt(String.valueOf((int) available)));

                                // overall = images × 80% of free storage ÷ (2 × summed size).
                                // Example: 50 images, 900 MB free and 200 MB summed give 50 × 720
                                // ÷ 400 = 90.
                                float size = ((storage * 80) / 100f);
                                int overall = (int) ((float) _size * size / (float) (FilesSiez * 2.0));

                                String m = getResources().getString(R.string.weadvone, Integer.parseInt(String.valueOf(overall)));

                                runOnUiThread(() -> {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(GridViewloadingPicker.this).setTitle(getResources().getString(R.string.toomanyimages));
                                    alertDialog.setMessage(Aval + getResources().getString(R.string.availmemoryscndph) + getResources().getString(R.string.availmemorythrdph) + _size + getResources().getString(R.string.availmemoryfrthph) + m);

                                    // Proceeding runs on a worker while the page-progress bar
                                    // opened before the check is still showing.
                                    alertDialog.setPositiveButton(R.string.okproceed, (dialog, which) -> {
                                        dialog.dismiss();
                                        AsyncTask.execute(() -> {
                                            // Repeats the direct path's render loop. A change to
                                            // naming, decoding or the scaling tables has to be
                                            // made in both copies to keep the two paths alike.
                                            for (int i = 0; i < listOfArray.size(); i++) {
                                                Uri uri = listOfArray.get(i);
                                                pagescount++;

                                                String _desFileName;
                                                if (i < 9) {
                                                    _desFileName = "PDF" + "000" + pagescount + ".pdf";
                                                } else if (i < 99) {
                                                    _desFileName = "PDF" + "00" + pagescount + ".pdf";
                                                } else if (i < 999) {
                                                    _desFileName = "PDF" + "0" + pagescount + ".pdf";
                                                } else {
                                                    _desFileName = "PDF" + pagescount + ".pdf";
                                                }

                                                // Same folder as desFolder in the direct path,
                                                // rebuilt here from the path string.
                                                File file1 = new File(GridViewloadingPicker.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + java.io.File.separator + _desPathFolder, _desFileName);


                                                Bitmap originalBitmap = null;
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                                                    originalBitmap = getPhoto(uri);
                                                } else {
                                                    InputStream In = null;
                                                    try {
                                                        In = getContentResolver().openInputStream(uri);

                                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                                        options.inMutable = true;
                                                        originalBitmap = BitmapFactory.decodeStream(In, null, options);

                                                        if (In != null) {
                                                            In.close();
                                                        }
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (originalBitmap != null) {

                                                    final PdfDocument pdfDocument = new PdfDocument();
                                                    Bitmap aux = null;
                                                    // Same PCWorx table as the direct path: fixed box up
                                                    // to 1024, kept size up to 9000, 65% beyond.
                                                    if (PCWorx && !Tablet) {
                                                        if (originalBitmap.getWidth() <= 9000 && originalBitmap.getHeight() <= 9000) {
                                                            if (originalBitmap.getWidth() <= 1024 && originalBitmap.getHeight() <= 1024) {

                                                                if (originalBitmap.getWidth() > originalBitmap.getHeight()) {

                                                                    aux = getScaledBitmapexif(originalBitmap, 1280, 960, uri);

                                                                } else if (originalBitmap.getWidth() < originalBitmap.getHeight()) {

                                                                    aux = getScaledBitmapexif(originalBitmap, 960, 1280, uri);

                                                                } else {

                                                                    aux = getScaledBitmapexif(originalBitmap, 1024, 1024, uri);
                                                                }

                                                            } else {

                                                                aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), uri);

                                                            }
                                                        } else {

                                                            aux = getScaledBitmapexif(originalBitmap, (65 * originalBitmap.getWidth()) / 100, (65 * originalBitmap.getHeight()) / 100, uri);

                                                        }

                                                    } else if (!PCWorx && Tablet) {
                                                        // Same Tablet bands as the direct path: box, kept,
                                                        // 70%, 65%, a third.
                                                        if (originalBitmap.getWidth() <= 4500 && originalBitmap.getHeight() <= 4500) {
                                                            if (originalBitmap.getWidth() <= 3700 && originalBitmap.getHeight() <= 3700) {
                                                                if (originalBitmap.getWidth() <= 2800 && originalBitmap.getHeight() <= 2800) {
                                                                    if (originalBitmap.getWidth() <= 1024 && originalBitmap.getHeight() <= 1024) {
                                                                        if (originalBitmap.getWidth() > originalBitmap.getHeight()) {

                                                                            aux = getScaledBitmapexif(originalBitmap, 1280, 960, uri);

                                                                        } else if (originalBitmap.getWidth() < originalBitmap.getHeight()) {

                                                                            aux = getScaledBitmapexif(originalBitmap, 960, 1280, uri);

                                                                        } else {

                                                                            aux = getScaledBitmapexif(originalBitmap, 1024, 1024, uri);
                                                                        }

                                                                    } else {

                                                                        aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), uri);

                                                                    }
                                                                } else {

                                                                    aux = getScaledBitmapexif(originalBitmap, (70 * originalBitmap.getWidth()) / 100, (70 * originalBitmap.getHeight()) / 100, uri);

                                                                }
                                                            } else {

                                                                aux = getScaledBitmapexif(originalBitmap, (65 * originalBitmap.getWidth()) / 100, (65 * originalBitmap.getHeight()) / 100, uri);

                                                            }
                                                        } else {

                                                            aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth() / 3, originalBitmap.getHeight() / 3, uri);

                                                        }
                                                    } else {
                                                        // Same default bands as the direct path: box, kept,
                                                        // 60%, 55%, a quarter.
                                                        if (originalBitmap.getWidth() <= 4500 && originalBitmap.getHeight() <= 4500) {
                                                            if (originalBitmap.getWidth() <= 3700 && originalBitmap.getHeight() <= 3700) {
                                                                if (originalBitmap.getWidth() <= 2800 && originalBitmap.getHeight() <= 2800) {
                                                                    if (originalBitmap.getWidth() <= 1024 && originalBitmap.getHeight() <= 1024) {
                                                                        if (originalBitmap.getWidth() > originalBitmap.getHeight()) {

                                                                            aux = getScaledBitmapexif(originalBitmap, 1280, 960, uri);

                                                                        } else if (originalBitmap.getWidth() < originalBitmap.getHeight()) {

                                                                            aux = getScaledBitmapexif(originalBitmap, 960, 1280, uri);

                                                                        } else {

                                                                            aux = getScaledBitmapexif(originalBitmap, 1024, 1024, uri);
                                                                        }


                                                                    } else {

                                                                        aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), uri);

                                                                    }
                                                                } else {

                                                                    aux = getScaledBitmapexif(originalBitmap, (60 * originalBitmap.getWidth()) / 100, (60 * originalBitmap.getHeight()) / 100, uri);

                                                                }
                                                            } else {

                                                                aux = getScaledBitmapexif(originalBitmap, (55 * originalBitmap.getWidth()) / 100, (55 * originalBitmap.getHeight()) / 100, uri);

                                                            }
                                                        } else {

                                                            aux = getScaledBitmapexif(originalBitmap, originalBitmap.getWidth() / 4, originalBitmap.getHeight() / 4, uri);

                                                        }
                                                    }

                                                    // Same page frame as the direct path: 57 points
                                                    // wider and 55 taller than the image, drawn at (27,
                                                    // 25).
                                                    final PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(57 + aux.getWidth(), aux.getHeight() + 55, i).create();
                                                    final PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                                                    Canvas canvas = page.getCanvas();
                                                    Paint paint = new Paint();
                                                    paint.setColor(Color.BLACK);
                                                    canvas.drawBitmap(aux, 27, 25, paint);


                                                    pdfDocument.finishPage(page);

                                                    try (FileOutputStream fileOutputStream = new FileOutputStream(file1)) {

                                                        pdfDocument.writeTo(fileOutputStream);
                                                        // As in the direct path, only successfully written
                                                        // pages enter the merge.
                                                        FilesArrayList.add(file1);

                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }

                                                    pdfDocument.close();

                                                    originalBitmap.recycle();
                                                    aux.recycle();
                                                    Runtime.getRuntime().gc();

                                                    runOnUiThread(() -> {
                                                        progress++;
                                                        progressDialogoh.setProgress(progress);
                                                    });

                                                }
                                            }
                                            // Reset so that padding and names line up again on the
                                            // next run.
                                            pagescount = 0;
                                            Collections.sort(FilesArrayList, new GridViewloadingPicker.nameComparator());
                                            runOnUiThread(() -> {
                                                progress = 0;
                                                if (progressDialogoh != null) {
                                                    progressDialogoh.setProgress(0);
                                                    progressDialogoh.dismiss();
                                                }

                                                progressDialog = new ProgressDialog(GridViewloadingPicker.this);
                                                progressDialog.setMessage(getResources().getString(R.string.savingpdf));
                                                progressDialog.setCancelable(false);
                                                progressDialog.show();

                                            });

                                            Document document = new Document();
                                            boolean merged = false;
                                            // Same iText merge as the direct path;
                                            // document.close() must stay inside the try, before
                                            // the stream closes.
                                            try (FileOutputStream outputStream = new FileOutputStream(pdfFilePath)) {
                                                PdfCopy writer = new PdfSmartCopy(document, outputStream);

                                                document.open();
                                                for (File seperatefile : FilesArrayList) {
                                                    PdfReader reader = new PdfReader(seperatefile.getPath());
                                                    try {
                                                        writer.addDocument(reader);
                                                    } finally {
                                                        reader.close();
                                                    }
                                                    seperatefile.delete();
                                                    Runtime.getRuntime().gc();
                                                }
                                                document.close();
                                                merged = true;
                                                PCWorx = false;
                                                Tablet = false;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                try {
                                                    if (document.isOpen())
                                                        document.close();
                                                } catch (Exception ignored) {
                                                }

                                            }

                                            int appended = FilesArrayList.size();
                                            // As in the direct path, the count is taken before
                                            // clearing, deleteCache always runs, and a failed
                                            // merge ends in mergeFailed.
                                            FilesArrayList.clear();
                                            deleteCache();
                                            if (!merged) {
                                                mergeFailed(pdfFilePath);
                                                return;
                                            }

                                            String myFilePath = pdfFilePath.getAbsolutePath();
                                            File myTrueFile = new File(myFilePath);
                                            long length = myTrueFile.length();
                                            double fileSize = length / (1024.0 * 1024.0);

                                            DecimalFormat df = new DecimalFormat("#.##");

                                            runOnUiThread(() -> {

                                                if (progressDialog != null)
                                                    progressDialog.dismiss();

                                                new AlertDialog.Builder(GridViewloadingPicker.this).setTitle(getResources().getString(R.string.donewritingpdf))
                                                        .setMessage(getResources().getString(R.string.pdfprop) + getResources().getString(R.string.imagesappended) + appended + getResources().getString(R.string.sizeonmemory) + df.format(fileSize) + getResources().getString(R.string.mb) + getResources().getString(R.string.doyouwvpdf))

                                                        .setPositiveButton(getResources().getString(R.string.yes),
                                                                (dialog1, which1) -> {
                                                                    Longpress.setVisibility(View.GONE);
                                                                    ICback.setVisibility(View.INVISIBLE);
                                                                    IMGpdf.setVisibility(View.VISIBLE);
                                                                    gvGallery.setVisibility(View.GONE);
                                                                    btn.setEnabled(true);
                                                                    pdfbutton.setEnabled(true);
                                                                    btn.setVisibility(View.VISIBLE);
                                                                    pdfbutton.setVisibility(View.GONE);

                                                                    // Content URI for the viewer through the same
                                                                    // FileProvider authority as the direct path.
                                                                    Uri path = FileProvider.getUriForFile(GridViewloadingPicker.this, "com.org.jvp7.accumulator_pdfcreator.fileprovider", pdfFilePath);

                                                                    if ((path != null) && pdfFilePath.exists()) {

                                                                        Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();

                                                                        MediaScannerConnection.scanFile(GridViewloadingPicker.this, new String[]{pdfFilePath.toString()}, null, null);

                                                                        GridViewloadingPicker.this.grantUriPermission(getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                                        Intent intent = new Intent();
                                                                        intent.setAction(Intent.ACTION_VIEW);
                                                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        intent.setDataAndType(path, "application/pdf");
                                                                        Intent chooser = Intent.createChooser(intent, "Open File");
                                                                        try {
                                                                            startActivity(chooser);
                                                                        } catch (android.content.ActivityNotFoundException ex) {

                                                                            Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.installviewer), Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }

                                                                }).setNegativeButton(getResources().getString(R.string.no),
                                                                (dialog1, which1) -> {

                                                                    // On No, the screen resets and the file is
                                                                    // rescanned, as in the direct path.
                                                                    Longpress.setVisibility(View.GONE);
                                                                    ICback.setVisibility(View.INVISIBLE);
                                                                    IMGpdf.setVisibility(View.VISIBLE);
                                                                    gvGallery.setVisibility(View.GONE);
                                                                    btn.setEnabled(true);
                                                                    btn.setVisibility(View.VISIBLE);
                                                                    pdfbutton.setEnabled(true);
                                                                    pdfbutton.setVisibility(View.GONE);

                                                                    Toast.makeText(GridViewloadingPicker.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();

                                                                    MediaScannerConnection.scanFile(GridViewloadingPicker.this, new String[]{pdfFilePath.toString()}, null, null);

                                                                }).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).show();
                                            });

                                        });

                                    }).setNegativeButton(getResources().getString(R.string.dont), (dialog, which) -> {
                                        // Declining happens before any page is rendered, so only
                                        // the open progress dialogs need dismissing; no temp files
                                        // exist yet.
                                        if (progressDialog != null)
                                            progressDialog.dismiss();

                                        if (progressDialogoh != null)
                                            progressDialogoh.dismiss();
                                        dialog.dismiss();
                                        // The tap disabled both buttons; declining hands them back.
                                        pdfbutton.setEnabled(true);
                                        btn.setEnabled(true);
                                    }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
                                });
                            }

                        } else {

                            // No images left: only a toast, and the buttons were never disabled on
                            // this branch.
                            Toast.makeText(GridViewloadingPicker.this, this.getResources().getString(R.string.noimagesfound), Toast.LENGTH_SHORT).show();
                            PCWorx = false;
                            Tablet = false;
                        }
                    }

                });

            } else {
                Toast.makeText(GridViewloadingPicker.this, this.getResources().getString(R.string.noimagespicked), Toast.LENGTH_LONG).show();
                PCWorx = false;
                Tablet = false;
            }
        } catch (Exception e) {

            // Catches exceptions thrown while handling the result on the UI thread. The lambdas
            // run later by the buttons and workers are not covered by it.
            Toast.makeText(GridViewloadingPicker.this, this.getResources().getString(R.string.somwrnguseanother), Toast.LENGTH_LONG).show();

        }
        // The superclass still receives the result after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Clears the cache and both flags, opens Determine with the same fade pair used on entry,
        // and finishes this activity.
        deleteCache();
        PCWorx = false;
        Tablet = false;
        startActivity(new Intent(getApplicationContext(), Determine.class));
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // deleteCache also runs here on the UI thread, so temp files go even when the activity
        // closes without a back press. After a back press it runs a second time on an already
        // emptied cache.
        deleteCache();
        PCWorx = false;
        Tablet = false;
        super.onDestroy();
    }

}
