/*
 * Runs the PDF-to-video screen. onCreate styles the window, loads the duration, frame-rate and
 * quality label arrays, opens the howmanytimepdtvid preferences, makes sure an Accum_PDF folder
 * exists under the external documents directory, and wires the convert button to
 * ConvertClickListener code 2. showFrameRateDialog builds a single-choice list of the frame-rate
 * labels and passes fixed duration and quality value arrays to FrameRateSelectListener for its
 * confirm button. startEncoding checks the selection values and, when they pass, runs an
 * EncodeTask in the background. The JCodec encoder, channel and stream fields hold the encoding
 * state, which helpers reach through this activity.
 */
package com.org.jvp7.accumulator_pdfcreator;

import B2.ActivityResultHelper;
import B2.AlertBuilder;

import B1.FileUtils;

import N1.BackCallback;
import N1.ConvertClickListener;
import N1.ColorItemListener;
import N1.ColorizedListAdapter;
import N1.DismissListener;
import N1.EncodeTask;
import N1.FrameRateSelectListener;
import N1.TransitionHelper;
import N1.UiAction;
import N1.WindowInsetsHelper;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import g.b_2;
import g.f_2;
import g.i;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;

import f2.FrameSource;
import q2.AppExecutors;
import q2.BackgroundTask;
import q2.TaskExecutor;
import s2.ProgressPopup;

public class PdftovidD10 extends i {

    public TextView convertButton, cancelButton, shareButton, statusText;
    public ProgressPopup progressDialog;
    public ProgressPopup loadingDialog;
    public File pdfFile,outputFolder;
    /**
     * Created in the constructor, before onCreate runs.
     */
    public final ActivityResultHelper resultLauncher;

    public PdftovidD10() {
        resultLauncher = ActivityResultHelper.t0(this);
    }

    public String durationLabels[] , frameRateLabels[], qualityLabels[];

    public SharedPreferences prefs;
    public static final int defaultValue=0;
    /**
     * Removes a tree depth-first and returns false at the first child it cannot delete. Also
     * returns false for null or for a path that is neither a file nor a directory.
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
     * Clears the root of the external files directory one level deep, then removes Documents and
     * temp_files whole, with each step in its own try.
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

    public int encodeStep=0;
    public boolean isEncoding=false;
    /**
     * startEncoding compares primaryColor and secondaryColor with these starting values and
     * encodes only after both have changed.
     */
    public int primaryColor = -1175091 , secondaryColor = -2175091, tertiaryColor = -3175091;
    public String outputName=null;
    public Uri pdfUri;
    public boolean isCancelled=false;
    public int fpsIndex;
    /**
     * The JCodec channel, encoder and stream all start as null.
     */
    public FileChannelWrapper videoChannel = null;
    public AndroidSequenceEncoder videoEncoder = null;
    public FileOutputStream videoStream = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Up to API 33 uses overridePendingTransition; later versions use TransitionHelper.
        if (Build.VERSION.SDK_INT<=33){overridePendingTransition(R.anim.fadeinbackground,R.anim.fadeoutbackground);}
        else{TransitionHelper.overrideVideoTransition(this);}

        J();
        Window wi = this.getWindow();
        // The bar colours set next only take effect with this flag.
        wi.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        wi.setNavigationBarColor(E.b_2.a(this, R.color.sbartheme));
        wi.setStatusBarColor(E.b_2.a(this, R.color.sbartheme));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { WindowInsetsHelper.applyInsets(wi); }
        setContentView(R.layout.pdf_video);

        durationLabels = getResources().getStringArray(R.array.durationArray);
        frameRateLabels = getResources().getStringArray(R.array.framerateArray);
        qualityLabels = getResources().getStringArray(R.array.qualityArray);
        // MODE_PRIVATE keeps these preferences readable only by this app.
        prefs = getSharedPreferences("howmanytimepdtvid", MODE_PRIVATE);

