/*
 * Signs a new user up through the UI against a local backend and opens Email preferences from the
 * main screen. The tests then read the row switches in that screen's list. For a user who has
 * completed her account with a username and password, it toggles a list's switch and reads her
 * subscription straight from the server over HTTP after each click. One test points the backend at
 * a copied content folder with an extra list, through the backend.content system property, and
 * clears it afterwards. The main screen is kept in a field so that teardown can finish it before
 * the server stops.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.ui.fragment.PushOptInFragment;
import com.zennezo.ui.view.SwitchCompat;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.account.AccountUtil;
import backend.BackendServer;
import host.Host;

/**
 * E-mail preferences from the Me tab: a new user (trying to conceive) opens the e-mail preferences, which list the
 * server's mailing lists, each with its switch set from her subscriptions (none yet); a user with a full account
 * (username and password) turns a list on and off, and her subscription on the server follows.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailPreferencesTest {
    /**
     * A new directory for each test, passed to BackendServer.start.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that fail before the main screen is built; stopBackend checks for that.
     */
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
    public void theMailingListsShowWithHerSubscriptions() throws Exception {
        signUp();
        // The launcher intent goes through StartupActivity, which starts the main screen;
        // nextStarted collects that intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        idle(2000);
        // Opens the Me tab, whose fragment holds the e-mail preferences row.
        main.findViewById(R.id.bb_menu_consent).performClick();
        idle(1000);
        main.getCurrentFragment().requireView().findViewById(R.id.settingsEmailPreferences).performClick();
        Intent preferences = nextStarted();
        // Only the started intent is checked here; the screen is then built from it by hand.
        assertEquals(EmailPreferencesActivity.class.getName(), preferences.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(EmailPreferencesActivity.class, preferences).setup().get();
        // The rows appear only after the lists have loaded, so the lookup returns null until then.
        waitFor(() -> listSwitch(screen, "Newsletter: Weekly updates") != null);
        // A new user has no subscriptions, so the switch starts off.
        assertFalse(listSwitch(screen, "Newsletter: Weekly updates").isChecked());
        screen.finish();
    }

    @Test
    public void aFullAccountTurnsAListOnAndOff() throws Exception {
        // Signs up, completes the account and opens the preferences screen.
        Activity screen = fullAccountsPreferences();
        String list = "Newsletter: Weekly updates";
        waitFor(() -> listSwitch(screen, list) != null);

        listSwitch(screen, list).performClick();
        // subscribed returns a boxed getBoolean result, which is the cached Boolean.TRUE or
        // Boolean.FALSE, so == works here and a null means she has no subscription yet.
        waitFor(() -> subscribed(list) == Boolean.TRUE);
        assertTrue(listSwitch(screen, list).isChecked());
        listSwitch(screen, list).performClick();
        // The second click turns the same list off, and the server's flag follows.
        waitFor(() -> subscribed(list) == Boolean.FALSE);
        assertFalse(listSwitch(screen, list).isChecked());
        screen.finish();
    }

    @Test
    public void aListNamedWithoutAColonTurnsOn() throws Exception {
        // The server's lists as shipped, plus one whose id has no colon ("Offers").
        File content = tmp.newFolder("content");
        // The backend's shipped data, resolved against the working directory.
        Path data = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(data)) {
            // The stream is cast to an Iterable so the for-each loop can walk it.
            for (Path f : (Iterable<Path>) files::iterator) {
                // Each path is rebuilt under the copy; Files.walk visits a directory before its
                // contents, so directories exist before their files are copied.
                Path to = content.toPath().resolve(data.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Path lists = content.toPath().resolve("userapi/email-lists.json");
        JSONArray all = new JSONArray(new String(Files.readAllBytes(lists), StandardCharsets.UTF_8));
        // Appends a list whose ListId and Name are both "Offers", with no colon.
        all.put(new JSONObject().put("ListId", "Offers").put("Name", "Offers").put("Description", "Deals."));
        Files.write(lists, all.toString().getBytes(StandardCharsets.UTF_8));
        // Points the backend at the copy before the preferences screen loads its lists.
        System.setProperty("backend.content", content.getPath());
        try {
            Activity screen = fullAccountsPreferences();
            waitFor(() -> listSwitch(screen, "Offers") != null);
            listSwitch(screen, "Offers").performClick();
            waitFor(() -> subscribed("Offers") == Boolean.TRUE);
            assertTrue(listSwitch(screen, "Offers").isChecked());
            screen.finish();
        } finally {
            // Cleared in finally so a failing test does not leave the property set for later
            // tests.
            System.clearProperty("backend.content");
        }
    }

    /**
     * A new member completes her account (username and password) from the profile settings, as
     * CreateAccountFromSettingsTest, then opens Me > Email preferences from the launcher.
     */
    private Activity fullAccountsPreferences() throws Exception {
        // The account is signed up first; the settings screens then add a username and password to
        // it.
        signUp();
        Activity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        idle(500);
        settings.findViewById(R.id.backLayoutFirstName).performClick();
        // The authorization screen is built only so that it starts the create-account form, which
        // nextStarted collects next.
        Robolectric.buildActivity(SettingsAuthorizationActivity.class, nextStarted()).setup();
        Activity form = Robolectric.buildActivity(SettingsCreateAccountActivity.class, nextStarted()).setup().get();
        // Waits for the form's positive button to exist and be enabled before typing.
        waitFor(() -> form.findViewById(android.R.id.button1) != null && form.findViewById(android.R.id.button1).isEnabled());
        type(form, R.id.input_email_not_encrypted, "newmama");
        type(form, R.id.input_password, "Secret123!");
        form.findViewById(android.R.id.button1).performClick();
        // The form finishing marks the account as created.
        waitFor(form::isFinishing);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // A fresh launch through StartupActivity, so the main screen opens for the completed
        // account.
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        idle(2000);
        main.findViewById(R.id.bb_menu_consent).performClick();
        idle(1000);
        main.getCurrentFragment().requireView().findViewById(R.id.settingsEmailPreferences).performClick();
        // The preferences screen is built from the intent that the settings row started.
        return Robolectric.buildActivity(EmailPreferencesActivity.class, nextStarted()).setup().get();
    }

    /** Whether the server has her subscribed to the list, or null while she has no subscription to it. */
    private Boolean subscribed(String list) {
        // Signs in on every call, because each check needs a current token.
        try {
            HttpURLConnection signIn = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                    + "/userapi/authentication").openConnection();
            signIn.setRequestMethod("POST");
            signIn.setDoOutput(true);
            signIn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = signIn.getOutputStream()) {
                out.write(new JSONObject().put("Email", "new.user@example.com").put("Password", "Secret123!").toString()
                        .getBytes(StandardCharsets.UTF_8));
            }
            // Reading the header sends the sign-in request; the token it returns authorizes the
            // user request below.
            String token = signIn.getHeaderField("x-wte-auth");
            HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user/"
                    + AccountUtil.getProfile(app).getUserUid()).openConnection();
            get.setRequestProperty("x-wte-auth", token);
            JSONObject user = new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            // getJSONObject fails when the user has no Subscriptions object, and that failure
            // becomes an AssertionError below; optJSONObject gives null for a list she has no
            // entry for.
            JSONObject subscription = user.getJSONObject("Subscriptions").optJSONObject(list);
            return subscription == null ? null : subscription.getBoolean("IsActive");
        } catch (Exception e) {
            // Wrapped as an error so the method can be called from waitFor's BooleanSupplier,
            // which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The switch of a mailing list's row, or null while the screen has not loaded the lists. */
    private static SwitchCompat listSwitch(Activity screen, String list) {
        // Only rows attached to the RecyclerView are searched, so a row scrolled out of view is
        // not found.
        RecyclerView rows = screen.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = row.findViewById(android.R.id.text1);
            SwitchCompat toggle = row.findViewById(R.id.switcher);
            // The title must match the list's name exactly, and the switch must be visible for the
            // row to count.
            if (title != null && list.contentEquals(title.getText()) && toggle != null && toggle.getVisibility() == View.VISIBLE) {
                return toggle;
            }
        }
        return null;
    }

    /** A new user signs up from the stage picker (trying to conceive), as MainScreenTabsTest does. */
    private void signUp() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.ttc_btn).performClick();
        // The stage picker starts the registration screen for a result; the intent is taken from
        // the picker's shadow.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        // Gives the form time to check the typed fields before Continue is awaited.
        idle(2000);
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        // Tapping the opt-in fragment's title asks for a permission, which is then granted by
        // calling the callback directly.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(register::isFinishing);
        // RESULT_OK marks a finished sign-up.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    private Intent nextStarted() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it takes off the queue.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // The id may name a TextInputLayout, whose inner EditText gets the text, or a plain
        // TextView.
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    private static void idle(long ms) throws InterruptedException {
        // Advances the main looper 100 ms per round and sleeps 20 ms of real time so background
        // threads can progress; 250 ms gives three rounds, at 0, 100 and 200.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets the app's time pass (its loaders run on background threads) until the condition holds, up to 20 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so it returns at once when it already holds; otherwise
        // the test fails once 20 s of wall-clock time have passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
