package N1;

import android.os.Build;
import android.view.Window;

import androidx.annotation.RequiresApi;

/**
 * Window inset handling shared by the screens (API 30 and above): their content is laid out
 * inside the system bars, whose colours the screens set.
 */
public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    @RequiresApi(Build.VERSION_CODES.R)
    public static void applyInsets(Window window) {
        window.setDecorFitsSystemWindows(true);
    }
}
