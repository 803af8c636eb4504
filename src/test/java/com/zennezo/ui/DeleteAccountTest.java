/*
 * Walks a new user through sign-up on the stage picker and registration. From the Me tab it then
 * opens the delete screen, confirms, and checks that the app goes back to startup with no accounts
 * left. It then runs startup again and checks that it shows the splash, whose forwarded intent
 * goes to the stage picker. Every screen is built from the intent Robolectric recorded for the one
 * before it. The private helpers pass time on the main looper while sleeping briefly, so
 * background loaders can finish.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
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

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import host.Host;

/**
 * Delete the account from the Me tab: a new user (trying to conceive) opens the Me tab, taps "Delete account",
 * confirms on the delete screen, and is signed out of the app; once the removal job has run, the next start goes to
 * the stage picker, as for a new user.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish(); // its pages' loaders finish late
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theAccountIsDeletedFromTheMeTab() throws Exception {
        signUp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // nextStarted waits for the intent that the startup activity recorded.
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // Gives the main activity's pages two seconds of looper time to load before the Me tab is
        // clicked.
        idle(2000);
        main.findViewById(R.id.bb_menu_consent).performClick();
        idle(1000);
        main.getCurrentFragment().requireView().findViewById(R.id.delete_account_btn).performClick();

        Intent delete = nextStarted();
        assertEquals(DeleteAccountActivity.class.getName(), delete.getComponent().getClassName());
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class, delete).setup().get();
        // The delete screen must show the email typed in signUp, tying it to the account just
        // made.
        assertEquals("new.user@example.com", ((TextView) screen.findViewById(R.id.delete_account_email)).getText().toString());
        screen.findViewById(R.id.delete_account_btn).performClick();
        // Waits until the delete screen finishes before reading the intent it started.
        waitFor(screen::isFinishing);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), start.getComponent().getClassName());
        // Zero accounts means the account manager no longer holds the signed-up user.
        assertEquals(0, AccountManager.get(app).getAccounts().length);

        // The start that it opens has no account: the splash, then the stage picker with its sign-in link.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(StartupActivity.class, start).setup();
        Intent splash = nextStarted();
        assertEquals(AnimationStubActivity.class.getName(), splash.getComponent().getClassName());
        // The splash carries the intent to open next as a parcelable extra named "intent".
        Intent afterSplash = splash.getParcelableExtra("intent"); // opened when the animation ends (StartupRoutingTest)
        assertEquals(WelcomeStagePickerActivity.class.getName(), afterSplash.getComponent().getClassName());
    }

    /** A new user signs up from the stage picker (trying to conceive), as MainScreenTabsTest does. */
    private void signUp() throws Exception {
        // Built with no intent, as a direct launch of the picker.
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.ttc_btn).performClick();
        // The picker starts registration for a result, so its intent is taken from the for-result
        // record.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        idle(2000);
        // Waits until the continue button is visible and Host.stateFilled reports true before
        // clicking it.
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        // Tapping the title asks for a permission; the test answers that request itself by calling
        // the result callback with a grant.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    /**
     * Polls for the next recorded started intent, failing on waitFor's 20 s timeout; the
     * one-element array lets the lambda store what it found.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * A TextInputLayout wraps its edit field, so text goes to its inner EditText; any other id
     * must be a TextView itself.
     */
    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    /**
     * Advances the main looper in 100 ms steps and sleeps 20 ms of real time per step so
     * background threads can post results. For example, idle(2000) is 20 steps: 2 s of looper time
     * and about 0.4 s of real time. A time that is not a multiple of 100 rounds up, so idle(150)
     * runs 2 steps.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets the app's time pass (its loaders run on background threads) until the condition holds, up to 20 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time. The condition is checked first, so one
        // that already holds returns at once. Each failed check advances the looper 100 ms and
        // sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
