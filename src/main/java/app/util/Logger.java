/*
 * Several names share a level: debug, logDebug and log use Log.d; logEvent and logMessage use
 * Log.i; logNotice, warn and logWarning use Log.w; both error overloads, logEventFailure and
 * logException use Log.e.
 */
package app.util;

import android.util.Log;

/**
 * The app's log helper. Every method writes the message to android.util.Log under the given tag.
 * The AppLog names (debug, log, warn, error) are the same calls under shorter names.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        // String.valueOf logs a null message as the text null instead of passing null to Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logEvent(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logMessage(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logNotice(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message, Throwable tr) {
        // Passing the throwable lets Log print its stack trace after the message.
        Log.w(tag, String.valueOf(message), tr);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable tr) {
        // Same level as the two-argument error, with the throwable's stack trace added.
        Log.e(tag, String.valueOf(message), tr);
    }

    public static void logEventFailure(String tag, String message, Throwable tr) {
        Log.e(tag, String.valueOf(message), tr);
    }

    public static void logException(String tag, String message, Throwable tr) {
        Log.e(tag, String.valueOf(message), tr);
    }
}
