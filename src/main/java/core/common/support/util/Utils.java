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

    /** The builder's text followed by a and b, e.g. a folder, a separator and a file name. */
    public static String joinPath(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
