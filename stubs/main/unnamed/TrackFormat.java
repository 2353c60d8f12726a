package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the unnamed video library's track format (the supertype that MediaFileInfo hands
 * out): named integer values, as android.media.MediaFormat keeps them.
 */
public class TrackFormat {
    private final Map<String, Integer> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    /** Throws NullPointerException when the key was never set, as callers expect. */
    public int getInteger(String key) {
        return values.get(key);
    }
}
