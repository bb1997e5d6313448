package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCarService;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.bluetooth.BluetoothUtils;
import stubs.SettingsVehicle;
import stubs.Vehicle;

/**
 * The host's part for the car, as Android and a user would do it, for the start class and the tests:
 * the car service created and its binder registered for its component (Robolectric binds no service),
 * Bluetooth turned on, the vehicle stand-in running. Typical use:
 * <pre>
 *   Vehicle car = CarHost.start();
 *   ActivityDeviceMain main = CarHost.openDeviceMain();
 *   SelfBalancingCar connected = CarHost.connect(main, car);
 * </pre>
 */
public final class CarHost {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "Bralevan S8";

    private CarHost() {
    }

    /** Creates SelfBalancingCarService and registers its binder for its component, as Android would on bind. */
    public static SelfBalancingCarService registerService() {
        Context app = RuntimeEnvironment.getApplication();
        SelfBalancingCarService service = Robolectric.setupService(SelfBalancingCarService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, SelfBalancingCarService.class), service.onBind(null));
        return service;
    }

    /** Turns the Bluetooth adapter on (with the stack's broadcast) and grants the scan's permissions, as the user would. */
    public static void bluetoothOn() {
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
    }

    /** The host's part and a car in range: the service registered, Bluetooth on, the vehicle running. */
    public static Vehicle start() {
        registerService();
        bluetoothOn();
        return new SettingsVehicle(RuntimeEnvironment.getApplication(), ADDRESS, NAME).start();
    }

    /** The car's main screen, as the car tile of the device picker opens it. */
    public static ActivityDeviceMain openDeviceMain() {
        ActivityDeviceMain main = Robolectric.buildActivity(ActivityDeviceMain.class).setup().get();
        idle(1000);
        return main;
    }

    /** Taps the search button of the car's main screen, and waits until the scan lists the car. */
    public static boolean search(ActivityDeviceMain main, Vehicle vehicle) {
        main.findViewById(R.id.search_device_btn).performClick();
        return idleUntil(30000, () -> main.getAvailableDeviceMap().containsKey(vehicle.address));
    }

    /** Searches, taps the car found and waits until it is connected. */
    public static SelfBalancingCar connect(ActivityDeviceMain main, Vehicle vehicle) {
        search(main, vehicle);
        idleUntil(30000, () -> main.getAvailableDeviceMap().containsKey(vehicle.address));
        main.sendDeviceClick(vehicle.address);
        idleUntil(30000, () -> main.getSelectedDevice() != null && main.getSelectedDevice().getStateId() == 3);
        idle(3000); // the search page slides away, the dashboard shows
        return main.getSelectedDevice();
    }

    /** Lets time pass on every looper (the main one, the scanner's, each car's) in steps of 100 ms. */
    public static void idle(long millis) {
        idleUntil(millis, () -> false);
    }

    /** Lets time pass until the condition holds or the time is up; returns whether it holds. */
    public static boolean idleUntil(long millis, BooleanSupplier condition) {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /** A finger's tap on the middle of the view's place on its window: the touch goes to the window's root view, which hands it to what lies there. */
    public static void tap(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap at a point of the view (x, y from its top left), at that place on its window. */
    public static void touch(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        idle(500);
    }

    /** Opens the car screen's drawer by a finger on the menu button and lets it slide open (Robolectric draws no frames by itself). */
    public static DrawerLayout openDrawer(ActivityDeviceMain main) {
        tap(main.findViewById(R.id.menu_btn_layout));
        DrawerLayout drawer = main.findViewById(R.id.layout_drawer);
        for (int frame = 0; frame < 10; frame++) {
            idle(100);
            drawer.computeScroll();
        }
        return drawer;
    }

    /** The dialog shown under the tag, once shown, or null. */
    public static android.app.Dialog dialog(ActivityDeviceMain main, String tag) {
        idleUntil(30000, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getDialog();
    }

    private static void step() {
        try {
            Thread.sleep(10); // lets the app's timer threads run
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                } catch (RuntimeException e) {
                    // the looper quit meanwhile
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
