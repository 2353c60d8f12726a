/*
 * Stand-in for the app's vendored image picker (Matisse), which no registry serves. It keeps the
 * calls GridViewloadingPicker makes and hands the pick on to the system picker
 * (ACTION_GET_CONTENT, several images); the picker's own display options have no effect here.
 */
package com.org.jvp7.accumulator_pdfcreator.picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.org.jvp7.accumulator_pdfcreator.picker.engine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** The key the picked Uris travel under, as an ArrayList of Uri. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /** The picked Uris in order: the selection extra, else the ClipData items, else getData(). */
    public static List<Uri> obtainResult(Intent data) {
        ArrayList<Uri> uris = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (uris != null) {
            return uris;
        }
        uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public static final class SelectionCreator {
        private final Activity activity;
        private final Set<MimeType> mimeTypes;

        SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
            this.activity = activity;
            this.mimeTypes = mimeTypes;
        }

        public SelectionCreator countable(boolean countable) { return this; }

        public SelectionCreator capture(boolean enable) { return this; }

        public SelectionCreator maxSelectable(int maxSelectable) { return this; }

        public SelectionCreator gridExpectedSize(int size) { return this; }

        public SelectionCreator restrictOrientation(int orientation) { return this; }

        public SelectionCreator thumbnailScale(float scale) { return this; }

        public SelectionCreator imageEngine(GlideEngine imageEngine) { return this; }

        public SelectionCreator showSingleMediaType(boolean showSingleMediaType) { return this; }

        public SelectionCreator originalEnable(boolean enable) { return this; }

        public SelectionCreator maxOriginalSize(int size) { return this; }

        public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) { return this; }

        /** Opens the system picker for the chosen types; the reply comes to onActivityResult. */
        public void forResult(int requestCode) {
            String[] types = new String[mimeTypes.size()];
            int i = 0;
            for (MimeType type : mimeTypes) {
                types[i++] = type.toString();
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
