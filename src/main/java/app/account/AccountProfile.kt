/*
 * Reads and writes one account's profile as string user data in AccountStore, and derives the
 * user's mode from those values. Stored text is turned into Long, Int or Boolean, and an empty or
 * missing value gives the caller's default. Child, ConceptionAttempt and MemoryRecord are each
 * flattened into a group of keys by their save or set method and rebuilt by the matching getter.
 * The account may be null, and many getters check hasAccount first and return a default or null.
 * getMode ranks the stored due date first, then the fallback modes in their preferred order.
 */
package app.account

import android.accounts.Account
import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.community.ResponseParsers
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.StateCodes
import com.zennezo.ui.survey.SurveyItem
import java.util.Collections

/**
 * Every read goes through userDataStore.getUserData with the account given here, which may be
 * null.
 */
class AccountProfile(val userDataStore: AccountStore, account: Account?) {

    // A plain field: the Java screens read profile.account directly.
    @JvmField
    val account = account

    /**
     * Writes to this profile's own account; the direct setUserData calls elsewhere in the class
     * use that same account.
     */
    fun setUserValue(key: String, value: String?) {
        userDataStore.setUserData(account, key, value)
    }

    companion object {
        // 0: trying to conceive, 1: healing mode
        @JvmField
        val FALLBACK_MODES: IntArray = intArrayOf(0, 1)
        /**
         * Resolves to 0, the first entry, which getFallbackModes and getMode treat as the default
         * preference.
         */
        val DEFAULT_FALLBACK_MODE: Int = FALLBACK_MODES[0]

        /**
         * The placeholder name of a child with no name of its own.
         */
        @JvmStatic
        fun babyLabel(born: Boolean): String = if (born) "Baby" else "Baby-To-Be"

        /**
         * The static loaders just delegate to the instance getters, so they return null under the
         * same conditions.
         */
        @JvmStatic
        fun loadChild(profile: AccountProfile): Child? = profile.getChild()

        @JvmStatic
        fun loadTryingToConceive(profile: AccountProfile): ConceptionAttempt? = profile.getTryingToConceive()

        @JvmStatic
        fun loadHealingMode(profile: AccountProfile): MemoryRecord? = profile.getHealingMode()
    }

    // Kotlin callers read these values as properties; the functions keep their names for Java.
    val mode: UserState @JvmName("modeValue") get() = getMode()
    val isBabyBorn: Boolean @JvmName("babyBornValue") get() = isBabyBorn()
    val dueDate: Long @JvmName("dueDateValue") get() = getDueDate()
    val dueDateOrDefault: Long @JvmName("dueDateOrDefaultValue") get() = getDueDateOrDefault()
    val rowId: Long @JvmName("rowIdValue") get() = getRowId()
    val userId: Long @JvmName("userIdValue") get() = getUserId()
    val userUid: String? @JvmName("userUidValue") get() = getUserUid()
    val childLocalId: Long @JvmName("childLocalIdValue") get() = getChildLocalId()
    val childServerId: Long @JvmName("childServerIdValue") get() = getChildServerId()
    /**
     * Uses the stored name when there is one, else the placeholder that matches whether birth has
     * been reported.
     */
    val babyName: String get() = getChildName() ?: babyLabel(isBabyBorn())
    val babySizeType: String get() = getSizeType()

    /**
     * -1 marks a profile with no stored row id.
     */
    fun getRowId(): Long = getLong(-1L, account, "_id")

    /**
     * Empty or missing text gives defValue; any other text goes through toLong, which throws
     * NumberFormatException on non-numeric data. For example "" gives defValue, and "1700" gives
     * 1700.
     */
    fun getLong(defValue: Long, account: Account?, key: String): Long {
        val value = userDataStore.getUserData(account, key)
        return if (TextUtils.isEmpty(value)) defValue else value!!.toLong()
    }

    fun getUserId(): Long = getLong(-1L, account, "sUserId")

