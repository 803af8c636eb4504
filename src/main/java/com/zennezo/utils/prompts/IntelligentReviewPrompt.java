/*
 * Decides whether to show an app-rating prompt by walking an ordered list of install conditions,
 * each of which needs a minimum number of tracked days and app launches. Progress is kept in
 * SharedPreferences: the condition being worked towards, the last consumed one, and the day and
 * launch counters. trackDay and trackAppLaunches fill the counters, and isNeedToShow compares them
 * with the current condition. consumeCondition marks that condition done and clears the counters,
 * so the next evaluation moves to the following condition. A crash recorded by recordAppCrash less
 * than an hour before construction blocks both launch counting and showing for the rest of the
 * process.
 */
package com.zennezo.utils.prompts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.zennezo.abtest.Condition;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.log.Log;

import java.util.List;

/**
 * App rating prompt shown once the conditions from the app rating config are met.
 */
public class IntelligentReviewPrompt implements Prompt {
    public static final String logTag = IntelligentReviewPrompt.class.getName();

    /**
     * Written by recordAppCrash and read once, then removed, by checkAppCrash.
     */
    private static final String SP_APP_CRASHED = "sp_app_crashed";
    private static final String SP_APP_CRASH_TIMESTAMP = "sp_app_crash_timestamp";

    private static final String SP_PROMPT_ENABLED = "ir_review_enabled";
    /**
     * Id of the condition currently being worked towards; a missing key reads as
     * Integer.MIN_VALUE, meaning none has started.
     */
    private static final String SP_STARTED_CONDITION_ID = "ir_started_condition_id";
    /**
     * Id passed to consumeCondition last; when it equals the started id, isNeedToShow advances to
     * the next condition.
     */
    private static final String SP_LAST_CONSUMED_CONDITION_ID = "ir_last_consumed_condition_id";
    private static final String SP_APP_LAUNCHES = "ir_app_launches";
    private static final String SP_DAYS_PASSED = "ir_days_passed";
    private static final String SP_LAST_TRACKED_DATE = "ir_last_tracked_date";

    /**
     * Process-wide; the first isNeedToShow call clears it, so later calls return false unless
     * something sets it back to true.
     */
    public static boolean canShow = true;
    /**
     * Static so every instance sees the result of checkAppCrash, including instances created after
     * the crash keys were removed.
     */
    public static boolean appCrashed = false;

    @NonNull
    public final Context context;

    @NonNull
    public final SharedPreferences preferences;

    public IntelligentReviewPrompt(@NonNull Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
    }

    public IntelligentReviewPrompt(@NonNull Context context, @NonNull SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        // Runs on every construction; because checkAppCrash removes the keys, only the first
        // instance after a crash updates appCrashed.
        checkAppCrash();
    }

    @SuppressLint("CommitPrefEdits")
    public static void recordAppCrash(@NonNull Context context) {
        // commit writes synchronously rather than queuing like apply, so the flag is persisted
        // before this method returns.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putBoolean(SP_APP_CRASHED, true)
                .putLong(SP_APP_CRASH_TIMESTAMP, System.currentTimeMillis())
                .commit();
    }

    @SuppressLint("CommitPrefEdits")
    public final synchronized void checkAppCrash() {
        // Acts only when a crash flag exists; removing it right away means one recorded crash
        // affects only the next evaluation.
        if (preferences.contains(SP_APP_CRASHED)) {
            boolean appCrashed = preferences.getBoolean(SP_APP_CRASHED, false);
            long appCrashedTimestamp = preferences.getLong(SP_APP_CRASH_TIMESTAMP, Long.MIN_VALUE);
            preferences.edit().remove(SP_APP_CRASHED)
                    .remove(SP_APP_CRASH_TIMESTAMP)
                    .commit();
            // Needs the flag, a stored timestamp (a missing one reads as Long.MIN_VALUE and never
            // counts) and fewer than one hour per DateFormatUtils.diffInHours between the crash
            // and now.
            IntelligentReviewPrompt.appCrashed = appCrashed &&
                    (appCrashedTimestamp != Long.MIN_VALUE) &&
                    (DateFormatUtils.diffInHours(appCrashedTimestamp, System.currentTimeMillis()) < 1);
        }
    }

