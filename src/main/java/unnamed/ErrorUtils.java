package unnamed;

import android.util.Log;

/** Logs a failure message. */
public final class ErrorUtils {
    public static void report(String message) {
        Log.e("Accum_PDF", message);
    }
}
