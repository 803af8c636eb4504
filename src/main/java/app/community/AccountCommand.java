/*
 * Base for account-bound commands. It defaults the URL resource to the v2 commands string and
 * builds the response handler that subclasses share. Subclasses only report whether they are
 * archivable, and that answer decides whether the account profile is checked before a decoder
 * chain is built.
 */
package app.community;

import android.accounts.Account;
import android.os.Parcel;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.helpers.ConfigHelpers;
import app.hooks.NoOpHook;
import app.hooks.Hook;
import app.registry.CallbackWrapper;
import com.zennezo.R;

public abstract class AccountCommand extends AccountFeed {
    public static final NoOpHook EMPTY_RESULT = new NoOpHook();

    public AccountCommand(Parcel parcel) {
        super(parcel);
    }

    public AccountCommand(Account account) {
        super(account);
    }

    @Override
    public int getUrlResId() {
        return R.string.commands_url_v2;
    }

    public abstract boolean isArchivable();

    @Override
    public Hook createHandler() {
        boolean isArchivable = isArchivable();
        Account account = this.account;
        if (isArchivable) {
            AccountProfile profile = AccountUtil.createProfile(this.context, account);
            // An archivable command that lacks either an account or an auth token gets the shared
            // no-op hook instead of a decoder chain.
            if (!profile.hasAccount() || !profile.hasAuthToken()) {
                return EMPTY_RESULT;
            }
        }
        return ConfigHelpers.buildDecoderChain(1, new CallbackWrapper(account, 3));
    }
}
