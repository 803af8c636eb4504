/*
 * Each parameter row gives the radio button id for a kind of loss, the feed section title expected
 * after it, and whether the member signs up in the app rather than using PregnantMemberTest's
 * prepared member. The test walks the pregnancy details' report-loss flow and picks the kind. It
 * builds each activity from the intent the previous one started and waits until the home screen's
 * current fragment is a HealingFeedFragment showing the section. It then syncs, restarts from the
 * launcher intent and checks the same section again. The PregnantMemberTest instance supplies the
 * backend setup and teardown, the main activity, pregnancyDetails and nextStarted.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.AnimationStubActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.BackendServer;
import host.Host;

/**
 * She reports her pregnancy's loss and tells its kind: the kind is her healing stage, and her home opens on that
 * stage's feed (PregnantMemberTest's member and steps).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the loading animation plays only in a shown window
public class LossKindFeedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PregnantMemberTest member = new PregnantMemberTest();
    private final int kind;
    private final String section;
    private final boolean signedUp;
    private MainActivity home;

    public LossKindFeedTest(int kind, String section, boolean signedUp) {
        this.kind = kind;
        this.section = section;
        this.signedUp = signedUp;
    }

    /** Each kind of loss and the first section of its feed; a miscarriage also for a member who signed up in the app. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}, signed up {2}")
    public static List<Object[]> kinds() {
        return List.of(new Object[]{R.id.report_loss_type_miscarriage, "Healing after a loss", false},
                new Object[]{R.id.report_loss_type_stillbirth, "Grieving your baby", false},
                new Object[]{R.id.report_loss_type_medical, "After a hard decision", false},
                new Object[]{R.id.report_loss_type_miscarriage, "Healing after a loss", true});
    }

    @Before
    public void pregnantMember() throws Exception {
        // The helper is given this test's TemporaryFolder before any of its steps run.
        member.tmp = tmp;
        if (!signedUp) {
            member.pregnantMember();
            return;
        }
        // she signs up in the app: her pregnancy first reaches the server with the sync after her loss
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        android.content.ContentResolver.setMasterSyncAutomatically(true); // the phone's auto-sync is on
        RecapBannerTest.signUpPregnantDueIn(140);
        // Intents started during sign-up are cleared, so the next started intent taken below is
        // the one StartupActivity launches.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup();
        // In this branch main is assigned directly from the startup's next intent; the helper's
        // later steps read it from that field.
        member.main = Robolectric.buildActivity(MainActivity.class, member.nextStarted()).setup().get();
    }

    @After
    public void stopBackend() {
        // home stays null when the test stops before the home screen is built, so it is finished
        // only if it exists.
        if (home != null) {
            home.finish();
        }
        member.stopBackend();
    }

    @Test
    public void herHomeShowsTheFeedOfHerKindOfLoss() throws Exception {
        SettingsActivity details = member.pregnancyDetails();
        details.findViewById(R.id.reportLossButton).performClick();
        // Each step polls for a view id before clicking, so the click happens only after that view
        // exists on the screen.
        assertTrue(Host.waitForTimed(() -> details.findViewById(R.id.lower_section) != null));
        details.findViewById(R.id.button).performClick();
        Activity step = Robolectric.buildActivity(SettingsActivity.class, member.nextStarted()).setup().get();
        assertTrue(Host.waitForTimed(() -> step.findViewById(R.id.save) != null));
        ((RadioButton) step.findViewById(kind)).setChecked(true);
        step.findViewById(R.id.save).performClick();
        assertTrue(Host.waitForTimed(step::isFinishing));
        // The screens follow one another through started intents: the loss-kind step, then
        // AnimationStubActivity, then MainActivity. The animation screen must finish on its own
        // within Host.waitForTimed.
        Activity animation = Robolectric.buildActivity(AnimationStubActivity.class, member.nextStarted()).setup().get();
        assertTrue("her feed's loading animation stays", Host.waitForTimed(animation::isFinishing));
        home = Robolectric.buildActivity(MainActivity.class, member.nextStarted()).setup().get();
        assertTrue("no " + section, Host.waitForTimed(() -> home.getCurrentFragment() instanceof HealingFeedFragment
                && shows(home.getCurrentFragment().requireView(), section)));
        // The sync keeps her kind: the app's next start opens the same feed.
        Host.sync(app, "com.zennezo.provider", System.out);
        home.finish();
        // Started intents are cleared before the restart, so nextStarted returns the MainActivity
        // intent from this new start.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup();
        home = Robolectric.buildActivity(MainActivity.class, member.nextStarted()).setup().get();
        assertTrue("no " + section + " after the sync", Host.waitForTimed(() -> home.getCurrentFragment() instanceof HealingFeedFragment
                && shows(home.getCurrentFragment().requireView(), section)));
    }

    /**
     * Compares the whole text with equals, so a longer title that merely contains the section does
     * not count; only shown TextViews match, and any ViewGroup is searched child by child.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
