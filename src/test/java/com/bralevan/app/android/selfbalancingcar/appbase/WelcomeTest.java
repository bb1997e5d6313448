/*
 * Tests the launcher-started ActivityWelcome: consent through PrivacyDialog and PrivacyNextDialog,
 * the timed move to ActivityChooseDevice once consent is stored, and the background image fetched
 * from a server. launch() resolves the package's launcher intent, checks that it targets
 * ActivityWelcome and runs the screen through setup. idle() moves the main looper's clock forward
 * so countdowns can be timed. The server test points AppEnvironment.PROP_BASE_URL at an ApiServer,
 * and tearDown clears the property and stops the server so neither carries into other tests.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityChooseDevice;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityWelcome;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.PrivacyDialog;
import app.dialog.PrivacyNextDialog;
import app.util.AppEnvironment;
import app.util.UserPrefs;
import stubs.ApiServer;

/** The splash screen and the privacy dialogs, started from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Only the server test sets this; it stays null elsewhere, hence the null check in tearDown.
     */
    private ApiServer api;

    @After
    public void tearDown() {
        System.clearProperty(AppEnvironment.PROP_BASE_URL);
        if (api != null) {
            api.stop();
        }
    }

    static ActivityWelcome launch() {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the manifest's launcher activity, so the assertion
        // fails if that activity is not the welcome screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityWelcome.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityWelcome.class, intent).setup().get();
    }

    static void idle(long millis) {
        // idleFor advances the paused main looper by the given time and runs every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean wifiReceiverRegistered() {
        // The presence of a registered WiFiBroadcastReceiver is what the tests take as the
        // services having started.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof WiFiBroadcastReceiver);
    }

    @Test
    public void firstRunAgreeSavesConsentStartsServicesAndOpensPicker() {
        ActivityWelcome welcome = launch();
        // getCreatedFromResId tells which drawable resource the background was built from.
        assertEquals(R.drawable.bg_welcome, shadowOf(welcome.welcomeView.getBackground()).getCreatedFromResId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        assertFalse(wifiReceiverRegistered());
        // Five seconds is longer than the three-second countdown seen in
        // laterRunOpensPickerAfterCountdown, yet nothing may start before consent.
        idle(5000);
        assertNull("no timed navigation before consent", shadowOf(welcome).getNextStartedActivity());

        dialog.findViewById(R.id.tv_commit).performClick();

        assertTrue(UserPrefs.getInstance().isPrivacyAgreed());
        assertTrue(wifiReceiverRegistered());
        assertEquals(ActivityChooseDevice.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunOpensPickerAfterCountdown() {
        // Consent is stored before launch, so no privacy dialog is shown and the countdown runs at
        // once.
        UserPrefs.getInstance().setPrivacyAgreed();
        ActivityWelcome welcome = launch();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // After 2900 ms nothing has started; 200 ms more (3100 in all) brings the picker, so the
        // move falls between the two, matching the countdownSeconds of 3 in the failed-request
        // case.
        idle(2900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        idle(200);
        assertEquals(ActivityChooseDevice.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void serverImageReplacesTheDefaultAndAFailedRequestKeepsIt() throws Exception {
        api = new ApiServer();
        // Set before launch, so the request the screen makes goes to the local server.
        System.setProperty(AppEnvironment.PROP_BASE_URL, api.baseUrl());
        ActivityWelcome welcome = launch();
        assertTrue(CarHost.idleUntil(5000, () -> welcome.subscription.isUnsubscribed())); // the reply has landed
        // The first recorded request shows the endpoint used and the language parameter sent.
        assertEquals("discovery/getImageUrl", api.requests.get(0).endpoint);
        assertEquals("en", api.requests.get(0).params.get("language"));
        assertEquals(5, welcome.countdownSeconds); // showTime 4, plus one
        assertNotEquals(R.drawable.bg_welcome, shadowOf(welcome.welcomeView.getBackground()).getCreatedFromResId());

        // A base URL under which the request fails, so the screen must keep its default image and
        // countdown.
        System.setProperty(AppEnvironment.PROP_BASE_URL, api.baseUrl() + "missing/");
        ActivityWelcome failed = launch();
        assertTrue(CarHost.idleUntil(5000, () -> failed.subscription.isUnsubscribed()));
        // With no reply, the countdown stays at 3 and the background stays bg_welcome.
        assertEquals(3, failed.countdownSeconds);
        assertEquals(R.drawable.bg_welcome, shadowOf(failed.welcomeView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void privacyLinksOpenThePageCancelAsksAgainAndQuitCloses() {
        ActivityWelcome welcome = launch();
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        // The span's onClick is called directly, with the dialog's content view as the widget,
        // instead of locating a tap point inside the text.
        dialog.privacySpan.onClick(dialog.contentView);
        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityDiscoverDetail.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.vendor.example/app/privacy.html", page.getStringExtra("url"));
        assertEquals(welcome.getString(R.string.title_privacy), page.getStringExtra("title"));

        // Cancel hides the first dialog and shows PrivacyNextDialog, which becomes the latest
        // dialog.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        PrivacyNextDialog next = (PrivacyNextDialog) ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        next.userAgreementSpan.onClick(next.contentView);
        assertEquals("http://www.vendor.example/app/user_agreement.html", shadowOf(welcome).getNextStartedActivity().getStringExtra("url"));

        // Quit closes the second dialog and finishes the welcome screen without storing consent.
        next.findViewById(R.id.tvQuit).performClick();
        assertFalse(next.isShowing());
        assertTrue(welcome.isFinishing());
        assertFalse(UserPrefs.getInstance().isPrivacyAgreed());
    }

    @Test
    public void agreeingInTheSecondDialogOpensThePicker() {
        ActivityWelcome welcome = launch();
        // Each getLatestDialog call follows the click before it, so the second call returns
        // PrivacyNextDialog and its commit button is the one tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        assertTrue(UserPrefs.getInstance().isPrivacyAgreed());
        // The picker is built from the intent the welcome screen started; it must not finish
        // itself once consent is stored.
        Activity next = Robolectric.buildActivity(ActivityChooseDevice.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        assertFalse(next.isFinishing());
    }
}
