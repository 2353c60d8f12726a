package core.common.support.util;

import java.io.File;

/**
 * File helpers shared by the screens.
 */
public final class Utils {
    private Utils() {
    }

    /** Creates the folder (and its parents) and sets its execute, read and write flags. */
    public static boolean makeDirectory(File dir, boolean executable, boolean readable, boolean writable) {
        boolean made = dir.mkdirs();
        dir.setExecutable(executable);
        dir.setReadable(readable);
        dir.setWritable(writable);
        return made;
    }
}
