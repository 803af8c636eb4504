/*
 * Shows a birthday date picker for the signed-in account and saves a changed date through loader
 * 0. onCreate finishes at once when there is no account; otherwise it shows the picker unless one
 * is already showing. onDateSet converts the chosen day to milliseconds and starts a save only
 * when that value differs from the stored birthdate. The chosen value is kept through recreation
 * in saved state.
 */
package com.zennezo.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.account.AccountProfile;
import com.zennezo.ui.fragment.DateSetListener;
import com.zennezo.ui.fragment.TabProvider;
import app.dialog2.DatePickers;
import app.dialog2.IndexSelectionListener;
import app.consent.util.IntentActions;

import java.util.Calendar;

/**
 * Set user birthday.
 */
public class UserBirthdayCaptureActivity extends TrackingBaseActivity
		implements TabProvider, DateSetListener, IndexSelectionListener {
	public static final String EXTRA_ACCOUNT = UserBirthdayCaptureActivity.class.getName() + ".ACCOUNT";
	public static final String EXTRA_USER_BIRTHDAY = UserBirthdayCaptureActivity.class.getName() + ".USER_BIRTHDAY";
	
	public final BirthdaySaveLoaderCallbacks saveLoaderCallbacks =
			new BirthdaySaveLoaderCallbacks(this);
	public String screenPath;
	public String screenName;
	/**
	 * Long.MIN_VALUE until a date is set or restored.
	 */
	public long birthdayMillis = Long.MIN_VALUE;

	public UserBirthdayCaptureActivity() {
		super(0);
	}

	@Override
	public final String getImageUrl() {
		return this.screenName;
	}

	@Override
	public final String getDescription() {
		return this.screenPath;
	}

	/**
	 * The birthday picker was cancelled or dismissed (index 37): with no save running there is
	 * nothing left to show. A running save finishes the screen when it completes.
	 */
	@Override
	public final void onIndexSelected(int index) {
		if (index == 37 && loader2.LoaderManager.getInstance(this).getLoader(0) == null) {
			finish();
		}
	}

	@Override
	public final DateSetListener getTab(int index) {
		// Every index returns this activity as the DateSetListener.
		return this;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.screenPath = getIntent().getStringExtra(IntentActions.EXTRA_SCREEN_PATH);
		this.screenName = getIntent().getStringExtra(IntentActions.EXTRA_SCREEN_NAME);
		if (savedInstanceState != null) {
			this.birthdayMillis = savedInstanceState.getLong(EXTRA_USER_BIRTHDAY);
		}
		final AccountProfile profile = getAccountProfile();
		if (profile.hasAccount()) {
			final FragmentManager fm = getSupportFragmentManager();
			// The tag check stops a second picker from stacking on the one the fragment manager
			// restores after recreation.
			if (fm.findFragmentByTag("V7.g0") == null) {
				DatePickers.createPicker(
						profile.getBirthdate(), false).show(fm, "V7.g0");
			}
		} else {
			finish();
		}
		DatePickers.restorePicker(getSupportFragmentManager());
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXTRA_USER_BIRTHDAY, this.birthdayMillis);
	}

	@Override
	public final void onDateSet(androidx.fragment.app.DialogFragment fragment, int year, int monthOfYear, int dayOfMonth) {
		final Calendar calendar = Calendar.getInstance();
		// Calendar.set leaves the current time-of-day fields from getInstance in place, and
		// monthOfYear is zero-based, so January is 0.
		calendar.set(year, monthOfYear, dayOfMonth);
		long newBirthday = calendar.getTimeInMillis();
		this.birthdayMillis = newBirthday;
		final AccountProfile profile = getAccountProfile();
		if (profile.hasAccount() && profile.getBirthdate() != newBirthday) {
			// Save the data
			final Bundle newArgs = new Bundle(2);
			newArgs.putParcelable(EXTRA_ACCOUNT, profile.account);
			newArgs.putLong(EXTRA_USER_BIRTHDAY, newBirthday);
			// If a save under id 0 already exists, initLoader reuses it with its first arguments.
			// onIndexSelected checks this same loader id before it finishes.
			loader2.LoaderManager.getInstance(this).initLoader(0, newArgs, this.saveLoaderCallbacks);
		}
	}

}
