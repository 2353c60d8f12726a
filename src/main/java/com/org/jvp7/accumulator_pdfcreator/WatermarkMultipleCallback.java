package com.org.jvp7.accumulator_pdfcreator;

import android.net.Uri;

/**
 * The watermark tiled over the whole video view.
 */
public class WatermarkMultipleCallback extends WatermarkSoloCallback {
    public WatermarkMultipleCallback(VideoAnnotation activity, Uri uri) {
        super(activity, uri, true);
    }
}
