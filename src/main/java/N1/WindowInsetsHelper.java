package N1;

import android.view.Window;

/**
 * From API 30 on: keeps the screen's content inside the coloured system bars.
 */
public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    public static void applyInsets(Window window) {
        window.setDecorFitsSystemWindows(true);
    }
}
