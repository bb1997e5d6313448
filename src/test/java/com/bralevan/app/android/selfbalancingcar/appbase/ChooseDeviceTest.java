/*
 * Checks the device picker and the service page it opens. Each test marks privacy as agreed,
 * launches the welcome screen and lets three seconds pass so that it starts the picker, then
 * builds the picker from that started intent; the service test in turn builds the web page from
 * the intent the picker starts. Back presses are checked on both: the picker needs two to finish,
 * while the page first goes back inside its WebView.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityChooseDevice;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityWelcome;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.UserPrefs;

/** The device picker, reached from the splash screen, and the web page behind its service link. */
@RunWith(RobolectricTestRunner.class)
public class ChooseDeviceTest {

    private static ActivityChooseDevice openPicker() {
        UserPrefs.getInstance().setPrivacyAgreed();
        ActivityWelcome welcome = WelcomeTest.launch();
        WelcomeTest.idle(3000);
        // The intent the welcome screen started is replayed to build the picker, so whatever it
        // carries reaches the picker.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityChooseDevice.class, intent).setup().get();
    }

    @Test
    public void showsTilesAndBackTwiceExits() {
        ActivityChooseDevice picker = openPicker();
        // The four device tiles and the service link must all be visible.
        for (int id : new int[] {R.id.layout_car, R.id.layout_helmet, R.id.layout_smartmask, R.id.layout_riding, R.id.tvService}) {
            assertEquals(View.VISIBLE, picker.findViewById(id).getVisibility());
        }
        // The first back press only shows the quit-confirm toast and keeps the picker; the second
        // one finishes it.
        picker.onBackPressed();
        assertEquals(picker.getString(R.string.desc_quit_app_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void serviceLinkShowsThePageWithItsTitleAndBackGoesBackInThePage() {
        ActivityChooseDevice picker = openPicker();
        picker.findViewById(R.id.tvService).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // The service link starts the detail page, whose url extra is the address the WebView must
        // load.
        assertEquals(ActivityDiscoverDetail.class.getName(), intent.getComponent().getClassName());

        ActivityDiscoverDetail page = Robolectric.buildActivity(ActivityDiscoverDetail.class, intent).setup().get();
        assertEquals(picker.getString(R.string.service_and_support), ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
        // The WebView is the first child of its container, so it is reached there rather than by
        // id.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        List<String> answers = new ArrayList<>();
        // The chrome client's geolocation prompt is called by hand with a callback that records
        // origin, allow and retain as one string.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        assertTrue(answers.isEmpty()); // the page's location request asks the user first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("https://maps.example false false"), answers);

        // With history in the WebView, back goes back once inside the page and the page stays;
        // without history the action bar's back arrow finishes the page.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.findViewById(R.id.action_bar_button_back).performClick();
        assertTrue(page.isFinishing());
    }
}
