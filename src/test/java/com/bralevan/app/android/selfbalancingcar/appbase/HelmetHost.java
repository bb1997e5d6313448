package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bralevan.app.android.selfbalancingcar.appbase.helmet.DownloadIntentService;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;

import app.util.AppEnvironment;
import stubs.HelmetCamera;

/**
 * The host's part for the helmet: runs the camera stand-in and points the app's helmet host setting at it,
 * binds the media player service as Android would, and joins or leaves the helmet's Wi-Fi through
 * Robolectric's Wi-Fi and DHCP shadows (the camera is the network's gateway), with the broadcast Android sends.
 */
final class HelmetHost {

    private HelmetHost() {
    }

    static HelmetCamera start() throws IOException {
        HelmetCamera camera = new HelmetCamera();
        System.setProperty(AppEnvironment.PROP_HELMET_HOST, camera.host());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MediaPlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                intent.getComponent(), Robolectric.setupService(MediaPlayerService.class).onBind(intent));
        return camera;
    }

    static void stop(HelmetCamera camera) throws IOException {
        System.clearProperty(AppEnvironment.PROP_HELMET_HOST);
        camera.stop();
    }

    /** Runs the download service for each intent the app started it with, as Android would. */
    static void runStartedServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(DownloadIntentService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    /** Joins the helmet's Wi-Fi (its gateway is 127.0.0.1), or leaves it. */
    static void joinWifi(boolean join) {
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = join ? 127 | 1 << 24 : 0; // 127.0.0.1 in network byte order
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(join
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
