/*
 * Shows the helmet settings screen and talks to the helmet camera over HTTP at hostAddress.
 * onCreate registers for events, reads hostAddress and the recording flag, and creates the
 * CompositeSubscription that every background request from loadSettings and sendCommand is added
 * to; onDestroy unsubscribes it. loadSettings fetches the Wi-Fi info, and parseResponse stores it
 * in wifiName and wifiPassword, which the Wi-Fi row passes to DialogHelmetWifiSetting. The
 * reactiveWifi and updateWifiState event handlers can overwrite those credentials and hostAddress
 * at any time. The find and delete rows both go through sendCommand, which turns an action code
 * into a URL and turns the reply or the error into a toast.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.umeng.analytics.MobclickAgent;

import e0.CameraCommandClient;
import e0.NetworkUtils;

import g0.CameraHttpClient;

import java.net.SocketTimeoutException;

import m7.RxObservable;
import m7.RxSubscriber;
import m7.RxSubscription;

import p7.UiSchedulers;

import r0.AppLog;
import r0.ToastUtils;

import rx.subscriptions.CompositeSubscription;

import u7.RxSchedulers;

import v6.EventDispatcher;
import v6.OnEvent;

public class FragmentHelmetSetting extends Fragment {

    public static final String TAG = "FragmentHelmetSetting";

    /**
     * Filled by parseResponse or by reactiveWifi, whichever ran last; both must be non-empty
     * before the Wi-Fi row opens its dialog.
     */
    public String wifiName;
    public String wifiPassword;
    /**
     * Copies of the last WifiEvent whose four fields were all non-empty.
     */
    public String eventSsid;
    public String eventPassword;
    public String eventKey;
    public String eventAddress;

    /**
     * Base for every camera URL. It is set in onCreate and replaced by updateWifiState, which sets
     * it to "" when the current connection doesn't match the expected camera address.
     */
    public String hostAddress;
    /**
     * Exists only between onCreate and onDestroy, so loadSettings and sendCommand may only run in
     * that window.
     */
    public CompositeSubscription subscriptions;
    /**
     * Stays false until loadSettings gets either a reply or an error; while false, the Wi-Fi row
     * only shows a loading toast.
     */
    public boolean connected;
    /**
     * Taken from the arguments and handed on unchanged to FragmentHelmetCameraMenu.
     */
    public boolean recording;
    /**
     * Mirrors setUserVisibleHint and only decides whether updateWifiState shows its error toast.
     */
    public boolean userVisible;
    /**
     * Action codes for sendCommand; any value other than DELETE_ACTION builds the find URL.
     */
    public static final int FIND_ACTION = 1;
    public static final int DELETE_ACTION = 2;
    public static final String RECORDING_KEY = "recording";

    public FragmentHelmetSetting() {
    }

    /**
     * Stores the flag in the arguments Bundle, so onCreate can read it back when the fragment is
     * recreated.
     */
    public static FragmentHelmetSetting newInstance(boolean recording) {
        FragmentHelmetSetting fragment = new FragmentHelmetSetting();
        Bundle args = new Bundle();
        args.putBoolean(RECORDING_KEY, recording);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; reactiveWifi and updateWifiState can fire at any
        // point in between.
        EventDispatcher.getDefault().register(this);
        connected = false;
        hostAddress = NetworkUtils.getHostAddress(getContext());
        if (getArguments() != null) {
            recording = getArguments().getBoolean(RECORDING_KEY);
        }
        // Created before onCreateView, whose loadSettings call adds the first request to it.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helmet_setting, container, false);
        bindViews(view);
        // Runs after bindViews, so every new view starts a fresh Wi-Fi info request.
        loadSettings();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing the composite ends every request still pending, and nulling the field
        // marks the fragment as torn down.
        EventDispatcher.getDefault().unregister(this);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_click_settings");
    }

    /**
     * Runs one GET on a background scheduler and delivers the reply or the error on the main
     * thread.
     */
    public final void loadSettings() {

        RxSubscription subscription = RxObservable
                .create(new RxObservable.OnSubscribeCallback<String>() {
                    @Override
                    public void call(RxSubscriber<? super String> subscriber) {
                        try {
                            // The URL is built inside call(), so it uses whatever hostAddress
                            // holds when the subscription runs, including "" after a failed
                            // wifi-state event.
                            String url = CameraCommandClient.getWifiInfoUrl(hostAddress);
                            String response = CameraHttpClient.getInstance().get(url);

                            // Emits exactly one value and then completes; any exception, timeouts
                            // included, goes to onError instead.
                            subscriber.onNext(response);

                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(RxSchedulers.background())
                .observeOn(UiSchedulers.mainThread())
                .subscribe(new RxSubscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure also sets connected. After the first attempt the Wi-Fi row stops
                        // showing "loading" and falls through to the empty-credentials toast,
                        // unless a WifiEvent has supplied values.
                        connected = true;
                        e.printStackTrace();
                        // A timeout gets its own message; every other failure shares the generic
                        // network error.
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.timeout);

                        } else {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                        }
                    }

                    @Override
                    public void onNext(String response) {
                        // The flag is set before parsing, so even an unparseable reply unlocks the
                        // Wi-Fi row.
                        connected = true;
                        parseResponse(response);
                    }
                });

        subscriptions.add(subscription);
    }

    public final void bindViews(View view) {

        TextView actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        actionBarTitle.setText(R.string.label_device_setting);
        View lefButton = view.findViewById(R.id.action_bar_button_back);
        lefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.layout_wifi_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!connected) {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.loading);
                            return;
                        }

                        // Both values are required; if either is empty, the same network-error
                        // toast as a failed load is shown.
                        if (!TextUtils.isEmpty(wifiName) && !TextUtils.isEmpty(wifiPassword)) {
                            DialogHelmetWifiSetting dialog = new DialogHelmetWifiSetting();
                            Bundle bundle = new Bundle();
                            bundle.putString("wifi_name", wifiName);
                            bundle.putString("wifi_password",
                                    wifiPassword);
                            dialog.setArguments(bundle);
                            dialog.show(getChildFragmentManager(), DialogHelmetWifiSetting.TAG);
                        } else {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                        }
                    }
                });

        view.findViewById(R.id.layout_camera_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the camera menu only when the host is ActivityHelmetSetting; in
                        // any other activity the tap does nothing.
                        if (getActivity() instanceof ActivityHelmetSetting) {
                            ((ActivityHelmetSetting) getActivity()).showFragment(
                                    R.id.container,
                                    FragmentHelmetCameraMenu.newInstance(
                                            recording),
                                    FragmentHelmetCameraMenu.LOG_TAG);
                        }
                    }
                });
        view.findViewById(R.id.layout_helmet_find).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Find is sent at once, while delete first goes through a confirmation
                        // dialog.
                        sendCommand(FIND_ACTION);
                    }
                });
        view.findViewById(R.id.layout_helmet_remove).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog();
                    }
                });
    }

    /**
     * Ignores the event unless all four fields are non-empty. Otherwise it overwrites the
     * credentials parsed from the camera, so the Wi-Fi dialog then shows the event's values.
     */
    @OnEvent
    public void reactiveWifi(WifiEvent event) {
        if (TextUtils.isEmpty(event.getSsid())
                || TextUtils.isEmpty(event.getPassword())
                || TextUtils.isEmpty(event.getKey())
                || TextUtils.isEmpty(event.getAddress())) {
            return;
        }

        eventSsid = event.getSsid();
        eventPassword = event.getPassword();
        eventKey = event.getKey();
        eventAddress = event.getAddress();
        wifiName = eventSsid;
        wifiPassword = eventPassword;

        // Reads the same flag as isOpenSettings; when it is true, the system wireless settings
        // screen opens.
        if (WifiEvent.shouldOpenSettings(event)) {
            startActivity(new android.content.Intent(
                    android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    // The first line carries the Wi-Fi name and the second the password, each as key=value.
    public final void parseResponse(String response) {
        // Worked example: "0\nOK\nssid=Cam\npass=123\n" loses its "0\nOK\n" prefix, splits into
        // ["ssid=Cam", "pass=123"] (split drops the trailing empty string), and yields wifiName
        // "Cam" and wifiPassword "123".
        if (TextUtils.isEmpty(response)) {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.response_empty);
        } else {
            // replaceAll takes a regex here, and it removes every occurrence of the status block,
            // not just the first.
            response = response.replaceAll("0\\nOK\\n", "");
            String[] allArrays = response.split("\n");
            // With fewer than two lines the method returns quietly, so earlier values of wifiName
            // and wifiPassword stay in place.
            if (allArrays == null || allArrays.length <= 1) {
                return;
            }
            String nameStr = allArrays[0];
            String passStr = allArrays[1];

            // Everything after the first "=" is kept, so "pass=a=b" yields "a=b".
            String[] nameArray = nameStr.split("=", 2);
            String[] passArray = passStr.split("=", 2);
            // If either line has no "=", neither field is updated.
            if (nameArray == null || passArray == null || nameArray.length <= 1
                    || passArray.length <= 1) {
                return;
            }
            wifiName = nameArray[1];
            // Strips any newline still left in a value.
            wifiName = wifiName.replaceAll("\n", "");
            wifiPassword = passArray[1];
            wifiPassword = wifiPassword.replaceAll("\n", "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so that later events can tell whether the user is looking at this page.
        userVisible = isVisibleToUser;
    }

    /**
     * Removes any dialog already under this tag, so that repeated taps don't stack confirmation
     * dialogs.
     */
    public final void showDeleteDialog() {
        String tag = "DialogHelmet";
        Fragment dialogFragment = getChildFragmentManager().findFragmentByTag(tag);
        if (dialogFragment != null) {
            getChildFragmentManager().beginTransaction().remove(dialogFragment).commit();
        }

        DialogHelmet.newInstance(getString(R.string.app_tip),
                getString(R.string.delete_all_files_confirm),
                new DialogHelmet.OnHelmetClickListener() {
                    @Override
                    public void onCancel(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(Dialog dialog, View view) {
                        // The request is only queued here; its result arrives later as a toast
                        // through sendCommand's subscriber.
                        sendCommand(DELETE_ACTION);
                        dialog.dismiss();
                    }
                }).show(getChildFragmentManager(), tag);
    }

    /**
     * Same background-then-main-thread pattern as loadSettings; action selects both the URL and
     * which failure message is shown.
     */
    public final void sendCommand(final int action) {

        RxSubscription subscription = RxObservable
                .create(new RxObservable.OnSubscribeCallback<String>() {
                    @Override
                    public void call(RxSubscriber<? super String> subscriber) {
                        try {
                            String url;
                            // Only DELETE_ACTION selects delete-all; every other code, FIND_ACTION
                            // included, selects find.
                            if (action == DELETE_ACTION) {
                                url = CameraCommandClient.getDeleteAllUrl(hostAddress);
                            } else {
                                url = CameraCommandClient.getFindHelmetUrl(hostAddress);
                            }

                            String response = CameraHttpClient.getInstance().get(url);

                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                }).subscribeOn(RxSchedulers.background())
                .observeOn(UiSchedulers.mainThread())
                .subscribe(new RxSubscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A timeout wins over the action-specific messages; other errors show the
                        // delete or find failure text depending on action.
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.timeout);
                        } else if (action == DELETE_ACTION) {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.request_failed);
                        } else {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.find_helmet_failed);
                        }
                    }

                    @Override
                    public void onNext(String response) {
                        AppLog.d(TAG, "s:" + response);

                        // Success means the reply contains "0\nOK\n". A successful find shows no
                        // toast, while a successful delete confirms with one.
                        boolean okRespond = !TextUtils.isEmpty(response) &&
                                response.indexOf("0\nOK\n") >= 0;
                        if (okRespond) {
                            if (action == DELETE_ACTION)
                                ToastUtils.show(ApplicationMain.getInstance(), R.string.delete_ok);
                        } else {
                            if (action == FIND_ACTION) {
                                ToastUtils.show(ApplicationMain.getInstance(), R.string.find_helmet_failed);
                            } else if (action == DELETE_ACTION) {
                                ToastUtils.show(ApplicationMain.getInstance(), R.string.request_failed);
                            }
                        }
                    }
                });

        subscriptions.add(subscription);
    }

    @OnEvent
    public void updateWifiState(WiFiBroadcastReceiver.WifiStateEvent event) {

        // A null context means the fragment is detached, so the event is dropped without touching
        // state.
        if (getContext() == null) {
            return;
        }

        // A missing event, a disconnected state or any other address clears hostAddress; only the
        // expected address restores it.
        if (event == null || !event.isConnected() ||
                !"192.72.1.1".equals(event.getIpAddress())) {
            hostAddress = "";
            if (userVisible) {
                ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
            }
        } else {
            hostAddress = event.getIpAddress();
        }
    }

    /**
     * Immutable carrier of Wi-Fi credentials, a key, an address and whether to open the system
     * wireless settings; reactiveWifi consumes it.
     */
    public static class WifiEvent {
        public final String ssid;
        public final String password;
        public final String key;
        public final String address;
        public final boolean openSettings;

        public WifiEvent(String ssid, String password, String key, String address,
                         boolean openSetting) {
            this.ssid = ssid;
            this.password = password;
            this.key = key;
            this.address = address;
            this.openSettings = openSetting;
        }

        public String getPassword() {
            return password;
        }

        public String getAddress() {
            return address;
        }

        public String getKey() {
            return key;
        }

        public String getSsid() {
            return ssid;
        }

        public static boolean shouldOpenSettings(WifiEvent event) {
            return event.openSettings;
        }

        public boolean isOpenSettings() {
            return openSettings;
        }
    }
}
