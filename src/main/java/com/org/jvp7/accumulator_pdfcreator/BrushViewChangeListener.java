package com.org.jvp7.accumulator_pdfcreator;

/**
 * Events of a BrushDrawingView: a touch starts or ends a stroke, and a stroke is added (drawn or
 * redone) or removed (undone). Every add and every removal is reported once.
 */
public interface BrushViewChangeListener {
    void onViewAdd(BrushDrawingView brushDrawingView);

    void onViewRemoved(BrushDrawingView brushDrawingView);

    void onStartDrawing();

    void onStopDrawing();
}
