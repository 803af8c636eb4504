package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;
import com.zennezo.consent.hardstop.HardStopConsentActivity;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account.AccountUtil;
import backend.BackendServer;
import host.Host;

/**
 * The settings menu (SettingsMenuFragment): a member whose account has no stage yet (no pregnancy, child or trying to
 * conceive) signs in; the app's first page offers to add a pregnancy, a child or trying to conceive, and each link
 * opens its settings form, whose save (after the hard-stop consent) sends the record to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                    .put("Username", "annmama").toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish(); // its pages' loaders finish late
        }
        BackendServer.stopRunning();
    }

    @Test
    public void aMemberWithNoStageAddsAPregnancy() throws Exception {
        TextView addPregnancy = signInToTheMenu().findViewById(R.id.settings_menu_notifications);
        assertEquals(app.getString(R.string.a_settings_menu_link_add_pregnancy), addPregnancy.getText().toString());

        addPregnancy.performClick();
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The profile settings open with the pregnancy form enabled.
        assertTrue(settings.getBundleExtra(SettingsActivity.FRAGMENT_ARGS_KEY)
                .getBoolean(ProfileSettingsFragment.ADD_PREGNANCY_ENABLED_KEY));

        // She saves the form with its default due date: the server holds her pregnancy.
        consentAndSave(settings, R.id.save);
        assertTrue(Host.waitFor(() -> pregnancies().length() == 1));
    }

    @Test
    public void aMemberWithNoStageAddsAChild() throws Exception {
        signInToTheMenu().findViewById(R.id.settings_menu_profile).performClick();

        // She saves the child form with its defaults (born today): the server holds a born child.
        consentAndSave(nextStarted(), R.id.button1);
        assertTrue(Host.waitFor(() -> pregnancies().length() == 1));
        JSONObject pregnancy = pregnancies().getJSONObject(pregnancies().keys().next());
        assertTrue(pregnancy.getBoolean("SelfReportedBirth"));
    }

    @Test
    public void aMemberWithNoStageStartsTryingToConceive() throws Exception {
        signInToTheMenu().findViewById(R.id.settings_menu_about).performClick();

        // She saves the trying-to-conceive form with its defaults: the server's profile says she is trying to conceive.
        consentAndSave(nextStarted(), R.id.edit_button, () -> AccountUtil.getProfile(app).isTryingToConceiveEnabled());
        assertTrue(user().toString(), user().getJSONObject("UserProfile").optBoolean("IsTryingToConcieve"));
    }

    @Test
    public void theTryingToConceiveFormTurnsWhileItsSaveRuns() throws Exception {
        signInToTheMenu().findViewById(R.id.settings_menu_about).performClick();
        consentAndSave(nextStarted(), R.id.edit_button, () -> AccountUtil.getProfile(app).isTryingToConceiveEnabled(), true);
    }

    @Test
    public void theChildFormTurnsWhileItsSaveRuns() throws Exception {
        signInToTheMenu().findViewById(R.id.settings_menu_profile).performClick();
        consentAndSave(nextStarted(), R.id.button1, () -> AccountUtil.getProfile(app).getChildLocalId() != -1L, true);
    }

    /** A member with no stage yet signs in and reaches the app's first page, the settings menu. */
    private MainActivity signInToTheMenu() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        welcome.findViewById(R.id.account_text).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        assertTrue(Host.waitFor(login::isFinishing));

        shadowOf(app).clearNextStartedActivities();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        Host.idle(1000);
        return main;
    }

    /**
     * The profile settings' form: its first save asks for her consent on the hard-stop screen, which she accepts;
     * the next save stores the record, and the sync sends it.
     */
    private void consentAndSave(Intent settings, int save) throws Exception {
        consentAndSave(settings, save, () -> AccountUtil.getProfile(app).getChildLocalId() != -1L);
    }

    private void consentAndSave(Intent settings, int save, java.util.function.BooleanSupplier saved) throws Exception {
        consentAndSave(settings, save, saved, false);
    }

    /** turn: the phone turns (the form is recreated) as soon as she taps save. */
    private void consentAndSave(Intent settings, int save, java.util.function.BooleanSupplier saved, boolean turn) throws Exception {
        org.robolectric.android.controller.ActivityController<SettingsActivity> screen =
                Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        Activity form = screen.get();
        assertTrue(Host.waitFor(() -> form.findViewById(save) != null && form.findViewById(save).isEnabled()));
        form.findViewById(save).performClick();
        Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity consent = Robolectric.buildActivity(HardStopConsentActivity.class, ask).setup().get();
        Button accept = consent.findViewById(R.id.hard_stop_primary_button);
        assertTrue(Host.waitFor(() -> accept.isEnabled() && accept.length() > 0)); // once the form has loaded
        accept.performClick();
        assertTrue(Host.waitFor(consent::isFinishing));
        shadowOf(form).receiveResult(ask, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        form.findViewById(save).performClick();
        if (turn) {
            screen.recreate();
        }
        assertTrue(Host.waitFor(saved));
        Host.sync(app, "com.zennezo.provider", System.out);
    }

    /** Her pregnancies on the server (each with its children), none while she has none. */
    private JSONObject pregnancies() {
        JSONObject pregnancies = user().optJSONObject("Pregnancies");
        return pregnancies == null ? new JSONObject() : pregnancies;
    }

    /** Her user document on the server. */
    private JSONObject user() {
        try {
            HttpURLConnection signIn = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                    + "/userapi/authentication").openConnection();
            signIn.setRequestMethod("POST");
            signIn.setDoOutput(true);
            signIn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = signIn.getOutputStream()) {
                out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123").toString()
                        .getBytes(StandardCharsets.UTF_8));
            }
            HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user/"
                    + AccountUtil.getProfile(app).getUserUid()).openConnection();
            get.setRequestProperty("x-wte-auth", signIn.getHeaderField("x-wte-auth"));
            return new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue("no screen was started", Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
