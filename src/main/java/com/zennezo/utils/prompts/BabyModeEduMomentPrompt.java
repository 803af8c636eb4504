/*
 * Decides whether an educational prompt is due for a user in pregnancy mode. isNeedToShow requires
 * three conditions: a session flag in SessionStorage that reads true when unset, a pregnancy week
 * from 30 through 39, and at least 14 days since the last showing, which is kept in default
 * SharedPreferences. consumeShown closes the session flag and records the current time, which
 * restarts the interval. reset only closes the session flag.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.SessionStorage;

public class BabyModeEduMomentPrompt implements Prompt {
    private static final String KEY_ENABLED = "bmem_prompt_session_enabled";

    private static final String KEY_LAST_SHOWN_DATE = "bmem_prompt_last_shown_date";

    public final Context context;
    public final SharedPreferences preferences;

    public BabyModeEduMomentPrompt(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final boolean isIntervalPassed() {
        boolean need = false;
        // -1 means the prompt has never been shown, so the interval counts as passed.
        long savedDate = preferences.getLong(KEY_LAST_SHOWN_DATE, -1);

        if (savedDate == -1) {
            need = true;
        } else {
            need = DateFormatUtils.getPassedDays2(savedDate, System.currentTimeMillis()) >= 14;
        }

        return need;
    }

    /**
     * Any status other than pregnancy gives false; week 30 qualifies and week 40 does not.
     */
    public final boolean isPregnancyWeekInRange() {
        boolean need = false;
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        AccountInfo.AccountStatus status = accountInfo.getAccountStatus();
        if (status == AccountInfo.AccountStatus.PREGNANCY) {
            int week = new PregnancyController(accountInfo.getDueDateSafe()).getPregnancyWeek();
            need = week >= 30 && week < 40;
        }
        return need;
    }

    @Override
    public boolean isNeedToShow() {
        return isSessionEnabled() && isPregnancyWeekInRange() && isIntervalPassed();
    }

    @Override
    public int getType() {
        return 8;
    }

    public void consumeShown() {
        SessionStorage.getInstance().set(KEY_ENABLED, Boolean.FALSE);
        preferences.edit().putLong(KEY_LAST_SHOWN_DATE, System.currentTimeMillis()).apply();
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
    public String toString() {
        return super.toString();
    }

    public void enable() {
    }

    /**
     * An absent value reads as true, so each new session starts eligible until reset or
     * consumeShown stores false.
     */
    public final boolean isSessionEnabled() {
        SessionStorage ss = SessionStorage.getInstance();
        return Boolean.TRUE.equals(ss.get(KEY_ENABLED, Boolean.TRUE));
    }
}
