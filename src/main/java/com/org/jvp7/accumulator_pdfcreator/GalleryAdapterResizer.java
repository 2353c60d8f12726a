/*
 * Fills a grid in which each cell pairs a thumbnail with a caption. The caption for position i is
 * taken from a second list of strings at the same index. Both lists are held by reference. The row
 * count comes only from the Uri list, so the string list must be at least as long, or getView
 * fails on the extra positions. Cells are recycled through a ViewHolder holding both child views.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryAdapterResizer extends BaseAdapter {
    static class ViewHolder {
        AppCompatImageView imvThumbImageres;
        AppCompatTextView imvSizeText;
    }

    private final Activity ctx;
    private final ArrayList<Uri> mArrayUri;
    /**
     * Captions in the same order as mArrayUri; for example, the caption at index 3 is shown under
     * the image at index 3.
     */
    private final ArrayList<String> mArrayStrings;

    GalleryAdapterResizer(Activity c, ArrayList<Uri> map, ArrayList<String> maps) {

        ctx = c;
        mArrayUri = map;
        mArrayStrings = maps;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mArrayUri.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayUri.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // if convertView's null, we need to inflate it manually
        if (convertView == null) {
            holder = new ViewHolder();
            // Uses its own cell layout, which holds an image and a text view, unlike the plain
            // gallery cell.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gv_item_resizer, parent, false);

            holder.imvThumbImageres = convertView.findViewById(R.id.ivgalleryresizer);
            holder.imvSizeText = convertView.findViewById(R.id.gvsizetxtv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Thumbnails are loaded asynchronously at 111 by 111 pixels, center-cropped. A reused
        // cell's earlier request is cancelled, so its image always matches its caption.
        Picasso.get()
                .load(mArrayUri.get(position))
                .placeholder(R.drawable.transparent52)
                .error(R.drawable.transparent52)
                .noFade()
                .resize(111, 111)
                .centerCrop()
                .into(holder.imvThumbImageres);

        // The caption is set on every call, so a recycled cell never keeps the previous position's
        // text.
        holder.imvSizeText.setText(mArrayStrings.get(position));
        return convertView;
    }

}
