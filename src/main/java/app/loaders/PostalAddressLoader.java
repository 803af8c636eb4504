/*
 * Sends address data for a session as a PostalAddressCommand and reports success as Boolean.TRUE.
 * createCommand creates the account from the session data's pregnancyId and builds the command
 * with the fixed address type, the payload and the callback. A JSONException during that build is
 * rethrown as a CommandExecutionException.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.ads2.ContentWrapper;
import app.account.AccountHelper;
import app.community.JobSchedulingCommand;
import app.community.PostalAddressCommand;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.ui.EntryPoint;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import org.json.JSONException;

public final class PostalAddressLoader extends CommandLoader {
    public final ContentWrapper session;
    public final String payload;
    public final EntryPoint callback;
    public final String addressType;

    public PostalAddressLoader(Context context,
                               ContentWrapper session,
                               String payload,
                               EntryPoint callback) {
        super(context);
        localizedErrors = true;
        this.session = session;
        // Always this fixed value; no constructor parameter sets it.
        this.addressType = "Postal_address";
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * The result bundle is ignored; reaching success is the only answer returned.
     */
    @Override
    public final Outcome parseSuccess(@NonNull Bundle source) {
        return new Outcome(Boolean.TRUE);
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        // session must hold data, because the account is built from session.data.pregnancyId.
        final ContentWrapper session = this.session;
        try {
            Account account = AccountHelper.createAccount(session.data.pregnancyId);
            return PostalAddressCommand.fromRegisterUserData(
                    account,
                    session,
                    addressType,
                    payload,
                    callback);
        } catch (JSONException e) {
            // The JSON failure is kept as the cause of the thrown exception.
            throw new CommandExecutionException("Unable to send address information", e);
        }
    }
}
