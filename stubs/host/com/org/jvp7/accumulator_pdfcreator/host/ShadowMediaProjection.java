package com.org.jvp7.accumulator_pdfcreator.host;

// Host stand-in (Robolectric shadow) for android.media.projection.MediaProjection and the
// MediaProjectionManager that hands it out: screen capture needs a device. A consent result of
// RESULT_OK with data gives a projection whose virtual display is an ordinary one of the host's
// DisplayManager; stop() ends nothing. Nothing is captured.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private Context context;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        this.context = context;
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        return context.getSystemService(DisplayManager.class)
                .createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
    }

    @Implementation
    protected void stop() {
    }

    @Implements(MediaProjectionManager.class)
    public static class ShadowManager {
        @RealObject private MediaProjectionManager realManager;

        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            if (resultCode != Activity.RESULT_OK || resultData == null) {
                return null;
            }
            Context context = ReflectionHelpers.getField(realManager, "mContext");
            return new MediaProjection(context, null);
        }
    }
}
