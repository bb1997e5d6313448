/*
 * Checks how the device picker opens the Flutter screens and what passes over the app's method
 * channel. Every test calls openPicker, which keeps the picker's controller for closePicker to
 * destroy after the test; openFlutterScreen then builds the screen from the picker's next started
 * intent. Calls the app sent to an engine are read back with lastSent, while callFromDart plays
 * the Dart side calling the app and returns its answer or NOT_IMPLEMENTED. Engines are looked up
 * in FlutterEngineCache by their ids, and tag texts reach the picker through readTag and its
 * foreground NFC dispatch.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static app.util.FlutterEngineManager.CHANNEL_NAME;
import static app.util.FlutterEngineManager.HOME_ENGINE_ID;
import static app.util.FlutterEngineManager.MASK_HOME_ENGINE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.provider.Settings;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityChooseDevice;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityWelcome;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.MainFlutterActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.util.UserPrefs;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The Flutter screens, reached from the device picker's tiles and NFC tags, and their channel. */
@RunWith(RobolectricTestRunner.class)
public class FlutterTest {

    /**
     * A marker no success result can equal, so a notImplemented answer is told apart from
     * success(null) and from no answer at all.
     */
    private static final Object NOT_IMPLEMENTED = new Object();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openPicker and read by closePicker after each test, so every test must open the
     * picker or the teardown fails.
     */
    private ActivityController<ActivityChooseDevice> picker;

    @After
    public void closePicker() {
        picker.pause().stop().destroy();
    }

    private ActivityChooseDevice openPicker() {
        UserPrefs.getInstance().setPrivacyAgreed();
        ActivityWelcome welcome = WelcomeTest.launch();
        WelcomeTest.idle(3000);
        picker = Robolectric.buildActivity(ActivityChooseDevice.class, shadowOf(welcome).getNextStartedActivity()).setup();
        return picker.get();
    }

    private MainFlutterActivity openFlutterScreen() {
        // The picker's next started intent must target MainFlutterActivity before the screen is
        // built from it.
        Intent intent = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(MainFlutterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainFlutterActivity.class, intent).setup().get();
    }

    private static FlutterEngine engine(String id) {
        // Looks up an engine kept in the shared FlutterEngineCache under this id, null if none is
        // cached.
        return FlutterEngineCache.getInstance().get(id);
    }

    private static MethodCall lastSent(FlutterEngine engine, String channel) {
        List<MethodCall> calls = engine.getDartExecutor().getSentCalls(channel);
        // Returns the latest call the app sent on this channel, or null when nothing was sent yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** A call that the Dart side of the shown engine makes on the app's channel; its answer. */
    private static Object callFromDart(MainFlutterActivity screen, String method) {
        // The answer goes into a one-slot array because the inner class cannot assign a local; it
        // is read right after the call, so an answer that does not arrive during the call comes
        // back as null.
        Object[] answer = new Object[1];
        screen.provideFlutterEngine(screen).getDartExecutor().callFromDart(CHANNEL_NAME, new MethodCall(method, null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }

    /** The phone reads a tag holding this text and hands it to the activity of the foreground dispatch. */
    private void readTag(String text) {
        // The intent the picker registered for foreground dispatch is taken out of its
        // PendingIntent and copied, then given the NDEF action and a one-record text message.
        Intent dispatch = shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent()).getSavedIntent();
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", text));
        // newIntent hands the tag to the running picker, the activity that enabled the dispatch.
        picker.newIntent(new Intent(dispatch).setAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message}));
    }

    @Test
    public void maskAndRidingTilesOpenTheFlutterScreenOnTheirRoutes() {
        openPicker().findViewById(R.id.layout_smartmask).performClick();
        MainFlutterActivity screen = openFlutterScreen();
        FlutterEngine shown = screen.provideFlutterEngine(screen);
        // The route the mask engine last received on its navigation channel must come back as the
        // method name of the last call on the shown engine's app channel.
        String maskRoute = (String) lastSent(engine(MASK_HOME_ENGINE_ID), NavigationChannel.CHANNEL).arguments;
        assertEquals(maskRoute, lastSent(shown, CHANNEL_NAME).method);

        picker.get().findViewById(R.id.layout_riding).performClick();
        screen = openFlutterScreen();
        // The riding tile reuses the very same engine object and sends it home.
        assertSame(shown, screen.provideFlutterEngine(screen));
        assertEquals("home", lastSent(shown, CHANNEL_NAME).method);
    }

