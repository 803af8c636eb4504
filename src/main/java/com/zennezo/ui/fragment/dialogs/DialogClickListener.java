package com.zennezo.ui.fragment.dialogs;

import android.os.Bundle;

/**
 * Listener setup by parent activity in order to dismiss and notify listeners
 * of events starting from the dialogFragment
 */
public interface DialogClickListener {

	/**
	 * dialog identifies the source, so one listener can serve many dialogs.
	 */
	public void onLeftButtonClick(Dialogs dialog, Bundle args);

	public void onRightButtonClick(Dialogs dialog, Bundle args);

}
