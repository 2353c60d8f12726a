package core.app.view.parts;

import android.content.Intent;

import com.org.jvp7.accumulator_pdfcreator.ScreenCaptureSRD10;

/**
 * Restarts the screen recording after a configuration change, as the receiver does when the
 * screen comes back on.
 */
public final class DelayedRestart implements Runnable {
    private final ScreenCaptureSRD10.ScreenStateReceiver receiver;

    public DelayedRestart(ScreenCaptureSRD10.ScreenStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.onReceive(null, new Intent(Intent.ACTION_SCREEN_ON));
    }
}
