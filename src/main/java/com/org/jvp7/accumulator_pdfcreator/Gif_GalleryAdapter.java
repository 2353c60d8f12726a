/*
 * Shows a grid of Bitmap frames that are already decoded and held in memory by the caller's list.
 * Each cell is inflated once and reused through a ViewHolder. Glide draws the frame into the cell,
 * scaled to fit inside 384 by 384 pixels. The adapter keeps a reference to the caller's list, so
 * the count and frames follow that list.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class Gif_GalleryAdapter extends BaseAdapter {
    static class ViewHolder {
        AppCompatImageView imvThumbImagegif;
    }

    private final Context ctx;

    /**
     * Frames held in memory; this list sets the count, and getItem returns its entries.
     */
    private final ArrayList<Bitmap> mBitmaps;

    Gif_GalleryAdapter(Context c, ArrayList<Bitmap> bitmaps) {

        ctx = c;
        mBitmaps = bitmaps;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mBitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return mBitmaps.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes to the list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // if convertView's null, we need to inflate it manually
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gv_item, parent, false);

            holder.imvThumbImagegif = convertView.findViewById(R.id.ivGallery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Glide's asBitmap path takes the in-memory Bitmap directly. centerInside keeps the whole
        // frame visible inside the 384 pixel bound, where a crop would cut it. Exceptions raised
        // while starting the load, such as Glide rejecting a destroyed Activity context, are
        // printed instead of crashing the grid.
        try {
            // Load the frame bitmap with Glide
            Glide.with(ctx)
                    .asBitmap()
                    .load(mBitmaps.get(position))
                    .apply(
                            new RequestOptions()
                                    .override(384, 384)
                                    .placeholder(R.drawable.transparent52)
                                    .centerInside()
                    ).into(holder.imvThumbImagegif);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
