/*
 * Drives the app's helmet screens under Robolectric, starting from the device picker's helmet tile
 * and checking each outcome both on screen and in the HelmetCamera's own state (its files,
 * settings and flags). Each test gets a fresh camera from HelmetHost.start in startCamera and
 * releases it in stopCamera. Tests that open the gallery keep its controller in the files field so
 * that teardown can stop it. The app's requests run on other threads and post their replies to the
 * main thread, so await alternates idling the main looper with real sleeps. Downloads and batch
 * deletes go through started services, which the tests run themselves through
 * HelmetHost.runStartedServices.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityChooseDevice;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmet;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetConnection;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetConnectionGuide;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetFlash;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetGallery;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.ActivityHelmetSetting;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.CameraMenuFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.FragmentHelmetVlcVideoPlayer;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetFileTabFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetFilesFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetFilesFragment2;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetImageFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetMenuDialog;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetSettingFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet.HelmetWifiSettingDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.popup.PopupListWindow;
import app.util.FileUtils;
import stubs.HelmetCamera;

/** The helmet jobs, from the helmet tile of the device picker, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelmetTest {

    /**
     * Camera for the current test; tests flip its flags (sdCard, settings) to steer its replies
     * and read its files and counters to check what the app sent.
     */
    private HelmetCamera camera;
    /**
     * Set only by tests that open the files page and null otherwise, so stopCamera skips the
     * gallery teardown for the other tests.
     */
    private ActivityController<ActivityHelmetGallery> files;

    @Before
    public void startCamera() throws Exception {
        // This also sets the helmet host property and binds the media player service, so it has to
        // run before any helmet screen is built.
        camera = HelmetHost.start();
    }

    @After
    public void stopCamera() throws Exception {
        if (files != null) {
            files.pause().stop().destroy(); // its lists leave the event bus, which outlives the test
        }
        // The property is cleared before the camera stops, so no later test inherits this camera's
        // host.
        HelmetHost.stop(camera);
    }

    /** Taps the helmet tile of the device picker, reached from the splash screen on the first run. */
    private static Intent tapHelmetTile() {
        Activity welcome = WelcomeTest.launch();
        // Taps the commit button of the latest dialog, the one the splash shows on a first run;
        // the splash starts the picker only after that tap, and that start is read on the next
        // line.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        ActivityChooseDevice picker = Robolectric.buildActivity(ActivityChooseDevice.class, intent).setup().get();
        picker.findViewById(R.id.layout_helmet).performClick();
        // Returns the intent instead of opening it, so each test can check which screen the tile
        // chose: the connection screen when off the helmet's Wi-Fi, or the flash page when on it.
        return shadowOf(picker).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Returns only the activity; use start instead when the controller is needed later for
        // lifecycle steps.
        return start(intent, type).get();
    }

    private static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
        // Fails at once if the app started a different screen than expected, rather than building
        // the wrong activity and failing later on a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the live view from the helmet tile while on the helmet's Wi-Fi, through the flash page. */
    private static ActivityHelmet openLiveView() {
        // Must come before the tile is tapped, because the tile's choice of screen depends on the
        // Wi-Fi state; the joined network's gateway is where HelmetHost placed the camera.
        HelmetHost.joinWifi(true);
        ActivityHelmetFlash flash = open(tapHelmetTile(), ActivityHelmetFlash.class);
        // Lets two seconds of main-looper time pass so the flash page starts the live view, whose
        // intent is read next.
        WelcomeTest.idle(2000);
        return open(shadowOf(flash).getNextStartedActivity(), ActivityHelmet.class);
    }

    /** Lets the app's background requests and the replies posted to the main thread run until done. */
    private static void await(BooleanSupplier done) {
        // At most 200 rounds of 20 ms, about four seconds of real time, ending early once done
        // holds. Idling first delivers replies already posted, and the sleep gives the request
        // threads time to send more.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a timeout fails here instead of letting the test go
        // on with stale state.
        assertTrue(done.getAsBoolean());
    }

    private static boolean toasted(Activity activity, int text) {
        // Only the latest toast is compared, so a condition built on it holds only until another
        // toast replaces it; waiting for stop_record after start_record works because each click's
        // toast replaces the one before.
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first idle lets the pending fragment transaction commit so that findFragmentByTag can
     * see the "DialogHelmet" child; the second idle runs whatever the button click posted.
     */
    private static void confirm(Fragment host) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("DialogHelmet");
        dialog.getDialog().findViewById(R.id.dialog_button_one).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutHelmetWifiTheConnectionScreenGuidesAndJoiningOpensTheFlashPage() {
        // Wi-Fi has not been joined yet, so the tile must lead to the connection screen, which
        // open asserts.
        ActivityHelmetConnection connection = open(tapHelmetTile(), ActivityHelmetConnection.class);
        connection.findViewById(R.id.btn_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Here the dialog sits in the activity's own fragment manager, not in a fragment's child
        // manager, so confirm does not apply.
        DialogFragment dialog = (DialogFragment) connection.getSupportFragmentManager().findFragmentByTag("DialogHelmet");
        dialog.getDialog().findViewById(R.id.dialog_button_one).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(connection).getNextStartedActivity().getAction());

        connection.findViewById(R.id.connect_guide).performClick();
        assertEquals(View.VISIBLE, connection.findViewById(R.id.choose_helmet).getVisibility());
        // Choosing the C6 model passes "C6" as the guide's mode extra, which decides the pictures
        // shown.
        connection.findViewById(R.id.helmet_c6).performClick();
        Intent guide = shadowOf(connection).getNextStartedActivity();
        assertEquals("C6", guide.getStringExtra(ActivityHelmetConnectionGuide.EXTRA_HELMET_MODE));
        ActivityHelmetConnectionGuide guidePage = open(guide, ActivityHelmetConnectionGuide.class);
        assertEquals(2, ((TabLayout) guidePage.findViewById(R.id.tabs)).getTabCount());
        ImageView picture = guidePage.findViewById(R.id.img); // a guide picture shows whole, as tall as its page allows
        await(() -> picture.getDrawable() != null);
        Drawable shown = picture.getDrawable(), art = guidePage.getDrawable(R.drawable.wifi_guide_0_c6);
        // Checks the aspect ratio: expected width is art width times shown height over art height.
        // For example, art 400×300 shown 600 tall gives 800 wide; the delta of 1 absorbs integer
        // rounding.
        assertEquals(art.getIntrinsicWidth() * shown.getIntrinsicHeight() / art.getIntrinsicHeight(), shown.getIntrinsicWidth(), 1);
        // The picture takes the pager's height less equal margins above and below, which is why
        // its top offset counts twice.
        assertEquals(guidePage.findViewById(R.id.innerViewPager).getHeight() - 2 * picture.getTop(), shown.getIntrinsicHeight());

        // Joining sends the connectivity broadcast while the connection screen is open; the screen
        // answers by starting the flash page and finishing itself.
        HelmetHost.joinWifi(true);
        assertEquals(ActivityHelmetFlash.class.getName(), shadowOf(connection).getNextStartedActivity().getComponent().getClassName());
        assertTrue(connection.isFinishing());
    }

    @Test
    public void liveViewShowsBatteryRecordsTakesPhotosAndReportsTheCamerasRefusal() throws Exception {
        ActivityHelmet live = openLiveView();
        // The enabled action button marks that the camera's status reply arrived, and "85%" is the
        // battery text the test waits to see.
        await(() -> live.actionButton.isEnabled() && "85%".equals(live.batteryText.getText().toString()));
        // The count is taken first so the check below is relative: one recording plus one photo
        // adds two files.
        int files = camera.files().size();

        live.actionButton.performClick();
        await(() -> live.recording && toasted(live, R.string.start_record));
        assertTrue(camera.recording);
        live.actionButton.performClick();
        await(() -> !live.recording && toasted(live, R.string.stop_record));
        // The right placeholder switches the action button from recording to photos, as the photo
        // toast that follows shows.
        live.placeHolderRight.performClick();
        live.actionButton.performClick();
        await(() -> toasted(live, R.string.taking_photo_success));
        assertEquals(files + 2, camera.files().size());

        // With no SD card the camera refuses the photo; the button must be enabled again
        // afterwards so the user can retry.
        camera.sdCard = false;
        live.actionButton.performClick();
        await(() -> toasted(live, R.string.taking_photo_fail));
        assertTrue(live.actionButton.isEnabled());
    }

    @Test
    public void liveViewWhoseStreamDoesNotAnswerAsksForTheStatusAgain() throws Exception {
        // The camera stops before the live view opens, so every request to the helmet host fails.
        camera.stop();
        ActivityHelmet live = openLiveView();
        // the status and battery requests fail, the player reports its error and the status is asked again
        await(() -> ShadowToast.shownToastCount() == 3);
        // One more second without a fourth toast shows that the repeated status request does not
        // keep repeating.
        WelcomeTest.idle(1000);
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(toasted(live, R.string.helmet_network_error));
        // The progress dialog must not be left up after the failures.
        assertFalse(live.progressDialog.isShowing());
    }

    /** Opens the files from the live view and waits for the first page of the all and photo tabs. */
    private ActivityHelmetGallery openFiles() {
        ActivityHelmet live = openLiveView();
        // Waits until the live view has its status before leaving it for the gallery.
        await(() -> live.actionButton.isEnabled());
        live.galleryButton.performClick();
        // Kept in the files field so stopCamera can destroy the gallery and take its lists off the
        // event bus.
        files = start(shadowOf(live).getNextStartedActivity(), ActivityHelmetGallery.class);
        ActivityHelmetGallery gallery = files.get();
        // Tab 0 lists all files and tab 1 photos. Tab 2 exists only once a neighbouring page is
        // selected, which is why later tests wait for it to be non-null.
        await(() -> !tab(gallery, 0).loading && !tab(gallery, 1).loading);
        return gallery;
    }

    private static HelmetFilesFragment2 tab(ActivityHelmetGallery gallery, int format) {
        // Finds a tab by its format field, not by its position, and returns null when that tab's
        // fragment has not been created yet; callers rely on that null inside their await
        // conditions.
        Fragment tabs = gallery.getSupportFragmentManager().findFragmentByTag(HelmetFileTabFragment.TAG);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (((HelmetFilesFragment2) f).format == format) {
                return (HelmetFilesFragment2) f;
            }
        }
        return null;
    }

    private static void tap(HelmetFilesFragment2 tab, int position) {
        // Scrolls and lets 200 ms pass first so the row is laid out, because
        // findViewHolderForAdapterPosition gives null for a row that is not bound.
        tab.recyclerView.scrollToPosition(position);
        WelcomeTest.idle(200);
        tab.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a file of a tab and returns the page that shows it. */
    private static Fragment openFile(ActivityHelmetGallery gallery, int format, int position) {
        tap(tab(gallery, format), position);
        // The file page is the first child of the pager fragment that opens over the tabs.
        HelmetFilesFragment pager = (HelmetFilesFragment) gallery.getSupportFragmentManager().findFragmentByTag(HelmetFilesFragment.TAG);
        return pager.getChildFragmentManager().getFragments().get(0);
    }

    /** Picks an entry of the page's "more" menu: 0 downloads, 1 deletes. */
    private static void more(Fragment page, int item) {
        page.getView().findViewById(R.id.action_bar_button_more).performClick();
        // The menu is read back as the latest popup window Robolectric recorded; the item index
        // serves as both position and id.
        PopupListWindow menu = (PopupListWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.listView.performItemClick(null, item, item);
    }

    @Test
    @Config(qualifiers = "h1600dp") // a screen tall enough to show the last file whole
    public void filesListThreeTabsInPagesAndEndOnTheLastShortPage() {
        ActivityHelmetGallery gallery = openFiles();
        HelmetFilesFragment2 all = tab(gallery, 0);
        // A first page of 24 that does not end the list, so more remain on the card.
        assertEquals(24, all.adapter.getItemCount());
        assertFalse(all.loadOver);
        // The photo tab's first page came back with 22, short of 24, so that tab ends at once and
        // says load_over.
        assertEquals(22, tab(gallery, 1).adapter.getItemCount());
        assertTrue(tab(gallery, 1).loadOver);
        assertEquals(gallery.getString(R.string.load_over), tab(gallery, 1).loadTextView.getText().toString());

        all.recyclerView.smoothScrollBy(0, 10000); // the user flings the list to its end
        // Two seconds let the fling reach the end of the list, which asks for the next page.
        WelcomeTest.idle(2000);
        await(() -> all.loadOver);
        // 26 is the first 24 plus a last page of 2, short of a full page, which sets loadOver.
        assertEquals(26, all.adapter.getItemCount());
        assertEquals(gallery.getString(R.string.load_over), all.loadTextView.getText().toString());
    }

    @Test
    public void checkModeDeletesTheSelectedFilesInOneBatch() throws Exception {
        ActivityHelmetGallery gallery = openFiles();
        HelmetFilesFragment2 all = tab(gallery, 0);
        ((HelmetFileTabFragment) gallery.getSupportFragmentManager().findFragmentByTag(HelmetFileTabFragment.TAG)).optionToggle.performClick();
        tap(all, 0);
        // Rows 0 and 5 of the all tab hold CLIP0001.MP4 and IMG0002.JPG, the files the last
        // assertion expects gone.
        tap(all, 5);
        assertEquals("(2)", all.deleteLabel.getText().toString());
        all.deleteLayout.performClick();
        confirm(all);
        // The batch delete runs in a started service, which only runs when the test runs it here.
        HelmetHost.runStartedServices();
        // 24 listed less the 2 deleted leaves 22, and check mode must end after the batch.
        await(() -> all.adapter.getItemCount() == 22 && !all.adapter.isCheckMode());
        // 26 files on the card less 2 leaves 24.
        assertEquals(24, camera.files().size());
        assertFalse(camera.files().contains("/SD/DCIM/CLIP0001.MP4") || camera.files().contains("/SD/DCIM/IMG0002.JPG"));
    }

    @Test
    public void imagePageDownloadsItsFileAndDeletesItFromTheCameraAndFromEveryTab() throws Exception {
        ActivityHelmetGallery gallery = openFiles();
        // Row 4 of the all tab holds IMG0001.JPG.
        HelmetImageFragment page = (HelmetImageFragment) openFile(gallery, 0, 4);
        assertEquals("/SD/DCIM/IMG0001.JPG", page.helmetFile.getId());
        await(() -> page.progressBar.getVisibility() == View.GONE && page.photoView.getDrawable() != null);

        more(page, 0);
        HelmetHost.runStartedServices();
        await(() -> gallery.getString(R.string.download_success, "IMG0001.JPG").equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded copy must match the card's file byte for byte.
        assertArrayEquals(Files.readAllBytes(camera.sd.resolve("SD/DCIM/IMG0001.JPG")), Files.readAllBytes(FileUtils.getAppFile("IMG0001.JPG").toPath()));
        NotificationManager notifications = (NotificationManager) gallery.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The saved intent behind the notification's tap tells which Uri the tap opens.
        Uri saved = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent().getData();
        assertEquals("content", saved.getScheme()); // a file:// Uri may not leave the app: its tap opens the file through the provider
        assertArrayEquals(Files.readAllBytes(FileUtils.getAppFile("IMG0001.JPG").toPath()), gallery.getContentResolver().openInputStream(saved).readAllBytes());

        more(page, 1);
        confirm(page);
        await(() -> toasted(gallery, R.string.delete_ok));
        assertFalse(camera.files().contains("/SD/DCIM/IMG0001.JPG"));
        // In the all tab the file is removed in place: IMG0002.JPG moves up into row 4.
        assertEquals("/SD/DCIM/IMG0002.JPG", tab(gallery, 0).helmetFiles.get(4).getId());
        // The photo tab reloads instead. Its rows began at IMG0001.JPG with IMG0005.JPG at row 4,
        // so once IMG0001.JPG is gone, row 4 holds IMG0006.JPG.
        await(() -> !tab(gallery, 1).loading && "/SD/DCIM/IMG0006.JPG".equals(tab(gallery, 1).helmetFiles.get(4).getId()));
    }

    private static List<String> ids(List<HelmetFile> files) {
        // Lists are compared by id strings, not by HelmetFile equality.
        return files.stream().map(HelmetFile::getId).collect(Collectors.toList());
    }

    @Test
    public void aFilePageClosingLeavesTheListsUnderItAsTheyWereLessTheFileItDeleted() throws Exception {
        ActivityHelmetGallery gallery = openFiles();
        ((HelmetFileTabFragment) gallery.getSupportFragmentManager().findFragmentByTag(HelmetFileTabFragment.TAG)).viewPager.setCurrentItem(1);
        await(() -> tab(gallery, 2) != null && tab(gallery, 2).loadOver);
        HelmetFilesFragment2 photos = tab(gallery, 1);
        HelmetImageFragment deleted = (HelmetImageFragment) openFile(gallery, 1, 4);
        assertEquals("/SD/DCIM/IMG0005.JPG", deleted.helmetFile.getId());
        more(deleted, 1);
        confirm(deleted);
        // After deleting, the file page closes itself, which removes the pager fragment.
        await(() -> gallery.getSupportFragmentManager().findFragmentByTag(HelmetFilesFragment.TAG) == null);
        WelcomeTest.idle(1000);

        // 22 photos less the deleted one leaves 21, and the tab's list and its adapter must agree.
        assertEquals(21, photos.helmetFiles.size());
        assertEquals(ids(photos.helmetFiles), ids(photos.adapter.files));
        assertFalse(ids(photos.helmetFiles).contains("/SD/DCIM/IMG0005.JPG"));
        // Deleting a photo leaves the video tab's 4 files untouched.
        assertEquals(4, tab(gallery, 2).helmetFiles.size());
        HelmetFilesFragment2 all = tab(gallery, 0); // the other tabs list what the card holds
        await(() -> !all.loading && ids(all.adapter.files).equals(ids(all.helmetFiles)));
        // The all tab reloads from the card, so its ids equal the card's first 24.
        assertEquals(camera.files().subList(0, 24), ids(all.helmetFiles));
        files.pause().stop().restart().resume(); // Home, then back to the app
        await(() -> !all.loading && !photos.loading);
        assertEquals(camera.files().subList(0, 24), ids(all.adapter.files));
        assertEquals(ids(all.adapter.files), ids(all.helmetFiles));
        assertEquals(21, photos.adapter.getItemCount());
        assertEquals(ids(photos.adapter.files), ids(photos.helmetFiles));
        // With IMG0005.JPG gone, row 4 of the photo tab now opens IMG0006.JPG.
        HelmetImageFragment page = (HelmetImageFragment) openFile(gallery, 1, 4);
        assertEquals("/SD/DCIM/IMG0006.JPG", page.helmetFile.getId());
        // Back closes the page without deleting anything, so the lists under it must stay the
        // same.
        page.getView().findViewById(R.id.action_bar_button_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ids(photos.helmetFiles), ids(photos.adapter.files));
        assertEquals("/SD/DCIM/IMG0007.JPG", ((HelmetImageFragment) openFile(gallery, 1, 5)).helmetFile.getId());
    }

    @Test
    public void videoPagePlaysItsFileFailsToDownloadWithoutTheCardAndDeletesIt() throws Exception {
        ActivityHelmetGallery gallery = openFiles();
        ((HelmetFileTabFragment) gallery.getSupportFragmentManager().findFragmentByTag(HelmetFileTabFragment.TAG)).viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> tab(gallery, 2) != null && tab(gallery, 2).loadOver);
        FragmentHelmetVlcVideoPlayer page = (FragmentHelmetVlcVideoPlayer) openFile(gallery, 2, 0);
        // A non-null playerService shows the page bound the media player service that HelmetHost
        // registered.
        await(() -> page.progressBar.getVisibility() == View.GONE && page.playerService != null);
        assertEquals("CLIP0001.MP4", ((TextView) page.getView().findViewById(R.id.action_bar_title)).getText().toString());

        // Without the card the download fails, and no partial file may remain in the app's
        // storage.
        camera.sdCard = false;
        more(page, 0);
        HelmetHost.runStartedServices();
        await(() -> gallery.getString(R.string.download_failed, "CLIP0001.MP4").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(FileUtils.getAppFile("CLIP0001.MP4").exists());

        // The card is put back so that the delete can succeed.
        camera.sdCard = true;
        more(page, 1);
        confirm(page);
        await(() -> toasted(gallery, R.string.delete_ok));
        assertFalse(camera.files().contains("/SD/DCIM/CLIP0001.MP4"));
        // CLIP0002.MP4 moves up into row 0, and the video page closes after deleting.
        assertEquals("/SD/DCIM/CLIP0002.MP4", tab(gallery, 2).helmetFiles.get(0).getId());
        assertTrue(gallery.getSupportFragmentManager().findFragmentByTag(HelmetFilesFragment.TAG) == null);
    }

    @Test
    public void settingsFindTheHelmetRenameItsWifiChangeTheCameraMenuSyncTheClockAndDeleteAllFiles() throws Exception {
        // The clock starts in the year 2000, so a successful sync shows as that prefix changing.
        camera.settings.put("TimeSettings", "2000$01$01$00$00$00");
        ActivityHelmet live = openLiveView();
        await(() -> live.actionButton.isEnabled());
        live.settingButton.performClick();
        ActivityHelmetSetting setting = open(shadowOf(live).getNextStartedActivity(), ActivityHelmetSetting.class);
        HelmetSettingFragment page = (HelmetSettingFragment) setting.getSupportFragmentManager().findFragmentByTag(HelmetSettingFragment.TAG);
        await(() -> page.ready);

        page.getView().findViewById(R.id.layout_helmet_find).performClick();
        // The find command must reach the camera exactly once.
        await(() -> camera.findSignals == 1);

        page.getView().findViewById(R.id.layout_wifi_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HelmetWifiSettingDialog wifi = (HelmetWifiSettingDialog) page.getChildFragmentManager().findFragmentByTag(HelmetWifiSettingDialog.TAG);
        wifi.wifiNameEdit.setText("MY-HELMET");
        wifi.oldPasswordEdit.setText("12345678");
        wifi.newPasswordEdit.setText("abcdefgh");
        wifi.confirmPasswordEdit.setText("abcdefgh");
        wifi.getDialog().findViewById(R.id.dialog_button_one).performClick();
        // The confirm dialog appears only after the camera has answered, so the test waits for it.
        await(() -> wifi.getChildFragmentManager().findFragmentByTag("DialogHelmet") != null);
        confirm(wifi);
        assertEquals("MY-HELMET", camera.settings.get("Net.WIFI_AP.SSID"));
        // Both the camera and the settings page must hold the new name, and the page the new
        // password.
        assertEquals("MY-HELMET", page.wifiName);
        assertEquals("abcdefgh", page.wifiPassword);
        // After renaming, the app sends the user to the wireless settings to join under the new
        // name.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());

        page.getView().findViewById(R.id.layout_camera_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CameraMenuFragment menu = (CameraMenuFragment) setting.getSupportFragmentManager().findFragmentByTag(CameraMenuFragment.TAG);
        TextView resolution = menu.getView().findViewById(R.id.value_video_resolution);
        // The resolution value stays empty until the camera's menu has been read.
        await(() -> resolution.getText().length() > 0);
        menu.getView().findViewById(R.id.layout_video_resolution).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HelmetMenuDialog choice = (HelmetMenuDialog) menu.getChildFragmentManager().findFragmentByTag(HelmetMenuDialog.TAG);
        CarHost.tap(choice.optionList.getChildAt(1)); // a finger on the row "720P 60fps"
        choice.confirmButton.performClick();
        await(() -> "720P 60fps".equals(resolution.getText().toString()));
        // The row's label and the camera's stored value differ; the app converts one into the
        // other.
        assertEquals("720P60", camera.settings.get("Camera.Menu.VideoRes"));
        menu.getView().findViewById(R.id.layout_sync_time).performClick();
        await(() -> toasted(setting, R.string.command_succeeded) && !camera.settings.get("TimeSettings").startsWith("2000"));

        // Removing deletes every file on the card, so the list below must be empty.
        page.getView().findViewById(R.id.layout_helmet_remove).performClick();
        confirm(page);
        await(() -> toasted(setting, R.string.delete_ok));
        assertTrue(camera.files().isEmpty());
        live.galleryButton.performClick(); // the files page then lists none
        files = start(shadowOf(live).getNextStartedActivity(), ActivityHelmetGallery.class);
        ActivityHelmetGallery gallery = files.get();
        // An empty card ends the list at once, with load_over and no rows.
        await(() -> tab(gallery, 0).loadOver);
        assertEquals(0, tab(gallery, 0).adapter.getItemCount());
        assertEquals(gallery.getString(R.string.load_over), tab(gallery, 0).loadTextView.getText().toString());
    }
}
