/*
 * Editor-action listener that hides the soft keyboard for every action and returns true, marking
 * the event handled.
 */
package com.zennezo.utils;

import android.view.KeyEvent;
import android.widget.TextView;

public final class HideKeyboardOnEditorAction implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        CommonUtils.hideSoftKeyboard(view);
        return true;
    }
}
