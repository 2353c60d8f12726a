/*
 * Supplies Glide's StandardGifDecoder with a BitmapProvider that allocates a fresh bitmap or array
 * on every request and does nothing on release. Every frame buffer is therefore left to the
 * garbage collector rather than reused.
 */
package com.org.jvp7.accumulator_pdfcreator.gifanimengins;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * The GIF frame decoder: Glide's StandardGifDecoder, with a provider that makes plain bitmaps and
 * arrays (nothing is pooled).
 */
public class GifDecoder extends StandardGifDecoder {
    public GifDecoder() {
        super(new PlainBitmapProvider());
    }

    private static class PlainBitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            // Each call makes a new bitmap of exactly the requested size and config.
            return Bitmap.createBitmap(width, height, config);
        }

        /**
         * Empty, so nothing is kept for reuse; the two array releases below are empty in the same
         * way.
         */
        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
