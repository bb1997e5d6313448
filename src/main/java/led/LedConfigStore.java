/*
 * Persists the LED on flag, a mode index and four color indices in a private SharedPreferences
 * file, and returns a fixed default for any key not yet written. saveConfig is the only writer and
 * stores all six values together.
 */
package led;

import android.content.Context;
import android.content.SharedPreferences;

public class LedConfigStore {
    public static final String CONFIG_FILE_NAME = "led_config.conf";
    public static final String COLOR1_KEY = "color_index1";
    public static final String COLOR2_KEY = "color_index2";
    public static final String COLOR3_KEY = "color_index3";
    public static final String COLOR4_KEY = "color_index4";
    public static final String LED_ON_KEY = "led_on";
    public static final int DEFAULT_COLOR1 = 0;
    public static final int DEFAULT_COLOR2 = 14;
    public static final int DEFAULT_COLOR3 = 29;
    public static final int DEFAULT_COLOR4 = 34;
    public static final String MODE_KEY = "mode_index";
    public static final int DEFAULT_MODE = 0;
    /**
     * Opened once in the constructor; every getter reads straight from it, so getters see the
     * values from any earlier commit.
     */
    public SharedPreferences prefs;
    
    public LedConfigStore(Context context) {
        prefs = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }
    
    public int getColorIndex1() {
        return prefs.getInt(COLOR1_KEY, DEFAULT_COLOR1);
    }
    
    public void saveConfig(boolean isLedOn, int currentModeIndex, int colorIndex1, int colorIndex2, int colorIndex3, int colorIndex4) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LED_ON_KEY, isLedOn);
        editor.putInt(MODE_KEY, currentModeIndex);
        editor.putInt(COLOR1_KEY, colorIndex1);
        editor.putInt(COLOR2_KEY, colorIndex2);
        editor.putInt(COLOR3_KEY, colorIndex3);
        editor.putInt(COLOR4_KEY, colorIndex4);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here, and a getter called right after sees the new values.
        editor.commit();
    }
    
    public int getColorIndex2() {
        return prefs.getInt(COLOR2_KEY, DEFAULT_COLOR2);
    }
    
    public int getColorIndex3() {
        return prefs.getInt(COLOR3_KEY, DEFAULT_COLOR3);
    }
    
    public int getColorIndex4() {
        return prefs.getInt(COLOR4_KEY, DEFAULT_COLOR4);
    }
    
    public int getModeIndex() {
        return prefs.getInt(MODE_KEY, DEFAULT_MODE);
    }
    
    public boolean isLedOn() {
        // Before the first saveConfig, the LED is reported as off.
        return prefs.getBoolean(LED_ON_KEY, false);
    }
}
