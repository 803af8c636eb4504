/*
 * Robolectric tests that write consent data straight into the SharedPreferences file under the
 * default user's full name, then build a fresh f_2 with the argument 1 and check the values its
 * lookups return. Each test writes with commit() before it builds the f_2. One test first lets the
 * public SDK save a decision and then overwrites the JSON key, so the expected values can only
 * come partly from each source.
 */
package com.lansano.otpublishers.headless.Internal.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The consent decisions the SDK stored stay in force: the group statuses are read back from the
 * default user's file, the one the SDK's screens write under its full name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoredConsentTest {

    /**
     * The name is spelled out in full so the tests read and write the same file that the SDK's
     * screens write.
     */
    private SharedPreferences defaultUser(Context context) {
        return context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
    }

    @Test
    public void groupStatusesComeFromTheDefaultUsersFile() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the JSON is in the file before the f_2 on the next
        // line is built.
        defaultUser(context).edit()
                .putString("OTT_CONSENT_STATUS", "{\"C0002\":0,\"C0003\":1}")
                .commit();
        // The expected values follow the JSON above: 0 and 1 as written, and -1 for an id that the
        // JSON does not contain.
        f_2 stored = new f_2(context, 1);
        assertEquals(0, stored.i("C0002"));
        assertEquals(1, stored.i("C0003"));
        // A group the SDK never stored has no decision.
        assertEquals(-1, stored.i("C0009"));
    }

    @Test
    public void aGroupTheScreensDidNotStoreHasTheSdksSavedDecision() {
        Context context = RuntimeEnvironment.getApplication();
        OTPublishersHeadlessSDK sdk = new OTPublishersHeadlessSDK(context);
        // The SDK saves C0004 as false, and the JSON written after it names only C0002, so the
        // expected 0 for C0004 cannot come from that JSON.
        sdk.updatePurposeConsent("C0004", false);
        sdk.saveConsent("Preference Center - Confirm");
        defaultUser(context).edit().putString("OTT_CONSENT_STATUS", "{\"C0002\":1}").commit();
        f_2 stored = new f_2(context, 1);
        assertEquals(0, stored.i("C0004"));
        assertEquals(1, stored.i("C0002"));
    }

    @Test
    public void nothingOrMalformedStoredMeansNoDecision() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any write the key is absent and the test expects -1; the unparsable string
        // written next must also give -1 rather than throw.
        assertEquals(-1, new f_2(context, 1).i("C0002"));
        defaultUser(context).edit().putString("OTT_CONSENT_STATUS", "not json").commit();
        assertEquals(-1, new f_2(context, 1).i("C0002"));
    }

    @Test
    public void iabTemplateFlag() {
        Context context = RuntimeEnvironment.getApplication();
        // With the flag never stored the expected answer is false; a fresh f_2 built after storing
        // true must report true.
        assertFalse(new f_2(context, 1).O0());
        defaultUser(context).edit().putBoolean("IS_IAB2_V2_TEMPLATE_FLAG", true).commit();
        assertTrue(new f_2(context, 1).O0());
    }
}
