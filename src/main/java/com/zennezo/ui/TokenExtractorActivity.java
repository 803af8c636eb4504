/*
 * Takes an Intent from the "intent" extra and an auth label key, and finishes at once unless both
 * are valid. On first creation it hands the intent to dispatchActivityResult under
 * REQUEST_CHOOSE_TOKEN, with its animation turned off. onResultReceived handles that request code.
 * On RESULT_OK with an account name, it builds an Account from the returned extras and restarts
 * loader 0 with that account and the returned data, leaving the rest to the dispatching callback.
 * Any other outcome finishes the activity.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import app.account.AuthLockType;
import app.ui.bridge.DispatchingCallback;
import com.zennezo.utils.CommonUtils;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;

public class TokenExtractorActivity extends AccountAuthenticatorActivity {
	private static final int REQUEST_CHOOSE_TOKEN = 1;

	public final DispatchingCallback accountLoaderCallbacks =
			new DispatchingCallback(this, 23);
	public AuthLockType authSource;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle params = getIntent().getExtras();
		if (params != null) {
			Intent proxyIntent = AppHelpers.getParcelableCompat(params, "intent", Intent.class);
			// Goes on only when the extra is present and CommonUtils.hasNoUriGrants accepts it.
			if (proxyIntent != null && CommonUtils.hasNoUriGrants(proxyIntent)) {
				AuthLockType authSource = null;
				String labelKey = params.getString("authTokenLabelKey");
				if (!TextUtils.isEmpty(labelKey)) {
					// Only the key "wte_auth_t" maps to an auth source. An empty or unknown key
					// leaves it null, and the activity finishes.
					switch (labelKey) {
						case "wte_auth_t": {
							authSource = AuthLockType.WTE_AUTH;
							break;
						}
					}
				}
				if (authSource != null) {
					this.authSource = authSource;
					// Dispatching only when there is no saved state keeps a recreated activity
					// from sending the request a second time.
					if (savedInstanceState == null) {
						// Start intent to pick token
						proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						dispatchActivityResult(REQUEST_CHOOSE_TOKEN, proxyIntent);
					}
					final loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(this);
					// Reattaches the callbacks only to a loader 0 that already exists. A new load
					// is started only from onResultReceived.
					if (lm.getLoader(0) != null) {
						lm.initLoader(0, null, accountLoaderCallbacks);
					}
					return;
				}
			}
		}
		// Reached whenever any check above fails.
		finish();
	}

	@Override
	public final void onResultReceived(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CHOOSE_TOKEN: {
				if (resultCode == Activity.RESULT_OK &&
						data != null &&
						data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
					final Bundle args = new Bundle(2);
					final Account account = new Account(
							data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
							data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
					args.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
					args.putParcelable("intent", data);
					// restartLoader drops any earlier load under id 0 and starts a new one with
					// these arguments.
					loader2.LoaderManager.getInstance(this)
							.restartLoader(0, args, accountLoaderCallbacks);
				} else {
					finish();
				}
				break;
			}
			default: {
				finish();
				break;
			}
		}
	}
}
