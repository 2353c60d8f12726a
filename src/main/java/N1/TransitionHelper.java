/*
 * Sets the pair of animations an activity plays when it is opened, on API 34 and above, through
 * overrideActivityTransition. Each screen method only picks an enter and an exit animation and
 * passes them to override, and several screens share the same pair.
 */
package N1;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.org.jvp7.accumulator_pdfcreator.R;

/**
 * Opening transitions of the screens on API 34 and above, where overridePendingTransition is
 * deprecated. One method a screen, each with that screen's animations.
 */
@RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public final class TransitionHelper {
    private TransitionHelper() {
    }

    /**
     * Every other method ends here. OVERRIDE_TRANSITION_OPEN means the pair is used when this
     * activity is opened, not when it closes.
     */
    public static void override(Activity activity, int enterAnim, int exitAnim) {
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, enterAnim, exitAnim);
    }

    public static void overrideMergeTransition(Activity activity) {
        override(activity, R.anim.fadeinbackground, R.anim.fadeoutbackground);
    }

    public static void applyCompressorTwoTransition(Activity activity) {
        override(activity, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void overridePasswordTransition(Activity activity) {
        override(activity, R.anim.fadeinbackground, R.anim.fadeoutbackground);
    }

    public static void overrideResizerTransition(Activity activity) {
        override(activity, R.anim.fadeinbackground, R.anim.fadeoutbackground);
    }

    public static void applyOpenTransition(Activity activity) {
        // This is a different fade pair from the background fades that the other fading screens
        // use.
        override(activity, R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public static void applyCropTransition(Activity activity) {
        override(activity, R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
