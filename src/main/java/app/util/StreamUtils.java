/*
 * Null-safe text checks for callers that may hold null or empty text, built on Android's TextUtils
 * and the platform email pattern.
 */
package app.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Text checks.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isValidEmail(CharSequence text) {
        // The emptiness test comes first, so null or "" gives false without reaching the matcher;
        // matches() requires the whole text to fit the pattern, not just a part of it.
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
