/*
 * Runs the merge screen. onCreate styles the window and inflates merge_pdf_file. When the intent
 * carries the "fromRec" extra, it hands the passed PDF list to a PdfLoadTask on a Needle
 * background thread and posts a UiUpdateRunnable to the UI thread. Click listeners, MergeTask and
 * BackCallback each receive this activity plus an integer code, and they work through its public
 * fields, so those fields are the state the screen shares with its helpers. The static and
 * instance helpers copy content URIs into local files, derive display names and wipe the app's
 * external folders.
 */
package com.org.jvp7.accumulator_pdfcreator;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import N1.BackCallback;
import N1.MergeClickListener;
import N1.MergeTask;
import N1.PdfAdapter;
import N1.PdfLoadTask;
import N1.UiUpdateRunnable;
import N1.TransitionHelper;
import N1.WindowInsetsHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

import s2.ProgressPopup;

public class MergePDFD10 extends AppCompatActivity {

    public File tempDir;
    public static final int defaultValue=0;
    /**
     * Raw list, null until onCreate takes the "fromRec" path; onDestroy clears it only when
     * non-null.
     */
    public ArrayList selectedPdfs;
    /**
     * resetMergeState sets this to false before it schedules MergeTask code 12.
     */
    public boolean canMerge = true;
    public File outputFile;
    public Uri sourceUri;
    public PdfAdapter pdfAdapter;
    public GridView pdfGrid;
    public Animation slideAnimation;
    public TextView openButton,emptyLabel,statusLabel,mergeButton;
    public ProgressPopup loadingDialog, progressDialog;
    public AppCompatImageView addButton,leftArrow,rightArrow;
    public String pendingPath=null;

    /**
     * Created in the constructor, so the launcher exists before any lifecycle callback runs.
     */
    public final ResultLauncher<Intent, ActivityResult> resultLauncher;

    public MergePDFD10() {
        resultLauncher = ResultLauncher.register(this);
    }

    /**
     * Streams the content behind u into f through the activity's ContentResolver in 1024-byte
     * chunks. Try-with-resources closes both streams, and any exception is printed and not
     * rethrown.
     */
    public static void copyUriToFile(File f, Uri u, MergePDFD10 cont) {
        try (InputStream is1 = cont.getContentResolver().openInputStream(u);
             OutputStream os1 = new FileOutputStream(f)) {
            int nr=0;
            byte[] byteArray = new byte[1024];
            // A null input stream leaves f created but empty. The loop ends when read returns -1
            // at end of stream, or 0.
            if (is1 != null) { while (true) { nr = is1.read(byteArray); if (nr <= 0) break; os1.write(byteArray,0,nr); }
            }
        }catch (Exception e){e.printStackTrace();}
    }

        /**
         * Deletes depth-first, because File.delete fails on a non-empty directory. Returns false
         * at the first child that cannot be deleted, leaving the remaining children in place. Also
         * returns false for null or for a path that is neither a file nor a directory, such as a
         * missing one.
         */
        public static boolean deleteRecursively(File file) {
            if (file != null && file.isDirectory()) {
                String[] children = file.list();
                // list() returns null on an I/O error; in that case only the directory itself is
                // deleted.
                if (children != null) {
                    for (String s : children) {
                        if (!deleteRecursively(new File(file, s))) {
                            return false;
                        }
                    }
                }
                return file.delete();
            } else if (file != null && file.isFile()) {
                return file.delete();
            }
            return false;
        }

