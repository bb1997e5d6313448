/*
 * Stores and reads settings in one private SharedPreferences file that every method reopens by
 * name, so they all share the same data. Callers can keep string values under keys of their own
 * choosing, and one boolean flag lives under a fixed key.
 */
package app.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

public class PasswordDeviceSettings {

    private static final String PREFERENCE_NAME = "password_device_service_settings";
    private static final String REDUCE_SECURITY_LEVEL = "key.reduce_security_level";

    public static String getSetting(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing has been stored under the key.
        String value = sp.getString(key, null);
        return value;
    }

    /**
     * Caller keys share the file with the flag's key, so a string written under that same key name
     * would replace the boolean.
     */
    public static void putSetting(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a getSetting call right after this one sees the new
        // value.
        editor.commit();
    }

    public static void setReduceSecurityLevel(Context context, boolean reduce) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(REDUCE_SECURITY_LEVEL, reduce).commit();
    }

    public static boolean isReduceSecurityLevel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Reads false when the flag has never been set.
        return sp.getBoolean(REDUCE_SECURITY_LEVEL, false);
    }
}
