package com.bralevan.app.android.selfbalancingcar.appbase;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;

import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;

import app.helmet.video.DeviceIdHelper;
import app.util.Logger;
import app.util.UserPrefs;

/**
 * The application: holds the global instance, and starts what may run only after the user has
 * agreed to the privacy statement.
 */
public class ApplicationMain extends Application {

    public static final String TAG = "ApplicationMain";

    private static ApplicationMain instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Before consent nothing is started; ActivityWelcome calls startAppServices once the user
        // agrees.
        if (UserPrefs.getInstance().isPrivacyAgreed()) {
            startAppServices();
        }
    }

    public static ApplicationMain getInstance() {
        return instance;
    }

    public static ApplicationMain i() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Starts the services that need the user's consent: the Wi-Fi receiver that reports whether
     * the phone is on the helmet's network.
     */
    public void startAppServices() {
        Logger.logNotice(TAG, "startAppServices");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(new WiFiBroadcastReceiver(), filter);
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode(Context context) {
        return isDebug(context);
    }

    public static boolean isWifiConnected(Context context) {
        return DeviceIdHelper.isWifiConnected(context);
    }

    public static boolean isRightToLeft(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isFrenchLocale(Context context) {
        return "fr".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Whether this is the regional build, where electric assist switches without the apply form
     * and the S5T light rows get their own labels. Which region, the code does not say (README).
     */
    public static boolean isRegionalVersion(Context context) {
        return false;
    }

    /**
     * Whether the first verified connect leaves electric assist of an R3/R5+/R6/R8+ as it is
     * (otherwise it is switched off and its authorization cleared). No region is named (README).
     */
    public static boolean isRegionRestricted(Context context) {
        return false;
    }

    /**
     * Whether the R5's power reading is shown uncapped (false caps it at 250). No region is named
     * (README).
     */
    public static boolean isPowerCapDisabled(Context context) {
        return false;
    }
}
