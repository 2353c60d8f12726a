package N1;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;

/**
 * Window inset handling shared by the screens (API 30 and above): their content is laid out
 * inside the system bars, whose colours the screens set, or edge-to-edge with padding.
 */
@RequiresApi(Build.VERSION_CODES.R)
public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    public static void applyInsets(Window window) {
        window.setDecorFitsSystemWindows(true);
    }

    /** Light icons on the coloured bars. */
    public static void applySystemBars(Window window) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) applyAppearance(controller);
    }

    public static void applyAppearance(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void applyEdgeToEdge(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    /** Pads the view by the system bars, so content stays clear of them edge-to-edge. */
    public static WindowInsets padSystemBars(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
