/*
 * Shows a list of image URIs in a RecyclerView, each in a zoomable PhotoView loaded by Glide and
 * labelled with its 1-based number. A long press, or a call to performvirtuallongclick, reports
 * the position to the listener set through setOnItemClickChangedListener; only the long press also
 * shows the number in a single toast. The adapter keeps the caller's list by reference, so the
 * owner's changes show up once it notifies the adapter.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.org.jvp7.accumulator_pdfcreator.photoView.PhotoView;

import java.util.ArrayList;

public class PdfscanvasRecyAdap extends RecyclerView.Adapter<PdfscanvasRecyAdap.PdfcanvHolder>{
    private final Context mContext;
    /**
     * The caller's own list; its size is the item count.
     */
    private final ArrayList<Uri> mArrayBitmap;
    private OnItemPhotoClickListener monItemPhotoClickListener;

    public interface OnItemPhotoClickListener{
        void onItemPhotoclickChanged(int position, String StrAdap);
    }

    PdfscanvasRecyAdap(Context mContext, ArrayList<Uri> mArrayBitmap) {
        this.mContext = mContext;
        this.mArrayBitmap = mArrayBitmap;
    }

    @Override
    public int getItemCount() {
        return mArrayBitmap.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Item ids and view types both equal the position, so each position gets its own view type and
     * RecyclerView never reuses a holder made for one position at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final PdfcanvHolder holder, final int position) {
        // Glide loads the URI as a bitmap centred inside the view, with a transparent placeholder
        // shown until it arrives.
        Uri bitmap = mArrayBitmap.get(position);
        Glide.with(holder.rmvpgmView.getContext())
                .asBitmap()
                .load(bitmap)
                .apply(new RequestOptions().placeholder(R.drawable.transparent52)
                        .centerInside()
                ).into(holder.rmvpgmView);
        holder.Pdcanvtxt.setText(String.valueOf(position+1));
        // Uses the position captured at bind time; returning false leaves the long click
        // unconsumed.
        holder.rmvpgmView.setOnLongClickListener(view -> {
            if (monItemPhotoClickListener !=null){
                monItemPhotoClickListener.onItemPhotoclickChanged(position, String.valueOf(position));
                SingleToast.show(mContext,String.valueOf(position+1));
            }
            return false;
        });
    }

    /**
     * Shows one toast at a time, cancelling the previous one.
     */
    private static class SingleToast{
        /**
         * Shared by every adapter and context; cancelling the previous toast stops rapid long
         * presses from queueing up numbers.
         */
        private static Toast mToast;
        static void show(Context context, String message) {
            if(mToast != null) {
                mToast.cancel();
            }
            mToast=Toast.makeText(context, message, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Holds the views of each item.
     */
    static class PdfcanvHolder extends RecyclerView.ViewHolder {
        final PhotoView rmvpgmView;
        final AppCompatTextView Pdcanvtxt;
        PdfcanvHolder(View view) {
            super(view);
            rmvpgmView = view.findViewById(R.id.canpdpge_photo);
            Pdcanvtxt = view.findViewById(R.id.pdcanvpgnumber);
        }}

    @NonNull
    @Override
    public PdfcanvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext). inflate(R.layout.pdfcanvitem,parent,false);
        view.setBackgroundColor(Color.TRANSPARENT);
        return new PdfcanvHolder(view);
    }
    /**
     * Fires the listener just as a long press would, but without the toast; it does nothing until
     * a listener is set.
     */
    public void performvirtuallongclick(int position){
        if (monItemPhotoClickListener !=null){
            monItemPhotoClickListener.onItemPhotoclickChanged(position, String.valueOf(position));
        }
    }
    public void setOnItemClickChangedListener(OnItemPhotoClickListener onItemPhotoClickListener){
        this.monItemPhotoClickListener = onItemPhotoClickListener;
    }

}
