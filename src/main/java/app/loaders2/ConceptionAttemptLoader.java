package app.loaders2;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import app.ads2.ConceptionAttempt;
import app.community.JobSchedulingCommand;
import app.helpers.AppHelpers;
import com.zennezo.content.commands.ChangeTryingToConceiveModeCommand;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

/**
 * The Loader that saves one Trying To Conceive record of the account (a new start month or
 * conception type, or the record turned off) through a {@link ChangeTryingToConceiveModeCommand}.
 * Its result is the record as stored (with its row id).
 */
public final class ConceptionAttemptLoader extends CommandLoader {
    public final Account account;
    public final ConceptionAttempt request;

    public ConceptionAttemptLoader(Context context, Account account, ConceptionAttempt request) {
        super(context);
        this.account = account;
        this.request = request;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        return new ChangeTryingToConceiveModeCommand(account, request);
    }

    @Override
    public final Outcome parseSuccess(Bundle result) {
        // An unchanged record writes nothing and puts no entry in the result: the request is it.
        ConceptionAttempt stored = AppHelpers.getParcelableCompat(result,
                ChangeTryingToConceiveModeCommand.TRYING_TO_CONCEIVE_ENTRY_EXTRA, ConceptionAttempt.class);
        return new Outcome(stored != null ? stored : request);
    }
}
