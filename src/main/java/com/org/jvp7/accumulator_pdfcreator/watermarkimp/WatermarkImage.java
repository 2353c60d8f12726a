/*
 * Holds one watermark picture with its drawing settings. Chained setters fill it and return the
 * same object, and readers get alpha, size and the shared position object through getters. Unset
 * values stay at alpha 50, size 0.2, and position 0, 0 with no rotation.
 */
package com.org.jvp7.accumulator_pdfcreator.watermarkimp;

import android.graphics.Bitmap;

/**
 * A watermark picture and how it is drawn: alpha (0..255), size as a fraction of the background
 * width, and its position (fractions of the free space) and rotation in degrees.
 */
public class WatermarkImage {
    private final Bitmap image;
    /**
     * getPosition hands out this instance itself, so setter calls made later are seen by anyone
     * already holding it.
     */
    private final WatermarkPosition position = new WatermarkPosition();
    private int alpha = 50;
    private double size = 0.2;

    public WatermarkImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getAlpha() {
        return alpha;
    }

    public double getSize() {
        return size;
    }

    public WatermarkPosition getPosition() {
        return position;
    }

    /**
     * The value is stored as given, with no clamping to 0..255.
     */
    public WatermarkImage setImageAlpha(int imageAlpha) {
        alpha = imageAlpha;
        return this;
    }

    public WatermarkImage setSize(double size) {
        this.size = size;
        return this;
    }

    public WatermarkImage setPositionX(double x) {
        // The outer class can write these private fields because Java gives it access to its
        // nested class's private members.
        position.positionX = x;
        return this;
    }

    public WatermarkImage setPositionY(double y) {
        position.positionY = y;
        return this;
    }

    public WatermarkImage setRotation(double rotation) {
        position.rotation = rotation;
        return this;
    }

    public static class WatermarkPosition {
        private double positionX;
        private double positionY;
        private double rotation;

        public double getPositionX() {
            return positionX;
        }

        public double getPositionY() {
            return positionY;
        }

        public double getRotation() {
            return rotation;
        }
    }
}
