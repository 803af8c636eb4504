package com.zennezo.ui;

/**
 * Supplies fixed tracking values for the forgot-password web page.
 */
public class WebViewForgotPasswordActivity extends WebViewActivity {
	
	@Override
	public final String getTrackingTitle() {
		return "Registration";
	}
	
	@Override
	public final String getTrackingCategory() {
		return "Web";
	}
	
	@Override
	public final String getTrackingSource() {
		return "other";
	}
}
