/*
 * Background loader that asks the account store for an auth result for one account and feature,
 * then wraps what comes back in an AuthResult.
 */
package app.account;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.common.AdParams;

import app.build.ResultLoader;

import com.zennezo.commons.net.CommandExecutionException;

public final class AuthLoader extends ResultLoader {
    @NonNull
    public final Account account;

    public final int authFeature;

    public AuthLoader(
            @NonNull Context context,
            @NonNull Account account,
            int authFeature) {
        super(context);
        this.account = account;
        this.authFeature = authFeature;
    }


    @Override
    public final Object loadInBackground() {
        Object obj;
        try {
            // Precedence: an account wins, then an Intent, then the code, message and exception. A
            // field whose type fails one of the casts below throws ClassCastException, which the
            // catch turns into a failure.
            AdParams accountAuthorization = AccountHelper.getInstance(this.getContext()).createAuthResult(this.account, this.authFeature);
            Account account = (Account) accountAuthorization.account;
            if (account != null) {
                obj = new AuthResult(account);
            } else {
                Intent intent = (Intent) accountAuthorization.intent;
                if (intent != null) {
                    obj = new AuthResult(intent);
                } else {
                    int code = accountAuthorization.code;
                    String message = (String) accountAuthorization.message;
                    CommandExecutionException exception = (CommandExecutionException) accountAuthorization.exception;
                    obj = new AuthResult(code, exception, message);
                }
            }
        } catch (Exception e) {
            // Any Exception, including one from the store call, becomes code 500 with an empty
            // message, so loadInBackground returns instead of throwing it.
            obj = new AuthResult(500, e, "");
        }
        return obj;

    }
}
