package com.org.jvp7.accumulator_pdfcreator;

import android.view.View;

/**
 * Puts the edited text and colour back on the text layer that was long-pressed.
 */
public class TextEditCallback implements TextAtelierFragment.TextEditor {
    private final VideoAnnotation activity;
    private final View rootView;

    public TextEditCallback(VideoAnnotation activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onDone(String inputText, int colorCode) {
        activity.editor.editText(rootView, inputText, new TextStyleBuilder().withTextColor(colorCode));
    }
}
