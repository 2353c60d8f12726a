/*
 * Shows one row per page Uri, with a thumbnail loaded by Glide, the page's 1-based number and the
 * total page count. Each row has a toggle button that marks the page removed or restored. The
 * adapter reports each toggle to an optional listener with the bound position and the text
 * "removed" or "restored".
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class RemvpgeRecyclerAdapter extends RecyclerView.Adapter<RemvpgeRecyclerAdapter.rmvHolder> {
    private final ArrayList<Uri> mArrayBitmap;
    private final Context mContext;
    private OnItemPhotoChangedListener mOnItemPhotoChangedListener;

    /**
     * The list reference is kept as given, not copied, so the item count and the total shown
     * follow its current size.
     */
    RemvpgeRecyclerAdapter(Context context, ArrayList<Uri> ab) {
        mContext = context;
        mArrayBitmap = ab;
    }

    /**
     * Receives the position captured at bind time and either "removed" or "restored".
     */
    public interface OnItemPhotoChangedListener {
        void onItemPhotoChanged(int Position, String change);
    }

    @Override
    public int getItemCount() {
        return mArrayBitmap.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    static class rmvHolder extends RecyclerView.ViewHolder {
        final ImageView rmvpgmView;
        CheckedTextView rmvpgmChange;
        TextView rmvpgmnumber, rmvpgttl;

        rmvHolder(View view) {
            super(view);
            // The view ids come from the rmvpg_item layout inflated in onCreateViewHolder.
            rmvpgmView = view.findViewById(R.id.rmvpge_photo);
            rmvpgmChange = view.findViewById(R.id.remvpagebutton);
            rmvpgmnumber = view.findViewById(R.id.rmvpgnumber);
            rmvpgttl = view.findViewById(R.id.rmvpgtotal);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final rmvHolder holder, final int position) {


        // The image view's maximum size from its layout sets the size Glide decodes the thumbnail
        // to.
        int reqwidth = holder.rmvpgmView.getMaxWidth();
        int reqheight = holder.rmvpgmView.getMaxHeight();

        Uri bbBitmap = mArrayBitmap.get(position);
        // With the disk cache off, each bind decodes from the Uri again. A transparent placeholder
        // shows until the image loads, and centerInside fits the whole page without cropping.
        Glide.with(holder.rmvpgmView.getContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).load(bbBitmap).
                apply(new RequestOptions().override(reqwidth, reqheight).
                        placeholder(R.drawable.transparent52).centerInside()).into(holder.rmvpgmView);
        // The label is 1-based, so position 0 of a 5-item list shows "1" beside a total of "5".
        holder.rmvpgmnumber.setText(String.valueOf(position + 1));
        holder.rmvpgttl.setText(String.valueOf(mArrayBitmap.size()));
        holder.rmvpgmChange.setOnClickListener(v -> {
            // The row counts as removed if either the checked flag or the tag says so. A click
            // then restores the page, resetting the text, background and check drawables to the
            // light style.
            if (holder.rmvpgmChange.isChecked() || holder.rmvpgmChange.getTag() == "checked") {
                holder.rmvpgmChange.setTag("unchecked");
                holder.rmvpgmChange.setChecked(false);
                holder.rmvpgmChange.setText(mContext.getResources().getString(R.string.rmvrstr));
                holder.rmvpgmChange.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circletextv));
                holder.rmvpgmChange.setCheckMarkDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.transparent24, null));
                holder.rmvpgmChange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.transparent24, 0, 0, 0);
                if (mOnItemPhotoChangedListener != null) {
                    mOnItemPhotoChangedListener.onItemPhotoChanged(position, "restored");
                }
            } else {
                // Marks the page removed with the dark background and check icons, keeping the tag
                // in step with the checked flag.
                holder.rmvpgmChange.setTag("checked");
                holder.rmvpgmChange.setChecked(true);
                holder.rmvpgmChange.setText(mContext.getResources().getString(R.string.unrmvrstr));
                holder.rmvpgmChange.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circletexttvdark));
                holder.rmvpgmChange.setCheckMarkDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_baseline_check_24, null));
                holder.rmvpgmChange.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_check_24, 0, 0, 0);
                if (mOnItemPhotoChangedListener != null) {
                    mOnItemPhotoChangedListener.onItemPhotoChanged(position, "removed");
                }
            }
        });
    }

    @Override
    public rmvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        v = mInflater.inflate(R.layout.rmvpg_item, parent, false);
        // The transparent background is set on every inflated row.
        v.setBackgroundColor(Color.TRANSPARENT);
        return new rmvHolder(v);
    }

    /**
     * Until a listener is set, toggles only change the button's look, because both callbacks are
     * skipped when it is null.
     */
    public void setOnItemPhotoChangedListener(OnItemPhotoChangedListener listener) {
        mOnItemPhotoChangedListener = listener;
    }

}
