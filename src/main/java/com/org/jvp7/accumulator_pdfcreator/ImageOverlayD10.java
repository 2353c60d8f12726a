/*
 * Lets the user build a layered PNG: pick a base image, then add up to a capped number of overlay
 * images, a background colour, undo and redo, and layer reordering, before saving and optionally
 * copying the result to a location the user chooses. Picked images are decoded on the UI thread,
 * shrunk by size thresholds on a Needle background thread, and handed back to the UI thread for
 * display. Saving writes a timestamped PNG under the app's Documents folder and stores its File in
 * destination. The success dialog turns that into contentUri and launches a create-document
 * picker, whose result copies the PNG out. deleteCache wipes the app's external files folders on
 * refresh, back, cancel and after a copy, so the saved PNG only lasts until one of those runs.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives every toolbar tap through onClick and background-colour bitmaps from BgColorFragment
 * through onBgColorClick; picker results come back through onActivityResult.
 */
public class ImageOverlayD10 extends BaseActivity implements View.OnClickListener, BgColorFragment.BgColorListener {

    /**
     * Request code for the base-image pick; its result replaces the editor view's source image.
     */
    private static final int PICK_REQUEST = 53;
    /**
     * Request code for an overlay pick; its result is added as a movable image through
     * mPhotoEditor.addImage.
     */
    private static final int PICK_TWO_REQUEST = 54;
    private PhotoEditor mPhotoEditor;
    private PhotoEditorView mPhotoEditorView;
    private BgColorFragment mBgColorFragment;
    /**
     * Holds the most recent bitmap decoded from either picker and is read later by the background
     * task that scales and shows it.
     */
    Bitmap Media;
    /**
     * Set by saveImage to the PNG being written; the save button in the success dialog turns it
     * into contentUri.
     */
    File destination;
    /**
     * Reduced copy of a large base image, kept in a field so the UI-thread runnable can reach it.
     */
    private Bitmap firstbit;
    /**
     * Reduced copy of a large overlay image, kept for the same reason as firstbit.
     */
    private Bitmap secondbit;

    /**
     * Request code for the create-document picker; onActivityResult handles it in its own block,
     * and the pick block excludes it.
     */
    private static final int SAVING_CODE_CHOOSE = 5211;
    /**
     * file Uri of the saved PNG; it is only set when the user taps save in the success dialog, and
     * is read as the copy source when SAVING_CODE_CHOOSE returns.
     */
    Uri contentUri;

