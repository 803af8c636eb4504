/*
 * Runs a member's change of her trying-to-conceive record end to end under Robolectric, against a
 * local backend that is started before each test and stopped after it. signIn creates the account
 * over HTTP, signs in through the login screen, then launches the app through the startup screen,
 * accepting the consent screen when it appears, and leaves the MainActivity controller in main.
 * The test reads main after signIn, so signIn must run first. The new plan is checked in three
 * places: the server's user JSON, the locally stored profile, and the Me tab row's text.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.qualalia.view.R;
import com.zennezo.consent.hardstop.HardStopConsentActivity;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.StartupActivity;

import org.json.JSONObject;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.account.AccountProfile;
import app.account.AccountUtil;
import backend.BackendServer;
import host.Host;

/**
 * A member trying to conceive changes her record: she signs in, her Me tab's trying-to-conceive row opens the record's
 * settings (TtcDetailFragment), she picks IVF and then her start month; the server's profile, the record's row and the
 * Me tab's row show them.
 */
@RunWith(RobolectricTestRunner.class)
public class TryingToConceiveRecordTest {
    /**
     * Gives the backend a fresh root folder for each test, so no stored data carries over between
     * runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only at the end of signIn, so it stays null if sign-in fails before MainActivity is
     * built; that is why teardown checks it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startBackend() throws Exception {
        // The server must be up before Host.connect and before signIn posts to it.
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            // The activity is finished before the server is stopped.
            main.get().finish(); // its pages' loaders finish late
        }
        BackendServer.stopRunning();
    }

    @Test
    public void sheChangesHerPlanAndStartMonthFromTheMeTab() throws Exception {
        signIn();
        MainActivity me = main.get();
        me.findViewById(R.id.bb_menu_consent).performClick();
        // The Me tab's row appears after the menu click, so it is polled until it exists and is
        // shown.
        assertTrue(Host.waitForTimed(() -> me.findViewById(R.id.editProfile) != null && me.findViewById(R.id.editProfile).isShown()));
        me.findViewById(R.id.editProfile).performClick();

        // Robolectric does not launch the activity started by the row click; nextStarted takes
        // that intent and the settings screen is built from it.
        SettingsActivity record = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        // Waits until the plan spinner exists and is enabled before choosing from it.
        assertTrue(Host.waitForTimed(() -> record.findViewById(R.id.type) != null && record.findViewById(R.id.type).isEnabled()));
        Spinner plan = record.findViewById(R.id.type);
        // Matches the item by its displayed text, not by a fixed position; if no item reads "IVF",
        // nothing is selected and the wait below times out.
        for (int i = 0; i < plan.getCount(); i++) {
            if ("IVF".equals(plan.getItemAtPosition(i).toString())) {
                plan.setSelection(i);
            }
        }
        // A sync may run while her change is saved; it does not undo it, and a later sync sends it.
        assertTrue(Host.waitForTimed(() -> {
            try {
                // Syncing inside the polled condition means each poll both pushes pending changes
                // and then reads the server's copy.
                Host.sync(app, "com.zennezo.provider", System.out);
                JSONObject ttc = user().optJSONObject("TTC");
                return ttc != null && "IVF".equals(ttc.optString("PlannedConceptionMethod"));
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failing sync or read fails the
                // test at once instead of being polled again.
                throw new AssertionError(e);
            }
        }));
        // The local profile stores IVF as conceptionType 2.
        assertEquals(2, AccountProfile.loadTryingToConceive(AccountUtil.getProfile(app)).conceptionType);

        // Her start month: the row opens the month picker, and the month she confirms is saved and shown on the row.
        assertTrue(Host.waitForTimed(() -> record.findViewById(R.id.start_container).isEnabled()));
        record.findViewById(R.id.start_container).performClick();
        // Lets the month picker be added before the fragment tree is searched.
        Host.idle(200);
        Fragment picker = null;
        // The picker is nested two levels below the top-level fragments and is found by tag in a
        // child's child manager. If it is not found, picker stays null and the cast and click
        // below throw.
        for (Fragment page : record.getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child.getChildFragmentManager().findFragmentByTag("com.zennezo.ui.fragment.z1") != null) {
                    picker = child.getChildFragmentManager().findFragmentByTag("com.zennezo.ui.fragment.z1");
                }
            }
        }
        ((DialogFragment) picker).getDialog().findViewById(R.id.confirm).performClick();
        // Long.MIN_VALUE marks an unset start date, so this waits until confirming has saved one.
        assertTrue(Host.waitForTimed(() -> AccountProfile.loadTryingToConceive(AccountUtil.getProfile(app)).startDate != Long.MIN_VALUE));
        // The expected row text is built from the saved date with the same "MMM yyyy" pattern and
        // the default locale: a short month name, a space, then the four-digit year.
        String month = new SimpleDateFormat("MMM yyyy", Locale.getDefault())
                .format(AccountProfile.loadTryingToConceive(AccountUtil.getProfile(app)).startDate);
        assertTrue(Host.waitForTimed(() -> Host.shows(record.findViewById(R.id.start_container), month)));

        // Back on the Me tab, her row shows the new plan.
        record.finish();
        // Pausing then resuming puts the Me tab through onResume after the settings screen closes,
        // before its row is read.
        main.pause().resume();
        TextView shown = me.findViewById(R.id.editProfile).findViewById(android.R.id.text2);
        // The row's text2 holds the plan label.
        assertEquals("Planning IVF", shown.getText().toString());
    }

    /** Tia, trying to conceive on the server, signs in and opens the app; its start passes the hard-stop consent if asked. */
    private void signIn() throws Exception {
        // Creates the account directly on the backend, with the trying-to-conceive flag in its
        // profile, so the sign-in that follows finds it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "tia@example.com").put("Password", "secret123").put("Username", "tiatries")
                    .put("UserProfile", new JSONObject().put("IsTryingToConcieve", true)).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails here, before any screen is opened.
        assertEquals(200, c.getResponseCode());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("tia@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login screen finishing marks a successful sign-in. Clearing its started activities
        // afterwards means nextStarted sees only screens started by the startup activity.
        assertTrue(Host.waitForTimed(login::isFinishing));
        shadowOf(app).clearNextStartedActivities();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        Intent next = nextStarted();
        // The consent screen is started only in some runs. When it is, it is built and accepted,
        // and its result is handed back to startup, which then starts the next screen.
        if (HardStopConsentActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity consent = Robolectric.buildActivity(HardStopConsentActivity.class, next).setup().get();
            Button accept = consent.findViewById(R.id.hard_stop_primary_button);
            // Waits until the accept button is enabled and has text.
            assertTrue(Host.waitForTimed(() -> accept.isEnabled() && accept.length() > 0));
            accept.performClick();
            assertTrue(Host.waitForTimed(consent::isFinishing));
            // Robolectric does not pass activity results between the activities it builds, so the
            // consent result is delivered to startup by hand.
            shadowOf(start).receiveResult(next, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
            next = nextStarted();
        }
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Lets the main screen's first loads settle before the test uses it.
        Host.idle(500);
    }

    /** Her user document on the server, read with the app's own token. */
    private JSONObject user() throws Exception {
        // Takes the first account on the device, which is the one just signed in.
        Account account = AccountManager.get(app).getAccounts()[0];
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user/"
                + AccountUtil.getProfile(app).getUserUid()).openConnection();
        // Authenticates the read with the token the app stored for that account under the
        // "wte_auth_t" type.
        get.setRequestProperty("x-wte-auth", AccountManager.get(app).peekAuthToken(account, "wte_auth_t"));
        return new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private Intent nextStarted() throws InterruptedException {
        // The one-element array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        assertTrue("no screen was started", Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
