package com.zennezo.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.RegisterUserData;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;
import com.zennezo.utils.PregnancyWeek;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.account.AccountHelper;
import app.account.AccountListener;
import app.account.AccountProfile;
import app.account.AccountUtil;
import app.preferences.PreferencesAccess;

/**
 * Holds the user's properties that the trackers report (ids, due date, pregnancy week, app mode,
 * opt-in state...) and tells its listener when they may have changed: when the signed-in account
 * changes and when registration data is set or cleared.
 *
 * <p>The properties handed out by {@link #getUserProperties()} and the add*Property methods are
 * only the ones whose value differs from what was handed out before, so trackers get each change
 * once. The account profile is read from the account store; the pregnancy figures are worked out
 * once a day.
 */
public class UserDataManager {

    /** Told when the user's properties may have changed. */
    public interface UserPropertiesListener {
        void onUpdateUserProperties();
    }

    /**
     * The pregnancy or baby age as of the day it was worked out. Pregnancy fields are set before
     * birth, baby age fields after; all are null without a due date.
     */
    public static final class PregnancyInfo {
        public final long dueDate;
        @Nullable
        public final String pregnancyDay;
        @Nullable
        public final String pregnancyWeek;
        @Nullable
        public final String trimester;
        @Nullable
        public final String babyAgeDays;
        @Nullable
        public final String babyAgeWeeks;
        public final long createdAt;

        PregnancyInfo(long dueDate, @Nullable String pregnancyDay, @Nullable String pregnancyWeek,
                      @Nullable String trimester, @Nullable String babyAgeDays,
                      @Nullable String babyAgeWeeks, long createdAt) {
            this.dueDate = dueDate;
            this.pregnancyDay = pregnancyDay;
            this.pregnancyWeek = pregnancyWeek;
            this.trimester = trimester;
            this.babyAgeDays = babyAgeDays;
            this.babyAgeWeeks = babyAgeWeeks;
            this.createdAt = createdAt;
        }

        @Nullable
        public String getPregnancyWeek() {
            return pregnancyWeek;
        }

        @Nullable
        public String getTrimester() {
            return trimester;
        }

        @Nullable
        public String getBabyAgeDays() {
            return babyAgeDays;
        }

        @Nullable
        public String getBabyAgeWeeks() {
            return babyAgeWeeks;
        }
    }

    static final String PREFS_NAME = "tracking_user_data";
    static final String KEY_DAA_OPT_OUT = "daa_optout";

    @NonNull
    private final Context context;
    @NonNull
    private final UserPropertiesListener listener;
    /** Every property value handed out so far, so that only changes go out again. */
    private final Map<String, String> sentProperties = new HashMap<>();
    @Nullable
    private String deepLinkReferrer;
    @Nullable
    private RegisterUserData registerUserData;
    @Nullable
    private PregnancyInfo pregnancyInfo;
    @Nullable
    private AccountListener accountListener;

