/*
 * Shows the product picker: tiles open the balancing-car screen, one of two helmet screens, the
 * Flutter mask or riding pages, or a service web page. deviceAddress is refreshed from
 * DeviceIdHelper on each resume and from Wi-Fi events delivered over EventBus, and the helmet tile
 * uses it to choose its target screen. NFC foreground dispatch is turned on in onResume when the
 * adapter is enabled and off in onPause; tags then arrive through onNewIntent and are passed to
 * the Flutter home route. A Flutter engine is set up in onCreate and destroyed in onDestroy. The
 * permission callbacks either show a settings dialog or start the screen that matches the request
 * code.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui;

import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import androidx.annotation.NonNull;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.MainFlutterActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetConnection;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetFlash;

import app.helmet.video.DeviceIdHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.util.AppEnvironment;
import app.util.FlutterEngineManager;
import utils.NfcHelper;
import app.util.ToastUtils;

public class ActivityChooseDevice extends AbstractAppCompatActivity {

    public static final String TAG = "ActivityChooseDevice";
    /**
     * Created on the first requestUrl call and reused by later calls.
     */
    public ProgressDialog progressDialog;

    /**
     * Either the id from DeviceIdHelper or the helmet host from a Wi-Fi event; updateWifiState
     * sets it to an empty string when the current Wi-Fi is not the helmet's.
     */
    public String deviceAddress;
    public AlertDialog permissionDialog;

    /**
     * Time in ms of the last back press that showed the quit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    public long lastBackPressTime;
    public AnimatorSet enterAnimator;
    public AnimatorSet exitAnimator;
    public AnimatorSet pulseAnimator;
    public static final int REQUEST_DEVICE_MAIN = 100;
    public static final int REQUEST_CODE_101 = 101;
    public static final int REQUEST_CODE_102 = 102;
    public static final int REQUEST_HOME = 103;

    public static final int REQUEST_NFC = 104;
    /**
     * Records whether the adapter was on at the last resume. onPause and onNewIntent check it, so
     * dispatch is disabled only if it was enabled and tags are ignored while NFC is off.
     */
    public boolean nfcEnabled = false;
    /**
     * Payload of the last tag read in onNewIntent; the REQUEST_NFC branch of onPermissionGranted
     * reuses it. Empty until a tag is read.
     */
    public String nfcData = "";
    public Intent nfcIntent;
    public Intent nfcTagIntent;
    public Intent deviceIntent;

    // Registered while the activity is being created, as the Activity Result API requires.
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // The settings screen's result is not acted on; the launcher only exists so the settings
        // page can be opened from the denial dialog.
        @Override
        public void onActivityResult(ActivityResult result) {

        }
    });

    // Shows a progress dialog and requests the given URL, dismissing the dialog once a response arrives.
    private void requestUrl(String url){
        // The dialog is created once and then shown again on each call.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.show();

        // A new client is built for every request.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                //运行在子线程

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                //运行在子线程
            }
        });



    }

    /**
     * Returns true when the configured language code ends with "zh": "zh" gives true and "en"
     * gives false. tvService uses it to pick which service page URL to open.
     */
    public boolean isChineseLocale(){
        String language = getResources().getConfiguration().locale.getLanguage();
        if(language.endsWith("zh"))
            return true;
        else return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_device);

        // Opens ActivityDeviceMain directly. The REQUEST_DEVICE_MAIN branch of onPermissionGranted
        // opens the same screen.
        findViewById(R.id.layout_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityChooseDevice.this, ActivityDeviceMain.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_helmet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // deviceAddress equals the helmet host only when DeviceIdHelper returned it in onResume
                // or updateWifiState saw a connected Wi-Fi with it; otherwise the connection screen
                // opens.
                if (AppEnvironment.getHelmetHost().equals(deviceAddress)) {
                    Intent intent = new Intent(ActivityChooseDevice.this, ActivityHelmetFlash.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivityChooseDevice.this, ActivityHelmetConnection.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.layout_smartmask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is set before MainFlutterActivity starts, so the activity opens on the
                // mask page.
                FlutterEngineManager.navigateTo("/maskHome");
                Intent intent = new Intent(ActivityChooseDevice.this, MainFlutterActivity.class);
                startActivity(intent);
            }
        });


        //Flutter
        findViewById(R.id.layout_riding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same route and target as the REQUEST_HOME branch of onPermissionGranted.
                FlutterEngineManager.navigateTo("home");
                Intent intent = new Intent(ActivityChooseDevice.this, MainFlutterActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.tvService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityChooseDevice.this, ActivityDiscoverDetail.class);
                // The locale picks one of two service-page URLs; the title comes from a string
                // resource, so it follows the locale too.
                if (isChineseLocale())
                    intent.putExtra("url", "http://www.vendor-cn.example/app/service/index.html");
                else
                    intent.putExtra("url", "https://vendor.example/app/service/index.html");
                intent.putExtra("title", getString(R.string.service_and_support));

                startActivity(intent);
            }
        });

        // The adapter returned here is discarded. onResume and onPause later use NfcHelper's
        // static nfcAdapter, pendingIntent, intentFilters and techLists.
        NfcAdapter.getDefaultAdapter(this);
        new NfcHelper(this);

        //初始化FlutterEngine
        FlutterEngineManager.initDefaultEngine(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with initDefaultEngine in onCreate. EventBus is registered in onStart but
        // unregistered only here, so events still arrive while the screen is stopped.
        FlutterEngineManager.destroyEngines();
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at t=10000 shows the toast; a press at 11500
        // (1500 ms later) exits; a press at 12500 instead (2500 ms later) shows the toast again
        // and resets the time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.desc_quit_app_confirm);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        super.onPermissionDenied(requestCode);

        // The dialog is built once and reused on later denials. The request code does not change
        // its message.
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle)
                    .setMessage(getString(R.string.permission_tip3)).setCancelable(false)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens this app's details page in system settings, found by package
                            // name. A launch failure is only logged.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", ActivityChooseDevice.this.getPackageName(), null));
                            try {
                                settingsLauncher.launch(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        permissionDialog.show();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // REQUEST_DEVICE_MAIN opens the device screen, REQUEST_HOME opens the Flutter home, and
        // REQUEST_NFC opens the Flutter home with the last tag. Any other code does nothing.
        switch (requestCode) {
            case REQUEST_DEVICE_MAIN:
                Intent deviceIntent = new Intent(this, ActivityDeviceMain.class);
                startActivity(deviceIntent);
                break;

            case REQUEST_HOME:
                FlutterEngineManager.navigateTo("home");
                Intent homeIntent = new Intent(this, MainFlutterActivity.class);
                startActivity(homeIntent);
                break;
            case REQUEST_NFC:
                // nfcData "AB:CD" gives the route "/home?nfc=AB:CD".
                FlutterEngineManager.navigateTo("/home?nfc=" + nfcData);
                Intent nfcIntent = new Intent(this, MainFlutterActivity.class);
                startActivity(nfcIntent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, replacing any value updateWifiState set while the activity was
        // paused.
        deviceAddress = DeviceIdHelper.getDeviceId(ApplicationMain.getInstance());

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Devices without NFC return null here. nfcEnabled then keeps its earlier value, which
        // starts as false.
        if (nfcAdapter != null) {
            if (!nfcAdapter.isEnabled()) {
                nfcEnabled = false;
            } else {
                nfcEnabled = true;
                // While in the foreground, this activity receives tags that match NfcHelper's
                // filters and tech lists. onPause undoes this.
                NfcHelper.nfcAdapter.enableForegroundDispatch(this, NfcHelper.pendingIntent, NfcHelper.intentFilters, NfcHelper.techLists);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard stops a second register on repeated onStart calls; EventBus throws if a
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disables dispatch only when onResume enabled it, matching the same flag.
        if (nfcEnabled)
            NfcHelper.nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            // When NFC was off at the last resume, the tag intent is dropped.
            if (nfcEnabled) {
                // An UnsupportedEncodingException from the read is caught below and only logged;
                // nfcData keeps its earlier value.
                nfcData = NfcHelper.readNfcData(intent);
                // Only tags containing "SL3" or ":" are accepted
                if (nfcData.contains("SL3") || nfcData.contains(":")) {

                    // A payload "SL3-001" or "AB:CD" is accepted; a payload "hello" only shows the
                    // unrecognized-tag toast.
                    FlutterEngineManager.navigateTo("/home?nfc=" + nfcData);
                    Intent nfcIntent = new Intent(ActivityChooseDevice.this, MainFlutterActivity.class);
                    startActivity(nfcIntent);

                } else {
                    ToastUtils.showShortToast(R.string.unrecognized_nfc_tag);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the helmet address only while connected to the helmet's Wi-Fi.
     * @param connectionStatus
     */
    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus connectionStatus) {
        // A non-null status that is connected and whose IP equals the helmet host stores that
        // host. A null status, a disconnect or any other IP stores "".
        if (connectionStatus != null && connectionStatus.isConnected() && AppEnvironment.getHelmetHost().equals(connectionStatus.getIp())) {
            deviceAddress = connectionStatus.getIp();
        } else {
            deviceAddress = "";
        }
    }

}
