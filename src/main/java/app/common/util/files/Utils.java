package app.common.util.files;

import java.io.File;

/**
 * File helpers of the presentation editor.
 */
public class Utils {
    /**
     * Makes the folder with its parents and sets who may enter, read and write it.
     */
    public static void createDirectory(File dir, boolean executable, boolean readable, boolean writable) {
        dir.mkdirs();
        dir.setExecutable(executable);
        dir.setReadable(readable);
        dir.setWritable(writable);
    }
}
