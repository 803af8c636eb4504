package com.zennezo.ui;

import app.account.AccountHelper;
import app.account.AccountStore;

/**
 * Base for account-aware screens: BaseMenuActivity (account listener, progress menu item,
 * fragments' back-press handlers, view-model store) under the names these screens use.
 */
public abstract class BaseActivity extends BaseMenuActivity implements ActivityHost {

    protected BaseActivity() {
    }

    /**
     * Called when none of the fragments' back-press handlers consumed the press.
     *
     * @return {@code true} if the event is consumed, {@code false} - otherwise.
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        return shouldInterceptBack();
    }

    /**
     * Shows or hides the progress menu item; the flag is kept until the menu exists.
     */
    public void setMenuVisible(boolean visible) {
        setMenuItemVisible(visible);
    }

    /**
     * Whether fragment transactions may be committed now: not once the activity is finishing or
     * its state is saved (until it resumes again). ActivityFragmentHandler queues its messages
     * until then.
     */
    public boolean allowFragmentTransaction() {
        return !isFinishing() && !getSupportFragmentManager().isStateSaved();
    }

    public final AccountStore getAccountManager() {
        return AccountHelper.INSTANCE.getInstance(this);
    }
}
