/*
 * Enumerates four view kinds: brush drawing, text, image and emoji.
 */
package com.org.jvp7.accumulator_pdfcreator;

public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
