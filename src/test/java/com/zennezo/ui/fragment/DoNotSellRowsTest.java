/*
 * Signs a new user up through the stage picker and registration screens. It then starts the app
 * from its launcher intent twice against a local BackendServer. The first start is in the default
 * locale: it waits for the communities row to become GONE. The second comes after the qualifiers
 * are switched to en-rGB: there that row and the contact-us row are visible, and each click starts
 * a chooser wrapping its URL resource. The helpers type, idle and waitFor are shared by signUp,
 * startMain and meTab. idle and waitFor advance the main looper in 100 ms steps with short real
 * sleeps in between.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
 * The Me tab's do-not-sell rows show only where they apply: on a US device the address of the
 * caller decides (this machine's is a New York one: hidden); elsewhere they show, but for Canada
 * and Australia. A shown row opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class DoNotSellRowsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void doNotSellRowsShowWhereTheyApplyAndOpenTheirPage() throws Exception {
        signUp();
        MainActivity main = meTab(startMain());
        View row = main.findViewById(R.id.communities_button);
        waitFor(() -> row.getVisibility() == View.GONE); // the address lookup answers New York
        main.finish();

        // setQualifiers applies to activities built after it, so only the second MainActivity runs
        // with the British locale; the first one has already been finished.
        RuntimeEnvironment.setQualifiers("en-rGB");
        MainActivity british = meTab(startMain());
        View shown = british.findViewById(R.id.communities_button);
        waitFor(shown::isShown);
        assertEquals(View.VISIBLE, british.findViewById(R.id.contact_us_button).getVisibility());
        shown.performClick();
        // The row's click starts a chooser. The page's own intent is the chooser's EXTRA_INTENT,
        // and its data string must equal the settings_url_communities resource.
        Intent chooser = shadowOf(british).getNextStartedActivity();
        assertNotNull(chooser);
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.settings_url_communities), page.getDataString());
        british.findViewById(R.id.contact_us_button).performClick();
        // getNextStartedActivity removes the intent it returns, so this second call yields the
        // contact-us chooser rather than the communities one again.
        chooser = shadowOf(british).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(app.getString(R.string.contact_us_form_url), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        british.finish();
    }

    /** A new user signs up from the stage picker (trying to conceive), as MainScreenTabsTest does. */
    private void signUp() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.ttc_btn).performClick();
        // The stage picker starts registration for a result; its intent is taken from the shadow
        // and used to build RegisterActivity here.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        // The email goes into the field with id name_edit and the ZIP 10001 into zip_code. type
        // unwraps a TextInputLayout to its EditText before setting the text.
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        idle(2000);
        // After a 2 s idle, Continue is clicked only once it is visible and Host.stateFilled
        // reports the register screen ready.
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        // Clicking the opt-in fragment's title leads to a permission request. The test answers
        // that last request itself by calling onRequestPermissionsResult with PERMISSION_GRANTED,
        // because Robolectric shows no system prompt.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(register::isFinishing);
        // RESULT_OK on the finishing register screen is what the stage picker's result would
        // receive.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    /** The launcher's start routes the signed-up user to the main screen. */
    private MainActivity startMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The launched component is checked to be MainActivity before it is built, so a different
        // route fails here rather than at a later view lookup.
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }

    /** The privacy banner's "Accept all" (first start only), then the Me tab. */
    private static MainActivity meTab(MainActivity main) throws Exception {
        idle(1000);
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The Me tab is opened by clicking bb_menu_consent, followed by a 2 s idle before its rows
        // are read.
        main.findViewById(R.id.bb_menu_consent).performClick();
        idle(2000);
        return main;
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    private static void idle(long ms) throws InterruptedException {
        // Each step advances the looper clock by 100 ms and sleeps 20 ms of real time. For
        // example, idle(2000) runs 20 steps, roughly 400 ms of wall time, giving background
        // threads time to post results.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Checks the condition first, so a condition that is already true returns without idling.
     * Otherwise it advances the looper 100 ms and sleeps 50 ms per round, and fails with "timed
     * out" once 20 s of wall time have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
