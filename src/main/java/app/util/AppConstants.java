/*
 * Static holders for preference keys, firmware file names and one mutable counter, all reached
 * without an instance.
 */
package app.util;

/**
 * 全局常量
 */
public class AppConstants {

    public static final String PLACEHOLDER = null;

    public static final String PREF_IS_PSW_OPEN = "is_psw_open";

    /**
     * 手势密码
     */
    public static final String PREF_PATTERN_SHA1 = "pref_key_pattern_sha1";

    /**
     * The only non-final member: any caller can change it, and its value lasts for the process.
     */
    public static int pendingCount = 0;

    /**
     * 是否是第一次进入
     */
    public static final String PREF_IS_FIRST = "isFirst";

    /**
     * 旧版的OTA文件名称
     */
    public static final String OLD_OTA_FILE_NAME = "old_ota.bin";

    public static final String C403_FILE_NAME = "C403_0.0.0.8B.bin";

    public static final String PREF_TOOL_COLOR = "tool_color";
}
