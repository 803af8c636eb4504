/*
 * Shows a welcome-back prompt for pregnancy accounts when at least six weeks passed between the
 * previous and the current launch. Launch timestamps come from AppLaunchUtils through the given
 * preferences. A session-only flag in SessionStorage, defaulting to true, gates each check. A
 * non-pregnancy account turns that flag off for the session, and reset sets it back on.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.AppLaunchUtils;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.SessionStorage;

public class WelcomeBackPrompt implements Prompt {

    private static final String PREF_NAME = "wbp_prompt_enabled";
    /**
     * 7 × 6 = 42 days.
     */
    public static final int DAYS_6_WEEKS = 7*6;

    public final Context context;
    public final SharedPreferences preferences;

    public WelcomeBackPrompt(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public static int getDaysSinceLastLaunch(SharedPreferences preferences) {
        long prevLaunchTimestamp = AppLaunchUtils.getPrevLaunchTimestamp(preferences);
        // A missing timestamp, stored as -1, gives 0 days, so the prompt is not shown.
        if (prevLaunchTimestamp == -1) {
            return 0;
        }
        long currLaunchTimestamp = AppLaunchUtils.getLaunchTimestamp(preferences);
        if (currLaunchTimestamp == -1) {
            return 0;
        }

        // Example: launches 50 days apart give 50, which meets the 42-day threshold.
        return DateFormatUtils.getPassedDays2(prevLaunchTimestamp, currLaunchTimestamp);
    }

    @Override
    public int getType() {
        return TYPE_WELCOME_BACK;
    }

    @Override
    public boolean isNeedToShow() {
        if (!isEnabledForSession()) {
            return false;
        }

        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        // Other account statuses stop further checks for the rest of the session.
        if (accountInfo.getAccountStatus() != AccountInfo.AccountStatus.PREGNANCY) {
            disableForCurrentSession();
            return false;
        }

        return getDaysSinceLastLaunch(preferences) >= DAYS_6_WEEKS;
    }

    @Override
    public void trackAppLaunches() {
        // Nothing to do
    }

    @Override
    public void trackDay() {
        // Nothing to do
    }

    @Override
    public void reset() {
        // Writes TRUE, so the session flag is on again after PromptsManager resets this prompt.
        SessionStorage.getInstance().set(PREF_NAME, Boolean.TRUE);
    }

    public static void disableForCurrentSession() {
        SessionStorage.getInstance().set(PREF_NAME, Boolean.FALSE);
    }

    public final boolean isEnabledForSession() {
        // Boolean.TRUE.equals treats a null or non-Boolean stored value as disabled.
        return Boolean.TRUE.equals(SessionStorage.getInstance().get(PREF_NAME, Boolean.TRUE));
    }
}
