/*
 * Lets the user pick one video, set a start and end on two seek bars, and save that span as a new
 * MP4 document. onVideoPicked stores the Uri and sets the bars' range from the duration. trim
 * checks the range, runs cut into a temp file on a background thread, then opens a create-document
 * screen. onSaveResult copies the temp file there and deletes it. One ResultLauncher serves both
 * the pick and the save, each launch passing its own callback, and trimmedFile carries the temp
 * file from trim to onSaveResult.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.base.BaseActivity;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ErrorLog;
import unnamed.FormatHelper;
import unnamed.MediaUri;
import core.common.support.util.Utils;

/**
 * Screen that cuts one video to a chosen start and end and saves that part as an MP4 where the
 * user chooses. The cut copies the samples (no re-encoding), so it starts at the key frame at or
 * before the chosen start.
 */
public class VideoTrim extends BaseActivity {

    /**
     * Registered in a field initializer, so registration happens while the activity is
     * constructed, before it is started, as the activity-result API requires.
     */
    private final ResultLauncher<Intent, ActivityResult> launcher = ResultLauncher.register(this);
    /** Both bars count tenths of a second. */
    private SeekBar startBar, endBar;
    private TextView startText, endText, trimButton;
    private Uri videoUri;
    private File trimmedFile;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videotrim);
        startBar = findViewById(R.id.vidtrimstart);
        endBar = findViewById(R.id.vidtrimend);
        startText = findViewById(R.id.vidtrimstarttxt);
        endText = findViewById(R.id.vidtrimendtxt);
        trimButton = findViewById(R.id.vidtrimdoit);
        // The bars, labels and button stay hidden until a video's duration has set the bars'
        // range.
        showRange(View.GONE);
        findViewById(R.id.vidtrimpick).setOnClickListener(v -> launcher.launch(
                new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE),
                this::onVideoPicked));
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both labels are rewritten when either bar changes. progress / 10.0 turns tenths
                // into seconds, so 654 shows as 65.4.
                startText.setText(getString(R.string.trimstart, startBar.getProgress() / 10.0));
                endText.setText(getString(R.string.trimend, endBar.getProgress() / 10.0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        trimButton.setOnClickListener(v -> trim());
    }

    private void showRange(int visibility) {
        startBar.setVisibility(visibility);
        endBar.setVisibility(visibility);
        startText.setVisibility(visibility);
        endText.setVisibility(visibility);
        trimButton.setVisibility(visibility);
    }

    private void onVideoPicked(ActivityResult result) {
        // A cancelled pick, or one without a Uri, leaves any earlier video and range as they were.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        videoUri = result.getData().getData();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, videoUri);
            // Duration metadata is in milliseconds; dividing by 100 gives tenths and drops the
            // rest, so 65,432 ms gives 654. A missing duration makes parseLong throw, which lands
            // in the catch and shows the error toast.
            int tenths = (int) (Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 100);
            startBar.setMax(tenths);
            endBar.setMax(tenths);
            startBar.setProgress(0);
            endBar.setProgress(tenths);
            showRange(View.VISIBLE);
        } catch (Exception e) {
            ErrorLog.log(e);
            Toast.makeText(this, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // The retriever is released whether or not reading the duration failed; a failure
                // here is only logged.
                retriever.release();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
    }

    private void trim() {
        final double start = startBar.getProgress() / 10.0;
        final double end = endBar.getProgress() / 10.0;
        // An empty or reversed span is refused before any work starts.
        if (end <= start) {
            Toast.makeText(this, R.string.trimrange, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.workingonit));
        // Not cancelable, so the user cannot leave the dialog while the cut runs. It is dismissed
        // on both the success and the failure path.
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String name = "Trimmed_" + FormatHelper.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)) + ".mp4";
        Needle.onBackgroundThread().execute(() -> {
            try {
                File folder = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Accum_PDF_Temp_files");
                folder.mkdirs();
                trimmedFile = new File(folder, name);
                // cut reads from a file path, so the Uri is handed over as a File first.
                cut(new MediaUri(videoUri).toFile(this), trimmedFile, start, end);
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    launcher.launch(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                            .setType("video/mp4").putExtra(Intent.EXTRA_TITLE, name), this::onSaveResult);
                });
            } catch (Exception e) {
                ErrorLog.log(e);
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(this, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /** Copies the cut to the document the user created; the temp file goes either way. */
    private void onSaveResult(ActivityResult result) {
        // Copied into a local so the background copy and delete use this save's file even if a
        // later trim sets the field again.
        final File file = trimmedFile;
        final Uri target = result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                ? result.getData().getData() : null;
        Needle.onBackgroundThread().execute(() -> {
            if (target != null) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = getContentResolver().openOutputStream(target)) {
                    Utils.copyStream(in, out);
                    runOnUiThread(() -> Toast.makeText(this, R.string.videosaved, Toast.LENGTH_SHORT).show());
                } catch (Exception e) {
                    ErrorLog.log(e);
                    runOnUiThread(() -> Toast.makeText(this, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show());
                }
            }
            // Runs for a copied, failed or cancelled save alike, so cut files are not left in the
            // temp folder.
            file.delete();
        });
    }

    /**
     * Writes the samples from start to end (seconds) of every track. The start moves back to the
     * video's key frame at or before it, and the other tracks start there too.
     */
    static void cut(File source, File target, double start, double end) throws IOException {
        Movie movie = MovieCreator.build(source.getPath());
        List<Track> tracks = movie.getTracks();
        // The movie is emptied and refilled with clipped copies of the original tracks. The
        // originals stay open as the clipped copies' sample source until the finally block.
        movie.setTracks(new ArrayList<>());
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            if (sync != null && sync.length > 0) {
                double[] times = sampleTimes(track);
                double keyStart = 0;
                for (long sample : sync) {
                    // Sync sample numbers count from 1, hence the minus one. The last key frame at
                    // or before start wins: with key frames at 0, 2.0 and 4.0 s and a start of
                    // 3.1, keyStart is 2.0.
                    if (times[(int) sample - 1] <= start) keyStart = times[(int) sample - 1];
                }
                // start is reassigned inside this loop, so a later track's key frames are compared
                // against the already moved start.
                start = keyStart;
            }
        }
        for (Track track : tracks) {
            double[] times = sampleTimes(track);
            int from = 0, to = 0;
            for (int i = 0; i < times.length; i++) {
                // from counts the samples that begin before start, and to counts those that begin
                // before end, so ClippedTrack keeps samples from through to minus one. At 30 fps
                // with start 2.0 and end 3.5, from is 60 and to is 105, which keeps 45 samples.
                if (times[i] < start) from = i + 1;
                if (times[i] < end) to = i + 1;
            }
            movie.addTrack(new ClippedTrack(track, from, to));
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } finally {
            for (Track track : tracks) {
                // Closed only after writing, since the clipped tracks read their samples from
                // these.
                track.close();
            }
        }
    }

    /** The start time in seconds of each sample. */
    private static double[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        double[] times = new double[durations.length];
        double scale = track.getTrackMetaData().getTimescale();
        long sum = 0;
        for (int i = 0; i < durations.length; i++) {
            // Each time is the sum of the earlier durations divided by the track's timescale. With
            // a timescale of 90000 and durations of 3000, the times are 0, 0.0333, 0.0667 s and so
            // on.
            times[i] = sum / scale;
            sum += durations[i];
        }
        return times;
    }
}
