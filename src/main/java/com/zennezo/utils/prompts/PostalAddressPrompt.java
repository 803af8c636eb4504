/*
 * Decides whether a postal-address capture prompt appears during pregnancy. isNeedToShow requires
 * the session flag, a persistent flag, region support, a pregnancy week from the A/B-configured
 * start through 40, an address status of 0, an account at least 14 days old, and no pending
 * pregnancy interstitial. Every isNeedToShow call clears the static session flag, so the prompt is
 * evaluated once until trackAppLaunches re-arms it. Re-arming only happens while the persistent
 * flag is enabled. disable turns off both flags.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zennezo.abtest.ABUtils;
import com.zennezo.ad.InterstitialAdScheduleManagerFactory;
import com.zennezo.ad.InterstitialScheduleManager;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.PregnancyController;

public class PostalAddressPrompt implements Prompt {
    private static final String PREF_NAME = "acp_prompt_enabled";
    /**
     * Prompt will be shown up to and including the 40th week of pregnancy
     */
    private static final int LAST_WEEK_TO_CAPTURE = 40;

    /**
     * Static, so the once-per-session limit is shared by every instance in the process.
     */
    public static boolean isSessionEnabled = true;

    public final Context context;
    public final SharedPreferences preferences;
    public final int startWeek;
    public final InterstitialScheduleManager scheduleManager;

    public PostalAddressPrompt(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Lower bound of the week range, read once per instance from the A/B configuration.
        startWeek = ABUtils.getAddressCapturePromptShowWeek(context);
        scheduleManager = InterstitialAdScheduleManagerFactory.getPregnancySchedule(context);
    }

    @Override
    public int getType() {
        return TYPE_ADDRESS_CAPTURE;
    }

    @Override
    public boolean isNeedToShow() {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        // The && chain short-circuits, so later checks such as the interstitial schedule run only
        // when every earlier one passed.
        boolean needToShow =
            isSessionEnabled && isEnabled()
                    && isAddressCaptureSupported()
                    && isInPregnancyWeekRange(accountInfo)
                    && isAddressMissing(accountInfo)
                    && isAccountOldEnough(accountInfo)
                    && !isInterstitialPending();

        // Clears the session flag whatever the result, so a second call in the same session
        // returns false.
        reset();
        return needToShow;
    }

    @Override
    public void reset() {
        isSessionEnabled = false;
    }

    public void hardReset() {
        // Nothing to do
    }

    @Override
    public void trackAppLaunches() {
        // Re-arms the session only while the persistent flag is on; after disable it stays off.
        if (!isSessionEnabled && isEnabled()) {
            isSessionEnabled = true;
        }
    }

    @Override
    public void trackDay() {
        // Nothing to do
    }

    /**
     * Turns off the current session and stores false, so trackAppLaunches no longer re-arms it.
     */
    public void disable() {
        isSessionEnabled = false;
        preferences.edit()
                .putBoolean(PREF_NAME, false)
                .apply();
    }

    public boolean isEnabled() {
        return preferences.getBoolean(PREF_NAME, true);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public final boolean isInPregnancyWeekRange(AccountInfo accountInfo) {
        boolean result = false;
        long dueDate = accountInfo.getDueDateSafe();
        PregnancyController pregnancyController = new PregnancyController(dueDate);

        // Not in a pregnancy, which includes a reported birth, returns false before the week is
        // checked.
        if (!pregnancyController.isPregnancy(accountInfo.hasReportedBirth())) {
            return false;
        }

        int pregnancyWeek = pregnancyController.getPregnancyWeek();
        // Inclusive on both ends: with startWeek 20, weeks 20 through 40 pass and week 41 fails.
        if (pregnancyWeek >= startWeek && pregnancyWeek <= LAST_WEEK_TO_CAPTURE) {
            result = true;
        }
        return result;
    }

    public final boolean isAddressMissing(AccountInfo accountInfo) {
        // Address status 0 means the address is missing
        return (accountInfo.hasAccount() ? accountInfo.getAddressStatus() : -1) == 0;
    }

    public final boolean isAccountOldEnough(AccountInfo accountInfo) {
        boolean result = false;
        long accountCreationData = accountInfo.hasAccount() ? accountInfo.getDateCreated() : Long.MIN_VALUE;
        long now = System.currentTimeMillis();
        // A missing account or a creation time not before now leaves the result false.
        if (accountCreationData != Long.MIN_VALUE && accountCreationData < now) {
            int days = DateFormatUtils.getPassedDays2(accountCreationData, now);
            // Example: created 14 days ago by DateFormatUtils.getPassedDays2 passes, while 13 days
            // fails.
            result = days >= 14;
        }
        return result;
    }

    public final boolean isInterstitialPending() {
        // True when the pregnancy interstitial schedule wants to show, which holds this prompt
        // back.
        return scheduleManager.isNeedToShow();
    }

    public final boolean isAddressCaptureSupported() {
        return LocationUtils.isPostalAddressCaptureSupported(this.context);
    }
}
