/*
 * One of three outcomes of an auth attempt: an account, an Intent to launch, or a failure code
 * with exception and message. intent is non-null only in the Intent form.
 */
package app.account;

import android.accounts.Account;
import android.content.Intent;

import com.zennezo.utils.Outcome;

public final class AuthResult extends Outcome {
    public final Intent intent;

    public AuthResult(Intent intent) {
        super(null);
        this.intent = intent;
    }

    public AuthResult(int code, Exception exception, String message) {
        super(code, exception, message);
        this.intent = null;
    }

    public AuthResult(final Account account) {
        super(account);
        this.intent = null;
    }
}
