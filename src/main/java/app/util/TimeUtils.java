package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps sent to the server.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The current time truncated to the hour, as yyyyMMddHH. */
    public static String currentHourStamp() {
        return new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
    }
}
