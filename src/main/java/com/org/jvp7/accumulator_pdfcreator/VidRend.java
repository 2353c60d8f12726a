/*
 * Turns a picked video into still frames and exports them either as JPEG images in a public folder
 * or as one merged PDF. The same screen also toggles a screen-capture service and opens trim,
 * merge and annotation screens. Picking a video starts a worker that samples one frame per second
 * into an app-private temp folder and records each file's URI in frameUris, which feeds the
 * gallery view and both exports. The PDF export writes one temporary single-page PDF per frame
 * with PDFBox, optionally with an overlay image drawn on top, then concatenates them with iText
 * into the final file. pageIndex and progress are shared between worker threads and the UI thread
 * and are reset after each batch; the Back handler restores the start screen and deletes the temp
 * files, and both exports end by clicking it.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.org.jvp7.accumulator_pdfcreator.recycler.GalleryRecyclerView;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class VidRend extends AppCompatActivity implements GalleryRecyclerView.OnItemClickListener, VidRecyclerAdapter.OnItemPhotoChangedListener{
    /**
     * Set once in onCreate from hasSoftKeys; the overlay PDF export reads it to choose which
     * overlay drawable to draw on each frame.
     */
    boolean SoftKeys;
    /**
     * pageIndex numbers the temp frames, temp pages and exported images within one batch and is
     * reset to 0 after each. progress counts finished items for whichever dialog is showing.
     */
    private int progress, pageIndex;
    /**
     * progressDialogoh tracks frame extraction, progressDialogpdf tracks per-page PDF creation,
     * and progressDialog is the indeterminate dialog shown while copying photos or merging the
     * final PDF.
     */
    private ProgressDialog progressDialog, progressDialogpdf,progressDialogoh;
    /**
     * ToPhotos and PDFbuttton start disabled and grey, and are enabled only after a frame batch
     * has been extracted successfully.
     */
    private TextView RendText, ToPhotos, PDFbuttton, videoTrimButton, videoMergeButton, videoAnnotButton;
    private ImageView Back, Logo, logotext,settings;
    private SwitchCompat fastRendSwitch;
    private LinearLayout Bottomsec, recordswich, RndLn,rendswitchln;
    /**
     * Temporary single-page PDFs in the order they were saved; the merge step reads them in that
     * order and deletes each one after copying it.
     */
    private ArrayList<File> PDFfiles;
    private ArrayList<Uri> frameUris;
    private SwitchCompat mToggleButton;
    /**
     * Estimated frame count, the video length rounded to whole seconds. saveFrame lowers it by one
     * for each frame that could not be read, and the extraction dialog's maximum is this value
     * minus one.
     */
    private int howmuchframes;
    private MediaProjectionManager mProjectionManager;
    /**
     * Request code for the screen-capture consent activity; onActivityResult treats a result with
     * this code as the user's answer to the capture prompt.
     */
    private static final int PERMISSION_CODE = 99;
    /**
     * Size of the picked video in whole megabytes, truncated; it drives the free-space check
     * before extraction.
     */
    private long fileSizeInMB;
    private GalleryRecyclerView mgv;
    /**
     * Preferences file named isChecked, holding the boolean key isChecked that selects the
     * frame-seek mode.
     */
    SharedPreferences sharedPreferences;
    /**
     * true selects keyframe seeking (OPTION_CLOSEST_SYNC) during extraction, false exact-frame
     * seeking (OPTION_CLOSEST); it is reread from preferences each time extraction starts.
     */
    boolean value;
    /**
     * Video length in milliseconds from the retriever metadata; a boxed Long that stays null until
     * a duration has been read.
     */
    private Long duration;
    /**
     * Request code for the video picker opened from RendText.
     */
    private final int PICK_Vid = 9;
    /**
     * mRetriever reads duration metadata on the first worker and xretro extracts frames on the
     * second; both are fields so the Back handler can release them.
     */
    private MediaMetadataRetriever xretro, mRetriever;

    /**
     * frameUris stays null until a video is picked, and later handlers check it for null before use.
     */
    public VidRend() {
        progress = 0;
        frameUris = null;
        pageIndex = 0;
    }

    /**
     * Draws secondBitmap over firstBitmap into a new ARGB_8888 bitmap the size of firstBitmap,
     * both anchored at the top-left corner, so any part of secondBitmap beyond that size is cut
     * off. Returns null only when firstBitmap is null. If drawing throws, the exception is printed
     * and firstBitmap itself is returned, so the caller may get its own input back instead of a
     * new bitmap.
     */
    @Nullable
    private Bitmap CombineBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        Bitmap bitmap;
        if (firstBitmap == null) {
            return null;
        }
        try {
            bitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(firstBitmap, 0, 0, null);
            canvas.drawBitmap(secondBitmap, 0, 0, null);
            canvas.save();

            canvas.restore();
        } catch (Exception e) {
            bitmap = firstBitmap;
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Copies the content behind fromSource into toDest through a 1 KB buffer. The output file is
     * opened before the input is checked, so when the resolver returns no stream, toDest is still
     * created but left empty. IOExceptions are printed and not rethrown, so the method returns
     * normally either way; the finally block closes whichever streams were opened.
     */
    private void copyFileStream(File toDest, Uri fromSource, Context context) {

        InputStream is = null;
        OutputStream      os = null;
        byte[] buffer ;
        int    length;

        try
        {
            //1. create streams...

            is = context.getContentResolver().openInputStream( fromSource );
            os = new FileOutputStream(toDest);
            buffer = new byte[1024];

            if (is != null) {
                //2. copy the file...

                while ((length = is.read(buffer)) > 0)
                {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try { if (is != null) is.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (os != null) os.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Deletes dir depth-first: children go first, and the first child that fails stops the walk
     * and returns false, leaving the rest in place. A plain file is deleted directly; null, or a
     * path that is neither a file nor a directory (for example one that does not exist), returns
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
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Clears the activity's temporary output: the top-level entries of the app's external files
     * root, every frame and page file in the Movies temp folder, and the whole Documents and
     * temp_files trees. The first two loops use File.delete without recursion, so a non-empty
     * subfolder in those two places survives.
     */
    private void deleteCache() {
        //Temp files
        File dir = new File(Objects.requireNonNull(getExternalFilesDir(null)).toString());
        String[] children = dir.list();
        if (children != null) {
            for (String child : children) {
                File file = new File(dir, child);
                file.delete();
            }
        }
        // The same temp folder that saveFrame writes frames into and the PDF exports write their
        // single-page files into.
        File extfile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator, "Accum_PDF_Temp_files/");
        String[] extchilren = extfile.list();
        if (extchilren != null) {
            for (String dent : extchilren) {
                File file = new File(extfile, dent);
                file.delete();
            }
        }
        try {
            // Each tree is removed in its own try so a failure in one still lets the other be
            // attempted.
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

    private long getFreeExternalMemory() {
        return getFreeMemory( Environment.getExternalStorageDirectory() );
    }

    private long getFreeInternalMemory() {
        return getFreeMemory( Environment.getDataDirectory() );
    }

    /**
     * Free space available to the app on the file system holding path, in bytes: available block
     * count times block size. Example: 250,000 blocks of 4,096 bytes give 1,024,000,000 bytes.
     */
    private long getFreeMemory(File path) {
        final StatFs stats = new StatFs( path.getAbsolutePath() );
        return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
    }

    private long getFreeSystemMemory() {
        return getFreeMemory( Environment.getRootDirectory() );
    }

    /**
     * Scales bitmap with a matrix so the result is height pixels wide and width pixels tall: the x
     * factor is height over the source width and the y factor is width over the source height. The
     * caller passes the frame's height as width and its width as height, so the overlay ends up
     * exactly frame-sized. Example: a 640x360 overlay and a 1280x720 frame give width 720 and
     * height 1280, factors 1280/640 = 2 and 720/360 = 2, and a 1280x720 result.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        int widthmy = bitmap.getWidth();
        int heightmy = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) height) / widthmy, ((float) width) / heightmy);
        return Bitmap.createBitmap(bitmap, 0, 0, widthmy, heightmy, matrix, false);
    }

    /**
     * Returns the size of the content at uri in whole megabytes, truncated by integer division. It
     * first reads the SIZE column from a resolver query; if the column is absent, the cursor is
     * empty, or the size is under 1 MB, it falls back to the length of an asset file descriptor.
     * Example: 1,572,864 bytes / 1024 / 1024 = 1. A descriptor reporting an unknown length of -1
     * divides to 0, so that case also gives 0.
     */
    @SuppressLint("Range")
    private long getfileSize(Context context, Uri uri) {
        long result = 0;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (sizeIndex != -1 && cursor.moveToFirst()) {
                result = cursor.getLong(sizeIndex) / 1024 / 1024;
            }
            cursor.close();
        }
        //If the returned from mediastore is 0 then trying to read from File directly
        if (result == 0) {
            AssetFileDescriptor fileDescriptor = null;
            try {
                fileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fileDescriptor != null) {
                    result = fileDescriptor.getLength() / 1024 / 1024;
                    fileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Compares the display's full size from getRealMetrics with the size available to apps from
     * getMetrics; any gap in width or height is taken as on-screen navigation keys. Example: a
     * real 1080x2340 against a usable 1080x2214 leaves a 126-pixel gap and returns true.
     */
    private boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return ((realWidth - displayWidth) > 0) || ((realHeight - displayHeight) > 0);
    }

    /**
     * Scans the running services reported by ActivityManager for one whose class name equals that
     * of ScreenCaptureSRD10, so onCreate can show the capture toggle as on when that service is
     * already running. Returns false when the manager is unavailable.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ScreenCaptureSRD10.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called on the extraction worker for each sampled time. A non-null frame is JPEG-encoded at
     * quality 100, decoded back as a mutable bitmap, written as a JPEG into the temp folder and
     * its file URI appended to frameUris; both bitmaps are then recycled and progress advances. A
     * null frame instead lowers howmuchframes by one and shrinks the extraction dialog's maximum
     * to match. frameUris must already be a list and pageIndex must already hold this frame's
     * number.
     */
    private void saveFrame(@Nullable Bitmap bitmapx) {
        Bitmap bitmap;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (bitmapx != null) {
            // The frame passes through JPEG twice, here and again when written to the file below,
            // both times at quality 100.
            bitmapx.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bb = bos.toByteArray();
            InputStream isBm = new ByteArrayInputStream(bb);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            bitmap = BitmapFactory.decodeStream(isBm, null, options);
            FileOutputStream out = null;
            File picdir = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator, "Accum_PDF_Temp_files/");
            // mkdirs creates the Movies folder and the temp folder in one call the first time a
            // frame is saved.
            if (!picdir.exists()) {
                picdir.mkdirs();
            }
            final String dateForm = "yyyyMMddHHmmss";
            SimpleDateFormat formatter = new SimpleDateFormat(dateForm, Locale.getDefault());
            String date = formatter.format(new Date());
            // pageIndex prefixes the name because the timestamp only has one-second resolution
            // and several frames can be written in the same second. Page order comes from the
            // order of frameUris, not from the name.
            String filenm = pageIndex + "__" + date + ".jpeg";
            File graphFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + "Accum_PDF_Temp_files/", filenm);
            try {
                out = new FileOutputStream(graphFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the file could not be opened, nothing is written and its URI is not recorded
            // below, so frameUris lists only files whose stream opened.
            if (bitmap != null && out != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri picUri = Uri.fromFile(graphFile);
            // frameUris keeps frames in extraction order, and both the photo and PDF exports walk it
            // in that order.
            if (out != null) frameUris.add(picUri);
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmapx.recycle();
            Runtime.getRuntime().gc();
            // progress is changed on this worker thread and read inside the posted lambda, which
            // shows whatever value it holds when the UI thread runs it.
            progress++;

            if (progressDialogoh != null) {
                runOnUiThread(() -> progressDialogoh.setProgress(progress));
            }

        }else {

            // Example: a 10-second estimate with one unreadable frame drops howmuchframes to 9 and
            // the dialog maximum to 8.
            howmuchframes--;

            runOnUiThread(() ->{
                if (progressDialogoh!= null) {
                    progressDialogoh.setMax(howmuchframes - 1);
                }
            });
        }
    }

    /**
     * Hands the capture consent result and the real screen size and density to ScreenCaptureSRD10
     * through the intent its newIntent builds, then starts it as a started service.
     */
    private void startRecordingService(int resultCode, Intent data,int screenDensity,int screenWidth,int screenHeight) {
        Intent intent = ScreenCaptureSRD10.newIntent(this, resultCode, data, screenDensity,screenWidth,screenHeight);
        startService(intent);
    }

    /**
     * Stops the capture service by class name; stopService has no effect when it is not running.
     */
    private void stopRecordingService() {
        Intent intent = new Intent(this, ScreenCaptureSRD10.class);
        stopService(intent);
    }

    /**
     * Handles two requests. For the capture prompt, approval passes the display metrics to the
     * capture service and refusal shows a toast and unchecks the toggle. For the video picker, it
     * resets the frame and PDF lists and runs a first worker that reads duration and size and
     * shows the extraction dialog and result layout, then a second worker that checks free space
     * and either samples frames and attaches the gallery adapter or restores the start screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_CODE && resultCode == RESULT_OK) {
        DisplayMetrics metrics = new DisplayMetrics();
        int screenDensity;
        int screenWidth;
        int screenHeight;

        // Before Android 11 the real metrics come from the WindowManager's default display; from
        // Android 11 on, the activity's own display is used. Real metrics include the system-bar
        // areas, so the capture size covers the whole panel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
            }
            screenDensity = metrics.densityDpi;
             screenWidth = metrics.widthPixels;
             screenHeight = metrics.heightPixels;
        } else {
            this.getDisplay().getRealMetrics(metrics);
            screenDensity = metrics.densityDpi;
             screenWidth = metrics.widthPixels;
             screenHeight = metrics.heightPixels;
        }

            startRecordingService(resultCode, data,screenDensity,screenWidth,screenHeight);
        }
        if (requestCode == PERMISSION_CODE && resultCode != RESULT_OK) {
            Toast.makeText(this, getResources().getString(R.string.crop_image_activity_no_permissions), Toast.LENGTH_SHORT)
                    .show();
            // Unchecking fires the toggle's listener again; with storage permission granted that
            // listener ends in onToggleScreenShare, which sees the unchecked state and stops the
            // capture service.
            mToggleButton.setChecked(false);
        }
        if (requestCode == PICK_Vid && resultCode == RESULT_OK) {
            if (data != null) {
                // Fresh lists for each pick, so frames of an earlier video never mix into this
                // batch; the gallery adapter later receives this exact frameUris object.
                frameUris = new ArrayList<>();
                frameUris.clear();

                PDFfiles = new ArrayList<>();
                PDFfiles.clear();

                AsyncTask.execute(() -> {
                    try {
                        if (data.getData() != null) {
                            Uri vuri = data.getData();
                            mRetriever = new MediaMetadataRetriever();
                            try {
                                // The base context is tried first; if it throws
                                // IllegalArgumentException or SecurityException, the activity
                                // itself is used for a second attempt, and a failure there goes to
                                // the outer catch.
                                mRetriever.setDataSource(getBaseContext(), vuri);
                            } catch (IllegalArgumentException | SecurityException e) {
                                e.printStackTrace();
                                mRetriever.setDataSource(this, vuri);
                            }

                            // Duration metadata is a decimal string of milliseconds. If it is
                            // missing, duration keeps its previous value; on a first pick it is
                            // still null, unboxing it below throws a NullPointerException, and the
                            // outer catch shows the try-again toast.
                            String time = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            if (time != null) {
                                duration = Long.parseLong(time);
                            }
                            // duration2 is in microseconds, the unit getFrameAtTime takes.
                            // Example: a 5,400 ms video gives 5,400,000.
                            final long duration2 = duration * 1000;

                            // Size and free space are read here on the first worker and captured
                            // by the second worker for the space check.
                            fileSizeInMB = getfileSize(this, vuri);
                            final long availableMegs = getFreeInternalMemory() / 1024 / 1024;

                            runOnUiThread(() -> {
                                // Example: 5,400,000 / 1,000,000 = 5.4, rounded to 5 frames, so
                                // the dialog maximum below becomes 4.
                                howmuchframes = Math.round(duration2 / 1000000f);


                                progressDialogoh = new ProgressDialog(VidRend.this);
                                progressDialogoh.setMessage(getResources().getString(R.string.workingonit));
                                progressDialogoh.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialogoh.setIndeterminate(false);
                                progressDialogoh.setProgress(0);
                                progressDialogoh.setMax(howmuchframes - 1);
                                progressDialogoh.setCancelable(false);
                                progressDialogoh.show();

                                // Switches from the start layout to the result layout: Back,
                                // gallery and bottom bar appear, and the record toggle, logo,
                                // render entry, settings and video tool buttons are hidden.
                                Back.setVisibility(View.VISIBLE);
                                mToggleButton.setVisibility(View.GONE);
                                recordswich.setVisibility(View.GONE);
                                Logo.setVisibility(View.GONE);
                                logotext.setVisibility(View.GONE);
                                mgv.setVisibility(View.VISIBLE);
                                Bottomsec.setVisibility(View.VISIBLE);
                                RendText.setVisibility(View.GONE);
                                RndLn.setVisibility(View.GONE);
                                videoTrimButton.setVisibility(View.GONE);
                                videoMergeButton.setVisibility(View.GONE);
                                videoAnnotButton.setVisibility(View.GONE);
                                settings.setVisibility(View.GONE);
                            });
                            mRetriever.release();
                            // Submitted only after mRetriever has been released, so the space
                            // check and frame loop run in a separate background task from the
                            // metadata read.
                            AsyncTask.execute(() -> {
                                // Extraction budgets five times the video size in free internal
                                // storage and runs only when that estimate is below 90 percent of
                                // the free megabytes. Example: a 200 MB video needs 1,000 MB; with
                                // 1,500 MB free the limit is 1,350 and extraction runs, with 1,000
                                // MB free the limit is 900 and it is refused.
                                final long proceedornot = fileSizeInMB * 5;
                                Log.d("availableMegs", String.valueOf(availableMegs));
                                Log.d("proceedornot", String.valueOf(proceedornot));
                                if (proceedornot < (availableMegs * 90) / 100) {
                                    // Reread here so a change on the seek-mode switch applies from
                                    // the next video picked.
                                    value = sharedPreferences.getBoolean("isChecked", true);
                                    xretro = new MediaMetadataRetriever();
                                    xretro.setDataSource(getBaseContext(), vuri);
                                    // Samples start at one second and step by one second while
                                    // strictly below the duration, so time zero is never sampled.
                                    // Example: 5,400,000 µs samples 1 through 5 seconds, five
                                    // frames; a video shorter than one second yields none.
                                    for (long i = 1000000; i < duration2; i += 1000000) {
                                        // Incremented before saveFrame so the file name for this
                                        // sample carries its 1-based number.
                                        pageIndex++;
                                        Bitmap image = null;
                                        // CLOSEST_SYNC returns the nearest keyframe and needs no
                                        // decoding past it, so it is faster; CLOSEST decodes up to
                                        // the frame nearest the exact time.
                                        if(value) {
                                            try {
                                                image = xretro.getFrameAtTime(i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                image = xretro.getFrameAtTime(i, MediaMetadataRetriever.OPTION_CLOSEST);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // When no frame comes back, one more try is made 555,555
                                        // µs later with exact seeking; if that throws a
                                        // NullPointerException or AndroidRuntimeException, a last
                                        // try is made 888,888 µs later. Example: a failed sample
                                        // at 3,000,000 retries at 3,555,555, then 3,888,888. A
                                        // null from these tries reaches saveFrame, which lowers
                                        // the frame estimate.
                                        if (image == null) {
                                            try {
                                                saveFrame(xretro.getFrameAtTime(i + 555555, MediaMetadataRetriever.OPTION_CLOSEST));
                                            } catch ( NullPointerException | AndroidRuntimeException e) {
                                                e.printStackTrace();
                                                saveFrame(xretro.getFrameAtTime(i + 888888, MediaMetadataRetriever.OPTION_CLOSEST));
                                            }
                                        } else {
                                            saveFrame(image);
                                        }
                                    }
                                    // Every frame has been written by this point, so the frame
                                    // retriever is released before the gallery is built.
                                    try { xretro.release(); } catch (IOException e) { e.printStackTrace(); }

                                    // The adapter is built on the worker and attached on the UI
                                    // thread below. It receives the same list object as frameUris.
                                    VidRecyclerAdapter adapter = new VidRecyclerAdapter(VidRend.this, frameUris);
                                    adapter.setOnItemPhotoChangedListener(VidRend.this);

                                    runOnUiThread(() -> {
                                        mgv.setLayoutManager(new LinearLayoutManager(VidRend.this, LinearLayoutManager.VERTICAL, false));
                                        mgv.setAdapter(adapter);

                                        // The gallery is configured through its chained setters
                                        // and finished with setUp; item clicks are routed to
                                        // onItemClick of this activity.
                                        mgv.initFlingSpeed(9000)
                                                .initPageParams(0, 40)
                                                .setAnimFactor(0.1f)
                                                .setAnimType(0)
                                                .setOnItemClickListener(VidRend.this)
                                                .autoPlay(false)
                                                .intervalTime(2000)
                                                .initPosition(0)
                                                .setUp();
                                        // Reset on the UI thread once extraction finishes, so the
                                        // export that follows numbers its files and counts its
                                        // progress from zero.
                                        pageIndex = 0;
                                        progress = 0;

                                        if (progressDialogoh != null) {
                                            progressDialogoh.setProgress(0);
                                            progressDialogoh.dismiss();
                                        }
                                        // The only place the export buttons are enabled, after a
                                        // completed extraction.
                                        ToPhotos.setEnabled(true);
                                        PDFbuttton.setEnabled(true);
                                        PDFbuttton.setTextColor(ContextCompat.getColor(VidRend.this,R.color.white));
                                        ToPhotos.setTextColor(ContextCompat.getColor(VidRend.this,R.color.white));

                                    });
                                    if (xretro != null) {
                                        try { xretro.release(); } catch (IOException e) { e.printStackTrace(); }
                                    }
                                    if (mRetriever != null) {
                                        try { mRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
                                    }

                                } else {

                                    // Refusal path: the dialog closes, the screen returns to its
                                    // start layout, lists are cleared and temp files deleted, and
                                    // a toast reports the space needed as 120 percent of the
                                    // estimate. Example: an estimate of 1,000 MB is shown as
                                    // 1,200.
                                    runOnUiThread(() -> {

                                        if (progressDialogoh != null) {
                                            progressDialogoh.dismiss();
                                        }
                                        if (mgv != null) {
                                            mgv.release();
                                            mgv.setVisibility(View.GONE);
                                        }

                                        Bottomsec.setVisibility(View.GONE);
                                        Logo.setVisibility(View.VISIBLE);
                                        logotext.setVisibility(View.VISIBLE);
                                        RendText.setVisibility(View.VISIBLE);
                                        RndLn.setVisibility(View.VISIBLE);
                                        settings.setVisibility(View.VISIBLE);
                                        videoTrimButton.setVisibility(View.VISIBLE);
                                        videoMergeButton.setVisibility(View.VISIBLE);
                                        videoAnnotButton.setVisibility(View.VISIBLE);

                                        Back.setVisibility(View.GONE);
                                        mToggleButton.setVisibility(View.VISIBLE);
                                        recordswich.setVisibility(View.VISIBLE);
                                        ToPhotos.setEnabled(false);
                                        PDFbuttton.setEnabled(false);
                                        PDFbuttton.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
                                        ToPhotos.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
                                        if (frameUris != null) {
                                            frameUris.clear();
                                        }
                                        if (PDFfiles != null) {
                                            PDFfiles.clear();
                                        }
                                        deleteCache();

                                        Toast.makeText(VidRend.this, getResources().getString(R.string.wonttolerate) + (proceedornot * 120) / 100 + getResources().getString(R.string.mb), Toast.LENGTH_LONG).show();
                                    });
                                    if (xretro != null) {
                                        try { xretro.release(); } catch (IOException e) { e.printStackTrace(); }
                                    }
                                    if (mRetriever != null) {
                                        try { mRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(this, getResources().getString(R.string.plstryagn), Toast.LENGTH_SHORT).show());
                    }
                });

            }
        }
        // super runs for every request code, after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts temp-file deletion on a background thread, returns to Determine with the fade
     * transition and finishes this activity before the default back handling.
     */
    @Override
    public void onBackPressed() {
        AsyncTask.execute(this::deleteCache);
        Intent intent = new Intent(VidRend.this, Determine.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        this.finish();
        super.onBackPressed();
    }

    /**
     * Builds the screen in its start state: gallery, bottom bar and Back hidden, exports disabled
     * and grey, record toggle and tool buttons shown, settings panel collapsed. It then wires
     * every button, and sets SoftKeys, the projection manager and the seek-mode preference that
     * extraction and export read later.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Window features can only be requested before setContentView adds content, so these calls
        // come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Fixed portrait orientation means rotating the device does not recreate the activity,
        // which would otherwise drop the lists and dialogs held in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_vid_rend);

        RendText = findViewById(R.id.render);
        RndLn = findViewById(R.id.rendln);
        settings = findViewById(R.id.set);


        mgv = findViewById(R.id.rv_list);
        mgv.setVisibility(View.GONE);

        Back = findViewById(R.id.icback);
        Logo = findViewById(R.id.imageViewstart);
        logotext = findViewById(R.id.imageView6);
        Back.setVisibility(View.GONE);
        PDFbuttton = findViewById(R.id.pdfbut);
        PDFbuttton.setEnabled(false);
        PDFbuttton.setTextColor(ContextCompat.getColor(this,R.color.grey));
        Bottomsec = findViewById(R.id.bottomln);
        Bottomsec.setVisibility(View.GONE);
        ToPhotos = findViewById(R.id.photosbut);
        ToPhotos.setEnabled(false);
        ToPhotos.setTextColor(ContextCompat.getColor(this,R.color.grey));
        mToggleButton = findViewById(R.id.toggle);
        recordswich = findViewById(R.id.rl);
        rendswitchln = findViewById(R.id.rlvo);
        fastRendSwitch = findViewById(R.id.fastrend);
        mToggleButton.setVisibility(View.VISIBLE);
        recordswich.setVisibility(View.VISIBLE);
        rendswitchln.setVisibility(View.GONE);
        fastRendSwitch.setVisibility(View.GONE);

        // Measured once here and read by the overlay PDF export to pick its drawable.
        SoftKeys = hasSoftKeys(getWindowManager());

        videoTrimButton = findViewById(R.id.trimavidbut);
        videoMergeButton = findViewById(R.id.mergevidsbut);
        videoAnnotButton = findViewById(R.id.markonvidbut);

        videoTrimButton.setVisibility(View.VISIBLE);
        videoMergeButton.setVisibility(View.VISIBLE);
        videoAnnotButton.setVisibility(View.VISIBLE);

        // One-time notice: shown until its button is pressed, which stores firstTimes as true in
        // vidrndprefs; the dialog cannot be cancelled, so only that button sets the flag.
        SharedPreferences sharedPrefs = getSharedPreferences("vidrndprefs",MODE_PRIVATE);
        boolean firstTime = sharedPrefs.getBoolean("firstTimes",false);
        if(!firstTime) {
            (new AlertDialog.Builder(VidRend.this)
                    .setTitle(getResources().getString(R.string.pleasereadonetime))
                    .setMessage(getResources().getString(R.string.vidreconetime))
                    .setPositiveButton(getResources().getString(R.string.okgotit), (dialog, which) -> {
                        dialog.dismiss();
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("firstTimes", true);
                        editor.apply();
                    })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
            ).show();
        }

        // Trim, merge and annotation each open their own activity without passing any data.
        videoTrimButton.setOnClickListener(view -> {
            Intent intent = new Intent(VidRend.this,VideoTrim.class);
            startActivity(intent);
        });

        videoMergeButton.setOnClickListener(view -> {
            Intent intent = new Intent(VidRend.this,VideoMergeD10.class);
            startActivity(intent);
        });

        videoAnnotButton.setOnClickListener(view -> {
            Intent intent = new Intent(VidRend.this,VideoAnnotation.class);
            startActivity(intent);
        });

        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Checked before the listener below is attached, so reflecting a running capture service
        // does not open a new capture prompt.
        if (isServiceRunning()) {
            mToggleButton.setChecked(true);
        }

        // Any toggle change first collapses the settings panel. Without storage write permission
        // the toggle is forced off and permission is requested with code 1, behind a rationale
        // dialog when the system asks for one. With permission, temp files are cleared in the
        // background and the change goes to onToggleScreenShare, which starts or stops capture.
        mToggleButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            runOnUiThread(() -> {
             if(rendswitchln.getVisibility()==View.VISIBLE){
                    settings.setImageResource(R.drawable.settings);
                    rendswitchln.setVisibility(View.GONE);
                    fastRendSwitch.setVisibility(View.GONE);
             }
            });

            if (ContextCompat.checkSelfPermission(VidRend.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                runOnUiThread(() -> {
                    mToggleButton.setChecked(false);
                });
                if (ActivityCompat.shouldShowRequestPermissionRationale(VidRend.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VidRend.this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    builder.setMessage(getResources().getString(R.string.storagetosavepdf));
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                            ActivityCompat.requestPermissions(VidRend.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions(VidRend.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                    runOnUiThread(() -> {
                        mToggleButton.setChecked(false);
                    });
                }
            } else {
                    AsyncTask.execute(this::deleteCache);
                onToggleScreenShare(compoundButton);
            }
        });

        // The settings icon opens and closes the seek-mode panel, showing the blue icon while it
        // is open.
        settings.setOnClickListener(view -> {
            if(rendswitchln.getVisibility()==View.GONE) {
                settings.setImageResource(R.drawable.settingsblue);
                rendswitchln.setVisibility(View.VISIBLE);
                fastRendSwitch.setVisibility(View.VISIBLE);
            }else{
                settings.setImageResource(R.drawable.settings);
                rendswitchln.setVisibility(View.GONE);
                fastRendSwitch.setVisibility(View.GONE);
            }
        });

        // The switch starts from the stored seek mode, defaulting to true (keyframe seeking) when
        // nothing has been stored.
        sharedPreferences = getSharedPreferences("isChecked", MODE_PRIVATE);
        value = sharedPreferences.getBoolean("isChecked", true);
        fastRendSwitch.setChecked(value);

        // Each change is saved with apply, then after 500 ms on the main thread the panel
        // collapses and a toast confirms the new mode; extraction reads the stored value when it
        // starts.
        fastRendSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            if(isChecked){
                sharedPreferences.edit().putBoolean("isChecked", true).apply();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rendswitchln.setVisibility(View.GONE);
                        fastRendSwitch.setVisibility(View.GONE);
                        settings.setImageResource(R.drawable.settings);
                        Toast.makeText(VidRend.this,getResources().getString(R.string.fastrendactive),Toast.LENGTH_SHORT).show();
                    }
                }, 500);
            }else {
                sharedPreferences.edit().putBoolean("isChecked", false).apply();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rendswitchln.setVisibility(View.GONE);
                        fastRendSwitch.setVisibility(View.GONE);
                        settings.setImageResource(R.drawable.settings);
                        Toast.makeText(VidRend.this,getResources().getString(R.string.fastrenddeact),Toast.LENGTH_SHORT).show();
                    }
                }, 500);
            }
        });


        // Returns to the start layout and discards the current batch: gallery released and hidden,
        // exports disabled, lists cleared, both retrievers released and temp files deleted in the
        // background. Both exports call this through performClick when they finish.
        Back.setOnClickListener(v -> {
            if (mgv != null) {
                mgv.removeAllViews();
                mgv.release();
                mgv.setVisibility(View.GONE);
            }

            Bottomsec.setVisibility(View.GONE);
            Logo.setVisibility(View.VISIBLE);
            logotext.setVisibility(View.VISIBLE);
            RendText.setVisibility(View.VISIBLE);
            RndLn.setVisibility(View.VISIBLE);
            settings.setVisibility(View.VISIBLE);
            videoTrimButton.setVisibility(View.VISIBLE);
            videoMergeButton.setVisibility(View.VISIBLE);
            videoAnnotButton.setVisibility(View.VISIBLE);

            ToPhotos.setEnabled(false);
            PDFbuttton.setEnabled(false);
            PDFbuttton.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
            ToPhotos.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
            Back.setVisibility(View.GONE);
            mToggleButton.setVisibility(View.VISIBLE);
            recordswich.setVisibility(View.VISIBLE);

            if (frameUris != null) {
                frameUris.clear();
            }
            if (PDFfiles != null) {
                PDFfiles.clear();
            }

            if (mRetriever != null) {
                try { mRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }

            if (xretro != null) {
                try { xretro.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            AsyncTask.execute(this::deleteCache);
        });

            // Copies every temp frame into a public folder built from foldermain and
            // foldervideoimages under the external storage root, in frameUris order, then resets
            // the screen. With no frames it only shows a toast.
            ToPhotos.setOnClickListener(v -> {
            if (frameUris != null && frameUris.size() > 0) {
                progressDialog = new ProgressDialog(VidRend.this);
                runOnUiThread(() -> {
                    progressDialog.setMessage(getResources().getString(R.string.workingonit));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                });
                AsyncTask.execute(() -> {
                    final String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.foldervideoimages) + File.separator;
                    File newdir = new File(dir);
                    // A newly created folder is made readable, writable and executable and passed
                    // to the media scanner; an existing folder is left as it is.
                    if (!newdir.exists()) {
                        boolean tempdir = newdir.mkdirs();
                        newdir.setExecutable(true);
                        newdir.setReadable(true);
                        newdir.setWritable(true);
                        MediaScannerConnection.scanFile(this, new String[]{newdir.toString()},
                                null,
                                null);
                    }
                    if (frameUris != null) {
                        for (int i = 0; i < frameUris.size(); i++) {
                            // pageIndex is 0 after extraction, so exported names are numbered from
                            // 1 in gallery order. Example: the third frame becomes 3__ followed by
                            // the timestamp and .jpeg.
                            pageIndex++;
                            final String dateForm = "yyyyMMddHHmmss";
                            SimpleDateFormat formatter = new SimpleDateFormat(dateForm, Locale.getDefault());
                            String filename = formatter.format(new Date());
                            // Uses the same numbering as the temp frames: pageIndex keeps names
                            // distinct when several copies land in the same second.
                            String fileNameveri = pageIndex + "__" + filename + ".jpeg";
                            String path = dir + fileNameveri;
                            File output = new File(path);
                            copyFileStream(output,frameUris.get(i),VidRend.this);
                            // Each copy is scanned so media apps list it; the callbacks are null
                            // because nothing waits for the scan.
                            MediaScannerConnection.scanFile(this, new String[]{output.toString()},
                                    null,
                                    null);
                        }
                    }
                    // Posted after the loop, so Back.performClick clears frameUris and deletes the
                    // temp frames only once every copy is done.
                    runOnUiThread(() -> {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Back.performClick();
                        Toast.makeText(VidRend.this, getResources().getString(R.string.findurimages), Toast.LENGTH_SHORT).show();
                        PDFbuttton.setEnabled(false);
                        ToPhotos.setEnabled(false);
                        PDFbuttton.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
                        ToPhotos.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
                    });
                    // Reset on the worker right after the UI work is posted, so the next batch
                    // numbers from 1 again.
                    pageIndex = 0;

                    //Temp files

                    AsyncTask.execute(this::deleteCache);
                });
            } else {
                runOnUiThread(() -> Toast.makeText(VidRend.this, getResources().getString(R.string.noimagesfound), Toast.LENGTH_SHORT).show());
            }
        });
        // A dialog decides the page style. Its positive button, labelled with the no string,
        // builds plain frame pages; its neutral button, labelled with the yes string, draws an
        // overlay over each frame. Both paths then merge the single-page files into one PDF and
        // reset the screen.
        PDFbuttton.setOnClickListener(v -> {
            new AlertDialog.Builder(VidRend.this)
                    .setTitle(getResources().getString(R.string.ifthsscrnvid))
                    .setMessage(getResources().getString(R.string.rmvstusnadnvt))
                    .setPositiveButton(getResources().getString(R.string.no), (dialog, which) -> {
                                dialog.dismiss();
                                // count sizes the dialog before the worker starts; the worker
                                // reads the size again and updates the maximum.
                                int count = frameUris.size();
                                PDFfiles = new ArrayList<>();
                                PDFfiles.clear();

                                if (frameUris != null && frameUris.size() > 0) {

                                    runOnUiThread(() -> {
                                        progressDialogpdf = new ProgressDialog(VidRend.this);
                                        progressDialogpdf.setMessage(getResources().getString(R.string.workingonit));
                                        progressDialogpdf.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        progressDialogpdf.setIndeterminate(false);
                                        progressDialogpdf.setProgress(0);
                                        progressDialogpdf.setMax(count);
                                        progressDialogpdf.setCancelable(false);
                                        progressDialogpdf.show();
                                    });

                                    AsyncTask.execute(() -> {
                                        final int count1 = frameUris.size();

                                        runOnUiThread(() -> {
                                            progressDialogpdf.setMax(count1);
                                        });
                                        // Each frame becomes its own one-page PDF in the temp
                                        // folder; a frame that fails to decode is skipped and
                                        // contributes no page.
                                        for (int i = 0; i < frameUris.size(); i++) {
                                            pageIndex++;

                                            // Temp page files are named by pageIndex, and an
                                            // existing file with the same name is replaced.
                                            String filexx = pageIndex + ".pdf";
                                            File picdir = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator, "Accum_PDF_Temp_files/");
                                            File output = new File(picdir, filexx);
                                            if (output.exists()) {
                                                boolean s = output.delete();
                                            }
                                            try {
                                                boolean s = output.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            // A separate PDDocument per frame, saved and closed
                                            // after its single page is drawn.
                                            PDDocument document = new PDDocument();

                                            PDPageContentStream contents = null;
                                            Bitmap bitmapWearLogo = null;
                                            try {
                                                InputStream is = getContentResolver().openInputStream(frameUris.get(i));
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inMutable = true;
                                                // Decoded as mutable from the file URI written by
                                                // saveFrame; a decode failure leaves null and skips
                                                // this frame.
                                                bitmapWearLogo = BitmapFactory.decodeStream(is, null, options);
                                                if (is != null) {
                                                    is.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            if (bitmapWearLogo != null) {
                                                // The page is 50 points larger than the image in
                                                // each direction and the image is drawn at (25, 25),
                                                // leaving a 25-point margin on every side at one
                                                // point per pixel. Example: a 1280x720 frame gives a
                                                // 1330x770 page.
                                                PDRectangle rectangle = new PDRectangle(bitmapWearLogo.getWidth() + 50, bitmapWearLogo.getHeight() + 50);
                                                PDPage page = new PDPage(rectangle);
                                                document.addPage(page);

                                                try {
                                                    contents = new PDPageContentStream(document, page);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(() -> {
                                                        if (progressDialogpdf != null) {
                                                            progressDialogpdf.dismiss();
                                                        }
                                                    });
                                                }

                                                PDImageXObject pdImageWearLogo = null;
                                                try {
                                                    // JPEGFactory re-encodes the bitmap as a JPEG image
                                                    // XObject stored in this document.
                                                    pdImageWearLogo = JPEGFactory.createFromImage(document, bitmapWearLogo);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(() -> {
                                                        if (progressDialogpdf != null) {
                                                            progressDialogpdf.dismiss();
                                                        }
                                                    });
                                                }

                                                if (contents != null && pdImageWearLogo != null) {
                                                    try {
                                                        contents.drawImage(pdImageWearLogo, 25, 25);
                                                        contents.close();
                                                        // Bitmaps are recycled as soon as the page content
                                                        // is written, before the document is saved, to free
                                                        // memory during long videos.
                                                        bitmapWearLogo.recycle();
                                                        pdImageWearLogo.getImage().recycle();
                                                        Runtime.getRuntime().gc();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        runOnUiThread(() -> {
                                                            if (progressDialogpdf != null) {
                                                                progressDialogpdf.dismiss();
                                                            }
                                                        });
                                                    }
                                                }
                                                try {
                                                    OutputStream stream = new FileOutputStream(output);
                                                    document.save(stream);
                                                    document.close();
                                                    stream.close();
                                                    // Only saved pages are added, so PDFfiles follows
                                                    // frameUris order with failed frames left out.
                                                    // progress is raised on the UI thread, and all these
                                                    // posts come from this one worker, so they run in
                                                    // order and before the reset posted after the loop.
                                                    PDFfiles.add(output);
                                                    runOnUiThread(() -> {
                                                        int pc = ++progress;
                                                        progressDialogpdf.setProgress(pc);
                                                    });
                                                } catch (IOException | NullPointerException e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(() -> {
                                                        if (progressDialog != null) {
                                                            progressDialog.dismiss();
                                                        }
                                                        if (progressDialogpdf != null) {
                                                            progressDialogpdf.dismiss();
                                                        }
                                                    });
                                                }

                                            }
                                        }

                                        // Switches from the page dialog to the indeterminate
                                        // saving dialog, and puts pageIndex and progress back to
                                        // zero for the next batch.
                                        runOnUiThread(() -> {
                                            pageIndex = 0;
                                            progress = 0;
                                            if (progressDialogpdf != null) {
                                                progressDialogpdf.setProgress(0);
                                                progressDialogpdf.dismiss();
                                            }
                                            progressDialog = new ProgressDialog(VidRend.this);
                                            progressDialog.setMessage(getResources().getString(R.string.savingpdf));
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                        });

                                        // The final folder is built like the photo folder but with
                                        // foldervideotopdf, and is created and scanned on first
                                        // use.
                                        final String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.foldervideotopdf) + File.separator;
                                        File newdir = new File(dir);
                                        if (!newdir.exists()) {
                                            boolean tempdir = newdir.mkdirs();
                                            newdir.setExecutable(true);
                                            newdir.setReadable(true);
                                            newdir.setWritable(true);
                                            MediaScannerConnection.scanFile(this, new String[]{newdir.toString()},
                                                    null,
                                                    null);
                                        }
                                        final String dateForm = "yyyyMMddHHmmss";
                                        SimpleDateFormat formatter = new SimpleDateFormat(dateForm, Locale.getDefault());
                                        String filename = formatter.format(new Date());
                                        // The name is video_pdf plus a second-resolution
                                        // timestamp; dir already ends with a separator, so the
                                        // path has two in a row, which File collapses to one.
                                        File output = new File(dir + File.separator + "video_pdf" + filename + ".pdf");
                                        Document document = new Document();
                                        try {
                                            // PdfSmartCopy appends the pages of each single-page
                                            // file into output, storing identical resources once
                                            // across them.
                                            PdfCopy copy = new PdfSmartCopy(document, new FileOutputStream(output));
                                            document.open();

                                            for (int i = 0; i < PDFfiles.size(); i++) {
                                                File file = PDFfiles.get(i);
                                                PdfReader.unethicalreading = true;
                                                PdfReader reader = new PdfReader(file.getAbsolutePath());
                                                copy.addDocument(reader);
                                                reader.close();
                                                // A temp page is deleted only after its reader is
                                                // closed; if one file fails to read, the loop stops
                                                // and the remaining temp pages stay until
                                                // deleteCache runs.
                                                boolean file2 = file.delete();
                                                Runtime.getRuntime().gc();
                                            }
                                        } catch (DocumentException | IOException e) {
                                            e.printStackTrace();
                                            runOnUiThread(() -> {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            });
                                        }
                                        // Closing the Document finishes the merged file. It runs
                                        // even after a merge error; the file is then scanned and
                                        // the screen reset through Back.
                                        document.close();
                                        MediaScannerConnection.scanFile(this, new String[]{output.toString()}, null, null);
                                        runOnUiThread(() -> {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Back.performClick();
                                            Toast.makeText(VidRend.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_SHORT).show();
                                            PDFbuttton.setEnabled(false);
                                            ToPhotos.setEnabled(false);
                                            PDFbuttton.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
                                            ToPhotos.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
                                        });
                                    });
                                } else {
                                    runOnUiThread(() -> Toast.makeText(VidRend.this, getResources().getString(R.string.noimagesfound), Toast.LENGTH_SHORT).show());
                                }
                            }
                    )
                    .setNeutralButton(getResources().getString(R.string.yes), (dialog, which) -> {
                                dialog.dismiss();
                                int count = frameUris.size();
                                PDFfiles = new ArrayList<>();
                                PDFfiles.clear();

                                if (frameUris.size() > 0) {

                                    runOnUiThread(() -> {
                                        progressDialogpdf = new ProgressDialog(VidRend.this);
                                        progressDialogpdf.setMessage(getResources().getString(R.string.workingonit));
                                        progressDialogpdf.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        progressDialogpdf.setIndeterminate(false);
                                        progressDialogpdf.setProgress(0);
                                        progressDialogpdf.setMax(count);
                                        progressDialogpdf.setCancelable(false);
                                        progressDialogpdf.show();
                                    });

                                    AsyncTask.execute(() -> {
                                        final int count1 = frameUris.size();
                                        runOnUiThread(() -> {
                                            progressDialogpdf.setMax(count1);
                                        });
                                        for (int i = 0; i < frameUris.size(); i++) {
                                            pageIndex++;

                                            String filexx = pageIndex + ".pdf";
                                            File picdir = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator, "Accum_PDF_Temp_files/");
                                            File output = new File(picdir, filexx);
                                            if (output.exists()) {
                                                boolean s = output.delete();
                                            }
                                            try {
                                                boolean s = output.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            PDPageContentStream contents = null;
                                            Bitmap bitmapWearLogo = null;
                                            try {
                                                InputStream is = getContentResolver().openInputStream(frameUris.get(i));
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inMutable = true;
                                                bitmapWearLogo = BitmapFactory.decodeStream(is, null, options);
                                                if (is != null) {
                                                    is.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            if (bitmapWearLogo != null) {
                                                // The overlay is chosen from four drawables:
                                                // landscape when the frame is wider than tall, and
                                                // soft or hard variant from SoftKeys.
                                                Bitmap logotop;

                                                // Overlay picked by orientation and by whether the device has on-screen navigation keys
                                                if (bitmapWearLogo.getWidth() > bitmapWearLogo.getHeight()) {
                                                    if(SoftKeys) {
                                                        logotop = BitmapFactory.decodeResource(VidRend.this.getResources(), R.drawable.pngforsoftlansc);
                                                    }else{
                                                        logotop = BitmapFactory.decodeResource(VidRend.this.getResources(), R.drawable.pngforhardlansc);
                                                    }
                                                } else {
                                                    if(SoftKeys) {
                                                        logotop = BitmapFactory.decodeResource(VidRend.this.getResources(), R.drawable.pngforsoft);
                                                    }else{
                                                        logotop = BitmapFactory.decodeResource(VidRend.this.getResources(), R.drawable.pngforhard);
                                                    }
                                                }

                                                // The overlay is scaled to the frame's exact size
                                                // (see getResizedBitmap) and painted over a copy of
                                                // the frame, giving one bitmap per page.
                                                Bitmap logotopcomb = getResizedBitmap(logotop, bitmapWearLogo.getHeight(), bitmapWearLogo.getWidth());
                                                Bitmap logotoptop = CombineBitmap(bitmapWearLogo, logotopcomb);

                                                PDDocument document = new PDDocument();
                                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                if (logotoptop != null) {
                                                    logotoptop.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                                    Runtime.getRuntime().gc();

                                                    // The page is 150 points wider than the frame and as
                                                    // tall, and the image is drawn at (75, 0): a
                                                    // 75-point band on the left and right and no top or
                                                    // bottom margin. Example: a 1280x720 frame gives a
                                                    // 1430x720 page.
                                                    PDRectangle rectangle = new PDRectangle(bitmapWearLogo.getWidth() + 150, bitmapWearLogo.getHeight());
                                                    PDPage page = new PDPage(rectangle);
                                                    document.addPage(page);

                                                    try {
                                                        contents = new PDPageContentStream(document, page);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        runOnUiThread(() -> {
                                                            if (progressDialogpdf != null) {
                                                                progressDialogpdf.dismiss();
                                                            }
                                                        });
                                                    }

                                                    PDImageXObject pdImageWearLogo = null;
                                                    try {
                                                        pdImageWearLogo = JPEGFactory.createFromImage(document, logotoptop);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        runOnUiThread(() -> {
                                                            if (progressDialogpdf != null) {
                                                                progressDialogpdf.dismiss();
                                                            }
                                                        });
                                                    }

                                                    if (contents != null && pdImageWearLogo != null) {
                                                        try {
                                                            contents.drawImage(pdImageWearLogo, 75, 0);
                                                            contents.close();
                                                            // The combined bitmap, the overlay in both sizes,
                                                            // the frame and the XObject's image are recycled
                                                            // once the page is drawn.
                                                            logotoptop.recycle();
                                                            logotop.recycle();
                                                            logotopcomb.recycle();
                                                            bitmapWearLogo.recycle();
                                                            pdImageWearLogo.getImage().recycle();
                                                            Runtime.getRuntime().gc();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            runOnUiThread(() -> {
                                                                if (progressDialogpdf != null) {
                                                                    progressDialogpdf.dismiss();
                                                                }
                                                            });
                                                        }
                                                    }


                                                    try {
                                                        OutputStream stream = new FileOutputStream(output);
                                                        document.save(stream);
                                                        document.close();
                                                        stream.close();
                                                        PDFfiles.add(output);
                                                        runOnUiThread(() -> {
                                                            int pc = ++progress;
                                                            progressDialogpdf.setProgress(pc);
                                                        });
                                                    } catch (IOException | NullPointerException e) {
                                                        e.printStackTrace();
                                                        runOnUiThread(() -> {
                                                            if (progressDialog != null) {
                                                                progressDialog.dismiss();
                                                            }

                                                            if (progressDialogpdf != null) {
                                                                progressDialogpdf.dismiss();
                                                            }
                                                        });
                                                    }
                                                }

                                            }
                                        }

                                        runOnUiThread(() -> {
                                            pageIndex = 0;
                                            progress = 0;
                                            if (progressDialogpdf != null) {
                                                progressDialogpdf.setProgress(0);
                                                progressDialogpdf.dismiss();
                                            }
                                            progressDialog = new ProgressDialog(VidRend.this);
                                            progressDialog.setMessage(getResources().getString(R.string.savingpdf));
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                        });

                                        final String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.foldervideotopdf) + File.separator;
                                        File newdir = new File(dir);
                                        if (!newdir.exists()) {
                                            boolean tempdir = newdir.mkdirs();
                                            newdir.setExecutable(true);
                                            newdir.setReadable(true);
                                            newdir.setWritable(true);
                                            MediaScannerConnection.scanFile(this, new String[]{newdir.toString()},
                                                    null,
                                                    null);
                                        }

                                        final String dateForm = "yyyyMMddHHmmss";
                                        SimpleDateFormat formatter = new SimpleDateFormat(dateForm, Locale.getDefault());
                                        String filename = formatter.format(new Date());
                                        File output = new File(dir + File.separator + "video_pdf" + filename + ".pdf");
                                        Document document = new Document();
                                        try {
                                            PdfCopy copy = new PdfSmartCopy(document, new FileOutputStream(output));
                                            document.open();

                                            for (int i = 0; i < PDFfiles.size(); i++) {
                                                File file = PDFfiles.get(i);
                                                PdfReader.unethicalreading = true;
                                                PdfReader reader = new PdfReader(file.getAbsolutePath());
                                                copy.addDocument(reader);
                                                reader.close();
                                                boolean file2 = file.delete();
                                                Runtime.getRuntime().gc();
                                            }
                                        } catch (DocumentException | IOException e) {
                                            e.printStackTrace();
                                            runOnUiThread(() -> {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            });
                                        }
                                        document.close();
                                        MediaScannerConnection.scanFile(this, new String[]{output.toString()}, null, null);
                                        runOnUiThread(() -> {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Back.performClick();
                                            Toast.makeText(VidRend.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_SHORT).show();
                                            PDFbuttton.setEnabled(false);
                                            ToPhotos.setEnabled(false);
                                            PDFbuttton.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
                                            ToPhotos.setTextColor(ContextCompat.getColor(VidRend.this,R.color.grey));
                                        });

                                        // This path also starts a background deletion of temp
                                        // files after posting the reset.
                                        AsyncTask.execute(this::deleteCache);

                                    });
                                } else {
                                    runOnUiThread(() -> Toast.makeText(VidRend.this, getResources().getString(R.string.noimagesfound), Toast.LENGTH_SHORT).show());
                                }
                            }
                    )
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        });
        // Entry point for a new video: collapses the settings panel, then requires storage write
        // permission (request code 1, with a rationale dialog when the system asks for one). With
        // permission it clears old temp files in the background and opens a chooser for a single
        // video.
        RendText.setOnClickListener(v -> {
            runOnUiThread(() -> {
                if(rendswitchln.getVisibility()==View.VISIBLE){
                    settings.setImageResource(R.drawable.settings);
                    rendswitchln.setVisibility(View.GONE);
                    fastRendSwitch.setVisibility(View.GONE);
                }
            });
            if (ContextCompat.checkSelfPermission(VidRend.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(VidRend.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VidRend.this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    builder.setMessage(getResources().getString(R.string.storagetosavepdf));
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                            ActivityCompat.requestPermissions(VidRend.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions(VidRend.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                AsyncTask.execute(this::deleteCache);
                Intent intent = new Intent();
                intent.setType("video/*");
                String[] mimetypes = {"video/MPEG-4", "video/mp4", "video/m4v", "video/3gpp", "video/x-matroska", "video/webm"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The result comes back to onActivityResult under PICK_Vid.
                startActivityForResult(Intent.createChooser(intent, "Select video"), PICK_Vid);
            }
        });
    }

    /**
     * Starts temp-file deletion on a background thread and releases the gallery before the
     * activity is torn down; the deletion may still be running after onDestroy returns.
     */
    @Override
    protected void onDestroy() {
        AsyncTask.execute(this::deleteCache);
        if (mgv != null) {
            mgv.release();
        }
        super.onDestroy();
    }

    /**
     * Gallery item clicks, registered during extraction setup, have no effect.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Photo-change callbacks from the gallery adapter are ignored.
     */
    @Override
    public void onItemPhotoChanged() {

    }

    /**
     * Checked: asks the system for screen-capture consent, whose answer returns to
     * onActivityResult under PERMISSION_CODE. Unchecked: stops the capture service.
     */
    public void onToggleScreenShare(View view) {
        if (((CompoundButton) view).isChecked()) {
            Intent permissionIntent = null;
            if (mProjectionManager != null) {
                permissionIntent = mProjectionManager.createScreenCaptureIntent();
            }
            startActivityForResult(permissionIntent, PERMISSION_CODE);
        } else {
            stopRecordingService();
        }
    }
}
