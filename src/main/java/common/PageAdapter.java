/*
 * Shows each page uri as a 200 dp tall thumbnail loaded by Glide. Each is rotated by its pageMap
 * entry, or by NO_ROTATION when there is none, and the row at selected gets an orange background.
 * Taps go to the public listener with this adapter and the position at tap time.
 * ActivityClickListener changes selected and pageMap and then calls notify so rows rebind.
 */
package common;

import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.org.jvp7.accumulator_pdfcreator.PdfRotateD10;

import java.util.ArrayList;

/**
 * PdfRotateD10's page list: one thumbnail a page, turned by the rotation its screen keeps for it,
 * the selected one framed.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.Holder> {
    private final PdfRotateD10 activity;
    private final ArrayList<Uri> pages;
    /**
     * When null, taps are ignored.
     */
    public PageItemListener listener;
    /**
     * -1 means no page is framed.
     */
    public int selected = -1;

    public PageAdapter(PdfRotateD10 activity, ArrayList<Uri> pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppCompatImageView image = new AppCompatImageView(parent.getContext());
        // Converts dp to pixels: at density 2 the row is 400 px tall.
        int px = (int) (200 * parent.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));
        // The padding is in raw pixels and leaves the orange background showing as a frame around
        // the picture.
        image.setPadding(8, 8, 8, 8);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Uri uri = pages.get(position);
        Integer rotation = activity.pageMap.get(uri.toString());
        // setRotation turns the view, not the bitmap, so rotating a page only needs a rebind.
        holder.image.setRotation(rotation == null ? PdfRotateD10.NO_ROTATION : rotation);
        holder.image.setBackgroundColor(position == selected ? Color.rgb(255, 111, 0) : Color.TRANSPARENT);
        Glide.with(activity).load(uri).into(holder.image);
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so the index stays right after rows above it
                // were removed.
                listener.onPageClick(this, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final AppCompatImageView image;

        Holder(AppCompatImageView image) {
            super(image);
            this.image = image;
        }
    }
}
