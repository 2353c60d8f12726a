/*
 * Holds the state for turning a PDF (the PdfHandle fields) into a video through a jcodec
 * AndroidSequenceEncoder. onCreate sets up a portrait window, creates the Accum_PDF output folder,
 * and wires the start, pause and stop controls so that only start can be used at first. The
 * settings dialog lets the user pick a background color and confirm. startConversion runs only
 * once quality, interval and color all differ from their initial sentinel values, and then hands a
 * ConversionTask to a background thread. Pressing back clears the app's temporary files and
 * returns to VidRend.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;

import actions.ClickHandler;
import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import core.common.support.util.Utils;
import handlers.BackCallback;
import handlers.ColorSelectListener;
import handlers.ConfirmListener;
import handlers.ConversionTask;
import handlers.DismissListener;
import handlers.ProgressRunnable;
import handlers.UiRunnable;
import pdf.PdfHandle;
import render.RenderSession;

public class Pdftovid extends BaseActivity {
    public final ResultLauncher<Intent, ActivityResult> activityLauncher = ResultLauncher.register(this);
    public Uri selectedUri;


    public String[] intervalNames, colorNames, qualityNames;
    public String outputPath = null;
    public File workFile;
    public PdfHandle inputSource;
    public PdfHandle outputTarget;
    public File outputFile;
    public SharedPreferences preferences;
    public static final int ZERO = (0);
    public int currentPage = ZERO;
    public FileChannelWrapper channel = null;
    public AndroidSequenceEncoder encoder = null;
    public FileOutputStream outputStream = null;
    public RenderSession renderSession = null;
    public TextView startButton, pauseButton, stopButton, infoText;
    public boolean isStopPressed = false, converting = false;

    public int currentIndex;
    // Initial values mean that no choice has been made yet
    public int colorInt = -1175091, pageSeconds = -2175091, videoQuality = -3175091;

    /**
     * Deletes a file, or deletes everything under a directory depth-first and then the directory
     * itself. Returns true only if the top entry is removed. It returns false for null and for a
     * path that is neither a directory nor a file, such as one that does not exist. It stops at
     * the first child that cannot be deleted, leaving the remaining children and the directory in
     * place.
     */
    public final boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                // list() returns null on an I/O error, and the directory is then tried for
                // deletion as if it were empty, which fails if entries remain.
                if (children != null) {
                    for (String child : children) {
                        if (!deleteRecursive(new File(fileOrDirectory, child))) {
                            return false;
                        }
                    }
                }
                return fileOrDirectory.delete();
            } else if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            }
        }
        return false;
    }

    public static final class ToastHolder {
        public static Toast toast;
    }

    /**
     * Works in three independent try blocks, so a failure in one does not skip the others. The
     * first pass deletes only direct children and ignores the results, so a subdirectory that
     * still holds files survives it. The Documents and temp_files subtrees are then removed
     * recursively.
     */
    public final void clearTempFiles() {
        try {
            File file = getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable. Throwing here
            // lets the catch skip the first pass instead of listing a null path.
            Objects.requireNonNull(file);
            File dir = new File(file.toString());
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    new File(dir, child).delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            deleteRecursive(this.getExternalFilesDir("Documents"));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try {
            deleteRecursive(this.getExternalFilesDir("temp_files"));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * When any setting is missing, posts a UiRunnable with code 6. Otherwise it posts a
     * ProgressRunnable with code 5 on the UI thread and runs a ConversionTask carrying wantSave
     * and quality on a Needle background thread, off the main thread.
     */
    public final void startConversion(int quality, boolean wantSave) {
        // Conversion needs a quality, an interval and a color to be chosen
        boolean isClear = quality == -3175091 || pageSeconds == -2175091 || colorInt == -1175091;
        // quality is tested against the initial value of videoQuality.
        if (isClear) {
            runOnUiThread(new UiRunnable(this, 6));
        } else {
            runOnUiThread(new ProgressRunnable(this, 5));
            Needle.onBackgroundThread().execute(new ConversionTask(this, wantSave, quality));
        }

    }

    /**
     * Builds a non-cancelable dialog with a custom title and a single-choice list of colorNames
     * that starts with no row checked (-1). Confirming passes wantSave, the interval table and {1,
     * 2, 3, 4} to a ConfirmListener. The back button uses a DismissListener with code 6.
     */
    public final void showSettingsDialog(boolean wantSave) {
        int[] intervals = {1, 1, 2, 3, 5, 10, 20, 30, 60, 120, 180, 240, 300, 600, 900, 1800, 3600};
        int[] colors = {Color.WHITE, Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.RED, Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA, Color.YELLOW};

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        dialog.setCancelable(false);

        AppCompatTextView title = new AppCompatTextView(this, null);
        title.setText(getResources().getString(R.string.bgdcolor));
        title.setPadding(50, 50, 50, 50);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(21);
        title.setTextColor(ContextCompat.getColor(Pdftovid.this, R.color.white));

        dialog.setCustomTitle(title);

        dialog.setSingleChoiceItems(colorNames, -1, new ColorSelectListener(Pdftovid.this, colors, title, dialog, 0));


        dialog.setPositiveButton(getResources().getString(R.string.ok), new ConfirmListener(Pdftovid.this, wantSave, intervals, new int[]{1, 2, 3, 4}));

        dialog.setNegativeButton(getResources().getString(R.string.button_back), new DismissListener(6));
        AlertDialog alert = null;


        try {
            alert = dialog.create();
            // getButton and getListView return null until the dialog's views exist, so all styling
            // below has to follow show().
            alert.show();
            WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
            lp.windowAnimations = R.style.DialogAnimation;
            alert.getWindow().setBackgroundDrawableResource(R.drawable.form);
            TextView ok = alert.getButton(DialogInterface.BUTTON_POSITIVE), cancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            ok.setTextColor(ContextCompat.getColor(Pdftovid.this, R.color.white));
            ok.setTextSize(15);
            cancel.setTextColor(ContextCompat.getColor(Pdftovid.this, R.color.white));
            cancel.setTextSize(15);

            final ListView listView = alert.getListView();
            ListAdapter adapter = listView.getAdapter();
            // The ColorListAdapter keeps the same items but draws each row in white 15 sp text.
            listView.setAdapter(new ColorListAdapter(adapter));
        } catch (Exception e) {
            e.printStackTrace();
            // If any styling step throws, for example through a null window, the half-styled
            // dialog is dismissed. A fresh one is then built from the same builder, so it keeps
            // the same listeners.
            if (alert != null) { alert.dismiss(); }
            try {
                Dialog alertDialog = dialog.create();
                alertDialog.show();
                View decorView = alertDialog.getWindow().getDecorView();
                Drawable background = decorView.getBackground();
                // LightingColorFilter computes channel × mul + add per RGB channel. With mul black
                // (0 in R, G and B), every pixel, e.g. 0x808080, becomes exactly the status color.
                LightingColorFilter SRC_COLOR = new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.status, null));
                background.setColorFilter(SRC_COLOR);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Clears temporary files first, then opens VidRend with the fade transition and finishes this
     * activity before the default back handling runs.
     */
    @Override
    public final void onBackPressed() {
        clearTempFiles();
        Intent activity = new Intent(getApplicationContext(), VidRend.class);
        startActivity(activity);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // requestWindowFeature must come before setContentView, which Android enforces by throwing
        // if it is called later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setNavigationBarColor(ContextCompat.getColor(this, R.color.status));
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.navigation));
        try {
            // Any failure here, including NoSuchMethodError, is only logged, and setup continues.
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_pdftovid);


        Resources res = this.getResources();
        intervalNames = res.getStringArray(R.array.intervals_item);
        colorNames = res.getStringArray(R.array.Colors_item);
        qualityNames = res.getStringArray(R.array.Quality_item);

        this.preferences = getSharedPreferences("howmanytimepdtvid", MODE_PRIVATE);


        // The folder sits under the app-specific Documents directory and is created only when it
        // is missing.
        final File docsDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF");
        if (!docsDir.exists()) {
            Utils.makeDirectory(docsDir, true, true, true);
        }

        startButton = (TextView) findViewById(R.id.button4);
        pauseButton = (TextView) findViewById(R.id.button3);
        // Pause and stop start hidden and disabled, so at first the only action is the start
        // button, whose ClickHandler gets code 10.
        pauseButton.setVisibility(View.INVISIBLE);
        stopButton = (TextView) findViewById(R.id.button5);
        stopButton.setVisibility(View.INVISIBLE);
        infoText = (TextView) findViewById(R.id.textViewsd);

        pauseButton.setEnabled(false);
        stopButton.setEnabled(false);
        startButton.setEnabled(true);
        infoText.setText("");

        startButton.setOnClickListener(new ClickHandler(10, Pdftovid.this));

        // OnBackInvokedDispatcher exists only from API 33. Older versions go through onBackPressed
        // instead, so the BackCallback with code 2 is registered only here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new BackCallback(this, 2
            ));
        }

    }

}
