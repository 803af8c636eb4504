package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.ui.LoginActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;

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

import backend.BackendServer;
import host.Host;

/**
 * The settings menu (SettingsMenuFragment): a member whose account has no stage yet (no pregnancy, child or trying to
 * conceive) signs in; the app's first page offers to add a pregnancy, and that link opens the profile settings with
 * the pregnancy form enabled.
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
    public void aMemberWithNoStageIsOfferedToAddAPregnancy() throws Exception {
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
        TextView addPregnancy = main.findViewById(R.id.settings_menu_notifications);
        assertEquals(app.getString(R.string.a_settings_menu_link_add_pregnancy), addPregnancy.getText().toString());

        addPregnancy.performClick();
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The profile settings open with the pregnancy form enabled.
        assertTrue(settings.getBundleExtra(SettingsActivity.FRAGMENT_ARGS_KEY)
                .getBoolean(ProfileSettingsFragment.ADD_PREGNANCY_ENABLED_KEY));
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue("no screen was started", Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
