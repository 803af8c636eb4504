package com.zennezo.ui.fragment.dialogs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listener setup by parent activity in order to dismiss and notify listeners
 * of events starting from the dialogFragment
 */
public interface DialogClickListener2 extends DialogClickListener {

	/**
	 * For dialogs with a third button. It gets the same dialog type and optional extras as the
	 * other buttons.
	 */
	public void onExtraButtonClick(@NonNull Dialogs dialog, @Nullable Bundle args);

}
