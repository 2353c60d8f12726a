package N1;

import android.graphics.Insets;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** The screens' system bars: light icons on the coloured bars, edge-to-edge padding (API 30+). */
public final class WindowInsetsHelper {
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
