/*
 * Runs the sign-up flow under Robolectric against a local backend that is started for each test in
 * a temporary folder. The stage picker starts the registration screen, and its form opens either
 * the date picker or the due date calculator. The tests then check the date the form shows, the
 * single account in the AccountManager and the date stored on the profile. Each test clicks a
 * stage, then builds RegisterActivity from the intent that click started, taken by nextStarted, so
 * the click must come before the build. The last test recreates the registration screen at its
 * notification step and checks the account it hands back.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Host.idle;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;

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
import org.robolectric.shadows.ShadowActivity;
import com.zennezo.ui.fragment.PushOptInFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.account.AccountUtil;
import backend.BackendServer;

/**
 * The due date at sign-up: a pregnant user picks her due date in the sign-up form, and the new account's profile has it;
 * a parent picks her baby's birthday, and the profile's child is born on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DueDateAtSignUpTest {
    /**
     * Gives each test a new directory, which the backend is started on in startBackend.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The server is started before the app is connected to it with Host.connect.
     */
    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
    }

    /**
     * Runs after each test, so every test starts its own server in its own folder.
     */
    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void thePickedDueDateIsTheProfiles() throws Exception {
        // setup() takes the stage picker through create, start and resume; the click then only
        // records the started intent, which nextStarted collects so the registration screen can be
        // built from it.
        FragmentActivity stages = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        stages.findViewById(R.id.pregnant_btn).performClick();
        FragmentActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        // Lets the form finish loading before its rows are clicked.
        idle(500);
        register.findViewById(R.id.pregnancy_row).performClick();
        idle(200);
        // The form is taken to be the screen's first fragment; the picker's dialog fragment lives
        // in that form's child fragment manager under this tag.
        Fragment form = register.getSupportFragmentManager().getFragments().get(0);
        Dialog picker = ((DialogFragment) form.getChildFragmentManager().findFragmentByTag("I9.d")).getDialog();
        // A due date 100 days after the current moment, always in the future.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 100);
        // The picker's text entry: the date typed as the locale writes it.
        picker.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        idle(100);
        TextInputLayout entry = picker.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date);
        // The date is typed as US month/day/year with four-digit year, which is what the picker's
        // text field parses here.
        entry.getEditText().setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(due.getTime()));
        idle(100);
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle(200);
        // The shown text is read now and compared only after the account exists, with the US "MMM
        // dd, yyyy" pattern.
        String shown = ((TextView) register.findViewById(R.id.pregnancy_date_text)).getText().toString();

        ((TextView) register.findViewById(R.id.name_edit)).setText("new.user@example.com");
        ((TextInputLayout) register.findViewById(R.id.zip_code)).getEditText().setText("10001");
        // Continue is clicked only once it is visible and Host.stateFilled reports the form
        // complete; Host.waitFor returns false when the wait fails, which fails the assertion.
        assertTrue(host.Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == android.view.View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        // Polls up to 100 times, idling 50 ms each, and stops as soon as one account exists; the
        // next line then requires exactly one.
        for (int i = 0; i < 100 && AccountManager.get(app).getAccounts().length == 0; i++) {
            idle(50);
        }
        assertEquals(1, AccountManager.get(app).getAccounts().length);
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(due.getTime()), shown);
        // Long.MIN_VALUE is what this loop treats as no due date on the profile yet, so it waits
        // until the profile holds one.
        for (int i = 0; i < 100 && AccountUtil.getProfile(app).getDueDate() == Long.MIN_VALUE; i++) {
            idle(50);
        }
        // Only year and day of year are compared, so the time of day stored with the date does not
        // matter.
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(AccountUtil.getProfile(app).getDueDate());
        assertEquals(due.get(Calendar.YEAR), stored.get(Calendar.YEAR));
        assertEquals(due.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void thePickedBirthdayIsTheChilds() throws Exception {
        FragmentActivity stages = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        stages.findViewById(R.id.parent_btn).performClick();
        // Same route as the pregnancy test, but the parent stage leads the form to a birth date
        // row instead.
        FragmentActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        idle(500);
        register.findViewById(R.id.birth_parenting_row).performClick();
        idle(200);
        Fragment form = register.getSupportFragmentManager().getFragments().get(0);
        Dialog picker = ((DialogFragment) form.getChildFragmentManager().findFragmentByTag("I9.d")).getDialog();
        // A birthday 100 days before the current moment, always in the past.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.DAY_OF_YEAR, -100);
        picker.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        idle(100);
        TextInputLayout entry = picker.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date);
        entry.getEditText().setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(born.getTime()));
        idle(100);
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle(200);
        // The form shows the picked birthday in US "MMM dd, yyyy" form.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(born.getTime()),
                ((TextView) register.findViewById(R.id.birth_parenting_date_text)).getText().toString());

        ((TextView) register.findViewById(R.id.name_edit)).setText("new.parent@example.com");
        ((TextInputLayout) register.findViewById(R.id.zip_code)).getEditText().setText("10001");
        assertTrue(host.Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == android.view.View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        // A single wait covers both the account's creation and the profile's date being set.
        assertTrue(host.Host.waitFor(() -> AccountManager.get(app).getAccounts().length == 1
                && AccountUtil.getProfile(app).getDueDate() != Long.MIN_VALUE));
        Calendar stored = Calendar.getInstance();
        // For a parent the profile's due date field holds the child's birthday, and the profile
        // marks the baby as born.
        stored.setTimeInMillis(AccountUtil.getProfile(app).getDueDate());
        assertEquals(born.get(Calendar.YEAR), stored.get(Calendar.YEAR));
        assertEquals(born.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertTrue(AccountUtil.getProfile(app).isBabyBorn());
    }

    @Test
    public void theCalculatedDueDateFillsTheForm() throws Exception {
        FragmentActivity stages = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        stages.findViewById(R.id.pregnant_btn).performClick();
        FragmentActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        idle(500);
        // Calculate my due date: the calculator by last period (its picker opens on a week ago), then Use this due date.
        register.findViewById(R.id.birth_date_parenting).performClick();
        // The form starts the calculator for a result; its intent is taken from the register
        // screen's shadow and used to build the calculator by hand.
        Intent asked = shadowOf(register).getNextStartedActivityForResult().intent;
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, asked).setup().get();
        calculator.findViewById(R.id.choose_date).performClick();
        idle(100);
        // Confirms the picker dialog on the date it opens with.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // button1 is the dialog's positive button, which applies the picked date.
        calculator.findViewById(android.R.id.button1).performClick();
        idle(100);
        calculator.findViewById(R.id.done).performClick();
        // Robolectric does not route results between hand-built activities, so the calculator's
        // result code and intent are delivered to the register screen directly.
        shadowOf(register).receiveResult(asked, shadowOf(calculator).getResultCode(), shadowOf(calculator).getResultIntent());
        idle(200);

        Calendar due = Calendar.getInstance();
        // A last period a week back plus 280 days is 273 days from the current moment.
        due.add(Calendar.DAY_OF_YEAR, 280 - 7);
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(due.getTime()),
                ((TextView) register.findViewById(R.id.pregnancy_date_text)).getText().toString());
    }

    @Test
    public void turnedAtTheNotificationStepTheSignUpStillHandsBackHerAccount() throws Exception {
        FragmentActivity stages = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        stages.findViewById(R.id.pregnant_btn).performClick();
        // The controller is kept so that the same registration screen can be recreated later.
        ActivityController<RegisterActivity> flow = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup();
        RegisterActivity register = flow.get();
        idle(500);
        ((TextView) register.findViewById(R.id.name_edit)).setText("new.user@example.com");
        ((TextInputLayout) register.findViewById(R.id.zip_code)).getEditText().setText("10001");
        assertTrue(host.Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == android.view.View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        // The sign-up has reached its notification step once the content area holds the push
        // opt-in fragment.
        assertTrue(host.Host.waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        // recreate() destroys the screen and builds a new instance from its saved state; the test
        // goes on with the new instance only.
        RegisterActivity turned = flow.recreate().get();
        idle(500);
        // Clicking the opt-in fragment's title asks for a permission, whose request is read back
        // from the shadow.
        turned.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView().findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(turned).getLastRequestedPermission();
        // The answer is delivered by calling the callback directly with every requested permission
        // granted.
        turned.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(host.Host.waitFor(turned::isFinishing));
        assertNotNull("the sign-up handed back no account", shadowOf(turned).getResultIntent());
        // The result names the account with the e-mail typed into the form before the screen was
        // recreated.
        assertEquals("new.user@example.com", shadowOf(turned).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    /**
     * Polls the application's queue of started activities up to 200 times, idling 50 ms between
     * polls; each getNextStartedActivity call takes an intent off the queue, so a second call
     * returns the next one.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
            idle(50);
        }
        assertNotNull("no screen was started", next);
        return next;
    }
}
