/*
 * Logging helpers: info and warn pass their priority to log, which writes through Log.println with
 * the given priority, tag and message.
 */
package analytics.flurry;

import android.util.Log;

public final class SdkLog {

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void log(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }
}
