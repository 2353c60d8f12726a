/*
 * Supplies a fixed list of sixteen colours to a RecyclerView: each row is inflated from
 * color_picker_item_list, its color_picker_view gets the row's colour as background, and a tap
 * reads the colour at the row's current adapter position and passes it to the listener the host
 * set. With no listener set, taps do nothing.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of colour swatches; a tap hands the swatch's ARGB colour to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * An ArrayList copy that can be changed in place; getItemCount follows its size.
     */
    final List<Integer> colorPickerColors;
    private OnColorPickerClickListener onColorPickerClickListener;

    public ColorPickerAdapter(@NonNull Context context) {
        this.inflater = LayoutInflater.from(context);
        // The 0xFF prefix makes each hex entry fully opaque, like the named Color constants.
        this.colorPickerColors = new ArrayList<>(Arrays.asList(
                Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
                Color.CYAN, Color.MAGENTA, Color.GRAY, Color.DKGRAY, Color.LTGRAY,
                0xFFFF9800, 0xFF795548, 0xFF9C27B0, 0xFF3F51B5, 0xFF009688));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.color_picker_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.colorPickerView.setBackgroundColor(colorPickerColors.get(position));
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View colorPickerView;

        ViewHolder(View itemView) {
            super(itemView);
            colorPickerView = itemView.findViewById(R.id.color_picker_view);
            // Set once per holder, with the position looked up at tap time, so a recycled row
            // reports the colour it shows now.
            itemView.setOnClickListener(v -> {
                if (onColorPickerClickListener != null) {
                    onColorPickerClickListener.onColorPickerClickListener(colorPickerColors.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }
}