        /**
         * Deletes the entries of the external files root one level deep. A plain delete cannot
         * remove a non-empty subfolder, so Documents and temp_files are then removed whole. Each
         * step has its own try, so a failure, including requireNonNull throwing when external
         * storage is unavailable, does not skip the later steps.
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
     * For content URIs, reads DISPLAY_NAME from the first row of a resolver query. When that gives
     * nothing, it falls back to the text after the last slash of the URI path, so a path of
     * /a/b/report.pdf yields report.pdf. Returns null when the path is null too.
     */
    public final String getFileName(Uri u) {
        String result = null;
        if (Objects.equals(u.getScheme(), "content") || u.getScheme().equals("content")) {
            try {
                @SuppressLint("Recycle")
                Cursor c = getContentResolver().query(u, null, null, null, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            // getColumnIndexOrThrow throws if the column is absent; the outer
                            // catch then leaves result null, and the path fallback applies.
                            result = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally { c.close(); }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        if (result==null){
            result = u.getPath();
            int cut;
            if (result != null) { cut = result.lastIndexOf('/'); }else{cut=0;}
            // lastIndexOf gives -1 when there is no slash, which keeps the whole path as the name.
            if (cut != -1&&result!=null) {
                result = result.substring(cut + 1); }
        }

        return result;
    }

    /**
     * Blocks merging and rewinds mergeStep at once, then posts MergeTask code 12 to the main
     * looper after 1000 ms.
     */
    public final void resetMergeState() {
        canMerge = false;
        mergeStep = 0;
        new Handler(Looper.getMainLooper()).postDelayed(new MergeTask(this, 12),1000);
    }
    public int mergeStep=0;
    public int requestCode = 9001;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Up to API 33 the transition comes from overridePendingTransition; newer versions go
        // through TransitionHelper.
        if (Build.VERSION.SDK_INT<=33){overridePendingTransition(R.anim.fadeinbackground,R.anim.fadeoutbackground);}
        else{ TransitionHelper.overrideMergeTransition(this); }

        getSupportFragmentManager();
        Window wi = this.getWindow();
        // setStatusBarColor and setNavigationBarColor only take effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        wi.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        wi.setNavigationBarColor(ContextCompat.getColor(this, R.color.sbartheme));
        wi.setStatusBarColor(ContextCompat.getColor(this, R.color.sbartheme));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { WindowInsetsHelper.applyInsets(wi); }
        setContentView(R.layout.merge_pdf_file);
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeinbackground);

        mergeButton = findViewById(R.id.mergeButton);
        // At start only the merge button is visible and enabled. The open button, add button,
        // arrows and labels begin hidden.
        mergeButton.setEnabled(true);mergeButton.setVisibility(View.VISIBLE);
        openButton = findViewById(R.id.openButton);
        openButton.setEnabled(false);openButton.setVisibility(View.INVISIBLE);
        pdfGrid = findViewById(R.id.pdf_gridview);
        addButton = findViewById(R.id.addButton);addButton.setVisibility(View.INVISIBLE);
        emptyLabel = findViewById(R.id.emptyLabel);emptyLabel.setVisibility(View.GONE);
        statusLabel = findViewById(R.id.statusLabel);statusLabel.setVisibility(View.GONE);
        leftArrow = findViewById(R.id.leftArrow);leftArrow.setVisibility(View.INVISIBLE);
        rightArrow = findViewById(R.id.rightArrow);rightArrow.setVisibility(View.INVISIBLE);

        String whichAct = getIntent().getStringExtra("fromRec");

        // Only this path creates selectedPdfs and wires the open button; a launch without the
        // extra leaves both untouched.
        if (whichAct != null) { if (whichAct == "fromRec"||whichAct.equals("fromRec")) {
            ArrayList intentPdfs = getIntent().getParcelableArrayListExtra("pdfsformerge");
            if (intentPdfs!=null){
                int totalPdfs=intentPdfs.size();
                // Any old list is emptied before a fresh one replaces it.
                if (selectedPdfs!=null){selectedPdfs.clear();}
                selectedPdfs=new ArrayList<>();
                // The UI update runs on the UI thread, while loading the intentPdfs list of
                // totalPdfs items runs on a background thread.
                this.runOnUiThread(new UiUpdateRunnable(this,totalPdfs,1));
                Needle.onBackgroundThread().execute(new PdfLoadTask(this,totalPdfs,intentPdfs,1));
                openButton.setOnClickListener(new MergeClickListener(this, 3));
            }
        }}

        addButton.setOnClickListener(new MergeClickListener(this, 1));
        mergeButton.setOnClickListener(new MergeClickListener(this, 2));

        // Registering with this activity as lifecycle owner removes the callback automatically
        // when the activity is destroyed.
        BackCallback pressback = new BackCallback(this,14);
        getOnBackPressedDispatcher().addCallback(this,pressback);
    }

    @Override
    public final void onDestroy() {
        // Cleanup task code 18 runs on a background thread and still receives this activity; the
        // list is cleared on the main thread before super.onDestroy.
        Needle.onBackgroundThread().execute(new MergeTask(this,18));
        if (selectedPdfs!=null){selectedPdfs.clear();}
        super.onDestroy();
    }

}
