/*
 * Robolectric tests of the car's screens, driven as a user would: each test opens the car's main
 * screen from the device picker's car tile, lets the Vehicle object be found and connected through
 * CarHost, then taps views and checks what the screens and the Vehicle's fields show. Work spread
 * over loopers and a real-time Timer is advanced with CarHost.idleUntil or awaitTasks, so asserts
 * wait for a condition instead of a fixed delay. Dialogs are found by their fragment tags, and the
 * dashboard by walking nested fragment managers.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityChooseDevice;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityGestureControl;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.DeviceSearchFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentEngineeringDebugInfo;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceCyclingTrack;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceDetail;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.MainDeviceFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.FragmentMainTabs;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import app.dialog.CancelDialog;
import ble.BleUuids;
import stubs.Vehicle;

/** The car's screens: device main, search, connect dialogs, dashboard, info pages, cycling track. */
@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

    /** The car's main screen, as the car tile of the device picker opens it. */
    private static ActivityDeviceMain openFromCarTile() {
        // Robolectric records the picker's startActivity instead of running it, so the recorded
        // intent is taken and the main screen is built from it, carrying whatever extras the
        // picker set.
        ActivityChooseDevice picker = Robolectric.buildActivity(ActivityChooseDevice.class).setup().get();
        picker.findViewById(R.id.layout_car).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        ActivityDeviceMain main = Robolectric.buildActivity(ActivityDeviceMain.class, intent).setup().get();
        // One simulated second on every looper lets the screen choose its first page before the
        // caller looks for the search fragment.
        CarHost.idle(1000);
        return main;
    }

    /**
     * Null once the search fragment has been removed, which the tests use to tell that the
     * dashboard has replaced it.
     */
    private static DeviceSearchFragment searchScreen(ActivityDeviceMain main) {
        return (DeviceSearchFragment) main.getSupportFragmentManager().findFragmentByTag(DeviceSearchFragment.FRAGMENT_TAG);
    }

    /** Taps the search button and answers the permission request as the user would. */
    private static void search(ActivityDeviceMain main, boolean allow) {
        // The tap makes the activity request permissions; Robolectric records the request without
        // showing a prompt, and the answer is then delivered by hand.
        searchScreen(main).getView().findViewById(R.id.search_device_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_CONNECT));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting in the shadow application is what makes later permission checks pass; the
            // result callback alone changes nothing, so a denied answer leaves the permissions
            // missing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        CarHost.idle(1000);
    }

    /**
     * Null until the fragment has been committed under that tag.
     */
    private static DialogFragment dialog(ActivityDeviceMain main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void searchAsksPermissionsAndBluetoothThenListsTheCarAndATapConnects() {
        // Only the service is registered and Bluetooth is left off, unlike CarHost.start, so the
        // test can watch the app ask to turn it on.
        CarHost.registerService();
        Vehicle vehicle = new Vehicle(RuntimeEnvironment.getApplication(), CarHost.ADDRESS, CarHost.NAME).start();
        ActivityDeviceMain main = openFromCarTile();
        // A new user: no car yet, so the search screen opens; Bluetooth is off and nothing asks yet.
        DeviceSearchFragment search = searchScreen(main);
        assertNotNull(search);
        assertNull(shadowOf(main).getNextStartedActivity());

        search(main, true);
        // With permissions given but Bluetooth off, the app asks the system to enable it;
        // bluetoothOn then plays the user's yes.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        CarHost.bluetoothOn();
        // The search circle keys its device views by address, so the car appears once the scan
        // reaches it.
        Map<String, View> shown = search.deviceCircle.deviceContainer.deviceViews;
        assertTrue(CarHost.idleUntil(30000, () -> shown.containsKey(vehicle.address)));
        assertEquals(main.getString(R.string.search_tips_search_yes),
                ((TextView) search.getView().findViewById(R.id.gistTv)).getText().toString());

        shown.get(vehicle.address).performClick();
        // State id 3 is the value this class treats as connected, as in connected().
        assertTrue(CarHost.idleUntil(30000, () -> main.getSelectedDevice() != null && main.getSelectedDevice().getStateId() == 3));
        // Connected: the search screen slides away to the dashboard, which names the car.
        assertTrue(CarHost.idleUntil(5000, () -> searchScreen(main) == null));
        assertEquals(vehicle.name, ((TextView) main.findViewById(R.id.tv_blue_tooth_name)).getText().toString());
    }

    /** A search from the car's main screen (permissions given): the car as the search shows it. */
    private static View findTheCar(ActivityDeviceMain main, Vehicle vehicle) {
        // A connected main screen has no search fragment, so the search button layout opens it
        // again first; permissions must already be granted, as CarHost.start does.
        if (searchScreen(main) == null) {
            main.findViewById(R.id.search_btn_layout).performClick();
            CarHost.idle(500);
        }
        searchScreen(main).getView().findViewById(R.id.search_device_btn).performClick();
        Map<String, View> shown = searchScreen(main).deviceCircle.deviceContainer.deviceViews;
        assertTrue(CarHost.idleUntil(30000, () -> shown.containsKey(vehicle.address)));
        return shown.get(vehicle.address);
    }

    private static ActivityDeviceMain tapTheCar(ActivityDeviceMain main, Vehicle vehicle) {
        findTheCar(main, vehicle).performClick();
        return main;
    }

    private static boolean connected(ActivityDeviceMain main) {
        return main.getSelectedDevice() != null && main.getSelectedDevice().getStateId() == 3;
    }

    private static View awaitDialog(ActivityDeviceMain main, String tag) {
        // Waits for both the fragment and its Dialog, since a dialog fragment is findable before
        // it creates its Dialog; the tag is the failure message.
        assertTrue(tag, CarHost.idleUntil(30000, () -> dialog(main, tag) != null && dialog(main, tag).getDialog() != null));
        // The decor view lets findViewById reach every view in the dialog's window.
        return dialog(main, tag).getDialog().getWindow().getDecorView();
    }

    private static void type(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void thePasswordDialogRefusesAMismatchAndItsCancelDropsTheConnect() {
        Vehicle vehicle = CarHost.start();
        // Sets the advertised UUID and clears the Vehicle's feature flags before the scan; with
        // these settings the test expects the create-password dialog on connect.
        vehicle.advertisedUuid = BleUuids.DEVICE_SERVICE_UUID;
        vehicle.featureFlags = 0;
        // This time the car is picked from the list behind the search screen's arrow.
        ActivityDeviceMain main = openFromCarTile();
        findTheCar(main, vehicle);
        searchScreen(main).getView().findViewById(R.id.iv_device_list_arrow).performClick();
        ListView list = awaitDialog(main, "DialogForDeviceList").findViewById(R.id.list);
        // The list behind the arrow holds exactly the one car the scan found.
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        View create = awaitDialog(main, "DialogPasswordCreate");
        type(create, R.id.value_password_new, "123456");
        type(create, R.id.value_password_confirm, "123457");
        create.findViewById(R.id.dialog_button_one).performClick();
        // Two different entries put the mismatch error on the first field, and the null vehicle
        // password shows that nothing was written to the car.
        assertEquals(main.getString(R.string.error_password_mismatch),
                String.valueOf(((EditText) create.findViewById(R.id.value_password_new)).getError()));
        assertNull(vehicle.password);

        // The second button cancels; the connect must then be dropped and the device manager go
        // back to its scan state.
        create.findViewById(R.id.dialog_button_two).performClick();
        assertTrue(CarHost.idleUntil(30000, () -> !vehicle.connected
                && ActivityDeviceMain.deviceManager.currentState == ActivityDeviceMain.deviceManager.scanState));
        assertFalse(connected(main));
        assertNull(vehicle.password);
    }

    @Test
    public void disconnectAsksFirstAndACancelledConnectGoesBackToTheSearch() {
        Vehicle vehicle = CarHost.start();
        ActivityDeviceMain main = tapTheCar(openFromCarTile(), vehicle);
        assertTrue(CarHost.idleUntil(30000, () -> connected(main)));

        // Disconnect from the drawer asks first: "no" keeps the car, "yes" lets it go.
        main.findViewById(R.id.disconnect_btn).performClick();
        // In the disconnect dialog the second button keeps the connection and the first one ends
        // it.
        awaitDialog(main, "DialogDisconnectConfirm").findViewById(R.id.dialog_button_two).performClick();
        CarHost.idle(1000);
        assertTrue(connected(main));
        main.findViewById(R.id.disconnect_btn).performClick();
        awaitDialog(main, "DialogDisconnectConfirm").findViewById(R.id.dialog_button_one).performClick();
        assertTrue(CarHost.idleUntil(30000, () -> !vehicle.connected && main.getSelectedDevice() == null));
        // A disconnect the user chose clears the saved last-connected address to an empty string
        // rather than removing the key, so the default null would fail this check.
        assertEquals("", main.getSharedPreferences("app.conf", 0).getString("address_of_last_connected_device", null));

        // A car that does not answer: the connecting dialog stays until the user cancels it.
        View car = findTheCar(main, vehicle);
        // Out of range, the car no longer answers, so the connecting dialog stays open until its
        // first button cancels it.
        vehicle.inRange = false;
        car.performClick();
        awaitDialog(main, "DialogConnecting").findViewById(R.id.dialog_button_one).performClick();
        assertTrue(CarHost.idleUntil(30000, () -> ActivityDeviceMain.deviceManager.currentState == ActivityDeviceMain.deviceManager.scanState));
        assertFalse(main.getSelectedDevice() != null && main.getSelectedDevice().isConnectable());
    }

    private static FragmentMainDeviceDetail dashboard(ActivityDeviceMain main) {
        // The dashboard sits three levels down: the tabs fragment in the activity, the device tab
        // inside it, and the detail fragment inside that.
        MainDeviceFragment home = (MainDeviceFragment) ((FragmentMainTabs) main.getSupportFragmentManager()
                .findFragmentByTag(FragmentMainTabs.TAG)).getChildFragmentManager().findFragmentByTag(MainDeviceFragment.TAG);
        return (FragmentMainDeviceDetail) home.getChildFragmentManager().findFragmentByTag("FragmentMainDeviceDetail");
    }

    /**
     * Waits for the car's task queue: its data refresh runs on a java.util.Timer (real time), so
     * a tap's task may wait behind it for a real second.
     */
    private static boolean awaitTasks(BooleanSupplier condition) {
        // Each round advances 100 ms of simulated time in one CarHost step (10 ms real sleep) and
        // then sleeps 50 ms of real time, so 100 rounds give the Timer about 6 s of real time and
        // 10 s of simulated time.
        for (int i = 0; i < 100; i++) {
            if (CarHost.idleUntil(100, condition)) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    private static String health(FragmentMainDeviceDetail detail) {
        return ((TextView) detail.getView().findViewById(R.id.device_health_info_text_view)).getText().toString();
    }

    /**
     * The two extra seconds let the dashboard replace the search screen and receive its first
     * frames.
     */
    private static ActivityDeviceMain connectedTo(Vehicle vehicle) {
        ActivityDeviceMain main = tapTheCar(openFromCarTile(), vehicle);
        assertTrue(CarHost.idleUntil(30000, () -> connected(main)));
        CarHost.idle(2000);
        return main;
    }

    @Test
    public void dashboardShowsTheCarsFramesAndTheLockTapLocksTheCar() {
        Vehicle vehicle = CarHost.start();
        vehicle.speed = 12.5f;
        vehicle.battery = 55;
        // The phone's orientation sensor, as the host has it.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the screen opens, so the dashboard finds it when it registers
        // its listener.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        ActivityDeviceMain main = connectedTo(vehicle);
        FragmentMainDeviceDetail detail = dashboard(main);
        // An azimuth of 90 degrees should read as east on the compass, and battery 55 shows as a
        // power fraction of 0.55.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {90f, 0f, 0f}).setTimestamp(1).build());
        assertEquals(main.getString(R.string.compass_east), ((TextView) detail.getView().findViewById(R.id.compass_text_view)).getText().toString());
        assertEquals(12.5f, detail.speedometer.speedValue, 0.01f);
        assertEquals(0.55f, detail.speedometer.powerPercent, 0.001f);
        // An R5 reads its codes from list_type2, whose last index a one-byte code reaches.
        String[] manual = main.getResources().getStringArray(R.array.list_type2);
        // With no code reported the health text is the first manual entry with a bullet; report
        // 0x15 with 255 and, once cleared, report 0x14 with 255 both map to entry 255 of
        // list_type2.
        assertEquals("• " + manual[0], health(detail));
        vehicle.report(0x15, 255);
        CarHost.idle(200);
        assertEquals("• " + manual[255], health(detail));
        vehicle.report(0x15, 0);
        vehicle.report(0x14, 255);
        CarHost.idle(200);
        assertEquals("• " + manual[255], health(detail));

        // Stopped, the car takes the lock tap.
        vehicle.speed = 0;
        // The Vehicle's speed is zeroed and a 0x31 report with two zero values is sent before the
        // lock is expected to be shown at level 0.
        vehicle.report(0x31, 0, 0);
        CarHost.idle(500);
        ImageView lock = detail.getView().findViewById(R.id.device_lock_switch);
        assertTrue(lock.isShown());
        assertEquals(0, lock.getDrawable().getLevel());
        lock.performClick();
        // The lock's task runs behind the Timer, so awaitTasks waits until the car is locked and
        // the drawable switches to level 1.
        assertTrue(awaitTasks(() -> vehicle.locked && lock.getDrawable().getLevel() == 1));
    }

    @Test
    public void anH3ReadsItsOwnManualSwitchesItsLightsAndAlarmsWhenItsRingIsFarAway() {
        Vehicle vehicle = CarHost.start();
        vehicle.model = "H3S";
        ActivityDeviceMain main = connectedTo(vehicle);
        FragmentMainDeviceDetail detail = dashboard(main);

        // list_type3: lock codes from index 0, warnings 20 further on.
        String[] manual = main.getResources().getStringArray(R.array.list_type3);
        vehicle.report(0x15, 255);
        CarHost.idle(200);
        // For list_type3 a 0x15 code is offset by 20 (255 gives 275, 3 gives 23) and a 0x14 code
        // indexes directly (19 gives 19).
        assertEquals("• " + manual[275], health(detail));
        vehicle.report(0x15, 0);
        vehicle.report(0x14, 19);
        CarHost.idle(200);
        assertEquals("• " + manual[19], health(detail));
        vehicle.report(0x14, 0);
        vehicle.report(0x15, 3);
        CarHost.idle(200);
        assertEquals("• " + manual[23], health(detail));
        // After this sequence the test expects the gesture-control page to have been started.
        assertEquals(ActivityGestureControl.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        detail.getView().findViewById(R.id.device_headlight_switch).performClick();
        detail.getView().findViewById(R.id.device_horn_switch).performClick();
        // The headlight and horn taps should turn on both the Vehicle's headlight and its high
        // beam; the power tap should turn it off.
        assertTrue(awaitTasks(() -> vehicle.headLight && vehicle.highBeam));
        detail.getView().findViewById(R.id.device_power_switch).performClick();
        assertTrue(awaitTasks(() -> !vehicle.powerOn));

        // The hand ring reports a weak signal: after its window of samples the far-away alarm sounds.
        for (int i = 0; i < 40; i++) {
            // Forty 0x1E reports with values alternating between -90 and -91 fill the sample
            // window the test comment describes, after which the far-away sound must have been
            // played.
            vehicle.report(0x1E, 1, i % 2 == 0 ? -90 : -91);
        }
        CarHost.idle(200);
        assertTrue(shadowOf(detail.soundPool).wasResourcePlayed(R.raw.far_away_music));
    }

    /** Taps the drawer's item with this title; returns the page it starts. */
    static Intent openFromDrawer(ActivityDeviceMain main, int title) {
        FragmentMainDeviceDetail detail = dashboard(main);
        detail.getView().findViewById(R.id.menu_btn_layout).performClick();
        CarHost.idle(500);
        GridView grid = main.findViewById(R.id.gridview);
        for (int position = 0; position < grid.getCount(); position++) {
            if (main.getString(title).equals(detail.menuItems.get(position).getTitle())) {
                // getChildAt counts only the visible children, so the adapter position is shifted
                // by the first visible one.
                View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
                grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
                CarHost.idle(1000);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached only when no drawer item has that title, which fails the test.
        throw new AssertionError("no drawer item " + main.getString(title));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> pageClass(Intent intent) {
        try {
            // An unchecked cast: the manifest's class name is trusted to be an Activity; a missing
            // class fails the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the page shows this text in this view. */
    private static void assertShows(Activity page, int id, String text) {
        TextView view = page.findViewById(id);
        assertTrue(text + " / " + view.getText(), awaitTasks(() -> text.equals(view.getText().toString())));
    }

    /**
     * Opens the page, checks the car streams what it shows and what the page shows (shows), leaves it,
     * checks the car is back on its home page.
     */
    private static Activity visit(Vehicle vehicle, Intent intent, Consumer<Activity> shows, Integer... streams) {
        // setup runs create, start and resume; the page should then make the car stream every
        // listed code.
        ActivityController<? extends Activity> page = Robolectric.buildActivity(pageClass(intent), intent).setup();
        Set<Integer> expected = new HashSet<>(Arrays.asList(streams));
        assertTrue(intent.getComponent().getShortClassName() + " " + vehicle.streams, awaitTasks(() -> vehicle.streams.containsAll(expected)));
        shows.accept(page.get());
        page.get().findViewById(R.id.action_bar_button_back).performClick();
        assertTrue(page.get().isFinishing());
        // Finishing alone runs no lifecycle in Robolectric, so pause, stop and destroy are driven
        // by hand; after that the car's streams must be exactly {0xD0} again.
        page.pause().stop().destroy();
        assertTrue(awaitTasks(() -> vehicle.streams.equals(Collections.singleton(0xD0))));
        return page.get();
    }

    @Test
    public void infoPagesSwitchTheCarToTheirPageAndBack() {
        Vehicle vehicle = CarHost.start();
        vehicle.model = "SR5";
        vehicle.upTime = 75;
        vehicle.pitchAngle = -2.5f;
        vehicle.rollRate = -3;
        vehicle.handRingBattery = 85;
        vehicle.uwbDistance = 1.5f;
        ActivityDeviceMain main = connectedTo(vehicle);
        Consumer<Activity> any = page -> { };
        visit(vehicle, openFromDrawer(main, R.string.slider_menu_baseInfo), any, 0xD0);
        // An upTime of 75 should read "75 min"; the speed page must follow a speed change made
        // while it is open, 7.5 giving "7.5 km/h".
        visit(vehicle, openFromDrawer(main, R.string.slider_menu_runtime), page -> assertShows(page, R.id.value_device_uptime, "75 min"), 0xD3);
        visit(vehicle, openFromDrawer(main, R.string.slider_menu_speed), page -> {
            vehicle.speed = 7.5f; // the car speeds up while its speed page is open
            assertShows(page, R.id.value_device_current_speed, "7.5 km/h");
        }, 0xD2);
        visit(vehicle, openFromDrawer(main, R.string.slider_menu_voltage), any, 0xD0, 0xD4);

        // Five taps on the logo open the engineering page; its option switches the infrared sensor.
        View logo = dashboard(main).getView().findViewById(R.id.logo_view);
        // Five clicks in a row on the logo start the engineering page, which is built from the
        // recorded intent.
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        Intent engineering = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentEngineeringDebugInfo.class.getName(), engineering.getComponent().getClassName());
        ActivityController<FragmentEngineeringDebugInfo> engineeringPage = Robolectric.buildActivity(FragmentEngineeringDebugInfo.class, engineering).setup();
        FragmentEngineeringDebugInfo page = engineeringPage.get();
        assertTrue(awaitTasks(() -> vehicle.streams.contains(0xD6)));
        assertShows(page, R.id.value_uwb_handring_battery, "85%");
        assertShows(page, R.id.value_uwb_distance, "1.5m");
        assertShows(page, R.id.value_infrared_state, "0");
        page.findViewById(R.id.action_bar_option).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The car takes the infrared switch frame (GuardCommand 0xA8) and reports its sensor on.
        assertShows(page, R.id.value_infrared_state, "1");

        // Without remote control the drawer's fifth slot is attitude (A6, with work modes) or battery (S8S).
        engineeringPage.pause().stop().destroy();
        // The attitude and battery items show up in the drawer only for certain models, so the car
        // reconnects under each model first.
        reconnectAs(main, vehicle, "A6");
        visit(vehicle, openFromDrawer(main, R.string.slider_menu_attitude), attitude -> {
            assertShows(attitude, R.id.value_pitch_angle, "-2.5°");
            assertShows(attitude, R.id.value_roll_angle_rate, "-3°/s");
        }, 0xD5);
        reconnectAs(main, vehicle, "S8S");
        visit(vehicle, openFromDrawer(main, R.string.slider_menu_battery), any, 0xD1);
    }

    private static void reconnectAs(ActivityDeviceMain main, Vehicle vehicle, String model) {
        main.findViewById(R.id.disconnect_btn).performClick();
        awaitDialog(main, "DialogDisconnectConfirm").findViewById(R.id.dialog_button_one).performClick();
        assertTrue(CarHost.idleUntil(30000, () -> !vehicle.connected && main.getSelectedDevice() == null));
        // The model is changed while the car is disconnected, so the next connection reads the new
        // value.
        vehicle.model = model;
        tapTheCar(main, vehicle);
        assertTrue(CarHost.idleUntil(30000, () -> connected(main)));
        CarHost.idle(2000);
    }

    @Test
    public void theLastCarIsConnectedAtStartTheForumTabShowsAndBackLeaves() {
        Vehicle vehicle = CarHost.start();
        // A saved last address makes the main screen connect at start, showing a CancelDialog
        // instead of the search screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("app.conf", 0).edit()
                .putString("address_of_last_connected_device", vehicle.address).commit();
        ActivityChooseDevice picker = Robolectric.buildActivity(ActivityChooseDevice.class).setup().get();
        picker.findViewById(R.id.layout_car).performClick();
        ActivityDeviceMain main = Robolectric.buildActivity(ActivityDeviceMain.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // One idle of the main looper shows the loading dialog without yet letting the connect
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CancelDialog && loading.isShowing());
        assertNull(searchScreen(main));
        assertTrue(CarHost.idleUntil(30000, () -> connected(main)));
        assertFalse(loading.isShowing());

        // The forum tab hides the device tab; the home tab brings it back.
        FragmentManager tabs = main.getSupportFragmentManager().findFragmentByTag(FragmentMainTabs.TAG).getChildFragmentManager();
        main.findViewById(R.id.layout_table_forum).performClick();
        CarHost.idle(500);
        // The forum tab shows the website fragment and hides the device tab rather than removing
        // it; the home tab makes it visible again.
        assertTrue(tabs.findFragmentByTag("FragmentMainWebsite").isVisible());
        assertTrue(tabs.findFragmentByTag(MainDeviceFragment.TAG).isHidden());
        main.findViewById(R.id.layout_table_home).performClick();
        CarHost.idle(500);
        assertFalse(tabs.findFragmentByTag(MainDeviceFragment.TAG).isHidden());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedPermissionsLeadToTheAppSettingsAndNoScan() {
        CarHost.registerService();
        ActivityDeviceMain main = openFromCarTile();
        search(main, false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.isScanStarted());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The fix carries both the wall clock and the elapsed-realtime clock at the moment it is
        // built.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void cyclingTrackDrawsItsTrackFromTheLocationUpdates() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, FragmentMainDeviceCyclingTrack.class).putExtra("titleName", "Track");
        // Checks that the manifest declares the page, so an intent can reach it.
        assertNotNull("reached by its intent", app.getPackageManager().resolveActivity(intent, 0));
        FragmentMainDeviceCyclingTrack page = Robolectric.buildActivity(FragmentMainDeviceCyclingTrack.class, intent).setup().get();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // Fixes 2.5 s apart (the page keeps its time by the wall clock): the first starts the
        // track, one 5 m on is dropped, one 20 m on joins.
        double[] latitudes = {30.0, 30.000045, 30.00018};
        int[] points = {1, 1, 2};
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            // idleFor moves only simulated time, so the page's wall-clock timestamp is moved back
            // 2.5 s by hand to make each fix look 2.5 s later.
            page.lastUpdateTime -= 2500;
            shadowOf(locations).simulateLocation(fix(latitudes[i], 120.0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(points[i], page.polylineOptions.getPoints().size());
        }
        // The second track point is the 20 m fix, not the 5 m one that was dropped.
        assertEquals(30.00018, page.polylineOptions.getPoints().get(1).latitude, 1e-9);

        page.findViewById(R.id.action_bar_button_back).performClick();
        assertTrue(page.isFinishing());
    }
}
