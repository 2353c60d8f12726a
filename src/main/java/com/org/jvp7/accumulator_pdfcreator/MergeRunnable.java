/*
 * Wraps each picked Uri as a MediaUri and reads formats from the first clip only. When a video
 * format is found, it sets the output file and its Uri on the activity before starting the merge
 * at the first clip's size.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import unnamed.MediaUri;

/** The merge job: reads the first clip's format, then joins the clips in order into a temp MP4. */
class MergeRunnable implements Runnable {
    private final VideoMergeD10 activity;

    MergeRunnable(VideoMergeD10 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<MediaUri> items = new ArrayList<>();
        for (Uri uri : VideoMergeD10.getFilepaths(activity)) {
            items.add(new MediaUri(uri));
        }
        // Needs at least one clip: an empty list throws here.
        activity.loadMediaFormats(items.get(0));
        // With no video format read, no output file is set and no merge runs.
        if (activity.videoFormat == null) {
            return;
        }
        String path = VideoMergeD10.createOutputPath(activity);
        activity.videomergedfile = new File(path);
        VideoMergeD10.setContentUri(activity, Uri.fromFile(activity.videomergedfile));
        activity.runMerge(activity.videoWidthIn, activity.videoHeightIn, path, items);
    }
}
