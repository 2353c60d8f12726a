package app.common.util.helpers;

import android.graphics.Bitmap;

/**
 * Size helpers shared by the screens.
 */
public final class CommonHelpers {
    private CommonHelpers() {
    }

    /** The bitmap's width at the given density, shrunk with its height so neither side passes max. */
    public static int scaledWidthForDensity(Bitmap bitmap, int densityDpi, int max) {
        return Math.round(bitmap.getScaledWidth(densityDpi) * limit(bitmap, densityDpi, max));
    }

    /** The bitmap's height at the given density, shrunk with its width so neither side passes max. */
    public static int scaledHeightForDensity(Bitmap bitmap, int densityDpi, int max) {
        return Math.round(bitmap.getScaledHeight(densityDpi) * limit(bitmap, densityDpi, max));
    }

    private static float limit(Bitmap bitmap, int densityDpi, int max) {
        int longest = Math.max(bitmap.getScaledWidth(densityDpi), bitmap.getScaledHeight(densityDpi));
        return longest > max ? (float) max / longest : 1f;
    }
}
