/*
 * Reads and writes typed values in one private SharedPreferences file named by PREFS_NAME. The
 * getter or putter is chosen from the runtime type of the default or stored value. Every writing
 * method sends its editor through EditorCommitter, which calls apply by reflection when the lookup
 * found it and otherwise calls commit. Values of other types are stored as their String form, so
 * they read back only with a String default.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.Map;

public class SharedPrefs{
    public static final String PREFS_NAME = "share_data";

    public static <T>T getPref(final Context context,final String key, final T defaultValue) {
        final SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only the default's runtime type picks the getter, e.g. getPref(ctx, "n", 0) autoboxes to
        // Integer and returns getInt's value. A key stored under a different type makes the
        // SharedPreferences getter throw ClassCastException.
        if (defaultValue instanceof String) {
            //noinspection unchecked
            return (T) pref.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            //noinspection unchecked
            return (T) Integer.valueOf(pref.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            //noinspection unchecked
            return (T) Boolean.valueOf(pref.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Float) {
            //noinspection unchecked
            return (T) Float.valueOf(pref.getFloat(key, (Float) defaultValue));
        } else if (defaultValue instanceof Long) {
            //noinspection unchecked
            return (T) Long.valueOf(pref.getLong(key, (Long) defaultValue));
        }

        // Reached for a null default or an unlisted type: a null default reads a String, while a
        // Double default fails the cast to String with ClassCastException.
        return (T) pref.getString(key, (String)defaultValue);
    }


    public static void putPref(final Context context,final String key, final Object value) {
        final SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, e.g. Double 1.5, is saved as the string "1.5"; a null value passes
            // null to putString, which SharedPreferences treats as removing the key.
            editor.putString(key, (value == null) ? null : String.valueOf(value));
        }
        EditorCommitter.applyOrCommit(editor);
    }

    public static void removePref(Context context,final String key) {
        final SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.remove( key );
        EditorCommitter.applyOrCommit(editor);
    }

    /**
     * SharedPreferences forbids changing the returned map; changes go through putPref or
     * removePref.
     */
    public static Map<String, ?> getAllPrefs(Context context){

        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll();
    }

    public static boolean hasPref(Context context,final String key) {
        final SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    public static void clearPrefs(Context context) {
        SharedPreferences speedMode = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = speedMode.edit();
        // Removes every key in the file, including keys written by any other code that uses the
        // same file name.
        editor.clear();
        EditorCommitter.applyOrCommit(editor);
    }


    public static class EditorCommitter {
        /**
         * Looked up once when the class loads; null if the Editor type has no apply method.
         */
        public static final Method APPLY_METHOD = loadApplyMethod();

        public static Method loadApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * If invoking apply fails, the catch falls through to commit, so the edit is still
         * written, synchronously; commit's boolean result is ignored.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (null != APPLY_METHOD) {
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }

}
