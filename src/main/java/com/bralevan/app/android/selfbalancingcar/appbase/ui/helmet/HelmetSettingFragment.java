/*
 * Settings screen for a connected helmet camera: it reads the camera's Wi-Fi name and password
 * over HTTP each time its view is built, opens a dialog with them, opens the camera menu, and
 * sends find and delete-all commands. Requests run on the io scheduler, report on the main thread,
 * and are held in a CompositeSubscription that onDestroy unsubscribes. Through the EventBus,
 * WifiConfig events overwrite the cached credentials and ConnectionStatus events set or clear the
 * ip that each request uses. ready turns true once the Wi-Fi query ends either way, and the Wi-Fi
 * row shows a loading message until then.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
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

import java.net.SocketTimeoutException;

import app.helmet.video.DeviceIdHelper;
import app.helmet.video.HelmetCommands;
import app.http.OkHttpClientWrapper;
import app.util.Logger;
import app.util.ToastUtils;

public class HelmetSettingFragment extends Fragment {

    public static final String TAG = "k";
    public static final String KEY_RECORDING = "recording";

    /**
     * Filled by parseWifiResponse or reactiveWifi; the Wi-Fi dialog opens only when both are
     * non-empty.
     */
    public String wifiName;
    public String wifiPassword;

    public boolean visible;
    public String ip;
    /**
     * False from onCreate until queryWifiSettings gets either a response or an error.
     */
    public boolean ready;

    /**
     * Stored from the last WifiConfig that reactiveWifi accepted.
     */
    public String ssid;
    public String password;
    public String ipAddress;
    public String gateway;

    /**
     * Chooses the URL and the messages in runHelmetCommand; any value other than MODE_DELETE
     * requests the find URL.
     */
    public static final int MODE_FIND = 1;
    public static final int MODE_DELETE = 2;

    /**
     * Read from the arguments and passed on to CameraMenuFragment.
     */
    public boolean recording;
    public rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * An empty body gives a toast; a body with fewer than two lines left, or a line without '=',
     * keeps the previous values and shows nothing.
     */
    private void parseWifiResponse(String s) {
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.response_empty);
        } else {
            // For example, "0\nOK\nn=abc\np=123\n" becomes the lines "n=abc" and "p=123", which
            // gives wifiName "abc" and wifiPassword "123". Everything after the first '=' is
            // kept.
            String t = s.replaceAll("0\\nOK\\n", "");
            String[] lines = t.split("\n");
            if (lines != null && lines.length > 1) {
                String nameLine = lines[0];
                String passwordLine = lines[1];
                String[] nameParts = nameLine.split("=", 2);
                String[] passwordParts = passwordLine.split("=", 2);
                if (nameParts != null && passwordParts != null && nameParts.length > 1 && passwordParts.length > 1) {
                    wifiName = nameParts[1].replaceAll("\n", "");
                    wifiPassword = passwordParts[1].replaceAll("\n", "");
                }
            }
        }
    }

    public static HelmetSettingFragment newInstance(boolean isRecording) {
        HelmetSettingFragment fragment = new HelmetSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RECORDING, isRecording);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Asks the camera at the current ip for its Wi-Fi settings; any exception, not only an I/O
     * one, is passed to onError.
     */
    private void queryWifiSettings() {
        rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(rx.Subscriber<? super String> subscriber) {
                try {
                    String s = HelmetCommands.getWifiInfoUrl(ip);
                    String response = OkHttpClientWrapper.getInstance().getText(s);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(scheduler.android.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // ready is set on error too, so the Wi-Fi row stops showing loading; with no
                // credentials it then shows the network error.
                ready = true;
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.timeout);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
                }
            }

            @Override
            public void onNext(String s) {
                ready = true;
                parseWifiResponse(s);
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Sends the find or delete-all command chosen by mode to the current ip and reports the result
     * as toasts.
     */
    private void runHelmetCommand(final int mode) {
        rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(rx.Subscriber<? super String> subscriber) {
                try {
                    String s = mode == MODE_DELETE ? HelmetCommands.getDeleteAllUrl(ip) : HelmetCommands.getFindHelmetUrl(ip);
                    String response = OkHttpClientWrapper.getInstance().getText(s);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(scheduler.android.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A timeout shows the same message for both modes; other errors depend on the
                // mode.
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.timeout);
                } else if (mode == MODE_DELETE) {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.request_failed);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.find_helmet_failed);
                }
            }

            @Override
            public void onNext(String s) {
                Logger.logNotice(TAG, "s:" + s);
                // Success needs the exact "0\nOK\n" sequence; a bare "OK" fails. A successful find
                // is silent, and only a delete confirms with a toast.
                if (!TextUtils.isEmpty(s) && s.indexOf("0\nOK\n") >= 0) {
                    if (mode == MODE_DELETE) {
                        ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.delete_ok);
                    }
                } else {
                    if (mode == MODE_FIND) {
                        ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.find_helmet_failed);
                    } else if (mode == MODE_DELETE) {
                        ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.request_failed);
                    }
                }
            }
        });
        subscriptions.add(subscription);

    }

    private void bindViews(View view) {
        ((TextView) view.findViewById(R.id.action_bar_title)).setText(R.string.label_device_setting);
        view.findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.layout_wifi_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: the query is still running, it ended without credentials, or the
                // dialog opens with the name and password as arguments.
                if (ready) {
                    if (!TextUtils.isEmpty(wifiName) && !TextUtils.isEmpty(wifiPassword)) {
                        HelmetWifiSettingDialog dialog = new HelmetWifiSettingDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("wifi_name", wifiName);
                        bundle.putString("wifi_password", wifiPassword);
                        dialog.setArguments(bundle);
                        dialog.show(getChildFragmentManager(), HelmetWifiSettingDialog.TAG);
                    } else {
                        ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
                    }
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.loading);
                }
            }
        });
        view.findViewById(R.id.layout_camera_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when the host is ActivityHelmetSetting; otherwise the
                // click does nothing.
                if (getActivity() instanceof ActivityHelmetSetting) {
                    ((ActivityHelmetSetting) getActivity()).showFragment(R.id.container,
                            CameraMenuFragment.newInstance(recording), CameraMenuFragment.TAG);
                }
            }
        });
        view.findViewById(R.id.layout_helmet_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runHelmetCommand(MODE_FIND);
            }
        });
        view.findViewById(R.id.layout_helmet_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });
    }

    /**
     * Removes any dialog already shown under the same tag first, so a second tap does not stack
     * another dialog.
     */
    private void showDeleteAllDialog() {
        String dialogTag = "DialogHelmet";
        Fragment prev = getChildFragmentManager().findFragmentByTag(dialogTag);
        if (prev != null) {
            getChildFragmentManager().beginTransaction().remove(prev).commit();
        }
        HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.app_tip),
                getString(R.string.delete_all_files_confirm), new HelmetConfirmDialog.HelmetDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog, View view) {
                        // The delete-all command is sent only after the user confirms.
                        runHelmetCommand(MODE_DELETE);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).show(getChildFragmentManager(), dialogTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister(this) call in onDestroy on the same object.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // ip is read here without checking the connection, unlike the image screen;
        // updateWifiState may clear it later.
        ready = false;
        ip = DeviceIdHelper.getHelmetIp(getContext());
        if (getArguments() != null) {
            recording = getArguments().getBoolean(KEY_RECORDING);
        }
        // Made before onCreateView, where queryWifiSettings adds the first request.
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helmet_setting, container, false);
        bindViews(view);
        // The query runs every time the view is built, so returning from the camera menu reads the
        // settings again.
        queryWifiSettings();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event on every resume, not only on first display.
        MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_click_settings");
    }

    /**
     * Applies a new Wi-Fi configuration only when its name and password are non-empty. Otherwise
     * it is ignored completely.
     */
    @org.greenrobot.eventbus.Subscribe
    public void reactiveWifi(WifiConfig config) {
        if (!TextUtils.isEmpty(config.getSsid()) && !TextUtils.isEmpty(config.getPassword())) {
            ssid = config.getSsid();
            password = config.getPassword();
            ipAddress = config.getIpAddress();
            gateway = config.getGateway();
            wifiName = ssid;
            wifiPassword = password;
            // When asked, opens the system wireless settings on top of this screen.
            if (config.openWifiSettings) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * visible only decides whether updateWifiState shows its network toast.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
    }

    @org.greenrobot.eventbus.Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus status) {
        // Returns when the fragment is not attached to a context.
        if (getContext() == null) {
            return;
        }
        // only the helmet camera's own address is accepted
        if (status != null && status.isConnected() && app.util.AppEnvironment.getHelmetHost().equals(status.getIp())) {
            ip = status.getIp();
        } else {
            ip = "";
            if (visible) {
                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
            }
        }
    }

    /**
     * Immutable EventBus payload for reactiveWifi; the constructor stores its values as given, and
     * only the receiver checks them.
     */
    public static class WifiConfig {

        public final String ssid;
        public final String password;

        public final String ipAddress;
        public final String gateway;

        public final boolean openWifiSettings;

        public WifiConfig(String ssid, String password, String ipAddress, String gateway, boolean openWifiSettings) {
            this.ssid = ssid;
            this.password = password;
            this.ipAddress = ipAddress;
            this.gateway = gateway;
            this.openWifiSettings = openWifiSettings;
        }

        public String getPassword() {
            return password;
        }

        public String getGateway() {
            return gateway;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public String getSsid() {
            return ssid;
        }

        public boolean isOpenWifiSettings() {
            return openWifiSettings;
        }
    }
}
