/*
 * Changes the username of the given account on the server and reports back the username that the
 * server confirms. onSubmitCommand looks up the account's user uid and builds a
 * ChangeUsernameV2Command carrying the new username and the lead source and medium. onSuccess then
 * reads the Bundle the command produced. setTracking must run before the command is submitted,
 * because onSubmitCommand reads leadSource and leadMedium at that moment, and both stay null if it
 * is never called.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ChangeUsernameV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;

public class UpdateUsernameServerLoader extends AbstractExecutorAsyncLoader<String> {

    public final Account account;
    public final String username;
    public String leadSource;
    public String leadMedium;

    public UpdateUsernameServerLoader(Context context, Account account, String username) {
        super(context);
        this.account = account;
        this.username = username;
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // The user uid is read from the account info when the command is built, not in the
        // constructor, so it reflects the account's state at submission time.
        String userUid = AccountManagerHelper.getAccountInfo(context, account).getUserUid();
        return new ChangeUsernameV2Command(account, userUid, username)
            .setLeadSource(leadSource, leadMedium);
    }

    @NonNull
    @Override
    public LoaderResponse<String> onSuccess(@NonNull Bundle data) {
        // A Bundle with no username is treated as a failure even if no error status was set.
        String username = ChangeUsernameV2Command.getUsername(data);
        if (username != null) {
            return new LoaderResponse<>(username);
        } else {
            // The readable message is used both as the response text and as the exception message,
            // so callers checking either see the same wording.
            String err = UIUtils.getErrorMessage(getContext(), data).toString();
            return new LoaderResponse<>(
                    Status.getStatusCode(data), err, new CommandExecutionException(err));
        }
    }

    public void setTracking(@NonNull String leadSource, @NonNull String leadMedium) {
        this.leadSource = leadSource;
        this.leadMedium = leadMedium;
    }

    public Account getAccount() {
        return account;
    }
}
