/*
 * Turns on the pregnancy feed's interstitial through a Remote Config value and signs up a pregnant
 * user. It then checks that returning from a daily tip puts a closable full-screen ad on top of
 * the main screen, and that the feed's schedule no longer wants one. The test waits for the feed
 * to hold an interstitial, clicks the first tip found by dailyTip, and hands a cancelled result
 * back to MainActivity through its shadow. It then looks for a Close button in the last child of
 * the activity's content view. signUpAndAcceptAll and startMain follow the same steps as those in
 * PregnancyFeedAdTest.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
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

import java.util.Collections;

import app.feed.ui.DailyTipViewHolder;
import backend.BackendServer;

/**
 * The pregnancy feed's interstitial (Remote Config turns it on for the feed, at most once a day): a
 * pregnant user who reads her daily tip and comes back to her week's feed gets the full-screen ad,
 * which she closes; the feed asks for none again that day.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyInterstitialAdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
        host.Host.playServices(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void backFromTheDailyTipTheFeedShowsTheInterstitialOnce() throws Exception {
        // Set before sign-up and launch: enabled for PregnancyFeed, with no sessions to wait
        // (elapseSessions 0) and 24 hours between shows.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Collections.singletonMap(FirebaseABProvider.RC_KEY_INTERSTITIAL_ADS_CONFIG,
                "{\"PregnancyFeed\":{\"isEnabled\":true,\"elapseSessions\":0,\"elapseHours\":24}}"));
        signUpAndAcceptAll(app);
        main = startMain(app);
        waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment);
        PregnancySummaryFragment feed = (PregnancySummaryFragment) main.getCurrentFragment();
        // The tip is clicked only once the feed holds an interstitial, so the return has an ad
        // available to show.
        waitFor(() -> feed.getInterstitialAd() != null);

        View tip = dailyTip(feed.recyclerView);
        assertTrue("no daily tip", tip != null);
        tip.performClick();
        // Robolectric records the tip's start-for-result instead of running it; returning
        // RESULT_CANCELED for that intent plays the user backing out of the tip.
        ShadowActivity.IntentForResult read = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(read.intent, Activity.RESULT_CANCELED, null);
        idle(200);

        ViewGroup content = main.findViewById(android.R.id.content);
        // The ad is looked for as the newest child of android.R.id.content, the one drawn on top,
        // and find returns its first Button depth-first.
        View top = content.getChildAt(content.getChildCount() - 1);
        Button close = find(top, Button.class);
        // A null button fails with "no interstitial"; contentEquals compares the button's
        // CharSequence text with "Close" without converting it to a String.
        assertTrue("no interstitial", close != null && "Close".contentEquals(close.getText()));
        close.performClick();
        idle(200);
        // After the close, the top child of the content view must no longer yield that same
        // button, so the ad's view is gone from the top.
        assertFalse(find(content.getChildAt(content.getChildCount() - 1), Button.class) == close);
        // The schedule reports no further need to show, consistent with the 24-hour spacing in the
        // config.
        assertFalse(feed.interstitialSchedule.isNeedToShow());
    }

    /** The first tip of the feed's daily tips row, scrolled to. */
    private static View dailyTip(RecyclerView list) {
        // Rows are scrolled to one by one and the looper idled so they bind. The first laid-out
        // child whose holder is a DailyTipViewHolder has its inner list read, and that list's
        // first child is returned. It gives null when no such row is found.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (list.getChildViewHolder(list.getChildAt(c)) instanceof DailyTipViewHolder) {
                    RecyclerView tips = list.getChildAt(c).findViewById(R.id.recycler_view);
                    return tips.getChildAt(0);
                }
            }
        }
        return null;
    }

    /** A pregnant user signs up from the stage picker and accepts the privacy choices on the main screen. */
    static void signUpAndAcceptAll(Application app) throws Exception {
        // Static and package-visible, taking the Application as a parameter, while the
        // PregnancyFeedAdTest version is an instance method.
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        idle(1000);
        // Continue is pressed only once it is visible and Host.stateFilled reports the form's
        // state as filled.
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Only finishing is awaited here; the result code is not asserted.
        waitFor(register::isFinishing);

        MainActivity first = startMain(app);
        // The first main screen's AlertDialog is accepted with its positive button, then that
        // screen is finished after a second of looper time.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        first.finish();
    }

    private static MainActivity startMain(Application app) throws Exception {
        // Builds whatever StartupActivity starts as a MainActivity, without asserting the intent's
        // target class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }

    /** Runs the main thread's work as time goes on (the app's delayed steps too) until the condition holds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is tested first, so one already true costs no looper time; otherwise the
        // 20 s wall-clock deadline is checked before each 100 ms step.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // Rounds ms up to whole 100 ms steps: idle(200) runs two, idle(1000) ten, each followed by
        // a 20 ms real sleep.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Returns the view itself when it matches; otherwise it returns the first match among its
        // children in child order, or null when there is none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hit = find(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        // Sets the text directly on either a plain TextView or the EditText inside a
        // TextInputLayout.
        View field = activity.findViewById(id);
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }
}
