/*
 * Callbacks a photo editor host implements to learn of text edits, views added or removed, and the
 * start and end of view changes, each tagged with a ViewType.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.view.View;

public interface OnPhotoEditorListener {
  void onEditTextChangeListener(final View rootView, String text, int colorCode);

  void onAddViewListener(ViewType viewType, int numberOfAddedViews);

  void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

  void onStartViewChangeListener(ViewType viewType);

  void onStopViewChangeListener(ViewType viewType);
}
