/*
 * Shows a local-mode prompt while a persistent flag (default true) is set and the account lacks an
 * account or an auth token. setEnabled stores the flag, and reset removes it so it falls back to
 * true. isLocalModeAllowed is a separate check that also rules out accounts whose switch to local
 * mode can be postponed. The tracking callbacks do nothing.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;

public class LocalModePrompt implements Prompt {

    /**
     * Key in the default SharedPreferences; it is absent until setEnabled writes it.
     */
    private static final String PREF_NAME = "lmp_prompt_enabled";

    public final Context context;
    public final SharedPreferences preferences;

    public LocalModePrompt(@NonNull Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getType() {
        return TYPE_LOCAL_MODE;
    }

    @Override
    public boolean isNeedToShow() {
        boolean needToShow = false;
        if (isEnabled()) {
            AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
            // Shown unless both an account and an auth token exist, so an account without a token
            // still qualifies.
            needToShow = !hasAccountAndToken(accountInfo);
        }
        return needToShow;
    }

    @Override
    public void reset() {
        // Removing the key, rather than writing false, makes isEnabled return its default true
        // again.
        preferences.edit()
                .remove(PREF_NAME)
                .apply();
    }

    @Override
    public void trackAppLaunches() {
        // Nothing to do
    }

    @Override
    public void trackDay() {
        // Nothing to do
    }

    public void setEnabled(boolean val) {
        preferences.edit()
                .putBoolean(PREF_NAME, val)
                .apply();
    }

    public boolean isEnabled() {
        return preferences.getBoolean(PREF_NAME, true);
    }

    public boolean isLocalModeAllowed(@NonNull AccountInfo accountInfo) {
        // Allowed only with no complete account and token and with no pending postponement.
        return !hasAccountAndToken(accountInfo) && !canBePostponed(accountInfo);
    }

    public final boolean hasAccountAndToken(AccountInfo accountInfo) {
        return accountInfo.hasAccount() && accountInfo.hasAuthToken();
    }

    /**
     * Postponable only when an account exists whose "up_silent_migration_complete" flag is not
     * true; without an account this returns false.
     */
    public boolean canBePostponed(@NonNull AccountInfo accountInfo) {
        if (accountInfo.hasAccount()) {
            return !accountInfo.getBoolean("up_silent_migration_complete", false);
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
