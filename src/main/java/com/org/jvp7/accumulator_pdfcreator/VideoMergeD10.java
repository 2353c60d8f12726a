/*
 * Runs a screen where the user picks two to five videos of one file type, reorders or removes them
 * in a grid, and joins them into one MP4 with a VideoComposer on a background thread. Most logic
 * sits in static methods that take the activity as outerClass, so outside handler classes can
 * reach its private state: the selected Uri list, the swap position, the progress dialog, the
 * composer and the picked folder. A merge starts in startMerge, writes to a timestamped file under
 * the app's Movies folder, and copyOutputToUri later copies that file to a Uri the user chose. A
 * second path, processVideos, re-encodes each selected item into a user-picked folder through
 * VideoTranscoder. Temporary files under the app's external folders are wiped on create, on cancel
 * and on destroy.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.documentfile.provider.DocumentFile;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

import N1.TransitionHelper;
import N1.WindowInsetsHelper;

import unnamed.AudioEncoderFormat;
import unnamed.AudioTrackFormat;
import unnamed.BackPressCallback;
import unnamed.ButtonClickHandler;
import unnamed.DialogButtonHandler;
import unnamed.ErrorLog;
import unnamed.ErrorUtils;
import unnamed.FormatHelper;
import unnamed.GridItemClickListener;
import unnamed.GridItemLongClickListener;
import unnamed.GridItemSelectedListener;
import unnamed.IntentTask;
import unnamed.MediaFactory;
import unnamed.MediaFileInfo;
import unnamed.MediaUri;
import unnamed.MergeAction;
import unnamed.ProgressListener;
import unnamed.SwapClickHandler;
import unnamed.TranscodeProfile;
import unnamed.VideoComposer;
import unnamed.VideoEncoderFormat;
import unnamed.VideoTrackFormat;
import unnamed.VideoTranscoder;

/**
 * Fields are private, yet the static helpers below take the instance as outerClass, which lets
 * listener and action classes elsewhere read and change this state through one shared object.
 */
public class VideoMergeD10 extends BaseActivity {

    /**
     * Zero, used to reset the progress bar and as the base of the 9001 value that marks no grid
     * item as chosen for swapping.
     */
    public static final int DEFAULT_VALUE = 0 ;

    /**
     * Selected video Uris in merge order. Null until the first selection, replaced on each new
     * selection, swapped in place by moveItemUp and moveItemDown, and shared with the grid
     * adapter.
     */
    private ArrayList<Uri> filepaths ;

    private ProgressListener progressListener;
    private Animation fadeIn ;
    /**
     * Uri of the merged temporary file. onSaveMergedResult deletes it on cancel, copyOutputToUri
     * copies it out, and onDialogCancel sets it to null.
     */
    private Uri contentUri ;

    private AppCompatImageView backButton ;
    GridView VidMergGR ;
    TextView SelectVidsforMerg ;
    TextView StartMergeVids ;
    TextView Longpresstext ;
    TextView arrngitmtxt ;
    private AppCompatImageView moveUpButton ;
    private AppCompatImageView moveDownButton ;

    ParcelFileDescriptor parcelFileDescriptor ;
    
    public final ResultLauncher<Intent, ActivityResult> resultLauncher =
            ResultLauncher.register(this) ;

    /**
     * The document for the last re-encoded output that processVideos found in the picked folder;
     * it is deleted if the folder pick is cancelled.
     */
    DocumentFile videofixfile ;

    /**
     * Fallback frame size, kept when loadMediaFormats cannot read the source's width and height.
     */
    int videoWidthIn = 640 ;
    int videoHeightIn = 480 ;

    /**
     * Set by onActivityDestroyed so that onMergeFinished skips its user message once, then reset
     * there.
     */
    private boolean Destroyed =  false ;
    /**
     * Both are filled by loadMediaFormats; audioFormat also supplies the sample rate and channel
     * count that configureComposer uses for every source.
     */
    AudioTrackFormat audioFormat = null ;
    VideoTrackFormat videoFormat = null ;

    File videomergedfile ;

    ProgressDialog mProgressDialog ;

    /**
     * processVideos checks this before each item; when false, it skips the remaining items but
     * still cancels the transcoder on each pass.
     */
    boolean keepGoing = true ;

    private DocumentFile pickedDir = null ;

    /**
     * 9001 means no grid item currently owns the up and down arrows; with at most five items, no
     * real position can equal it.
     */
    private int gvPositionSwap = 9001 ;

    /**
     * A new composer is built on each runMerge when a progress listener exists; cancelMerge and
     * onActivityDestroyed stop it.
     */
    VideoComposer mediaComposer ;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int currentAPI = Build.VERSION.SDK_INT ;

