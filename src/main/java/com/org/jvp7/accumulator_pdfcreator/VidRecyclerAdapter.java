/*
 * Shows a list of video Uris as a strip of thumbnails, each with its 1-based number, the list's
 * total and a button that deletes that item. The adapter keeps the caller's own ArrayList, so a
 * delete here shrinks that list too. After a delete it redraws every item and calls the registered
 * OnItemPhotoChangedListener so the owner can react. Glide decodes a bitmap frame from each Uri
 * into the item's ImageView.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class VidRecyclerAdapter extends RecyclerView.Adapter<VidRecyclerAdapter.MyHolder>{

    private final Context mContext;
    /**
     * The same list object the caller passed in, not a copy; every count, bind and delete reads or
     * changes it.
     */
    private final ArrayList<Uri> mVideoUris;
    /**
     * Optional; while it is null, deletes are not reported to anyone.
     */
    private OnItemPhotoChangedListener mOnItemPhotoChangedListener;

    VidRecyclerAdapter(Context context, ArrayList<Uri> videoUris){
        mContext=context;
        mVideoUris=videoUris;
    }

    @Override
    public int getItemCount() {
        return mVideoUris.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.vidrc_item, parent, false);
        v.setBackgroundColor(Color.TRANSPARENT);
        return new VidRecyclerAdapter.MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        int displaywidth, dHeight;
        // Thumbnail size: before Android O it is the view's current laid-out size, from O on its
        // maximum size; both values feed Glide's override below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            displaywidth = holder.mView.getWidth();
            dHeight = holder.mView.getHeight();
        } else {
            displaywidth = holder.mView.getMaxWidth();
            dHeight = holder.mView.getMaxHeight();
        }

        Uri videoUri = mVideoUris.get(position);
        // Frames are not written to Glide's disk cache; the placeholder shows while loading, and
        // centerInside keeps the whole frame visible.
        Glide.with(holder.mView.getContext()).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(videoUri)
                .apply(new RequestOptions()
                        .override(displaywidth, dHeight)
                        .placeholder(R.drawable.transparent52)
                        .centerInside())
                .into(holder.mView);
        // The item at index 0 shows "1", and every item shows the current total, e.g. "3" when
        // three videos are listed.
        holder.mnumber.setText(String.valueOf(position + 1));
        holder.ttl.setText(String.valueOf(mVideoUris.size()));
        holder.mChange.setOnClickListener(v -> {
            // ArrayList.remove(Object) drops the first entry equal to this Uri; a full refresh
            // follows so that every item's number and total are redrawn.
            mVideoUris.remove(mVideoUris.get(position));
            notifyDataSetChanged();
            if (mOnItemPhotoChangedListener != null) {
                mOnItemPhotoChangedListener.onItemPhotoChanged();
            }
        });
    }

    void setOnItemPhotoChangedListener(OnItemPhotoChangedListener onItemPhotoChangedListener) {
        mOnItemPhotoChangedListener = onItemPhotoChangedListener;
    }

    public interface OnItemPhotoChangedListener {
        void onItemPhotoChanged();
    }

    static class MyHolder extends RecyclerView.ViewHolder{
        final ImageView mView;
        FloatingActionButton mChange;
        TextView mnumber,ttl;

        MyHolder(View view) {
            super(view);

            mView=view.findViewById(R.id.iv_photo);
            mChange=view.findViewById(R.id.fab_change);
            mnumber=view.findViewById(R.id.number);
            ttl=view.findViewById(R.id.total);

        }
    }
}
