/*
 * Builds a bottom sheet whose content is a RecyclerView made in code, filled with one string per
 * code point of a fixed range and laid out eight to a row. Each cell is a centred TextView; its
 * click listener reads the cell's current position, passes that emoji to the listener if one is
 * set, then closes the sheet.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of emoji (the smileys block, U+1F600 to U+1F64F). A tap closes it and hands the emoji's
 * text to the listener.
 */
public class EmojiBSFragment extends BottomSheetDialogFragment {
    /**
     * Optional; left null, a tap only closes the sheet.
     */
    private EmojiListener mEmojiListener;

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        mEmojiListener = emojiListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final List<String> emojis = new ArrayList<>();
        // 80 code points, inclusive at both ends; each lies above U+FFFF, so toChars yields a
        // surrogate pair and every string is two chars long.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            emojis.add(new String(Character.toChars(codePoint)));
        }
        RecyclerView recyclerView = new RecyclerView(requireContext());
        // Eight columns, so the 80 emoji fill ten rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 8));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(30);
                textView.setGravity(Gravity.CENTER);
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(emojis.get(position));
                holder.itemView.setOnClickListener(v -> {
                    if (mEmojiListener != null) {
                        // Reads the holder's position at click time rather than capturing the
                        // position it was bound with.
                        mEmojiListener.onEmojiClick(emojis.get(holder.getAdapterPosition()));
                    }
                    // Closes the sheet even when no listener is set.
                    dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return emojis.size();
            }
        });
        return recyclerView;
    }
}
