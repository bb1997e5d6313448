package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide settings and small helpers: byte/hex helpers for the BLE code, the server and helmet
 * addresses, screen and locale facts, and the vibrator.
 */
public final class AppEnvironment {

    /** System property holding the API server base URL; unset means the app has no server. */
    public static final String PROP_BASE_URL = "app.api.baseUrl";
    /** System property holding the helmet camera host (host or host:port). */
    public static final String PROP_HELMET_HOST = "app.helmet.host";
    public static final String DEFAULT_HELMET_HOST = "192.72.1.1";

    private static int batteryPercent = -1;

    private AppEnvironment() {
    }

    // ---- bytes and hex ----

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String formatBytes(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String formatId(int id) {
        return "0x" + Integer.toHexString(id & 0xFF);
    }

    public static short bytesToShort(byte hi, byte lo) {
        return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
    }

    public static int bytesToInt(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    /** A signed 16-bit value from its high and low byte. */
    public static int combineBytes(byte hi, byte lo) {
        return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
    }

    public static byte lowByte(short value) {
        return (byte) (value & 0xFF);
    }

    public static byte highByte(short value) {
        return (byte) ((value >> 8) & 0xFF);
    }

    public static byte lowByteOfInt(int value) {
        return (byte) (value & 0xFF);
    }

    public static byte highByteOfInt(int value) {
        return (byte) ((value >> 8) & 0xFF);
    }

    // ---- server and helmet ----

    /** The API server base URL ending in "/", or null when none is set. */
    public static String getBaseUrl() {
        String url = System.getProperty(PROP_BASE_URL);
        if (url == null || url.isEmpty()) {
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getServerUrl() {
        return getBaseUrl();
    }

    /** The helmet camera host (host or host:port). */
    public static String getHelmetHost() {
        return System.getProperty(PROP_HELMET_HOST, DEFAULT_HELMET_HOST);
    }

    /** A new map of the parameters sent with every server request; callers add their own. */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("language", getLanguage());
        return params;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // ---- screen and device ----

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getSdkState(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /** True when the locale writes a suffix after the day number (Chinese, Japanese, Korean). */
    public static boolean hasTrailingDaySuffix(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return "zh".equals(language) || "ja".equals(language) || "ko".equals(language);
    }

    /**
     * Whether the speed caps apply (R5+ at most 13, R8+ at most 14, written back to the car). The
     * code names no region (README).
     */
    public static boolean isSpeedLimitedRegion(Context context) {
        return false;
    }

    /**
     * Whether the electric-assist form requires birthday and address too (name and e-mail always
     * are). The code names no region (README).
     */
    public static boolean isFullProfileRequired(Context context) {
        return false;
    }

    public static void recordBatteryLevel(int percent) {
        batteryPercent = percent;
    }

    public static void updateBatteryPercent(int percent) {
        batteryPercent = percent;
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

    public static void cancelVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }
}
