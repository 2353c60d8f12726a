/*
 * Lists the photo filter choices, from None_Cancel and ORIGINAL through colour, lens, flip and
 * rotation effects; the constants carry no data or behaviour of their own.
 */
package com.org.jvp7.accumulator_pdfcreator;

/**
 * Types of photo filters.
 */
public enum PhotoFilter {

    None_Cancel,
    ORIGINAL,
    AUTO_FIX ,
    BLACK_WHITE,
    BRIGHTNESS ,
    CONTRAST ,
    CROSS_PROCESS,
    DOCUMENTARY ,
    DUE_TONE ,
    FILL_LIGHT,
    FISH_EYE ,
    FLIP_VERTICAL ,
    FLIP_HORIZONTAL,
    GRAIN ,
    GRAY_SCALE ,
    LOMISH ,
    NEGATIVE ,
    POSTERIZE,
    ROTATE90,
    ROTATE180,
    ROTATE270,
    ROTATE360,
    SATURATE ,
    SEPIA ,
    SHARPEN ,
    TEMPERATURE ,
    TINT ,
    VIGNETTE,

}
