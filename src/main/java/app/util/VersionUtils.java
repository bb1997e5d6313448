package app.util;

/**
 * Maps a mainboard version name to the firmware variant it runs ("H3TL10", "H3TS10" or "WLT"),
 * or "unknown".
 */
public final class VersionUtils {

    public static final String UNKNOWN = "unknown";

    private VersionUtils() {
    }

    public static String parseVersion(String versionName) {
        if (versionName == null) {
            return UNKNOWN;
        }
        String name = versionName.toUpperCase();
        if (name.contains("H3TL")) {
            return "H3TL10";
        }
        if (name.contains("H3TS")) {
            return "H3TS10";
        }
        if (name.contains("WLT")) {
            return "WLT";
        }
        return UNKNOWN;
    }

    /** The firmware file name (without ".bin") for the board's version name. */
    public static String getMainboardFirmwareName(String versionName) {
        return parseVersion(versionName);
    }
}
