/*
 * Runs a ChangeEmailCommand built from the account, token, locale and source, and reports success
 * as Boolean.TRUE whatever the result Bundle holds.
 */
package app.loaders;

import app.community.ChangeEmailCommand;
import app.community.JobSchedulingCommand;
import app.community.UserServiceEntryCommand;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class AccountTokenLoader extends CommandLoader {

    public final Account account;
    public final String key;
    public final String locale;
    public final String source;

    /**
     * optionA and optionB are copied to the command's userKey and userValue in createCommand. They
     * must be set before then, or the command gets null.
     */
    public String optionA;
    public String optionB;

    public AccountTokenLoader(Context context, Account account, String token, String locale, String source) {
        super(context);
        this.account = account;
        // The token argument is kept under the name key and passed to the command in that
        // position.
        this.key = token;
        this.locale = locale;
        this.source = source;
        localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        UserServiceEntryCommand command = new ChangeEmailCommand(account, key,
                locale, source);
        command.userKey = optionA;
        command.userValue = optionB;
        return command;
    }

    @Override
    public final Outcome parseSuccess(Bundle data) {
        return new Outcome(Boolean.TRUE);
    }

}
