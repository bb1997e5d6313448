package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityChooseDevice;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmet;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetConnection;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetConnectionGuide;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetFlash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.HelmetCamera;

/** The helmet jobs, from the helmet tile of the device picker, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelmetTest {

    private HelmetCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = HelmetHost.start();
    }

    @After
    public void stopCamera() {
        HelmetHost.stop(camera);
    }

    /** Taps the helmet tile of the device picker, reached from the splash screen on the first run. */
    private static Intent tapHelmetTile() {
        Activity welcome = WelcomeTest.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        ActivityChooseDevice picker = Robolectric.buildActivity(ActivityChooseDevice.class, intent).setup().get();
        picker.findViewById(R.id.layout_helmet).performClick();
        return shadowOf(picker).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the live view from the helmet tile while on the helmet's Wi-Fi, through the flash page. */
    private static ActivityHelmet openLiveView() {
        HelmetHost.joinWifi(true);
        ActivityHelmetFlash flash = open(tapHelmetTile(), ActivityHelmetFlash.class);
        WelcomeTest.idle(2000);
        return open(shadowOf(flash).getNextStartedActivity(), ActivityHelmet.class);
    }

    /** Lets the app's background requests and the replies posted to the main thread run until done. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean toasted(Activity activity, int text) {
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    static void confirm(FragmentActivity activity, Fragment host) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("DialogHelmet");
        dialog.getDialog().findViewById(R.id.dialog_button_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutHelmetWifiTheConnectionScreenGuidesAndJoiningOpensTheFlashPage() {
        ActivityHelmetConnection connection = open(tapHelmetTile(), ActivityHelmetConnection.class);
        connection.findViewById(R.id.btn_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) connection.getSupportFragmentManager().findFragmentByTag("DialogHelmet");
        dialog.getDialog().findViewById(R.id.dialog_button_one).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(connection).getNextStartedActivity().getAction());

        connection.findViewById(R.id.connect_guide).performClick();
        assertEquals(View.VISIBLE, connection.findViewById(R.id.choose_helmet).getVisibility());
        connection.findViewById(R.id.helmet_c6).performClick();
        Intent guide = shadowOf(connection).getNextStartedActivity();
        assertEquals("C6", guide.getStringExtra(ActivityHelmetConnectionGuide.EXTRA_HELMET_MODE));
        ActivityHelmetConnectionGuide guidePage = open(guide, ActivityHelmetConnectionGuide.class);
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) guidePage.findViewById(R.id.tabs)).getTabCount());

        HelmetHost.joinWifi(true);
        assertEquals(ActivityHelmetFlash.class.getName(), shadowOf(connection).getNextStartedActivity().getComponent().getClassName());
        assertTrue(connection.isFinishing());
    }

    @Test
    public void liveViewShowsBatteryRecordsTakesPhotosAndReportsTheCamerasRefusal() throws Exception {
        ActivityHelmet live = openLiveView();
        await(() -> live.actionButton.isEnabled() && "85%".equals(live.batteryText.getText().toString()));
        int files = camera.files().size();

        live.actionButton.performClick();
        await(() -> live.recording && toasted(live, R.string.start_record));
        assertTrue(camera.recording);
        live.actionButton.performClick();
        await(() -> !live.recording && toasted(live, R.string.stop_record));
        live.placeHolderRight.performClick();
        live.actionButton.performClick();
        await(() -> toasted(live, R.string.taking_photo_success));
        assertEquals(files + 2, camera.files().size());

        camera.sdCard = false;
        live.actionButton.performClick();
        await(() -> toasted(live, R.string.taking_photo_fail));
        assertTrue(live.actionButton.isEnabled());
    }

    @Test
    public void liveViewWhoseStreamDoesNotAnswerAsksForTheStatusAgain() {
        camera.stop();
        ActivityHelmet live = openLiveView();
        // the status and battery requests fail, the player reports its error and the status is asked again
        await(() -> ShadowToast.shownToastCount() == 3);
        WelcomeTest.idle(1000);
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(toasted(live, R.string.helmet_network_error));
        assertFalse(live.progressDialog.isShowing());
    }
}
