/*
 * Protects a PDF with a password or removes its password, using two clicks of the same button on
 * Password_D10. The first click (pdfFile null) opens a picker. Its answer, onActivityResult,
 * copies the PDF into temp_files and tests whether PDFBox can open it without a password; the
 * outcome goes into isUnlocked and sets the button text. The next click runs apply on a background
 * thread, which either encrypts the copy or opens it with the typed password and strips its
 * security. apply writes the result to the main folder's Passwords folder and resets the screen,
 * so the click after that picks again.
 */
package N1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.Password_D10;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.ResultLauncher;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import s2.ProgressPopup;
import core.common.support.util.Utils;

/**
 * Password_D10's clicks: 0 shows or hides the password, 1 picks a PDF and then sets its password,
 * or removes it when the PDF has one and the password typed is right.
 */
public class PasswordClickListener implements View.OnClickListener, ResultLauncher.OnActivityResult<ActivityResult> {
    private final Password_D10 activity;
    private final int code;

    public PasswordClickListener(Password_D10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        Password_D10 a = activity;
        if (code == 0) {
            // A PasswordTransformationMethod means the text is masked, so the click reveals it;
            // any other method masks it again.
            boolean hidden = a.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod;
            a.passwordField.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        } else if (a.pdfFile == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            a.resultLauncher.launch(Intent.createChooser(intent, "Select a PDF file"), this);
        } else {
            String password = a.passwordField.getText().toString();
            // An empty password is refused before any work starts, so neither setting nor removing
            // is tried with one.
            if (password.isEmpty()) {
                Toast.makeText(a, a.getResources().getString(R.string.enterpassword), Toast.LENGTH_SHORT).show();
                return;
            }
            a.warningText.setVisibility(View.GONE);
            a.progressDialog = showProgress(a);
            // The password is read on the main thread and passed in, so the background work never
            // touches the field.
            Needle.onBackgroundThread().execute(() -> apply(password));
        }
    }

    /** The picked PDF is copied, then the screen asks for a new password or for its password. */
    @Override
    public void onActivityResult(ActivityResult result) {
        Password_D10 a = activity;
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        String name = fileName(a, uri);
        a.progressDialog = showProgress(a);
        Needle.onBackgroundThread().execute(() -> {
            // PDFBox on Android needs its resources loaded before a document is opened.
            PDFBoxResourceLoader.init(a.getApplicationContext());
            // Only the last part of the shown name is kept, so a name containing path separators
            // still lands inside temp_files.
            File file = new File(a.getExternalFilesDir("temp_files"), new File(name).getName());
            boolean encrypted;
            try {
                copy(a, uri, file);
                try (PDDocument doc = PDDocument.load(file)) {
                    encrypted = doc.isEncrypted();
                }
            } catch (InvalidPasswordException e) {
                // Loading without a password throws InvalidPasswordException when the PDF has a
                // user password, and that counts as locked. A PDF that opens but still reports
                // encryption (owner password only) is treated as locked too.
                encrypted = true;
            } catch (Exception e) {
                e.printStackTrace();
                a.runOnUiThread(() -> {
                    a.progressDialog.dismiss();
                    Toast.makeText(a, a.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                });
                return;
            }
            final boolean locked = encrypted;
            a.runOnUiThread(() -> {
                a.progressDialog.dismiss();
                a.pdfFile = file;
                a.pdfUri = uri;
                // isUnlocked true means the PDF has no password and apply will set one; false
                // means apply will remove it.
                a.isUnlocked = !locked;
                a.titleText.setText(name);
                a.passwordField.setVisibility(View.VISIBLE);
                a.toggleButton.setVisibility(View.VISIBLE);
                a.hintText.setVisibility(View.VISIBLE);
                a.hintText.setText(locked ? R.string.pdfhaspassword : R.string.pdfnopassword);
                a.unlockButton.setText(locked ? R.string.removepassword : R.string.setpassword);
            });
        });
    }

    private void apply(String password) {
        Password_D10 a = activity;
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + a.getResources().getString(R.string.foldermain) + File.separator + "Passwords");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        // The output name is a prefix, a time stamp and the copy's name: "Protected" when a
        // password is being set, "Unlocked" when one is removed.
        File out = new File(dir, (a.isUnlocked ? "Protected" : "Unlocked") + stamp + a.pdfFile.getName());
        try {
            if (a.isUnlocked) {
                try (PDDocument doc = PDDocument.load(a.pdfFile)) {
                    // The typed password serves as both owner and user password. The default
                    // AccessPermission grants every permission, so the password only guards
                    // opening.
                    StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
                    policy.setEncryptionKeyLength(128);
                    doc.protect(policy);
                    doc.save(out);
                }
            } else {
                try (PDDocument doc = PDDocument.load(a.pdfFile, password)) {
                    // Loading with the typed password is what checks it; a wrong one throws
                    // InvalidPasswordException before anything is saved.
                    doc.setAllSecurityToBeRemoved(true);
                    doc.save(out);
                }
            }
        } catch (InvalidPasswordException e) {
            // After a wrong password the picked file stays selected, so the user can type another
            // and click again.
            a.runOnUiThread(() -> {
                a.progressDialog.dismiss();
                a.warningText.setVisibility(View.VISIBLE);
                a.warningText.setText(R.string.wrongpassword);
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
            a.runOnUiThread(() -> {
                a.progressDialog.dismiss();
                Toast.makeText(a, a.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            });
            return;
        }
        // The media scan lets other apps see the new file.
        MediaScannerConnection.scanFile(a, new String[]{out.toString()}, null, null);
        a.runOnUiThread(() -> {
            a.progressDialog.dismiss();
            Toast.makeText(a, a.getResources().getString(R.string.pdfsaved) + " " + out, Toast.LENGTH_LONG).show();
            // Clearing pdfFile makes the next click of the button pick a new PDF.
            a.pdfFile = null;
            a.pdfUri = null;
            a.titleText.setText("");
            a.passwordField.setText("");
            a.passwordField.setVisibility(View.INVISIBLE);
            a.toggleButton.setVisibility(View.INVISIBLE);
            a.hintText.setVisibility(View.GONE);
            a.unlockButton.setText(R.string.choosepdf);
        });
    }

    /**
     * The dialog cannot be cancelled, so it stays up until the task dismisses it on the main
     * thread.
     */
    public static ProgressPopup showProgress(Context context) {
        ProgressPopup dialog = new ProgressPopup(context);
        dialog.setMessage(context.getResources().getString(R.string.please_wait_dialog));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** The name the picked document shows, or the last part of its path. */
    public static String fileName(Context context, Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // The display name is used only when the query returns a row with a non-null name. A
            // null cursor, no row, a null name or a thrown query all fall back to the URI's last
            // path segment.
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment();
    }

    static void copy(Context context, Uri uri, File to) throws Exception {
        // The parent folder is created first so FileOutputStream does not fail on a missing
        // temp_files folder.
        to.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(to)) {
            Utils.copyStream(in, out);
        }
    }
}