        // The folder is created only when it does not exist yet, so repeated launches reuse it.
        File videoDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+File.separator,
                "Accum_PDF");
        if (!videoDir.exists()) {FileUtils.ensureDir(videoDir,true,true,true);}

        convertButton=findViewById(R.id.convertButton);convertButton.setEnabled(true);
        // Cancel and share start disabled and invisible; only convert is enabled at start.
        cancelButton=findViewById(R.id.cancelVideoButton);cancelButton.setEnabled(false);cancelButton.setVisibility(View.INVISIBLE);
        shareButton=findViewById(R.id.shareButton);shareButton.setEnabled(false);shareButton.setVisibility(View.INVISIBLE);
        statusText=findViewById(R.id.statusText);statusText.setText("");

        convertButton.setOnClickListener(new ConvertClickListener(this, 2));

        // Back presses are handled by BackCallback code 23.
        BackCallback pressback = new BackCallback(this,23);
        t().a(this,pressback);
    }

    /**
     * durationValues has 17 entries, and its first two are both 1, so positions 0 and 1 give the
     * same value. qualityValues has 4 entries. Both arrays and showSubsChooser go to the confirm
     * listener. The integer array goes to ColorItemListener code 1 together with the title view
     * and builder.
     */
    public final void showFrameRateDialog(boolean showSubsChooser) {
        int[] durationValues = {1, 1,  2,  3,  5, 10, 20, 30, 60, 120, 180, 240, 300, 600, 900, 1800, 3600};
        int[] integerArray = {-1, -16777216, -12303292, -7829368, -3355444, -65536, -16776961, -16711936, -16711681, -65281, -256};
        int[] qualityValues = {1,  2,  3,  4};

        AlertBuilder builder = new AlertBuilder(this,R.style.FrameRateDialog);
        b_2 alertParams = (b_2) builder.b;
        alertParams.n = false;
        // A custom centred title view with 50-pixel padding on every side takes the place of a
        // plain text title.
        AppCompatTextView titleView = new AppCompatTextView(this,null);
        titleView.setText(getResources().getString(R.string.imgsconversionalt));
        titleView.setPadding(50, 50, 50, 50);
        titleView.setGravity(1);
        titleView.setTextSize(21f);titleView.setTextColor(E.b_2.a(this, R.color.dialogText));
        alertParams.f = titleView;
        alertParams.p = frameRateLabels;
        alertParams.r = new ColorItemListener(this, integerArray, titleView, builder,1);
        alertParams.u = -1;
        alertParams.t = true;

        builder.p(getResources().getString(R.string.convertnow), new FrameRateSelectListener(this, showSubsChooser, durationValues,qualityValues, 0));
        builder.n(getResources().getString(R.string.cancelledit), new DismissListener(20));
        f_2 dialog = null;
        // Styling happens after show, because the window and button views are only reached after
        // the dialog is shown. If any step throws, the half-styled dialog is dismissed and a
        // second dialog from the same builder is shown with only a background tint.
        try {
            dialog = builder.b();
            dialog.show();
            dialog.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);

            TextView posButton = dialog.h(-1);TextView negButton = dialog.h(-2);
            posButton.setTextColor(E.b_2.a(this, R.color.dialogText));posButton.setTextSize(15f);
            negButton.setTextColor(E.b_2.a(this, R.color.dialogText));negButton.setTextSize(15f);

            ListView listView = dialog.f.g;
            ListAdapter innerAdapter = listView.getAdapter();
            // Wraps the list's existing adapter in ColorizedListAdapter code 2, keeping the same
            // items.
            listView.setAdapter( new ColorizedListAdapter(innerAdapter,2) );
        }catch (Exception e){
            e.printStackTrace();
            if (dialog != null) { dialog.dismiss(); }
            try {
                Dialog dialog1 = builder.b();
                dialog1.show();
                // LightingColorFilter multiplies the background colour and then adds the dtext
                // colour as its second argument.
                dialog1.getWindow().getDecorView().getBackground()
                        .setColorFilter( new LightingColorFilter(-16777216, getResources().getColor(R.color.dtext,null)) );
            }catch (Exception ex){ ex.printStackTrace(); }
        }
    }

    public FrameSource frameSource=null;


    /**
     * selectedSubtitleIndex and containsSubs pass unchanged to EncodeTask. If the checks pass,
     * UiAction code 11 is posted to the UI thread before the task starts; otherwise only UiAction
     * code 12 is posted.
     */
    public final void startEncoding(int selectedSubtitleIndex, boolean containsSubs) {
        // -3175091, -2175091 and -1175091 are the initial "not chosen yet" colour values
        if (selectedSubtitleIndex!=-3175091 && secondaryColor!=-2175091 && primaryColor!=-1175091){
            runOnUiThread(new UiAction(this, 11));
            TaskExecutor executor = AppExecutors.executor;
            new BackgroundTask().execute(new EncodeTask(this,containsSubs,selectedSubtitleIndex));}
        else {runOnUiThread(new UiAction(this, 12)); }
    }

    /**
     * Starts true for each new activity instance.
     */
    public boolean canStart=true;
}