    /**
     * Reads and parses "srv_atp" under ResponseParsers.LOCK, the same lock setServiceTokens holds,
     * so a read never sees a half-finished write. Without an account it returns an empty list and
     * touches no storage.
     */
    fun getServiceTokens(): List<SurveyItem> {
        return if (hasAccount()) {
            synchronized(ResponseParsers.LOCK) {
                val serialized: String? = getString("srv_atp", null)
                return ResponseParsers.parseTargetingParams(serialized)
            }
        } else {
            Collections.emptyList<SurveyItem>()
        }
    }

    fun getString(key: String, defValue: String?): String? {
        val value = userDataStore.getUserData(account, key)
        return if (TextUtils.isEmpty(value)) defValue else value
    }

    /**
     * toBoolean is true only for "true" in any letter case, so stored text such as "yes" gives
     * false rather than defValue.
     */
    fun getBoolean(account: Account?, key: String, defValue: Boolean): Boolean {
        val value = userDataStore.getUserData(account, key)
        return if (TextUtils.isEmpty(value)) defValue else value!!.toBoolean()
    }

    fun hasAccount(): Boolean = account != null

    /**
     * A null list is saved as an empty one. Without an account nothing is written.
     */
    fun setServiceTokens(tokens: List<SurveyItem>?) {
        if (hasAccount()) {
            synchronized(ResponseParsers.LOCK) {
                val serialized: String? = ResponseParsers.serializeTargetingParams(tokens ?: emptyList())
                setUserValue("srv_atp", serialized)
            }
        }
    }

    /**
     * Writes sentinel values instead of removing keys. cdd becomes the text of Long.MIN_VALUE, so
     * hasProfile stays true while getDueDate reports no due date. getMode then moves on to the
     * fallback modes, and getChild returns an empty Child.
     */
    fun resetChildProfile() {
        userDataStore.setUserData(account, "cdd", Long.MIN_VALUE.toString())
        userDataStore.setUserData(account, "cddex", Long.MIN_VALUE.toString())
        userDataStore.setUserData(account, "ach_lid", (-1L).toString())
        userDataStore.setUserData(account, "ach_sid", (-1L).toString())
        userDataStore.setUserData(account, "ach_suid", null)
        userDataStore.setUserData(account, "ach_spuid", null)
        userDataStore.setUserData(account, "ach_rb", false.toString())
        userDataStore.setUserData(account, "ach_n", babyLabel(false))
        userDataStore.setUserData(account, "ach_g", "unknown")
        setUserValue("ach_rship", 0.toString())
        setUserValue("ach_brthexp", 0.toString())
        setUserValue("ach_urb", false.toString())
        setUserValue("ach_chcnt", 1.toString())
        userDataStore.setUserData(account, "ach_chfetid", "")
    }

    /**
     * Checks run in a fixed order. No account gives NO_ACCOUNT, and an empty cdd gives NO_DATA. A
     * real due date gives PREGNANCY, or CHILD / CHILD_HARD_STOP once birth is reported. Otherwise
     * the first enabled fallback mode wins, and NO_PREGNANCY is the result when neither is
     * enabled.
     */
    fun getMode(): UserState {
        if (!hasAccount()) {
            return UserState.NO_ACCOUNT
        }

        if (!hasProfile()) {
            return UserState.NO_DATA
        }

        val dueDate = getDueDate()
        if (dueDate != Long.MIN_VALUE) {
            val isBorn = isBabyBorn()
            if (isBorn) {
                val currentTime: Long = System.currentTimeMillis()
                val monthTransform = if (dueDate != Long.MIN_VALUE) {
                    PregnancyTimeline(dueDate, currentTime)
                } else {
                    PhotoTransform.TYPE_ONE
                }
                // The timeline is built from the due date and the current time, so the same
                // profile can move from CHILD to CHILD_HARD_STOP as time passes.
                return if (monthTransform.isMonthValid(isBorn)) UserState.CHILD else UserState.CHILD_HARD_STOP
            }
            return UserState.PREGNANCY
        }

        // The order comes from getFallbackModes. With the order [1, 0] and both modes enabled, the
        // result is HEALING_MODE; with [0, 1] it is TRYING_TO_CONCEIVE_MODE.
        for (fallbackMode in getFallbackModes()) {
            when (fallbackMode) {
                0 -> {
                    if (isTryingToConceiveEnabled()) {
                        return UserState.TRYING_TO_CONCEIVE_MODE
                    }
                }
                1 -> {
                    if (isHealingModeEnabled()) {
                        return UserState.HEALING_MODE
                    }
                }
            }
        }

        return UserState.NO_PREGNANCY
    }

