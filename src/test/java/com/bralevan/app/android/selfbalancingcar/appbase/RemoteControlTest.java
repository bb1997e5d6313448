/*
 * Runs the app's remote-control screens under Robolectric against a Vehicle object whose public
 * fields (forward, leftward, speed, workMode, connected) show what the car last received. Each
 * test gets a fresh dashboard connected to the vehicle in connect(). It opens a screen through
 * open(), which records the screen's controller in the screen field so that close() can tear it
 * down before stopping the vehicle. Screens are reached by tapping the drawer, by picking a mode
 * in the gesture screen's popup, or straight from an intent, and touch and drag produce the finger
 * input. The screens send from threads of their own, so every check polls through await, which
 * alternates looper idling with short real sleeps.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityGestureControl;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityHandleBarControl;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityRemoteControl;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityRemoteControlVertical;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ProgramActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import menu.MenuItem;
import stubs.Vehicle;

/**
 * The remote-control screens with the car connected, against the vehicle stand-in: the gesture screen
 * from the dashboard's drawer, the handlebar and program screens from its "more" popup, the older pair
 * (which open only each other) from their intent. Each turns the car's remote mode on and drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real width, so each mode lies where a finger finds it
public class RemoteControlTest {
    /**
     * Created anew for each test in connect() and stopped in close(); assertions read its fields
     * as the car's latest state.
     */
    private Vehicle vehicle;
    private ActivityDeviceMain main;
    /**
     * Controller of the screen currently open. open() replaces it, switchTo() destroys the old one
     * first, and close() destroys whatever is left.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void connect() {
        // CarHost.connect takes both the dashboard and the vehicle, so both are created before it
        // is called.
        vehicle = CarHost.start();
        main = CarHost.openDeviceMain();
        CarHost.connect(main, vehicle);
    }

    @After
    public void close() {
        // The isDestroyed check skips a controller that switchTo already destroyed, for example
        // when the open() that followed failed before reassigning the field.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Runs whether or not any screen was opened.
        vehicle.stop();
    }

    /** Opens a screen from its intent and waits until the car reports remote mode on. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass overwrites the intent's component, so an intent taken from a started activity
        // and a blank new Intent() both open the requested type; setup() takes the screen through
        // create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(main, type)).setup();
        // Recorded before the wait, so close() still tears the screen down if the assertion below
        // fails.
        screen = controller;
        assertTrue(await(5000, () -> vehicle.workMode == 0x02));
        // A condition that never holds just spends the full time: five rounds, 500 ms of looper
        // time, before the screen is handed back.
        await(500, () -> false);
        return controller.get();
    }

    /** Taps the remote-control item of the dashboard's drawer, as the user would, and opens the screen it starts. */
    private ActivityGestureControl openFromDrawer() {
        GridView drawer = main.findViewById(R.id.gridview);
        String title = main.getString(R.string.slider_menu_RemoteControl);
        // The loop keeps the last matching position; -1 stays if no item has the title, and the
        // assertion below catches that.
        int position = -1;
        for (int i = 0; i < drawer.getCount(); i++) {
            if (title.equals(((MenuItem) drawer.getItemAtPosition(i)).getTitle())) {
                position = i;
            }
        }
        assertTrue("the drawer lists remote control", position >= 0);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
        // next line still returns it.
        assertTrue(await(2000, () -> shadowOf(main).peekNextStartedActivity() != null));
        return open(ActivityGestureControl.class, shadowOf(main).getNextStartedActivity());
    }

    /** Picks a mode in the gesture screen's "more" popup by finger. */
    private static void pick(ActivityGestureControl gesture, int mode) {
        gesture.findViewById(R.id.more).performClick();
        // Takes the most recently shown popup, so it must be read right after the click that
        // opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CarHost.idle(100); // the popup's window lays out
        CarHost.tap(popup.getContentView().findViewById(mode));
    }

    /** Picks a mode in the gesture screen's "more" popup and opens the screen it switches to. */
    private <T extends Activity> T switchTo(ActivityGestureControl gesture, int mode, Class<T> type) {
        pick(gesture, mode);
        // Picking a screen mode finishes the gesture screen; up to 1000 ms is allowed for that.
        assertTrue(await(1000, gesture::isFinishing));
        Intent next = shadowOf(gesture).getNextStartedActivity();
        // Checks that the started intent targets the expected class before opening it.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The gesture screen is torn down here because open() overwrites the screen field, and
        // close() would then only see the new screen.
        screen.pause().stop().destroy();
        return open(type, next);
    }

    /** Lets time pass on every looper, and in real time for the screens' senders, which run on threads of their own. */
    private static boolean await(long millis, BooleanSupplier condition) {
        // Runs millis/100 rounds, each checking first, then idling 100 ms and sleeping 40 ms. For
        // example, await(3000, …) checks up to 30 times and costs about 1.2 s of real time if the
        // condition never holds. A condition already true returns without advancing any clock, and
        // millis under 100 gives a single check.
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            CarHost.idle(100);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Wrapped as unchecked so callers and the lambda conditions need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        // A last check catches a condition that became true during the final round.
        return condition.getAsBoolean();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; because the event is dispatched straight
        // to the view, x and y are in the view's own coordinates.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, since nothing keeps it.
        event.recycle();
    }

    /** Presses a view at its centre and drags it to (x, y). */
    private static void drag(View view, float x, float y) {
        // Only DOWN and MOVE are sent, so the finger stays pressed; tests send ACTION_UP
        // themselves to release.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
    }

    @Test
    public void joystickDrivesTheCarRampedAndBackDisablesRemoteMode() {
        ActivityGestureControl gesture = openFromDrawer();
        View stick = gesture.findViewById(R.id.gestureMode);
        // x stays at the centre and y goes to the top edge: straight ahead with no turn, hence
        // leftward 0 below.
        drag(stick, stick.getWidth() / 2f, 0);
        assertTrue(await(10000, () -> vehicle.forward >= 20));
        // Reaching at least 20 while still under 100 when first seen shows the value climbs
        // gradually rather than jumping.
        assertTrue("ramped, not at once: " + vehicle.forward, vehicle.forward < 100);
        assertEquals(0, vehicle.leftward);
        assertTrue(vehicle.speed > 0);
        touch(stick, MotionEvent.ACTION_UP, stick.getWidth() / 2f, 0);
        assertTrue(await(3000, () -> vehicle.forward == 0));

        // The back press is expected both to clear the car's work mode and to finish the screen.
        gesture.onBackPressed();
        assertTrue(await(3000, () -> vehicle.workMode == 0));
        assertTrue(await(1000, gesture::isFinishing));
    }

    @Test
    public void tiltForwardAndRightDrivesTheCarInGravityMode() {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // A gravity sensor is registered with the shadow SensorManager before gravity mode is
        // picked, so the screen has one to find.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        pick(openFromDrawer(), R.id.mode_gravity);
        // The phone's top and right edges tipped down: gravity along -y and -x.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setValues(new float[]{-6.6f, -6.6f, 3f}).setTimestamp(1).build());
        // A negative leftward is what this test accepts as a turn to the right.
        assertTrue(await(10000, () -> vehicle.forward >= 20 && vehicle.leftward < 0));
    }

    @Test
    public void popupOpensTheHandlebarWhoseSliderDrivesTheCarAndALostCarAsksToReconnect() {
        AppCompatActivity handlebar = switchTo(openFromDrawer(), R.id.mode_handlebar, ActivityHandleBarControl.class);
        View forward = handlebar.findViewById(R.id.verticalSeekBar);
        drag(forward, forward.getWidth() / 2f, 0);
        // Unlike the joystick, the slider is expected to send the full 100 at once.
        assertTrue(await(3000, () -> vehicle.forward == 100 && vehicle.leftward == 0));
        touch(forward, MotionEvent.ACTION_UP, forward.getWidth() / 2f, 0);
        assertTrue("springs back", await(3000, () -> vehicle.forward == 0));

        // The vehicle goes out of reach; the reconnect dialog is then looked up by its fragment
        // tag for up to 10 s.
        vehicle.leave();
        assertTrue(await(10000, () -> handlebar.getSupportFragmentManager().findFragmentByTag("ReconnectDialog") != null));

        // Back in range and the reconnect confirmed, the slider drives the car and lets it stop again.
        vehicle.comeBack();
        ((DialogFragment) handlebar.getSupportFragmentManager().findFragmentByTag("ReconnectDialog")).getDialog()
                .findViewById(R.id.dialog_button_one).performClick();
        // The longest wait in the class, because reconnecting goes through the app's whole connect
        // path.
        assertTrue("connected again", await(30000, () -> vehicle.connected));
        drag(forward, forward.getWidth() / 2f, 0);
        assertTrue("drives again", await(10000, () -> vehicle.forward == 100 && vehicle.leftward == 0));
        touch(forward, MotionEvent.ACTION_UP, forward.getWidth() / 2f, 0);
        assertTrue("springs back again", await(3000, () -> vehicle.forward == 0));
    }

    @Test
    public void popupOpensProgramModeThatDrivesForwardThenBackOnItsTimes() {
        // Forward and backward times of 2 and a speed of 40 are entered as text before starting.
        ProgramActivity program = switchTo(openFromDrawer(), R.id.modeProgram, ProgramActivity.class);
        ((EditText) program.findViewById(R.id.etForward)).setText("2");
        ((EditText) program.findViewById(R.id.etBackward)).setText("2");
        ((EditText) program.findViewById(R.id.etSpeed)).setText("40");
        program.findViewById(R.id.btnStart).performClick();
        assertTrue(await(3000, () -> vehicle.forward == 40));
        assertTrue(await(4000, () -> vehicle.forward == -40));
        // A second 40 after the -40 shows the program starts over rather than stopping after one
        // forward and back.
        assertTrue(await(4000, () -> vehicle.forward == 40));
        // A second tap on the same start button stops the program.
        program.findViewById(R.id.btnStart).performClick();
        assertTrue(await(3000, () -> vehicle.forward == 0));
    }

    @Test
    public void remoteControlBallDrivesTheCar() {
        // A blank intent is enough, because open() sets its class.
        ActivityRemoteControl remote = open(ActivityRemoteControl.class, new Intent());
        View ball = remote.findViewById(R.id.remoteControlBall);
        drag(ball, ball.getWidth() / 2f, 0);
        assertTrue(await(3000, () -> vehicle.forward == 100 && vehicle.leftward == 0));
        // Moving from the top centre to the middle of the left edge gives forward 0 and leftward
        // 100: the left edge counts as a full left turn.
        touch(ball, MotionEvent.ACTION_MOVE, 0, ball.getHeight() / 2f);
        assertTrue(await(3000, () -> vehicle.forward == 0 && vehicle.leftward == 100));
    }

    @Test
    public void verticalScreenBarsDriveTheCarAndReleasedStopIt() {
        ActivityRemoteControlVertical vertical = open(ActivityRemoteControlVertical.class, new Intent());
        View slider = vertical.findViewById(R.id.verticalSeekBar);
        View turn = vertical.findViewById(R.id.horizontalSeekBar);
        drag(slider, slider.getWidth() / 2f, 0);
        // The horizontal bar is dragged to its left edge at mid-height while the vertical bar is
        // still held at its top, so both values reach 100 together.
        drag(turn, 0, turn.getHeight() / 2f);
        assertTrue(await(3000, () -> vehicle.forward == 100 && vehicle.leftward == 100));
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 0);
        touch(turn, MotionEvent.ACTION_UP, 0, turn.getHeight() / 2f);
        assertTrue("springs back", await(3000, () -> vehicle.forward == 0 && vehicle.leftward == 0));
        // After both bars are released, the vehicle must still report connected.
        assertTrue("the link holds", vehicle.connected);
    }
}
