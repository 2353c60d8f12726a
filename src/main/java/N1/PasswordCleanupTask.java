package N1;

import com.org.jvp7.accumulator_pdfcreator.Password_D10;

/**
 * Password_D10's background cleanup (code 5): removes the copies it left in its files folders.
 */
public class PasswordCleanupTask implements Runnable {
    private final Password_D10 activity;
    private final int code;

    public PasswordCleanupTask(Password_D10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 5) {
            activity.clearAppFiles();
        }
    }
}
