package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.util.AppEnvironment;

/**
 * Wi-Fi state and the helmet camera's address. The camera is the Wi-Fi network's DHCP gateway;
 * when the helmet host setting (AppEnvironment.PROP_HELMET_HOST) is given, that host is used.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** The helmet camera's address (the Wi-Fi gateway), or "" when unknown. */
    public static String getGatewayAddress(Context context) {
        if (System.getProperty(AppEnvironment.PROP_HELMET_HOST) != null) {
            return AppEnvironment.getHelmetHost();
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return "";
        }
        int ip = dhcpInfo.gateway;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static String getGatewayIp(Context context) {
        return getGatewayAddress(context);
    }

    public static String getIpAddress(Context context) {
        return getGatewayAddress(context);
    }

    public static String getHostAddress(Context context) {
        return getGatewayAddress(context);
    }

    public static String getHostIp(Context context) {
        return getGatewayAddress(context);
    }

    public static String getWifiIp(Context context) {
        return getGatewayAddress(context);
    }
}
