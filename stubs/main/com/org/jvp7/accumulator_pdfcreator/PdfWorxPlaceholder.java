package com.org.jvp7.accumulator_pdfcreator;

import androidx.appcompat.app.AppCompatActivity;

/*
 * Placeholder for the PDF tools menu until PDF_Worx.java (issue 7) joins the build: PdfSplit,
 * PdfExtractObjects and Rmovepages go back to it. It sits in a file of another name because the
 * compiler excludes match PDF_Worx.java in every source folder. Delete this file when PDF_Worx.java
 * leaves the excludes.
 */
class PDF_Worx extends AppCompatActivity {
}
