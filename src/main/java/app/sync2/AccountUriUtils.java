package app.sync2;

import android.accounts.Account;
import android.net.Uri;
import android.text.TextUtils;

import com.zennezo.commons.contracts.AccountContract;

import java.util.Locale;

import app.consent2.MultiTypeHolder;

public abstract class AccountUriUtils {

    public static final MultiTypeHolder PROVIDER = new MultiTypeHolder("com.zennezo.provider");

    /**
     * Adds the accn and acct query parameters, which getAccountFromUri reads back.
     */
    public static Uri appendAccountParams(Account account, Uri base) {
        return base.buildUpon()
                .appendQueryParameter("accn", account.name)
                .appendQueryParameter("acct", account.type).build();
    }

    /**
     * Throws IllegalArgumentException when accn is empty or acct does not match. The Account is
     * rebuilt from the name alone, lower-cased as the app's accounts are named.
     */
    public static Account getAccountFromUri(Uri uri) {
        final String accn = uri.getQueryParameter("accn");
        final String obfuscatedAcct = uri.getQueryParameter("acct");
        // it was signed with com.zennezo account
        if (TextUtils.isEmpty(accn) || !"com.zennezo".equals(obfuscatedAcct)) {
            throw new IllegalArgumentException("Not signed by account: " + uri);
        }
        return new Account(accn.toLowerCase(Locale.ROOT), AccountContract.ACCOUNT_TYPE);
    }

}
