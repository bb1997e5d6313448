/*
 * Hosts the app's screens as fragments in R.id.container, starting with the welcome screen and
 * switching to the main screen once onWelcomeFinished is called. Only at that point is the car
 * service bound and Bluetooth checked, so the welcome screen runs without the service. Device
 * queries and controls from fragments are forwarded to a MainHandler, created in onCreate on the
 * main looper, whose start, stop and destroy follow the activity's own lifecycle. A back press
 * goes first to the visible fragments; if none handles it, a second press within two seconds is
 * needed to leave.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.bralevan.android.selfbalancingcar.ble.CarDevice;
import com.bralevan.android.selfbalancingcar.ble.SelfBalancingCarService;
import com.ble.lib.bluetooth.util.BluetoothUtils;
import com.ble.lib.util.Logger;

import java.util.Map;

/**
 * The main activity.
 */
public class ActivityMain extends BaseActivity implements
        DeviceController, DeviceInfoProvider {
    /** The service connection. */
    private ServiceConnection serviceConnection = new CarServiceConnection(this);
    /** Whether is service bound. */
    private boolean serviceBound;
    /** The last time we press back button. */
    private long lastBackPressTime;
    /** Handler. */
    MainHandler handler;

    /**
     * Shows a fragment.
     *
     * @param tag
     * - the fragment's tag.
     * @param fragment
     * - the fragment.
     * @param containerViewId
     * - the container view's id.
     */
    private void showFragment(String tag, Fragment fragment,
            int containerViewId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment, tag);
        // replace removes any fragment already in the container, so only one screen is shown at a
        // time.
        transaction.setTransition(4099);
        transaction.commit();
    }

    /**
     * Shows a fragment.
     *
     * @param tag
     * - the fragment's tag.
     * @param fragmentClass
     * - the fragment class.
     */
    private void showFragmentByClass(String tag, Class fragmentClass) {
        // Defaults to the activity's single main container.
        showFragmentByClass(tag, fragmentClass, R.id.container);
    }

    /**
     * Shows a fragment.
     *
     * @param tag
     * - the fragment's tag.
     * @param fragmentClass
     * - the fragment class.
     * @param containerViewId
     * - the container view's id.
     */
    private void showFragmentByClass(String tag, Class fragmentClass,
            int containerViewId) {
        Fragment fragment;
        try {
            // The class needs a public no-argument constructor. Any reflection failure is rethrown
            // unchecked, so a bad class stops the app instead of leaving the screen empty.
            fragment = (Fragment) fragmentClass
                    .newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        showFragment(tag, fragment, containerViewId);
    }

    /**
     * Shows welcome fragment.
     */
    private void showWelcomeFragment() {
        showFragmentByClass("FragmentWelcome", FragmentWelcome.class);
    }

    /**
     * Shows main fragment.
     */
    private void showMainFragment() {
        showFragmentByClass("FragmentMain", FragmentMain.class);
    }

    /**
     * Binds the self balancing car service.
     */
    private void bindCarService() {
        Intent intent = new Intent(this, SelfBalancingCarService.class);
        bindService(intent, serviceConnection, 1);
        // The flag is set as soon as the bind request is issued, so unbindCarService will unbind
        // whenever bindCarService has run.
        serviceBound = true;
    }

    /**
     * Checks whether the bluetooth is enabled, if not, requests the user to
     * enable it.
     */
    private void checkBluetooth() {
        boolean enabled = BluetoothUtils.isEnabled(this);
        // Nothing happens when Bluetooth is already on; otherwise the system prompt to enable it
        // is started.
        if (!enabled) {
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Unbinds the self balancing car service.
     */
    private void unbindCarService() {
        // The guard skips the unbind when the activity is destroyed before onWelcomeFinished,
        // since nothing was bound then.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /* (non-Javadoc)
     * @see com.bralevan.app.android.selfbalancingcar.appbase.DeviceController#registerListener(com.bralevan.app.android.selfbalancingcar.appbase.CarListener)
     */
    public void registerListener(CarListener listener) {
        // Listeners are held by MainHandler rather than by the activity, so fragments may call
        // this only after onCreate has created the handler.
        handler.registerListener(listener);
    }

    /* (non-Javadoc)
     * @see com.bralevan.app.android.selfbalancingcar.appbase.DeviceController#unregisterListener(com.bralevan.app.android.selfbalancingcar.appbase.CarListener)
     */
    public void unregisterListener(CarListener listener) {
        handler.unregisterListener(listener);
    }

    /* (non-Javadoc)
     * @see com.bralevan.app.android.selfbalancingcar.appbase.DeviceController#setDesiredDevice(java.lang.String)
     */
    public void setDesiredDevice(String desiredDevice) {
        handler.setDesiredDevice(desiredDevice);
    }

    /* (non-Javadoc)
     * @see com.bralevan.app.android.selfbalancingcar.appbase.DeviceController#setUseMetricSystem(boolean)
     */
    public void setUseMetricSystem(boolean useMetricSystem) {
        handler.setUseMetricSystem(useMetricSystem);
    }

    protected String getTag() {
        return "ActivityMain";
    }

    public void onWelcomeFinished() {
        // The main fragment is shown first, then the service is bound, then the Bluetooth prompt
        // may appear on top.
        showMainFragment();
        bindCarService();
        checkBluetooth();
    }

    /* (non-Javadoc)
     * @see com.bralevan.app.android.selfbalancingcar.appbase.DeviceInfoProvider#getCurrentDevice()
     */
    public CarDevice getCurrentDevice() {
        return handler.getCurrentDevice();
    }

    /* (non-Javadoc)
     * @see com.bralevan.app.android.selfbalancingcar.appbase.DeviceInfoProvider#getDevices()
     */
    public Map getDevices() {
        return handler.getDevices();
    }

    /* (non-Javadoc)
     * @see com.bralevan.app.android.selfbalancingcar.appbase.DeviceInfoProvider#isMetricSystem()
     */
    public boolean isMetricSystem() {
        return handler.isMetricSystem();
    }

    public void onBackPressed() {
        Logger.debug("ActivityMain", "onBackPressed()");
        // Each visible fragment is offered the press in fragment-manager order, and the first one
        // to return true consumes it. Every non-null, visible fragment here must implement
        // BackPressListener.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && !fragment.isHidden()) {
                BackPressListener backPressListener = (BackPressListener) fragment;
                boolean handled = backPressListener.onBackPressed();
                if (handled) {
                    return;
                }
            }
        }
        long currentTime = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the toast. Example: a
        // press at t=10000 ms stores 10000; a press at 11500 ms (1500 ms later) exits, while one
        // at 12500 ms (2500 ms later) shows the toast again and restarts the window.
        if (currentTime - lastBackPressTime > 2000L) {
            Toast.makeText(this, getText(R.string.desc_quit_app_confirm), 0).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The handler is created before the first fragment is shown, because fragments reach the
        // forwarding methods through it.
        handler = new MainHandler(this, getMainLooper());
        showWelcomeFragment();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The handler is torn down before the service is unbound.
        handler.destroy();
        unbindCarService();
    }

    protected void onStart() {
        super.onStart();
        // The handler runs only while the activity is started; onStop stops it again.
        handler.start();
    }

    public void onStop() {
        super.onStop();
        handler.stop();
    }

}
