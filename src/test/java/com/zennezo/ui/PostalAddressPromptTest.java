/*
 * Drives the address prompt end to end against a local backend whose data lives in a per-test
 * temporary folder. Each test first signs a user up through the welcome picker, registration and
 * push opt-in screens, then follows an in-app deep link that starts the prompt activity, which the
 * test builds by hand. The type, idle and waitFor helpers step the main looper in 100 ms slices
 * while pausing real time, so work on other threads can finish between slices. The save test then
 * reads the backend's store.json to check the profile fields.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.ui.fragment.PushOptInFragment;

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

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.consent.util.IntentActions;
import backend.BackendServer;

/**
 * The postal address prompt from the app's address capture link, for a signed-up user in the US: the address
 * form opens; saving it empty shows the form's own messages on the required fields and keeps it open, and a
 * filled form, its optional unit line left empty, is saved on the user's profile and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PostalAddressPromptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // The rule gives every test its own folder, so each test's backend starts from its own
        // store and the saved user is found at index 0.
        BackendServer.start(tmp.getRoot());
        host.Host.connect(application);
    }

    @After
    public void stopBackend() {
        // Stopped after every test so the next test's start gets its own backend on a new folder.
        BackendServer.stopRunning();
    }

    @Test
    public void emptyRequiredFieldsGetTheFormsOwnMessages() throws Exception {
        PostalAddressPromptActivity prompt = openTheForm();
        prompt.findViewById(R.id.save).performClick();
        idle(1000);
        // Errors are read off the TextInputLayout wrappers, not the edit texts; String.valueOf
        // turns a missing error into "null", so the assertion fails instead of throwing.
        assertEquals("City is required.", String.valueOf(((TextInputLayout) prompt.findViewById(R.id.address_field_city_layout)).getError()));
        // The ZIP message sits on the district layout, which is the field that takes the ZIP code
        // in the save test.
        assertEquals("Please enter a valid 5-digit ZIP code.", String.valueOf(((TextInputLayout) prompt.findViewById(R.id.address_field_district_layout)).getError()));
        // A failed save must keep the prompt open.
        assertTrue(!prompt.isFinishing());
    }

    @Test
    public void aFilledFormIsSavedOnTheUsersProfile() throws Exception {
        PostalAddressPromptActivity prompt = openTheForm();
        type(prompt, R.id.address_field_line1_layout, "Jane");
        type(prompt, R.id.address_field_line2_layout, "Doe");
        type(prompt, R.id.address_field_layout, "1 Main Street");
        type(prompt, R.id.address_field_district_layout, "10001");
        type(prompt, R.id.address_field_city_layout, "New York");
        type(prompt, R.id.address_field_region_layout, "New York");
        // Lets the typed text settle on the looper before save reads the fields.
        idle(1000);
        prompt.findViewById(R.id.save).performClick();
        // The ZIP's states are looked up first; the form then saves itself and closes.
        waitFor(prompt::isFinishing);
        JSONObject store = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File(tmp.getRoot(), "store.json").toPath()), StandardCharsets.UTF_8));
        JSONObject profile = store.getJSONArray("users").getJSONObject(0).getJSONObject("UserProfile");
        assertEquals("1 Main Street", profile.getString("MailingAddress1"));
        assertEquals("New York", profile.getString("MailingCity"));
        // "New York" was typed as the region, yet the profile keeps the two-letter state, so the
        // saved value comes from the form's lookup, not the raw text.
        assertEquals("NY", profile.getString("MailingState"));
        assertEquals("10001", profile.getString("MailingZip"));
    }

    /** A signed-up user follows the app's in-app link to the address capture page. */
    private PostalAddressPromptActivity openTheForm() throws Exception {
        signUp();
        // The explicit class makes the intent reach the deep-link activity directly; the action
        // and URL are what that activity reads.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("https://www.zennezo.com/sign-up/pregnancy/address-capture"))
                .setClass(application, DeepPostalAddressPromptActivity.class);
        Robolectric.buildActivity(DeepPostalAddressPromptActivity.class, link).setup();
        // Robolectric only records started activities, so the prompt the deep-link screen asks for
        // is taken from the application's queue and built by hand.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(PostalAddressPromptActivity.class.getName(), started.getComponent().getClassName());
        PostalAddressPromptActivity prompt = Robolectric.buildActivity(PostalAddressPromptActivity.class, started).setup().get();
        idle(2000);
        // The save button only counts as ready once it is visible, which can take more than the
        // two seconds idled above.
        waitFor(() -> prompt.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        return prompt;
    }

    private void signUp() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        // The picker starts registration for a result, so the intent is taken from that queue.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        idle(2000);
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        // Tapping the title on the opt-in step is what makes registration request permissions,
        // read back just below.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        // Grants every permission that was asked for, whatever its request code, which lets
        // registration finish.
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // Accepts either a TextInputLayout, typing into its inner edit text, or a plain TextView
        // id.
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    private static void idle(long ms) throws InterruptedException {
        // Steps in 100 ms slices, rounding up: idle(1000) runs 10 slices, 1000 ms of looper time
        // and about 200 ms of real sleep; idle(150) runs 2 slices.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20 s deadline is wall-clock time; the condition is checked before each slice, so a
        // true condition returns at once with no idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" on the first check after the deadline, not by returning
            // false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
