/*
 * Dialog for typing a text layer's words and picking their colour. The show methods put the
 * starting text and colour into the fragment's arguments, which onViewCreated reads back. The
 * colour row updates mColorCode and the text's colour as the user picks, and Done reports the text
 * with the last colour picked. The listener is kept only in a field set by
 * setOnTextEditorListener, not in the arguments.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Entry of a text layer's words and colour. Done closes the dialog and hands a non-empty text and
 * its colour to the listener.
 */
public class TextAtelierFragment extends DialogFragment {
    public static final String TAG = TextAtelierFragment.class.getSimpleName();
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";
    private int mColorCode;
    private TextEditor mTextEditor;

    public interface TextEditor {
        void onDone(String inputText, int colorCode);
    }

    /**
     * Returns the fragment so the caller can set the listener after show, since it is read only
     * when Done is tapped. The values travel in the arguments so they are still there if the
     * system recreates the dialog.
     */
    public static TextAtelierFragment show(@NonNull AppCompatActivity appCompatActivity, @NonNull String inputText, @ColorInt int colorCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextAtelierFragment fragment = new TextAtelierFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public static TextAtelierFragment show(@NonNull AppCompatActivity appCompatActivity) {
        return show(appCompatActivity, "", Color.BLACK);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_atelier_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText addTextEditText = view.findViewById(R.id.add_text_edit_text);
        Bundle args = requireArguments();
        // mColorCode starts at the passed colour, so Done without a pick reports that colour
        // unchanged.
        mColorCode = args.getInt(EXTRA_COLOR_CODE);
        addTextEditText.setText(args.getString(EXTRA_INPUT_TEXT));
        addTextEditText.setTextColor(mColorCode);

        RecyclerView colorRow = view.findViewById(R.id.add_text_color_row);
        colorRow.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(requireContext());
        colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
            mColorCode = colorCode;
            addTextEditText.setTextColor(colorCode);
        });
        colorRow.setAdapter(colorPickerAdapter);

        view.findViewById(R.id.add_text_done_tv).setOnClickListener(v -> {
            // The dialog closes on every tap. Only text that isn't empty is handed on, so an empty
            // entry, or a missing listener, just closes it.
            dismiss();
            String inputText = addTextEditText.getText().toString();
            if (!TextUtils.isEmpty(inputText) && mTextEditor != null) {
                mTextEditor.onDone(inputText, mColorCode);
            }
        });
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        mTextEditor = textEditor;
    }
}
