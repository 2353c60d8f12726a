package core.common.support.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** Copies the whole stream into the other; neither is closed. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
