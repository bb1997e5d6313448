/*
 * Drives the car's main screen through whole jobs: each test starts the vehicle with
 * CarHost.start, opens the main screen, then searches, connects or clicks, and waits with
 * CarHost.idleUntil until the car or the vehicle shows the expected state. The vehicle's public
 * fields are both what the car reads (revisions, battery, speed, trip, standby) and where the
 * car's writes land (password, head light, lock, top speed), so asserts check either side. State
 * id 3 is the one the car holds once CarHost.connect returns, and 0 the one it falls to when the
 * vehicle leaves. One test parses command bytes directly, without any screen.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceSpeedAndMileage;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.Speedometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.command.AccelerationCommand;
import app.command.VoltageCommand;
import app.device.control.DeviceManager2;
import ble.BleUuids;
import stubs.Vehicle;

/** The car's core jobs, from the car's main screen, against the vehicle stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    @Test
    public void scanListsTheCarAndConnectingReadsItsRevisions() {
        Vehicle vehicle = CarHost.start();
        ActivityDeviceMain main = CarHost.openDeviceMain();
        assertTrue(CarHost.search(main, vehicle));
        SelfBalancingCar car = CarHost.connect(main, vehicle);
        // Once connect returns, the car is already at state id 3 and holds the three revisions the
        // vehicle reports, each compared field by field.
        assertEquals(3, car.getStateId());
        assertEquals(vehicle.hardwareRevision, car.getHardwareRevision());
        assertEquals(vehicle.firmwareRevision, car.getFirmwareRevision());
        assertEquals(vehicle.softwareRevision, car.getSoftwareRevision());
        // The model name R5 is also what the trip reading in the telemetry test depends on, with
        // its 3.71 km x 5.
        assertEquals("R5", car.getModelName());
    }

    @Test
    public void aProtectedCarAsksToCreateThenToVerifyAndRefusesAWrongPassword() {
        Vehicle vehicle = CarHost.start();
        // With these two settings the click leads to the password-create dialog; both fields get
        // the same six digits so the create step is accepted.
        vehicle.advertisedUuid = BleUuids.DEVICE_SERVICE_UUID;
        vehicle.featureFlags = 0;
        ActivityDeviceMain main = CarHost.openDeviceMain();
        CarHost.search(main, vehicle);
        main.sendDeviceClick(vehicle.address);
        Dialog create = CarHost.dialog(main, "DialogPasswordCreate");
        ((EditText) create.findViewById(R.id.value_password_new)).setText("123456");
        ((EditText) create.findViewById(R.id.value_password_confirm)).setText("123456");
        // Confirming must store the password on the vehicle, checked below, and bring the car to
        // state 3 within 30 s of idle.
        create.findViewById(R.id.dialog_button_one).performClick();
        SelfBalancingCar car = main.getSelectedDevice();
        assertTrue(CarHost.idleUntil(30000, () -> car.getStateId() == 3));
        assertEquals("123456", vehicle.password);
        // Runs three more seconds of pending work before the vehicle leaves.
        CarHost.idle(3000);

        // Lost and seen again: the car connects as a new one and asks for the password.
        vehicle.leave();
        // Within 5 s of losing the vehicle the car drops to state 0.
        assertTrue(CarHost.idleUntil(5000, () -> car.getStateId() == 0));
        vehicle.comeBack();
        // A wrong password is refused: the verify dialog shows again and the car holds at state 2
        // instead of reaching 3.
        verify(main, "654321");
        assertNotNull(CarHost.dialog(main, "DialogPasswordVerify"));
        assertEquals(2, car.getStateId());
        // Only the password stored at creation brings the car back to state 3.
        verify(main, "123456");
        assertTrue(CarHost.idleUntil(30000, () -> car.getStateId() == 3));
    }

    /**
     * Fills in and confirms the verify dialog that is showing, then runs a second of idle so the
     * car's answer is handled before the caller checks the outcome.
     */
    private static void verify(ActivityDeviceMain main, String password) {
        Dialog dialog = CarHost.dialog(main, "DialogPasswordVerify");
        ((EditText) dialog.findViewById(R.id.value_password_verify)).setText(password);
        dialog.findViewById(R.id.dialog_button_one).performClick();
        CarHost.idle(1000);
    }

    @Test
    public void aCarWithoutRevisionsIsRefusedAndTheManagerSearchesAgain() {
        Vehicle vehicle = CarHost.start();
        // One blank revision is enough for the car to be refused: after the click the device
        // manager falls back to its scan state and the vehicle ends up not connected.
        vehicle.softwareRevision = "";
        ActivityDeviceMain main = CarHost.openDeviceMain();
        CarHost.search(main, vehicle);
        main.sendDeviceClick(vehicle.address);
        assertTrue(CarHost.idleUntil(30000, () -> ActivityDeviceMain.deviceManager.currentState instanceof DeviceManager2.ScanState));
        assertFalse(vehicle.connected);
    }

    @Test
    public void centiValuesKeepTheirLowByteAndSign() {
        // The expected values match the two bytes after the first, read low byte first as a signed
        // 16-bit count of hundredths: 0x80,0x00 is 128, so 1.28, and 0xFE,0xFF is 0xFFFE, which is
        // -2 signed, so -0.02.
        VoltageCommand roll = new VoltageCommand();
        roll.parse(new byte[] {0x61, (byte) 0x80, 0x00});
        assertEquals(1.28f, roll.getVoltage(), 0.0001);
        AccelerationCommand pitch = new AccelerationCommand();
        pitch.parse(new byte[] {0x60, (byte) 0xFE, (byte) 0xFF});
        assertEquals(-0.02f, pitch.getReading(), 0.0001);
    }

    @Test
    public void telemetryReachesTheDashboard() {
        Vehicle vehicle = CarHost.start();
        ActivityDeviceMain main = CarHost.openDeviceMain();
        CarHost.connect(main, vehicle);
        // Battery 55 must show as powerPercent 0.55 and speed 7.5 unchanged, and the locked flag
        // as level 1 on the lock icon's drawable.
        vehicle.battery = 55;
        vehicle.speed = 7.5f;
        vehicle.locked = true;
        Speedometer speedometer = main.findViewById(R.id.speedometer_view);
        assertTrue(CarHost.idleUntil(10000, () -> speedometer.powerPercent == 0.55f && speedometer.speedValue == 7.5f));
        Drawable lock = ((ImageView) main.findViewById(R.id.device_lock_switch)).getDrawable();
        assertEquals(1, lock.getLevel());

        // The car reports a trip; the host stops the car's screen while a drawer page is open and starts it
        // again after the page's back arrow: the trip reads the same.
        vehicle.distance = 3710;
        // The trip goes out low byte first: 3710 & 0xFF is 126 and 3710 >> 8 is 14, and 14 x 256 +
        // 126 gives 3710 back, read as 3.71 km.
        vehicle.report(0x39, vehicle.distance & 0xFF, vehicle.distance >> 8);
        TextView distance = main.findViewById(R.id.distance_text_view);
        assertTrue(CarHost.idleUntil(10000, () -> distance.getText().toString().startsWith("18.5"))); // R5: 3.71 km x 5
        // The shown text is kept to compare after the main screen has been stopped and started
        // again.
        String shown = distance.getText().toString();
        Intent speedPage = CarScreensTest.openFromDrawer(main, R.string.slider_menu_speed);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The main screen is paused and stopped by hand as the page takes over; the page is built
        // from the intent the drawer produced, left by its back arrow and torn down before the
        // main screen restarts, starts and resumes, in that order.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        ActivityController<FragmentMainDeviceSpeedAndMileage> page = Robolectric.buildActivity(FragmentMainDeviceSpeedAndMileage.class, speedPage).setup();
        page.get().findViewById(R.id.action_bar_button_back).performClick();
        page.pause().stop().destroy();
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        // A second of idle lets the resumed screen redraw before its distance text is compared.
        CarHost.idle(1000);
        assertEquals(shown, distance.getText().toString());
    }

    @Test
    public void settersChangeTheCarAndComeBack() {
        Vehicle vehicle = CarHost.start();
        ActivityDeviceMain main = CarHost.openDeviceMain();
        SelfBalancingCar car = CarHost.connect(main, vehicle);
        // Each setter must reach the vehicle and come back into the car's getters; the wait covers
        // all three values at once.
        car.setHeadLight(true);
        car.setLocked(true);
        car.setUserMaxSpeedOfNormalMode(10);
        assertTrue(CarHost.idleUntil(30000, () -> car.isHeadLightOn() && car.isLocked() && car.getUserMaxSpeedNormal() == 10));
        // The vehicle holds the same values, so the writes landed there and were not only kept on
        // the car's side.
        assertTrue(vehicle.headLight && vehicle.locked);
        assertEquals(10, vehicle.userMaxSpeed, 0.001);
    }

    @Test
    public void disconnectThenALostCarIsReconnected() {
        Vehicle vehicle = CarHost.start();
        ActivityDeviceMain main = CarHost.openDeviceMain();
        SelfBalancingCar car = CarHost.connect(main, vehicle);
        // After the vehicle leaves the car drops to state 0 within 5 s, and once it comes back the
        // car reconnects with no click within 30 s.
        vehicle.leave();
        assertTrue(CarHost.idleUntil(5000, () -> car.getStateId() == 0));
        vehicle.comeBack();
        assertTrue(CarHost.idleUntil(30000, () -> car.getStateId() == 3 && vehicle.connected));

        // The drawer's Disconnect lies below the screen's edge; three drags up on the drawer bring its foot into reach.
        View root = main.getWindow().getDecorView();
        View disconnect = main.findViewById(R.id.disconnect_btn);
        CarHost.openDrawer(main);
        // Before any drag the Disconnect button has no visible rectangle on screen.
        assertFalse(disconnect.getGlobalVisibleRect(new Rect()));
        for (int i = 0; i < 3; i++) {
            // Each drag runs from 90% to 10% of the root's height at x equal to half the button's
            // width, pushing the drawer up by 80% of the screen height three times.
            drag(root, disconnect.getWidth() / 2f, root.getHeight() * 0.9f, root.getHeight() * 0.1f);
        }
        // The tap alone does not disconnect; the confirm dialog's first button must also be
        // pressed, after which the vehicle is disconnected and the car has left state 3.
        CarHost.tap(disconnect);
        CarHost.dialog(main, "DialogDisconnectConfirm").findViewById(R.id.dialog_button_one).performClick();
        assertTrue(CarHost.idleUntil(5000, () -> !vehicle.connected && car.getStateId() != 3));
    }

    /** A finger's drag on the window of the root view, held still a moment before it lifts so that it doesn't fling. */
    private static void drag(View root, float x, float fromY, float toY) {
        // All events share the down time; the ten moves come 20 ms apart and split the path into
        // tenths, so a drag from 900 to 100 steps 80 px each.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // This move repeats the last point at 500 ms, 300 ms after the tenth move at 200 ms, so
        // the finger has held still for 300 ms when it lifts.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, x, toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, toY, 0));
        // Half a second of idle lets the drawer settle before the next drag starts.
        CarHost.idle(500);
    }

    @Test
    public void aSilentCarIsInStandbyUntilItReportsAgain() {
        Vehicle vehicle = CarHost.start();
        ActivityDeviceMain main = CarHost.openDeviceMain();
        SelfBalancingCar car = CarHost.connect(main, vehicle);
        // Standby follows the vehicle's reports both ways, each change within 10 s.
        vehicle.standby = true;
        assertTrue(CarHost.idleUntil(10000, car::isStandby));
        vehicle.standby = false;
        assertTrue(CarHost.idleUntil(10000, () -> !car.isStandby()));
    }
}
