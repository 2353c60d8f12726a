package com.org.jvp7.accumulator_pdfcreator.host;

// Host stand-in (Robolectric shadow) for android.provider.MediaStore.Images.Media.getBitmap: Robolectric's
// own shadow answers a blank 100x100 bitmap whatever the picture. This one decodes the picture's real bytes
// from the content resolver, as the platform does.

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
