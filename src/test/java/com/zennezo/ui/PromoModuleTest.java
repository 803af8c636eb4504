/*
 * Checks that the promo module appears on a pregnant user's home and on a parent's home, and that
 * its link starts a view intent for the page. Each test writes a promo schedule into Remote Config
 * and launches the startup screen. It then builds MainActivity from the intent that startup
 * starts, waits for the home fragment's list to show the module's header and link, and clicks the
 * link. The main screen is kept in a field so teardown can finish it before the backend stops.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zennezo.abtest.FirebaseABProvider;
import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.fragment.ParentingFeedFragment;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.ui.fragment.PushOptInFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import backend.BackendServer;
import host.Host;

/**
 * The promo module on a pregnant user's home and on a parent's: Remote Config's promo schedule picks the widget, which
 * the home shows with its links (the backend's link list); a link opens its page, on the content host in the article screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoModuleTest {
    /**
     * A fresh folder for each test, passed to the backend as its root, so nothing the backend
     * writes carries into the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only when a test reaches the main screen, and null when a test fails earlier, which is
     * why teardown checks it.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        // The backend starts in this test's folder before Host.connect is run on the application.
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        // The main screen is finished before the backend stops, and this is skipped when the test
        // never built it.
        if (main != null) {
            main.finish();
        }
        // Stopped after every test, so the next test's start begins against its own folder.
        BackendServer.stopRunning();
    }

    @Test
    public void theWeeksPromoModuleShowsItsLinks() throws Exception {
        // Due in 140 days: week 20, the week the schedule names.
        RecapBannerTest.signUpPregnantDueIn(140);
        // Set before the startup screen is built, so the value is in place when the home first
        // loads. The single entry names week 20 and a date range around the present, so the week
        // decides whether the module is due.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_PROMO_MODULE_SCHEDULE,
                "{\"PromoModules\":[{\"WidgetId\":\"reads\",\"StartDate\":\"2020-01-01T00:00+0000\","
                        + "\"EndDate\":\"2100-01-01T00:00+0000\",\"Pregnancy\":{\"Weeks\":[20]}}]}"));
        // The same intent the launcher icon sends. StartupActivity picks the next screen and
        // starts it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // A one-slot array lets the lambda store the intent it polls for, since lambdas may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Polls the application's started-intent queue, and the first intent that is not null is
        // taken as the main screen's.
        Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Built from that intent, so MainActivity gets the extras and data the startup screen gave
        // it.
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        // The assertion fails with this message when waitForTimed gives false, which is the case
        // when the header never appears in the home's recycler view.
        assertTrue("no promo module", Host.waitForTimed(() -> RecapBannerTest.find(home.recyclerView, "Popular reads") != null));
        View link = RecapBannerTest.find(home.recyclerView, "Healthy eating during pregnancy");
        assertNotNull(link);

        // Drains the intents the startup and main screens already started, so the next
        // getNextStartedActivity returns only what the click starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the earlier screens' starts
        }
        link.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull("the link opened nothing", page);
        // The page opens as a plain view of its address. Only the path is compared, so the link's
        // scheme and host are not checked here.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("/pregnancy/healthy-eating", page.getData().getPath());
        // A page of the content host opens in the app's article screen.
        assertEquals(ArticleActivity.class.getName(), app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        // Built from the same intent the system would resolve, and it must show text from the
        // page's body.
        ActivityController<ArticleActivity> article = Robolectric.buildActivity(ArticleActivity.class, page).setup();
        assertTrue("the article did not show", Host.waitForTimed(() ->
                Host.shows(article.get().findViewById(com.zennezo.R.id.fragment_container), "Eat a variety of vegetables")));
        // Runs through its whole lifecycle so its loads deliver nothing after the test ends and
        // the backend stops.
        article.pause().stop().destroy();
    }

    /**
     * The parent signs up through the welcome flow, so the home becomes ParentingFeedFragment. The
     * schedule entry has an empty Parenting object instead of a week list.
     */
    @Test
    public void theParentsHomeShowsItsPromoModule() throws Exception {
        // Choosing parent on the stage picker starts registration for a result, and that request's
        // intent is used to build RegisterActivity.
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.parent_btn).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        Host.type(register, R.id.name_edit, "new.parent@example.com");
        Host.type(register, R.id.zip_code, "10001");
        // After typing, the clock is idled for 2000 ms before the continue button is checked.
        Host.idleFor(2000);
        // Continue is clicked only once the button is visible and Host.stateFilled holds for the
        // screen.
        assertTrue(Host.waitForTimed(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        assertTrue(Host.waitForTimed(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        // Clicking the opt-in fragment's title asks for a permission, which Robolectric records
        // instead of prompting.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView().findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        // The grant is delivered by hand with the recorded request code and permissions, after
        // which registration is expected to finish.
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.waitForTimed(register::isFinishing));
        // Written only after registration closes, and before the launch below reads it.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_PROMO_MODULE_SCHEDULE,
                "{\"PromoModules\":[{\"WidgetId\":\"reads\",\"StartDate\":\"2020-01-01T00:00+0000\","
                        + "\"EndDate\":\"2100-01-01T00:00+0000\",\"Parenting\":{}}]}"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof ParentingFeedFragment));
        ParentingFeedFragment home = (ParentingFeedFragment) main.getCurrentFragment();
        // The feed's recycler view and adapter can still be null when the fragment first becomes
        // current, so both are checked before the search.
        assertTrue("no promo module", Host.waitForTimed(() -> home.recyclerView != null && home.recyclerView.getAdapter() != null
                && RecapBannerTest.find(home.recyclerView, "Popular reads") != null));
        View link = RecapBannerTest.find(home.recyclerView, "Healthy eating during pregnancy");
        assertNotNull(link);
        // Same drain as in the first test, so only the click's start remains.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the earlier screens' starts
        }
        link.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull("the link opened nothing", page);
        // Only the path is checked here, while the first test covers the action and the article
        // screen.
        assertEquals("/pregnancy/healthy-eating", page.getData().getPath());
    }
}