    /**
     * Only checks that cdd is non-empty, so the sentinel written by resetChildProfile still counts
     * as a profile.
     */
    fun hasProfile(): Boolean {
        return !TextUtils.isEmpty(userDataStore.getUserData(account, "cdd"))
    }

    fun getDueDate(): Long = getLong(Long.MIN_VALUE, account, "cdd")

    fun isBabyBorn(): Boolean = hasAccount() && getBoolean(account, "ach_rb", false)

    fun isTryingToConceiveEnabled(): Boolean = if (hasAccount()) getBoolean(account, "attc_ia", false) else false

    /**
     * Builds the preference order from "uam_pfm". A stored "1" gives [1, 0]. A missing value or an
     * out-of-range one such as "7" gives [0, 1]. Non-numeric text throws from getInt.
     */
    fun getFallbackModes(): IntArray {
        var fallbackMode: Int = getInt(DEFAULT_FALLBACK_MODE, account, "uam_pfm")
        if (fallbackMode != 0 && fallbackMode != 1) {
            fallbackMode = DEFAULT_FALLBACK_MODE
        }

        // The copy matters because FALLBACK_MODES is a shared public array; swapping it in place
        // would change the default order for every caller.
        val fallbackModes: IntArray = FALLBACK_MODES.copyOf(FALLBACK_MODES.size)
        if (fallbackMode != DEFAULT_FALLBACK_MODE) {
            val tmp: Int = fallbackModes[0]
            fallbackModes[0] = fallbackModes[1]
            fallbackModes[1] = tmp
        }

        return fallbackModes
    }

    /**
     * Uses the same empty-means-default rule as getLong, and toInt throws on non-numeric text.
     */
    fun getInt(defValue: Int, account: Account?, key: String): Int {
        val value = userDataStore.getUserData(account, key)
        return if (TextUtils.isEmpty(value)) defValue else value!!.toInt()
    }

    /**
     * "ahm_iha", written by setHealingMode, wins whenever it is non-empty; "hm_healing_enabled" is
     * read only when it is empty.
     */
    fun isHealingModeEnabled(): Boolean {
        if (hasAccount()) {
            val stringValue: String? = getString("ahm_iha", null)
            if (!TextUtils.isEmpty(stringValue)) {
                return stringValue!!.toBoolean()
            }
            return getBoolean(account, "hm_healing_enabled", false)
        }
        return false
    }

    fun getChildLocalId(): Long = getLong(-1L, account, "ach_lid")

    /**
     * Returns null without an account or profile. It returns a blank Child when cdd holds the
     * Long.MIN_VALUE sentinel, and a filled Child only for a real due date.
     */
    fun getChild(): Child? {
        if (hasAccount() && hasProfile()) {
            val dueDate = getDueDate()
            val isLive = dueDate != Long.MIN_VALUE
            if (isLive) {
                val storedExpected = getLong(Long.MIN_VALUE, account, "cddex")
                // An unset cddex, which reads back as Long.MIN_VALUE, makes the expected birthday
                // equal to the due date.
                val expectedDate = if (storedExpected == Long.MIN_VALUE) getDueDate() else storedExpected
                val child = Child()
                child.localId = getChildLocalId()
                child.birthday = dueDate
                child.expectedBirthday = expectedDate
                child.isLive = isLive
                child.serverId = getChildServerId()
                child.serverUid = getString("ach_suid", null)
                child.pregnancyId = getString("ach_spuid", null)
                child.name = getChildName()
                child.gender = getChildGender()
                child.hasReportedBirth = isBabyBorn()
                child.relationship = getInt(0, account, "ach_rship")
                child.birthExperience = getInt(0, account, "ach_brthexp")
                child.isUserReportedBirth = hasAccount() && getBoolean(account, "ach_urb", false)
                child.isFirstPregnancy = hasAccount() && getBoolean(account, "ach_ifp", false)
                child.parity = if (hasAccount()) getInt(1, account, "ach_chcnt") else 1
                return child
            }
            return Child()
        }
        return null
    }

