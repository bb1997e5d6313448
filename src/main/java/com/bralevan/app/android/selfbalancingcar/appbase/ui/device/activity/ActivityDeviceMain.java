/*
 * Hosts the app's fragments and owns the shared device manager, which it creates on the main
 * looper and exposes to other screens through a static field. It binds the car service and, once
 * that service connects, hands it to the manager; most DeviceManager methods here only forward to
 * it. Lifecycle events become manager messages: start sends resume, stop sends pause, and destroy
 * tears down devices and unbinds. It also shows the main tab fragment, asks for Bluetooth to be
 * turned on, and lets visible fragments handle a back press first.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCarService;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.FragmentMainTabs;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractFragmentActivity;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog.SystemVersionDialog;
import com.umeng.analytics.MobclickAgent;

import app.bluetooth.BluetoothUtils;
import app.device.control.DeviceManager;
import app.device.control.DeviceManager2;
import app.util.Logger;

import java.util.List;
import java.util.Map;

public class ActivityDeviceMain extends AbstractFragmentActivity implements DeviceManager, SystemVersionDialog.DismissListener {

    public static final String TAG = "ActivityDeviceMain";

    public static final int REQUEST_CODE = 0;

    /**
     * Static so other screens, such as the lamp settings, read it directly; each onCreate replaces
     * it.
     */
    public static DeviceManager2 deviceManager;

    public SystemVersionDialog systemVersionDialog;

    /**
     * Guards unbindService, which throws when the connection is not bound.
     */
    public boolean serviceBound;

    public boolean haveConnected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 初始化设备管理器
        SharedPreferences preferences = getSharedPreferences("app.conf", MODE_PRIVATE);
        haveConnected = preferences.getBoolean("have_connected", false);

        // Created before initServices so the service connection has a manager to attach the
        // service to.
        deviceManager = new DeviceManager2(this, getMainLooper());
        initServices();
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void stopScan() {
        if (null != deviceManager) {
            deviceManager.stopScan();
        }
    }


    private void unbindCarService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public SelfBalancingCar getSelectedDevice() {
        return deviceManager.getSelectedDevice();
    }

    @Override
    public void clearSelectedDeviceField() {
        deviceManager.clearSelectedDeviceField();
    }

    public static DeviceManager2 getDeviceManager() {
        return deviceManager;
    }


    /**
     * Does nothing when Bluetooth is already on. The result returns with REQUEST_CODE to
     * onActivityResult, which only passes it to the superclass.
     */
    private void requestBluetoothEnable() {
        if (!BluetoothUtils.isBluetoothEnabled(this)) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // On Android 12 and later, without BLUETOOTH_CONNECT this returns silently, so neither
            // the enable prompt nor a permission request appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivityForResult(enableIntent, REQUEST_CODE);
        }
    }

    /**
     * 处理按键事件
     */
    @Override
    public void onBackPressed() {
        Logger.logDebug(TAG, "onBackPressed()");
        // A visible BaseFragment may consume the press, which ends the method. A visible fragment
        // of any other type is removed, and the loop goes on; if nothing consumes the press,
        // default back handling runs.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && !fragment.isHidden()) {
                if (fragment instanceof BaseFragment) {
                    boolean consumed = ((BaseFragment) fragment).handleBackPressed();
                    if (consumed) {
                        return;
                    }
                } else {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sendDeviceManagementShown(boolean shown) {
        deviceManager.sendDeviceManagementShown(shown);
    }

    public void sendCreate() {
        deviceManager.sendCreateMessage();
    }

    public void sendStopScan() {
        deviceManager.sendStopScanMessage();
    }

    /**
     * Called by the search screen just before it starts scanning, once its permissions (with
     * BLUETOOTH_CONNECT) are granted: Bluetooth must be on to scan.
     */
    public void onScanStarted() {
        requestBluetoothEnable();
        sendCreate();
    }

    /** Called when the search screen stops. */
    public void onDeviceFragmentStopped() {
        sendStopScan();
    }

    /** Called by the device screen on later starts. */
    public void refreshConnection() {
        sendCreate();
    }

    /** Called when the device screen is destroyed. */
    public void release() {
        sendStopScan();
    }

    /**
     * Order: bind the service, show the tabs, then ask for Bluetooth.
     */
    public void initServices() {
        bindCarService();
        showMainFragment();
        requestBluetoothEnable();
    }

    private void showMainFragment() {
        replaceFragment("FragmentMain", new FragmentMainTabs(), R.id.container);
    }

    public final void replaceFragment(String tag, Fragment fragment) {
        replaceFragment(tag, fragment, R.id.container);
    }

    public final void showFragment(String tag, Class clazz) {
        showFragment(tag, clazz, R.id.container);
    }

    /**
     * clazz needs a public no-argument constructor; any failure to create the fragment is rethrown
     * as an unchecked exception.
     */
    public final void showFragment(String tag, Class clazz, int id) {
        Fragment fragment;
        try {
            fragment = (Fragment) clazz.newInstance();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        replaceFragment(tag, fragment, id);
    }

    /**
     * Replaces whatever fills container id, with a fade in and out, under tag for later lookup.
     */
    private void replaceFragment(String tag, Fragment fragment, int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(id, fragment, tag);
        ft.commit();
    }

    /**
     * serviceBound is set as soon as binding is requested, before the service has connected.
     */
    private void bindCarService() {
        Intent service = new Intent(this, SelfBalancingCarService.class);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * The binder is cast to the service's LocalBinder, which works only with a service in this
     * process. A disconnect destroys the manager's device state.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            deviceManager.onDestroyDevice();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            deviceManager.attachService(((SelfBalancingCarService.LocalBinder) service).getService());
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Device teardown runs before the service is unbound.
        deviceManager.onDestroyDevice();
        unbindCarService();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop bracket visibility, so the manager is resumed while the activity is
        // visible and paused otherwise.
        deviceManager.sendResumeMessage();
    }

    @Override
    public void onStop() {
        super.onStop();
        deviceManager.sendPauseMessage();
    }

    @Override
    public void sendDeviceClick(String address) {
        deviceManager.sendDeviceClick(address);
        deviceManager.stopScan();
    }

    @Override
    public void disconnect(String address) {
        deviceManager.disconnect(address);
    }

    public void autoConnect() {
        deviceManager.sendAutoConnectMessage();
    }

    @Override
    public boolean isScanStarted() {
        return deviceManager.isScanStarted();
    }

    @Override
    public void startScan() {
        deviceManager.startScan();
    }

    @Override
    public Map<String, SelfBalancingCar> getAvailableDeviceMap() {
        return deviceManager.getAvailableDeviceMap();
    }

    @Override
    public void registerListener(DeviceStateListener listener) {
        deviceManager.registerListener(listener);
    }

    @Override
    public void unregisterListener(DeviceStateListener listener) {
        deviceManager.unregisterListener(listener);
    }


    @Override
    public void onDismissed() {
    }
}
