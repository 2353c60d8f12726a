package N1;

import android.app.Activity;
import android.os.Build;

import com.org.jvp7.accumulator_pdfcreator.R;

/**
 * The screens' opening fade from API 34 on, where overridePendingTransition gives way to
 * overrideActivityTransition.
 */
public final class TransitionHelper {
    private TransitionHelper() {
    }

    public static void overridePasswordTransition(Activity activity) {
        fade(activity, R.anim.fadeinbackground, R.anim.fadeoutbackground);
    }

    public static void overrideResizerTransition(Activity activity) {
        fade(activity, R.anim.fadeinbackground, R.anim.fadeoutbackground);
    }

    public static void applyOpenTransition(Activity activity) {
        fade(activity, R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    private static void fade(Activity activity, int enter, int exit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, enter, exit);
        }
    }
}