        // Up to API 33 the older overridePendingTransition call is used; newer levels go through
        // the helper instead.
        if(currentAPI <= Build.VERSION_CODES.TIRAMISU){
            overridePendingTransition(R.anim.fadeinact , R.anim.fadeoutact);
        }else{
            TransitionHelper.applyOpenTransition(this);
        }

        final Window window = VideoMergeD10.this.getWindow();
        // Below API 35 the bar colours are set directly. From API 35 the window is drawn edge to
        // edge, so the decor view pads itself by the system bar insets to keep content out from
        // under the bars.
        if(currentAPI < Build.VERSION_CODES.VANILLA_ICE_CREAM){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                try{
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                        if(currentAPI>=Build.VERSION_CODES.R){
                            window.setNavigationBarColor(getColor(R.color.raspberry_rose));
                            WindowInsetsHelper.applySystemBars(window);}
                        window.setStatusBarColor(getColor(R.color.raspberry_rose));
                        WindowInsetsHelper.applySystemBars(window);
                        final WindowInsetsController windowInsetsController =
                                window.getInsetsController();
                        if (windowInsetsController != null)
                            WindowInsetsHelper.applyAppearance(windowInsetsController);
                    }
                }catch(Exception e){
                    ErrorLog.log(e);
                }
            }else{
                // Pre-R branch: no WindowInsetsController exists there, so only the colours are
                // set.
                window.setNavigationBarColor(getColor(R.color.raspberry_rose));
                window.setStatusBarColor(getColor(R.color.raspberry_rose));
            }
        }else{
            WindowInsetsHelper.applyEdgeToEdge(window);
            window.setNavigationBarColor(getColor(R.color.raspberry_rose));
            window.setStatusBarColor(getColor(R.color.raspberry_rose));
            final View rootView = window.getDecorView() ;
            final WindowInsetsController windowInsetsController =
                    rootView.getWindowInsetsController();
            if (windowInsetsController != null)
                WindowInsetsHelper.applyAppearance(windowInsetsController);
            rootView.setBackgroundColor(getColor(R.color.raspberry_rose));
            rootView.setOnApplyWindowInsetsListener(WindowInsetsHelper::padSystemBars);
        }

        setContentView(R.layout.activity_videomerge);

        fadeIn = AnimationUtils.loadAnimation(VideoMergeD10.this, R.anim.fadeinact);
        VidMergGR = findViewById(R.id.vidmergegv);
        Longpresstext = findViewById(R.id.longpress);
        arrngitmtxt = findViewById(R.id.tochngorder);
        Longpresstext.setVisibility(View.GONE);
        arrngitmtxt.setVisibility(View.GONE);
        backButton = findViewById(R.id.mrgvidsicback);
        SelectVidsforMerg = findViewById(R.id.vidmerselebtn);
        StartMergeVids = findViewById(R.id.vidmergedoitbut);
        SelectVidsforMerg.setVisibility(View.VISIBLE);
        StartMergeVids.setVisibility(View.GONE);
        moveUpButton = findViewById(R.id.vidup);
        moveDownButton = findViewById(R.id.viddown);
        moveUpButton.setVisibility(View.INVISIBLE);
        moveDownButton.setVisibility(View.INVISIBLE);

        // On a fresh instance filepaths is still null, so this clear only matters if the field was
        // already filled.
        if (filepaths != null)
            filepaths.clear();

        backButton.setOnClickListener(new ButtonClickHandler(this, 1));

        SelectVidsforMerg.setOnClickListener(new ClickAction(8 ,  this));

        // Removes temporary files left by an earlier run before any new merge writes into the same
        // folders.
        clearTempFiles();
        progressListener = new MergeProgressListener(this );
        BackPressCallback callback = new BackPressCallback(this );
        getBackDispatcher().addCallback(this, callback);

    }


    public static AppCompatImageView getDownButton(VideoMergeD10 outerClass) {
        return outerClass.moveDownButton;
    }

    public static AppCompatImageView getUpButton(VideoMergeD10 outerClass) {
        return outerClass.moveUpButton;
    }

    public static ArrayList<Uri> getFilepaths(VideoMergeD10 outerClass) {
        return outerClass.filepaths;
    }

    public static void setContentUri(VideoMergeD10 outerClass, Uri contentUri) {
        outerClass.contentUri = contentUri;
    }

    /**
     * Toggles the arrows. If they are visible and the same item is tapped again, they are hidden.
     * Any other tap shows them and binds both to the tapped position. Example: tap item 2 to show
     * them for 2, tap 2 again to hide them, tap 3 to show them again bound to 3. Listeners are
     * rebuilt on each show, so they always hold the last tapped position.
     */
    public static void updateSwapButtons(int position, VideoMergeAdapter adapter, VideoMergeD10 outerClass) {
        if(((outerClass.moveUpButton.getVisibility() == View.VISIBLE) ||
                (outerClass.moveDownButton.getVisibility() == View.VISIBLE))
                && (position == outerClass.gvPositionSwap)){
            outerClass.moveUpButton.setVisibility(View.INVISIBLE);
            outerClass.moveDownButton.setVisibility(View.INVISIBLE);
            outerClass.gvPositionSwap = position ;
        }else {
            outerClass.moveUpButton.setVisibility(View.VISIBLE);
            outerClass.moveDownButton.setVisibility(View.VISIBLE);
            outerClass.gvPositionSwap = position;

            // Move item up when the up button is clicked
            outerClass.moveUpButton.setOnClickListener(new SwapClickHandler(outerClass ,
                    position , adapter , 0));

            // Move item down when the down button is clicked
            outerClass.moveDownButton.setOnClickListener(new SwapClickHandler(outerClass  , position , adapter , 1));
        }
    }

    /**
     * Does nothing at position 0. Otherwise it swaps with the item above (position 2 trades places
     * with 1), refreshes the grid, hides the arrows and resets the position to 9001 so the next
     * tap shows them again.
     */
    public static void moveItemUp(int position, VideoMergeAdapter adapter, VideoMergeD10 outerClass) {
        if (position > 0) {
            Collections.swap(outerClass.filepaths, position, position - 1);
            adapter.notifyDataSetChanged();
            outerClass.moveUpButton.setVisibility(View.INVISIBLE);
            outerClass.moveDownButton.setVisibility(View.INVISIBLE);
            outerClass.gvPositionSwap = DEFAULT_VALUE +9001 ;
        }
    }

    /**
     * Mirror of moveItemUp: the last index is ignored, so with 3 items only positions 0 and 1 move
     * down.
     */
    public static void moveItemDown(int position, VideoMergeAdapter adapter, VideoMergeD10 outerClass) {
        if (position < outerClass.filepaths.size() - 1) {
            Collections.swap(outerClass.filepaths, position, position + 1);
            adapter.notifyDataSetChanged();
            outerClass.moveUpButton.setVisibility(View.INVISIBLE);
            outerClass.moveDownButton.setVisibility(View.INVISIBLE);
            outerClass.gvPositionSwap = DEFAULT_VALUE +9001 ;
        }
    }

    /**
     * Removes the entry from the list the adapter shares, then hides the arrows and closes the
     * confirmation dialog.
     */
    public static void removeItem(VideoMergeD10 outerClass, int position, VideoMergeAdapter adapter, DialogInterface dialoginterface) {
        outerClass.filepaths.remove(position);
        adapter.notifyDataSetChanged();
        outerClass.moveUpButton.setVisibility(View.INVISIBLE);
        outerClass.moveDownButton.setVisibility(View.INVISIBLE);
        try{
            dialoginterface.dismiss();
        } catch(Exception e) {
            ErrorLog.log(e);
        }
    }

    public static void onVideosSelected(VideoMergeD10 outerClass, Intent intent) {

        // A single picked file arrives as getData with no ClipData, and one file can't be merged,
        // so only a message is shown.
        if (intent.getData() != null && intent.getClipData() == null) {
            Toast.makeText(outerClass, outerClass.getResources().getString(R.string.loadtwofiles), Toast.LENGTH_SHORT).show();
        } else if (intent.getClipData() != null) {
            int clipItemCount = intent.getClipData().getItemCount();

            // Accepts at most five items; six or more go to action 7.
            if (clipItemCount < 6) {
                if (outerClass.filepaths != null) {
                    outerClass.filepaths.clear();
                }

                // The old list is cleared first because the previous adapter still holds it, and
                // then a new list replaces it.
                outerClass.filepaths = new ArrayList<>();

                ArrayList<String> extensions = new ArrayList<>();

                for (int ij = 0; ij < clipItemCount; ij++) {
                    Uri videoFileUri = intent.getClipData().getItemAt(ij).getUri();
                    outerClass.filepaths.add(videoFileUri);

                    String extension = "";
                    // For content Uris the extension comes from the resolver's MIME type. For
                    // other schemes it is the text after the last dot of the file name, so
                    // "clip.mp4" gives "mp4".
                    if (Objects.equals(videoFileUri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                        ContentResolver cR = outerClass.getContentResolver();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        extension = mime.getExtensionFromMimeType(cR.getType(videoFileUri));
                    } else {
                        String videoFilePath = outerClass.getFileName(videoFileUri);
                        extension = videoFilePath.substring(videoFilePath.lastIndexOf('.') + 1);
                    }
                    extensions.add(extension);
                }

                boolean allExtensionsSame = true;
                // Compares each extension with the next one; the last is compared with itself
                // through Math.min, so the index never passes the end. Example: mp4, mp4, mkv
                // gives equal at index 0, then mp4 against mkv fails at index 1. The "- 0 * 1"
                // subtracts nothing.
                for (int ik = 0; ik < extensions.size() - 0 * 1; ik++) {
                    if (!Objects.equals(extensions.get(ik), extensions.get(Math.min(ik + 1, extensions.size() - 1)))) {
                        allExtensionsSame = false;
                        break;
                    }
                }


                if (allExtensionsSame) {
                    // Only a same-type selection gets a new adapter and the grid, tap, long-press
                    // and merge-button listeners; mismatched types go to action 6 and no-ClipData
                    // results go to action 8.
                    outerClass.runOnUiThread(new MergeAction(outerClass  , 9));
                    // Create array adapter and bind it to grid view widget
                    VideoMergeAdapter adapter = new VideoMergeAdapter(outerClass, outerClass.filepaths);
                    outerClass.VidMergGR.setAdapter(adapter);
                    outerClass.VidMergGR.setVerticalSpacing(outerClass.VidMergGR.getHorizontalSpacing());
                    outerClass.VidMergGR.setOnItemSelectedListener(new GridItemSelectedListener(outerClass));

                    // On gridview item click listener
                    outerClass.VidMergGR.setOnItemClickListener(new GridItemClickListener(outerClass, adapter));

                    outerClass.VidMergGR.setOnItemLongClickListener(new GridItemLongClickListener(outerClass, adapter, 1));

                    // on run merge video button click listener
                    outerClass.StartMergeVids.setOnClickListener(new ButtonClickHandler(outerClass, 0));
                } else {
                    outerClass.runOnUiThread(new MergeAction(outerClass  , 6));

                }
            } else {
                outerClass.runOnUiThread(new MergeAction(outerClass  , 7));
            }
        } else {
            outerClass.runOnUiThread(new MergeAction(outerClass  , 8));
        }

    }

    public static void startMerge(VideoMergeD10 outerClass) {
        // Guards against a list shrunk below two by removeItem before the merge starts.
        if(!(outerClass.filepaths.size() >= 2)){
            Toast.makeText(outerClass , outerClass.getResources().getString(R.string.loadtwofiles), Toast.LENGTH_SHORT).show();
        }else{

            outerClass.mProgressDialog = new ProgressDialog(outerClass);

            outerClass.mProgressDialog.setMessage(outerClass.getResources().getString(R.string.workingonit));
            // Style 1 is the horizontal bar, so the determinate progress reported during the merge
            // can be shown.
            outerClass.mProgressDialog.setProgressStyle(1);

            outerClass.mProgressDialog.setIndeterminate(false);
            outerClass.mProgressDialog.setProgress(DEFAULT_VALUE);
            // Not cancelable, so back or an outside tap can't close it; only the Cancel button,
            // through DialogButtonHandler, ends it early.
            outerClass.mProgressDialog.setCancelable(false);
            outerClass.mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, outerClass.getResources().getString(R.string.cancel), new DialogButtonHandler(outerClass , 2) );

            // Show Progress Dialog
            outerClass.mProgressDialog.show();
            // The merge runs on Needle's background executor so the UI thread stays free to update
            // the dialog.
            Needle.onBackgroundThread().execute(new MergeRunnable(outerClass  ));
        }
    }

    /**
     * On RESULT_OK with a data Uri, IntentTask in mode 0 runs on a background thread. On cancel,
     * the composer is stopped, the temporary file at contentUri is deleted, and action 1 runs in
     * the background. A null contentUri throws inside the try and is only logged.
     */
    public static void onSaveMergedResult(VideoMergeD10 outerClass, ActivityResult result) {
        int resultcode = result.getResultCode();
        if(resultcode == Activity.RESULT_OK) {
            Intent intento = result.getData();
            if (intento != null) {
                if (intento.getData() == null) {
                    return;
                }
                Executor backgroundExecutor = Needle.onBackgroundThread();
                backgroundExecutor.execute(new IntentTask(outerClass, intento , 0));
            }
        } else if (resultcode == Activity.RESULT_CANCELED) {
            outerClass.runOnUiThread(new MergeAction(outerClass  , 0));
            outerClass.cancelMerge();
            try {
                File file = new File(outerClass.contentUri.getPath());
                file.delete();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
            Executor backgroundExecutor = Needle.onBackgroundThread();
            backgroundExecutor.execute(new MergeAction(outerClass  , 1));
        }
    }

    /**
     * Copies the file at contentUri to the intent's Uri in 1 KB chunks on the calling thread. The
     * loop ends when read returns -1. If the resolver returns a null stream, the bytes are read
     * but dropped. The source is deleted whether or not the copy succeeded, then status 2 and a UI
     * refresh are posted.
     */
    public static void copyOutputToUri(VideoMergeD10 outerClass, Intent intent) {
        File file = new File(outerClass.contentUri.getPath());
        outerClass.runOnUiThread(new MergeStatusAction(outerClass  , 1));
        try (OutputStream pfdOutputStream = outerClass.getContentResolver().openOutputStream(intent.getData());
             InputStream in = new FileInputStream(file)) {
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) > 0) {
                if (pfdOutputStream != null) {
                    pfdOutputStream.write(b, 0, len);
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        // Delete the output file after processing
        file.delete();
        outerClass.runOnUiThread(new MergeStatusAction(outerClass  , 2));

        outerClass.postUiRefresh();
    }

    /**
     * On RESULT_OK, stores the chosen tree as pickedDir and starts action 2 in the background. On
     * cancel, stops any running transcode, deletes the partly written fixed file if one was found,
     * and runs action 1.
     */
    public static void onPickDirResult(VideoMergeD10 outerClass, ActivityResult result) {
        int resultcode = result.getResultCode();
        if(resultcode == Activity.RESULT_OK) {
            Intent intento = result.getData();
            if (intento != null) {
                if (intento.getData() == null) {
                    return;
                }
                 outerClass.pickedDir = DocumentFile.fromTreeUri(outerClass, intento.getData());
                outerClass.runOnUiThread(new MergeStatusAction(outerClass  , 0));
                Executor backgroundExecutor = Needle.onBackgroundThread();
                backgroundExecutor.execute(new MergeAction(outerClass  , 2));
            }
        } else if (resultcode == Activity.RESULT_CANCELED) {
            outerClass.runOnUiThread(new MergeAction(outerClass  , 3));
            outerClass.pickedDir = null;
            try {
                VideoTranscoder.getInstance().cancel();
            } catch (Exception w) {
                ErrorLog.log(w);
            }
            if (outerClass.videofixfile != null) {
                outerClass.videofixfile.delete();
            }
            Executor backgroundExecutor = Needle.onBackgroundThread();
            backgroundExecutor.execute(new MergeAction(outerClass  , 1));
        }
    }

    /**
     * Clears contentUri before refreshing so the refreshed UI no longer refers to the merged file.
     * It then stops the composer and wipes temporary files, and only after that closes the dialog.
     */
    public static void onDialogCancel(VideoMergeD10 outerClass, DialogInterface dialog) {
        try {
            outerClass.contentUri = null;
            outerClass.postUiRefresh();
            outerClass.cancelMerge();
            outerClass.clearTempFiles();
            try{
                dialog.dismiss();
            } catch(Exception e) {
                ErrorLog.log(e);
            }
        }catch(Exception e){
            ErrorLog.log(e);
        }
    }

    public static void onRemoveDeclined(VideoMergeD10 outerClass, DialogInterface dialog) {
        outerClass.moveUpButton.setVisibility(View.INVISIBLE);
        outerClass.moveDownButton.setVisibility(View.INVISIBLE);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Runs after a merge ends: hides the arrows, resets and closes the progress dialog, then shows
     * success or failure unless the activity was flagged as destroyed. The flag is cleared
     * afterwards, so only one report is skipped.
     */
    public static void onMergeFinished(VideoMergeD10 outerClass, boolean success) {
        outerClass.moveUpButton.setVisibility(View.INVISIBLE);
        outerClass.moveDownButton.setVisibility(View.INVISIBLE);
        if (outerClass.mProgressDialog != null) {
            outerClass.mProgressDialog.setProgress(DEFAULT_VALUE);
            try {
                outerClass.mProgressDialog.dismiss();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
        if (!outerClass.Destroyed) {
            if (success) {
                outerClass.runOnUiThread(new MergeAction(outerClass  , 11));
            } else {
                outerClass.runOnUiThread(new MergeAction(outerClass  , 12));
            }
        }
        outerClass.Destroyed = false;
    }

    /**
     * Returns the screen to its empty state after stopping the composer, fades in the select
     * button, and runs action 5 on a background thread. resetMergeView does the same view changes
     * without these three steps.
     */
    public static void resetAndRefresh(VideoMergeD10 outerClass) {
        outerClass.cancelMerge();
        outerClass.VidMergGR.removeAllViewsInLayout();
        outerClass.VidMergGR.setAdapter(null);
        outerClass.SelectVidsforMerg.setEnabled(true);
        outerClass.SelectVidsforMerg.setVisibility(View.VISIBLE);
        outerClass.SelectVidsforMerg.startAnimation(outerClass.fadeIn);
        outerClass.StartMergeVids.setEnabled(false);
        outerClass.StartMergeVids.setVisibility(View.GONE);
        outerClass.backButton.setVisibility(View.INVISIBLE);
        outerClass.Longpresstext.setVisibility(View.GONE);
        outerClass.arrngitmtxt.setVisibility(View.GONE);
        outerClass.moveUpButton.setVisibility(View.INVISIBLE);
        outerClass.moveDownButton.setVisibility(View.INVISIBLE);

        Executor backgroundExecutor = Needle.onBackgroundThread();
        backgroundExecutor.execute(new MergeAction(outerClass  , 5));
    }

    /**
     * Switches from the pick state to the arrange state: the select button is hidden, the merge
     * button and hints are shown, and the arrows stay hidden until an item is tapped.
     */
    public static void showMergeView(VideoMergeD10 outerClass) {
        outerClass.SelectVidsforMerg.setEnabled(false);
        outerClass.SelectVidsforMerg.setVisibility(View.GONE);
        outerClass.StartMergeVids.setEnabled(true);
        outerClass.StartMergeVids.setVisibility(View.VISIBLE);
        outerClass.backButton.setVisibility(View.VISIBLE);
        outerClass.Longpresstext.setVisibility(View.VISIBLE);
        outerClass.arrngitmtxt.setVisibility(View.VISIBLE);
        outerClass.moveUpButton.setVisibility(View.INVISIBLE);
        outerClass.moveDownButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Probes one item and stores its audio and video formats in the fields. With no video track it
     * posts status 5 and cancels the merge. If reading the frame size fails, the previous width
     * and height remain.
     */
    public final void loadMediaFormats(MediaUri mediaItem) {
        try {
            MediaFactory context = new MediaFactory(VideoMergeD10.this);
            MediaFileInfo mediaInfo = new MediaFileInfo(context);
            mediaInfo.load(VideoMergeD10.this, mediaItem);
            audioFormat = (AudioTrackFormat) mediaInfo.getAudioFormat();
            videoFormat = (VideoTrackFormat) mediaInfo.getVideoFormat();

            if (videoFormat == null) {
                runOnUiThread(new MergeStatusAction(VideoMergeD10.this  , 5));
                cancelMerge();
            } else {
                try{
                    videoWidthIn = videoFormat.getFrameSize().getWidth();
                    videoHeightIn = videoFormat.getFrameSize().getHeight();
                } catch(Exception e) {
                    ErrorLog.log(e);
                }
            }
        }  catch(Exception e){
            ErrorLog.log(e);
        }
    }
    /**
     * Stops the composer first so no encoder keeps writing into the files that clearTempFiles
     * then deletes.
     */
    public final void cancelMerge() {
        try {
            if(mediaComposer != null){
                mediaComposer.stop();
            }
            // Posted to the UI thread because cancelMerge is also called from background work such
            // as loadMediaFormats.
            runOnUiThread(new MergeStatusAction( VideoMergeD10.this , 3));
            clearTempFiles();
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Empties four places, each in its own try so one failure doesn't skip the rest. It deletes
     * the files directly in the external files root (a non-empty subfolder there won't delete),
     * the contents of Movies/Accum_PDF_Temp_files (the folder itself stays), and the Documents and
     * temp_files folders, which are removed whole by deleteRecursively.
     */
    public final void clearTempFiles() {
        try {
            String filepathf = getExternalFilesDir(null).toString();
            File fltf = new File(filepathf);

            String[] listf = fltf.list();
            if (listf != null) {
                for (String filew : listf) {
                    File del = new File(fltf, filew);
                    del.delete();
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        try {
            File root = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator , "Accum_PDF_Temp_files/" );
            String filepathft = root.toString();
            File fltft = new File(filepathft);

            String[] listft = fltft.list();
            if (listft != null) {
                for (String filewf : listft) {
                    File del = new File(fltft, filewf);
                    del.delete();
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        try {
            File filepathff = getExternalFilesDir("Documents");
            deleteRecursively(filepathff);
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        try {
            File filepathspec = getExternalFilesDir("temp_files") ;
            deleteRecursively(filepathspec) ;
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    public final void postUiRefresh(){
        runOnUiThread(new MergeAction(VideoMergeD10.this  , 10));
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content Uris. Otherwise, or if the query fails, it
     * falls back to the last path segment, so "/storage/x/clip.mp4" gives "clip.mp4". It returns
     * null when the Uri has no path.
     */
    public final String getFileName(Uri x) {
        String result = null;
        if (Objects.equals(x.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            try (Cursor cursor = getContentResolver().query(x, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    result = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
        if (result == null) {
            result = x.getPath();
            int cut = result != null ? result.lastIndexOf('/') : 0;
            if (cut != -1 && result != null) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public final void configureComposer(VideoComposer mediaComposer, ArrayList<MediaUri> movieItems,
                       String destinationFile,  int videoWidth, int videoHeight) throws IOException {

        // Every source is re-encoded to one shared format: the given frame size, 30 fps and a key
        // frame each second, with Surface input.
        mediaComposer.setTargetFile(destinationFile);

        VideoEncoderFormat videoFormat = new VideoEncoderFormat(videoWidth, videoHeight);
        videoFormat.applyDefaults();
        videoFormat.setInteger("frame-rate", 30);
        videoFormat.setInteger("i-frame-interval", 1);
        videoFormat.setInteger("max-input-size", 0);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        mediaComposer.setTargetVideoFormat(videoFormat);

        for (int i = 0; i < movieItems.size(); i++) {
            MediaUri mediaItem = movieItems.get(i);

            AudioTrackFormat audioInfo = null;
            try {
                MediaFactory context = new MediaFactory(VideoMergeD10.this);
                MediaFileInfo mediaInfo = new MediaFileInfo(context);
                mediaInfo.load(VideoMergeD10.this, mediaItem);
                audioInfo = (AudioTrackFormat) mediaInfo.getAudioFormat();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
            // Audio is configured only when this item has an audio track and the field audioFormat
            // exists. The values always come from that field, not from the item, so every source
            // shares one output rate and channel count.
            if (audioInfo != null) {
                if(audioFormat != null){
                    int frequency = audioFormat.getSampleRate();
                    int channelCount = 0;

                    try {
                        // The field is read explicitly because the local AudioEncoderFormat below
                        // shadows it. If reading the channel count throws, the method returns
                        // early and the later sources are never added.
                        channelCount = this.audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    } catch (NullPointerException e) {
                        ErrorUtils.report("No info available.");
                        return;
                    }

                    AudioEncoderFormat audioFormat = new AudioEncoderFormat(frequency, channelCount);
                    // The audio target is AAC-LC at 128 kbit/s.
                    audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                    audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    mediaComposer.setTargetAudioFormat(audioFormat);
                }
            }
            mediaComposer.addSourceFile(VideoMergeD10.this, movieItems.get(i));
        }
    }

    /**
     * A composer is built only when progressListener is set; otherwise the previous one, possibly
     * null, is reused, and a null fails into the catch. Any failure during setup or start deletes
     * the partial destination file.
     */
    public final void runMerge(int videoWidth, int videoHeight , String destinationFile ,  ArrayList<MediaUri> movieItems) {
        try {
            MediaFactory context = new MediaFactory(VideoMergeD10.this);
            if (progressListener != null) {
                mediaComposer = new VideoComposer(context, progressListener);
            }
            configureComposer(mediaComposer, movieItems,
                    destinationFile,
                    videoWidth, videoHeight);
                    mediaComposer.start();
        } catch(Exception e){
            ErrorLog.log(e);
            try {
                File file = new File(destinationFile);
                file.delete();
            } catch (Exception ew) {
                ErrorLog.log(ew);
            }
        }
    }

    /**
     * Builds Movies/Accum_PDF_Temp_files/Merged_yyyyMMdd_HHmmss.mp4, creating the last folder if
     * needed. The US locale keeps the digits ASCII. Two calls in the same second return the same
     * path.
     */
    public static String createOutputPath(VideoMergeD10 outerClass) {
        String filename = "";
        String filepath = outerClass.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator;
        filepath += "Accum_PDF_Temp_files/";
        File file = new File(filepath);

        if (!file.exists()) {
            file.mkdir();
        }

        filename = "Merged_" + FormatHelper.formatNow(new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US)) + ".mp4";

        return filepath + filename;
    }

    /**
     * Depth-first delete that returns false at the first child it can't remove, leaving the rest
     * in place. It also returns false for null or a path that doesn't exist, so a folder with one
     * file and one empty subfolder needs three successful deletes to return true.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursively(new File(file, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    public static void onActivityDestroyed(VideoMergeD10 outerClass) {
        outerClass.runOnUiThread(new MergeStatusAction( outerClass , 4));
        // Set before the composer is stopped, so a finish report arriving after the stop skips its
        // message to the user.
        outerClass.Destroyed =  true ;
        if(outerClass.mediaComposer != null){
            outerClass.mediaComposer.stop();
        }
        outerClass.runOnUiThread(new MergeStatusAction( outerClass  , 6));
        outerClass.clearTempFiles();
        Executor backgroundExecutor = Needle.onBackgroundThread();
        backgroundExecutor.execute(new MergeAction(outerClass  , 5));
    }

    /**
     * For each selected item: cancel any running transcode, name the output "Fixed_" plus the
     * display name plus ".mp4" (so clip.mp4 becomes Fixed_clip.mp4.mp4), create it in pickedDir,
     * show progress as a 1-based index, open a write descriptor, and hand it to the transcoder
     * with profile 4. Without a picked folder, or when createFile fails, the descriptor stays
     * null.
     */
    public static void processVideos(VideoMergeD10 outerClass) {

        for (int fi = 0; fi < outerClass.filepaths.size(); fi++) {
            try {
                VideoTranscoder.getInstance().cancel();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
            if (outerClass.keepGoing) {

                Uri videoFilePath = outerClass.filepaths.get(fi);

                // Generate the output file path
                String currentTimeStamp = FormatHelper.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US));

                String filename = videoFilePath != null ? "Fixed_" + outerClass.getFileName(videoFilePath) + ".mp4" :
                        "Fixed_" + currentTimeStamp + ".mp4";

                FileDescriptor fileDescriptor = null;

                Uri outputuriFile = null;

                DocumentFile filepick = null;

                DocumentFile outo = null;

                if(outerClass.pickedDir != null){
                    DocumentFile fileDoc = null;
                    try {
                        fileDoc = outerClass.pickedDir
                                .createFile("video/mp4", filename);
                    } catch(Exception e){
                        ErrorLog.log(e);
                    }
                    if (fileDoc != null) {
                        outputuriFile=fileDoc.getUri() ;
                    }
                }

                Uri finalVideofilePath = videoFilePath;

                int finalIndex = fi ;

                outerClass.runOnUiThread(new FixProgressAction(outerClass   , finalIndex + 1 , finalVideofilePath));

                if(outputuriFile != null){
                    filepick = outerClass.pickedDir;
                    // The created file's real display name is looked up, because the provider may
                    // change the requested name; a match is kept in videofixfile so a cancel can
                    // delete it.
                    String fpath = outerClass.getFileName(outputuriFile);
                    for (DocumentFile out : filepick.listFiles()) {
                        if (fpath.equals(out.getName())) {
                            outo = out;
                            break;
                        }
                    }
                    outerClass.videofixfile = outo;

                    try {
                        // Kept in a field and overwritten on each pass, so only the last opened
                        // descriptor stays reachable from the activity.
                        outerClass.parcelFileDescriptor = outerClass.getContentResolver()
                                .openFileDescriptor(outputuriFile, "w", null);
                        fileDescriptor = outerClass.parcelFileDescriptor.getFileDescriptor();
                    } catch (FileNotFoundException b) {
                        ErrorLog.log(b);
                    }
                }

                int finalFi = fi;
                // The listener gets the same 1-based number shown in the progress action, so its
                // reports line up with the item being processed.
                VideoTranscoder.getInstance().transcode(outerClass, outerClass.filepaths.get(fi),
                        fileDescriptor, new TranscodeProfile(4)
                        , new FixListener(outerClass, finalFi + 1));
            }
        }
    }

    /**
     * The "no" to re-encoding: dismisses the dialog, refreshes the UI and drops the chosen folder.
     */
    public static void onReencodeDeclined(VideoMergeD10 outerClass, DialogInterface dialog){
        try {
            dialog.dismiss();
        } catch ( Exception e) {
            ErrorLog.log(e);
        }

        outerClass.postUiRefresh();
        outerClass.pickedDir = null ;
    }

    /**
     * Same view reset as resetAndRefresh, but it leaves the composer running and starts no
     * animation or background action.
     */
    public static void resetMergeView(VideoMergeD10 outerClass){
        outerClass.VidMergGR.removeAllViewsInLayout();
        outerClass.VidMergGR.setAdapter(null);
        outerClass.SelectVidsforMerg.setEnabled(true);
        outerClass.SelectVidsforMerg.setVisibility(View.VISIBLE);
        outerClass.StartMergeVids.setEnabled(false);
        outerClass.StartMergeVids.setVisibility(View.GONE);
        outerClass.backButton.setVisibility(View.INVISIBLE);
        outerClass.Longpresstext.setVisibility(View.GONE);
        outerClass.arrngitmtxt.setVisibility(View.GONE);
        outerClass.moveUpButton.setVisibility(View.INVISIBLE);
        outerClass.moveDownButton.setVisibility(View.INVISIBLE);
    }

}
