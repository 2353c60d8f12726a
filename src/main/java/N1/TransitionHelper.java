package N1;

import android.app.Activity;
import android.os.Build;

import com.org.jvp7.accumulator_pdfcreator.R;

/** The screens' open transition on API 34 and newer (older levels use overridePendingTransition). */
public final class TransitionHelper {
    public static void applyOpenTransition(Activity activity) {
        if (Build.VERSION.SDK_INT >= 34) {
            activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, R.anim.fadeinact, R.anim.fadeoutact);
        }
    }
}
