package com.org.jvp7.accumulator_pdfcreator.tools;

/**
 * The editors' tool row: its host hears which tool was chosen.
 */
public class EditingToolsAdapter {
    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }
}
