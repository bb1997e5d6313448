/*
 * Lets the user change the helmet's Wi-Fi name and password and then hands the resulting settings
 * to HelmetSettingFragment. Confirm runs validateInput, which checks the fields and compares the
 * old password with the one passed in the arguments. It then runs verifyOldPassword, which sends
 * the set command over HTTP on a new thread and checks a four-line reply. On success
 * fetchWifiConfig queries the settings, parses them and asks through HelmetConfirmDialog; either
 * answer posts a WifiConfig on the EventBus and closes the dialogs. Both requests use
 * gatewayAddress, which Wi-Fi status events keep current, and their subscriptions are cancelled in
 * onDestroy together with the EventBus unregistration.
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
import app.http.OkHttpClientWrapper;
import app.helmet.video.DeviceIdHelper;
import app.helmet.video.HelmetCommands;
import app.util.Logger;
import app.util.ToastUtils;
import scheduler.android.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

public class HelmetWifiSettingDialog extends DialogFragment {
    public static final String TAG = "c";

    /**
     * The name fills the name field; the password is the reference the typed old password must
     * match.
     */
    public static final String ARG_WIFI_NAME = "wifi_name";
    public static final String ARG_WIFI_PASSWORD = "wifi_password";

    public EditText wifiNameEdit;
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;

    /**
     * Collects both request subscriptions so that onDestroy can cancel them.
     */
    public CompositeSubscription subscriptions;
    public ProgressDialog progressDialog;

    /**
     * These four fields are filled from the parsed query reply and passed into the WifiConfig
     * posted after the user answers.
     */
    public String wifiName;
    public String wifiPassword;
    public String staSsid;
    public String staPassword;

    /**
     * Used to build both commands; set in onCreate, replaced by updateWifiState, and empty while
     * the helmet network is lost.
     */
    public String gatewayAddress;

    public String initialWifiName;
    public String initialPassword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate pairs with unregistering in onDestroy, so updateWifiState runs
        // only while the fragment exists.
        subscriptions = new CompositeSubscription();
        EventBus.getDefault().register(this);
        if(getArguments()!=null){
            initialWifiName=getArguments().getString(ARG_WIFI_NAME);
            initialPassword=getArguments().getString(ARG_WIFI_PASSWORD);
        }
        gatewayAddress = DeviceIdHelper.getDeviceId(getContext());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Shown by verifyOldPassword and dismissed on every outcome of either request, or in
        // onDestroy.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_wifi_setting, null);
        wifiNameEdit = (EditText) view.findViewById(R.id.value_wifi_name_new);
        oldPasswordEdit = (EditText) view.findViewById(R.id.value_wifi_password_old);
        newPasswordEdit = (EditText) view.findViewById(R.id.value_wifi_password_new);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.value_wifi_password_conform);

        TextView dialogTitle = (TextView) (view.findViewById(R.id.dialog_title_text));
        dialogTitle.setText(R.string.wifi_setting);
        Button button = (Button) view.findViewById(R.id.dialog_button_one);
        button.setText(R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is sent only when every local check passes.
                if (validateInput()) {
                    verifyOldPassword();
                }
            }
        });
        Button button2 = (Button) view.findViewById(R.id.dialog_button_two);
        button2.setText(R.string.cancel);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        // Runs after the fields are looked up, so the name field can be pre-filled from the
        // arguments.
        restoreWifiName();
        return builder.setView(view)
                .create();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the subscriptions keeps pending replies from touching the dialog after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    /**
     * Checks run in order, and the first failure focuses its field, shows an error and returns
     * false. For example, with the name in bounds and the old password equal to initialPassword, a
     * new "abcd" against a confirm of "abce" fails on mismatch; matching values then face the
     * password length limits. If no password argument was given, initialPassword is null and every
     * old password is reported as incorrect.
     */
    public boolean validateInput() {
        if (TextUtils.isEmpty(wifiNameEdit.getText())) {
            showErrorRes(wifiNameEdit, R.string.input_wifi_name);
            return false;
        }

        // The limits come from integer resources and are compared with the text's char count.
        int minWifiNameLen = getActivity().getResources().getInteger(R.integer.wifi_name_min_length);
        if (wifiNameEdit.getText().toString().length() < minWifiNameLen) {
            showErrorRes(wifiNameEdit, R.string.error_wifi_name_too_short);
            return false;
        }
        int maxWifiNameLen = getActivity().getResources().getInteger(R.integer.wifi_name_max_length);
        if (wifiNameEdit.getText().toString().length() > maxWifiNameLen) {
            showErrorRes(wifiNameEdit, R.string.error_wifi_name_too_long);
            return false;
        }

        if (TextUtils.isEmpty(oldPasswordEdit.getText())) {
            showErrorRes(oldPasswordEdit, R.string.old_password_empty);
            return false;
        }
        // The new-password checks run only once the old password matches; otherwise the old
        // password is reported as incorrect.
        if(oldPasswordEdit.getText().toString().equals(initialPassword)){
            if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                showErrorRes(newPasswordEdit, R.string.error_password_mismatch);
                return false;
            }
            int minPasswordLen = getActivity().getResources().getInteger(R.integer.wifi_password_min_length);
            if (newPasswordEdit.getText().toString().length() < minPasswordLen) {
                showErrorRes(newPasswordEdit, R.string.error_wifi_password_too_short);
                return false;
            }
            int maxPasswordLen = getActivity().getResources().getInteger(R.integer.wifi_password_max_length);
            if (newPasswordEdit.getText().toString().length() > maxPasswordLen) {
                showErrorRes(newPasswordEdit, R.string.error_wifi_password_too_short);
                return false;
            }
        }else{
            showErrorRes(oldPasswordEdit, R.string.old_password_incorrect);
            return false;
        }

        return true;
    }

    /**
     * Focuses the field first so that the error shown by setError appears next to the field the
     * user must fix.
     */
    public final void showError(EditText target, CharSequence message) {
        target.requestFocus();
        target.setError(message);
    }

    private void showErrorRes(EditText target, int errResId) {
        target.requestFocus();
        target.setError(getActivity().getText(errResId));
    }

    /**
     * Sends the new name and password to the helmet and shows a progress dialog that cannot be
     * cancelled while the request runs.
     */
    private void verifyOldPassword() {
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        final String newName = wifiNameEdit.getText().toString();
        // validateInput has already made the confirm field equal to the new-password field.
        final String password = confirmPasswordEdit.getText().toString();
        Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // A blocking HTTP call, made here on the worker thread from subscribeOn.
                    String result = OkHttpClientWrapper.getInstance().getText(
                            HelmetCommands.buildWifiSettingCommand(gatewayAddress, newName, password));


                    if (TextUtils.isEmpty(result)) {
                        subscriber.onNext(Boolean.FALSE);
                    } else {

                        // Success needs at least four lines reading "0", "OK", "0", "OK" at
                        // indexes 0 to 3. For example, "0\nOK\n0\nOK" gives TRUE, while
                        // "0\nOK\n1\nERR" or a two-line reply gives FALSE.
                        String[] resultMsg = result.split("\n");
                        if (resultMsg != null
                                && resultMsg.length >= 4
                                && "0".equals(resultMsg[0])
                                && "0".equals(resultMsg[2])
                                && "OK".equals(resultMsg[1])
                                && "OK".equals(resultMsg[3])) {
                            subscriber.onNext(Boolean.TRUE);
                        } else {
                            subscriber.onNext(Boolean.FALSE);
                        }
                    }
                    subscriber.onCompleted();
                } catch (IOException exception) {
                    // An IOException, including a socket timeout, reaches onError instead of
                    // onNext.
                    subscriber.onError(exception);
                }
            }
        });
        // The work runs on a new thread, and the results come back on the main thread so the views
        // and toasts can be used.
        Subscription sub = observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean b) {
                        // On success the progress dialog stays open, and fetchWifiConfig dismisses
                        // it once the query finishes.
                        if (b) {
                            fetchWifiConfig();
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.command_failed);

                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        progressDialog.dismiss();
                        // Timeouts get their own message; any other failure shows the network
                        // error.
                        if (throwable instanceof SocketTimeoutException) {
                            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.timeout);
                        } else {
                            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
        // These analytics events fire when the command is sent, whatever its result, by comparing
        // the values with the arguments.
        if(!newName.equals(initialWifiName))
            MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(),"helmet_set_name");
        if(!password.equals(initialPassword))
            MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(),"helmet_set_password");

        // Added so that onDestroy can cancel a request still in flight.
        subscriptions.add(sub);
    }

    private void restoreWifiName() {
        if (!TextUtils.isEmpty(initialWifiName)) {
            wifiNameEdit.setText(initialWifiName);
        }
    }

    /**
     * Queries the helmet's Wi-Fi settings after a successful change and asks the user how to
     * continue.
     */
    private void fetchWifiConfig() {
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String s = OkHttpClientWrapper.getInstance().getText(HelmetCommands.buildWifiQueryCommand(gatewayAddress));
                    subscriber.onNext(s);
                    subscriber.onCompleted();
                } catch (IOException exception) {
                    subscriber.onError(exception);
                }
            }
        });
        Subscription sub = observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        progressDialog.dismiss();
                        if (!TextUtils.isEmpty(s)) {
                            String[] resultMsg = s.split("\n");
                            if (resultMsg != null && resultMsg.length >= 12) {
                                for (int i = 0; i + 2 < resultMsg.length; i += 3) {
                                    if (!resultMsg[i + 1].contains("OK")) {
                                        ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.command_failed);
                                        return;
                                    }
                                }
                            }
                            // The keys are looked up through string resources; a missing key
                            // leaves the matching field null.
                            Map<String, String> parsed = HelmetCommands.parseSettingsResponse(s);
                            wifiName = parsed.get(getString(R.string.Net_WIFI_AP_SSID));
                            wifiPassword = parsed.get(getString(R.string.Net_WIFI_AP_CryptoKey));
                            staSsid=parsed.get(getString(R.string.Net_WIFI_STA_AP_2_SSID));
                            staPassword=parsed.get(getString(R.string.Net_WIFI_STA_AP_2_CryptoKey));

                            Logger.logNotice(TAG, "wifi setting response:" + parsed.keySet());
                            // Both answers post the same four values; only the last WifiConfig
                            // argument differs, true on confirm and false on cancel. Then both the
                            // prompt and this dialog are dismissed.
                            final HelmetConfirmDialog d = HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.tips), getString(R.string.reactivate_guide), new HelmetConfirmDialog.HelmetDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog, View view) {
                                    HelmetSettingFragment.WifiConfig config = new HelmetSettingFragment.WifiConfig(wifiName, wifiPassword,staSsid,staPassword, true);
                                    EventBus.getDefault().post(config);
                                    dialog.dismiss();
                                    dismiss();
                                }

                                @Override
                                public void onCancel(Dialog dialog, View view) {
                                    HelmetSettingFragment.WifiConfig config = new HelmetSettingFragment.WifiConfig(wifiName, wifiPassword,staSsid,staPassword,false);
                                    EventBus.getDefault().post(config);
                                    dialog.dismiss();
                                    dismiss();
                                }
                            });
                            // Shown with the child fragment manager so that the prompt belongs to
                            // this dialog fragment.
                            d.show(getChildFragmentManager(), "DialogHelmet");

                        } else {
                            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.command_failed);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        progressDialog.dismiss();
                        throwable.printStackTrace();
                        if (throwable instanceof SocketTimeoutException) {
                            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.timeout);
                        } else {
                            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
        subscriptions.add(sub);
    }

    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus status) {
        if (getContext() == null) {
            return;
        }
        if (status != null && status.isConnected() && app.util.AppEnvironment.getHelmetHost().equals(status.getIp())) {
            gatewayAddress = status.getIp();
        } else {
            gatewayAddress = "";
            if (isVisible()) {
                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
            }
        }
    }
}
