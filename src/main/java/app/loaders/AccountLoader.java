/*
 * Deletes an account. createCommand builds a DeleteAccountCommand for the stored account, and
 * parseSuccess ignores the result bundle and reports Boolean.TRUE, so the success outcome carries
 * no data beyond completion.
 */
package app.loaders;

import com.zennezo.content.commands.DeleteAccountCommand;
import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class AccountLoader extends CommandLoader {
    public final Account account;

    public AccountLoader(Context context, Account account) {
        super(context);
        this.account = account;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        return new DeleteAccountCommand(this.account);
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        return new Outcome(Boolean.TRUE);
    }
}