    @Test
    public void channelMethodsAnswerTheDartSide() {
        openPicker().findViewById(R.id.layout_riding).performClick();
        MainFlutterActivity screen = openFlutterScreen();
        // Both settings calls answer with an empty string and start the matching system settings
        // action.
        assertEquals("", callFromDart(screen, "openNFCSettings"));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("", callFromDart(screen, "openBluetoothSettings"));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // 35 is the SDK level the test runs on, and the disk space answer comes as a numeric
        // string.
        assertEquals(35, callFromDart(screen, "getSdkInt"));
        assertTrue(Long.parseLong((String) callFromDart(screen, "get_disk_space")) > 0);

        // GPS on alone is not enough: without a location permission the answer is false, and
        // granting coarse location turns it true.
        shadowOf(screen.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(false, callFromDart(screen, "isLocationAvailable"));
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(true, callFromDart(screen, "isLocationAvailable"));
    }

    @Test
    public void unknownMethodAnswersNotImplemented() {
        openPicker().findViewById(R.id.layout_riding).performClick();
        // A method the channel does not handle answers notImplemented, not success.
        assertSame(NOT_IMPLEMENTED, callFromDart(openFlutterScreen(), "openWifiSettings"));
    }

    @Test
    public void maskScreenPushesItsRouteOnceTheFirstFrameShows() {
        MaskFlutterActivity.Launcher.start(openPicker(), "/maskHome");
        // The mask screen is built from the intent the launcher started with route /maskHome, only
        // created and started, so nothing is sent yet.
        ActivityController<MaskFlutterActivity> mask = Robolectric.buildActivity(MaskFlutterActivity.class, shadowOf(picker.get()).getNextStartedActivity()).create().start();
        FlutterEngine shown = mask.get().provideFlutterEngine(mask.get());
        assertNull(lastSent(shown, CHANNEL_NAME));
        // Resuming is what sends setInitRoute with the route as its argument.
        mask.resume();
        assertEquals("setInitRoute", lastSent(shown, CHANNEL_NAME).method);
        assertEquals("/maskHome", lastSent(shown, CHANNEL_NAME).arguments);
    }

    @Test
    public void closingThePickerDestroysTheEnginesAndTheNextPickerStartsNewOnes() {
        openPicker();
        FlutterEngine home = engine(HOME_ENGINE_ID);
        FlutterEngine mask = engine(MASK_HOME_ENGINE_ID);
        // Two back presses finish the picker; destroying it must stop Dart on both cached engines.
        picker.get().onBackPressed();
        picker.get().onBackPressed();
        assertTrue(picker.get().isFinishing());
        closePicker();
        assertFalse(home.getDartExecutor().isExecutingDart());
        assertFalse(mask.getDartExecutor().isExecutingDart());

        // A new picker brings a running engine that again receives home when the riding tile opens
        // the screen.
        openPicker().findViewById(R.id.layout_riding).performClick();
        MainFlutterActivity screen = openFlutterScreen();
        FlutterEngine shown = screen.provideFlutterEngine(screen);
        assertTrue(shown.getDartExecutor().isExecutingDart());
        assertEquals("home", lastSent(shown, CHANNEL_NAME).method);
    }

    @Test
    public void nfcTagOpensItsRouteOrIsUnrecognizedAndNfcOffReadsNone() {
        // The package manager reports NFC so an adapter exists; while it is disabled the picker
        // enables no foreground dispatch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        openPicker();
        assertNull("NFC off: no foreground dispatch", shadowOf(nfc).getEnabledActivity());

        shadowOf(nfc).setEnabled(true);
        // After NFC is enabled, a pause and resume let the picker enable the dispatch.
        picker.pause().resume();
        readTag("SL3:0A1B");
        MainFlutterActivity screen = openFlutterScreen();
        // The tag text is put after nfc= in the home route sent to the screen.
        assertEquals("/home?nfc=SL3:0A1B", lastSent(screen.provideFlutterEngine(screen), CHANNEL_NAME).method);

        // The text hello is not recognized: it shows the unrecognized-tag toast and starts no
        // activity.
        readTag("hello");
        assertEquals(app.getString(R.string.unrecognized_nfc_tag), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker.get()).getNextStartedActivity());
    }
}
