/*
 * The caller supplies the formatter, so the pattern and locale are its choice.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Formats the current time. */
public final class FormatHelper {
    public static String formatNow(SimpleDateFormat format) {
        return format.format(new Date());
    }
}
