package com.org.jvp7.accumulator_pdfcreator;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build stand-in, not the program's screen: PDF_Worx (the PDF tools menu) comes into the build
 * only with all its tools (issue 7); until then PDF_Atelier's way back names this empty class.
 * Delete this file when the real PDF_Worx is built.
 */
class PDF_Worx extends AppCompatActivity {
}
