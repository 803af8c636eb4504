/*
 * Robolectric tests of the hard-stop consent screen, each run against a local backend server
 * rooted in a fresh temporary folder. Before every test the server starts and any account left on
 * the device is removed, so the screen always opens for a signed-out user. The first test waits
 * for the server's form to be added to the screen, then checks both that form and the button text.
 * The second test builds the screen with its state field turned off and drives the country rule
 * directly, then checks which layouts show.
 */
package com.zennezo.consent.hardstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

import android.accounts.Account;

import app.account.AccountHelper;
import app.account.AccountStore;
import backend.BackendServer;

/**
 * The hard-stop consent screen loads the consent form from the server (its checkboxes and legal
 * text) under the bundled call-to-action texts.
 */
@RunWith(RobolectricTestRunner.class)
public class HardStopConsentActivityTest {
    /**
     * A new root folder for each test's backend store, deleted by JUnit after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The server must be up before the screen is built, and the sign-out must come before it too,
     * or the screen could open for an earlier test's account.
     */
    @Before
    public void startBackendSignedOut() throws Exception {
        BackendServer.start(tmp.getRoot());
        signOut();
    }

    /** A signed-out user: no account left from an earlier test in this process. */
    public static void signOut() {
        // The loop removes the system's accounts of the app's type; clearAccount then clears the
        // account state the store keeps itself.
        AccountStore store = AccountHelper.getInstance(RuntimeEnvironment.getApplication());
        for (Account account : store.accountManager.getAccountsByType("com.zennezo")) {
            store.accountManager.removeAccountExplicitly(account);
        }
        store.clearAccount();
    }


    /**
     * Pairs with the start in the setup, so each test's server is stopped before the next one
     * starts.
     */
    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void showsTheServersConsentFormUnderTheBundledCallsToAction() throws Exception {
        // setup() runs the activity to resumed; the consent form arrives from the server later, so
        // the checkbox group may still be empty here.
        HardStopConsentActivity activity = Robolectric.buildActivity(HardStopConsentActivity.class).setup().get();
        ViewGroup checkboxes = activity.findViewById(R.id.consent_checkboxes);
        // Polls at most 100 times, sleeping 50 ms and idling the main looper each time, about 5
        // seconds in all, so the server's reply can be posted to the main thread; it stops at the
        // first added row, and if none comes the count assertion below fails with 0.
        for (int i = 0; i < 100 && checkboxes.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, checkboxes.getChildCount());
        // Each checkbox row keeps its label in its android.R.id.text2 view.
        assertEquals("Send me offers from partners",
                ((TextView) checkboxes.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.legal_text)).getText().toString().contains("Privacy policy"));
        Button accept = activity.findViewById(R.id.hard_stop_primary_button);
        assertEquals(View.VISIBLE, accept.getVisibility());
        assertEquals("Accept all and continue", accept.getText().toString());
    }

    @Test
    public void stateFieldStaysHiddenWhenTurnedOffAndTheChosenCountryIsUs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HardStopConsentActivity.class)
                .putExtra("HardStopConsentActivity.STATE_OF_RESIDENCE_ENABLED", false);
        HardStopConsentActivity activity = Robolectric.buildActivity(HardStopConsentActivity.class, intent).setup().get();
        // The country is set on the field and the visibility rule is run by hand, so only that
        // rule is tested: with the state field off, "US" still leaves the state layout gone.
        activity.countryField.setCountryCode("US");
        activity.updateVisibility();

        assertEquals(View.VISIBLE, activity.countryLayout.getVisibility());
        assertEquals(View.GONE, activity.stateLayout.getVisibility());
    }
}
