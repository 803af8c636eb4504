package com.zennezo.ui.fragment;

import com.zennezo.ui.WebViewActivity;

/**
 * Web view for showing settings web pages.
 */
public class SettingsFragment$SettingsWebActivity extends WebViewActivity {
	/**
	 * Analytics labels reported for web pages opened from settings.
	 */
	@Override
	public final String getTrackingSection() {
		return "Settings";
	}

	@Override
	public final String getTrackingScreen() {
		return "Web";
	}

	@Override
	public final String getTrackingCategory() {
		return "other";
	}	
}
