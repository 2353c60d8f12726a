/*
 * Supplies an adapter-backed list widget with one row per video Uri, showing the file's name and a
 * centre-cropped thumbnail that Glide decodes from the Uri. Rows are reused through a ViewHolder
 * stored in each view's tag, and the name is looked up again on every getView call. The caller's
 * ArrayList is kept, not copied, so the rows show whatever it holds when they are drawn.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Objects;

public class VideoMergeAdapter extends BaseAdapter {

    private final Context ctx;
    private final ArrayList<Uri> mArrayVids;

    VideoMergeAdapter(Context context, ArrayList<Uri> arrayVids) {
        ctx = context;
        mArrayVids = arrayVids;
    }

    /**
     * For content Uris the name comes from the provider's DISPLAY_NAME column; if that gives
     * nothing, the text after the last '/' of the path is used, so /storage/Movies/clip.mp4 gives
     * clip.mp4.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    cursor.close();
                }
            } catch (Exception e) {
                // Query errors are only logged, and the path fallback below still runs.
                e.printStackTrace();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result != null ? result.lastIndexOf('/') : 0;
            if (cut != -1 && result != null) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return mArrayVids.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayVids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // All rows use one layout, so any recycled view can be rebound to any position.
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // On first use a row is inflated and its two child views are cached in the tag; later
        // calls reuse them without findViewById.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.videomerge_item, parent, false);
            holder.VmMThumbtext = view.findViewById(R.id.vidmertextView);
            holder.VmMThumbimg = view.findViewById(R.id.vidmerimgvi);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Uri vidUri = mArrayVids.get(position);
        holder.VmMThumbtext.setText(getFileName(vidUri));
        // The ImageView's current size becomes the decode size passed to Glide's override.
        int width = holder.VmMThumbimg.getWidth();
        int height = holder.VmMThumbimg.getHeight();
        Glide.with(ctx)
                .asBitmap()
                .load(vidUri)
                .apply(new RequestOptions()
                        .override(width, height)
                        .placeholder(R.drawable.transparent52)
                        .centerCrop())
                .into(holder.VmMThumbimg);
        return view;
    }

    static class ViewHolder{
        TextView VmMThumbtext;
        AppCompatImageView VmMThumbimg;
    }
}
