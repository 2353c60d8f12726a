/*
 * RecyclerView adapter over a list of page image files. Each item is a plain ImageView that fills
 * the list's height and keeps its aspect ratio. Each bind decodes its file at half the width and
 * half the height.
 */
package app.pdf.ui.components;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The drawn pages of the custom grid, one image each, shown at half size.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.Holder> {
    private final List<File> pages;

    public PageAdapter(List<File> pages) {
        this.pages = pages;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAdjustViewBounds(true);
        view.setPadding(8, 8, 8, 8);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 keeps every second pixel each way, so a 2000 x 1000 page decodes to 1000
        // x 500, a quarter of the memory.
        options.inSampleSize = 2;
        try (InputStream in = new FileInputStream(pages.get(position))) {
            holder.page.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView page;

        Holder(ImageView page) {
            super(page);
            this.page = page;
        }
    }
}
