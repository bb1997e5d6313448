package app.helmet.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.util.AppEnvironment;

/**
 * Wi-Fi facts about the helmet camera. The camera is the Wi-Fi access point, so its address is the
 * DHCP gateway of the Wi-Fi network. When that gateway is the helmet host of
 * {@link AppEnvironment#getHelmetHost()}, the whole setting (host or host:port) is returned, so
 * comparisons and URLs built from it follow the setting.
 */
public class DeviceIdHelper {

    /** Whether the active network is Wi-Fi and connected. */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /** Whether any network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The helmet's address: the Wi-Fi DHCP gateway as dotted text, or the helmet host setting when
     * the gateway is that host; "" without Wi-Fi information.
     */
    public static String getIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return "";
        }
        int g = dhcp.gateway;
        // DhcpInfo holds the address in network byte order read as a little-endian int.
        String gateway = (g & 0xFF) + "." + ((g >> 8) & 0xFF) + "." + ((g >> 16) & 0xFF) + "." + ((g >> 24) & 0xFF);
        String helmetHost = AppEnvironment.getHelmetHost();
        int colon = helmetHost.indexOf(':');
        String hostName = colon < 0 ? helmetHost : helmetHost.substring(0, colon);
        return gateway.equals(hostName) ? helmetHost : gateway;
    }

    public static String getDeviceId(Context context) {
        return getIpAddress(context);
    }

    public static String getDeviceIp(Context context) {
        return getIpAddress(context);
    }

    public static String getCameraIp(Context context) {
        return getIpAddress(context);
    }

    public static String getHelmetIp(Context context) {
        return getIpAddress(context);
    }

    /** Wi-Fi is connected and its gateway is the helmet host. */
    public static boolean hasDeviceId(Context context) {
        return isWifiConnected(context) && AppEnvironment.getHelmetHost().equals(getIpAddress(context));
    }

    public static boolean isAvailable(Context context) {
        return hasDeviceId(context);
    }

    public static boolean isHelmetConnected(Context context) {
        return hasDeviceId(context);
    }
}
