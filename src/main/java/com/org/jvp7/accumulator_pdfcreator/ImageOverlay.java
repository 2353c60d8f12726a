/*
 * Lets the user build a layered image: a background from a color sheet or the gallery becomes the
 * editor view's source, gallery images are added on top as movable layers while the editor reports
 * fewer than 7 children, and the result is written to a timestamped PNG under external storage.
 * The overlay button starts disabled and is enabled when the color sheet is opened or used, a
 * background is picked, or a save is started. Picked bitmaps pass through the shared Media field,
 * are downscaled off the UI thread by getScaledBitmap, and are handed back to the UI thread.
 * Saving uses saveAsPixels on API 25 and above and the editor's saveAsFile below that; leaving
 * with unsaved edits offers a save dialog.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Implements BgColorListener so the color sheet can return a background bitmap, and handles every
 * toolbar click itself.
 */
public class ImageOverlay extends BaseActivity implements View.OnClickListener, BgColorFragment.BgColorListener {

    /**
     * Editor that holds the layers placed over mPhotoEditorView and provides undo, redo, layer
     * ordering and saveAsFile.
     */
    private Photo_Editor_Atelier mPhotoEditor;
    private Photo_Editor_View_Atelier mPhotoEditorView;
    private BgColorFragment mBgColorFragment;
    /**
     * Request codes that tell onActivityResult whether a gallery pick sets the background (53) or
     * adds an overlay image (54).
     */
    private static final int PICK_REQUEST = 53, PICK_TWO_REQUEST = 54;
    /**
     * Last decoded gallery bitmap; assigned on the UI thread in onActivityResult and read inside
     * the background runnable that sizes it.
     */
    Bitmap Media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Window features are requested before setContentView, which Android requires; requesting
        // them once content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        window.setFlags(flags, flags);
        setContentView(R.layout.activity_image_overlay);
        // initViews must run before the editor is built, because the builder takes
        // mPhotoEditorView, which is only assigned there.
        initViews();
        mBgColorFragment = new BgColorFragment();
        mBgColorFragment.setBgColorListener(this);

