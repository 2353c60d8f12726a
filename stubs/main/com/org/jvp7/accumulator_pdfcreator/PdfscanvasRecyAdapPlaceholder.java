package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/*
 * Placeholder for the page-thumbnail list PdfscanvasRecyAdap until it joins the build with issue 7
 * (PDFsCanvas): EasyPresentation lists its pages with it. Here each page is only its number. It sits
 * in a file of another name because the compiler excludes match PdfscanvasRecyAdap.java in every
 * source folder. Delete this file when PdfscanvasRecyAdap.java leaves the excludes.
 */
class PdfscanvasRecyAdap extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final ArrayList<Uri> mArrayBitmap;

    PdfscanvasRecyAdap(Context mContext, ArrayList<Uri> mArrayBitmap) {
        this.mContext = mContext;
        this.mArrayBitmap = mArrayBitmap;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new AppCompatTextView(mContext)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AppCompatTextView) holder.itemView).setText(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount() {
        return mArrayBitmap.size();
    }
}
