/*
 * Maps a device name prefix to a firmware file name, and joins the last separator-delimited parts
 * of two strings into a dotted version.
 */
package app.util;

public class FirmwareHelper {
    public static final String SEPARATOR = "-";

    public static String getNewFirmwareFileName(String deviceName) {
        Logger.logDebug("FirmwareUpdateHelper", "getNewFirmwareFileName(" + deviceName + ")");

        // deviceName must be non-null, since startsWith is called right after the log line; a name
        // matching no prefix throws a RuntimeException with no message.
        if (deviceName.startsWith("YSIT-BTLE-W500-AP")) {
            return "W500_v1.4_20171114";
        } else if (deviceName.startsWith("YSIT-BTLE-W501-AP")) {
            return "W501_v1.2_20160531";
        } else if (deviceName.startsWith("Bralevan-C408-AP")) {
           return "C408_v2.0_20170728";
        } else if (deviceName.startsWith("Bralevan-C403-AP")) {
            return "C403" + SEPARATOR + "0.0.1.1" +SEPARATOR;
        } else if (deviceName.startsWith("Bralevan-C404-AP")) {
            return "C404" + SEPARATOR + "1.0.1.1" +SEPARATOR;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * 添加分隔符合并两个字符串
     * @param str1 字符串1
     * @param str2 字符串2
     * @return
     */
    public static String combineVersions(String str1, String str2) {
        String[] tmp1 = str1.split(SEPARATOR);
        String[] tmp2 = str2.split(SEPARATOR);
        String version1 = tmp1[tmp1.length - 1];
        String version2 = tmp2[tmp2.length - 1];
        return version1 + "." + version2;
    }
}