    /**
     * Both checks run before any write, so a rejected child leaves stored data unchanged. The keys
     * written are the ones getChild reads, plus the fetal tone id.
     */
    fun saveChild(child: Child) {
        if (!child.isLive) {
            throw IllegalArgumentException("Child is not active")
        }

        if (child.localId == -1L) {
            throw IllegalArgumentException("Child missing local id")
        }

        val dueDate: Long = child.birthday
        userDataStore.setUserData(account, "cdd", dueDate.toString())
        userDataStore.setUserData(account, "cddex", child.expectedBirthday.toString())
        userDataStore.setUserData(account, "ach_lid", child.localId.toString())
        userDataStore.setUserData(account, "ach_sid", child.serverId.toString())
        userDataStore.setUserData(account, "ach_suid", child.serverUid)
        userDataStore.setUserData(account, "ach_spuid", child.pregnancyId)
        userDataStore.setUserData(account, "ach_rb", child.hasReportedBirth.toString())
        userDataStore.setUserData(account, "ach_n", child.name)
        userDataStore.setUserData(account, "ach_g", child.gender)
        setUserValue("ach_rship", child.relationship.toString())
        setUserValue("ach_brthexp", child.birthExperience.toString())
        setUserValue("ach_urb", child.isUserReportedBirth.toString())
        setUserValue("ach_ifp", child.isFirstPregnancy.toString())
        setUserValue("ach_chcnt", child.parity.toString())
        userDataStore.setUserData(account, "ach_chfetid", child.fetalSkinToneId)
    }

    fun getChildServerId(): Long = getLong(-1L, account, "ach_sid")

    /**
     * Falls back to "utp_s_tone_baby", then to an empty string, when the child has no tone id of
     * its own.
     */
    fun getFetTone(): String? {
        val toneId: String? = if (account != null) userDataStore.getUserData(account, "ach_chfetid") else null
        return if (TextUtils.isEmpty(toneId)) getString("utp_s_tone_baby", "") else toneId
    }

    /**
     * Builds a record for any account, even when healing mode is off. Missing keys read as -1,
     * Long.MIN_VALUE, null or false. healingActive uses the full isHealingModeEnabled rule, not
     * just "ahm_iha".
     */
    fun getHealingMode(): MemoryRecord? {
        if (hasAccount()) {
            val healingActive = isHealingModeEnabled()
            val memory = MemoryRecord()
            memory.localId = getLong(-1L, account, "ahm_lid")
            memory.serverUid = getString("ahm_uid", null)
            memory.serverPregnancyUid = getString("ahm_puid", null)
            memory.serverChildUid = getString("ahm_cuid", null)
            memory.localChildId = getLong(-1L, account, "ahm_clid")
            memory.timeOfLoss = getLong(Long.MIN_VALUE, account, "ahm_tol")
            memory.name = getString("ahm_n", null)
            memory.dateToRemember = getLong(Long.MIN_VALUE, account, "ahm_dtr")
            memory.dateCreated = getLong(Long.MIN_VALUE, account, "ahm_dc")
            memory.dateModified = getLong(Long.MIN_VALUE, account, "ahm_dm")
            memory.healingActive = healingActive
            memory.memoryEnabled = getBoolean(account, "ahm_ime", false)
            memory.userHealingReported = getBoolean(account, "ahm_iuhr", false)
            memory.userMemoryReported = getBoolean(account, "ahm_iumr", false)
            return memory
        }
        return null
    }

