/*
 * Shows square thumbnails in a grid for each Uri in a List supplied by the caller. The list is
 * held by reference, so the grid's count and items follow that list. Cells are inflated once and
 * reused through a ViewHolder, and Picasso fills each one asynchronously.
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

import java.util.List;

public class GalleryAdapterPicker extends BaseAdapter {
    static class ViewHolder {
        AppCompatImageView imvThumbImage;
    }

    private final Context ctx;
    private final List<Uri> mArrayUri;

    GalleryAdapterPicker(Context context, List<Uri> list) {

        ctx = context;
        mArrayUri = list;
    }

    @Override
    public int getViewTypeCount() {
        // With one view type, any recycled cell can serve any position.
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
        // Ids are just positions, so they shift when the list changes.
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

        // Decodes each image to 111 by 111 pixels, center-cropped, with no fade-in. A transparent
        // drawable covers both the loading and error states, and a new load on a recycled view
        // cancels the earlier one.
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
