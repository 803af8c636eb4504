/*
 * Wraps an Android AccountManager and one Account, which may be null, and keeps all per-account
 * profile state as string user data under short keys. Static helpers copy Child, MemoryRecord and
 * TryingToConceive models onto the account (setActive..., write...) and rebuild them from it
 * (getActive...). Each writer and its reader must therefore use the same keys and encodings:
 * numbers and booleans go in as String.valueOf text and come back through the typed getters, where
 * a missing or empty value yields the supplied default. getAccountStatus combines these values,
 * checking the due date first and then the fallback modes in their stored priority order.
 */
package com.zennezo.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.net.commands.SurveyAdTargetingParamsHelper;
import com.zennezo.ui.survey.AdTargetingParam;
import com.zennezo.utils.BabySizeUtils;
import com.zennezo.utils.HealingUtils;
import com.zennezo.utils.PregnancyController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AccountInfo {

    /**
     * Results of getAccountStatus. NO_DATA means an account exists but has no "cdd" key, while
     * NO_PREGNANCY means the key holds Long.MIN_VALUE and no fallback mode is enabled.
     */
    public enum AccountStatus {
        NO_ACCOUNT,
        NO_DATA,
        NO_PREGNANCY,
        HEALING_MODE,
        TRYING_TO_CONCEIVE_MODE,
        PREGNANCY,
        CHILD,
        CHILD_HARD_STOP
    }

    /**
     * The two fallback modes double as indexes into DEFAULT_FALLBACK_MODES, which getFallbackModes
     * relies on when it swaps by mode value.
     */
    public static final int MODE_TRYING_TO_CONCEIVE = 0;

    public static final int MODE_HEALING = 1;

    /**
     * Fallback modes returned by {@link #getFallbackModes()} by default.
     */
    public static final int[] DEFAULT_FALLBACK_MODES = {MODE_TRYING_TO_CONCEIVE, MODE_HEALING};

    /**
     * Equals MODE_TRYING_TO_CONCEIVE, so with no stored preference trying-to-conceive is checked
     * before healing.
     */
    public static final int FALLBACK_MODE_DEFAULT = DEFAULT_FALLBACK_MODES[0];

    /**
     * Supported fallback modes.
     */
    @IntDef({MODE_TRYING_TO_CONCEIVE, MODE_HEALING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FallbackMode {}

    /**
     * Backing store for every getter and setter here; all reads and writes go through getUserData
     * and setUserData on this manager.
     */
    public final AccountManager accountManager;

    /**
     * May be null; hasAccount tests for that, and most getters return their defaults when it is.
     */
    public final Account account;

    public AccountInfo(AccountManager am, Account account) {
        this.account = account;
        this.accountManager = am;
    }

    /**
     * Swaps the item at the supplied index with the first item of the supplied array.
     *
     * @param array the array to modify.
     * @param idx the index of the item to move to the first position.
     */
    public static void swapWithFirst(int[] array, int idx) {
        // There is no bounds check: idx must be a valid index of a non-empty array, otherwise
        // ArrayIndexOutOfBoundsException is thrown. Passing 0 leaves the array unchanged.
        int t = array[0];
        array[0] = array[idx];
        array[idx] = t;
    }

    @NonNull
    public static MemoryRecord buildInactiveHealingMemoryRecord() {
        // Used as the value written when no healing record is supplied, so ahm_iha becomes "false"
        // and isHealingEnabled reports false.
        return new MemoryRecord()
                .setHealingActive(false);
    }

    @NonNull
    public static TryingToConceive buildInactiveTryingToConceive() {
        // Same role for trying-to-conceive: writing it stores "false" under attc_ia.
        return new TryingToConceive()
                .setActive(false);
    }

    public static boolean isValidFallbackMode(@FallbackMode int mode) {
        // Any other int, including a value stored under uam_pfm by other means, is rejected here;
        // setFallbackMode then throws and getFallbackMode falls back to the default.
        return mode == MODE_TRYING_TO_CONCEIVE
                || mode == MODE_HEALING;
    }

    @NonNull
    public static String getDefaultBabyName(boolean reportedBirth) {
        // These literals match the ones removeActiveChild writes directly, so a reset account
        // reports the same name and gender as an account with no child.
        return reportedBirth ? "Baby" : "Baby-To-Be";
    }

    public static int[] getDefaultFallbackModes() {
        // Returns a copy because getFallbackModes swaps elements in place; handing out the shared
        // constant would change the default order for every later caller.
        return Arrays.copyOf(DEFAULT_FALLBACK_MODES, DEFAULT_FALLBACK_MODES.length);
    }

    @NonNull
    public static String getDefaultGender(boolean reportedBirth) {
        return reportedBirth ? "m" : "unknown";
    }

    @NonNull
    public final String getDefaultBabyNameForAccount() {
        return getDefaultBabyName(hasReportedBirth());
    }

    /**
     * There are three outcomes. It returns 0 when healing is not enabled and -2 when healing is
     * enabled but no time of loss is stored. Otherwise it returns the week HealingUtils computes
     * from the stored milliseconds. A non-numeric ahm_tol value makes Long.parseLong throw
     * NumberFormatException.
     */
    public final int getHealingLossWeek() {
        if (isHealingEnabled()) {
            String timeOfLoss = getString("ahm_tol", null);
            return !TextUtils.isEmpty(timeOfLoss)
                    ? HealingUtils.getHealingLossWeek(Long.parseLong(timeOfLoss)) : -2;
        }
        return 0;
    }

    public static void removeActiveChild(@NonNull AccountInfo account) {
        // The due date is written as the text of Long.MIN_VALUE rather than removed. hasDueDate
        // therefore stays true, and getAccountStatus moves on to the fallback modes instead of
        // returning NO_DATA; getActiveChild then returns an inactive child.
        account.setDueDate(Long.MIN_VALUE);
        account.setExpectedDueDate(Long.MIN_VALUE);
        account.setActiveChildLocalId(-1L);
        account.setActiveChildServerId(-1L);
        account.setActiveChildServerUid(null);
        account.setActiveChildServerPregnancyUid(null);
        account.setReportedBirth(false);
        account.setBabyName("Baby-To-Be");
        account.setBabyGender("unknown");
        account.setBabyRelationship(0);
        account.setBabyBirthExperience(0);
        account.setUserReportedBirth(false);
        // The count goes back to 1, the singleton value, so hasTwins becomes false and
        // getBabySizeType stops forcing "twins".
        account.setActiveChildPregnancyChildrenCount(1);
    }

    public static void setActiveChild(@NonNull AccountInfo account, @NonNull Child child) {
        // Both checks run before any write, so a rejected child leaves the account untouched
        // rather than half updated.
        if (!child.isActive()) {
            throw new IllegalArgumentException("Child is not active");
        }
        if (child.getLocalId() == -1L) {
            throw new IllegalArgumentException("Child missing local id");
        }
        // These writes mirror the reads in getActiveChild key for key; a new Child field needs a
        // setter call here and a matching read there.
        account.setDueDate(child.getBirthday());
        account.setExpectedDueDate(child.getExpectedBirthday());
        account.setActiveChildLocalId(child.getLocalId());
        account.setActiveChildServerId(child.getServerId());
        account.setActiveChildServerUid(child.getServerUid());
        account.setActiveChildServerPregnancyUid(child.getServerPregnancyUid());
        account.setReportedBirth(child.isReportedBirth());
        account.setBabyName(child.getName());
        account.setBabyGender(child.getGender());
        account.setBabyRelationship(child.getRelationship());
        account.setBabyBirthExperience(child.getBirthExperience());
        account.setUserReportedBirth(child.isUserReportedBirth());
        account.setFirstPregnancy(child.isFirstPregnancy());
        account.setActiveChildPregnancyChildrenCount(child.getChildrenCount());
    }

    public static void setActiveHealingMemoryRecord(@NonNull AccountInfo account,
                                                    @Nullable MemoryRecord record,
                                                    int currentActiveMode) {
        // A local id of -1 marks a record never saved locally, and it is refused before anything
        // is written.
        if (record != null) {
            if (record.getLocalId() == -1L) {
                throw new IllegalArgumentException("Healing Mode missing local id");
            }
        } else {
            // Build inactive memory record as last resort to reset values on the account.
            record = buildInactiveHealingMemoryRecord();
        }
        // The record is written first and the current mode after it, even when the inactive
        // placeholder was substituted, so currentActiveMode is stored in every case.
        writeHealingMemoryRecord(account, record);
        account.setHealingCurrentActiveMode(currentActiveMode);
    }

    public static void writeHealingMemoryRecord(@NonNull AccountInfo account,
                                                @NonNull MemoryRecord healingMode) {
        // Numeric and boolean fields are stored as decimal or "true"/"false" text.
        // getActiveHealingMemoryRecord parses them back with getLong and getBoolean, using -1 or
        // Long.MIN_VALUE when a key is absent.
        account.setString("ahm_lid", String.valueOf(healingMode.getLocalId()));
        account.setString("ahm_uid", healingMode.getServerUid());
        account.setString("ahm_puid", healingMode.getServerPregnancyUid());
        account.setString("ahm_cuid", healingMode.getServerChildUid());
        account.setString("ahm_clid", String.valueOf(healingMode.getLocalChildId()));
        account.setString("ahm_tol", String.valueOf(healingMode.getTimeOfLoss()));
        account.setString("ahm_n", healingMode.getName());
        account.setString("ahm_dtr", String.valueOf(healingMode.getDateToRemember()));
        account.setString("ahm_dc", String.valueOf(healingMode.getDateCreated()));
        account.setString("ahm_dm", String.valueOf(healingMode.getDateModified()));
        // isHealingEnabled reads this key first, so writing a record also decides whether healing
        // mode counts as enabled.
        account.setString("ahm_iha", String.valueOf(healingMode.isHealingActive()));
        account.setString("ahm_ime", String.valueOf(healingMode.isMemoryEnabled()));
        account.setString("ahm_iuhr", String.valueOf(healingMode.isUserHealingReported()));
        account.setString("ahm_iumr", String.valueOf(healingMode.isUserMemoryReported()));
    }

    public static void setActiveTryingToConceive(@NonNull AccountInfo account, @Nullable TryingToConceive ttc) {
        if (ttc != null) {
            // Same rule as for healing records: a local id of -1 is refused before any write.
            if (ttc.getLocalId() == -1L) {
                throw new IllegalArgumentException("Trying To Conceive missing local id");
            }
        } else {
            // Build inactive Trying To Conceive record as last resort to reset values on the account.
            ttc = buildInactiveTryingToConceive();
        }
        writeTryingToConceive(account, ttc);
    }

    public static void writeTryingToConceive(@NonNull AccountInfo account, @NonNull TryingToConceive ttc) {
        // attc_ia, written last, is what isTryingToConceiveEnabled reads and what getAccountStatus
        // uses to return TRYING_TO_CONCEIVE_MODE.
        account.setString("attc_lid", String.valueOf(ttc.getLocalId()));
        account.setString("attc_sd", String.valueOf(ttc.getStartDate()));
        account.setString("attc_ct", String.valueOf(ttc.getConceptionType()));
        account.setString("attc_ia", String.valueOf(ttc.isActive()));
    }

    public static void setFallbackMode(@NonNull AccountInfo account, @FallbackMode int fallbackMode) {
        // Validation happens before writing, so an unsupported value never reaches uam_pfm.
        if (!isValidFallbackMode(fallbackMode)) {
            throw new IllegalArgumentException("Unsupported fallback mode: " + fallbackMode);
        }
        account.setString("uam_pfm", String.valueOf(fallbackMode));
    }

    @Nullable
    public static Child getActiveChild(@NonNull AccountInfo account) {
        // Returns null when there is no account or no "cdd" key at all; a stored Long.MIN_VALUE
        // instead yields an inactive child below.
        if (account.hasAccount() && account.hasDueDate()) {
            long dueDate = account.getDueDate();
            boolean active = dueDate != Long.MIN_VALUE;
            if (active) {
                // getExpectedDueDate falls back to the due date when no separate expected date is
                // stored, so here the expected birthday is never Long.MIN_VALUE.
                long expectedDueDate = account.getExpectedDueDate();
                return new Child()
                        .setLocalId(account.getActiveChildLocalId())
                        .setBirthday(dueDate)
                        .setExpectedBirthday(expectedDueDate)
                        .setActive(active)
                        .setServerId(account.getActiveChildServerId())
                        .setServerUid(account.getActiveChildServerUid())
                        .setServerPregnancyUid(account.getActiveChildServerPregnancyUid())
                        .setName(account.getBabyName())
                        .setGender(account.getBabyGender())
                        .setReportedBirth(account.hasReportedBirth())
                        .setRelationship(account.getBabyRelationship())
                        .setBirthExperience(account.getBabyBirthExperience())
                        .setUserReportedBirth(account.isUserReportedBirth())
                        .setFirstPregnancy(account.isFirstPregnancy())
                        .setChildrenCount(account.getActiveChildPregnancyChildrenCount());
            }
            // Build inactive child as last resort to reset values on the account.
            return buildInactiveChild();
        }
        return null;
    }

    @Nullable
    public static MemoryRecord getActiveHealingMemoryRecord(@NonNull AccountInfo account) {
        if (account.hasAccount()) {
            // The active state comes from isHealingEnabled, not from a raw read of ahm_iha, so an
            // account with only the hm_healing_enabled key still yields an active record.
            boolean healingModeActive = account.isHealingEnabled();
            // A record is returned whenever the account exists, even if nothing was ever written.
            // Absent keys give -1 ids, Long.MIN_VALUE times, null strings and false flags.
            return new MemoryRecord()
                    .setLocalId(account.getLong("ahm_lid", -1))
                    .setServerUid(account.getString("ahm_uid", null))
                    .setServerPregnancyUid(account.getString("ahm_puid", null))
                    .setServerChildUid(account.getString("ahm_cuid", null))
                    .setLocalChildId(account.getLong("ahm_clid", -1))
                    .setTimeOfLoss(account.getLong("ahm_tol", Long.MIN_VALUE))
                    .setName(account.getString("ahm_n", null))
                    .setDateToRemember(account.getLong("ahm_dtr", Long.MIN_VALUE))
                    .setDateCreated(account.getLong("ahm_dc", Long.MIN_VALUE))
                    .setDateModified(account.getLong("ahm_dm", Long.MIN_VALUE))
                    .setHealingActive(healingModeActive)
                    .setMemoryEnabled(account.getBoolean("ahm_ime", false))
                    .setUserHealingReported(account.getBoolean("ahm_iuhr", false))
                    .setUserMemoryReported(account.getBoolean("ahm_iumr", false));
        }
        return null;
    }

    @Nullable
    public static TryingToConceive getActiveTryingToConceive(@NonNull AccountInfo account) {
        if (account.hasAccount()) {
            boolean active = account.isTryingToConceiveEnabled();
            // As with healing, a record is returned for any account; absent keys give id -1, start
            // date Long.MIN_VALUE and conception type 0.
            return new TryingToConceive()
                    .setLocalId(account.getLong("attc_lid", -1))
                    .setStartDate(account.getLong("attc_sd", Long.MIN_VALUE))
                    .setConceptionType(account.getInt("attc_ct", 0))
                    .setActive(active);
        }
        return null;
    }

    /**
     * Orders the modes by priority for getAccountStatus. For example, stored mode 1 (healing)
     * gives a fresh copy {0, 1}; index 1 is swapped to the front, and the result {1, 0} checks
     * healing first. The default mode 0 skips the swap and returns {0, 1}.
     */
    public int[] getFallbackModes() {
        int fallbackMode = getFallbackMode();
        int[] fallbackModes = getDefaultFallbackModes();
        if (fallbackMode != FALLBACK_MODE_DEFAULT) {
            swapWithFirst(fallbackModes, fallbackMode);
        }
        return fallbackModes;
    }

    @FallbackMode
    public int getFallbackMode() {
        // A non-numeric stored value makes getInt throw, while a numeric but unknown one such as 5
        // is replaced by the default.
        int fallbackMode = getInt("uam_pfm", FALLBACK_MODE_DEFAULT);
        return isValidFallbackMode(fallbackMode) ? fallbackMode : FALLBACK_MODE_DEFAULT;
    }

    public final void setActiveChildLocalId(long babyId) {
        // Some setters write straight through accountManager while others use setString. Both call
        // setUserData on the same account, so the choice makes no difference to storage.
        accountManager.setUserData(account, "ach_lid", String.valueOf(babyId));
    }

    public final void setActiveChildServerId(long babyId) {
        accountManager.setUserData(account, "ach_sid", String.valueOf(babyId));
    }

    public final void setActiveChildServerUid(@Nullable String babyId) {
        accountManager.setUserData(account, "ach_suid", babyId);
    }

    public final void setActiveChildServerPregnancyUid(@Nullable String pregnancyUid) {
        accountManager.setUserData(account, "ach_spuid", pregnancyUid);
    }

    public final void setExpectedDueDate(long edd) {
        accountManager.setUserData(account, "cddex", String.valueOf(edd));
    }

    public final void setDueDate(long dueDate) {
        accountManager.setUserData(account, "cdd", String.valueOf(dueDate));
    }

    public final void setBabyRelationship(int babyRelationship) {
        setString("ach_rship", String.valueOf(babyRelationship));
    }

    public final void setBabyName(String babyName) {
        accountManager.setUserData(account, "ach_n", babyName);
    }

    public final void setBabyGender(String babyGender) {
        accountManager.setUserData(account, "ach_g", babyGender);
    }

    public final void setBabyBirthExperience(int experience) {
        setString("ach_brthexp", String.valueOf(experience));
    }

    public final void setReportedBirth(boolean childBorn) {
        accountManager.setUserData(account, "ach_rb", String.valueOf(childBorn));
    }

    public final void setUserReportedBirth(boolean userReportedBirth) {
        setString("ach_urb", String.valueOf(userReportedBirth));
    }

    public final void setFirstPregnancy(boolean value) {
        setString("ach_ifp", String.valueOf(value));
    }

    public void setBabySizeType(String babySizeType) {
        // Read back by getBabySizeType, which may override the stored value with "twins".
        accountManager.setUserData(account, "ubs_type", babySizeType);
    }

    public final void setHealingCurrentActiveMode(int mode) {
        // Read by getHealingCurrentActiveMode; once stored, it takes precedence over the value
        // derived from the loss week.
        accountManager.setUserData(account, "ahm_chm", String.valueOf(mode));
    }

    @NonNull
    public static Child buildInactiveChild() {
        // A default Child, which getActiveChild returns when the due date is Long.MIN_VALUE.
        return new Child();
    }

    public final void setActiveChildPregnancyChildrenCount(@IntRange(from = 1) int count) {
        setString("ach_chcnt", String.valueOf(count));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanUserData(account, key, defaultValue);
    }

    public final boolean getBooleanUserData(Account account, String key, boolean defaultValue) {
        String stringValue = accountManager.getUserData(account, key);
        // Only the text "true", in any letter case, parses as true; any other non-empty text gives
        // false rather than the default.
        return !TextUtils.isEmpty(stringValue) ? Boolean.parseBoolean(stringValue) : defaultValue;
    }

    public final int getIntUserData(Account account, String key, int defaultValue) {
        String stringValue = accountManager.getUserData(account, key);
        // Unlike the boolean getter, non-numeric text is not defaulted: Integer.parseInt throws
        // NumberFormatException.
        return !TextUtils.isEmpty(stringValue) ? Integer.parseInt(stringValue) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        return getLongUserData(account, key, defaultValue);
    }

    public final long getLongUserData(Account account, String key, long defaultValue) {
        String stringValue = accountManager.getUserData(account, key);
        // Non-numeric text makes Long.parseLong throw NumberFormatException; only null or empty
        // text yields the default.
        return !TextUtils.isEmpty(stringValue) ? Long.parseLong(stringValue) : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        String value =  accountManager.getUserData(account, key);
        // An empty stored string counts as missing, so callers cannot tell an empty value from an
        // absent key.
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return getIntUserData(account, key, defaultValue);
    }

    public void setString(String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    public boolean hasReportedBirth() {
        // The child-related boolean getters return false without an account instead of querying
        // the AccountManager.
        return hasAccount() && getBoolean("ach_rb", false);
    }

    /**
     * @return number of children for the active child, always positive,
     * 1 for singleton, 2 or more for multiple births.
     */
    @IntRange(from = 1)
    public int getActiveChildPregnancyChildrenCount() {
        // Falls back to 1 both without an account and when no count is stored, matching the
        // IntRange contract.
        return hasAccount()
                ? getInt("ach_chcnt", 1)
                : 1;
    }

    public boolean isFirstPregnancy() {
        return hasAccount() && getBoolean("ach_ifp", false);
    }

    public boolean isUserReportedBirth() {
        return hasAccount() && getBoolean("ach_urb", false);
    }

    public void setTestUser(boolean test) {
        setString("test_eh_user", String.valueOf(test));
    }

    public boolean isTestUser() {
        // Reads the same key setTestUser writes, with no hasAccount check.
        return getBooleanUserData(account, "test_eh_user", false);
    }

    public boolean hasAccount() {
        return account != null;
    }

    public boolean hasAuthToken() {
        // Delegates to TokenManager with this manager and account.
        return TokenManager.hasWteAuthToken(accountManager, account);
    }

    public boolean hasTwins() {
        // Any count above 1, not only 2, counts as twins here.
        return getActiveChildPregnancyChildrenCount() > 1;
    }

    public boolean hasDueDate() {
        // Tests only that the key exists with a non-empty value. The text of Long.MIN_VALUE
        // counts, which is how removeActiveChild leaves a due date that is present but inactive.
        return !TextUtils.isEmpty(accountManager.getUserData(account, "cdd"));
    }

    public long getUserId() {
        return getLongUserData(account, "sUserId", -1);
    }

    @Nullable
    public String getUserUid() {
        return getString("sUserUid", null);
    }

    @Nullable
    public String getUserRole() {
        return getString("user_role", null);
    }

    public int getUserProfileStatus() {
        return getInt("up_status_flags", -1);
    }

    public long getActiveChildLocalId() {
        return getLongUserData(account, "ach_lid", -1);
    }

    public long getActiveChildServerId() {
        return getLongUserData(account, "ach_sid", -1);
    }

    public String getActiveChildServerUid() {
        return getString("ach_suid", null);
    }

    public String getActiveChildServerPregnancyUid() {
        return getString("ach_spuid", null);
    }

    public long getExpectedDueDate() {
        long dueDate = getLongUserData(account, "cddex", Long.MIN_VALUE);
        // Long.MIN_VALUE, whether stored or the default for an absent key, means no separate
        // expected date, and the due date is returned instead; that may itself be Long.MIN_VALUE.
        return (dueDate == Long.MIN_VALUE) ? getDueDate() : dueDate;
    }

    public long getLocalId() {
        return getLongUserData(account, "_id", -1);
    }

    public long getBirthDay() {
        return getLongUserData(account, "Birthdate", Long.MIN_VALUE);
    }

    public long getDueDate() {
        return getLongUserData(account, "cdd", Long.MIN_VALUE);
    }

    public long getDueDateSafe() {
        // The Safe variants test the account before reading, returning Long.MIN_VALUE instead of
        // calling the AccountManager with a null account.
        return (account != null) ? getDueDate() : Long.MIN_VALUE;
    }

    public long getExpectedDueDateSafe() {
        return (account != null) ? getExpectedDueDate() : Long.MIN_VALUE;
    }

    public int getBabyRelationship() {
        return getInt("ach_rship", 0);
    }

    public int getAddressStatus() {
        return getIntUserData(account, "AddressStatus", -1);
    }

    public long getDateCreated() {
        return getLongUserData(account, "DateCreated", Long.MIN_VALUE);
    }

    @Nullable
    public String getGender() {
        // This getter and the raw reads after it bypass getString, so an empty stored value comes
        // back as empty text rather than being mapped to a default.
        return accountManager.getUserData(account, "Gender");
    }

    public String getEmail() {
        return accountManager.getUserData(account, "Email");
    }

    public String getPostalCode() {
        return accountManager.getUserData(account, "PostalCode");
    }

    public String getZipCode() {
        return accountManager.getUserData(account, "Zip");
    }

    public String getScreenName() {
        return getString("ScreenName", null);
    }

    public int getBabyBirthExperience() {
        return getInt("ach_brthexp", 0);
    }

    @NonNull
    public String getBabyName() {
        // The default depends on hasReportedBirth: "Baby" after a reported birth and "Baby-To-Be"
        // before. It is also used when the stored name is empty.
        String defaultBabyName = getDefaultBabyNameForAccount();
        return hasAccount() ? getString("ach_n", defaultBabyName) : defaultBabyName;
    }

    @NonNull
    public String getBabySizeType() {
        if (hasAccount()) {
            String type = getString("ubs_type", "fruits");
            // Multiples override a stored non-twins category. For example, a count of 2 with
            // "fruits" stored returns "twins", while a stored twins category is kept as is.
            if (hasTwins() && !BabySizeUtils.isTwinsCategoryType(type)) {
                type = "twins";
            }
            return type;
        }
        return "fruits";
    }

    public void setSkinToneId(@NonNull String skinToneId) {
        accountManager.setUserData(account, "utp_s_tone", skinToneId);
    }

    /**
     * @return skin tone id of the user's skin tone.
     */
    public String getSkinToneSelectedId() {
        // Returns the empty string both when nothing is stored and when an empty id was stored.
        return getString("utp_s_tone", "");
    }

    @NonNull
    public String getBabyGender() {
        return hasAccount() ? getString("ach_g", "unknown") : "unknown";
    }

    public boolean isHealingEnabled() {
        if (hasAccount()) {
            // The per-record flag ahm_iha wins when present; only when it is absent or empty does
            // the hm_healing_enabled key decide.
            String value = getString("ahm_iha", null);
            if (!TextUtils.isEmpty(value)) {
                return Boolean.parseBoolean(value);
            } else {
                return getBoolean("hm_healing_enabled", false);
            }
        }
        return false;
    }

    public boolean isTryingToConceiveEnabled() {
        return hasAccount() && getBoolean("attc_ia", false);
    }

    public int getHealingCurrentActiveMode() {
        // A stored value takes precedence; unparsable text gives -1 instead of throwing, unlike
        // the other int getters.
        String value = getString("ahm_chm", null);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        // No stored mode: derive it from the healing loss week
        int healingLossWeek = getHealingLossWeek();
        // With healing disabled, getHealingLossWeek returns 0, and with no time of loss it returns
        // -2, so HealingUtils.getType also receives those two values.
        return HealingUtils.getType(healingLossWeek);
    }

    @NonNull
    public List<AdTargetingParam> getSurveyAdTargetingParamsRaw() {
        if (hasAccount()) {
            // The read and deserialize run under the same lock as the write in
            // setSurveyAdTargetingParamsRaw, so they do not interleave with a writer holding that
            // lock.
            synchronized (SurveyAdTargetingParamsHelper.PARAMS_LOCK) {
                return SurveyAdTargetingParamsHelper.deserialize(getString("srv_atp", null));
            }
        }
        // Without an account an empty list is returned rather than null.
        return Collections.emptyList();
    }

    /**
     * Sets cached survey ad targeting params.
     *
     * @param surveyAdParams Cached survey ad targeting params.
     */
    public void setSurveyAdTargetingParamsRaw(@Nullable List<AdTargetingParam> surveyAdParams) {
        // Without an account the call does nothing.
        if (hasAccount()) {
            synchronized (SurveyAdTargetingParamsHelper.PARAMS_LOCK) {
                setString("srv_atp", SurveyAdTargetingParamsHelper.serialize(surveyAdParams));
            }
        }
    }

    /**
     * @return Computed account status
     */
    @NonNull
    public AccountStatus getAccountStatus() {
        // The decision order is fixed. No account gives NO_ACCOUNT, and no "cdd" key gives
        // NO_DATA. A real due date gives PREGNANCY or a child state, and a due date of
        // Long.MIN_VALUE falls through to the fallback modes.
        if (hasAccount()) {
            if (hasDueDate()) {
                final long dueDate = getDueDate();
                if (dueDate != Long.MIN_VALUE) {
                    boolean hasReportedBirth = hasReportedBirth();
                    // With a reported birth, PregnancyController, built from the due date, chooses
                    // between CHILD and CHILD_HARD_STOP; without one the account is still
                    // PREGNANCY.
                    if (hasReportedBirth) {
                        PregnancyController pc = new PregnancyController(dueDate);
                        if (pc.isChild(hasReportedBirth)) {
                            return AccountStatus.CHILD;
                        }
                        return AccountStatus.CHILD_HARD_STOP;
                    }
                    return AccountStatus.PREGNANCY;
                }

                // The first enabled mode in priority order wins. For example, with both modes
                // enabled and stored preference 1, the order is {1, 0} and the result is
                // HEALING_MODE; with the default order it is TRYING_TO_CONCEIVE_MODE.
                for (int mode : getFallbackModes()) {
                    switch (mode) {
                        case MODE_HEALING:
                            if (isHealingEnabled()) {
                                return AccountStatus.HEALING_MODE;
                            }
                            break;
                        case MODE_TRYING_TO_CONCEIVE:
                            if (isTryingToConceiveEnabled()) {
                                return AccountStatus.TRYING_TO_CONCEIVE_MODE;
                            }
                            break;
                    }
                }
                // Reached when neither mode is enabled, such as right after removeActiveChild on
                // an account with no enabled healing or trying-to-conceive record.
                return AccountStatus.NO_PREGNANCY;
            }
            return AccountStatus.NO_DATA;
        }
        return AccountStatus.NO_ACCOUNT;
    }

}
