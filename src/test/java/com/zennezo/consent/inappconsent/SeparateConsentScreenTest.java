package com.zennezo.consent.inappconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.RegisterActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import app.tracking4.VendorConsentTest.ShadowAnalytics;
import backend.BackendServer;
import host.Host;

/**
 * In the separate-consent variant (Remote Config) the sign-up form's button opens the in-app consent
 * screen; the partner offers ticked there come back to the form, and the account is made with them.
 */
@RunWith(RobolectricTestRunner.class)
public class SeparateConsentScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private RegisterActivity register;
    private ShadowActivity.IntentForResult ask;
    private Button next;
    private String email;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theChoiceOnTheConsentScreenIsSentWithTheSignUp() throws Exception {
        InAppConsentActivity consent = openConsentScreen("new.user@example.com");
        ViewGroup boxes = consent.findViewById(R.id.saved_state_fields);
        assertTrue("no consent choices", boxes.isShown() && boxes.getChildCount() > 0);
        checkBox(boxes).performClick(); // "Send me offers from partners"
        consent.secondaryButton.performClick(); // proceed with the selection
        assertTrue(signUpWith(consent).contains("partner_marketing"));
    }

    @Test
    public void acceptAllSendsEveryChoiceWithTheSignUp() throws Exception {
        // an address of her own: work that the previous test's process left behind would find that test's account
        InAppConsentActivity consent = openConsentScreen("accept.all@example.com");
        consent.primaryButton.performClick(); // accept all, with the partner offers left unticked
        assertTrue(signUpWith(consent).contains("partner_marketing"));
    }

    @Test
    // VendorConsentTest's shadow: the app's one FirebaseAnalytics instance keeps the first shadow class it was given
    @Config(shadows = ShadowAnalytics.class)
    public void acceptAllIsTrackedAsAcceptAll() throws Exception {
        ShadowAnalytics.logged.clear();
        InAppConsentActivity consent = openConsentScreen("new.user@example.com");
        consent.primaryButton.performClick(); // accept all
        assertTrue(ShadowAnalytics.logged.toString(), ShadowAnalytics.logged.contains("Consent_accept_all"));
    }

    /** From the stage picker through the sign-up form's button to the in-app consent screen. */
    private InAppConsentActivity openConsentScreen(String email) throws Exception {
        this.email = email;
        FirebaseRemoteConfig.getInstance().setRemoteValues(Collections.singletonMap(
                FirebaseABProvider.RC_KEY_EMAIL_CAPTURE_INAPP_CONSENT_SCREEN_ENABLED, true));
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.ttc_btn).performClick();
        register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        Host.type(register, R.id.name_edit, email);
        Host.type(register, R.id.zip_code, "10001");
        next = register.findViewById(R.id.continue_button);
        assertTrue(Host.waitForTimed(() -> next.isShown() && next.isEnabled() && Host.stateFilled(register))); // once the form's consents and her state have loaded

        next.performClick();
        ask = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(InAppConsentActivity.class.getName(), ask.intent.getComponent().getClassName());
        return Robolectric.buildActivity(InAppConsentActivity.class, ask.intent).setup().get();
    }

    /** Hands the consent screen's result back to the sign-up form and signs up: the new account's consents. */
    private String signUpWith(InAppConsentActivity consent) throws Exception {
        assertTrue(consent.isFinishing());
        shadowOf(register).receiveResult(ask.intent, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        next.performClick();
        assertTrue("no account", Host.waitForTimed(() -> backend.store.find("users", "Email", email) != null));
        return backend.store.find("users", "Email", email).optJSONArray("Consents").toString();
    }

    private static CheckBox checkBox(View v) {
        if (v instanceof CheckBox) {
            return (CheckBox) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
