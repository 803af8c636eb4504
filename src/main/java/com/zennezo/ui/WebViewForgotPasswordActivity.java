/*
 * Supplies fixed tracking values to WebViewActivity: title "Registration", category "Web", source
 * "other".
 */
package com.zennezo.ui;

public class WebViewForgotPasswordActivity extends WebViewActivity {
	
	public final String getTrackingTitle() {
		return "Registration";
	}
	
	public final String getTrackingCategory() {
		return "Web";
	}
	
	public final String getTrackingSource() {
		return "other";
	}
}