    public UserDataManager(@NonNull Context context, @NonNull UserPropertiesListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    /**
     * Starts listening to account changes: each one drops the cached pregnancy figures and tells
     * the listener. Calling it again does nothing.
     */
    public void initialize() {
        if (accountListener != null) {
            return;
        }
        accountListener = new AccountListener() {
            @Override
            public void onAccountsChanged(@NonNull Context ctx, int what, @Nullable Bundle data) {
                pregnancyInfo = null;
                listener.onUpdateUserProperties();
            }
        };
        AccountHelper.getInstance(context).registerListener(accountListener);
    }

    @NonNull
    AccountProfile getProfile() {
        return AccountUtil.getProfile(context);
    }

    /** The account's server user id, else the one of the registration data, else null. */
    @Nullable
    public String getUserId() {
        AccountProfile profile = getProfile();
        long id = profile.hasAccount() ? profile.getUserId() : -1L;
        if (id == -1L && registerUserData != null && registerUserData.getServerId() > 0) {
            id = registerUserData.getServerId();
        }
        return id == -1L ? null : String.valueOf(id);
    }

    /** The account's user uid on the identity service, else the one of the registration data. */
    @Nullable
    public String getCorsicaUserId() {
        AccountProfile profile = getProfile();
        String uid = profile.hasAccount() ? profile.getUserUid() : null;
        if (TextUtils.isEmpty(uid) && registerUserData != null) {
            uid = registerUserData.getServerUid();
        }
        return TextUtils.isEmpty(uid) ? null : uid;
    }

    /** The child's server id, or null without an account or child. */
    @Nullable
    public String getChildId() {
        AccountProfile profile = getProfile();
        long id = profile.hasAccount() ? profile.getChildServerId() : -1L;
        return id == -1L ? null : String.valueOf(id);
    }

    /** The child's birthday, that is the due date in milliseconds, or null without one. */
    @Nullable
    public String getChildBirthday() {
        long dueDate = getPregnancyInfo().dueDate;
        return dueDate == Long.MIN_VALUE ? null : String.valueOf(dueDate);
    }

    /** "Mom", "Dad", "Grandparent" or "Other", or null when unknown. */
    @Nullable
    public String getRelationshipToChild() {
        AccountProfile profile = getProfile();
        if (!profile.hasAccount()) {
            return null;
        }
        switch (profile.getInt(0, profile.account, "ach_rship")) {
            case 1:
                return "Mom";
            case 2:
                return "Dad";
            case 3:
                return "Grandparent";
            case 4:
                return "Other";
            default:
                return null;
        }
    }

    /**
     * The app mode key of the user's state: "pregnancy", "ttc", "baby", "healing" or
     * "no pregnancy"; null without an account or data.
     */
    @Nullable
    public String getAppMode() {
        switch (getProfile().getMode()) {
            case NO_PREGNANCY:
                return "no pregnancy";
            case HEALING_MODE:
                return "healing";
            case TRYING_TO_CONCEIVE_MODE:
                return "ttc";
            case PREGNANCY:
                return "pregnancy";
            case CHILD:
            case CHILD_HARD_STOP:
                return "baby";
            default:
                return null;
        }
    }

    /** False once the user turned the DAA opt-out on (see {@link #addDaaOptOutProperty}). */
    public boolean isOptIn() {
        return !getPreferences().getBoolean(KEY_DAA_OPT_OUT, false);
    }

    @Nullable
    public String getDeepLinkReferrer() {
        return deepLinkReferrer;
    }

    public void setDeepLinkReferrer(@Nullable String referrer) {
        deepLinkReferrer = referrer;
    }

    @Nullable
    public RegisterUserData getRegisterUserData() {
        return registerUserData;
    }

    /** Stores (or with null clears) the registration data and tells the listener. */
    public void setRegisterUserData(@Nullable RegisterUserData data) {
        registerUserData = data;
        listener.onUpdateUserProperties();
    }

    /** The pregnancy figures, worked out again when the cached ones are not from today. */
    @NonNull
    public PregnancyInfo getPregnancyInfo() {
        PregnancyInfo info = pregnancyInfo;
        if (info != null && DateUtils.isToday(info.createdAt)) {
            return info;
        }
        AccountProfile profile = getProfile();
        long dueDate = profile.hasAccount() ? profile.getDueDate() : Long.MIN_VALUE;
        boolean babyBorn = profile.hasAccount() && profile.isBabyBorn();
        long now = System.currentTimeMillis();
        if (dueDate == Long.MIN_VALUE) {
            info = new PregnancyInfo(dueDate, null, null, null, null, null, now);
        } else {
            PregnancyProgress progress = new PregnancyTimeline(dueDate, now);
            if (babyBorn) {
                int days = progress.getWeeksSinceDueDate();
                info = new PregnancyInfo(dueDate, null, null, null,
                        String.valueOf(days), String.valueOf(days / 7), now);
            } else {
                // currentWeek counts days since the last period: 100 days is week 14.
                int days = progress.getCurrentWeek();
                info = new PregnancyInfo(dueDate, String.valueOf(days), String.valueOf(days / 7),
                        String.valueOf(PregnancyWeek.getTrimester(days / 7)), null, null, now);
            }
        }
        pregnancyInfo = info;
        return info;
    }

    /**
     * The user's properties whose values changed since they were last handed out (all of them
     * the first time). An empty map means nothing changed.
     */
    @NonNull
    public Map<String, String> getUserProperties() {
        Map<String, String> properties = new LinkedHashMap<>();
        putIfChanged(properties, "DAA_Optout", isOptIn() ? "optin" : "optout");
        putIfChanged(properties, "Userid", getUserId());
        putIfChanged(properties, "Userid_corsica", getCorsicaUserId());
        PregnancyInfo info = getPregnancyInfo();
        String dueDate = info.dueDate == Long.MIN_VALUE ? null : String.valueOf(info.dueDate);
        putIfChanged(properties, "Duedate", dueDate);
        putIfChanged(properties, "pDay", info.pregnancyDay);
        putIfChanged(properties, "pWeek", info.pregnancyWeek);
        putIfChanged(properties, "pTrimester", info.trimester);
        putIfChanged(properties, "Appmode", getAppMode());
        putIfChanged(properties, "Babyage_days", info.babyAgeDays);
        putIfChanged(properties, "Babyage_weeks", info.babyAgeWeeks);
        putIfChanged(properties, "Relationship_to_child", getRelationshipToChild());
        putIfChanged(properties, "Childid1", getChildId());
        putIfChanged(properties, "Childbd1", dueDate);
        addPregnancyWeekNotificationProperty(properties,
                PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1));
        return properties;
    }

    /**
     * Remembers the DAA opt-out state and adds "DAA_Optout" ("optout" when enabled, else "optin")
     * to properties if it differs from the value last handed out.
     */
    public void addDaaOptOutProperty(@NonNull Map<String, String> properties, boolean optOutEnabled) {
        getPreferences().edit().putBoolean(KEY_DAA_OPT_OUT, optOutEnabled).apply();
        putIfChanged(properties, "DAA_Optout", optOutEnabled ? "optout" : "optin");
    }

    /**
     * Adds "Notification_perm_wk" for the weekly notification state (the pwknot_status value):
     * "Enabled" when unset (-1), 4 or 6, else "Disabled"; only if it changed.
     */
    public void addPregnancyWeekNotificationProperty(@NonNull Map<String, String> properties, int weekState) {
        boolean enabled = weekState == -1 || weekState == 4 || weekState == 6;
        putIfChanged(properties, "Notification_perm_wk", enabled ? "Enabled" : "Disabled");
    }

    private void putIfChanged(Map<String, String> properties, String key, @Nullable String value) {
        if (sentProperties.containsKey(key) && TextUtils.equals(sentProperties.get(key), value)) {
            return;
        }
        sentProperties.put(key, value);
        properties.put(key, value);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
