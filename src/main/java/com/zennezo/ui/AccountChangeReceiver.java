package com.zennezo.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

/**
 * Back handling of a sign-in screen (kind 1, LoginActivity): back steps through the screen's
 * fragments and closes the screen from its first one, instead of leaving it empty.
 */
public final class AccountChangeReceiver extends OnBackPressedCallback {
    public final Object target;
    public final int kind;

    public AccountChangeReceiver(Object target, int kind) {
        super(true);
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        LoginActivity activity = (LoginActivity) target;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            activity.finish();
        }
    }
}
