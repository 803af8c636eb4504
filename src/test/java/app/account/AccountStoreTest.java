/*
 * Checks under Robolectric that the account store, asked for a sign-in result with the flags
 * 0x10000 | 4 for an account that exists in the AccountManager, returns an intent that starts
 * TokenExtractorActivity and carries "wte_auth_t" as the token label.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.zennezo.ui.TokenExtractorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.common.AdParams;

/** The account store's sign-in intents for an account that is there but not authorized. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountStoreTest {

    @Test
    public void tokenFlagWrapsTheIntentInTheTokenExtractor() throws Exception {
        Account account = AccountHelper.createAccount("tia@example.com");
        AccountStore store = AccountHelper.getInstance(RuntimeEnvironment.getApplication());
        // The account is registered with a null password and null extras, so it is present to the
        // store but holds nothing else.
        store.accountManager.addAccountExplicitly(account, null, null);

        AdParams result = store.createAuthResult(account, 0x10000 | 4);
        // The result's intent field is not typed as an Intent, hence the cast.
        Intent intent = (Intent) result.intent;
        assertEquals(TokenExtractorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("wte_auth_t", intent.getStringExtra(AccountManager.KEY_AUTH_TOKEN_LABEL));
    }
}
