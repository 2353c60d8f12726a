/*
 * Plays a video under an editing layer and lets the user add brush strokes, text, emoji, stickers,
 * shapes, picked images and watermarks, then save the result either as a document or as a single
 * image. onCreate wires every toolbar button to onClick and the player callbacks to this activity,
 * builds the editor around videoView, and loads a bundled clip; onPrepared then enables the seek
 * bar and the play button. Playback position is kept in currentPosition, which the seek bar
 * callbacks, the completion handler and each tool that pauses the video before opening a picker
 * all read or write. progressRunnable reposts itself every 200 ms on the main-thread handler, so
 * each pause path calls stopProgressUpdates to end that loop. All pickers share one
 * activityResultLauncher whose callback is replaced before each launch, and handleActivityResult
 * dispatches picked URIs by request code.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.org.jvp7.accumulator_pdfcreator.watermarkimp.BitmapUtils;
import com.org.jvp7.accumulator_pdfcreator.watermarkimp.WatermarkImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * This is the part that allows annotations on video files.
 */
public class VideoAnnotation extends BaseActivity implements OnPhotoEditorListener, View.OnClickListener, NewPropertiesBSFragment.Properties, EmojiBSFragment.EmojiListener, AtelierwallFragment.AtelierwallListener, StickerBSFragment.StickerListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set only when a video is picked through request code 9981; onCreate loads the bundled clip
     * through a local variable of the same name, so that clip's URI never lands in this field.
     */
    public Uri videoUri;
    public Video_Ann_View videoView;
    /**
     * Registered once when the activity object is built; because its callback field is overwritten
     * just before each launch, only the most recently launched picker's callback receives a
     * result.
     */
    public final ResultLauncher<Intent, ActivityResult> activityResultLauncher = ResultLauncher.register(this);

    /**
     * Bound to the main looper in onCreate; progressRunnable and stopProgressUpdates both use it,
     * so neither can run before onCreate has set it.
     */
    public Handler handler;
    public TextView currentTimeText, durationText;
    public ProgressBar progressBar;
    public AppCompatImageView playPauseButton;
    public SeekBar seekBar;
    /**
     * Playback position in milliseconds, the unit the seek bar also uses once onPrepared sets its
     * max to the duration; onPrepared seeks to it so a reloaded source resumes from the held
     * point.
     */
    public int currentPosition;
    public Bitmap watermarkBitmap;
    /**
     * Holds one ViewType.IMAGE entry for each image view the editor reports as added;
     * onRemoveViewListener drops one entry per removal and the refresh button replaces the whole
     * list.
     */
    public ArrayList<ViewType> addedElements;
    public VideoAnn_Builder editor;
    /**
     * Lives as long as the activity and is released in onBackPressed after the next screen has
     * been started.
     */
    public final MediaMetadataRetriever helper = new MediaMetadataRetriever();

    public final static int NO_FLAG = 0;

    public NewPropertiesBSFragment brushFragment;
    public EmojiBSFragment emojiFragment;
    public StickerBSFragment stickerFragment;
    public AtelierwallFragment shapesFragment;
    public ProgressDialog progressDialog;

    public Bitmap overlayResultBitmap, frameBitmap;

    public int maxDurationSeconds = 60;
    public int seekStepSeconds = 15;
    public double minOpacity = 0.20;
    public double defaultOpacity = 0.50;
    public double defaultScale = 0.5;

    /**
     * elapsedRealtime of the last accepted save tap; both save buttons share it, so a tap on
     * either one within 3000 ms of an accepted tap on the other is ignored too.
     */
    public long mLastClickTime = 0;


    // Keeps the seek bar and elapsed time in step with playback.
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The repost sits in finally so the loop keeps running even if reading the position
            // throws; it ends only when stopProgressUpdates removes the pending post, and at 200
            // ms it refreshes about five times a second.
            try {
                currentPosition = videoView.getSource().getCurrentPosition();
                seekBar.setProgress(currentPosition);
                currentTimeText.setText(formatTime(currentPosition));
            } finally {
                handler.postDelayed(progressRunnable, 200);
            }
        }
    };

    /**
     * Stickers go through the same editor.addImage path as onwallclick, so they become image views
     * like any picked picture.
     */
    @Override
    public void onStickerClick(Bitmap bitmap) {
        editor.addImage(bitmap);

    }

    @Override
    public void onEditTextChangeListener(View rootView, String imagePath, int color) {
        TextAtelierFragment textEditorDialogFragment = TextAtelierFragment.show(this, imagePath, color);
        textEditorDialogFragment.setOnTextEditorListener(new TextEditCallback(VideoAnnotation.this, rootView));
    }

    @Override
    public void onAddViewListener(ViewType type, int count) {
        if (type == ViewType.IMAGE) {
            addedElements.add(ViewType.IMAGE);
        }
    }

    @Override
    public void onRemoveViewListener(ViewType type, int count) {
        // ArrayList.remove(Object) drops the first equal entry, so one removal takes away only one
        // of several IMAGE entries, and removing from an empty list leaves it unchanged.
        if (type == ViewType.IMAGE) {
            addedElements.remove(ViewType.IMAGE);
        }
    }

    @Override
    public void onColorChanged(int i, boolean applyToBackground) {
        if (applyToBackground) {
            videoView.setBackgroundColor(i);
        } else {
            runOnUiThread(new ColorChangeTask(this, i));
        }
    }

    @Override
    public void onwallclick(Bitmap bitmap) {
        editor.addImage(bitmap);
    }

    @Override
    public void onStartViewChangeListener(ViewType layerType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType layerType) {

    }

    @Override
    public void onBrushSizeChanged(int size) {
        VideoAnn_Builder emojiTextBrushListener = editor;
        float newVal = size;
        if (emojiTextBrushListener.brushDrawingView != null) {
            emojiTextBrushListener.brushDrawingView.setBrushSize(newVal);

        }

    }

    @Override
    public void onOpacityChanged(int opacity) {
        VideoAnn_Builder emojiTextBrushListener = editor;
        int newVal = (int) ((opacity / 100.0) * 255.0);
        if (emojiTextBrushListener.brushDrawingView != null) {
            emojiTextBrushListener.brushDrawingView.setOpacity(newVal);

        }
    }

    @Override
    public void onEmojiClick(String emoji) {
        VideoAnn_Builder emojiTextBrushListener = editor;
        emojiTextBrushListener.brushDrawingView.setBrushDrawingMode(false);
        View rootView= emojiTextBrushListener.getLayout(ViewType.EMOJI);
        TextView txtText = rootView.findViewById(R.id.tvPhotoEditorText);
        FrameLayout frmParent = rootView.findViewById(R.id.frmBorderatelier);
        AppCompatImageView imgClose = rootView.findViewById(R.id.imgPhotoEditorClose);
        float size = 41;
        txtText.setTextSize(size);
        txtText.setText(emoji);
        // Stores the text size as the view's tag in string form, here "41".
        txtText.setTag(String.valueOf((int) size));
        MultiTouchListener touchListener = emojiTextBrushListener.getMultiTouchListener();
        touchListener.setOnGestureControl(new LayerTouchCallback(emojiTextBrushListener,
                frmParent, imgClose, txtText, emoji));

        rootView.setOnTouchListener(touchListener);
        emojiTextBrushListener.addViewToParent(rootView, ViewType.EMOJI);

        
        
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            currentPosition = progress;
            videoView.getSource().seekTo(currentPosition);
            currentTimeText.setText(formatTime(currentPosition));
        } else {
            currentPosition = seekBar.getProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (videoView.getSource().isPlaying()) {
            videoView.getSource().pause();
            playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
            if (progressRunnable != null) {
                stopProgressUpdates();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        currentPosition = seekBar.getProgress();
        videoView.getSource().seekTo(currentPosition);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
        seekBar.setProgress(currentPosition);
        videoView.getSource().seekTo(currentPosition);
        int duration = videoView.getSource().getDuration();
        durationText.setText(formatTime(duration));
        // The play button gets its listener only here, so it does nothing before the first source
        // has been prepared.
        playPauseButton.setOnClickListener(new PlayClickListener(this));
        seekBar.setEnabled(true);
        // The max becomes the duration in milliseconds, so one seek bar step equals one
        // millisecond of video; the bar was disabled in onCreate until this point.
        seekBar.setMax(duration);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        currentPosition = 0;
        seekBar.setProgress(0);
        currentTimeText.setText(formatTime(currentPosition));
        videoView.getSource().seekTo(currentPosition);
        if (videoView.getSource().isPlaying()) {
            videoView.getSource().pause();
        }
        playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
        if (progressRunnable != null) {
            stopProgressUpdates();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(VideoAnnotation.this, getResources().getString(R.string.unsupdetect) + getResources().getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            videoView.getSource().stopPlayback();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (progressRunnable != null) {
            stopProgressUpdates();
        }
        try {
            videoView.getSource().setVideoURI(null);
            videoView.getSource().setOnPreparedListener(null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        currentPosition = 0;
        seekBar.setProgress(0);
        Executor executor = Needle.onBackgroundThread();
        Executor runner = Needle.onBackgroundThread();
        runner.execute(new ClearCacheTask(this));
        Intent intent = new Intent(this, VidRend.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();

        try {
            helper.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
    }



      

    @Override
    protected void onPause() {
        super.onPause();
        stopProgressUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && videoView.getSource().isPlaying()) {
            stopProgressUpdates();
            handler.post(progressRunnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(R.color.status));
        window.setStatusBarColor(getColor(R.color.navigation));
        // setDecorFitsSystemWindows exists only from API level 30, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true);
        }
        
        setContentView(R.layout.activity_videoannotation);
        // Landscape goes fullscreen and portrait shows the status bar, the same rule
        // onConfigurationChanged applies later.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        playPauseButton = findViewById(R.id.annimgeplaypause);
        playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
        progressBar = findViewById(R.id.vidannprogbarmiddle);
        progressBar.setVisibility(View.GONE);
        currentTimeText = findViewById(R.id.anntimeprogress);
        durationText = findViewById(R.id.annvidduration);
        handler = new Handler(Looper.getMainLooper());
        if (addedElements != null) {
            addedElements.clear();
        }
        addedElements = new ArrayList<>();
        // Builds the app's base folder under the external storage root, creates it when missing
        // and scans it so it shows up in the media store.
        String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + this.getResources().getString(R.string.foldermain) + File.separator;//basepath
        File file = new File(filePath);
        if (!file.exists()) {
            File newFolder = file;
            newFolder.mkdirs();
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
        }
        AppCompatImageView btnGallery = findViewById(R.id.annvidGallery);
        btnGallery.setOnClickListener(this);
        AppCompatImageView addphoto = findViewById(R.id.annaddphoto);
        addphoto.setOnClickListener(this);

        AppCompatImageView imgClose = findViewById(R.id.annimgClose);
        imgClose.setOnClickListener(this);


        AppCompatImageView imgSave = findViewById(R.id.annimgSave);
        imgSave.setOnClickListener(this);


        AppCompatImageView imgRedo = findViewById(R.id.annimgRedo);
        imgRedo.setOnClickListener(this);

        AppCompatImageView imgUndo = findViewById(R.id.annimgUndo);
        imgUndo.setOnClickListener(this);

        AppCompatImageView imgRefresh = findViewById(R.id.annimgRefresh);
        imgRefresh.setOnClickListener(this);

        AppCompatImageView imgBrush = findViewById(R.id.annbrush);
        imgBrush.setOnClickListener(this);

        AppCompatImageView imgEraser = findViewById(R.id.anneraser);
        imgEraser.setOnClickListener(this);

        AppCompatImageView imgText = findViewById(R.id.anntext);
        imgText.setOnClickListener(this);

        AppCompatImageView imgEmoji = findViewById(R.id.annemoji);
        imgEmoji.setOnClickListener(this);
        AppCompatImageView imgSticker = findViewById(R.id.annsticker);
        imgSticker.setOnClickListener(this);
        AppCompatImageView imgShapes = findViewById(R.id.annshapes);
        imgShapes.setOnClickListener(this);

        AppCompatImageView addwatermark = findViewById(R.id.annwatermarkk);
        addwatermark.setOnClickListener(this);

        AppCompatImageView saveoneshotnow = findViewById(R.id.saveoneshotnow);
        saveoneshotnow.setOnClickListener(this);

        // The navigation color becomes the video view's starting background, and the refresh
        // button restores this same color.
        int colorToRemove = getResources().getColor(R.color.navigation,null);
        videoView = findViewById(R.id.layout_vidsAnn_view);
        // Clearing the will-not-draw flag lets the video surface run its own drawing pass.
        videoView.getSource().setWillNotDraw(false);
        videoView.setBackgroundColor(colorToRemove);

        videoView.getSource().setOnPreparedListener(this);
        videoView.getSource().setOnCompletionListener(this);
        videoView.getSource().setOnErrorListener(this);
        seekBar = findViewById(R.id.annvidseekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Seeking stays disabled until onPrepared knows the duration.
        seekBar.setEnabled(false);
        Resources resources = this.getResources();
        // Builds an android.resource URI from the package, type and entry name of the bundled raw
        // clip; posting InitVideoTask to the main looper runs it after onCreate returns, once the
        // listeners above are set.
        Uri videoUri = new Uri.Builder().scheme("android.resource").authority(resources.getResourcePackageName(R.raw.vidforaccum)).appendPath(resources.getResourceTypeName(R.raw.vidforaccum)).appendPath(resources.getResourceEntryName(R.raw.vidforaccum)).build();
        (new Handler(Looper.getMainLooper())).post(new InitVideoTask(this, videoUri));
        brushFragment = new NewPropertiesBSFragment();
        brushFragment.setPropertiesChangeListener(this);

        emojiFragment = new EmojiBSFragment();
        stickerFragment = new StickerBSFragment();
        stickerFragment.setStickerListener(this);
        shapesFragment = new AtelierwallFragment();
        shapesFragment.setAtelierwallListener(this);
        emojiFragment.setEmojiListener(this);
        // The builder wraps videoView and pinch-scalable text, and registering this activity as
        // listener is what routes add and remove events to onAddViewListener and
        // onRemoveViewListener.
        VideoAnn_Builder.AnnBuilder mPhotoEditorBuilder = new VideoAnn_Builder.AnnBuilder(this, videoView);
        mPhotoEditorBuilder.setPinchTextScalable(true);
        editor = mPhotoEditorBuilder.build();
        editor.setOnPhotoEditorListener(this);
            


    }




    /**
     * Only a successful pick that carries a data URI gets past this check.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not RESULT_OK is ignored, and a request code outside the four cases
        // falls through the switch without effect.
        if (resultCode == Activity.RESULT_OK && data.getData() != null) {
            Uri uri = data.getData();
            switch (requestCode) {
                case 171: // choose a single or a repeated watermark
                    if (uri != null) {
                        // Offers a single placement or a repeated one; each button's callback
                        // receives the picked uri, and a cancelled dialog adds nothing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setPositiveButton(getResources().getString(R.string.watermarksolo), new WatermarkSoloCallback(this, uri));
                        builder.setNeutralButton(getResources().getString(R.string.watermarkmultiple), new WatermarkMultipleCallback(this, uri));
                        builder.setCancelable(true);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.show();
                    }
                    break;
                case 1899:
                    if (uri != null) {
                        try {
                            // The picked image is decoded mutable into watermarkBitmap on the
                            // calling thread, then VideoUriLoadTask runs on a background thread
                            // with the same uri.
                            InputStream inputStream = this.getContentResolver().openInputStream(uri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            watermarkBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            Executor executor = Needle.onBackgroundThread();
                            Executor runner = Needle.onBackgroundThread();
                            runner.execute(new VideoUriLoadTask(this, uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Swaps the video source; currentPosition is not reset, so when onPrepared fires
                // it seeks the new video to the previously held position.
                case 9981:
                    if (uri != null) {
                        if (progressRunnable != null) {
                            stopProgressUpdates();
                        }
                        videoUri = uri;
                        videoView.getSource().setVideoURI(uri);
                    }
                    break;
                case 1261:
                    if (uri != null) {
                        Executor executor = Needle.onBackgroundThread();
                        Executor runner = Needle.onBackgroundThread();
                        // ImageLoadTask receives the whole result Intent and runs on a background
                        // thread.
                        runner.execute(new ImageLoadTask(this, data));
                    }
                    break;
            }
        }
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.annvidGallery) {
            String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            // The picker opens only when read permission is already granted; without it the tap
            // just switches brush mode off.
            if (hasPermission(readPermission)) {
                Intent intent = new Intent();
                intent.setType("video/*");
                String[] mmt = {"video/MPEG-4", "video/mp4", "video/m4v", "video/3gpp", "video/x-matroska", "video/webm"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mmt);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ResultLauncher<Intent, ActivityResult> activityLauncher = activityResultLauncher;
                // Replacing the shared callback before launch is what sends this picker's result
                // to GalleryResultCallback.
                activityLauncher.callback = new GalleryResultCallback(this);
                activityLauncher.launcher.launch(intent, null);
            }
            editor.setBrushDrawingMode(false);
        } else if (v.getId() == R.id.annaddphoto) {
            if (videoView.getSource().isPlaying()) {
                videoView.getSource().pause();
                playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
                if (progressRunnable != null) {
                    stopProgressUpdates();
                }
            }
            // The position is read after pausing so the value kept is the frame the user stopped
            // on.
            currentPosition = videoView.getSource().getCurrentPosition();
            String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            if (hasPermission(readPermission)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ResultLauncher<Intent, ActivityResult> activityLauncher = activityResultLauncher;
                activityLauncher.callback = new ImagePickCallback(this);
                activityLauncher.launcher.launch(intent, null);
            }
            editor.setBrushDrawingMode(false);
        } else if (v.getId() == R.id.annimgClose) {
            // Runs the same stop-and-detach steps as onBackPressed and then calls it, so those
            // steps run twice on this path.
            try {
                videoView.getSource().stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                videoView.getSource().setVideoURI(null);
                videoView.getSource().setOnPreparedListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentPosition = 0;
            seekBar.setProgress(0);
            onBackPressed();
        } else if (v.getId() == R.id.annimgSave) {

            // Debounce: with an accepted tap at 10000 ms, a tap at 12000 ms gives 2000 < 3000 and
            // is ignored, while one at 13500 ms is accepted.
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 3000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            editor.setBrushDrawingMode(false);
            currentPosition = videoView.getSource().getCurrentPosition();
            if (videoView.getSource().isPlaying()) {
                videoView.getSource().pause();
                playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
                if (progressRunnable != null) {
                    stopProgressUpdates();
                }
            }
            // Both save buttons are disabled before the save starts so no second save can begin
            // through either of them.
            findViewById(R.id.saveoneshotnow).setEnabled(false);
            findViewById(R.id.annimgSave).setEnabled(false);
            // true selects the .pdf file name from createOutputPath.
            String pdfpath = createOutputPath(true);
            File file = new File(pdfpath);
            // onClick already runs on the UI thread, so runOnUiThread executes SaveVideoTask
            // immediately and the save runs before this method returns.
            runOnUiThread(new SaveVideoTask(this, file));//its a task not separate thread
        } else if (v.getId() == R.id.annimgRedo) {
            VideoAnn_Builder editor = this.editor;
            // A brush layer on top of the redo stack is handed to brushView.redo and stays in
            // place, returning early; any other view moves back into the parent and addedViews,
            // and its ViewType tag is reported so addedElements stays in step.
            if (editor.redoViews.size() > 0) {
                View view1 = editor.redoViews.get(editor.redoViews.size() - 1);
                if (view1 instanceof BrushDrawingView) {
                    BrushDrawingView brushView = editor.brushDrawingView;
                    if (brushView != null) {
                        brushView.redo();
                    }
                    return;
                }
                editor.redoViews.remove(editor.redoViews.size() - 1);
                editor.parentView.addView(view1);
                editor.addedViews.add(view1);
                Object tag = view1.getTag();
                OnPhotoEditorListener OnEmojiTextBrushListener = editor.mOnPhotoEditorListener;
                if (OnEmojiTextBrushListener != null && tag != null && tag instanceof ViewType) {
                    OnEmojiTextBrushListener.onAddViewListener((ViewType) tag, editor.addedViews.size());
                }
            }
            editor.redoViews.size();
        } else if (v.getId() == R.id.annimgUndo) {
            VideoAnn_Builder editor = this.editor;
            // Mirror of redo: a brush layer on top is handed to brushView.undo, while any other
            // view moves from the parent and addedViews onto redoViews, and the removal is
            // reported by its ViewType tag.
            if (editor.addedViews.size() > 0) {
                View view1 = editor.addedViews.get(editor.addedViews.size() - 1);
                if (view1 instanceof BrushDrawingView) {
                    BrushDrawingView brushView = editor.brushDrawingView;
                    if (brushView != null) {
                        brushView.undo();
                    }
                    return;
                }
                editor.addedViews.remove(editor.addedViews.size() - 1);
                editor.parentView.removeView(view1);
                editor.redoViews.add(view1);
                OnPhotoEditorListener OnEmojiTextBrushListener = editor.mOnPhotoEditorListener;
                if (OnEmojiTextBrushListener != null) {
                    Object tag = view1.getTag();
                    if (tag instanceof ViewType) {
                        OnEmojiTextBrushListener.onRemoveViewListener((ViewType) tag, editor.addedViews.size());
                    }
                }
            }
            editor.addedViews.size();
        }else if (v.getId() == R.id.annimgRefresh) {
            editor.setBrushDrawingMode(false);
            VideoAnn_Builder editor = this.editor;
            while (editor.addedViews.size() > 0) {
                View view1 = editor.addedViews.get(editor.addedViews.size() - 1);
                if (view1 instanceof BrushDrawingView) {
                    BrushDrawingView brushView = editor.brushDrawingView;
                    if (brushView != null) {
                        brushView.undo();
                    }
                    continue;
                }
                // Views popped here go onto redoViews without any listener callback, which is why
                // addedElements is reset separately below and the background returns to the
                // starting color.
                editor.addedViews.remove(editor.addedViews.size() - 1);
                editor.parentView.removeView(view1);
                editor.redoViews.add(view1);

            }
            int colorToRemove = getResources().getColor(R.color.navigation,null);
            videoView.setBackgroundColor(colorToRemove);
            if (addedElements != null) {
                addedElements.clear();
            }
            addedElements = new ArrayList<>();
        } else if (v.getId() == R.id.annbrush) {
            // Brush mode goes on before the properties sheet opens; the isAdded check avoids
            // showing the same fragment a second time while it is already up.
            editor.setBrushDrawingMode(true);
            if (!brushFragment.isAdded()) {
                brushFragment.show(getSupportFragmentManager(), brushFragment.getTag());
            }
        } else if (v.getId() == R.id.anneraser) {
            editor.setBrushDrawingMode(false);
            BrushDrawingView brushView = editor.brushDrawingView;
            if (brushView != null) {
                brushView.brushEraser();
            }
        } else if (v.getId() == R.id.anntext) {
            currentPosition = videoView.getSource().getCurrentPosition();
            if (videoView.getSource().isPlaying()) {
                videoView.getSource().pause();
                playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
                if (progressRunnable != null) {
                    stopProgressUpdates();
                }
            }
            editor.setBrushDrawingMode(false);
            // The video is paused and its position kept before the text dialog opens, and
            // TextDialogCallback handles the text the user enters.
            TextAtelierFragment textEditorDialogFragment = TextAtelierFragment.show(this);
            textEditorDialogFragment.setOnTextEditorListener(new TextDialogCallback(this));
        } else if (v.getId() == R.id.annemoji) {
            editor.setBrushDrawingMode(false);
            if (!emojiFragment.isAdded()) {
                emojiFragment.show(getSupportFragmentManager(), emojiFragment.getTag());
            }
        } else if (v.getId() == R.id.annsticker) {
            editor.setBrushDrawingMode(false);
            if (!stickerFragment.isAdded()) {
                stickerFragment.show(getSupportFragmentManager(), stickerFragment.getTag());
            }
        } else if (v.getId() == R.id.annshapes) {
            editor.setBrushDrawingMode(false);
            if (!shapesFragment.isAdded()) {
                shapesFragment.show(getSupportFragmentManager(), shapesFragment.getTag());
            }
        } else if (v.getId() == R.id.annwatermarkk) {
            // Pauses and records the position like the photo picker, then launches an image picker
            // whose result goes to WatermarkPickCallback.
            if (videoView.getSource().isPlaying()) {
                videoView.getSource().pause();
                playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
                if (progressRunnable != null) {
                    stopProgressUpdates();
                }
            }
            currentPosition = videoView.getSource().getCurrentPosition();
            editor.setBrushDrawingMode(false);
            String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            if (hasPermission(readPermission)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ResultLauncher<Intent, ActivityResult> activityLauncher = activityResultLauncher;
                activityLauncher.callback = new WatermarkPickCallback(this);
                activityLauncher.launcher.launch(intent, null);
            }
        } else if (v.getId() == R.id.saveoneshotnow) {
            // Shares mLastClickTime with the document save, so the 3000 ms window covers both
            // buttons.
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 3000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            currentPosition = videoView.getSource().getCurrentPosition();
            if (videoView.getSource().isPlaying()) {
                videoView.getSource().pause();
                playPauseButton.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
                if (progressRunnable != null) {
                    stopProgressUpdates();
                }
            }
            findViewById(R.id.saveoneshotnow).setEnabled(false);
            findViewById(R.id.annimgSave).setEnabled(false);
            // false selects the .jpg file name, and SaveImageTask runs immediately for the same
            // reason as SaveVideoTask.
            String imagePath = createOutputPath(false);
            File file = new File(imagePath);
            runOnUiThread(new SaveImageTask(this, file));//its a task not separate thread

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds joined by dots: 3725000 ms gives
     * 3725 s, so 1 hour, 2 minutes, 5 seconds and "1.02.05", while 65000 ms gives "01.05" with no
     * hour part; hours are not wrapped at 24.
     */
    public final String formatTime(int millis) {
        int seconds = millis / 1000;
        int seconds_ = seconds % 60;
        int min = (seconds / 60) % 60;
        int hours = seconds / 3600;
        Formatter formatter = new Formatter();
        if (hours > 0) {
            return formatter.format("%d.%02d.%02d", hours, min, seconds_).toString();
        } else {
            return formatter.format("%02d.%02d", min, seconds_).toString();
        }
    }




    /**
     * Builds a name from VidAnnotation, a timestamp in yyyyMMdd_HHmmss form with Locale.US digits
     * and either .pdf or .jpg, inside a temp folder under the app's Movies directory; two calls
     * within the same second would give the same name, and the 3000 ms save debounce keeps taps
     * that close apart.
     */
    public final String createOutputPath(boolean forDocType) {
        File actualfolder = new File(this.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "/Accum_PDF_Temp_files/");
        actualfolder.mkdir();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String name = simpleDateFormat.format(new Date());
        name = forDocType?"VidAnnotation" + name + ".pdf":"VidAnnotation" + name + ".jpg";
        File file = new File(actualfolder.getAbsolutePath(), name);
        return file.getPath();
    }


    /**
     * Deletes depth first and stops at the first child that fails, returning false and leaving the
     * rest in place; null, or a path that is neither file nor directory, returns false, and an
     * unreadable listing falls straight to deleting the directory itself.
     */
    public final boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) return false;
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    File file1 = new File(fileOrDirectory, child);
                    boolean result = deleteRecursive(file1);
                    if (!result) return false;
                }
            }
            return fileOrDirectory.delete();
        } else return fileOrDirectory.isFile() && fileOrDirectory.delete();
    }

    /**
     * First scales to fit the target box with aspect kept, so 4000x3000 into 1000x1000 becomes
     * 1000x750, then reads the EXIF orientation from the uri and rotates by 90, 180 or 270
     * degrees; a 90 turn makes that 750x1000. Other orientation values, a null stream or an
     * IOException leave an identity matrix, so the result is only scaled.
     */
    public final Bitmap rotateBitmapByExif(Bitmap oldBitmap, int targetWidth, int targetHeight, Uri scrUri) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight()), new RectF(0, 0, targetWidth, targetHeight), Matrix.ScaleToFit.CENTER);
        Bitmap mScaledBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);
        Matrix matrix1 = new Matrix();
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(scrUri);
            if (in != null) {
                ExifInterface exifInterface = new ExifInterface(in);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix1.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix1.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix1.setRotate(270);
                        break;
                    default:
                        matrix1.setRotate(0);
                        break;
                }
            }
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Bitmap.createBitmap(mScaledBitmap, 0, 0, mScaledBitmap.getWidth(), mScaledBitmap.getHeight(), matrix1, true);
    }

    /**
     * Same aspect-preserving fit as the first step of rotateBitmapByExif, with no rotation and
     * filtering off.
     */
    public final Bitmap scaleBitmap(Bitmap oldBitmap, int targetWidth, int targetHeight) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight()), new RectF(0, 0, targetWidth, targetHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);
    }

    public final void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Returns the input untouched when settings are null, and null when the bitmap is null;
     * otherwise it draws onto a new bitmap of the same size and config, leaving the input as it
     * was. The watermark is resized relative to the bitmap and rotated about its own centre, which
     * can enlarge its bounds.
     */
    public final Bitmap drawStickerOnBitmap(WatermarkImage watermarkSettings, Bitmap bitmap, Boolean mIsMultiple) {
        if (watermarkSettings != null) {
            if (bitmap == null) return bitmap;
            Bitmap result1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Paint paint = new Paint();
            paint.setAlpha(watermarkSettings.getAlpha());
            Canvas mCanvas = new Canvas(result1);
            mCanvas.drawBitmap(bitmap, 0, 0, null);
            Bitmap processedwaterbmp = BitmapUtils.resizeBitmapwm(watermarkSettings.getImage(), (float) watermarkSettings.getSize(), bitmap);
            int rotationrangee = (int) watermarkSettings.getPosition().getRotation();
            Matrix mt = new Matrix();
            mt.setRotate(rotationrangee, processedwaterbmp.getWidth() / 2f, processedwaterbmp.getHeight() / 2f);
            processedwaterbmp = Bitmap.createBitmap(processedwaterbmp, 0, 0, processedwaterbmp.getWidth(), processedwaterbmp.getHeight(), mt, true);
            // Multiple mode tiles the watermark over the whole canvas through a repeating shader;
            // the paint's alpha applies in both modes.
            if (mIsMultiple) {
                Bitmap mbitmap = processedwaterbmp;
                BitmapShader bitmapShader = new BitmapShader(mbitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
                mCanvas.drawRect(mCanvas.getClipBounds(), paint);
                bitmap = result1;
            } else {
                // Position values act as fractions of the free space: a 1000 px wide bitmap with a
                // 200 px mark leaves 800 px, so positionX 0.5 puts the left edge at 400 and
                // centres it.
                float multiplw = (float) watermarkSettings.getPosition().getPositionX() * (bitmap.getWidth() - processedwaterbmp.getWidth());
                float multih = (float) watermarkSettings.getPosition().getPositionY() * (bitmap.getHeight() - processedwaterbmp.getHeight());
                mCanvas.drawBitmap(processedwaterbmp, multiplw, multih, paint);
                bitmap = result1;
            }
        }
        return bitmap;
    }

    /**
     * Returns null if bmp1 is null; otherwise a new ARGB_8888 bitmap of bmp1's size gets bmp2
     * drawn at the video surface's offset inside its parent and bmp1 on top at the origin, so bmp1
     * covers bmp2 wherever it is opaque. On any exception bmp1 is returned unchanged.
     */
    public final Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        if (bmp1 == null) {
            return null;
        }
        Bitmap overlayBitmap;
        try {
            overlayBitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlayBitmap);
            canvas.drawBitmap(bmp2, videoView.getSource().getX(), videoView.getSource().getY(), null);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.save();
            canvas.restore();
            return overlayBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return bmp1;
        }


    }




}
