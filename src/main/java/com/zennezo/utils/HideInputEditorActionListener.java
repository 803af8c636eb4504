/*
 * Hides the soft keyboard on any editor action and returns true, marking the action as consumed.
 */
package com.zennezo.utils;

import android.view.KeyEvent;
import android.widget.TextView;

public class HideInputEditorActionListener implements TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		UIUtils.hideSoftInput(v);
		return true;
	}
}
