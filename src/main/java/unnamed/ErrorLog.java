package unnamed;

import android.util.Log;

/** Logs a caught failure. */
public final class ErrorLog {
    public static void log(Throwable t) {
        Log.e("Accum_PDF", String.valueOf(t.getMessage()), t);
    }
}
