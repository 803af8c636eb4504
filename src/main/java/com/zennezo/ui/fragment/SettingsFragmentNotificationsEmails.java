/*
 * Settings row screen whose two entries each start a separate preferences activity, email or
 * notification, with no other state.
 */
package com.zennezo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.EmailPreferencesActivity;
import com.zennezo.ui.NotificationPreferencesActivity;
import com.qualalia.view.R;

public class SettingsFragmentNotificationsEmails extends BaseAccountFragment 
	implements View.OnClickListener {
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_notifications_emails, parent, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.notification_prefs).setOnClickListener(this);
		view.findViewById(R.id.email_prefs).setOnClickListener(this);
	}

	/**
	 * Both rows are wired in `onViewCreated`; any other id falls through and does nothing.
	 */
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
			case R.id.email_prefs:
				startActivity(new Intent(getActivity(), EmailPreferencesActivity.class));
				break;
			case R.id.notification_prefs:
				startActivity(new Intent(getActivity(), NotificationPreferencesActivity.class));
				break;
		}
	}
}
