/*
 * Starts the app twice against a local backend with a Remote Config value set, then finds the
 * index of the first native-ad row in the pregnancy home's feed. The first start is only there to
 * accept the dialog it shows, and the second start is the one measured. startMain goes through
 * StartupActivity and builds whatever MainActivity intent it fires, as a launcher tap would.
 */
package com.zennezo.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendServer;
import host.Host;

/**
 * An A/B variant that Remote Config serves reaches the screen that reads it: the pregnancy home's ad
 * slots skip the number of modules that the variant gives ("1": the ad follows the first module; the
 * app's default "2,4,2,1" puts it after the second).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigVariantTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the second, measured activity so teardown can finish it; the first one is finished
     * inside the test.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.playServices(app);
    }

    @After
    public void stopBackend() {
        // Null when a test fails before the second start, so teardown must not assume an activity
        // exists.
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void thePregnancyHomesAdSlotFollowsTheServedVariant() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(140);
        // Set before either activity is built, so the value is in place when the feed reads it.
        FirebaseRemoteConfig.getInstance().setRemoteValues(
                Map.of(FirebaseABProvider.RC_KEY_PREGNANCY_ADS_SKIP_MODULE_NUMBERS, "1"));
        MainActivity first = startMain();
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work started by the dialog's positive button run before the first activity is
        // finished.
        Host.idleFor(1000);
        first.finish();

        main = startMain();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        RecyclerView feed = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        // Waiting for an ad row first matters: scanning an unfilled feed would leave firstAd at
        // -1.
        assertTrue("no ad row", Host.waitForTimed(() -> RecapBannerTest.find(feed, "Sample ad") != null));
        int firstAd = -1;
        // Walking from the end and overwriting firstAd leaves the lowest ad index: with ads at
        // rows 4 and 1, firstAd becomes 4, then 1.
        for (int i = feed.getAdapter().getItemCount() - 1; i >= 0; i--) {
            if (NativeAdFactory.isNativeAdViewType(feed.getAdapter().getItemViewType(i))) {
                firstAd = i;
            }
        }
        // Index 1 means exactly one module row precedes the first ad, as the served variant "1"
        // asks.
        assertEquals(1, firstAd);
    }

    private MainActivity startMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // A one-element array lets the lambda store the intent it finds; getNextStartedActivity
        // consumes each intent it returns.
        Intent[] started = new Intent[1];
        assertTrue(Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        // Guards that the start routed to MainActivity and not to another screen.
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }
}
