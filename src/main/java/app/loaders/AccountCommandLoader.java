/*
 * Builds a ChangeUsernameCommand from the account and token given at construction plus three
 * mutable fields, and turns the result Bundle into an Outcome. createCommand reads session,
 * subject and message, so they must be assigned before the command is created. parseSuccess
 * returns either the new user name or an error outcome.
 */
package app.loaders;

import app.community.ChangeUsernameCommand;
import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.bridge.status.ResultStatus;

public final class AccountCommandLoader extends CommandLoader {

    public final Account account;
    public final String token;
    /**
     * Mutable, unlike account and token, and null unless a caller sets it before createCommand
     * runs; subject and message follow the same rule.
     */
    public ConsentSnapshot session;
    public String subject;
    public String message;

    public AccountCommandLoader(Context context, Account account, String token) {
        super(context);
        this.account = account;
        this.token = token;
        localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        ChangeUsernameCommand changeUsernameCommand = new ChangeUsernameCommand(account, token);
        // The command names them consent, email and password.
        changeUsernameCommand.setConsent(session);
        changeUsernameCommand.setEmail(subject);
        changeUsernameCommand.setPassword(message);
        return changeUsernameCommand;
    }

    @Override
    public final Outcome parseSuccess(Bundle data) {
        String value = data.getString(ChangeUsernameCommand.USERNAME_EXTRA);
        // An empty or missing user name counts as failure. The status code is 0 when the bundle
        // lacks STATUS_CODE_KEY, and the same localized text serves as both the exception message
        // and the outcome message.
        if (!TextUtils.isEmpty(value)) {
            return new Outcome(value);
        } else {
            String errorMessage = CommonUtils.getErrorMessage(getContext(), data).toString();
            int statusCode = data.getInt(ResultStatus.STATUS_CODE_KEY);
            return new Outcome(statusCode, new CommandExecutionException(errorMessage), errorMessage);
        }
    }
}
