package v1;

import android.content.Context;

/**
 * Stand-in for the licence library's policy (no registry serves the library, and its licence
 * server cannot be had). It holds the obfuscator; the stand-in checker never asks it to allow.
 */
public class b_2 {
    public final Context context;
    public final a_2 obfuscator;

    public b_2(Context context, a_2 obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
