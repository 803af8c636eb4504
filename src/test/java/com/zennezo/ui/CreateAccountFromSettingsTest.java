/*
 * Builds a user who registered with an e-mail address only, through WelcomeStagePickerActivity and
 * RegisterActivity, and waits for her device account. The first test opens
 * SettingsCreateAccountActivity from the settings screen's first-name row, by way of
 * SettingsAuthorizationActivity. It checks the form's title, the guide texts and the errors for
 * empty fields, then submits a username and password and reads the user's status from the backend.
 * The second test reaches the same form from the Me tab's complete-profile steps. It checks that
 * the list marks the username step done while the e-mail step remains. nextStarted pulls the next
 * recorded activity start; row finds a list row by its exact title.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Host.idle;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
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
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/**
 * Create an account from settings: a user who signed up with an e-mail address only opens the
 * profile settings; editing the first name asks for the account first, the account form asks for
 * the missing username and password (empty fields get the form's own messages), and the server's account then has both.
 * The same form from the Me tab's "Complete your profile" step marks that step done there.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountFromSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        host.Host.newProcess();
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
    }

    @After
    public void stopBackend() throws Exception {
        BackendServer.stopRunning();
        host.Host.newProcess();
    }

    @Test
    public void anEmailOnlyUserIsAskedForAPasswordFromTheProfileSettings() throws Exception {
        Activity stages = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        // Choosing the pregnant stage starts the register screen, which nextStarted catches.
        stages.findViewById(R.id.pregnant_btn).performClick();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        idle(500);
        ((TextView) register.findViewById(R.id.name_edit)).setText("new.user@example.com");
        ((TextInputLayout) register.findViewById(R.id.zip_code)).getEditText().setText("10001");
        // Continue is tapped only once it is visible and Host.stateFilled passes for the register
        // screen.
        assertTrue(host.Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        // Registering with just an address must leave exactly one device account.
        for (int i = 0; i < 100 && AccountManager.get(app).getAccounts().length == 0; i++) {
            idle(50);
        }
        assertEquals(1, AccountManager.get(app).getAccounts().length);

        Activity settings = Robolectric.buildActivity(SettingsPersonalizeExperienceActivity.class).setup().get();
        idle(500);
        // The name field shows the address, because no name was given at sign-up.
        assertEquals("new.user@example.com", ((TextView) settings.findViewById(R.id.name)).getText().toString());
        // Tapping the first name starts the authorization screen, not an editor.
        settings.findViewById(R.id.backLayoutFirstName).performClick();
        Intent authorization = nextStarted();
        assertEquals(SettingsAuthorizationActivity.class.getName(), authorization.getComponent().getClassName());
        // The authorization screen is built only so that it starts the form; nextStarted then
        // takes the form's intent.
        Robolectric.buildActivity(SettingsAuthorizationActivity.class, authorization).setup();
        Activity form = Robolectric.buildActivity(SettingsCreateAccountActivity.class, nextStarted()).setup().get();
        // The form takes a tap once its consent choices have loaded: its button is disabled until then.
        assertTrue(host.Host.waitFor(() -> form.findViewById(android.R.id.button1) != null
                && form.findViewById(android.R.id.button1).isEnabled()));
        // The title must be the variant that asks for both username and password.
        assertEquals(app.getString(R.string.complete_profile_username_password_title),
                ((TextView) form.findViewById(R.id.pills_title)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.input_wrapper_password).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.input_wrapper_email_not_encrypted).getVisibility());
        // Before any input, each field shows its guide line, not an error.
        assertEquals(app.getString(R.string.eh_invalid_email),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.input_wrapper_email_not_encrypted)).getError()));
        // String.valueOf turns a null error into "null", so a missing message fails the comparison
        // instead of throwing.
        assertEquals(app.getString(R.string.eh_password_length_strong),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.input_wrapper_password)).getError()));

        // Empty fields: each gives the form's own message, and nothing is sent.
        form.findViewById(android.R.id.button1).performClick();
        // With empty fields the form stays open.
        assertFalse(form.isFinishing());
        // The two fields report different texts for the same empty state: too short for the first,
        // cannot be empty for the password.
        assertEquals(app.getString(R.string.error_signup_fields_too_short),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.input_wrapper_email_not_encrypted)).getError()));
        assertEquals(app.getString(R.string.error_signup_fields_cannot_be_empty),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.input_wrapper_password)).getError()));

        ((TextView) form.findViewById(R.id.input_email_not_encrypted)).setText("newmama");
        ((TextView) form.findViewById(R.id.input_password)).setText("Secret123!");
        // Filled with a username and a password, the same button now submits.
        form.findViewById(android.R.id.button1).performClick();
        assertTrue(host.Host.waitFor(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Both values must have reached the server: the status reports a password and a username
        // that was not generated.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/userapi/user/new.user@example.com/status").openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONObject status = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(status.getBoolean("HasPassword"));
            assertFalse(status.getBoolean("HasAutogeneratedUsername"));
        }
    }

    @Test
    public void aChosenUsernameAndPasswordIsDoneInCompleteProfile() throws Exception {
        Activity stages = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        // The trying-to-conceive stage is chosen here; the rest of the registration is the same as
        // in the first test.
        stages.findViewById(R.id.ttc_btn).performClick();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        idle(500);
        ((TextView) register.findViewById(R.id.name_edit)).setText("new.user@example.com");
        ((TextInputLayout) register.findViewById(R.id.zip_code)).getEditText().setText("10001");
        assertTrue(host.Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        assertTrue(host.Host.waitFor(() -> AccountManager.get(app).getAccounts().length == 1));
        // Starts left over from registration are cleared, so nextStarted returns the screen that
        // StartupActivity starts.
        shadowOf(app).clearNextStartedActivities();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // The bottom-bar item is tapped, and the test then waits until the complete-profile button
        // is shown.
        main.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(host.Host.waitForTimed(() -> main.findViewById(R.id.complete_profile_action_button) != null
                && main.findViewById(R.id.complete_profile_action_button).isShown()));
        main.findViewById(R.id.complete_profile_action_button).performClick();
        // The controller is kept, not only its activity, so the list can be paused and resumed
        // later.
        ActivityController<CompleteProfileStepsActivity> steps =
                Robolectric.buildActivity(CompleteProfileStepsActivity.class, nextStarted()).setup();
        RecyclerView list = steps.get().findViewById(android.R.id.list);
        View[] step = new View[1];
        // The step rows load after setup, so the row is polled and captured into the array.
        assertTrue(host.Host.waitForTimed(() -> (step[0] = row(list, app.getString(R.string.complete_profile_step_username))) != null));
        // She taps the step and chooses her username and password in the account form.
        step[0].performClick();
        // As in the first test, the authorization screen is built just to start the form.
        Robolectric.buildActivity(SettingsAuthorizationActivity.class, nextStarted()).setup();
        Activity form = Robolectric.buildActivity(SettingsCreateAccountActivity.class, nextStarted()).setup().get();
        assertTrue(host.Host.waitFor(() -> form.findViewById(android.R.id.button1) != null
                && form.findViewById(android.R.id.button1).isEnabled()));
        ((TextView) form.findViewById(R.id.input_email_not_encrypted)).setText("newmama");
        ((TextView) form.findViewById(R.id.input_password)).setText("Secret123!");
        form.findViewById(android.R.id.button1).performClick();
        assertTrue(host.Host.waitFor(form::isFinishing));
        // Pause then resume stands in for her return to the list; the done-step check runs after
        // it.
        steps.pause().resume(); // she is back on the list
        // The step is done; her e-mail address, which she has not verified, is still to do.
        assertTrue(host.Host.waitForTimed(() -> row(list, app.getString(R.string.complete_profile_step_username_done)) != null));
        assertNotNull(row(list, app.getString(R.string.complete_profile_step_verify_email)));
        // MainActivity is not a field, so this test finishes it itself.
        main.finish();
    }

    /** The list's row whose title is the text, or null. */
    private static View row(RecyclerView list, String title) {
        // Width is EXACTLY 1080. A height spec of 0 means UNSPECIFIED mode with size 0. The layout
        // at 1080 by 1920 then creates children for the current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a text1 view are skipped, and the title must match exactly, not by
            // contains.
            TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The next screen the app starts, after its loaders have run (up to 10 s). */
    private Intent nextStarted() throws InterruptedException {
        Intent next = null;
        // The assignment sits in the condition, so next keeps the first start found, polling up to
        // 200 times with idle(50).
        for (int i = 0; i < 200 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
            idle(50);
        }
        assertNotNull("no screen was started", next);
        return next;
    }
}