    /**
     * A null record writes a fresh MemoryRecord with healingActive false, which overwrites the
     * stored fields. A non-null record must have a local id, and that is checked before any write.
     * The stage goes to "ahm_chm", which getHealingStage reads first.
     */
    fun setHealingMode(healing: MemoryRecord?, healingStage: Int) {
        val memory: MemoryRecord = if (healing != null) {
            if (healing.localId == -1L) {
                throw IllegalArgumentException("Healing Mode missing local id")
            }
            healing
        } else {
            MemoryRecord().apply { healingActive = false }
        }

        setUserValue("ahm_lid", memory.localId.toString())
        setUserValue("ahm_uid", memory.serverUid)
        setUserValue("ahm_puid", memory.serverPregnancyUid)
        setUserValue("ahm_cuid", memory.serverChildUid)
        setUserValue("ahm_clid", memory.localChildId.toString())
        setUserValue("ahm_tol", memory.timeOfLoss.toString())
        setUserValue("ahm_n", memory.name)
        setUserValue("ahm_dtr", memory.dateToRemember.toString())
        setUserValue("ahm_dc", memory.dateCreated.toString())
        setUserValue("ahm_dm", memory.dateModified.toString())
        setUserValue("ahm_iha", memory.healingActive.toString())
        setUserValue("ahm_ime", memory.memoryEnabled.toString())
        setUserValue("ahm_iuhr", memory.userHealingReported.toString())
        setUserValue("ahm_iumr", memory.userMemoryReported.toString())
        userDataStore.setUserData(account, "ahm_chm", healingStage.toString())
    }

    /**
     * Returns a record for any account; active comes from "attc_ia", and missing keys read as -1,
     * Long.MIN_VALUE or 0.
     */
    fun getTryingToConceive(): ConceptionAttempt? {
        if (hasAccount()) {
            val active = isTryingToConceiveEnabled()
            val conceptionAttempt = ConceptionAttempt()
            conceptionAttempt.localId = getLong(-1L, account, "attc_lid")
            conceptionAttempt.startDate = getLong(Long.MIN_VALUE, account, "attc_sd")
            conceptionAttempt.conceptionType = getInt(0, account, "attc_ct")
            conceptionAttempt.active = active
            return conceptionAttempt
        }
        return null
    }

    /**
     * Same pattern as setHealingMode: null stores an inactive blank attempt, and a non-null
     * attempt needs a local id before anything is written.
     */
    fun setTryingToConceive(attempt: ConceptionAttempt?) {
        val conceptionAttempt: ConceptionAttempt = if (attempt != null) {
            if (attempt.localId == -1L) {
                throw IllegalArgumentException("Trying To Conceive missing local id")
            }
            attempt
        } else {
            ConceptionAttempt().apply { active = false }
        }

        setUserValue("attc_lid", conceptionAttempt.localId.toString())
        setUserValue("attc_sd", conceptionAttempt.startDate.toString())
        setUserValue("attc_ct", conceptionAttempt.conceptionType.toString())
        setUserValue("attc_ia", conceptionAttempt.active.toString())
    }

    /**
     * Accepts only the two values that getFallbackModes keeps, so a stored preference is never
     * silently replaced by the default.
     */
    fun setFallbackMode(fallbackMode: Int) {
        if (fallbackMode != 0
                && fallbackMode != 1) {
            throw IllegalArgumentException("Unsupported fallback mode: $fallbackMode")
        }
        setUserValue("uam_pfm", fallbackMode.toString())
    }

    fun getUserUid(): String? = getString("sUserUid", null)

    /**
     * Returns -1 without an account. A stored "ahm_chm" is parsed, and non-numeric text also gives
     * -1. Otherwise the stage comes from getHealingTolerance: 0 gives 4 and -1 gives 2. -2 becomes
     * 13, which is not above 20 and so gives 0. Any other value gives 1 when it is above 20, for
     * example 25, and 0 otherwise, for example 13.
     */
    fun getHealingStage(): Int {
        if (!hasAccount()) {
            return -1
        }

        val stageString: String? = getString("ahm_chm", null)
        if (!TextUtils.isEmpty(stageString)) {
            return try {
                stageString!!.toInt()
            } catch (nfe: NumberFormatException) {
                -1
            }
        }

        var tolerance: Int = getHealingTolerance()
        when (tolerance) {
            0 -> return 4

            -2 -> tolerance = 13

            -1 -> return 2
        }

        if (tolerance > 20) {
            return 1
        }

        return 0
    }

