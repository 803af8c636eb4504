/*
 * Login screen that hosts one LoginFragment in a scroll view and returns the signed-in account to
 * its caller. The account name, password and email lock come from the launch intent and go into
 * the fragment's arguments; only the email survives recreation, through saved state. Results for
 * request codes 0 and 1 either clear the fragment's email, when the data asks for a fresh login,
 * or are passed back and end the screen. returnAccountResult packs the account name and type into
 * both result and setResult before finishing.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.consent.util.IntentActions;
import app.view.insets.EdgeToEdgeKt;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.UrlHandler;
import com.zennezo.ui.fragment.ExpandableState;
import com.zennezo.ui.fragment.ExpandableStateProvider;
import com.zennezo.ui.fragment.LoginFragment;

public class LoginActivity extends AccountAuthenticatorActivity
		implements ExpandableStateProvider, UrlHandler {
	/**
	 * Fixed tag used both to add the login fragment and to find it again later.
	 */
	public static final String FRAGMENT_TAG = "LoginActivity".concat(".EMAIL");
	
	/**
	 * Restored from saved state on recreation; otherwise it is the intent's account name, which
	 * may be null.
	 */
	public String email;
	/**
	 * Read from the intent on every creation and never saved.
	 */
	public String password;
	/**
	 * True only if the intent has a non-empty account name and the lock extra is true.
	 */
	public boolean emailLocked;
	public NestedScrollView scrollView;
	public View progressView;
	/**
	 * Created once per activity, and getExpandableState returns this same instance every time.
	 */
	public final androidx.appcompat.view.menu.n_2 expandableState = new androidx.appcompat.view.menu.n_2((Object) this, 14);
	
	@Override
	public boolean isInternalUrl(String url) {
		// Both URL checks return false for every URL.
		return false;
	}

	@Override
	public boolean isExternalUrl(String url) {
		return false;
	}
	
	@Override
	public String getDescription() {
		return "Initial_registration";
	}

	@Override
	public String getImageUrl() {
		return "registration";
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered with this activity as lifecycle owner, so the back callback is active only
		// while the activity is started and is removed when it is destroyed.
		getOnBackPressedDispatcher().addCallback(this, new AccountChangeReceiver(this, 1));
		// The account name comes from the saved instance state when restoring,
		// otherwise from the Intent.
		Intent i = getIntent();
		String inputAccountName = i.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		this.email = savedInstanceState == null ?
				inputAccountName
					: savedInstanceState.getString(AccountManager.KEY_ACCOUNT_NAME);
		this.password = i.getStringExtra("password");
		// Checks the intent's name even when the email was restored, so a restored email alone
		// never locks the field.
		this.emailLocked = !TextUtils.isEmpty(inputAccountName)
				&& i.getBooleanExtra(IntentActions.EMAIL_LOCKED_EXTRA, false);
		setContentView(R.layout.login_activity);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		var a = getSupportActionBar();
		a.setTitle(null);
		a.setDisplayHomeAsUpEnabled(true);
		Drawable navigationIcon = toolbar.getNavigationIcon();
		CommonUtils.tintDrawableWithResource(this, R.color.ui_text_secondary_color, navigationIcon);
		// The toolbar's own navigation icon is tinted and then reused as the home indicator.
		a.setHomeAsUpIndicator(navigationIcon);
		
		this.scrollView = findViewById(R.id.scroll_view);
		this.progressView = findViewById(android.R.id.progress);
		
		// set the fragment
		final String tag = FRAGMENT_TAG;
		if (tag != null) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(tag);
			// A restored fragment is found by its tag and kept; a new one is built only on first
			// creation.
			if (fragment == null) {
				if (tag.equals(FRAGMENT_TAG)) {
					String email = this.email;
					String password = this.password;
					boolean emailLocked = this.emailLocked;
					fragment = new LoginFragment();
					Bundle args = new Bundle(3);
					args.putString(LoginFragment.EMAIL_ARG, email);
					args.putString(LoginFragment.PASSWORD_ARG, password);
					args.putBoolean(IntentActions.EMAIL_LOCKED_EXTRA, emailLocked);
					fragment.setArguments(args);
				} else {
					fragment = null;
				}
				if (fragment != null) {
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.content_frame, fragment, tag);
					// The transaction goes on the back stack under the same tag.
					ft.addToBackStack(tag);
					try {
						ft.commit();
						// The scroll view returns to the top once the commit has been queued.
						this.scrollView.scrollTo(0, 0);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the email is saved; the password and the lock are read again from the intent.
		outState.putString(AccountManager.KEY_ACCOUNT_NAME, this.email);
	}

	@Override
	public void onResultReceived(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
		case 1:
			// Any result other than RESULT_OK leaves the screen as it is. For example, code 1 with
			// RESULT_OK and REQUEST_LOGIN true clears the fragment's email and lock and keeps the
			// screen open. With REQUEST_LOGIN false or no data, the data is returned and the
			// screen finishes.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if (data.getBooleanExtra(ResetPasswordActivity.REQUEST_LOGIN, false)) {
						Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
						if (fragment instanceof LoginFragment) {
							LoginFragment loginFragment = (LoginFragment) fragment;
							loginFragment.emailLocked = false;
							loginFragment.email = null;
							TextView emailView = loginFragment.emailField;
							if (emailView != null) {
								emailView.setText(null);
							}
						}
						// This break skips setResult and finish, so the screen stays open.
						break;
					}
				}
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	}

	@Override
	public final void applyWindowInsets() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		EdgeToEdgeKt.setupToolbarInsets(toolbar);
		// The toolbar gets its own inset handling, and the scroll view handles edge-to-edge
		// layout.
		EdgeToEdgeKt.setupEdgeToEdge(findViewById(R.id.scroll_view));
	}

	@Override
	@NonNull
	public final ExpandableState getExpandableState() {
		return this.expandableState;
	}

	@Override
	public final void returnAccountResult(Account account) {
		Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		// The same name and type extras go into result and into the RESULT_OK intent.
		result = intent.getExtras();
		setResult(RESULT_OK, intent);
		finish();
	}

}
