/*
 * Tests the avatar flow against a local backend, with a user created over HTTP and signed in
 * through LoginActivity before each test. chooseAnAvatar goes from the settings screen's change
 * photo to UpdateAvatarActivity, picks the first row and saves it. It then hands that screen's
 * result back to settings and returns the chosen link. The first test checks the profile value and
 * the header image; the second then removes the photo and waits for the value to clear and the
 * button to hide.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Host.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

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
import app.feed.ui.AvatarViewHolder;
import backend.BackendServer;

/**
 * Change the avatar: from the profile settings' change photo, a listed avatar is chosen and saved to the account;
 * the profile's remove photo then takes it off again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        host.Host.newProcess();
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
        // The account is created directly on the backend's user endpoint, so the login screen has
        // credentials to accept.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                    .put("Username", "annmama").toString().getBytes(StandardCharsets.UTF_8));
        }
        // Integer division keeps only the status class: 201 / 100 * 100 is 200, so any 2xx passes,
        // while 409 gives 400 and fails.
        assertEquals(200, c.getResponseCode() / 100 * 100);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // Sign-in counts as done once the login activity is finishing; the loop polls up to 100
        // times with idle(50).
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(login.isFinishing());
    }

    @After
    public void stopBackend() throws Exception {
        BackendServer.stopRunning();
        host.Host.newProcess();
    }

    @Test
    public void aListedAvatarIsSavedToTheAccount() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        // idle(500) runs before any tap, so the screen's start-up work gets time to run.
        idle(500);
        String link = chooseAnAvatar(settings);
        // The stored value must be the exact link of the tapped row, which ties the profile to
        // that avatar.
        assertEquals(link, AccountUtil.getProfile(app).getString("uimg_avatar_url", null));
        // The profile's header shows it.
        android.widget.ImageView shown = settings.findViewById(R.id.avatar);
        assertTrue(shown.isShown());
        assertTrue(host.Host.waitFor(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
    }

    @Test
    public void theProfilePhotoIsRemoved() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        idle(500);
        chooseAnAvatar(settings);
        View remove = settings.findViewById(R.id.reset_image_view);
        assertTrue(host.Host.waitFor(remove::isShown));

        remove.performClick();
        idle(200);
        // Queued jobs are run after the tap; only after that does the test wait for the profile's
        // avatar link to become null.
        host.Host.runJobs(app, System.out);
        assertTrue(host.Host.waitFor(() -> AccountUtil.getProfile(app).getString("uimg_avatar_url", null) == null));
        assertTrue(host.Host.waitFor(() -> !remove.isShown()));
    }

    /** From the profile's change photo, the first listed avatar is chosen and saved: its link. */
    private String chooseAnAvatar(Activity settings) throws Exception {
        // The tap starts UpdateAvatarActivity. The start is only recorded, so the intent is
        // fetched below and built by hand.
        settings.findViewById(R.id.change_image).performClick();
        Intent next = null;
        // The assignment sits inside the condition, so next keeps the polled intent; the loop ends
        // at the first start, or after 100 passes.
        for (int i = 0; i < 100 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
            idle(50);
        }
        assertNotNull(next);
        UpdateAvatarActivity avatars = Robolectric.buildActivity(UpdateAvatarActivity.class, next).setup().get();
        RecyclerView list = avatars.findViewById(android.R.id.list);
        AvatarViewHolder first = null;
        // Loops until position 0 has a holder that is no longer pending. Each pass measures the
        // list and lays it out on a 1080 by 1920 box, so items loaded since the last pass get
        // holders.
        for (int i = 0; i < 100 && (first == null || first.pending); i++) {
            idle(50);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            first = (AvatarViewHolder) list.findViewHolderForAdapterPosition(0);
        }
        assertNotNull("no avatars listed", first);
        first.avatarView.performClick();
        // Save is a menu item, so it is clicked through the activity's shadow.
        shadowOf(avatars).clickMenuItem(R.id.action_save);
        idle(200);
        // Jobs queued by the save are run before the test waits for the screen to finish.
        host.Host.runJobs(app, System.out);
        for (int i = 0; i < 100 && !avatars.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(avatars.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(avatars).getResultCode());
        // The result is delivered to settings with the same intent that started the avatar screen,
        // as the framework would do on return.
        shadowOf(settings).receiveResult(next, Activity.RESULT_OK, shadowOf(avatars).getResultIntent());
        return first.link;
    }
}
