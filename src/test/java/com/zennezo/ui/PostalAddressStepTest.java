package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.ui.fragment.PostalAddressCaptureFragment;
import com.zennezo.ui.fragment.PushOptInFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.offers.OffersFragment;
import backend.BackendServer;
import host.Host;

/**
 * Registration's postal address step, which the Remote Config server's values turn on: with the backend running
 * before the app starts (as the start command has it), the app's first fetch brings the shipped values. A new mom
 * who signs up in the US is asked for her address; saved with the city left empty, the step shows the field's
 * message and stays; filled, the address is saved on her profile and the offers step follows, whose continue
 * button goes on with the sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class PostalAddressStepTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aNewMomsAddressIsAskedAfterSignUpAndSavedOnHerProfile() throws Exception {
        Host.connect(app);
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        Host.type(register, R.id.name_edit, "new.mom@example.com");
        Host.type(register, R.id.zip_code, "10001");
        Host.idleFor(1000);
        assertTrue(Host.waitForTimed(() -> register.findViewById(R.id.continue_button).getVisibility() == android.view.View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        assertTrue("no address step", Host.waitForTimed(() ->
                register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PostalAddressCaptureFragment));

        Host.type(register, R.id.address_field_line1_layout, "Jane");
        Host.type(register, R.id.address_field_line2_layout, "Doe");
        Host.type(register, R.id.address_field_layout, "1 Main Street");
        Host.idleFor(500);
        assertTrue(Host.waitForTimed(() -> register.findViewById(R.id.save).getVisibility() == android.view.View.VISIBLE));
        register.findViewById(R.id.save).performClick();
        Host.idleFor(500);
        assertEquals("City is required.", String.valueOf(((TextInputLayout) register.findViewById(R.id.address_field_city_layout)).getError()));
        assertTrue(register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PostalAddressCaptureFragment);

        Host.type(register, R.id.address_field_city_layout, "New York");
        Host.idleFor(500);
        register.findViewById(R.id.save).performClick();
        assertTrue("no offers step", Host.waitForTimed(() ->
                register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof OffersFragment));
        JSONObject profile;
        synchronized (backend.store) {
            profile = backend.store.list("users").getJSONObject(0).getJSONObject("UserProfile");
        }
        assertEquals("1 Main Street", profile.getString("MailingAddress1"));
        assertEquals("New York", profile.getString("MailingCity"));
        assertEquals("NY", profile.getString("MailingState"));
        assertEquals("10001", profile.getString("MailingZip"));

        // The offers' continue button, after the offers, goes on to the next step.
        RecyclerView offers = register.findViewById(android.R.id.list);
        assertTrue(Host.waitForTimed(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 1));
        offers.scrollToPosition(offers.getAdapter().getItemCount() - 1);
        Host.idleFor(200);
        offers.getChildAt(offers.getChildCount() - 1).findViewById(android.R.id.button1).performClick();
        assertTrue("sign-up did not go on", Host.waitForTimed(() ->
                register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
    }
}