    /**
     * Returns 0 when healing is off. A stored "ahm_tol" at or below zero is divided into whole
     * weeks, truncated toward zero, plus 42, and then clamped. For example, minus two weeks in
     * millis gives -2 + 42 = 40 before clamping. A positive time gives -1, and a missing or
     * Long.MIN_VALUE time gives -2. Non-numeric text throws from toLong.
     */
    fun getHealingTolerance(): Int {
        if (!isHealingModeEnabled()) {
            return 0
        }

        var timeMillis: String? = getString("ahm_tol", null)
        if (!TextUtils.isEmpty(timeMillis)) {
            val time: Long = timeMillis!!.toLong()
            if (time != Long.MIN_VALUE) {
                if (time <= 0) {
                    return PregnancyWeek.clampWeek((time / DateUtils.WEEK_IN_MILLIS).toInt() + 42)
                }
                return -1
            }
        }

        return -2
    }

    /**
     * Returns the stored state only when it is non-empty and StateCodes accepts it; anything else
     * gives null.
     */
    fun getState(): String? {
        val state: String? = userDataStore.getUserData(account, "State")
        if (state != null && !TextUtils.isEmpty(state) && StateCodes.isValid(state)) {
            return state
        }
        return null
    }

    /**
     * Uses "BodyToneId" when set, then "utp_s_tone", then an empty string.
     */
    fun getBodyToneId(): String? {
        val toneId: String? = getString("BodyToneId", null)
        return if (TextUtils.isEmpty(toneId)) getString("utp_s_tone", "") else toneId
    }

    /**
     * Defaults to "fruits". With more than one child, a type not starting with "twin" is replaced:
     * "fruits" with a count of 2 gives "twins", while the same type with a count of 1 stays
     * "fruits".
     */
    fun getSizeType(): String {
        if (hasAccount()) {
            val sizeType = getString("ubs_type", "fruits")!!
            var childCount = 1
            if (hasAccount()) {
                childCount = getInt(1, account, "ach_chcnt")
            }
            return if (childCount > 1) {
                if (!sizeType.startsWith("twin")) {
                    "twins"
                } else {
                    sizeType
                }
            } else {
                sizeType
            }
        }
        return "fruits"
    }

    fun getBirthdate(): Long = getLong(Long.MIN_VALUE, account, "Birthdate")

    /**
     * The default label depends on the born flag: "Baby" once birth is reported, "Baby-To-Be"
     * before.
     */
    fun getChildName(): String? {
        val label = babyLabel(isBabyBorn())
        return if (hasAccount()) getString("ach_n", label) else label
    }

    fun getChildGender(): String? {
        return if (hasAccount()) {
            getString("ach_g", "unknown")
        } else {
            "unknown"
        }
    }

    fun getStateOfResidence(): String? = userDataStore.getUserData(account, "StateOfResidence")

    /**
     * peekAuthToken returns only a cached token without prompting the user; a null or empty token
     * counts as none.
     */
    fun hasAuthToken(): Boolean {
        val token: String? = userDataStore.accountManager.peekAuthToken(account, "wte_auth_t.bkp")
        return token != null && token.length != 0
    }

    /**
     * A missing stored country falls back to CommonUtils.getCountryCode for the given context.
     */
    fun getCountryOrDefault(context: Context): String? {
        val country: String? = if (account != null) userDataStore.getUserData(account, "CountryOfOrigin") else null
        return if (TextUtils.isEmpty(country)) CommonUtils.getCountryCode(context) else country
    }

    fun getCountryOfOrigin(): String? = userDataStore.getUserData(account, "CountryOfOrigin")

    /**
     * Gives Long.MIN_VALUE without an account, the same value getDueDate uses for an unset date.
     */
    fun getDueDateOrDefault(): Long = if (account != null) getDueDate() else Long.MIN_VALUE

    /**
     * -1 means no flags are stored.
     */
    fun getUpStatusFlags(): Int = getInt(-1, account, "up_status_flags")
}
