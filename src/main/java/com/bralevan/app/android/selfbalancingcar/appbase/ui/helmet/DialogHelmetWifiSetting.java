/*
 * Shows a dialog for changing the helmet's Wi-Fi name and password, checks the fields locally,
 * then sends a set command and a follow-up query over HTTP to the address held in gateway. The
 * starting name and password come from the fragment arguments. gateway is first read from
 * NetworkUtils and later replaced or blanked by updateWifiState. A confirm click runs
 * isInputValid, then submitWifiSettings, then queryWifiSettings on success, whose parsed SSIDs and
 * keys go into a WifiEvent once the user answers a DialogHelmet. Both request chains are added to
 * subscriptions and unsubscribed in onDestroy, which also dismisses the shared progress dialog.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.umeng.analytics.MobclickAgent;

import device.CameraCommandClient;
import device.NetworkUtils;

import http.CameraHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import m7.i_2;
import m7.j_2;

import p7.a_2;

import util.AppLog;
import util.ToastUtils;

import rx.subscriptions.b_2;

import v6.c_2;
import v6.l_2;

public class DialogHelmetWifiSetting extends DialogFragment {
    public static final String TAG = DialogHelmetWifiSetting.class.getSimpleName();

    /**
     * Argument keys for the starting values. The value under KEY_WIFI_PASSWORD is what the user's
     * old password entry must match exactly.
     */
    public static final String KEY_WIFI_NAME = "wifi_name";
    public static final String KEY_WIFI_PASSWORD = "wifi_password";

    //view
    private EditText wifiNameEdit;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Starting name and password. They prefill the name field, check the old password, and decide
     * which analytics events fire on submit.
     */
    private String wifiName;
    private String wifiPassword;

    /**
     * Holds both request chains so onDestroy can unsubscribe them together. It is set to null
     * afterwards, so neither submit nor query may run after destruction.
     */
    private b_2 subscriptions;
    ProgressDialog progressDialog;
    /**
     * Host that commands are built against. updateWifiState sets it to an empty string whenever a
     * state event is rejected.
     */
    private String gateway;

    /**
     * Filled only in queryWifiSettings' onNext, then read later by the DialogHelmet button
     * listeners when they build the WifiEvent.
     */
    private String ssid;
    private String cryptoKey;
    private String staSsid;
    private String staCryptoKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new b_2();
        c_2.f().v(this);
        if (getArguments() != null) {
            wifiName = getArguments().getString(KEY_WIFI_NAME);
            wifiPassword = getArguments().getString(KEY_WIFI_PASSWORD);
        }
        // Read once at creation. Later changes arrive only through updateWifiState.
        gateway = NetworkUtils.getGatewayAddress(getContext());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The progress dialog is created here, so submitWifiSettings depends on onCreateDialog
        // having run first. onDestroy null-checks it for the same reason.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_wifi_setting, null);
        wifiNameEdit = (EditText) dialogView.findViewById(R.id.value_wifi_name_new);
        oldPasswordEdit = (EditText) dialogView.findViewById(R.id.value_wifi_password_old);
        newPasswordEdit = (EditText) dialogView.findViewById(R.id.value_wifi_password_new);
        confirmPasswordEdit = (EditText) dialogView.findViewById(R.id.value_wifi_password_conform);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title_text);
        title.setText(R.string.wifi_setting);

        Button confirm = (Button) dialogView.findViewById(R.id.dialog_button_one);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes. A failed check has already marked the
                // offending field with an error.
                if (isInputValid()) {
                    submitWifiSettings();
                }
            }
        });

        Button cancel = (Button) dialogView.findViewById(R.id.dialog_button_two);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // Must run after wifiNameEdit has been looked up above. An empty or null starting name
        // leaves the field blank.
        fillWifiName();
        return builder.setView(dialogView).create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c_2.f().A(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    private void submitWifiSettings() {
        // The dialog cannot be dismissed by the user, so it stays up until a handler below closes
        // it. On success it stays open through queryWifiSettings.
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        final String newName = wifiNameEdit.getText().toString();
        // The confirm field is used because isInputValid has already required it to equal the new
        // password field.
        final String newPassword = confirmPasswordEdit.getText().toString();

        j_2 subscription = m7.c_2.w0(new m7.c_2.a_2<Boolean>() {
            @Override
            public void call(i_2<? super Boolean> subscriber) {
                try {
                    String response = CameraHttpClient.getInstance().request(CameraCommandClient.buildSetWifiCommand(gateway,
                            newName, newPassword));
                    if (TextUtils.isEmpty(response)) {
                        subscriber.onNext(false);
                    } else {
                        String[] data = response.split("\n");
                        if (data != null && data.length >= 4 && "0".equals(data[0])
                                && "0".equals(data[2]) && "OK".equals(data[1]) && "OK".equals(data[3])) {
                            subscriber.onNext(true);
                        } else {
                            subscriber.onNext(false);
                        }
                    }
                    // Only IOException is routed to onError. onCompleted follows a single onNext.
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).M2(a_2.b()).x4(u7.c_2.d()).s4(new i_2<Boolean>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                progressDialog.dismiss();
                // A timeout gets its own message. Every other error shows the generic helmet
                // network error.
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.timeout);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // On success the progress dialog stays open, and queryWifiSettings dismisses it
                // when its reply or error arrives.
                if (aBoolean) {
                    queryWifiSettings();
                } else {
                    progressDialog.dismiss();
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.command_failed);
                }
            }
        });

        // These analytics events depend only on whether a field differs from its starting value.
        // They fire right after the request is set up, whatever the outcome.
        if (!newName.equals(wifiName)) {
            MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_set_name");
        }
        if (!newPassword.equals(wifiPassword)) {
            MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_set_password");
        }
        subscriptions.a(subscription);
    }

    private void fillWifiName() {
        if (!TextUtils.isEmpty(wifiName)) {
            wifiNameEdit.setText(wifiName);
        }
    }

    /**
     * The checks run in a fixed order, and the first failure focuses its field, shows its message
     * and returns false. For example, a valid name with an empty old password reports only
     * old_password_empty. Length bounds come from integer resources and are inclusive, so a length
     * equal to the minimum or maximum passes.
     */
    public boolean isInputValid() {
        if (TextUtils.isEmpty(wifiNameEdit.getText())) {
            showFieldError(wifiNameEdit, R.string.input_wifi_name);
            return false;
        }

        if (wifiNameEdit.getText().toString().length() <
                getActivity().getResources().getInteger(R.integer.wifi_name_min_length)) {
            showFieldError(wifiNameEdit, R.string.error_wifi_name_too_short);
            return false;
        }
        if (wifiNameEdit.getText().toString().length() >
                getActivity().getResources().getInteger(R.integer.wifi_name_max_length)) {
            showFieldError(wifiNameEdit, R.string.error_wifi_name_too_long);
            return false;
        }


        if (TextUtils.isEmpty(oldPasswordEdit.getText())) {
            showFieldError(oldPasswordEdit, R.string.old_password_empty);
            return false;
        }
        // If no password argument was supplied, wifiPassword is null and this comparison fails for
        // any input.
        if (!oldPasswordEdit.getText().toString().equals(wifiPassword)) {
            showFieldError(oldPasswordEdit, R.string.old_password_incorrect);
            return false;
        }


        // The mismatch check comes first, so the length checks below only need to look at
        // newPasswordEdit.
        if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            showFieldError(newPasswordEdit, R.string.error_password_mismatch);
            return false;
        }
        if (newPasswordEdit.getText().toString().length() <
                getActivity().getResources().getInteger(R.integer.wifi_password_min_length)) {
            showFieldError(newPasswordEdit, R.string.error_wifi_password_too_short);
            return false;
        }

        if (newPasswordEdit.getText().toString().length() >
                getActivity().getResources().getInteger(R.integer.wifi_password_max_length)) {
            showFieldError(newPasswordEdit, R.string.error_wifi_password_too_short);
            return false;
        }


        return true;
    }

    /**
     * Focuses the field and attaches the message text from the given string resource as its inline
     * error.
     */
    private void showFieldError(EditText editText, int resId) {
        editText.requestFocus();
        editText.setError(getActivity().getText(resId));
    }

    private void showFieldErrorText(EditText editText, CharSequence resId) {
        editText.requestFocus();
        editText.setError(resId);
    }


    @l_2
    public void updateWifiState(final WiFiBroadcastReceiver.WifiStateEvent event) {
        // A fragment without a context ignores the event.
        if (getContext() == null) {
            return;
        }
        // Only a connected state whose IP equals this fixed address is accepted. Anything else,
        // including a null event, blanks gateway, and the toast appears only while the dialog is
        // visible.
        if (event == null || !event.isConnected() || !"192.72.1.1".equals(event.getIp())) {
            gateway = "";
            if (isVisible()) {
                ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
            }
        } else {
            gateway = event.getIp();
        }

    }

    private void queryWifiSettings() {
        // Queries the current settings from gateway and hands the raw reply string to the handler
        // below.
        j_2 subscription = m7.c_2.w0(new m7.c_2.a_2<String>() {
            @Override
            public void call(i_2<? super String> subscriber) {
                try {
                    subscriber.onNext(CameraHttpClient.getInstance()
                            .request(CameraCommandClient.buildQueryWifiCommand(gateway)));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).M2(a_2.b()).x4(u7.c_2.d()).s4(new i_2<String>() {
            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.timeout);
                } else {
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(String response) {
                // The progress dialog is closed on any reply before parsing, so every branch below
                // only needs a toast or the follow-up dialog.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    String[] data = response.split("\n");
                    // Responses shorter than 12 lines are not checked line by line
                    boolean isCommandSucc = true;
                    if (data != null && data.length >= 12) {
                        // Lines form groups of three, and the middle line of each full group must
                        // contain "OK". With 12 lines, indices 1, 4, 7 and 10 are checked. With 13
                        // lines, the trailing partial group is skipped.
                        for (int i = 0; i + 2 < data.length; i += 3) {
                            if (!data[i + 1].contains("OK")) {
                                isCommandSucc = false;
                                break;
                            }
                        }
                    }
                    if (isCommandSucc) {
                        // Keys come from string resources. A key missing from the parsed map
                        // leaves its field null, and that null is carried into the WifiEvent.
                        Map<String, String> settings = CameraCommandClient.parseSettings(response);
                        ssid = settings.get(getString(R.string.Net_WIFI_AP_SSID));
                        cryptoKey = settings.get(getString(R.string.Net_WIFI_AP_CryptoKey));
                        staSsid = settings.get(getString(R.string.Net_WIFI_STA_AP_2_SSID));
                        staCryptoKey = settings.get(getString(R.string.Net_WIFI_STA_AP_2_CryptoKey));
                        AppLog.d(TAG, "wifi setting response:" + settings);

                        // Both buttons build a WifiEvent from the same four values, differing only
                        // in the final flag (false for cancel, true for confirm). Either button
                        // then closes both the helper dialog and this one.
                        DialogHelmet.newInstance(getString(R.string.tips),
                                getString(R.string.reactivate_guide), new DialogHelmet.OnHelmetClickListener() {
                                    @Override
                                    public void onCancel(Dialog dialogHelmet, View v) {
                                        FragmentHelmetSetting.WifiEvent wifiEvent
                                                = new FragmentHelmetSetting.WifiEvent(ssid, cryptoKey, staSsid, staCryptoKey, false);
                                        c_2.f().q(wifiEvent);
                                        dialogHelmet.dismiss();
                                        DialogHelmetWifiSetting.this.dismiss();
                                    }

                                    @Override
                                    public void onConfirm(Dialog dialogHelmet, View v) {
                                        FragmentHelmetSetting.WifiEvent wifiEvent = new FragmentHelmetSetting.WifiEvent(ssid,
                                                cryptoKey, staSsid, staCryptoKey, true);
                                        c_2.f().q(wifiEvent);
                                        dialogHelmet.dismiss();
                                        DialogHelmetWifiSetting.this.dismiss();
                                    }
                                }).show(getChildFragmentManager(), "DialogHelmet");
                    } else {
                        ToastUtils.show(ApplicationMain.getInstance(), R.string.command_failed);
                    }
                } else {
                    // An empty reply is treated the same as a failed command.
                    ToastUtils.show(ApplicationMain.getInstance(), R.string.command_failed);
                }
            }
        });
        subscriptions.a(subscription);
    }

}