        mPhotoEditor = new Photo_Editor_Atelier.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true)
                .build();
    }

    /**
     * Looks up each toolbar control and routes its clicks to onClick; the overlay button starts
     * disabled so no image can be layered before a background step.
     */
    private void initViews() {
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);
        ImageView sendtoback = findViewById(R.id.sendtoback);
        sendtoback.setOnClickListener(this);
        ImageView bringtofront = findViewById(R.id.bringtofront);
        bringtofront.setOnClickListener(this);
        ImageView imgBGColor = findViewById(R.id.imgBgcolor);
        imgBGColor.setOnClickListener(this);
        ImageView imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setOnClickListener(this);
        ImageView imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setOnClickListener(this);
        TextView imageView = findViewById(R.id.imgGallery);
        imageView.setOnClickListener(this);
        TextView imagetwoView = findViewById(R.id.imgtwo);
        imagetwoView.setEnabled(false);
        imagetwoView.setOnClickListener(this);
        ImageView imgSave = findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);
        ImageView imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);
    }

    /**
     * Called by BgColorFragment with the chosen background bitmap, which replaces the editor
     * source; both pick buttons are then enabled.
     */
    @Override
    public void onBgColorClick(Bitmap bgbitmap) {
        mPhotoEditorView.getSource().setImageBitmap(bgbitmap);
        TextView imagetwoView = findViewById(R.id.imgtwo);
        imagetwoView.setEnabled(true);
        TextView imageView = findViewById(R.id.imgGallery);
        imageView.setEnabled(true);
    }

    @Override
    public void onClick(@NonNull View view) {
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        switch (view.getId()) {
            case R.id.imgBgcolor:
                // isAdded keeps a repeated tap from adding the same fragment instance a second
                // time while the sheet is already shown.
                if (!mBgColorFragment.isAdded()) {
                    mBgColorFragment.show(getSupportFragmentManager(), mBgColorFragment.getTag());
                    TextView imagetwoView = findViewById(R.id.imgtwo);
                    imagetwoView.setEnabled(true);
                    TextView imageView = findViewById(R.id.imgGallery);
                    imageView.setEnabled(true);
                }
                break;
            case R.id.imgRefresh:
                // Resets the background to the transparent drawable, then empties the app's
                // external files directory; File.delete removes only files and empty directories,
                // so non-empty subfolders stay, and any exception is only logged.
                mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                try {
                    File path = new File(getExternalFilesDir(null).toString());
                    File dir = new File(path.toString());
                    String[] children = dir.list();
                    if (children != null) {
                        for (String child : children) {
                            new File(dir, child).delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // recreate rebuilds the activity, so onCreate runs again and constructs a fresh
                // editor and views.
                recreate();
                break;

            case R.id.imgClose:
                onBackPressed();
                break;

            case R.id.imgSave:
                // saveImage only starts the save and its listeners report later, so the overlay
                // button is enabled at once, whatever the outcome.
                saveImage();
                runOnUiThread(() -> {
                    TextView imagetwoView = findViewById(R.id.imgtwo);
                    imagetwoView.setEnabled(true);
                });
                break;

            case R.id.imgUndo:
                mPhotoEditor.undo();
                break;

            case R.id.imgRedo:
                mPhotoEditor.redo();
                break;

            // Both pick buttons open the system chooser for any image type; only the request code
            // differs, and onActivityResult uses it to decide where the picked image goes.
            case R.id.imgGallery:
                Intent in = new Intent();
                in.setType("image/*");
                in.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(in, "Select Picture"), PICK_REQUEST);
                break;

            case R.id.imgtwo:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_TWO_REQUEST);
                break;


            case R.id.bringtofront:
                // onClick already runs on the UI thread, where runOnUiThread executes the action
                // immediately.
                runOnUiThread(() -> mPhotoEditor.bringtofront());
                break;

            case R.id.sendtoback:
                runOnUiThread(() -> mPhotoEditor.sendtoback());
                break;
        }
    }

    /**
     * Scaled background (firstbit) and scaled overlay (secondbit), assigned in the background
     * runnables and read by the blocks they post to the UI thread.
     */
    private Bitmap firstbit;
    private Bitmap secondbit;

    /**
     * Acts only on RESULT_OK, so a cancelled pick changes nothing; super is called in every case
     * at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode != PICK_REQUEST) {
                if (requestCode == PICK_TWO_REQUEST) {
                    try {
                        Uri img_two = data.getData();
                        // getBitmap decodes the full image synchronously on the UI thread; only
                        // the size checks and scaling move to AsyncTask.execute, which runs on
                        // AsyncTask's shared serial executor.
                        Media = MediaStore.Images.Media.getBitmap(getContentResolver(), img_two);
                        AsyncTask.execute(() -> {
                            if (Media != null) {
                                // An overlay is added only while the editor reports fewer than 7
                                // children; otherwise a toast shows the nospaceinmem message and
                                // the bitmap is not added.
                                if (mPhotoEditor.children() < 7) {
                                    // Overlay sizing: above 4500 on either side the image is
                                    // scaled to a quarter, so 6000x3000 becomes 1500x750;
                                    // otherwise above 1500 wide or 1200 high it is halved, so
                                    // 2000x1000 becomes 1000x500; smaller images are added as
                                    // decoded.
                                    if (Media.getWidth() > 4500 || Media.getHeight() > 4500) {
                                        secondbit = getScaledBitmap(Media, Media.getWidth() / 4, Media.getHeight() / 4);
                                        // Marks the scaled copy as possibly translucent, so
                                        // drawing does not treat its pixels as opaque.
                                        secondbit.setHasAlpha(true);
                                        runOnUiThread(() -> mPhotoEditor.addImage(secondbit));
                                    } else {
                                        if (Media.getWidth() > 1500 || Media.getHeight() > 1200) {
                                            secondbit = getScaledBitmap(Media, Media.getWidth() / 2, Media.getHeight() / 2);
                                            secondbit.setHasAlpha(true);
                                            runOnUiThread(() -> mPhotoEditor.addImage(secondbit));
                                        } else {
                                            runOnUiThread(() -> mPhotoEditor.addImage(Media));
                                        }
                                    }
                                } else {
                                    runOnUiThread(() -> Toast.makeText(this, getResources().getString(R.string.nospaceinmem), Toast.LENGTH_LONG).show());
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // The overlay button is enabled before decoding, so it stays enabled even if
                    // getBitmap below throws.
                    TextView imagetwoView = findViewById(R.id.imgtwo);
                    imagetwoView.setEnabled(true);
                    Uri img_one = data.getData();
                    Media = MediaStore.Images.Media.getBitmap(getContentResolver(), img_one);
                    AsyncTask.execute(() -> {
                        if (Media != null) {
                            // Background sizing differs from overlays: quarter scale above 4500 on
                            // either side, half scale only when both sides exceed 2400, so
                            // 3000x2000 is shown unscaled while 3000x2500 becomes 1500x1250.
                            if (Media.getWidth() > 4500 || Media.getHeight() > 4500) {
                                firstbit = getScaledBitmap(Media, Media.getWidth() / 4, Media.getHeight() / 4);
                                firstbit.setHasAlpha(true);
                                runOnUiThread(() -> mPhotoEditorView.getSource().setImageBitmap(firstbit));
                            } else {
                                if (Media.getWidth() > 2400 && Media.getHeight() > 2400) {
                                    firstbit = getScaledBitmap(Media, Media.getWidth() / 2, Media.getHeight() / 2);
                                    firstbit.setHasAlpha(true);
                                    runOnUiThread(() -> mPhotoEditorView.getSource().setImageBitmap(firstbit));
                                } else {
                                    runOnUiThread(() -> mPhotoEditorView.getSource().setImageBitmap(Media));
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the output path and starts one of two save routes; both report through
     * OnSaveListener, whose success branch shows the saved file as the new background.
     */
    private void saveImage() {
        // Nothing is saved unless requestPermission reports the storage permission as granted.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showLoading(getResources().getString(R.string.savingdots));
            // The Overlay folder sits inside IMG_Worx; mkdirs creates both when missing, and both
            // paths are passed to the media scanner.
            String Img_directory_path = Environment.getExternalStorageDirectory().getPath() + File.separator + "Accum_PDF/IMG_Worx";
            String directory_path = Environment.getExternalStorageDirectory().getPath() + File.separator + "Accum_PDF/IMG_Worx/Overlay";
            File fd1 = new File(Img_directory_path);
            File dir = new File(directory_path);
            if (!dir.exists()) {
                dir.mkdirs();
                dir.setExecutable(true);
                dir.setReadable(true);
                dir.setWritable(true);
                MediaScannerConnection.scanFile(this, new String[]{fd1.toString(), dir.toString()}, null, null);
            }
            // The name carries a timestamp to the second, so two saves within the same second
            // target the same file.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault()).format(new Date());
            File myDir = new File(directory_path + File.separator + "Overlay_" + timeStamp + ".png");
            try {
                myDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                hideLoading();
            }
            // Asks for the editor's views to be cleared after a successful save and for
            // transparency; saveAsPixels reads the clear flag and the compress format and quality.
            SaveSettings saveSettings = new SaveSettings.Builder().setClearViewsEnabled(true).setTransparencyEnabled(true).build();
            // API 25 (N_MR1) and above use saveAsPixels in this class; older releases use the
            // editor's own saveAsFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                saveAsPixels(myDir.getAbsolutePath(), saveSettings, new Photo_Editor_Atelier.OnSaveListener() {
                    @Override
                    public void onSuccess(@NonNull String imagePath) {
                        runOnUiThread(() -> {
                            hideLoading();
                            Toast.makeText(ImageOverlay.this, getResources().getString(R.string.plsfindimg), Toast.LENGTH_SHORT).show();
                            // The saved file replaces the background image and is then scanned so
                            // media apps can list it.
                            mPhotoEditorView.getSource().setImageURI(Uri.fromFile(new File(imagePath)));
                            Photo_Editor_View_Atelier.rotate360();
                            MediaScannerConnection.scanFile(ImageOverlay.this, new String[]{myDir.toString()}, null, null);
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Exception exception) {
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
                            Toast.makeText(ImageOverlay.this, getResources().getString(R.string.plsfindimg), Toast.LENGTH_SHORT).show();
                            File temp = new File(imagePath);
                            // A zero-length file means nothing was written, so the background is
                            // reset to transparent rather than loaded from an empty file.
                            if (temp.length() == 0) {
                                mPhotoEditorView.getSource().setImageResource(R.drawable.transparent);
                            } else {
                                mPhotoEditorView.getSource().setImageURI(Uri.fromFile(temp));
                                Photo_Editor_View_Atelier.rotate360();
                                MediaScannerConnection.scanFile(ImageOverlay.this, new String[]{myDir.toString()}, null, null);
                            }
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
     * Offered from onBackPressed when the editor has unsaved content: save, stay on the screen, or
     * finish without saving.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.saveing), (dialog, which) -> saveImage());

        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        builder.setNeutralButton(getResources().getString(R.string.exitwoutsav), (dialog, which) -> finish());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Files in the app's external files directory are removed on every back press, even when
        // the save dialog then keeps the user here.
        try {
            File path = new File(getExternalFilesDir(null).toString());
            File dir = new File(path.toString());
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    new File(dir, child).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only when isCacheEmpty reports true does the activity go to IMG_Worx and finish;
        // otherwise the dialog decides.
        if (!mPhotoEditor.isCacheEmpty()) {
            runOnUiThread(this::showSaveDialog);
        } else {
            startActivity(new Intent(ImageOverlay.this, IMG_Worx.class));
            ImageOverlay.this.overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Scales bm to fit inside reqWidth x reqHeight with its aspect ratio kept: CENTER picks the
     * smaller of the two ratios, so 4000x2000 into 1000x1000 uses scale 0.25 and yields 1000x500;
     * filtering is off in createBitmap.
     */
    public static Bitmap getScaledBitmap(Bitmap bm, int reqWidth, int reqHeight) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
    }

    /**
     * Captures what the editor view shows and writes it to imagePath; saveFilter first delivers a
     * bitmap callback, after which an AsyncTask does the file work and reports to onSaveListener
     * from onPostExecute.
     */
    void saveAsPixels(String imagePath, SaveSettings saveSettings, Photo_Editor_Atelier.OnSaveListener onSaveListener) {
        mPhotoEditorView.saveFilter(new OnSaveBitmap() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onBitmapReady(Bitmap saveBitmap) {
                @SuppressLint("StaticFieldLeak") AsyncTask<String, String, Exception> task = new AsyncTask<String, String, Exception>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the UI thread before doInBackground, so clearHelperBox takes
                        // effect before the view is drawn into the bitmap.
                        mPhotoEditor.clearHelperBox();
                    }

                    @Override

                    protected Exception doInBackground(String... strings) {
                        File file = new File(imagePath);
                        // error carries a failure out of the UI-thread block, and the latch lets
                        // this worker wait for that block to finish before choosing the result.
                        final Exception[] error = new Exception[1];
                        final CountDownLatch done = new CountDownLatch(1);
                        try {
                            // Opening with append false truncates any file already at this path.
                            FileOutputStream out = new FileOutputStream(file, false);
                            if (mPhotoEditorView != null) {
                                try {
                                    // The worker pauses one second, then posts the capture to the
                                    // UI thread, since the view may only be measured, laid out and
                                    // drawn there.
                                    Thread.sleep(1000);
                                    runOnUiThread(() -> {
                                        try {
                                            int w = mPhotoEditorView.getWidth();
                                            int h = mPhotoEditorView.getHeight();
                                            // The view is re-measured at its current size with
                                            // EXACTLY specs and laid out at its current position,
                                            // so the measured size used for the bitmap matches its
                                            // on-screen size.
                                            mPhotoEditorView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                                            int[] location = new int[2];
                                            mPhotoEditorView.getLocationOnScreen(location);
                                            int x = location[0];
                                            int y = location[1];
                                            mPhotoEditorView.layout(mPhotoEditorView.getLeft(), mPhotoEditorView.getTop(), mPhotoEditorView.getLeft() + mPhotoEditorView.getMeasuredWidth(), mPhotoEditorView.getTop() + mPhotoEditorView.getMeasuredHeight());
                                            // ARGB_8888 keeps an alpha channel for the drawn
                                            // pixels.
                                            Bitmap bitmap = Bitmap.createBitmap(mPhotoEditorView.getMeasuredWidth(), mPhotoEditorView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            canvas.save();
                                            mPhotoEditorView.draw(canvas);
                                            // The capture is written at twice the view size, so a
                                            // 1080x1600 view gives a 2160x3200 image; a false
                                            // return from compress is recorded as an IOException.
                                            Bitmap scaledBitamp = getScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2);
                                            if (!scaledBitamp.compress(saveSettings.getCompressFormat(), saveSettings.getCompressQuality(), out)) {
                                                error[0] = new IOException("Image could not be written");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            error[0] = e;
                                        } finally {
                                            try {
                                                out.flush();
                                                out.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            done.countDown();
                                        }
                                    });
                                    // Blocks the worker until the posted block counts down; an
                                    // interrupt is caught and logged below, and the result then
                                    // depends only on error.
                                    done.await();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception from opening the file or from the posted block reaches
                            // onPostExecute as a failure.
                            return e;
                        }
                        // Reached when opening the file did not throw, so the result is what the
                        // UI block recorded, with null meaning success.
                        if (error[0] != null) {
                            return error[0];
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Exception e) {
                        super.onPostExecute(e);
                        // Runs on the UI thread: on success the editor's views are cleared first
                        // when the settings ask for it, then the listener is told; any exception
                        // goes to onFailure.
                        if (e == null) {
                            if (saveSettings.isClearViewsEnabled()) {
                                mPhotoEditor.clearAllViews();
                            }
                            onSaveListener.onSuccess(imagePath);
                        } else {
                            onSaveListener.onFailure(e);
                        }
                    }
                };

                task.execute();
            }

            @Override
            public void onFailure(Exception e) {
                onSaveListener.onFailure(e);
            }
        });
    }
}
