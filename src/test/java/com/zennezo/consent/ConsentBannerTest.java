/*
 * Runs the real sign-up and launcher flow against a local backend kept in a temporary folder, then
 * inspects MainActivity's consent dialogs and Me tab. signUp must run before startMain, since the
 * launcher routes to MainActivity only after registration has finished with RESULT_OK. Two helpers
 * drive the Robolectric main looper in 100 ms steps: idle runs for a fixed time, and waitFor runs
 * until a condition holds or 20 seconds of wall time pass. The badge tests read the alpha of a
 * layer in a tab icon, where 255 means shown and 0 means absent or hidden.
 */
package com.zennezo.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.qualalia.view.R;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.account.AccountUtil;
import app.consent.ConsentStateFactory;
import app.consent.ConsentStore;
import app.consent3.ConsentManager;
import app.tracking4.NullSessionFactory;
import app.tracking4.SnowplowTracker;
import backend.BackendServer;

/**
 * A new user's main screen asks for the privacy choices; until then the events carry no user context
 * and crash reports and performance data are off. "Accept all" grants every consent (the audience
 * measurement, crash reporting and performance listeners turn on), and the next start asks no more.
 * The Me tab's privacy choices open the preference centre, where a choice per purpose is kept. The Me tab's
 * badge shows while her profile has steps left.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentBannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can read the events the backend stored.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void acceptAllOnTheBannerGrantsTheConsentsAndIsKept() throws Exception {
        signUp();
        MainActivity main = startMain();
        // Waiting for the dialog also proves the banner is shown on this first start.
        AlertDialog banner = waitForDialog();
        // Until the user's choice, the events carry no user context.
        assertSame(NullSessionFactory.instance, SnowplowTracker.getProvider(app, "UserContextProvider"));
        assertFalse("crash reports", FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertFalse("performance", FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        banner.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("audience measurement", Boolean.TRUE, ConsentStateFactory.create(app).getConsent(1));
        assertEquals("crash reporting", Boolean.TRUE, ConsentStateFactory.create(app).getConsent(3));
        assertNotSame("the user context after consent", NullSessionFactory.instance,
                SnowplowTracker.getProvider(app, "UserContextProvider"));
        assertTrue("crash reports", FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertTrue("performance", FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        main.finish();

        // Counts the dialogs shown so far, so the loop below checks only the ones shown after the
        // restart.
        int shown = ShadowDialog.getShownDialogs().size();
        startMain();
        idle(4000);
        // With 3 dialogs before the restart and 5 after, only indices 3 and 4 are checked. Dialogs
        // of other types may show; an AlertDialog fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertTrue("the banner shows again", !(dialog instanceof AlertDialog));
        }
        // After her choice, the events name the member.
        String uid = AccountUtil.getProfile(app).getUserUid();
        // Polls the backend's stored events for the uid as it appears in JSON; waitFor fails after
        // 20 s if it never appears.
        waitFor(() -> backend.store.list("events").toString().contains("\"uid\":\"" + uid + "\""));
    }

    @Test
    public void privacyChoicesOfTheMeTabKeepAChoicePerPurpose() throws Exception {
        signUp();
        MainActivity main = startMain();
        waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        // Opens the Me tab, whose layout holds the privacy choices button.
        main.findViewById(R.id.bb_menu_consent).performClick();
        idle(2000);
        View choices = main.findViewById(R.id.privacy_choices_button);
        waitFor(choices::isEnabled); // while the consent SDK is ready
        choices.performClick();
        AlertDialog centre = waitForDialog();
        idle(500); // its list is laid out: a row shows its purpose's saved choice
        // The row to toggle is found by its value, the second consent group id, rather than by
        // position.
        String comScore = ConsentManager.Companion.getConsentGroupIds().get(1);
        ListView purposes = centre.getListView();
        for (int i = 0; i < purposes.getCount(); i++) {
            if (comScore.equals(purposes.getItemAtPosition(i))) {
                // Clicking a row flips its check, so the row is clicked only once, in its single
                // matching position.
                purposes.performItemClick(purposes.getChildAt(i), i, i); // audience measurement off
            }
        }
        // The positive button saves the choices, which the reads below then see.
        centre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("audience measurement", Boolean.FALSE, ConsentStateFactory.create(app).getConsent(1));
        assertEquals("crash reporting", Boolean.TRUE, ConsentStateFactory.create(app).getConsent(3));
        // Asked first after "Accept all": that choice holds for it too.
        assertEquals("contextual segments", Boolean.TRUE, ConsentStateFactory.create(app).getConsent(6));
        main.finish();
    }

    @Test
    public void aMemberInNewYorkDoesNotSeeTheHelpLinksThatTheDoNotSellRuleGates() throws Exception {
        // A US locale: the geo-IP host places this machine's address in New York, not California.
        signUp();
        MainActivity main = startMain();
        waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        main.findViewById(R.id.bb_menu_consent).performClick();
        // Waits until the tab is inflated, so both lookups below return real views.
        waitFor(() -> main.findViewById(R.id.contact_us_button) != null);
        View communities = main.findViewById(R.id.communities_button);
        View contact = main.findViewById(R.id.contact_us_button);
        // Both links must end up GONE, not merely invisible.
        waitFor(() -> communities.getVisibility() == View.GONE && contact.getVisibility() == View.GONE);
        main.finish();
    }

    /**
     * The Me tab's icon shows the badge while the new member's profile has steps left (the store the badge reads);
     * the tools tab, whose source holds nothing, shows none.
     */
    @Test
    public void theMeTabShowsTheBadgeWhileTheProfileHasStepsLeft() throws Exception {
        signUp();
        MainActivity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.bottom_main_nav);
        // Also waits for ConsentStore products, so the badge is judged after its source has
        // loaded.
        waitFor(() -> badge(nav, R.id.bb_menu_consent) == 255 && ConsentStore.get(app).products.length > 0);
        assertEquals(0, badge(nav, R.id.bb_menu_tools));
        main.finish();
    }

    /** The bar draws its own copy of each icon: it shows the badge where the menu's icon does, and no other. */
    @Test
    public void theBarShowsTheBadgeOnlyWhereTheMenuHasIt() throws Exception {
        signUp();
        MainActivity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.bottom_main_nav);
        waitFor(() -> badge(nav, R.id.bb_menu_consent) == 255 && ConsentStore.get(app).products.length > 0);
        // Checks the bar's drawn copy against the menu icon checked in the wait above.
        assertEquals(255, shownBadge(nav, R.id.bb_menu_consent));
        assertEquals(0, shownBadge(nav, R.id.bb_menu_tools));
        assertEquals(0, shownBadge(nav, R.id.bb_menu_home));
        main.finish();
    }

    /**
     * Reads the icon view inside the bar item. Returns 0 when this copy has no badge layer, but
     * still fails if the icon is not a LayerDrawable.
     */
    private static int shownBadge(BottomNavigationView nav, int item) {
        ImageView icon = nav.findViewById(item).findViewById(R.id.navigation_bar_item_icon_view);
        Drawable dot = ((LayerDrawable) icon.getDrawable()).findDrawableByLayerId(R.id.layer_consent_indicator);
        return dot == null ? 0 : dot.getAlpha();
    }

    /**
     * Reads the menu item's own icon. Unlike shownBadge it has no null guard, so an icon without
     * the layer fails with an exception rather than returning 0.
     */
    private static int badge(BottomNavigationView nav, int item) {
        return ((LayerDrawable) nav.getMenu().findItem(item).getIcon()).findDrawableByLayerId(R.id.layer_consent_indicator).getAlpha();
    }

    /** A new user signs up from the stage picker (trying to conceive), as MainScreenTabsTest does. */
    private void signUp() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.ttc_btn).performClick();
        // The registration intent is reused to build RegisterActivity, so it starts with the
        // picker's extras.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        idle(2000);
        // The continue button is pressed only once it is visible and Host.stateFilled reports the
        // form ready.
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        // Clicking the push opt-in's title triggers the permission request read below.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        // Answers the recorded request as granted by calling onRequestPermissionsResult with its
        // own request code.
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(register::isFinishing);
        // startMain depends on this result: without RESULT_OK the launcher would not route to
        // MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    /** The launcher's start routes the signed-up user to the main screen. */
    private MainActivity startMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // Polls until StartupActivity has launched something; each intent can be taken only once.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }

    /**
     * Returns only a showing AlertDialog, so a dismissed or non-alert dialog is never returned.
     */
    private static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Accepts either a TextInputLayout wrapper or a plain TextView under the given id.
     */
    private static void type(Activity activity, int id, String text) {
        android.view.View field = activity.findViewById(id);
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    private static void idle(long ms) throws InterruptedException {
        // Each step advances looper time by 100 ms and sleeps 20 ms of real time so background
        // threads can run. idle(1000) is 10 steps: 1000 ms of looper time and about 200 ms of wall
        // time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall time. The condition is checked before every step, so an
        // already-true condition returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
