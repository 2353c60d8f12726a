package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A sheet of background colours. A tap closes it and hands a bitmap filled with the colour to the
 * listener, to be set as the page's background (editmode false).
 */
public class BgColorFragment extends BottomSheetDialogFragment {
    private BgColorListener mBgColorListener;

    /**
     * Hosts take the call in either form: the sheet makes the two-argument one, which goes on to
     * the one-argument one unless the host takes it.
     */
    public interface BgColorListener {
        default void onBgColorClick(Bitmap bitmap, boolean editmode) {
            onBgColorClick(bitmap);
        }

        default void onBgColorClick(Bitmap bitmap) {
        }
    }

    public void setBgColorListener(BgColorListener bgColorListener) {
        mBgColorListener = bgColorListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(requireContext());
        colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colorCode);
            if (mBgColorListener != null) {
                mBgColorListener.onBgColorClick(bitmap, false);
            }
            dismiss();
        });
        recyclerView.setAdapter(colorPickerAdapter);
        return recyclerView;
    }
}
