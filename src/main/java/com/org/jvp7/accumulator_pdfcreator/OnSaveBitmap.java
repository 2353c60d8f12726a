/*
 * Receives either the finished bitmap or the exception from a bitmap save.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.graphics.Bitmap;

public interface OnSaveBitmap {
  
  void onBitmapReady(Bitmap saveBitmap);
  
  void onFailure(Exception e);
}