    @Override
    public int getType() {
        return TYPE_INTELLIGENT_REVIEW;
    }

    @Override
    public boolean isNeedToShow() {
        // Any blocking reason also clears canShow, so the prompt is not re-evaluated later in this
        // process.
        if (appCrashed || !canShow || !isReviewEnabled() || !isAdultAccount()) {
            canShow = false;
            return false;
        }
        // Cleared before the remaining checks, so a false result below also uses up this process's
        // single evaluation.
        canShow = false;

        // Any non-empty string stored under "ir_review_condition" blocks the prompt without
        // disabling it.
        if (hasLegacyCondition(preferences)) {
            return false;
        }

        int appLaunches = preferences.getInt(SP_APP_LAUNCHES, 0);
        int daysPassed = preferences.getInt(SP_DAYS_PASSED, 0);

        List<Condition> conditions = AppRatingConditionsReader.readInstallConditions(context);
        // No conditions returns false but leaves the prompt enabled, so a later list can still be
        // used.
        if (conditions == null || conditions.isEmpty()) {
            return false;
        }

        int index = 0;
        // With no started id, index stays 0 and the first condition is used.
        int startedConditionId = preferences.getInt(SP_STARTED_CONDITION_ID, Integer.MIN_VALUE);
        if (startedConditionId != Integer.MIN_VALUE) {
            index = findConditionIndex(conditions, startedConditionId);
            // The started condition no longer appears in the list, so the prompt is disabled for
            // good.
            if (index == -1) {
                setEnabled(false);
                return false;
            }
            int lastConsumedConditionId = preferences.getInt(SP_LAST_CONSUMED_CONDITION_ID, Integer.MIN_VALUE);
            // Example: ids [5, 8], started 5 and consumed 5 gives index 1, condition 8; started 8
            // and consumed 8 gives index 2, which equals the size, so the prompt is disabled.
            if (startedConditionId == lastConsumedConditionId) {
                // Next.
                if (++index >= conditions.size()) {
                    // No more conditions. Stop attempting further.
                    setEnabled(false);
                    return false;
                }
            }
        }

        Condition condition = conditions.get(index);
        // Also taken on the very first run, when startedConditionId is still Integer.MIN_VALUE, so
        // the first condition's id gets stored.
        if (condition.id != startedConditionId) {
            // Changed. Save the new one.
            preferences.edit().putInt(SP_STARTED_CONDITION_ID, condition.id).apply();
        }

        int days = condition.delay;
        int sessions = condition.sequence;
        // Both thresholds must be met; for delay 3 and sequence 5, three days and five launches
        // return true, while three days and four launches do not.
        if (daysPassed >= days && appLaunches >= sessions) {
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        // Nothing to do
    }

    @Override
    public void trackDay() {
        // On the first call, the current time is stored and becomes the start from which days are
        // counted.
        long lastTrackedDate = preferences.getLong(SP_LAST_TRACKED_DATE, Long.MIN_VALUE);
        if (lastTrackedDate == Long.MIN_VALUE) {
            lastTrackedDate = saveLastTrackedDate();
        }
        long currentTime = System.currentTimeMillis();
        // A clock at or before the stored start leaves the counter unchanged.
        if (lastTrackedDate < currentTime) {
            // Stores one more than DateFormatUtils.getPassedDays2 reports, so if that gives 0 on
            // the start day the counter already reads 1.
            setIfChanged(SP_DAYS_PASSED,
                    DateFormatUtils.getPassedDays2(lastTrackedDate, currentTime) + 1);
        } else {
            Log.e(logTag, "Back in time. Days are not updated.");
        }
    }

    @Override
    public void trackAppLaunches() {
        // Launches in a process that follows a recent crash are not counted.
        if (!appCrashed) {
            incrementCounter(SP_APP_LAUNCHES);
        }
    }

    public void incAppLaunches() {
        // Nothing to do
    }

    public void incDay() {
        // Nothing to do
    }

    /**
     * Without a started condition nothing happens; otherwise the counters and tracking start are
     * removed so the next condition counts from zero.
     */
    public void consumeCondition() {
        int startedConditionId = preferences.getInt(SP_STARTED_CONDITION_ID, Integer.MIN_VALUE);
        if (startedConditionId != Integer.MIN_VALUE) {
            preferences.edit()
                    .putInt(SP_LAST_CONSUMED_CONDITION_ID, startedConditionId)
                    .remove(SP_DAYS_PASSED)
                    .remove(SP_LAST_TRACKED_DATE)
                    .remove(SP_APP_LAUNCHES)
                    .apply();
        }
    }

    public void setEnabled(boolean val) {
        preferences.edit().putBoolean(SP_PROMPT_ENABLED, val).apply();
    }

    public final boolean isReviewEnabled() {
        // Defaults to true until setEnabled(false) stores otherwise.
        return preferences.getBoolean(SP_PROMPT_ENABLED, true);
    }

    @Override
    public String toString() {
        // Prints raw stored values, so unset condition ids appear as Integer.MIN_VALUE.
        return "IntelligentReviewPrompt{" +
                "app_launches=" + preferences.getInt(SP_APP_LAUNCHES, 0) +
                ", days_passed=" + preferences.getInt(SP_DAYS_PASSED, 0) +
                ", startedConditionId=" + preferences.getInt(SP_STARTED_CONDITION_ID, Integer.MIN_VALUE) +
                ", consumedConditionId=" + preferences.getInt(SP_LAST_CONSUMED_CONDITION_ID, Integer.MIN_VALUE) +
                ", hasLegacy=" + hasLegacyCondition(preferences) +
                '}';
    }

    /**
     * Linear search returning the first index whose id matches, or -1 when none does.
     */
    public final int findConditionIndex(@NonNull List<Condition> conditions,
                                        int conditionId) {
        int index = -1;
        for (int i = 0, size = conditions.size(); i < size; i++) {
            Condition condition = conditions.get(i);
            if (condition.id == conditionId) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final boolean hasLegacyCondition(@NonNull SharedPreferences preferences) {
        String condition = preferences.getString("ir_review_condition", null);
        return !TextUtils.isEmpty(condition);
    }

    /**
     * A missing counter reads as 0, so the first increment stores 1.
     */
    public final void incrementCounter(@NonNull String prefsName) {
        int value = preferences.getInt(prefsName, 0);
        preferences.edit().putInt(prefsName, value + 1).apply();
    }

    /**
     * Any status other than the three excluded ones counts as adult.
     */
    public final boolean isAdultAccount() {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        AccountInfo.AccountStatus status = accountInfo.getAccountStatus();
        return status != AccountInfo.AccountStatus.PREGNANCY
                && status != AccountInfo.AccountStatus.CHILD
                && status != AccountInfo.AccountStatus.CHILD_HARD_STOP;
    }

    /**
     * A missing value reads as 0, so writing 0 to a missing key is skipped.
     */
    public final void setIfChanged(@NonNull String prefName, int value) {
        int prev = preferences.getInt(prefName, 0);
        if (value != prev) {
            preferences.edit().putInt(prefName, value).apply();
        }
    }

    /**
     * Returns the exact timestamp it stored, so trackDay can use it without reading the preference
     * again.
     */
    public final long saveLastTrackedDate() {
        long currentTime = System.currentTimeMillis();
        preferences.edit()
                .putLong(SP_LAST_TRACKED_DATE, currentTime)
                .apply();
        return currentTime;
    }
}
