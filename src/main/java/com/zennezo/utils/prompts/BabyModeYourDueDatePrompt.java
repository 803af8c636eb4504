/*
 * Shows a due-date prompt on the day of the due date, once per due date. isNeedToShow needs the
 * session flag in SessionStorage to be unset or true and, for a pregnancy account, a due date that
 * is today and not the same day as the due date saved by disable. disable closes the session and
 * saves the current due date, so a changed due date can trigger the prompt again. The session key
 * string matches BabyModeHardStopMessagePrompt's, so both share one flag.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.preference.PreferenceManager;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.SessionStorage;

public class BabyModeYourDueDatePrompt implements Prompt {

    private static final String KEY_ENABLED = "yddem_prompt_session_enabled";

    private static final String KEY_LAST_SHOWN_DUE_DATE = "yddem_prompt_last_shown_due_date";

    public final Context context;
    public final SharedPreferences preferences;

    public BabyModeYourDueDatePrompt(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public final boolean isDueDateToday() {
        boolean need = false;
        final AccountInfo ai = AccountManagerHelper.getAccountInfo(context);
        final long dueDate = ai.getDueDateSafe();
        // The saved value is a due date, not a show time, so a day comparison tells whether this
        // due date was already handled.
        final long lastShownDueDate = preferences.getLong(KEY_LAST_SHOWN_DUE_DATE, Long.MIN_VALUE);
        final AccountInfo.AccountStatus status = ai.getAccountStatus();

        if (status == AccountInfo.AccountStatus.PREGNANCY) {
            need = DateUtils.isToday(dueDate) && !DateFormatUtils.isSameDay(dueDate, lastShownDueDate);
        }

        return need;
    }

    @Override
    public boolean isNeedToShow() {
        return isSessionEnabled() && isDueDateToday();
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public void reset() {
        // Only closes the session; the saved due date is kept, so the prompt can return in a later
        // session on the same day.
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

    public void disable() {
        SessionStorage.getInstance().set(KEY_ENABLED, Boolean.FALSE);
        // The due date is read again here so the stored value matches the account at the moment of
        // dismissal.
        final long dd = AccountManagerHelper.getAccountInfo(context).getDueDateSafe();
        preferences.edit().putLong(KEY_LAST_SHOWN_DUE_DATE, dd).apply();
    }

    public void enable() {
    }

    public final boolean isSessionEnabled() {
        SessionStorage ss = SessionStorage.getInstance();
        return Boolean.TRUE.equals(ss.get(KEY_ENABLED, Boolean.TRUE));
    }
}
