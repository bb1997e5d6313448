package app.util;

/**
 * Builds signed API server URLs: the sign is the MD5 of the key followed by the hour stamp, which
 * is sent as time, as in the apply-email request.
 */
public final class ApiClient {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private ApiClient() {
    }

    /** pathWithQuery ends in "?" (or "&"); the sign, time and token are appended. */
    public static String buildSignedUrl(String pathWithQuery, String token) {
        String hour = TimeUtils.currentHourStamp();
        String sign = Md5Utils.md5(SIGN_KEY + hour);
        return AppEnvironment.getServerUrl() + pathWithQuery + "sign=" + sign + "&time=" + hour + "&token=" + token;
    }
}
