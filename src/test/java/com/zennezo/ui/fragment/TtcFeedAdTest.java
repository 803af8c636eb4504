/*
 * Signs up a new trying-to-conceive user through the stage picker and registration screens and
 * accepts the first launch's dialog. It then opens the home feed and checks the ad row, the feed's
 * own featured row, and the targeting sent with the ad request. A second launch with PlainAds set
 * to no fill checks that the feed shows without the ad, and another test opens the title's popup
 * menu. The main field and PlainAds' static no-fill flag are shared with teardown, which finishes
 * the activity and resets the flag. The waitFor and idle helpers advance the main looper while
 * real time passes; scrolledTo and shows find text by scrolling the feed and walking views
 * recursively.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlainAds;
import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;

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

import backend.BackendServer;

/**
 * The TTC home feed's native ad slot: a signed-up user who accepted the privacy choices, on a
 * device with Google Play services, gets the feed with a plain ad placed after its first sections
 * (asked with the feed's own targeting); when the ad service has no fill, the feed shows without it.
 */
@RunWith(RobolectricTestRunner.class)
public class TtcFeedAdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the MainActivity most recently started by home, so teardown can finish it.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
        // Set up before any screen starts, so the first launch already runs with it.
        host.Host.playServices(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        // The no-fill flag is static and outlives the test, so it is reset here; otherwise a later
        // test would start with no fill.
        PlainAds.setNoFill(false);
        BackendServer.stopRunning();
    }

    @Test
    public void feedShowsThePlainAdAndWithNoFillShowsWithoutIt() throws Exception {
        signUpAndAcceptAll();

        TtcFeedFragment feed = home();
        // Feed rows are only bound as they are scrolled into view, so text is found by scrolling
        // rather than by reading the visible screen.
        waitFor(() -> scrolledTo(feed, "Sample ad"));
        waitFor(() -> scrolledTo(feed, "How long did it take you?")); // the TTC group's featured discussion
        // Compares the first drawn child's width with half of the list's width.
        assertTrue("the feed's rows are drawn narrow",
                feed.recyclerView.getChildAt(0).getWidth() > feed.recyclerView.getWidth() / 2);
        // Asked with the feed's own targeting: the TTC content stage and the feed's first native slot.
        Bundle targeting = PlainAds.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        // The targeting is read from the AdMob network extras of the last request made.
        assertEquals("ttc", targeting.getString("csw"));
        assertEquals("native1", targeting.getString("slot"));
        // Finishing this screen means the next home() builds a fresh feed, which makes a new ad
        // request.
        main.finish();

        PlainAds.setNoFill(true);
        // Kept so the wait below can tell, by reference, when a newer request has been made.
        AdRequest filled = PlainAds.getLastRequest();
        TtcFeedFragment noFill = home();
        waitFor(() -> PlainAds.getLastRequest() != filled);
        // Gives the no-fill answer time to reach the feed before its rows are read.
        idle(1000);
        waitFor(() -> scrolledTo(noFill, "When it takes a while"));
        // The whole feed is scrolled, so no row anywhere may show the ad's text.
        assertTrue(!scrolledTo(noFill, "Sample ad"));
    }

    @Test
    public void theHomeTitlesMenuRowOpensHerProfile() throws Exception {
        signUpAndAcceptAll();
        home();
        main.findViewById(R.id.action_bar_title).performClick();
        android.widget.ListView list = main.profileController.popupWindow.getListView();
        View[] row = new View[1];
        // The popup's rows are created after it opens, so the row with the text is polled for.
        waitFor(() -> (row[0] = rowWith(list, "I don't know")) != null);
        row[0].performClick();
        idle(1000);
        assertTrue("the menu's row opened nothing", shadowOf(main).getNextStartedActivity() != null);
    }

    /**
     * Searches only the list's currently created child rows and returns null when none of them
     * shows the text.
     */
    private static View rowWith(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private TtcFeedFragment home() throws Exception {
        main = startMain();
        // The startup path may show another fragment first, so this waits until the current
        // fragment is the feed.
        waitFor(() -> main.getCurrentFragment() instanceof TtcFeedFragment);
        return (TtcFeedFragment) main.getCurrentFragment();
    }

    private void signUpAndAcceptAll() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.ttc_btn).performClick();
        // The picker starts registration for a result, and that intent is used to build
        // RegisterActivity.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        // Lets the entered fields be processed before the continue button and the form's state are
        // checked.
        idle(2000);
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        // Clicking the opt-in page's title asks for a permission. Robolectric does not answer
        // permission requests, so a grant is passed to onRequestPermissionsResult with the same
        // request code.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        MainActivity first = startMain();
        // The first launch shows an AlertDialog; its positive button is clicked to accept the
        // privacy choices.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        // Finished so that each later startMain builds a new MainActivity.
        first.finish();
    }

    private MainActivity startMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // In this flow startup must go straight to MainActivity, with no other screen in between.
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }

    /** Scrolls the feed row by row until a row shows the text. */
    private static boolean scrolledTo(TtcFeedFragment feed, String text) {
        // Scrolls to each adapter position in turn and runs pending main-looper work so that row
        // is bound, then searches the whole list. For n items this means at most n scrolls, and it
        // returns false when no row shows the text.
        for (int i = 0; i < feed.adapter.getItemCount(); i++) {
            feed.recyclerView.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (shows(feed.recyclerView, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View v, String text) {
        // A match needs a visible TextView whose text contains the given text, not equals it. Only
        // the TextView's own visibility is checked, not that of its parents.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // Some fields are TextInputLayout wrappers, so the text is set on their inner edit text.
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    private static void idle(long ms) throws InterruptedException {
        // Advances the looper clock 100 ms per step with a 20 ms real sleep between steps. For
        // example, idle(1000) takes 10 steps: 1000 ms of looper time and about 200 ms of real
        // time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds of real time. The condition is checked before any idling, so a
        // condition that already holds returns at once; each later poll advances the looper 100 ms
        // and sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
