/*
 * Runs the PDF resize screen. onCreate styles the window, inflates resize_pdf_file and fills a
 * size spinner with 11 option labels, selecting index 0. At first the spinner, cancel button and
 * back button are hidden, and only the resize button is visible. The back and resize buttons
 * delegate to ResizeClickListener with codes 0 and 1, and back presses go to BackCallback code 20.
 * These helpers receive the activity and work on its public fields, such as selectedIndex,
 * outputFile and canResize. When the activity is destroyed, a ResizeCleanupTask runs on a Needle
 * background thread.
 */
package com.org.jvp7.accumulator_pdfcreator;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import N1.BackCallback;
import N1.ResizeCleanupTask;
import N1.ResizeClickListener;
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Objects;

import s2.ProgressPopup;

public class PdfResizerD10 extends AppCompatActivity {

    /**
     * Created in the constructor so it exists before any lifecycle callback.
     */
    public final ResultLauncher<Intent, ActivityResult> resultLauncher;
    public PdfResizerD10() {
        resultLauncher = ResultLauncher.register(this);
    }

    /**
     * Deletes the entries of the external files root one level deep. Non-empty subfolders survive
     * that pass, so Documents and temp_files are then removed through deleteRecursively. Each step
     * catches its own exceptions, including the NullPointerException from requireNonNull when no
     * external directory is available.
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

    /**
     * Deletes children first, because a directory must be empty before File.delete succeeds on it.
     * Returns false at the first failing child and for null or a missing path.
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

    public static final int defaultValue=0;
    public ProgressPopup progressDialog;
    public Uri sourceUri;
    public Animation fadeAnimation;
    public TextView sizeText, cancelButton, resizeButton;

    public Spinner sizeSpinner;
    /**
     * Starts at 0 to match the spinner's initial selection set in onCreate.
     */
    public int selectedIndex = 0;
    public AppCompatImageView backButton;
    public File outputFile;
    /**
     * Starts true for each new activity instance.
     */
    public boolean canResize = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Up to API 33 uses overridePendingTransition; newer versions go through TransitionHelper.
        if (Build.VERSION.SDK_INT<=33){overridePendingTransition(R.anim.fadeinbackground,R.anim.fadeoutbackground);}
        else{TransitionHelper.overrideResizerTransition(this);}

        getSupportFragmentManager();
        Window wi = this.getWindow();
        // The bar colours set next only apply with this flag.
        wi.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        wi.setNavigationBarColor(ContextCompat.getColor(this, R.color.sbartheme));
        wi.setStatusBarColor(ContextCompat.getColor(this, R.color.sbartheme));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { WindowInsetsHelper.applyInsets(wi); }
        setContentView(R.layout.resize_pdf_file);
        fadeAnimation = AnimationUtils.loadAnimation(this,R.anim.fadeinbackground);

        sizeSpinner = findViewById(R.id.sizeSpinner);
        sizeSpinner.setVisibility(View.INVISIBLE);
        // The list holds 11 labels: two imgresolnone variants followed by arbitrary1 through
        // arbitrary9, so spinner positions run from 0 to 10.
        String[] options = {getResources().getString(R.string.imgresolnonedis),getResources().getString(R.string.imgresolnone),
                getResources().getString(R.string.arbitrary1),getResources().getString(R.string.arbitrary2),
                getResources().getString(R.string.arbitrary3),getResources().getString(R.string.arbitrary4),
                getResources().getString(R.string.arbitrary5),getResources().getString(R.string.arbitrary6),
                getResources().getString(R.string.arbitrary7),getResources().getString(R.string.arbitrary8),
                getResources().getString(R.string.arbitrary9)};
        // Closed spinner items use the spinner layout, while dropdown rows use dropdownview.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner,options);
        adapter.setDropDownViewResource(R.layout.dropdownview);
        sizeSpinner.setAdapter(adapter);
        sizeSpinner.setBackgroundResource(R.drawable.one);
        sizeSpinner.setSelection(0);
        resizeButton=findViewById(R.id.resizeButton);cancelButton=findViewById(R.id.cancelButton);
        resizeButton.setEnabled(true);resizeButton.setVisibility(View.VISIBLE);
        // The cancel button starts disabled and invisible; the resize button is the only active
        // action at start.
        cancelButton.setEnabled(false);cancelButton.setVisibility(View.INVISIBLE);
        // The size text starts empty.
        sizeText = findViewById(R.id.fileSizeText);sizeText.setText("");
        backButton = findViewById(R.id.backButton);backButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(new ResizeClickListener(this, 0));
        resizeButton.setOnClickListener(new ResizeClickListener(this, 1));

        // Back presses use BackCallback code 20, which is removed automatically when the activity
        // is destroyed.
        BackCallback pressback = new BackCallback(this,20);
        getOnBackPressedDispatcher().addCallback(this,pressback);
    }

    @Override
    public final void onDestroy() {
        // Cleanup code 6 is queued on a background thread before super.onDestroy.
        Needle.onBackgroundThread().execute(new ResizeCleanupTask(this,6));
        super.onDestroy();
    }

}
