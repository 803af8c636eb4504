/*
 * Flags an overdue pregnancy. isNeedToShow is true while the session flag in SessionStorage is
 * unset or true and a pregnancy account has a raw pregnancy week of 42 or more. reset and disable
 * both store false for the session. The key string is the same one BabyModeYourDueDatePrompt uses,
 * so closing either prompt for the session also closes the other.
 */
package com.zennezo.utils.prompts;

import android.content.Context;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.SessionStorage;

public class BabyModeHardStopMessagePrompt implements Prompt {
    private static final String KEY_ENABLED = "yddem_prompt_session_enabled";
    public final Context context;

    public BabyModeHardStopMessagePrompt(Context context) {
        this.context = context;
    }

    public final boolean isOverdue() {
        boolean need = false;
        final AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        final AccountInfo.AccountStatus status = accountInfo.getAccountStatus();

        // Non-pregnant accounts are never overdue here.
        if (status == AccountInfo.AccountStatus.PREGNANCY) {
            need = new PregnancyController(accountInfo.getDueDate()).getPregnancyWeekRaw() >= 42;
        }

        return need;
    }

    @Override
    public boolean isNeedToShow() {
        return isSessionEnabled() && isOverdue();
    }

    @Override
    public void reset() {
        SessionStorage.getInstance().set(KEY_ENABLED, Boolean.FALSE);
    }

    @Override
    public void trackAppLaunches() {
        // Do Nothing
    }

    @Override
    public void trackDay() {
        // Do Nothing
    }

    @Override
    public int getType() {
        return 10;
    }

    public void disable() {
        SessionStorage.getInstance().set(KEY_ENABLED, Boolean.FALSE);
    }

    /**
     * An unset value reads as true, so each new session starts enabled.
     */
    public final boolean isSessionEnabled() {
        SessionStorage ss = SessionStorage.getInstance();
        return Boolean.TRUE.equals(ss.get(KEY_ENABLED, Boolean.TRUE));
    }

}
