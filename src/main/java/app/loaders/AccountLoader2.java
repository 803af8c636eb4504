package app.loaders;

import app.community.JobSchedulingCommand;
import app.community.PasswordResetCommand;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import app.helpers.AppHelpers;
import app.consent.util.IntentActions;

/**
 * Sets a new password through PasswordResetCommand: the account, the new password, the user name
 * and the verified code (token) given at construction. Its result is the signed-in Account.
 */
public final class AccountLoader2 extends CommandLoader {

	public final Account account;
	public final String password;
	public final String username;
	public final String token;

	public AccountLoader2(Context context, Account account, String password, String username, String token) {
		super(context);
		this.localizedErrors = true;
		this.account = account;
		this.password = password;
		this.username = username;
		this.token = token;
	}

	@Override
	public final JobSchedulingCommand createCommand(Context context) {
		return new PasswordResetCommand(account, password, username, token);
	}

	@Override
	public final Outcome parseSuccess(Bundle data) {
		// The outcome carries the Account read from the result bundle under EXTRA_ACCOUNT.
		Account user = AppHelpers.getParcelableCompat(data, IntentActions.EXTRA_ACCOUNT, Account.class);
		return new Outcome(user);
	}

}
