/*
 * Receives a shared intent and, two seconds after setup, hands its action and MIME type to a
 * SharedImagesToPdfTask on the main thread. Before that, onCreate styles the window and reads a
 * 32-byte salt from encrypted preferences, creating and storing one if none exists. It passes the
 * package name, ANDROID_ID and salt into the e_2 instance and registers requestHelper with it.
 * Other methods empty the app's external storage folders, scale and EXIF-rotate bitmaps, ask for a
 * PDF save location, and return to Determine with a slide transition.
 */
package com.org.jvp7.accumulator_pdfcreator;

import N1.ShareCleanupTask;
import N1.SharedImagesToPdfTask;
import N1.ShareBackCallback;
import N1.TransitionHelper;
import N1.WindowInsetsHelper;
import N1.ShareSaveResultCallback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Objects;

import s2.ProgressPopup;
import v1.e_2;

public class ReceivingIntentImp extends AppCompatActivity {
    public Handler mainHandler;
    /**
     * Registered in a field initializer, so it exists as soon as the activity is constructed,
     * before onCreate; launchCreateDocument launches through it.
     */
    public final ResultLauncher<Intent, ActivityResult> activityResult = ResultLauncher.register(this);
    public static final int initialState = 0;
    public boolean processing = false;
    public int retryCount = 0;
    public String pendingAction = "";
    public boolean isFirstRun = true;
    public Intent launchIntent;
    public Uri pickedUri, imageUri;
    public File outputFile;
    public TextView statusText;
    public ResultLauncher<Intent, ActivityResult> permissionHelper;
    public ProgressPopup cacheA, cacheB;
    public e_2 syncManager;
    public A0.b_2 requestHelper;

    /**
     * Returns true only if everything under f was removed. A plain file is deleted directly, and
     * null or a missing path gives false. The walk stops at the first child that fails, so later
     * children and the directory itself stay.
     */
    public static boolean deleteRecursively(File f) {
        if (f == null || !f.isDirectory()) {
            return f != null && f.isFile() && f.delete();
        }
        String[] c = f.list();
        if (c != null) {
            for (String s : c) {
                if (!deleteRecursively(new File(f, s))) return false;
            }
        }
        return f.delete();
    }

    /**
     * The three blocks run independently, so a failure in one still lets the others run. The first
     * deletes only direct children of the root folder, and File.delete does not remove a directory
     * that still has contents.
     */
    public final void clearExternalFiles() {
        try {
            // requireNonNull throws when external storage is unavailable, and the catch below
            // swallows it.
            File dir_files = new File(Objects.requireNonNull(getExternalFilesDir(null)).toString());
            String[] children = dir_files.list();
            if (children != null) {
                for (String file_in_dir : children) {
                    File files = new File(dir_files, file_in_dir);
                    files.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getExternalFilesDir creates the folder if it is absent, and deleteRecursively then
            // removes it along with its contents.
            File doc = getExternalFilesDir("Documents");
            deleteRecursively(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File doc = getExternalFilesDir("temp_files");
            deleteRecursively(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the bitmap into a width by height box, keeping its aspect ratio, then rotates it by
     * the image's EXIF orientation. For example, 4000x3000 into 1000x1000 scales by 0.25 to
     * 1000x750, and orientation 6 then gives 750x1000.
     */
    public final Bitmap rotateAndScale(int width, int height, Bitmap bitmap, Uri imagePath) {
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dest = new RectF(0, 0, width, height);
        Matrix mMatrix = new Matrix();
        mMatrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
        Bitmap result;
        result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, false);
        Matrix matrix = new Matrix();
        // EXIF is read from a second stream on the same URI. If that stream is null or throws
        // IOException, the matrix stays identity and the image is only scaled.
        try (InputStream inputStream = getContentResolver().openInputStream(imagePath)) {
            if (inputStream != null) {
                ExifInterface reader = new ExifInterface(inputStream);
                int orientation = reader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // EXIF orientation values: 3 = 180°, 6 = 90°, 8 = 270°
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
                    // The normal tag and the mirrored or transposed tags all fall here and get no
                    // rotation.
                    default:
                        matrix.setRotate(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Filtering is on for this pass, which smooths the rotated pixels, while the scaling pass
        // above runs with filtering off.
        return Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
    }

    public final void goToDetermineActivity() {
        startActivity(new Intent(getApplicationContext(), Determine.class));
        // Up to Android 13 the older overridePendingTransition call is used; newer versions go
        // through TransitionHelper.override with the same animations.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else TransitionHelper.override(this, R.anim.slide_in_left, R.anim.slide_out_right);
        // Finishing removes this activity, so Back from Determine does not return here.
        finish();
    }

    public final void goToStartActivity() {
        startActivity(new Intent(getApplicationContext(), Determine.class));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else TransitionHelper.override(this, R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    public final void resetAndGoToStart() {
        // Cleanup is queued on a background thread and keeps running while this activity finishes.
        Needle.onBackgroundThread().execute(new ShareCleanupTask(this, 0));
        startActivity(new Intent(getApplicationContext(), Determine.class));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else TransitionHelper.override(this, R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Asks the user for a PDF destination; the chosen result goes to ShareSaveResultCallback.
     */
    public final void launchCreateDocument() {
        // CATEGORY_OPENABLE limits the picker to locations that can be opened as a stream, and the
        // PDF MIME type sets the new file's type.
        Intent in = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf");
        final ShareSaveResultCallback cb = new ShareSaveResultCallback(this, 0);
        activityResult.launch(in, cb);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same version split as the navigation methods, applied to this activity's entry
        // animation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else TransitionHelper.override(this, R.anim.slide_in_left, R.anim.slide_out_right);
        getSupportFragmentManager();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.background));
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.background));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            WindowInsetsHelper.applyInsets(window);
        setContentView(R.layout.layout_receiving_intent_img);
        // Read the stored salt, or create and store one on first run
        byte[] salt = null;
        // If any step fails, salt stays null and is still passed to v1.a_2 below.
        try {
            MasterKey.Builder keyBuilder = new MasterKey.Builder(this);
            keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            android.content.SharedPreferences prefs = EncryptedSharedPreferences.create(this, "secret_prefs", keyBuilder.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            String saltBase64 = prefs.getString("salt", null);
            if (saltBase64 != null) {
                salt = Base64.decode(saltBase64, Base64.DEFAULT);
            } else {
                // Generates 32 random bytes and stores them as Base64. apply writes
                // asynchronously, and this run uses the in-memory copy.
                byte[] saltGenerated = new byte[32];
                new SecureRandom().nextBytes(saltGenerated);
                prefs.edit().putString("salt", Base64.encodeToString(saltGenerated, Base64.DEFAULT)).apply();
                salt = saltGenerated;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainHandler = new Handler(Looper.getMainLooper());
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // requestHelper must exist before syncManager so that syncManager.b can receive it.
        requestHelper = new A0.b_2(12, this);
        // The chain is built from the package name, the device's ANDROID_ID and the salt read
        // above.
        syncManager = new e_2(this,
                new v1.b_2(this, new v1.a_2(getPackageName(), android_id, salt)));
        syncManager.b(requestHelper);
        launchIntent = getIntent();
        String imageAction = launchIntent.getAction();
        String imageType = launchIntent.getType();
        statusText = (TextView) findViewById(R.id.status_text);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper after 2000 ms, with the action and type read from the launching
        // intent.
        handler.postDelayed(new SharedImagesToPdfTask(this, imageAction, imageType, 19), 2000);
        final ShareBackCallback callback = new ShareBackCallback(this, 24);
        // Tying the callback to this activity means it is removed when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(
                this,
                callback
        );
    }
}
