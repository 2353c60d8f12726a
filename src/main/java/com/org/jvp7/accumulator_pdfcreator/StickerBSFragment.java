/*
 * Shows a bottom sheet grid of sticker pictures and turns the tapped one into a bitmap for the
 * listener. pictures supplies the drawable ids and onPicked receives the result; both are
 * package-visible, so a subclass can change the list or where a pick goes. The adapter captures
 * the id array once per onCreateView. Each tap renders the drawable afresh before the sheet is
 * dismissed.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

/**
 * A sheet of stickers. A tap closes it and hands the sticker, as a bitmap of its own size, to the
 * listener.
 */
public class StickerBSFragment extends BottomSheetDialogFragment {
    private StickerListener mStickerListener;

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);
    }

    public void setStickerListener(StickerListener stickerListener) {
        mStickerListener = stickerListener;
    }

    int[] pictures() {
        return new int[]{R.drawable.sticker_circle, R.drawable.sticker_square};
    }

    void onPicked(Bitmap bitmap) {
        // With no listener the pick is dropped, though the sheet still closes.
        if (mStickerListener != null) {
            mStickerListener.onStickerClick(bitmap);
        }
    }

    private Bitmap bitmapOf(int drawableId) {
        Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(requireContext(), drawableId));
        // The bitmap takes the drawable's intrinsic size. createBitmap throws for a width or
        // height below 1, so every listed drawable needs an intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final int[] pictures = pictures();
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // This is 72 dp in pixels, since densityDpi/160 is the dp scale. At 480 dpi a cell
                // is 480*72/160 = 216 px, with 27 px of padding on each side.
                int side = parent.getResources().getDisplayMetrics().densityDpi * 72 / 160;
                imageView.setLayoutParams(new ViewGroup.LayoutParams(side, side));
                imageView.setPadding(side / 8, side / 8, side / 8, side / 8);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageResource(pictures[position]);
                holder.itemView.setOnClickListener(v -> {
                    // The position is read from the holder at tap time rather than captured from
                    // onBindViewHolder's argument.
                    onPicked(bitmapOf(pictures[holder.getAdapterPosition()]));
                    dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return pictures.length;
            }
        });
        return recyclerView;
    }
}
