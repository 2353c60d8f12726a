package com.org.jvp7.accumulator_pdfcreator;

/**
 * Adds the text typed in VideoAnnotation's text dialog as a text layer in the chosen colour.
 */
public class TextDialogCallback implements TextAtelierFragment.TextEditor {
    private final VideoAnnotation activity;

    public TextDialogCallback(VideoAnnotation activity) {
        this.activity = activity;
    }

    @Override
    public void onDone(String inputText, int colorCode) {
        activity.editor.addText(inputText, new TextStyleBuilder().withTextColor(colorCode));
    }
}