    /**
     * Window features are requested before setContentView, because Android rejects
     * requestWindowFeature after the content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_image_overlay);
        // initViews must run before the builder, because it assigns the mPhotoEditorView that
        // PhotoEditor is bound to.
        initViews();
        mBgColorFragment = new BgColorFragment();
        mBgColorFragment.setBgColorListener(this);
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true)
                .build();
    }

    /**
     * Looks up the toolbar views and points each one at this activity's onClick.
     */
    private void initViews() {
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        ImageView sendtoback = findViewById(R.id.sendtoback);
        ImageView bringtofront = findViewById(R.id.bringtofront);
        ImageView imgBgcolor = findViewById(R.id.imgBgcolor);
        ImageView imgUndo = findViewById(R.id.imgUndo);
        ImageView imgRedo = findViewById(R.id.imgRedo);
        TextView imgGallery = findViewById(R.id.imgGallery);
        TextView imgtwo = findViewById(R.id.imgtwo);
        // Overlay picking starts disabled; a base pick, a background colour or a save turns it on.
        imgtwo.setEnabled(false);
        ImageView imgSave = findViewById(R.id.imgSave);
        ImageView imgClose = findViewById(R.id.imgClose);
        imgRefresh.setOnClickListener(this);
        sendtoback.setOnClickListener(this);
        bringtofront.setOnClickListener(this);
        imgBgcolor.setOnClickListener(this);
        imgUndo.setOnClickListener(this);
        imgRedo.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        imgtwo.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    /**
     * The fragment supplies a ready bitmap, which becomes the base source exactly as a picked base
     * image would, and both pick buttons are enabled.
     */
    @Override
    public void onBgColorClick(@NonNull Bitmap bitmap) {
        mPhotoEditorView.getSource().setImageBitmap(bitmap);
        TextView imgtwo = findViewById(R.id.imgtwo);
        imgtwo.setEnabled(true);
        TextView imgGallery = findViewById(R.id.imgGallery);
        imgGallery.setEnabled(true);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Each case is selected by the tapped view's id; ids that are not listed do nothing.
        switch (view.getId()) {
            case R.id.imgBgcolor:
                // Showing a DialogFragment that is already added throws, so a second tap while the
                // colour sheet is open is ignored.
                if (!mBgColorFragment.isAdded()) {
                    mBgColorFragment.show(getSupportFragmentManager(), mBgColorFragment.getTag());
                    TextView imgtwo = findViewById(R.id.imgtwo);
                    imgtwo.setEnabled(true);
                    TextView imgGallery = findViewById(R.id.imgGallery);
                    imgGallery.setEnabled(true);
                }
                break;
            case R.id.imgUndo:
                mPhotoEditor.undo();
                break;
            case R.id.imgRedo:
                mPhotoEditor.redo();
                break;
            // Clears the base to a transparent drawable, deletes the cached files, then recreates
            // the activity so the editor and all overlays start empty.
            case R.id.imgRefresh:
                mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                deleteCache();
                recreate();
                break;
            case R.id.imgGallery:
                // Opens any image provider; the chosen Uri comes back in onActivityResult under
                // PICK_REQUEST.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST);
                break;
            case R.id.imgSave:
                // saveImage returns before the write finishes (the PNG is produced through
                // callbacks); this tap only enables overlay picking.
                saveImage();
                runOnUiThread(() -> {
                    TextView imgtwo = findViewById(R.id.imgtwo);
                    imgtwo.setEnabled(true);
                });
                break;
            case R.id.imgClose:
                onBackPressed();
                break;
            // Same picker as the base pick, but answered under PICK_TWO_REQUEST so the result
            // becomes an overlay.
            case R.id.imgtwo:
                Intent intent1 = new Intent();
                intent1.setType("image/*");
                intent1.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent1, "Select Picture"), PICK_TWO_REQUEST);
                break;
            case R.id.bringtofront:
                // onClick already runs on the UI thread, so runOnUiThread executes the reorder
                // immediately.
                runOnUiThread(() -> mPhotoEditor.bringtofront());
                break;
            case R.id.sendtoback:
                runOnUiThread(() -> mPhotoEditor.sendtoback());
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the create-document picker: the saved PNG is streamed into the document the
        // user just created.
        if (requestCode == SAVING_CODE_CHOOSE) {
            if (resultCode == RESULT_OK) {
                try {
                    // Nothing is copied unless the picker returned a target Uri.
                    if (data != null && data.getData() != null) {
                        //noinspection ConstantConditions
                        File copyfile = new File(contentUri.getPath());
                        // The copy runs off the UI thread; toasts are posted back with
                        // runOnUiThread.
                        Needle.onBackgroundThread().execute(() -> {
                            try (OutputStream outStream = getContentResolver().openOutputStream(data.getData());
                                 FileInputStream inStream = new FileInputStream(copyfile)) {
                                byte[] buffer = new byte[1024];
                                int length;
                                // Copies in 1024-byte chunks until read returns -1 (or 0); e.g. a
                                // 2500-byte PNG is written as 1024, 1024 and 452.
                                while ((length = inStream.read(buffer)) > 0) {
                                    if (outStream != null) {
                                        outStream.write(buffer, 0, length);
                                    }
                                }
                                inStream.close();
                                if (outStream != null) {
                                    outStream.close();
                                }
                                // A media-scanner failure is only logged and does not block the
                                // success toast or cleanup.
                                try {
                                    //noinspection ConstantConditions
                                    MediaScannerConnection.scanFile(this, new String[]{new File(data.getData().getPath()).getAbsolutePath()}, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> Toast.makeText(ImageOverlayD10.this, getResources().getString(R.string.somwrnguseanother), Toast.LENGTH_SHORT).show());
                                return;
                            }
                            //noinspection ResultOfMethodCallIgnored
                            copyfile.delete();
                            runOnUiThread(() -> Toast.makeText(ImageOverlayD10.this, getResources().getString(R.string.donedot), Toast.LENGTH_SHORT).show());
                            deleteCache();
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.somwrnguseanother), Toast.LENGTH_SHORT).show();
                    deleteCache();
                }
            } else if (resultCode == RESULT_CANCELED) {
                try {
                    runOnUiThread(() -> Toast.makeText(ImageOverlayD10.this, getResources().getString(R.string.nolocationpick), Toast.LENGTH_LONG).show());
                    deleteCache();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.somwrnguseanother), Toast.LENGTH_SHORT).show();
                    deleteCache();
                }
            }
        }

        // Handles both image picks; a cancelled pick, or any result for SAVING_CODE_CHOOSE, skips
        // this block.
        if ((resultCode == RESULT_OK) && (requestCode != SAVING_CODE_CHOOSE)) {
            switch (requestCode) {
                case PICK_REQUEST:
                    try {
                        // Once a base exists, overlays can be added.
                        TextView imgtwo = findViewById(R.id.imgtwo);
                        imgtwo.setEnabled(true);
                        Uri resultUri = data.getData();
                        try {
                            // On API 30 and above getPhoto decodes a reduced bitmap; on older
                            // versions, or if getPhoto throws, the full image is read through
                            // MediaStore.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && resultUri != null) {
                                Media = getPhoto(resultUri);
                            } else {
                                Media = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Media = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                        }
                        // Scaling runs on a background thread and only the setImageBitmap call is
                        // posted to the UI thread; a null Media, for example from an unopenable
                        // Uri, does nothing.
                        Needle.onBackgroundThread().execute(() -> {
                            if (Media != null) {
                                // Example: 3000x3000 is within 4500 and above 2400 on both sides,
                                // so it is halved to 1500x1500; 3000x2000 is shown unchanged
                                // because both sides must exceed 2400; 5000x3000 exceeds 4500, so
                                // it is quartered to 1250x750.
                                if (Media.getWidth() <= 4500 && Media.getHeight() <= 4500) {
                                    if ((Media.getWidth() > 2400 && Media.getHeight() > 2400)) {
                                        firstbit = getScaledBitmap(Media, Media.getWidth() / 2, Media.getHeight() / 2);
                                        // Marks the scaled copy as having an alpha channel, so
                                        // transparent pixels stay transparent when it is drawn and
                                        // saved as PNG.
                                        firstbit.setHasAlpha(true);
                                        runOnUiThread(() -> mPhotoEditorView.getSource().setImageBitmap(firstbit));
                                    } else {
                                        runOnUiThread(() -> mPhotoEditorView.getSource().setImageBitmap(Media));
                                    }

                                } else {
                                    firstbit = getScaledBitmap(Media, Media.getWidth() / 4, Media.getHeight() / 4);
                                    firstbit.setHasAlpha(true);
                                    runOnUiThread(() -> mPhotoEditorView.getSource().setImageBitmap(firstbit));
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Overlay pick: decoded the same way as the base, then added as an editor child
                // instead of replacing the source.
                case PICK_TWO_REQUEST:
                    try {
                        Uri localUri = data.getData();
                        try {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && localUri != null) {
                                Media = getPhoto(localUri);
                            } else {
                                Media = MediaStore.Images.Media.getBitmap(this.getContentResolver(), localUri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Media = MediaStore.Images.Media.getBitmap(this.getContentResolver(), localUri);
                        }
                        Needle.onBackgroundThread().execute(() -> {
                            if (Media != null) {
                                // Overlays are only added while mPhotoEditor.children() reports
                                // fewer than 7; otherwise the user gets the out-of-memory message
                                // and nothing is added.
                                int i = mPhotoEditor.children();
                                if (i < 7) {
                                    if (Media.getWidth() <= 4500 && Media.getHeight() <= 4500) {
                                        // Example: 1400x1100 is added as is; 2000x1000 exceeds
                                        // 1500 wide, so it is halved to 1000x500; 6000x4000
                                        // exceeds 4500, so it is quartered to 1500x1000.
                                        if (Media.getWidth() <= 1500 && Media.getHeight() <= 1200) {
                                            runOnUiThread(() -> mPhotoEditor.addImage(Media));
                                        } else {
                                            secondbit = getScaledBitmap(Media, Media.getWidth() / 2, Media.getHeight() / 2);
                                            secondbit.setHasAlpha(true);
                                            runOnUiThread(() -> mPhotoEditor.addImage(secondbit));
                                        }
                                    } else {
                                        secondbit = getScaledBitmap(Media, Media.getWidth() / 4, Media.getHeight() / 4);
                                        secondbit.setHasAlpha(true);
                                        runOnUiThread(() -> mPhotoEditor.addImage(secondbit));
                                    }
                                } else {
                                    runOnUiThread(() -> Toast.makeText(this, getResources().getString(R.string.nospaceinmem), Toast.LENGTH_LONG).show());
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Passed on so fragments started from this activity also receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("all")
    private void saveImage() {
        // Nothing is saved, and no loading indicator appears, unless BaseActivity's
        // requestPermission returns true for storage writing.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            runOnUiThread(() -> showLoading(getResources().getString(R.string.savingdots)));
            @SuppressWarnings("all")
            File mydir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF/IMG_Worx/Overlay/");
            if (!mydir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                mydir.mkdirs();
                //noinspection ResultOfMethodCallIgnored
                mydir.setExecutable(true);
                //noinspection ResultOfMethodCallIgnored
                mydir.setReadable(true);
                //noinspection ResultOfMethodCallIgnored
                mydir.setWritable(true);
            }
            // The name carries a yyyyMMddHHmmss timestamp, so two saves in the same second share a
            // name and the later write overwrites the earlier file.
            String fileName = "Overlay_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".png";
            destination = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF/IMG_Worx/Overlay/", fileName);
            try {
                //noinspection ResultOfMethodCallIgnored
                destination.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                hideLoading();
            }
            // The clear-views flag makes saveAsPixelsNeedle call clearAllViews after writing; the
            // transparency flag is only passed through in these settings.
            SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(true)
                    .setTransparencyEnabled(true)
                    .build();
            // API 25 and above render the view here via saveAsPixelsNeedle; older versions use
            // PhotoEditor.saveAsFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                saveAsPixelsNeedle(destination.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                    @SuppressWarnings("deprecation")
                    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
                    @Override
                    public void onSuccess(@NonNull String imagePath) {
                        // The dialog cannot be dismissed by back or outside taps, so the user must
                        // choose: cancel resets the editor and recreates the activity, while save
                        // builds contentUri from destination and opens the create-document picker.
                        runOnUiThread(() -> {
                            hideLoading();
                            new AlertDialog.Builder(ImageOverlayD10.this)
                                    .setTitle(getResources().getString(R.string.donedot))
                                    .setPositiveButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                                        dialog.dismiss();
                                        mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                                        deleteCache();
                                        recreate();
                                    })
                                    .setNeutralButton(getResources().getString(R.string.save), (dialog, which) -> {
                                        contentUri = Uri.fromFile(destination);
                                        copyfile();
                                    })
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .show();
                            // The flattened PNG is loaded back as the new base, because the
                            // overlays were cleared after writing.
                            mPhotoEditorView.getSource().setImageURI(Uri.fromFile(new File(imagePath)));
                            PhotoEditorView.rotate360();
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Hides the loading indicator, shows the failure message and wipes the
                        // cached files.
                        hideLoading();
                        showSnackbar(getResources().getString(R.string.failtosave));
                        deleteCache();
                    }
                });

            } else {
                // Older-API path; the same dialog is shown on success.
                mPhotoEditor.saveAsFile(destination.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {

                    @SuppressWarnings("deprecation")
                    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
                    @Override
                    public void onSuccess(@NonNull String imagePath) {
                        runOnUiThread(() -> {
                            hideLoading();
                            new AlertDialog.Builder(ImageOverlayD10.this)
                                    .setTitle(getResources().getString(R.string.donedot))
                                    .setPositiveButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                                        dialog.dismiss();
                                        mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                                        deleteCache();
                                        recreate();
                                    })
                                    .setNeutralButton(getResources().getString(R.string.save), (dialog, which) -> {
                                        contentUri = Uri.fromFile(destination);
                                        copyfile();
                                    })
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .show();
                            File file = new File(imagePath);
                            long length = file.length();
                            // A zero-length file means nothing was written, so the base is blanked
                            // instead of loading an empty image.
                            if (length == 0) {
                                mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                            } else {
                                mPhotoEditorView.getSource().setImageURI(Uri.fromFile(file));
                                PhotoEditorView.rotate360();
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        hideLoading();
                        showSnackbar(getResources().getString(R.string.failtosave));
                        deleteCache();
                    }
                });
            }
        }
    }


    /**
     * Offered when back is pressed with unsaved work: save runs saveImage, cancel just closes the
     * dialog, and exit deletes the cache and finishes without saving.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.saveing), (dialog, which) -> saveImage());
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton(getResources().getString(R.string.exitwoutsav), (dialog, which) -> {
            deleteCache();
            finish();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The cache is wiped before either branch, so saved files are removed even if the user
        // then chooses to save again.
        deleteCache();
        // With editor work pending, the user is asked what to do; otherwise the activity returns
        // to IMG_WorxD10 and finishes.
        if (!mPhotoEditor.isCacheEmpty()) {
            runOnUiThread(this::showSaveDialog);
        } else {
            startActivity(new Intent(ImageOverlayD10.this, IMG_WorxD10.class));
            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * setRectToRect with CENTER scales both axes by the smaller of reqWidth/width and
     * reqHeight/height, keeping the aspect ratio; e.g. 3000x2000 asked for 1500x1500 scales by 0.5
     * to 1500x1000. Filtering is off, so pixels are picked without smoothing.
     */
    public static Bitmap getScaledBitmap(Bitmap b, int reqWidth, int reqHeight) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
    }

    @SuppressWarnings("all")
    @SuppressLint("all")
    void saveAsPixelsNeedle(final String imagePath, final SaveSettings saveSettings, @NonNull final PhotoEditor.OnSaveListener onSaveListener) {
        mPhotoEditorView.saveFilter(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(@NonNull Bitmap saveBitmap) {
                // The helper box is cleared before the drawing runnable, which is queued later on
                // the same main thread, so it does not appear in the output.
                runOnUiThread(() -> mPhotoEditor.clearHelperBox());
                Needle.onBackgroundThread().execute(() -> {
                    final File file = new File(imagePath);
                    try {
                        FileOutputStream out;
                        // Opening with append false truncates any existing file; if this throws,
                        // onFailure is posted to the UI thread.
                        out = new FileOutputStream(file, false);
                        if (mPhotoEditorView != null) {
                            try {
                                // Measuring, layout and drawing touch the view, so they are posted
                                // to the UI thread while the stream stays open.
                                runOnUiThread(() -> {
                                    int iWidth = mPhotoEditorView.getWidth();
                                    int iHeight = mPhotoEditorView.getHeight();
                                    // Exact measure specs re-measure the view at its current
                                    // on-screen size before it is laid out again in place.
                                    mPhotoEditorView.measure(View.MeasureSpec.makeMeasureSpec(iWidth, View.MeasureSpec.EXACTLY),
                                            View.MeasureSpec.makeMeasureSpec(iHeight, View.MeasureSpec.EXACTLY));
                                    int[] location = new int[2];
                                    mPhotoEditorView.getLocationOnScreen(location);
                                    int x1 = location[0];
                                    int y1 = location[1];
                                    mPhotoEditorView.layout(mPhotoEditorView.getLeft(), mPhotoEditorView.getTop(), mPhotoEditorView.getLeft() + mPhotoEditorView.getMeasuredWidth(), mPhotoEditorView.getTop() + mPhotoEditorView.getMeasuredHeight());
                                    // Example: a 1080x1500 view yields a 1080x1500 ARGB_8888
                                    // bitmap, and getScaledBitmap doubles it to 2160x3000 before
                                    // compression.
                                    Bitmap bitmap = Bitmap.createBitmap(mPhotoEditorView.getMeasuredWidth(), mPhotoEditorView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap);
                                    canvas.save();
                                    mPhotoEditorView.draw(canvas);
                                    // The compress format and quality come from SaveSettings.
                                    getScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2).compress(saveSettings.getCompressFormat(), saveSettings.getCompressQuality(), out);
                                    try {
                                        out.flush();
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // With clear views enabled, overlays are removed after the
                                    // file is written; saveImage then reloads the PNG as the base.
                                    if (saveSettings.isClearViewsEnabled()) {
                                        mPhotoEditor.clearAllViews();
                                    }
                                    onSaveListener.onSuccess(imagePath);
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> onSaveListener.onFailure(e));
                    }

                });
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                // A failure from saveFilter goes straight to the caller's listener.
                onSaveListener.onFailure(e);
            }
        });
    }

    @SuppressWarnings("all")
    @SuppressLint("all")
    void saveAsPixels(final String imagePath, final SaveSettings saveSettings, @NonNull final PhotoEditor.OnSaveListener onSaveListener) {
        mPhotoEditorView.saveFilter(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(@NonNull Bitmap saveBitmap) {
                new AsyncTask<String, String, Exception>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mPhotoEditor.clearHelperBox();
                    }

                    @Override
                    protected Exception doInBackground(String... strings) {
                        File file = new File(imagePath);
                        try {
                            // A failure to open the file is returned as the result, so
                            // onPostExecute routes it to onFailure.
                            FileOutputStream out = new FileOutputStream(file, false);
                            if (mPhotoEditorView != null) {
                                try {
                                    // Blocks the background thread for one second before the
                                    // drawing is posted.
                                    Thread.sleep(1000);
                                    runOnUiThread(() -> {
                                        int iWidth = mPhotoEditorView.getWidth();
                                        int iHeight = mPhotoEditorView.getHeight();
                                        mPhotoEditorView.measure(View.MeasureSpec.makeMeasureSpec(iWidth, View.MeasureSpec.EXACTLY),
                                                View.MeasureSpec.makeMeasureSpec(iHeight, View.MeasureSpec.EXACTLY));
                                        int[] location = new int[2];
                                        mPhotoEditorView.getLocationOnScreen(location);
                                        int x1 = location[0];
                                        int y1 = location[1];
                                        mPhotoEditorView.layout(x1, y1, mPhotoEditorView.getMeasuredWidth(), mPhotoEditorView.getMeasuredHeight());
                                        Bitmap bitmap = Bitmap.createBitmap(mPhotoEditorView.getMeasuredWidth(), mPhotoEditorView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bitmap);
                                        canvas.save();
                                        mPhotoEditorView.draw(canvas);
                                        getScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2).
                                                compress(saveSettings.getCompressFormat(), saveSettings.getCompressQuality(), out);
                                        try {
                                            out.flush();
                                            out.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return e;
                        }
                    }

                    @Override
                    protected void onPostExecute(Exception e) {
                        super.onPostExecute(e);
                        // A null result means the file opened; clear-views is then applied and
                        // success reported.
                        if (e == null) {
                            if (saveSettings.isClearViewsEnabled()) {
                                mPhotoEditor.clearAllViews();
                            }
                            onSaveListener.onSuccess(imagePath);
                        } else {
                            onSaveListener.onFailure(e);
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                onSaveListener.onFailure(e);
            }
        });

    }

    /**
     * Asks the user to create a PNG document; the chosen Uri returns under SAVING_CODE_CHOOSE and
     * receives a copy of contentUri's file.
     */
    private void copyfile() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/png");
        startActivityForResult(intent, SAVING_CODE_CHOOSE);
    }

    /**
     * Gets the window size, reads the image's pixel size without decoding it, works out a fit
     * factor and passes it to decodeSampledBitmapFromResource.
     */
    Bitmap getPhoto(Uri imageUri) {
        int widthtemp;
        int width;
        int height;
        try {
            // WindowMetrics exists only from API 30; on older devices the call fails and the
            // display metrics are used instead.
            WindowMetrics mWindowMetrics = getWindowManager().getCurrentWindowMetrics();
            height = mWindowMetrics.getBounds().height();
            width = mWindowMetrics.getBounds().width();
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            height = metrics.heightPixels;
            width = metrics.widthPixels;
        }
        InputStream in = null;
        try {
            in = this.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }

        BitmapFactory.Options bmOptions1 = new BitmapFactory.Options();
        bmOptions1.inJustDecodeBounds = true;
        //noinspection ConstantConditions
        BitmapFactory.decodeStream(in, null, bmOptions1);
        closeQuietly(in);

        widthtemp = bmOptions1.outWidth;
        // height now holds the image height, no longer the window height; only the window width is
        // used from here on.
        height = bmOptions1.outHeight;
        try {
            closeQuietly(this.getContentResolver().openInputStream(imageUri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Example with a 1080-wide window: a 3000x4000 image is taller than wide and 4000 > 1080,
        // so x = 0.27 and the request is 810x1080; a 4000x3000 image gives x = 0.27 and 1080x810;
        // a 800x600 image keeps x = 1.
        float x = 1f;
        if (widthtemp < height) {
            if (height > width * 1f) {
                x = width * 1f / (float) height;
            }
        } else {
            if (widthtemp > width * 1f) {
                x = width * 1f / (float) widthtemp;
            }
        }
        return decodeSampledBitmapFromResource(this, imageUri, (int) ((float) widthtemp * x), (int) ((float) height * x));
    }

    @SuppressWarnings("deprecation")
    public static Bitmap decodeSampledBitmapFromResource(Context context, Uri imageUri, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in1 = null;
        try {
            in1 = context.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        BitmapFactory.decodeStream(in1, null, options);
        closeQuietly(in1);

        // Use a fixed inSampleSize
        options.inSampleSize = 2;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inScaled false stops density scaling; inMutable returns a bitmap that can be edited in
        // place.
        options.inScaled = false;
        options.inMutable = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        Bitmap result = BitmapFactory.decodeStream(in, null, options);
        closeQuietly(in);
        return result;
    }

    /**
     * Accepts null, and only logs a failure to close.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the plain files directly in the app's external files root, then the whole Documents
     * and temp_files trees, including saved overlays. requireNonNull throws if external storage is
     * unavailable.
     */
    void deleteCache() {
        File dir = new File(Objects.requireNonNull(getExternalFilesDir(null)).toString());
        String[] children = dir.list();
        if (children != null) {
            for (String s : children) {
                //noinspection ResultOfMethodCallIgnored
                new File(dir, s).delete();
            }
        }

        try {
            deleteDir(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            deleteDir(getExternalFilesDir("temp_files"));
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Deletes depth-first, children before their parent, and stops at the first entry that cannot
     * be deleted, leaving the rest in place. It returns false for null or a path that does not
     * exist.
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
            // The directory is now empty so delete it
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
