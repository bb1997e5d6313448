/*
 * Turns system connectivity and Wi-Fi broadcasts into ConnectionStatus events on the default
 * EventBus, so subscribers learn whether the phone is on the helmet's network. Only the
 * CONNECTIVITY_ACTION branch can report connected; it carries the IP and records an analytics
 * event through MobclickAgent. The Wi-Fi state and network state branches post only the
 * disconnected case and otherwise just log. No state is kept between broadcasts.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.helmet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.umeng.analytics.MobclickAgent;

import app.util.Logger;

import app.helmet.video.DeviceIdHelper;

import app.util.AppEnvironment;

/**
 * The helmet counts as connected only when Wi-Fi is up and the helmet address equals the helmet
 * host setting (AppEnvironment.getHelmetHost()).
 */
public class WiFiBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = "WiFiBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
       		Logger.logDebug(TAG, "监听网络");
       		// isWifiConnected is checked first, so the address is compared only with Wi-Fi up.
       		// equals is called on the host setting, so a null address from getIpAddress fails the
       		// match.
       		if(DeviceIdHelper.isWifiConnected(context)&&AppEnvironment.getHelmetHost().equals(DeviceIdHelper.getIpAddress(context))) {
				String ip = DeviceIdHelper.getIpAddress(context);
				org.greenrobot.eventbus.EventBus.getDefault().post(new WiFiBroadcastReceiver.ConnectionStatus(true,ip));
				MobclickAgent.onEvent(ApplicationMain.i().getApplicationContext(),"helmet_connected_ok");
				   Logger.logDebug(TAG, "CONNECTIVITY_ACTION connected to helmet");
			  } else {
				// Disconnected events carry an empty string, not null, for the IP.
				org.greenrobot.eventbus.EventBus.getDefault().post(new WiFiBroadcastReceiver.ConnectionStatus(false, ""));
				Logger.logDebug(TAG, "CONNECTIVITY_ACTION not connect to helmet");
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
       		// A Wi-Fi state change that still reaches the helmet posts nothing, so subscribers
       		// keep whatever CONNECTIVITY_ACTION last reported.
       		if(DeviceIdHelper.isWifiConnected(context)&&AppEnvironment.getHelmetHost().equals(DeviceIdHelper.getIpAddress(context))) {
				Logger.logDebug(TAG, "WIFI_STATE_CHANGED_ACTION connected to helmet");
			} else {
				org.greenrobot.eventbus.EventBus.getDefault().post(new WiFiBroadcastReceiver.ConnectionStatus(false, ""));
				Logger.logDebug(TAG, "WIFI_STATE_CHANGED_ACTION  not connect to helmet");
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			if(DeviceIdHelper.isWifiConnected(context)&&AppEnvironment.getHelmetHost().equals(DeviceIdHelper.getIpAddress(context))) {
				Logger.logDebug(TAG, "NETWORK_STATE_CHANGED_ACTION connected to helmet");
			} else {
				org.greenrobot.eventbus.EventBus.getDefault().post(new WiFiBroadcastReceiver.ConnectionStatus(false, ""));
				Logger.logDebug(TAG, "NETWORK_STATE_CHANGED_ACTION  not connect to helmet");
			}
		}
	}

	/**
	 * Immutable event value: both fields are final and set once by the constructor, and ip is
	 * empty whenever this receiver posts connected as false.
	 */
	public static class ConnectionStatus {
		public final boolean connected;
		public final String ip;

		public ConnectionStatus(boolean connected, String ip) {
			this.connected = connected;
			this.ip = ip;
		}

		public String getIp() {
			return ip;
		}

		public boolean isConnected() {
			return connected;
		}

	}

}
