package app.helmet.video;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The helmet camera's HTTP commands. Every command is a GET on
 * http://ip/cgi-bin/Config.cgi?action=ACTION&property=NAME[&value=VALUE]...; ip is the helmet host
 * (host or host:port). The camera answers each property with the lines "0", "OK" and, for a get,
 * "name=value"; a refused command answers with another code. The file list is XML (see
 * MenuXmlParser.parseHelmetFileList), and a file itself is served at http://ip + its path.
 */
public class HelmetCommands {

    public static final String CONFIG_PATH = "/cgi-bin/Config.cgi";
    /** Files listed per request; a shorter page ends paging. */
    public static final int FILE_PAGE_SIZE = 24;

    private static String base(String ip) {
        return "http://" + ip + CONFIG_PATH;
    }

    private static String get(String ip, String property) {
        return base(ip) + "?action=get&property=" + property;
    }

    private static String set(String ip, String property, String value) {
        return base(ip) + "?action=set&property=" + property + "&value=" + encode(value);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // ---- live view ----

    /** Preview state: the stream type and the record status (Recording or Standby). */
    public static String getConnectStatusUrl(String ip) {
        return get(ip, "Camera.Preview.*");
    }

    public static String getBatteryUrl(String ip) {
        return get(ip, "Camera.Battery.Level");
    }

    /** Starts recording when idle and stops it when recording. */
    public static String getRecordVideoUrl(String ip) {
        return set(ip, "Video", "record");
    }

    public static String getTakePhotoUrl(String ip) {
        return set(ip, "Video", "capture");
    }

    // ---- camera menu ----

    /** All current settings of the camera menu. */
    public static String buildSettingsQuery(String ip) {
        return get(ip, "Camera.Menu.*");
    }

    /** Sets the camera clock to the phone's time, sent as yyyy$MM$dd$HH$mm$ss. */
    public static String buildSyncTimeCommand(String ip) {
        String time = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date());
        return set(ip, "TimeSettings", time);
    }

    /** Video resolution. */
    public static String buildType1Url(String ip, String code) {
        return set(ip, "Videores", code);
    }

    /** Photo resolution. */
    public static String buildType2Url(String ip, String code) {
        return set(ip, "Imageres", code);
    }

    /** Loop recording time. */
    public static String buildType3Url(String ip, String code) {
        return set(ip, "LoopingVideo", code);
    }

    /** White balance. */
    public static String buildType4Url(String ip, String code) {
        return set(ip, "AWB", code);
    }

    /** Video timer (the UserSetMerge menu). */
    public static String buildType5Url(String ip, String code) {
        return set(ip, "UserSetMerge", code);
    }

    /** Sensor mode. */
    public static String buildType7Url(String ip, String code) {
        return set(ip, "SensorMode", code);
    }

    /** Restores the camera's factory settings. */
    public static String buildType8Url(String ip) {
        return set(ip, "FactoryReset", "Camera");
    }

    // ---- helmet settings ----

    /** The access point's name and password. */
    public static String getWifiInfoUrl(String ip) {
        return base(ip) + "?action=get&property=Net.WIFI_AP.SSID&property=Net.WIFI_AP.CryptoKey";
    }

    /** Makes the helmet signal its position. */
    public static String getFindHelmetUrl(String ip) {
        return set(ip, "FindHelmet", "on");
    }

    /** Deletes every file on the camera. */
    public static String getDeleteAllUrl(String ip) {
        return base(ip) + "?action=del&property=all";
    }

    /** Sets the access point's name and password; the camera answers once per property. */
    public static String buildWifiSettingCommand(String ip, String ssid, String password) {
        return base(ip) + "?action=set&property=Net.WIFI_AP.SSID&value=" + encode(ssid)
                + "&property=Net.WIFI_AP.CryptoKey&value=" + encode(password);
    }

    /** The access point's name and password and the station network's name and password. */
    public static String buildWifiQueryCommand(String ip) {
        return base(ip) + "?action=get&property=Net.WIFI_AP.SSID&property=Net.WIFI_AP.CryptoKey"
                + "&property=Net.WIFI_STA.AP.2.SSID&property=Net.WIFI_STA.AP.2.CryptoKey";
    }

    // ---- files ----

    /**
     * The URL of one page of the file list (all files) of the menu named by menu, from the item
     * offset from.
     */
    public static String sendMenuCommand(String ip, String menu, int from) {
        return listUrl(ip, menu, "all", from);
    }

    /** Like sendMenuCommand, photos only. */
    public static String sendMenuCommandOne(String ip, String menu, int from) {
        return listUrl(ip, menu, "jpeg", from);
    }

    /** Like sendMenuCommand, videos only. */
    public static String sendMenuCommandTwo(String ip, String menu, int from) {
        return listUrl(ip, menu, "video", from);
    }

    private static String listUrl(String ip, String menu, String format, int from) {
        return base(ip) + "?action=dir&property=" + menu + "&format=" + format + "&count=" + FILE_PAGE_SIZE + "&from=" + from;
    }

    /** Deletes one file; its path is sent with every "/" as "$". */
    public static String buildDeleteUrl(String ip, String id) {
        return base(ip) + "?action=del&property=" + id.replace("/", "$");
    }

    // ---- replies ----

    /**
     * Reads the "name=value" lines of a reply. The name is the text before the first "=", the
     * value the rest of the line; the "0" and "OK" lines are skipped. Never null.
     */
    public static Map<String, String> parseStatusMap(String content) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(content)) {
            return map;
        }
        for (String line : content.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    public static Map<String, String> parseSettingsMap(String content) {
        return parseStatusMap(content);
    }

    public static Map<String, String> parseSettingsResponse(String content) {
        return parseStatusMap(content);
    }

    // ---- Bluetooth ----

    /**
     * Whether a Bluetooth device of this name is the helmet (its audio side). The helmet models
     * are C5, C6 and C8.
     */
    public static boolean isHelmetName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String upper = name.toUpperCase(Locale.US);
        return upper.contains("HELMET") || upper.contains("C5") || upper.contains("C6") || upper.contains("C8");
    }

    public static boolean isHelmetDevice(String name) {
        return isHelmetName(name);
    }
}
