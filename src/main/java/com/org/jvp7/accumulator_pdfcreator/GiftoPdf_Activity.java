/*
 * Lets the user pick one GIF, previews it with Glide, copies it into the app's external files
 * directory, and decodes its frames with GifDecoder into bitmaps. The frames can be shown in a
 * grid, written as one PDF page per frame, or saved as numbered JPEG files in shared storage.
 * Control runs from the Load button (permission check, then a content picker) to onActivityResult,
 * which checks free space and starts the preview. Once the preview is ready, it copies the GIF on
 * a Needle background thread into the field file. It also attaches the three action listeners,
 * which all read file and fill the shared list mGifBitmaps. Heavy work runs on background threads
 * and posts UI changes back with runOnUiThread; pressing back clears cached files and returns to
 * IMG_Worx.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.org.jvp7.accumulator_pdfcreator.gifanimengins.GifDecoder;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class GiftoPdf_Activity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult from the Load button and matched in
     * onActivityResult; results with any other code skip all GIF handling.
     */
    private final int PICK_IMAGE_SOLO = 11;
    /**
     * Frames decoded from the GIF, shared by the grid adapter, the PDF export and the image
     * export. Each decode replaces it with a fresh list, long-pressing a grid cell removes a
     * frame, and a finished export clears it.
     */
    private ArrayList<Bitmap> mGifBitmaps;
    private RelativeLayout GifRL;
    private RelativeLayout ExtractedRL;
    /**
     * Private copy of the picked GIF inside getExternalFilesDir(null). It stays null until the
     * background copy after a successful preview finishes. Every action checks that it exists, and
     * each export deletes it when done.
     */
    private File file;
    /**
     * Scratch slot for the frame being decoded in each loop iteration; its value is only
     * meaningful until it is added to mGifBitmaps.
     */
    private Bitmap bitmap;
    private ProgressBar GifProgressbar, GifLoadingProgressbar;
    private GridView gifGallery;
    private AppCompatImageView GifImageView;
    private Button Loadbtn, Arraying, SaveGifPdf, SaveGifImages;
    private ImageView logo1, logo2;
    private TextView imgworxcrop;
    private Gif_GalleryAdapter GifGalleryAdapter;
    /**
     * progressDialog is the plain spinner shown while frames are decoded for an export;
     * progressDialogoh is the horizontal bar that counts pages or images written, with its maximum
     * set to the frame count.
     */
    private ProgressDialog progressDialog, progressDialogoh;
    /**
     * Number of frames written so far in the running export. Background loops increment it, and
     * the lambdas posted to the UI thread read it to move progressDialogoh.
     */
    private int progress = 0;

    /**
     * Copies the picked content into dest in 1 KB chunks. When the resolver gives no stream or an
     * IOException occurs, the exception is only logged and dest is deleted, so callers find no
     * file rather than an empty or partial copy.
     */
    private void copyFileStream(File dest, Uri uri, Context context) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            if (null != is) {
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
            } else {
                dest.delete();
            }

        } catch (IOException e) {
            e.printStackTrace();
            dest.delete();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and follows symlinks, then
     * requires child to lie strictly below dir. The separator is appended so that a sibling does
     * not match: base "/x/files" accepts "/x/files/a.gif" but rejects "/x/files2/a.gif", and dir
     * itself is rejected. If canonicalisation throws, the method answers false, so the caller
     * skips the copy.
     */
    private boolean isInsideDir(File dir, File child) {
        try {
            String base = dir.getCanonicalPath();
            String target = child.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes depth-first: each child is removed recursively before dir itself, because
     * File.delete fails on a non-empty directory. It stops and returns false at the first child
     * that cannot be deleted, leaving the rest in place. A null or non-existent path also returns
     * false.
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
     * Cleans the app's external files area in two passes. The first deletes the immediate entries
     * of the root, such as copied GIFs. Non-empty subdirectories survive that pass because
     * File.delete does not recurse, so "Documents" and "temp_files" are then removed recursively.
     * Objects.requireNonNull throws if external storage is unavailable and getExternalFilesDir
     * returns null.
     */
    private void deleteCache() {
        File CashDir = getExternalFilesDir(null);
        String fileName = Objects.requireNonNull(CashDir).toString();
        File dir = new File(fileName);
        String[] children = dir.list();
        if (children != null) {
            for (String child : children) {
                new File(dir, child).delete();
            }
        }

        try {

            // Each subdirectory is deleted in its own try block, so a failure on "Documents" does
            // not stop the removal of "temp_files".
            File DirectorStore = getExternalFilesDir("Documents");
            deleteDir(DirectorStore);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }


        try {
            File DirectorStore = getExternalFilesDir("temp_files");
            deleteDir(DirectorStore);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }


    }

    /**
     * Returns a bare file name for uri. For content URIs it asks the resolver for the DISPLAY_NAME
     * column. If that yields nothing or throws, it falls back to the text after the last '/' of
     * uri.getPath(). For example, path "/storage/pics/anim.gif" gives "anim.gif", and a path with
     * no '/' is kept whole (cut is -1). The result can be null when the path is null.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (Objects.equals(uri.getScheme(), "content")) {
            try {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (result == null) {
            result = uri.getPath();
            int cut = 0;
            if (result != null) {
                cut = result.lastIndexOf('/');
            }
            if (cut != -1 && result != null) {
                result = result.substring(cut+1);
            }
        }

        return result;
    }

    /**
     * Returns the size in megabytes, computed as bytes/1024/1024; for example 3,145,728 bytes
     * gives 3.0. It first reads the SIZE column of the resolver query. When no cursor is returned
     * or that gives 0, it falls back to the length of an AssetFileDescriptor opened for reading.
     * An IOException leaves whatever value was reached, possibly 0.
     */
    private float getFileSize(Context context, Uri uri) {
        float fileSize = 0;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                // The division is done in float, so sizes under 1 MB keep their fraction: 524,288
                // bytes gives 0.5 rather than 0.
                fileSize = (float) (cursor.getLong(sizeIndex) / 1024.0f) / 1024.0f;


                cursor.close();
            }
            if (fileSize == 0) {
                AssetFileDescriptor fileInfo = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fileInfo != null) {
                    fileSize = (float) (fileInfo.getLength() / 1024.f) / 1024.f;
                    fileInfo.close();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Free bytes on the data partition, which is the figure onActivityResult compares against
     * three times the GIF size.
     */
    private long getFreeInternalMemory() {
        return getFreeMemory(Environment.getDataDirectory());
    }

    /**
     * Multiplies available blocks by block size in long arithmetic; for example 1,000,000 blocks
     * of 4,096 bytes gives 4,096,000,000 bytes.
     */
    private long getFreeMemory(File path) {
        StatFs statFs = new StatFs(path.getAbsolutePath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Fits the bitmap inside a bitmapWidth by bitmapHeight box with ScaleToFit.CENTER, which
     * applies one uniform scale and keeps the aspect ratio. For example, a 5200×2600 frame in a
     * 2600×2600 box is scaled by 0.5 to 2600×1300. Passing the bitmap's own size gives scale 1.
     * The filter flag is false, so pixels are sampled without smoothing.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
        Matrix m = new Matrix();

        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, bitmapWidth, bitmapHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * Leaves Load usable and greys out the three actions. It runs at start, when returning to the
     * logo screen and while frames are being decoded.
     */
    private void setbuttonsdisabled() {
        Loadbtn.setEnabled(true);
        Arraying.setEnabled(false);
        Arraying.setTextColor(ContextCompat.getColor(GiftoPdf_Activity.this, R.color.grey));
        SaveGifPdf.setEnabled(false);
        SaveGifPdf.setTextColor(ContextCompat.getColor(GiftoPdf_Activity.this, R.color.grey));
        SaveGifImages.setEnabled(false);
        SaveGifImages.setTextColor(ContextCompat.getColor(GiftoPdf_Activity.this, R.color.grey));
    }

    /**
     * Enables all four buttons and restores white text, undoing setbuttonsdisabled.
     */
    private void setbuttonsenabled() {
        Loadbtn.setEnabled(true);
        Arraying.setEnabled(true);
        Arraying.setTextColor(ContextCompat.getColor(GiftoPdf_Activity.this, R.color.white));
        SaveGifPdf.setEnabled(true);
        SaveGifPdf.setTextColor(ContextCompat.getColor(GiftoPdf_Activity.this, R.color.white));
        SaveGifImages.setEnabled(true);
        SaveGifImages.setTextColor(ContextCompat.getColor(GiftoPdf_Activity.this, R.color.white));
    }

    /**
     * The logo screen, the GIF preview panel and the extracted-frames panel are shown one at a
     * time; these three methods switch between them. This one shows the frame grid.
     */
    private void showExtRL() {
        ExtractedRL.setVisibility(View.VISIBLE);
        logo1.setVisibility(View.GONE);
        logo2.setVisibility(View.GONE);
        imgworxcrop.setVisibility(View.GONE);
        GifRL.setVisibility(View.GONE);
    }

    /**
     * Shows the animated preview panel and hides the logo screen and the frame grid.
     */
    private void showGifRL() {
        GifRL.setVisibility(View.VISIBLE);
        logo1.setVisibility(View.GONE);
        logo2.setVisibility(View.GONE);
        imgworxcrop.setVisibility(View.GONE);
        ExtractedRL.setVisibility(View.GONE);
    }

    /**
     * Returns to the start screen and detaches the grid adapter. Once the adapter is gone,
     * getChildCount() is 0, so a later export falls into the branch that decodes the GIF again.
     */
    private void showLogo() {
        if (gifGallery != null) {
            gifGallery.removeAllViewsInLayout();
            gifGallery.setAdapter(null);
        }
        logo1.setVisibility(View.VISIBLE);
        logo2.setVisibility(View.VISIBLE);
        imgworxcrop.setVisibility(View.VISIBLE);
        GifRL.setVisibility(View.GONE);
        ExtractedRL.setVisibility(View.GONE);
        setbuttonsdisabled();
    }


    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result from the GIF picker is handled; anything else goes straight to
        // super.
        if (requestCode == PICK_IMAGE_SOLO && resultCode == RESULT_OK) {

            if (data != null && data.getData() != null) {

                Uri mImageUri = data.getData();
                // Needs three times the GIF size to fit in 90% of free internal space. For
                // example, a 20 MB GIF needs 60 MB; with 50 MB free the limit is 45 MB, so the
                // pick is rejected.
                float fileSize = getFileSize(GiftoPdf_Activity.this, mImageUri);
                long freeMemoryCheck = getFreeInternalMemory();
                float freeMemoryCheckinMB = (freeMemoryCheck / 1024.0f) / 1024.0f;
                float inMBcheck = fileSize * 3.0f;

                // Only proceed when three times the GIF size fits into 90% of the free internal space
                if ((inMBcheck < ((90.0f * freeMemoryCheckinMB) / 100.0f))) {

                    // Clears everything left from the previous GIF before loading the new one:
                    // grid views, the old private copy, the frame list and the progress count.
                    gifGallery.removeAllViewsInLayout();
                    gifGallery.setAdapter(null);
                    if (file != null) {
                        if (file.exists()) {
                            file.delete();
                        }
                        file = null;
                    }

                    if (mGifBitmaps != null) {
                        mGifBitmaps.clear();
                    }
                    mGifBitmaps = new ArrayList<>();
                    progress = 0;
                    showGifRL();
                    GifLoadingProgressbar.setVisibility(View.VISIBLE);

                    try {
                        // Both Glide caches are bypassed, so the preview is read fresh from the
                        // URI. Returning false from both callbacks lets Glide go on with its
                        // default handling, which includes setting the drawable into GifImageView.
                        // On failure nothing here hides the loading bar or sets file.
                        Glide.with(GiftoPdf_Activity.this).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).load(mImageUri).listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The buttons are enabled before the background copy finishes. An
                                // action pressed too early finds file null or missing and shows
                                // the deviceisslow toast instead of running.
                                GifLoadingProgressbar.setVisibility(View.GONE);
                                setbuttonsenabled();
                                Needle.onBackgroundThread().execute(() -> {
                                    String Path;
                                    String filename = getFileName(mImageUri);
                                    File CashDir = getExternalFilesDir(null);
                                    Path = Objects.requireNonNull(CashDir).toString();
                                    // Only the last name component of the display name is kept, so
                                    // any path segments inside it are dropped. String.valueOf
                                    // turns a null name into "null". isInsideDir then confirms
                                    // that the result still sits inside the cache directory before
                                    // anything is written.
                                    File namefile = new File(Path + File.separator + new File(String.valueOf(filename)).getName());
                                    if (!isInsideDir(CashDir, namefile)) {
                                        return;
                                    }
                                    copyFileStream(namefile, mImageUri, GiftoPdf_Activity.this);
                                    // Set only after the copy returns. If the copy failed,
                                    // copyFileStream has deleted the destination, so the later
                                    // file.exists() checks fail.
                                    file = namefile;
                                });

                                return false;
                            }
                        }).into(GifImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The message reports twice the required space; for example, a 20 MB GIF needs
                    // 60 MB and the toast shows 120.0.
                    runOnUiThread(() -> Toast.makeText(GiftoPdf_Activity.this, getResources().getString(R.string.wonttolerate) + (float) (inMBcheck * 2.0f) + getResources().getString(R.string.mb), Toast.LENGTH_LONG).show());
                }
                // These listeners are reattached on every picker result that has data, including
                // one rejected for size. Each attachment replaces the previous listener, and all
                // three read the current value of file when pressed.
                Arraying.setOnClickListener(v -> {
                    if (mGifBitmaps != null) {
                        mGifBitmaps.clear();
                    }
                    mGifBitmaps = new ArrayList<>();
                    // Frames are decoded on a background thread, and panel, progress and button
                    // changes are posted to the UI thread first. Buttons stay disabled until the
                    // grid adapter has been set.
                    Needle.onBackgroundThread().execute(() -> {
                        if (file != null && file.exists()) {
                            runOnUiThread(() -> {
                                showExtRL();
                                GifProgressbar.setVisibility(View.VISIBLE);
                                GifImageView.refreshDrawableState();
                                setbuttonsdisabled();
                            });
                            try {
                                InputStream gifStream = new FileInputStream(file);
                                GifDecoder d = new GifDecoder();
                                // The whole private copy is handed to the decoder, along with the
                                // file length cast to int.
                                d.read(gifStream, (int) file.length());

                                int n = d.getFrameCount();
                                // For each of the n frames the decoder is advanced and the frame
                                // is taken through Bitmap.createBitmap before it is stored.
                                for (int i = 0; i < n; i++) {
                                    d.advance();
                                    bitmap = Bitmap.createBitmap(d.getNextFrame());
                                    // Caps both sides at 2600 pixels; for example, a 3000×1500
                                    // frame becomes 2600×1300. Smaller frames are stored
                                    // unchanged.
                                    if (bitmap.getWidth() > 2600 || bitmap.getHeight() > 2600) {
                                        bitmap = getScaledBitmap(bitmap, 2600, 2600);
                                    }
                                    if (bitmap != null) {
                                        mGifBitmaps.add(bitmap);
                                    }

                                }
                                gifStream.close();
                                // The adapter is given the same list object, so later removals
                                // from mGifBitmaps are seen by anything holding that reference.
                                GifGalleryAdapter = new Gif_GalleryAdapter(this, mGifBitmaps);

                                runOnUiThread(() -> {
                                    gifGallery.setAdapter(GifGalleryAdapter);
                                    gifGallery.setFastScrollEnabled(true);
                                    // Makes the vertical gap equal the horizontal gap and adds a
                                    // top margin of the same size.
                                    gifGallery.setVerticalSpacing(gifGallery.getHorizontalSpacing());
                                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gifGallery.getLayoutParams();
                                    mlp.setMargins(0, gifGallery.getHorizontalSpacing(), 0, 0);
                                    GifProgressbar.setVisibility(View.GONE);
                                    setbuttonsenabled();
                                    // A long press removes that frame from the shared list and
                                    // rebuilds the adapter. Because the exports reuse the list
                                    // while this panel is visible, removed frames are left out of
                                    // the PDF and the images.
                                    gifGallery.setOnItemLongClickListener((parent, view, position, id) -> {
                                        mGifBitmaps.remove(position);
                                        Gif_GalleryAdapter SGalleryAdapter = new Gif_GalleryAdapter(this, mGifBitmaps);
                                        gifGallery.setAdapter(SGalleryAdapter);
                                        return false;
                                    });
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(() ->
                            {
                                Toast.makeText(GiftoPdf_Activity.this, getResources().getString(R.string.deviceisslow),
                                        Toast.LENGTH_LONG).show();
                            });
                        }
                    });
                });

                SaveGifPdf.setOnClickListener(view -> Needle.onBackgroundThread().execute(() -> {
                    // Decodes the GIF only when the frame grid is not on screen; otherwise the
                    // list already shown, including any removals, is exported as is.
                    if (ExtractedRL.getVisibility() != View.VISIBLE && gifGallery.getChildCount() == 0) {
                        if (mGifBitmaps != null) {
                            mGifBitmaps.clear();
                        }
                        mGifBitmaps = new ArrayList<>();

                        if (file != null && file.exists()) {
                            runOnUiThread(() -> {
                                setbuttonsdisabled();
                                showExtRL();
                                progressDialog = new ProgressDialog(GiftoPdf_Activity.this);
                                progressDialog.setMessage(getResources().getString(R.string.workingonit));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            });

                            InputStream gifStream1 = null;
                            try {
                                // If the copy cannot be opened, the stack trace is printed and
                                // gifStream1 stays null.
                                gifStream1 = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            GifDecoder da = new GifDecoder();
                            da.read(gifStream1, (int) file.length());

                            int n = da.getFrameCount();
                            for (int i = 0; i < n; i++) {

                                da.advance();
                                bitmap = Bitmap.createBitmap(da.getNextFrame());
                                if (bitmap.getWidth() > 2600 || bitmap.getHeight() > 2600) {
                                    bitmap = getScaledBitmap(bitmap, 2600, 2600);
                                }
                                if (bitmap != null) {
                                    mGifBitmaps.add(bitmap);
                                }

                            }
                            try {
                                if (gifStream1 != null) {
                                    gifStream1.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            GifGalleryAdapter = new Gif_GalleryAdapter(this, mGifBitmaps);

                            runOnUiThread(() -> {
                                gifGallery.setAdapter(GifGalleryAdapter);
                                gifGallery.setFastScrollEnabled(true);
                                gifGallery.setVerticalSpacing(gifGallery.getHorizontalSpacing());
                                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gifGallery.getLayoutParams();
                                mlp.setMargins(0, gifGallery.getHorizontalSpacing(), 0, 0);


                            });


                        }
                    }
                    // PDF export: one page per frame, written under shared storage. Any exception
                    // sends control to the cleanup catch at the end of this block.
                    if (file != null && file.exists()) {
                        progress = 0;
                        PDDocument Doc = null;
                        try {
                            // Swaps the decode spinner for a bar whose maximum is the frame count
                            // when this lambda runs on the UI thread.
                            runOnUiThread(() -> {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                progressDialogoh = new ProgressDialog(GiftoPdf_Activity.this);
                                progressDialogoh.setMessage(getResources().getString(R.string.workingonit));
                                progressDialogoh.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialogoh.setIndeterminate(false);
                                progressDialogoh.setProgress(0);
                                progressDialogoh.setMax(mGifBitmaps.size());
                                progressDialogoh.setCancelable(false);
                                progressDialogoh.show();
                            });
                            Doc = new PDDocument();

                            for (int i = 0; i < mGifBitmaps.size(); i++) {
                                progress++;
                                // Each page measures exactly the frame's pixel size in PDF points;
                                // for example, an 800×600 frame gets an 800×600 pt page.
                                PDRectangle rectangle = new PDRectangle(mGifBitmaps.get(i).getWidth(), mGifBitmaps.get(i).getHeight());
                                PDPage mPDPage = new PDPage(rectangle);
                                Doc.addPage(mPDPage);
                                PDPageContentStream mPDPageContentStream = null;
                                try {
                                    mPDPageContentStream = new PDPageContentStream(Doc, mPDPage);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                PDImageXObject pdImageXObject = null;
                                ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
                                // Each frame is JPEG-encoded at quality 100 and decoded back as a
                                // mutable bitmap, and JPEGFactory embeds that bitmap in the
                                // document. If decoding returns null, no image object is made and
                                // the page is left blank.
                                mGifBitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 100, bytearroutstream);
                                InputStream inputStream = new ByteArrayInputStream(bytearroutstream.toByteArray());

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = true;
                                Bitmap Imu = BitmapFactory.decodeStream(inputStream, null, options);
                                bytearroutstream.close();
                                inputStream.close();

                                if (Imu != null) {
                                    try {
                                        pdImageXObject = JPEGFactory.createFromImage(Doc, Imu);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Drawing at the origin at natural size fills the page, since the
                                // page matches the frame. The content stream is closed and the
                                // page's bitmaps are recycled before the next frame.
                                if (mPDPageContentStream != null && pdImageXObject != null) {
                                    try {
                                        mPDPageContentStream.drawImage(pdImageXObject, 0, 0);
                                        mPDPageContentStream.close();
                                        pdImageXObject.getImage().recycle();
                                        Imu.recycle();
                                        Runtime.getRuntime().gc();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }


                                }
                                // The UI update reads the shared counter when it runs, so it may
                                // show a value already moved on by the loop.
                                runOnUiThread(() -> progressDialogoh.setProgress(progress));


                            }

                            // Output folder is foldermain/foldergiftopdf under the external
                            // storage root. It is created and scanned only the first time, so the
                            // folder appears to media browsers.
                            String pdfdir = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.foldergiftopdf) + File.separator;
                            File folder = new File(pdfdir);
                            if (!folder.exists()) {
                                folder.mkdirs();
                                folder.setExecutable(true);
                                folder.setReadable(true);
                                folder.setWritable(true);
                                MediaScannerConnection.scanFile(GiftoPdf_Activity.this, new String[]{folder.toString()}, null, null);
                            }

                            // Named after the private copy; for example, "anim.gif" gives
                            // "PDF_GIF_anim.gif.pdf". FileOutputStream truncates, so exporting the
                            // same GIF again replaces the earlier PDF.
                            String pdfname = "PDF_GIF_" + file.getName() + ".pdf";
                            String pdf = pdfdir + pdfname;
                            File pdffile = new File(pdf);
                            FileOutputStream streamo = null;
                            try {
                                streamo = new FileOutputStream(pdffile);
                                Doc.save(streamo);
                                streamo.close();
                                Doc.close();
                                // Deleting the private copy after saving means any further action
                                // needs a new pick.
                                file.delete();
                                Runtime.getRuntime().gc();

                            } catch (IOException e) {
                                e.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (progressDialogoh != null) {
                                    progressDialogoh.dismiss();
                                }
                                // Rethrows after dismissing the dialogs, so the outer catch still
                                // deletes the copy, clears caches and returns to the logo screen.
                                throw e;
                            } finally {
                                if (streamo != null) {
                                    try {
                                        streamo.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // On success, both dialogs are closed and a confirmation is shown. The
                            // PDF is passed to the media scanner when OK is tapped, and the screen
                            // resets to the logo with an empty frame list.
                            runOnUiThread(() -> {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (progressDialogoh != null) {
                                    progressDialogoh.dismiss();
                                }
                                new AlertDialog.Builder(GiftoPdf_Activity.this).setTitle(getResources().getString(R.string.donedot)).setMessage(getResources().getString(R.string.findurpdfinacc)).setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                    {

                                        dialog.dismiss();
                                        MediaScannerConnection.scanFile(GiftoPdf_Activity.this, new String[]{pdffile.toString()}, null, null);
                                    }
                                }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_info).show();
                                mGifBitmaps.clear();
                                showLogo();
                                progress = 0;
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                            file.deleteOnExit();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (progressDialogoh != null) {
                                progressDialogoh.dismiss();
                            }
                            if (Doc != null) {
                                try {
                                    Doc.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            AsyncTask.execute(this::deleteCache);
                            runOnUiThread(this::showLogo);
                        }

                    } else {
                        // Reached when no usable private copy exists, for example when the
                        // background copy has not finished or was skipped.
                        runOnUiThread(() ->
                        {
                            Toast.makeText(GiftoPdf_Activity.this, getResources().getString(R.string.deviceisslow),
                                    Toast.LENGTH_LONG).show();
                        });
                    }

                }));

                SaveGifImages.setOnClickListener(view -> Needle.onBackgroundThread().execute(() -> {
                    // Same decode step as the PDF export: the GIF is decoded again only when the
                    // grid is not on screen.
                    if (ExtractedRL.getVisibility() != View.VISIBLE && gifGallery.getChildCount() == 0) {
                        if (mGifBitmaps != null) {
                            mGifBitmaps.clear();
                        }
                        mGifBitmaps = new ArrayList<>();
                        if (file != null && file.exists()) {
                            runOnUiThread(() -> {
                                setbuttonsdisabled();
                                showExtRL();
                                progressDialog = new ProgressDialog(GiftoPdf_Activity.this);
                                progressDialog.setMessage(getResources().getString(R.string.workingonit));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            });

                            InputStream gifStream1 = null;
                            try {
                                gifStream1 = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            GifDecoder da = new GifDecoder();
                            da.read(gifStream1, (int) file.length());

                            int n = da.getFrameCount();
                            for (int i = 0; i < n; i++) {

                                da.advance();
                                bitmap = Bitmap.createBitmap(da.getNextFrame());
                                if (bitmap.getWidth() > 2600 || bitmap.getHeight() > 2600) {
                                    bitmap = getScaledBitmap(bitmap, 2600, 2600);
                                }
                                if (bitmap != null) {
                                    mGifBitmaps.add(bitmap);
                                }
                            }

                            try {
                                if (gifStream1 != null) {
                                    gifStream1.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            GifGalleryAdapter = new Gif_GalleryAdapter(this, mGifBitmaps);

                            runOnUiThread(() -> {
                                gifGallery.setAdapter(GifGalleryAdapter);
                                gifGallery.setFastScrollEnabled(true);
                                gifGallery.setVerticalSpacing(gifGallery.getHorizontalSpacing());
                                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gifGallery.getLayoutParams();
                                mlp.setMargins(0, gifGallery.getHorizontalSpacing(), 0, 0);

                            });
                        }

                    }

                    // Image export: each frame is written as a JPEG under
                    // foldermain/foldergifimages in shared storage, with a horizontal progress
                    // bar.
                    if (file != null && file.exists()) {
                        progress = 0;
                        try {
                            runOnUiThread(() -> {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                progressDialogoh = new ProgressDialog(GiftoPdf_Activity.this);
                                progressDialogoh.setMessage(getResources().getString(R.string.workingonit));
                                progressDialogoh.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialogoh.setIndeterminate(false);
                                progressDialogoh.setProgress(0);
                                progressDialogoh.setMax(mGifBitmaps.size());
                                progressDialogoh.setCancelable(false);
                                progressDialogoh.show();
                            });
                            String DOCSFOLDER_SPECIAL = Environment.getExternalStorageDirectory().toString();
                            File Maindirectory = new File(DOCSFOLDER_SPECIAL + File.separator + getResources().getString(R.string.foldermain) + File.separator);
                            File imagesdirectory = new File(Maindirectory, getResources().getString(R.string.foldergifimages) + File.separator);
                            if (!imagesdirectory.exists()) {
                                imagesdirectory.mkdirs();
                                imagesdirectory.setExecutable(true);
                                imagesdirectory.setReadable(true);
                                imagesdirectory.setWritable(true);
                                MediaScannerConnection.scanFile(GiftoPdf_Activity.this, new String[]{Maindirectory.toString(), imagesdirectory.toString()}, null, null);
                            }
                            String fname = file.getName();
                            for (int i = 0; i < mGifBitmaps.size(); i++) {
                                progress++;

                                int width = mGifBitmaps.get(i).getWidth();
                                int height = mGifBitmaps.get(i).getHeight();
                                ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
                                mGifBitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 100, bytearroutstream);
                                InputStream inputStream = new ByteArrayInputStream(bytearroutstream.toByteArray());

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = true;
                                Bitmap Imu = BitmapFactory.decodeStream(inputStream, null, options);
                                bytearroutstream.close();
                                inputStream.close();

                                String filename;
                                // File names use the first three characters of the copy's name
                                // plus a three-digit frame number. For "anim.gif": i=0 gives
                                // "ani_001_Image.jpg", i=9 gives "ani_010_Image.jpg", i=99 gives
                                // "ani_100_Image.jpg" and i=999 gives "ani_1000_Image.jpg". Names
                                // of three characters or fewer are used whole, so "ab" gives
                                // "ab_001_Image.jpg".
                                if (fname.length() > 3) {
                                    if (i < 9) {
                                        filename = fname.substring(0, 3) + "_00" + (i + 1) + "_Image.jpg";
                                    } else if (i < 99) {
                                        filename = fname.substring(0, 3) + "_0" + (i + 1) + "_Image.jpg";
                                    } else {
                                        filename = fname.substring(0, 3) + "_" + (i + 1) + "_Image.jpg";
                                    }
                                } else {
                                    if (i < 9) {
                                        filename = fname + "_00" + (i + 1) + "_Image.jpg";
                                    } else if (i < 99) {
                                        filename = fname + "_0" + (i + 1) + "_Image.jpg";
                                    } else {
                                        filename = fname + "_" + (i + 1) + "_Image.jpg";
                                    }

                                }
                                // An existing file of the same name is overwritten, so GIFs whose
                                // names share their first three characters write over each other's
                                // images. If the stream cannot be opened, fos stays null and the
                                // trace is printed.
                                File IMGFile = new File(imagesdirectory, filename);
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(IMGFile);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Writes a JPEG at quality 100, then flushes, closes and recycles
                                // the scaled copy. Each file is passed to the media scanner so
                                // that gallery apps list it.
                                if (Imu != null) {
                                    Bitmap scimg = getScaledBitmap(Imu, width, height);
                                    scimg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    if (fos != null) {
                                        try {
                                            fos.flush();
                                            fos.close();
                                            scimg.recycle();
                                            Runtime.getRuntime().gc();
                                            MediaScannerConnection.scanFile(GiftoPdf_Activity.this, new String[]{IMGFile.toString()}, null, null);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                runOnUiThread(() -> progressDialogoh.setProgress(progress));


                            }
                            // The counter and the list are reset here, before the posted UI code
                            // runs; the dialogs are then dismissed and the screen returns to the
                            // logo.
                            progress = 0;
                            mGifBitmaps.clear();
                            runOnUiThread(() -> {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (progressDialogoh != null) {
                                    progressDialogoh.dismiss();
                                }
                                showLogo();
                                new AlertDialog.Builder(GiftoPdf_Activity.this).setTitle(getResources().getString(R.string.donedot)).setMessage(getResources().getString(R.string.findurimages)).setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                    {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_info).show();

                            });

                            // Deletes the private copy once all images are written.
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                            file.deleteOnExit();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            runOnUiThread(() -> {
                                if (progressDialogoh != null) {
                                    progressDialogoh.dismiss();
                                }
                            });
                            AsyncTask.execute(this::deleteCache);

                        }

                    } else {
                        runOnUiThread(() ->
                        {
                            Toast.makeText(GiftoPdf_Activity.this, getResources().getString(R.string.deviceisslow),
                                    Toast.LENGTH_LONG).show();
                        });
                    }
                }));
            }
        }
        // Called for every result, after any GIF handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onBackPressed() {

        // Drops the frame references, then clears app cache files and Glide's disk cache on a
        // background thread. Glide's clearDiskCache must not run on the main thread. Afterwards it
        // opens IMG_Worx with a fade and finishes this activity.
        if (mGifBitmaps != null) {
            mGifBitmaps.clear();
        }
        AsyncTask.execute(() -> {
            deleteCache();
            try {
                Glide.get(GiftoPdf_Activity.this).clearDiskCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        startActivity(new Intent(GiftoPdf_Activity.this, IMG_Worx.class));
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        super.onBackPressed();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Portrait is fixed, and the status and navigation bars are recoloured with system-bar
        // backgrounds drawn by the window.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.status));
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.navigation));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_gifto_pdf);

        Loadbtn = findViewById(R.id.loadbtn);
        Arraying = findViewById(R.id.arraying);
        SaveGifPdf = findViewById(R.id.creatpsave);
        SaveGifImages = findViewById(R.id.giimsave);
        logo1 = findViewById(R.id.imageViewstart);
        logo2 = findViewById(R.id.imageView6);
        imgworxcrop = findViewById(R.id.img_pdf);
        GifRL = findViewById(R.id.gifln);
        ExtractedRL = findViewById(R.id.extractedln);
        GifImageView = findViewById(R.id.gifimageview);
        GifLoadingProgressbar = findViewById(R.id.gifloadprogbar);
        // Both progress bars start hidden; the preview and extraction paths show them when work
        // starts.
        GifLoadingProgressbar.setVisibility(View.GONE);
        GifProgressbar = findViewById(R.id.gifprogbar);
        GifProgressbar.setVisibility(View.GONE);
        gifGallery = findViewById(R.id.gifgridview);

        if (mGifBitmaps != null) {
            mGifBitmaps.clear();
        }
        // The activity starts with an empty frame list and only Load enabled, until a GIF preview
        // succeeds.
        mGifBitmaps = new ArrayList<>();

        setbuttonsdisabled();

        Loadbtn.setOnClickListener(v -> {
            final int PERMISSION_REQUEST_CODE = 1;
            // Picking requires WRITE_EXTERNAL_STORAGE. When a rationale is due, a dialog explains
            // the need and asks for the permission on "yes"; otherwise the permission is requested
            // directly. Either way, this tap does not open the picker.
            if (ContextCompat.checkSelfPermission(GiftoPdf_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(GiftoPdf_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(GiftoPdf_Activity.this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    builder.setMessage(getResources().getString(R.string.storagepermexplain));
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> ActivityCompat.requestPermissions(GiftoPdf_Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE));
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(GiftoPdf_Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                }
            } else {

                // Glide's disk cache is cleared in the background before a new pick, which keeps
                // earlier images out of the cache.
                Needle.onBackgroundThread().execute(() -> {
                    try {
                        Glide.get(GiftoPdf_Activity.this).clearDiskCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // Asks for a single GIF through ACTION_GET_CONTENT wrapped in a chooser; the
                // result arrives in onActivityResult with PICK_IMAGE_SOLO.
                Intent imageintent = new Intent();
                imageintent.setType("image/gif");
                imageintent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                imageintent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(imageintent, "Select Picture"), PICK_IMAGE_SOLO);
            }
        });
    }
}
