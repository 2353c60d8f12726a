/*
 * Stand-in for the vendored picker's Glide thumbnail engine (see Matisse.java). The system picker
 * draws its own thumbnails, so the engine has nothing to do.
 */
package com.org.jvp7.accumulator_pdfcreator.picker.engine.impl;

public class GlideEngine {
}
