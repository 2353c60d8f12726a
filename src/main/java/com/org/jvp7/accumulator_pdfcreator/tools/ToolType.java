package com.org.jvp7.accumulator_pdfcreator.tools;

/**
 * The editors' tools.
 */
public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    EMOJI,
    STICKER
}
