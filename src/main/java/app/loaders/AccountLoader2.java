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
 * Runs PasswordResetCommand with the session, device and locale given at construction.
 */
public final class AccountLoader2 extends CommandLoader {

	public final Account account;
	public final String sessionId;
	public final String deviceId;
	public final String locale;

	public AccountLoader2(Context context, Account account, String sessionId, String deviceId, String locale) {
		super(context);
		this.localizedErrors = true;
		this.account = account;
		this.sessionId = sessionId;
		this.deviceId = deviceId;
		this.locale = locale;
	}

	@Override
	public final JobSchedulingCommand createCommand(Context context) {
		return new PasswordResetCommand(account, sessionId, deviceId, locale);
	}

	@Override
	public final Outcome parseSuccess(Bundle data) {
		// The outcome carries the Account read from the result bundle under EXTRA_ACCOUNT.
		Account user = (Account) AppHelpers.getParcelable(data, IntentActions.EXTRA_ACCOUNT, Account.class);
		return new Outcome(user);
	}

}
