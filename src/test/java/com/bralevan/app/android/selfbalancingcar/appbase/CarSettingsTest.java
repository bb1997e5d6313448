/*
 * Drives the car's settings screens under Robolectric against a SettingsVehicle that records what
 * reaches it, and checks the result both on the vehicle and in the app. Each test starts with
 * connect, which starts the vehicle, opens the device main screen and connects the car.
 * openSettings, follow and tap then walk from screen to screen, and every screen that follow
 * builds is kept in the shared opened list. Between steps, CarHost.idle gives the app time to act
 * before anything is asserted. After each test, closeScreens ends the opened screens, then the
 * selected car, then the vehicle, in that order.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityAtmosphereLampSetting;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceMainBoardSettingFirmwareVersion;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceSetting;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceSettingCalibration;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceSettingFirmwareVersion;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceSettingLightController;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceSpeedAndMileage;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.ColorScaleView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.FirmwareUpdateDialog;
import app.oad.SendMainboardFirmwareFileTask;
import app.util.AppEnvironment;
import stubs.ApiServer;
import stubs.SettingsVehicle;

/** Car settings, calibration, light controller, firmware updates and the lamp, through their screens, against the vehicle stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarSettingsTest {
    /**
     * Set by connect for the running test and stopped in closeScreens. It stays null until connect
     * runs, which is why closeScreens checks it.
     */
    SettingsVehicle vehicle;
    /**
     * The device main screen from the last connect. closeScreens reads its selected device to end
     * the car.
     */
    ActivityDeviceMain main;
    /**
     * Static so that the static follow can add to it. It holds every controller that follow built,
     * in opening order, so tests can reach the newest screen with opened.get(opened.size() - 1)
     * and closeScreens can end them all. It is cleared after each test, so controllers do not pile
     * up across the tests of one run.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Closes the screens a test opened, so that none of them stays on the event bus, and ends the
     * car, so that it does not reach the next test's vehicle.
     */
    @After
    public void closeScreens() {
        // pause, stop and destroy is the lifecycle order a controller has to be taken through to
        // end a resumed screen.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        // A test that never connected leaves main null, and a car the app already let go leaves no
        // selected device, so both are checked before destroy is called.
        if (main != null && main.getSelectedDevice() != null) {
            main.getSelectedDevice().destroy();
            // Gives the car's teardown time to run before the vehicle itself is stopped below.
            CarHost.idle(500);
        }
        if (vehicle != null) {
            vehicle.stop();
        }
    }

    /** The host's part, the car in range, the car's main screen, the car connected. */
    SelfBalancingCar connect(String model, String version, String softwareRevision) {
        // Passes a setUp that changes nothing, so the vehicle keeps its own defaults apart from
        // the three values given.
        return connect(model, version, softwareRevision, car -> {
        });
    }

    /**
     * setUp runs after the three identity values are set and before start, so it can change
     * anything the vehicle reports from the moment it starts, as the high-back test does with the
     * device name.
     */
    SelfBalancingCar connect(String model, String version, String softwareRevision, Consumer<SettingsVehicle> setUp) {
        // The host side comes first: the service is registered and Bluetooth is on before the
        // vehicle is made at CarHost.ADDRESS.
        CarHost.registerService();
        CarHost.bluetoothOn();
        vehicle = new SettingsVehicle(RuntimeEnvironment.getApplication(), CarHost.ADDRESS, CarHost.NAME);
        vehicle.model = model;
        vehicle.version = version;
        vehicle.softwareRevision = softwareRevision;
        setUp.accept(vehicle);
        vehicle.start();
        // The main screen opens only after the vehicle has started. CarHost.connect then links the
        // two and returns the connected car.
        main = CarHost.openDeviceMain();
        return CarHost.connect(main, vehicle);
    }

    /** The dashboard's settings button. */
    FragmentMainDeviceSetting openSettings() {
        // The page opens through the button's click, so the intent it starts is what follow checks
        // and builds.
        main.findViewById(R.id.setting_btn_layout).performClick();
        return follow(main, FragmentMainDeviceSetting.class);
    }

    /** The screen the activity started, as Android would open it. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Idling first lets the click's startActivity be recorded before it is read.
        // getNextStartedActivity consumes that intent, so each started screen can be followed
        // once.
        CarHost.idle(300);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if a different screen was started. If none was started, the null intent
        // throws here instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the same intent gives the screen the extras the app put on it. setup then
        // takes it through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded so that closeScreens ends it after the test.
        opened.add(controller);
        CarHost.idle(300);
        return controller.get();
    }

    /** Lets real time pass too, for work on other threads (the network, a send thread). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of a 50 ms real sleep plus CarHost.idle(100), so it gives up
        // after about 10 seconds of real time. The condition is checked once more on return, so
        // the result reflects the final state.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            CarHost.idle(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Clicks a view on the screen, idles, and returns the newest dialog shown. If the click opened
     * none, that can be an older dialog. Callers chain the result into type and confirm.
     */
    static Dialog tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        CarHost.idle(200);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the dialog's first button and returns whichever dialog is newest afterwards. A
     * confirmation that opens a follow-up therefore hands back the follow-up, and one that opens
     * nothing hands back the same dialog, as the blank-name check relies on.
     */
    static Dialog confirm(Dialog dialog) {
        dialog.findViewById(R.id.dialog_button_one).performClick();
        CarHost.idle(200);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills a text field and returns the same dialog, so calls nest as confirm(type(tap(...))).
     */
    static Dialog type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
        return dialog;
    }

    /** What the lamp's characteristics hold on the car. */
    String leds() {
        // Sorting the entries by UUID through a TreeMap gives the same string for the same
        // settings, whatever order the vehicle's map keeps. Each entry is written as its UUID
        // followed by its bytes as Arrays.toString prints them, which is signed.
        StringBuilder all = new StringBuilder();
        for (Map.Entry<UUID, byte[]> led : new TreeMap<>(vehicle.ledSettings).entrySet()) {
            all.append(led.getKey()).append(Arrays.toString(led.getValue()));
        }
        return all.toString();
    }

    /**
     * Reads the whole asset the app ships, so a transfer can be compared byte for byte.
     * try-with-resources closes the stream even if the read fails.
     */
    static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void renameAndFactoryResetReachTheCar() {
        connect("S8", "1.0.0", "1.0.0");
        FragmentMainDeviceSetting settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.layout_back).getVisibility()); // a name without a module version
        // In one chain, tap opens the rename dialog, type puts a blank name in it, and confirm
        // presses the first button and returns the newest dialog.
        Dialog rename = confirm(type(tap(settings, R.id.layout_blue_name), R.id.value_name_new, " "));
        assertTrue(rename.isShowing()); // a blank name is refused in the open dialog, which stays to take another
        confirm(type(rename, R.id.value_name_new, "Neo"));
        // Waits up to 10 seconds for the new name to reach the vehicle.
        assertTrue(CarHost.idleUntil(10000, () -> "Neo".equals(vehicle.name)));

        // The reset row first asks for confirmation, and confirming opens the password dialog,
        // which confirm returns.
        Dialog password = confirm(tap(settings, R.id.layout_restore_factory_settings));
        confirm(type(password, R.id.value_name_new, "123456"));
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.factoryResets == 1));
        // After one factory reset, the vehicle's name is back to CarHost.NAME, undoing the rename
        // above.
        assertEquals(CarHost.NAME, vehicle.name);
    }

    @Test
    public void theSettingsPageTurnedAfterTheCarIsGoneStillShows() {
        connect("S8", "1.0.0", "1.0.0");
        openSettings();
        vehicle.leave(); // switched off: after a while the app lets the car go
        // Waits up to 30 seconds for the app to drop the car.
        assertTrue(CarHost.idleUntil(30000, () -> main.getSelectedDevice() == null));
        Activity settings = opened.get(0).recreate().get(); // the phone turned: the page is made anew, with no car
        CarHost.idle(300);
        // The recreated page still shows its title and keeps the high-back row hidden, though it
        // has no car to read.
        assertEquals(settings.getString(R.string.label_device_setting),
                ((TextView) settings.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_back).getVisibility());
    }

    @Test
    public void aFingerOnTheHighBackSwitchTurnsItOnTheCar() {
        // setUp gives both the Bluetooth device and the vehicle a name carrying a module version,
        // before the vehicle starts.
        SelfBalancingCar car = connect("S8", "1.0.0", "1.0.0", vehicle -> shadowOf(vehicle.device).setName(vehicle.name = "Orbit-1.3"));
        FragmentMainDeviceSetting settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_back).getVisibility()); // module version 1.3
        View highBack = settings.findViewById(R.id.switchButton);
        // Robolectric's ViewConfiguration gives the switch no touch slop, so a tap sets it by the half it lands on.
        CarHost.touch(highBack, highBack.getWidth() * 3 / 4f, highBack.getHeight() / 2f);
        // Both sides have to agree: the vehicle's flag and the car object's state.
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.highBack && car.isHBackOn()));
        // One quarter across lands on the left half and turns the switch off again.
        CarHost.touch(highBack, highBack.getWidth() / 4f, highBack.getHeight() / 2f);
        assertTrue(CarHost.idleUntil(10000, () -> !vehicle.highBack && !car.isHBackOn()));
    }

    @Test
    public void calibrationRunsOnTheCarAfterTheConfirmation() {
        connect("S8", "1.0.0", "1.0.0");
        // openSettingsAndTap returns the settings page, and follow builds the calibration screen
        // that the page's row started.
        FragmentMainDeviceSettingCalibration calibration = follow(openSettingsAndTap(R.id.layout_calibration),
                FragmentMainDeviceSettingCalibration.class);
        // The test waits for the car to report IDLE before it uses the lock box.
        assertTrue(CarHost.idleUntil(10000, () -> main.getSelectedDevice().getWorkMode() == SelfBalancingCar.WorkMode.IDLE));
        tap(calibration, R.id.checkbox_vehicle_lock);
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.locked));
        // The existing comment's Home and return keep the same calibration screen, which must
        // still work afterwards.
        opened.get(opened.size() - 1).pause().stop().restart().resume(); // Home, then back to the app
        CarHost.idle(300);
        // The calibration button opens a confirmation, and only after confirming does the vehicle
        // count one calibration.
        confirm(tap(calibration, R.id.btn_calibration));
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.calibrations == 1));
    }

    /**
     * Opens settings, taps the given row and returns the settings page, so that follow can pick up
     * the screen the row started.
     */
    FragmentMainDeviceSetting openSettingsAndTap(int row) {
        FragmentMainDeviceSetting settings = openSettings();
        tap(settings, row);
        return settings;
    }

    @Test
    public void lightControllerSwitchesTheHandlebarLight() {
        SelfBalancingCar car = connect("S8", "1.0.0", "1.0.0");
        // Waits until the car's handlebar state matches the vehicle's, so that before, below,
        // reads a settled value.
        assertTrue(CarHost.idleUntil(10000, () -> car.isHandlebarLightOn() == vehicle.handlebarLight));
        // The light controller is started straight from the main screen and then built by follow.
        main.startActivity(new Intent(main, FragmentMainDeviceSettingLightController.class));
        FragmentMainDeviceSettingLightController lights = follow(main, FragmentMainDeviceSettingLightController.class);
        boolean before = vehicle.handlebarLight;
        tap(lights, R.id.checkbox_handlebar_light);
        // The tap only has to flip the vehicle's state, whichever way it was.
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.handlebarLight != before));
    }

    @Test
    public void oadBlocksGoInTheOrderTheCarAsks() throws Exception {
        connect("S8", "1.0.0", "Bralevan-C403-AP-1.0");
        // dropOadBlock is set to 5 before the update starts, and the test still expects every
        // block to be taken in order.
        vehicle.dropOadBlock = 5;
        FragmentMainDeviceSettingFirmwareVersion page = follow(openSettingsAndTap(R.id.layout_firmware_update),
                FragmentMainDeviceSettingFirmwareVersion.class);
        confirm(tap(page, R.id.btn_check_update));
        // Waits up to 60 seconds for the vehicle to report the new running version.
        assertTrue(CarHost.idleUntil(60000, () -> vehicle.runningVersion == 0x0103));
        List<Integer> expected = new ArrayList<>();
        // The expected record is blocks 0 through 31, each once and in order, so a block that goes
        // missing must be sent again before the next one is taken.
        for (int i = 0; i < 32; i++) {
            expected.add(i);
        }
        assertEquals(expected, vehicle.oadTaken);
        assertEquals(100, lastUpdateDialog().progressBar.getProgress()); // the update dialog's bar followed the blocks
        // The newest dialog is the result dialog, and it carries the success text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.desc_firmware_update_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_description)).getText().toString());
    }

    @Test
    public void wltBoardTakesTheImageOverItsOwnConnection() {
        // dropWltWrite is set to 3 in setUp, before the vehicle starts. The first attempt below
        // ends with the image refused.
        connect("S8", "1.0.0", "Bralevan-T404-AP-1.0", vehicle -> vehicle.dropWltWrite = 3);
        FragmentMainDeviceSettingFirmwareVersion page = follow(openSettingsAndTap(R.id.layout_firmware_update),
                FragmentMainDeviceSettingFirmwareVersion.class);
        confirm(tap(page, R.id.btn_check_update));
        // wltAccepted is a Boolean, so comparing with Boolean.FALSE waits for a verdict without
        // unboxing a null one.
        assertTrue(CarHost.idleUntil(30000, () -> Boolean.FALSE.equals(vehicle.wltAccepted)));
        assertTrue(CarHost.idleUntil(5000, () -> !lastUpdateDialog().isShowing())); // a refused image closes the update dialog and says why
        Dialog refused = ShadowDialog.getLatestDialog();
        // The refusal dialog shows the reason the device gave.
        assertEquals("image rejected by the device", ((TextView) refused.findViewById(R.id.dialog_text_description)).getText().toString());
        // Dismissing the refusal lets the same page start a second update.
        refused.findViewById(R.id.dialog_button_one).performClick();

        confirm(tap(page, R.id.btn_check_update));
        // The second attempt on the same page must be accepted.
        assertTrue(CarHost.idleUntil(30000, () -> Boolean.TRUE.equals(vehicle.wltAccepted)));
        assertEquals(page.getString(R.string.desc_firmware_update_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_description)).getText().toString());
        assertEquals("100%", lastUpdateDialog().percentText.getText().toString()); // progress came in order
    }

    /** The last firmware update dialog shown (its result dialog comes after it). */
    private static FirmwareUpdateDialog lastUpdateDialog() {
        // Narrows every dialog shown in the test to the update dialogs and keeps the last one by
        // reducing each pair to the later. get throws if none was shown.
        return (FirmwareUpdateDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof FirmwareUpdateDialog).reduce((a, b) -> b).get();
    }

    @Test
    public void mainboardImageGoesOverYmodem() throws Exception {
        connect("H3T", "H3TS-1.0", "1.0.0");
        FragmentMainDeviceSetting settings = openSettings();
        // Five clicks on the action button start the mainboard firmware screen, which follow then
        // checks.
        for (int i = 0; i < 5; i++) {
            settings.findViewById(R.id.action_button).performClick();
        }
        FragmentMainDeviceMainBoardSettingFirmwareVersion page = follow(settings, FragmentMainDeviceMainBoardSettingFirmwareVersion.class);
        // The confirmation's follow-up is the progress dialog. It is kept to see it close.
        Dialog progress = confirm(tap(page, R.id.btn_check_update));
        assertTrue(CarHost.idleUntil(60000, () -> vehicle.mainboardImage != null));
        // The vehicle must have received the asset's file name and, below, every byte of it.
        assertEquals("H3TS10.bin", vehicle.mainboardFileName);
        assertArrayEquals(asset("H3TS10.bin"), vehicle.mainboardImage);
        assertTrue(CarHost.idleUntil(5000, () -> vehicle.mainboardOver && !progress.isShowing()));
        // A further 2 seconds of idle give a late abort time to reach the vehicle before it is
        // checked.
        CarHost.idle(2000);
        assertFalse(vehicle.mainboardAborted); // the finished task left the queue: closing the dialog cancels nothing
        assertTrue(CarHost.idleUntil(5000, CarSettingsTest::noImageIsSending)); // the send thread ended
    }

    /**
     * Looks through all live threads for the task's send thread. Finding none means the transfer's
     * thread has returned.
     */
    private static boolean noImageIsSending() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SendMainboardFirmwareFileTask.SendThread);
    }

    @Test
    public void ymodemTransferTheCarCancelsStops() throws Exception {
        connect("H3T", "H3TS-1.0", "1.0.0");
        // cancelAfterPackets is set to 1 before the transfer starts. The test then expects the
        // cancel to be seen and no further chunks to follow.
        vehicle.cancelAfterPackets = 1;
        FragmentMainDeviceSetting settings = openSettings();
        for (int i = 0; i < 5; i++) {
            settings.findViewById(R.id.action_button).performClick();
        }
        FragmentMainDeviceMainBoardSettingFirmwareVersion page = follow(settings, FragmentMainDeviceMainBoardSettingFirmwareVersion.class);
        Dialog progress = confirm(tap(page, R.id.btn_check_update));
        assertTrue(CarHost.idleUntil(60000, () -> vehicle.mainboardCancelled));
        // The chunk count when the cancel was seen. After real and idle time pass it must not have
        // grown, and no image may have been completed.
        int chunks = vehicle.mainboardChunks;
        Thread.sleep(500);
        CarHost.idle(3000);
        assertEquals(chunks, vehicle.mainboardChunks);
        assertEquals(null, vehicle.mainboardImage);
        // Pressing the progress dialog's first button after the cancel must still have the vehicle
        // record an abort.
        progress.findViewById(R.id.dialog_button_one).performClick();
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.mainboardAborted));
        assertTrue(CarHost.idleUntil(5000, CarSettingsTest::noImageIsSending));
    }
    @Test
    public void speedLimitIsSetAndRefusedWhileRiding() {
        SelfBalancingCar car = connect("R5", "1.0.0", "1.0.0", vehicle -> {
            vehicle.workMode = 1; // power assisted: the limit may be set
            // Starting at 8 makes the change to 10 observable on the vehicle.
            vehicle.userMaxSpeed = 8;
        });
        FragmentMainDeviceSetting settings = openSettings();
        // The settings page must know the mode before the limit is set.
        assertTrue(CarHost.idleUntil(10000, () -> car.getWorkMode() == SelfBalancingCar.WorkMode.POWER_ASSISTED));
        setSpeedLimit(settings, 10);
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.userMaxSpeed == 10));

        // Once the vehicle reports speed 8, the car has to see movement above 0.5 before the next
        // limit is tried.
        vehicle.speed = 8;
        assertTrue(CarHost.idleUntil(10000, () -> car.getSpeed() > 0.5));
        setSpeedLimit(settings, 7);
        // The limit stays at 10, compared as a double within 0.01, and the latest toast says why.
        assertEquals(10, vehicle.userMaxSpeed, 0.01);
        assertEquals(settings.getString(R.string.not_allow_to_set_when_driving), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h8SpeedLimitIsTakenAndShown() {
        connect("H8", "1.0.0", "1.0.0");
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.minSpeed == 11 && vehicle.maxSpeed == 17)); // the range the app writes, raised by 5
        FragmentMainDeviceSetting settings = openSettings();
        // Two changes in turn, 9 then 7, each of which must reach the vehicle.
        setSpeedLimit(settings, 9);
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.userMaxSpeed == 9));
        setSpeedLimit(settings, 7);
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.userMaxSpeed == 7));
        main.startActivity(new Intent(main, FragmentMainDeviceSpeedAndMileage.class));
        TextView limit = follow(main, FragmentMainDeviceSpeedAndMileage.class).findViewById(R.id.value_device_limit_speed);
        // The speed and mileage screen shows the last limit set, 7, through the speed format
        // string.
        assertEquals(settings.getString(R.string.value_device_speed_more_than_one, 7), limit.getText().toString());
    }

    /** The speed row's dialog, its bar moved to the speed (its minimum is 6) and confirmed. */
    static void setSpeedLimit(Activity settings, int speed) {
        // The bar counts from 6, so a speed of 10 sets progress 4 and a speed of 7 sets progress
        // 1.
        Dialog dialog = tap(settings, R.id.layout_set_speed);
        ((SeekBar) dialog.findViewById(R.id.sensor_sensitivity)).setProgress(speed - 6);
        // Idles after the bar moves, so the work from its change runs before the confirm.
        CarHost.idle(200);
        dialog.findViewById(R.id.confirm_btn).performClick();
        // The longer idle gives the write time to start before the caller checks.
        CarHost.idle(1000);
    }

    @Test
    public void aTapOnTheHighBeamBoxSwitchesTheCarsHighBeam() {
        connect("R5", "1.0.0", "1.0.0");
        CheckBox box = openSettings().findViewById(R.id.checkbox_high_beam);
        CarHost.tap(box); // a finger on the box, as its row receives it
        // The box must end up checked and the vehicle's high beam on.
        assertTrue(CarHost.idleUntil(10000, () -> vehicle.highBeam && box.isChecked()));
    }

    @Test
    public void wrongBluetoothPasswordIsRefused() {
        connect("R5", "1.0.0", "1.0.0");
        // The vehicle's password is set after connecting, and the old password typed below does
        // not match it.
        vehicle.password = "111111";
        FragmentMainDeviceSetting settings = openSettings();
        Dialog dialog = tap(settings, R.id.layout_blue_password);
        type(dialog, R.id.value_password_old, "222222");
        type(dialog, R.id.value_password_new, "333333");
        confirm(type(dialog, R.id.value_password_confirm, "333333"));
        String refused = settings.getString(R.string.error_password_change_fail);
        // Waits for the refusal toast. The asserts below check that toast and that the vehicle's
        // password is unchanged.
        CarHost.idleUntil(10000, () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("111111", vehicle.password);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void electricAssistFormNeedsItsRequiredFieldsBeforeItIsSent() throws Exception {
        ApiServer api = new ApiServer();
        // The API server's base URL is passed through a system property. The finally block stops
        // the server and clears the property even when an assertion fails.
        System.setProperty(AppEnvironment.PROP_BASE_URL, api.baseUrl());
        try {
            // Power assisted: the electric-assist box shows off (it shows on in IDLE).
            SelfBalancingCar car = connect("R5+", "1.0.0", "1.0.0", vehicle -> vehicle.workMode = 1);
            assertTrue(CarHost.idleUntil(10000, () -> car.getWorkMode() == SelfBalancingCar.WorkMode.POWER_ASSISTED));
            FragmentMainDeviceSetting settings = openSettings();
            // In power-assisted mode the electric-assist row has to be shown before it is tapped.
            assertTrue(settings.findViewById(R.id.layout_electric_switch).isShown());
            Dialog form = tap(settings, R.id.layout_electric_switch);
            type(form, R.id.last_name, "Lovelace");
            type(form, R.id.email, "ada@example.com");
            // Applying with the first name empty puts an error on that field and keeps the accept
            // area hidden.
            form.findViewById(R.id.apply).performClick();
            assertNotNull(((EditText) form.findViewById(R.id.first_name)).getError());
            assertEquals(View.GONE, form.findViewById(R.id.accept_container).getVisibility());

            // With the first name filled, apply shows the accept area.
            type(form, R.id.first_name, "Ada").findViewById(R.id.apply).performClick();
            assertEquals(View.VISIBLE, form.findViewById(R.id.accept_container).getVisibility());
            form.findViewById(R.id.dialog_button_one).performClick();
            // waitFor lets real time pass, because the request runs off the main thread.
            assertTrue(waitFor(() -> !form.isShowing()));
            // The last request the server recorded must be the send-email endpoint, carrying the
            // first name that was typed.
            assertEquals("discovery/applySendEmail", api.requests.get(api.requests.size() - 1).endpoint);
            assertEquals("Ada", api.requests.get(api.requests.size() - 1).params.get("firstName"));
            // The app also stores in its preferences that electric mode is authorised.
            assertTrue(settings.getSharedPreferences("app.electric.mode", 0).getBoolean("auth_electric_mode", false));
        } finally {
            api.stop();
            System.clearProperty(AppEnvironment.PROP_BASE_URL);
        }
    }

    @Test
    public void atmosphereLampSendsTheChosenMode() {
        connect("R5", "1.0.0", "1.0.0");
        ActivityAtmosphereLampSetting lamp = follow(openSettingsAndTap(R.id.layout_atmosphere_lamp_setting), ActivityAtmosphereLampSetting.class);
        // Choosing the brake light makes the app write lamp settings, and the wait below needs
        // only any of them.
        tap(lamp, R.id.layout_brake_light);
        assertTrue(CarHost.idleUntil(10000, () -> !vehicle.ledSettings.isEmpty()));
        // A finger on tick 4 (#00FF00) where onDraw puts it: 4 × 360/n degrees clockwise from 12 o'clock, mid-ring.
        ColorScaleView ring = lamp.findViewById(R.id.colorScaleView);
        // Tick 4 lies at 4 × 360/n degrees for n ring colours, for example 120 degrees when n is
        // 12. r is the middle of the ring, its inner radius plus half its width.
        double angle = Math.toRadians(4 * 360.0 / ring.colors.length), r = ring.ringRadius + ring.ringWidth / 2;
        // x adds r·sin and y subtracts r·cos because screen y grows downwards, so angle 0 points
        // straight up and angles grow clockwise.
        CarHost.touch(ring, (float) (ring.centerX + r * Math.sin(angle)), (float) (ring.centerY - r * Math.cos(angle)));
        assertTrue(CarHost.idleUntil(10000, () -> leds().contains("[1, 0, -1, 0, 0, -1, 0, 0, "))); // a solid #00FF00 frame, green red blue
        // The solid frame is kept, so the test can tell when the mode change rewrites the lamp.
        String solid = leds();
        tap(lamp, R.id.layout_high_mode);
        // The high-mode row opens a list dialog, and its ListView gives the rows to touch.
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        CarHost.tap(modes.getChildAt(1)); // a finger on the row "Colour fill"
        assertTrue(CarHost.idleUntil(10000, () -> !solid.equals(leds())));
        // The page must show the chosen mode's name, taken from the light_mode array.
        assertEquals(lamp.getResources().getStringArray(R.array.light_mode)[1],
                ((TextView) lamp.findViewById(R.id.value_light_mode)).getText().toString());
    }
}
