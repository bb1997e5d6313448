/*
 * Tests the help menu and its pages against an ApiServer started for each test, whose base URL the
 * app reads from a system property. openHelp walks the whole user path from the launcher through a
 * connected car to the help page, and open and openCategory follow each tap's started intent into
 * the next activity. await pumps the main looper between sleeps until a page's request has come
 * back. Failures come either from the server's maintenance flag, which gives a reply whose code is
 * not 200, or from pointing the base URL at a path the server does not serve and switching it back
 * before reload.
 */
package com.bralevan.app.android.selfbalancingcar.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityChooseDevice;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.ActivityWelcome;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.FragmentMainDeviceHelpSoftwareVersion;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.activity.ActivityDeviceMain;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceHelp;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceHelpFaq;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceHelpFaqDetail;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceHelpService;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment.FragmentMainDeviceHelpVideoGuide;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.discover.ActivityDiscoverDetail;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.dialog.WechatDownloadDialog;
import app.util.AppEnvironment;
import app.util.UserPrefs;
import menu.MenuItem;
import stubs.ApiServer;
import stubs.Vehicle;

/** The help menu and its pages, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * A fresh server for each test; its requests list records what the app asked for and is read
     * under its lock in requested.
     */
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = new ApiServer();
        // Set before any page is built so every request reaches this server.
        System.setProperty(AppEnvironment.PROP_BASE_URL, api.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared first so no later test is left with the stopped server's URL.
        System.clearProperty(AppEnvironment.PROP_BASE_URL);
        api.stop();
    }

    /**
     * The help menu as a user reaches it: the launcher, the device picker's car tile, the car found and
     * connected, the dashboard's menu button, the drawer's help item.
     */
    private static FragmentMainDeviceHelp openHelp() {
        // With privacy already agreed there is no first-run dialog, so after six idle seconds the
        // splash goes straight to the picker.
        UserPrefs.getInstance().setPrivacyAgreed();
        Vehicle vehicle = CarHost.start();
        ActivityWelcome welcome = WelcomeTest.launch();
        WelcomeTest.idle(6000);
        ActivityChooseDevice picker = Robolectric.buildActivity(ActivityChooseDevice.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        ActivityDeviceMain main = open(picker, picker.findViewById(R.id.layout_car), ActivityDeviceMain.class);
        // The car has to be connected before the dashboard's menu drawer is used.
        CarHost.connect(main, vehicle);

        DrawerLayout drawer = CarHost.openDrawer(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        GridView menu = main.findViewById(R.id.gridview);
        int help = 0;
        // Finds the help item by its title instead of a fixed position; if no item had that title,
        // the adapter lookup would run past the end and throw.
        while (!main.getString(R.string.slider_menu_help).equals(((MenuItem) menu.getAdapter().getItem(help)).getTitle())) {
            help++;
        }
        menu.performItemClick(menu.getChildAt(help), help, help);
        CarHost.idle(1000); // the item's click animation, then the page opens
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentMainDeviceHelp.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FragmentMainDeviceHelp.class, intent).setup().get();
    }

    /** Taps the view and opens the page it started. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) {
        view.performClick();
        // The started intent is checked against the expected class before the page is built, so a
        // wrong screen fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets a page's request run on its io thread and its answer land on the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds. The sleep comes first because the
        // request thread needs time before there is anything to deliver.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean requested(String endpoint) {
        // The server's threads add to this list while the test reads it, hence the lock.
        synchronized (api.requests) {
            return api.requests.stream().anyMatch(r -> r.endpoint.equals(endpoint));
        }
    }

    @Test
    public void appVersionPageShowsTheInstalledVersion() {
        FragmentMainDeviceHelp help = openHelp();
        FragmentMainDeviceHelpSoftwareVersion page = open(help, help.appVersionLayout, FragmentMainDeviceHelpSoftwareVersion.class);
        assertEquals("V1.0", ((TextView) page.findViewById(R.id.tv_current_version)).getText().toString());
        // The icon is 30% of the screen width, truncated by the cast; a 1080-pixel width gives
        // 324.
        assertEquals((int) (page.screenWidth * 0.3f), page.findViewById(R.id.iv_icon).getLayoutParams().width);
    }

    @Test
    public void videoGuideListsTheServersVideosWithThumbnailsAndOpensOne() throws Exception {
        FragmentMainDeviceHelp help = openHelp();
        FragmentMainDeviceHelpVideoGuide page = open(help, help.videoGuideLayout, FragmentMainDeviceHelpVideoGuide.class);
        await(() -> page.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, page.errorLayout.getVisibility());
        // The server lists two videos; row 1 is the charging video.
        assertEquals(2, page.videoList.getAdapter().getCount());
        View row = page.videoList.getAdapter().getView(1, null, page.videoList);
        assertEquals("Charging the battery", text(row, R.id.tv_des));
        // Each thumbnail is fetched with its own request, so the endpoint showing up proves the
        // row asked for its image.
        await(() -> requested("files/techsupport/video-charging.png"));

        row.findViewById(R.id.iv_video).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityDiscoverDetail.class.getName(), video.getComponent().getClassName());
        // The video link is the base URL plus the file's path.
        assertEquals(api.baseUrl() + "files/techsupport/video-charging.html", video.getStringExtra("url"));
        assertEquals("Charging the battery", video.getStringExtra("title"));
    }

    @Test
    public void faqCategoryOpensItsQuestionsAndAnEmptyCategoryShowsNone() throws Exception {
        FragmentMainDeviceHelp help = openHelp();
        FragmentMainDeviceHelpFaq faq = open(help, help.faqLayout, FragmentMainDeviceHelpFaq.class);
        await(() -> faq.gridView.getAdapter() != null);
        assertEquals(3, faq.gridView.getAdapter().getCount());
        assertEquals("Battery and charging", text(faq.gridView.getAdapter().getView(1, null, faq.gridView), R.id.tv_item));

        FragmentMainDeviceHelpFaqDetail detail = openCategory(faq, 1);
        await(() -> detail.faqList.getAdapter() != null);
        assertEquals("Battery and charging", detail.titleView.getText().toString());
        // The last request shows that the category at position 1 is asked for with categoriesId
        // "2".
        assertEquals("2", api.requests.get(api.requests.size() - 1).params.get("categoriesId"));
        assertEquals(2, detail.faqList.getAdapter().getCount());
        View row = detail.faqList.getAdapter().getView(0, null, detail.faqList);
        assertEquals("How long does a full charge take?", text(row, R.id.question_text));
        assertEquals("About three hours with the charger that came with the car.", text(row, R.id.answer_text));

        FragmentMainDeviceHelpFaqDetail empty = openCategory(faq, 2);
        await(() -> empty.faqList.getAdapter() != null);
        // A category with no questions shows an empty list, not the error layout.
        assertEquals(0, empty.faqList.getAdapter().getCount());
        assertEquals(View.GONE, empty.errorLayout.getVisibility());
    }

    private static FragmentMainDeviceHelpFaqDetail openCategory(FragmentMainDeviceHelpFaq faq, int position) {
        // A null view is enough because the grid's click handler only reads the position.
        faq.gridView.performItemClick(null, position, position);
        Intent intent = shadowOf(faq).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentMainDeviceHelpFaqDetail.class, intent).setup().get();
    }

    @Test
    public void aReplyWhoseCodeIsNot200ShowsTheErrorLayout() throws Exception {
        api.maintenance = true;
        FragmentMainDeviceHelp help = openHelp();
        FragmentMainDeviceHelpVideoGuide videos = open(help, help.videoGuideLayout, FragmentMainDeviceHelpVideoGuide.class);
        await(() -> videos.errorLayout.getVisibility() == View.VISIBLE);
        // The adapter is set but empty, and a network_error toast follows.
        assertEquals(0, videos.videoList.getAdapter().getCount());
        assertEquals(videos.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        FragmentMainDeviceHelpFaq faq = open(help, help.faqLayout, FragmentMainDeviceHelpFaq.class);
        await(() -> faq.networkErrorLayout.getVisibility() == View.VISIBLE);
        // The FAQ page never gets an adapter when the reply fails.
        assertNull(faq.gridView.getAdapter());
    }

    @Test
    public void aFailedRequestShowsTheErrorLayoutAndReloadAsksAgain() throws Exception {
        // A path under the same server that it does not serve, so requests to it fail.
        String down = api.baseUrl() + "missing/";
        System.setProperty(AppEnvironment.PROP_BASE_URL, down);
        FragmentMainDeviceHelp help = openHelp();
        FragmentMainDeviceHelpFaq faq = open(help, help.faqLayout, FragmentMainDeviceHelpFaq.class);
        await(() -> faq.networkErrorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, faq.progressBar.getVisibility());
        System.setProperty(AppEnvironment.PROP_BASE_URL, api.baseUrl());
        faq.findViewById(R.id.reload_page).performClick();
        // Reload shows the spinner right away, before its request returns.
        assertEquals(View.VISIBLE, faq.progressBar.getVisibility());
        await(() -> faq.gridView.getAdapter() != null);
        assertEquals(View.GONE, faq.networkErrorLayout.getVisibility());

        // Each page reads the base URL when it sends its request, so switching the property
        // between opening and reloading steers that page's request.
        System.setProperty(AppEnvironment.PROP_BASE_URL, down);
        FragmentMainDeviceHelpVideoGuide videos = open(help, help.videoGuideLayout, FragmentMainDeviceHelpVideoGuide.class);
        await(() -> videos.errorLayout.getVisibility() == View.VISIBLE);
        System.setProperty(AppEnvironment.PROP_BASE_URL, api.baseUrl());
        videos.findViewById(R.id.reload_page).performClick();
        await(() -> videos.videoList.getAdapter().getCount() == 2);
        assertEquals(View.GONE, videos.errorLayout.getVisibility());

        System.setProperty(AppEnvironment.PROP_BASE_URL, down);
        // The detail page for category 0 fails first, then reloads against the working URL.
        FragmentMainDeviceHelpFaqDetail detail = openCategory(faq, 0);
        await(() -> detail.errorLayout.getVisibility() == View.VISIBLE);
        System.setProperty(AppEnvironment.PROP_BASE_URL, api.baseUrl());
        detail.findViewById(R.id.reload_page).performClick();
        await(() -> detail.faqList.getAdapter() != null);
        assertEquals(2, detail.faqList.getAdapter().getCount());
        assertEquals(View.GONE, detail.errorLayout.getVisibility());
    }

    @Test
    public void serviceAndUserManualOpenTheirPagesAndCallsDialTheNumbers() {
        FragmentMainDeviceHelp help = openHelp();
        help.userManualLayout.performClick();
        Intent manual = shadowOf(help).getNextStartedActivity();
        assertEquals(ActivityDiscoverDetail.class.getName(), manual.getComponent().getClassName());
        assertEquals(help.getString(R.string.user_manual_url), manual.getStringExtra("url"));
        assertEquals(help.getString(R.string.label_user_manual), manual.getStringExtra("title"));

        FragmentMainDeviceHelpService service = open(help, help.serviceLayout, FragmentMainDeviceHelpService.class);
        // The address row stays hidden on the service page.
        assertEquals(View.GONE, service.findViewById(R.id.layout_address).getVisibility());
        service.websiteLayout.performClick();
        Intent website = shadowOf(service).getNextStartedActivity();
        assertEquals(ActivityDiscoverDetail.class.getName(), website.getComponent().getClassName());
        assertEquals(service.getString(R.string.website_url), website.getStringExtra("url"));
        service.callButton.performClick();
        Intent support = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, support.getAction());
        // The call button and the hotline row dial different numbers.
        assertEquals(Uri.parse("tel:4000000001"), support.getData());
        service.hotlineLayout.performClick();
        assertEquals(Uri.parse("tel:4000000000"), shadowOf(service).getNextStartedActivity().getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery's insertImage decodes the saved file
    public void wechatQrImageIsSavedAndShownToTheGallery() throws Exception {
        FragmentMainDeviceHelp help = openHelp();
        help.wechatLayout.performClick();
        // The help page keeps the dialog it opened in wechatShare.
        WechatDownloadDialog dialog = help.wechatShare;
        assertTrue(dialog.isShowing());
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());

        // The image is saved in a folder named after the app under external storage, and exactly
        // one file must be there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), help.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        byte[] image = Files.readAllBytes(saved[0].toPath());
        assertTrue(image.length > 100 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8); // a JPEG
        // A media scanner broadcast for the saved file's Uri is what makes the image appear in the
        // gallery.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(scan ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && Uri.fromFile(saved[0]).equals(scan.getData())));
    }
}
