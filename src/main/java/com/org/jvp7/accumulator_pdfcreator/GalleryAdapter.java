/*
 * Feeds a grid with square thumbnails, one for each Uri in the list given to the constructor. The
 * adapter keeps a reference to that list rather than a copy, so its count and items follow
 * whatever the caller's list holds. getView reuses cells through a ViewHolder and lets Picasso
 * load each image asynchronously into the cached image view.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    static class ViewHolder {
        AppCompatImageView imvThumbImage;
    }

    private final Context ctx;
    private final ArrayList<Uri> mArrayUri;

    GalleryAdapter(Context c,  ArrayList<Uri> arrayUri) {

        ctx = c;
        mArrayUri = arrayUri;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type lets any recycled cell be reused for any position.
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
        // The position doubles as the id, so ids do not stay stable when items are inserted or
        // removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // if convertView's null, we need to inflate it manually
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gv_item, parent, false);

            holder.imvThumbImage = convertView.findViewById(R.id.ivGallery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Picasso decodes to 111 by 111 pixels with a center crop and shows the transparent
        // drawable while loading or on failure. Loading into a reused view cancels its earlier
        // request, so a recycled cell never ends up showing the previous image.
        Picasso.get()
                .load(mArrayUri.get(position))
                .placeholder(R.drawable.transparent52)
                .error(R.drawable.transparent52)
                .noFade()
                .resize(111, 111)
                .centerCrop()
                .into(holder.imvThumbImage);

        return convertView;
    }

}
