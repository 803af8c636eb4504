package app.tracking4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.consent3.ConsentManager;
import backend.BackendServer;
import host.Host;

/**
 * The vendor trackers follow the privacy choice per purpose. After the user's choice in the preference
 * centre, the app's events go to Firebase Analytics under its consent (analytics storage denied: the SDK
 * keeps none of them) and comScore gets the consent label cs_ucfr. Refusing the analytics and audience
 * measurement purposes keeps every later event from Firebase and labels comScore "0"; granting them lets
 * the events through and labels it "1". AppsFlyer's SDK runs while its purpose is granted: it is stopped once
 * the user refuses it, and runs again when she grants it again. Firebase is seen through a shadow of the calls
 * the app makes; comScore's core is native code that the JVM can't load, so its label is read where the tracker sets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VendorConsentTest.ShadowAnalytics.class)
public class VendorConsentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        ShadowAnalytics.consent.clear();
        ShadowAnalytics.logged.clear();
        ShadowAnalytics.kept.clear();
        AppsFlyerLib.getInstance().stop(false, app); // as in a new process: an earlier test's refusal stopped it
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void refusedAnalyticsAndAudienceMeasurementKeepTheEventsFromTheVendors() throws Exception {
        choose(false);
        assertTrue("no event kept", ShadowAnalytics.kept.isEmpty());
        assertEquals("0", ComscoreTracker.toConsentLabel(TrackingManager.comscoreTracker.userConsent));
    }

    @Test
    public void grantedAnalyticsAndAudienceMeasurementLetTheEventsThrough() throws Exception {
        choose(true);
        assertTrue("events kept", ShadowAnalytics.kept.containsAll(ShadowAnalytics.logged));
        assertEquals("1", ComscoreTracker.toConsentLabel(TrackingManager.comscoreTracker.userConsent));
    }

    @Test
    public void appsFlyerRunsWhileItsPurposeIsGrantedAndStopsWhenRefused() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(140);
        main = startMain();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog banner = (AlertDialog) ShadowDialog.getLatestDialog();
        banner.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // accept all
        Host.idleFor(1000);
        assertFalse("AppsFlyer stopped", AppsFlyerLib.getInstance().isStopped());
        main.findViewById(R.id.bb_menu_consent).performClick();
        switchAppsFlyersPurpose(); // off
        assertTrue("AppsFlyer still runs", Host.waitForTimed(AppsFlyerLib.getInstance()::isStopped));
        switchAppsFlyersPurpose(); // on again
        assertTrue("AppsFlyer stays stopped", Host.waitForTimed(() -> !AppsFlyerLib.getInstance().isStopped()));
    }

    /** The Me tab's privacy choices: AppsFlyer's purpose (SDK id 5) switched over and confirmed. */
    private void switchAppsFlyersPurpose() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        View[] choices = new View[1];
        assertTrue(Host.waitForTimed(() -> (choices[0] = main.findViewById(R.id.privacy_choices_button)) != null
                && choices[0].isEnabled())); // while the consent SDK is ready
        choices[0].performClick();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() != before
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildCount() > 0));
        AlertDialog centre = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView purposes = centre.getListView();
        for (int i = 0; i < purposes.getCount(); i++) {
            if (ConsentManager.Companion.getConsentGroupIds().get(5).equals(purposes.getItemAtPosition(i))) {
                purposes.performItemClick(purposes.getChildAt(i), i, i);
            }
        }
        centre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * A new user signs up; on the main screen she opens the privacy choices from the banner and grants or
     * refuses the analytics (2) and audience measurement (1) purposes, granting the others; then she moves
     * between the tabs, which the app tracks.
     */
    private void choose(boolean grant) throws Exception {
        RecapBannerTest.signUpPregnantDueIn(140);
        main = startMain();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog banner = (AlertDialog) ShadowDialog.getLatestDialog();
        banner.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() != banner
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildCount() > 0));
        AlertDialog centre = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView purposes = centre.getListView();
        Map<Integer, String> ids = ConsentManager.Companion.getConsentGroupIds();
        List<String> asked = List.of(ids.get(1), ids.get(2));
        for (int i = 0; i < purposes.getCount(); i++) {
            boolean on = grant || !asked.contains(purposes.getItemAtPosition(i));
            if (purposes.isItemChecked(i) != on) {
                purposes.performItemClick(purposes.getChildAt(i), i, i);
            }
        }
        ShadowAnalytics.logged.clear();
        ShadowAnalytics.kept.clear();
        centre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(1000);
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue("no event tracked", Host.waitForTimed(() -> !ShadowAnalytics.logged.isEmpty()));
    }

    private MainActivity startMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        assertTrue(Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }

    /** Firebase Analytics as the app calls it: an event is kept unless analytics storage is denied. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        static final Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent =
                new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        public static final List<String> logged = new ArrayList<>();
        static final List<String> kept = new ArrayList<>();

        @Implementation
        protected void setConsent(Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map) {
            consent.putAll(map);
        }

        @Implementation
        protected void logEvent(String name, Bundle params) {
            logged.add(name);
            if (consent.get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE) != FirebaseAnalytics.ConsentStatus.DENIED) {
                kept.add(name);
            }
        }
    }
}
