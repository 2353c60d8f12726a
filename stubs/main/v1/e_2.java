package v1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence library's checker (no registry serves the library, and its licence
 * server cannot be had): every check is refused, as a check that cannot reach the server is.
 * The answer comes back on the main thread, like a server's answer would come later.
 */
public class e_2 {
    /** The server's "not licensed" answer. */
    public static final int NOT_LICENSED = 0x1;

    public final Context context;
    public final b_2 policy;

    public e_2(Context context, b_2 policy) {
        this.context = context;
        this.policy = policy;
    }

    /** Checks the licence and answers the callback. */
    public void b(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
    }

    /** The answers of a licence check. */
    public interface Callback {
        void allow(int reason);

        void dontAllow(int reason);

        void applicationError(int errorCode);
    }
}
