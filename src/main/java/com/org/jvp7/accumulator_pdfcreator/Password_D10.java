/*
 * Runs the password screen. onCreate styles the window, inflates set_password and sets the header
 * text. At first it shows only the action button, while the password field, toggle button, warning
 * and hint start hidden or gone. The toggle and action button delegate to PasswordClickListener
 * with codes 0 and 1, and back presses go to BackCallback code 18. Each of these helpers receives
 * the activity and works on its public fields. When the activity is destroyed, a
 * PasswordCleanupTask runs on a Needle background thread. The recursive-delete and folder-wipe
 * helpers match those in the other screens.
 */
package com.org.jvp7.accumulator_pdfcreator;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import N1.BackCallback;
import N1.PasswordCleanupTask;
import N1.PasswordClickListener;
import N1.TransitionHelper;
import N1.WindowInsetsHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Objects;

import s2.ProgressPopup;

public class Password_D10 extends AppCompatActivity {
    public ProgressPopup progressDialog,loadingDialog;
    public File pdfFile;
    public Uri pdfUri;
    public static final int defaultValue=0;
    public EditText passwordField;
    public TextView unlockButton, warningText, hintText, titleText;
    public Animation fadeAnimation;
    public AppCompatImageView toggleButton;

    /**
     * Created in the constructor, before onCreate, so it is ready whenever a listener launches an
     * activity.
     */
    public final ResultLauncher<Intent, ActivityResult> resultLauncher;

    public Password_D10() {
        resultLauncher = ResultLauncher.register(this);
    }

    /**
     * Starts false for each new activity instance.
     */
    public boolean isUnlocked = false;
    /**
     * Removes children before their directory and stops at the first failure. Returns false for
     * null or for a path that is neither a file nor a directory.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String s : children) {
                    if (!deleteRecursively(new File(file, s))) {
                        return false;  }  }  }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Clears the external files root one level deep, then removes Documents and temp_files
     * recursively. Separate try blocks keep one failure from skipping the rest.
     */
    public final void clearAppFiles() {
        try {
            File f = new File(Objects.requireNonNull(getExternalFilesDir(null)).toString());
            String[] list = f.list();
            if (list != null) {
                for (String children : list) {new File(f, children).delete();}
            }
        } catch (Exception e) {e.printStackTrace();}
        try {deleteRecursively(getExternalFilesDir("Documents"));}catch (Exception e){e.printStackTrace();}
        try {deleteRecursively(getExternalFilesDir("temp_files"));}catch (Exception e){e.printStackTrace();}
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Up to API 33 uses overridePendingTransition; later versions use TransitionHelper.
        if (Build.VERSION.SDK_INT<=33){overridePendingTransition(R.anim.fadeinbackground,R.anim.fadeoutbackground);}
        else{ TransitionHelper.overridePasswordTransition(this); }
        getSupportFragmentManager();
        Window wi = this.getWindow();
        // This flag is needed for the bar colours set next to take effect.
        wi.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        wi.setNavigationBarColor(ContextCompat.getColor(this, R.color.sbartheme));
        wi.setStatusBarColor(ContextCompat.getColor(this, R.color.sbartheme));
        // Insets are adjusted only on API 30 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { WindowInsetsHelper.applyInsets(wi); }
        setContentView(R.layout.set_password);
        fadeAnimation = AnimationUtils.loadAnimation(this,R.anim.fadeinbackground);

        TextView himedtext = findViewById(R.id.himedtext);
        // The header joins the pdfs and passwords strings with " / ".
        himedtext.setText(getResources().getString(R.string.pdfs)+" / "+getResources().getString(R.string.passwords));
        warningText = findViewById(R.id.warningText);
        hintText = findViewById(R.id.hintText);
        unlockButton = findViewById(R.id.actionButton);
        // The action button is the only visible control at start; the warning and hint are GONE,
        // so they take no layout space.
        unlockButton.setEnabled(true);unlockButton.setVisibility(View.VISIBLE);
        warningText.setEnabled(false);warningText.setVisibility(View.GONE);
        hintText.setEnabled(false);hintText.setVisibility(View.GONE);
        titleText = findViewById(R.id.titleText);
        titleText.setText("");

        toggleButton = findViewById(R.id.toggleButton);toggleButton.setVisibility(View.INVISIBLE);
        // The field starts invisible with an empty text, so nothing typed earlier is shown when
        // the screen opens.
        passwordField = findViewById(R.id.passwordField);passwordField.setVisibility(View.INVISIBLE);
        passwordField.setHint(getResources().getString(R.string.enterpassword));
        passwordField.setText("");

        toggleButton.setOnClickListener(new PasswordClickListener(this, 0));
        unlockButton.setOnClickListener(new PasswordClickListener(this, 1));

        // Back handling uses BackCallback code 18, tied to this activity's lifecycle.
        BackCallback pressback = new BackCallback(this,18);
        getOnBackPressedDispatcher().addCallback(this,pressback);
    }

    @Override
    public final void onDestroy() {
        // Cleanup code 5 is queued on a background thread before the activity is torn down.
        Needle.onBackgroundThread().execute(new PasswordCleanupTask(this,5));
        super.onDestroy();
    }

}
