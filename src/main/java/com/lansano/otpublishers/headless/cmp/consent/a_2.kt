/*
 * Holds three separate sets of state in one class, and the constructor used decides which set.
 * Each method casts the shared fields to the types its own constructor stored, so calling it on an
 * instance built another way throws ClassCastException. The Context constructor loads the stored
 * group, legitimate-interest, SDK and always-active maps. d and f stage choices in pending maps,
 * and c merges those choices (or one blanket value) into the maps, saves them and passes the
 * changed statuses on. The Context/TrackingManager constructor serves tracking values (cached
 * profile, pregnancy info, relationship label, DAA opt-out, deduplicated tags), while the last
 * constructor drives a review banner that p shows and o dismisses.
 */
package com.lansano.otpublishers.headless.cmp.consent

import app.account.AccountHelper
import app.account.AccountProfile
import app.account.AccountUtil
import app.account.UserState
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.breastfeeding.AccountsListener
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.c_2
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.d_2
import com.zennezo.R
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.utils.ConsentFunction
import app.ads2.ContentWrapper
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek
import app.deeplink.CheckBoxTint
import app.feed.ui.DialogButtonListener
import app.feed.ui.StatusViews
import impression.ElementImpressionTracker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.error.MappingUtils
import app.tasks.IntelligentReviewPrompt
import app.tracking4.ContentItem
import tracking.PregnancyInfo
import app.tracking4.TrackingManager

class a_2 {
    /* The fields are shared by three uses of this class:
     * consent store (Context constructor), tracking values (Context, TrackingManager)
     * and the review banner (UserState, ... constructor). */

    // pending group consent / account helper / user state
    @JvmField
    var b: Any? = null

    // pending legitimate interest / tracking manager / review prompt
    @JvmField
    var c: Any? = null

    // group consent statuses / tracking settings / banner parent
    @JvmField
    var d: Any? = null

    // legitimate interest statuses / local family data / banner name
    @JvmField
    var e: Any? = null

    // always active SDKs / cached account profile
    @JvmField
    var f: Any? = null

    // pending SDK consent / cached pregnancy info / content item
    @JvmField
    var g: Any? = null

    // SDK consent statuses / impression tracker
    @JvmField
    var h: Any? = null

    // always active groups / last sent tags / shown snackbar
    @JvmField
    var i: Any? = null

    /**
     * a holds the Context for the first two uses and the UserState for the banner. j holds the
     * profile preferences that c writes to, an AccountsListener, or the LinearDuration that p
     * hands to the banner buttons.
     */
    @JvmField
    val a: Any?

    @JvmField
    val j: Any?

    constructor(ctx: Context) {
        // Every map starts empty, so the casts in b, c, d and f work even before anything is
        // saved. The reads below replace only the maps that have stored JSON.
        b = JSONObject()
        c = JSONObject()
        d = JSONObject()
        e = JSONObject()
        f = JSONObject()
        g = JSONObject()
        h = JSONObject()
        i = JSONObject()
        a = ctx
        // Both j and preferences resolve the same store through profilePreferences. The
        // constructor reads through preferences, and c later writes through j.
        j = profilePreferences(ctx, "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER")
        val preferences = profilePreferences(ctx, "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER")
        val consentStatuses = preferences.getString("OT_CMP_CONSENT_STATUS_MAP", "")
        // Stored text is parsed without a guard, so malformed JSON here throws JSONException out
        // of the constructor.
        if (!consentStatuses.isNullOrEmpty()) d = JSONObject(consentStatuses)
        val legIntStatuses = preferences.getString("OT_CMP_LI_STATUS_MAP", "")
        if (!legIntStatuses.isNullOrEmpty()) e = JSONObject(legIntStatuses)
        val sdkIds = preferences.getString("OT_CMP_SDK_IDS", "")
        if (!sdkIds.isNullOrEmpty()) h = JSONObject(sdkIds)
        val alwaysActiveGroups = preferences.getString("OT_CMP_ALWAYS_ACTIVE_GROUPS", "")
        if (!alwaysActiveGroups.isNullOrEmpty()) i = JSONObject(alwaysActiveGroups)
        val alwaysActiveSdks = preferences.getString("OT_CMP_ALWAYS_ACTIVE_SDKS", "")
        if (!alwaysActiveSdks.isNullOrEmpty()) f = JSONObject(alwaysActiveSdks)
    }

    constructor(context: Context, trackingManager: TrackingManager?) {
        // i starts empty, so the first value n sees for any tag is always recorded.
        i = LinkedHashMap<String?, String?>()
        j = AccountsListener(this, 9)
        a = context.applicationContext
        // AccountHelper gets the application context here, not the Context the caller passed in.
        b = AccountHelper.getInstance(a as Context)
        c = trackingManager
        // The tracking settings store shared with com.zennezo.tracking.UserDataManager (it keeps
        // the DAA opt-out the settings screen reports through TrackingManager2).
        d = a.getSharedPreferences("tracking_user_data", Context.MODE_PRIVATE)
    }

    constructor(
        userState: UserState?,
        trackingManager: TrackingManager?,
        reviewPrompt: IntelligentReviewPrompt?,
        parent: ViewGroup?,
        name: String?,
        executor: com.google.firebase.crashlytics.internal.concurrency.b_2?,
        contentItem: ContentItem?,
        impressionTracker: ElementImpressionTracker?
    ) {
        // p passes j to the DialogButtonListener that handles every banner button.
        j = LinearDuration(this, 21)
        f = executor
        b = trackingManager
        d = parent
        a = userState
        e = name
        c = reviewPrompt
        g = contentItem
        h = impressionTracker
    }

    // Profile preferences when multi profile is enabled, else the given default preferences
    private fun profilePreferences(ctx: Context, name: String): SharedPreferences {
        // With multi profile on, reads OT_ACTIVE_PROFILE_ID from the default store and returns
        // what Internal.Preferences.a_2 gives for that id. The last argument is 0 when d_2.a is
        // true and 1 otherwise. Example: d_2.a true and the flag on gives 0; d_2.a false and the
        // flag on gives 1. With the flag off, the default store is returned unchanged.
        val defaultPreferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        if (d_2.a && multiProfileEnabled(ctx)) {
            val activeProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
            return com.lansano.otpublishers.headless.Internal.Preferences.a_2(ctx, defaultPreferences, activeProfileId, 0)
        } else if (multiProfileEnabled(ctx)) {
            val activeProfileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            return com.lansano.otpublishers.headless.Internal.Preferences.a_2(ctx, defaultPreferences, activeProfileId, 1)
        }
        return defaultPreferences
    }

    private fun multiProfileEnabled(ctx: Context): Boolean {
        // The store the flag is read from depends only on d_2.a, not on the name
        // profilePreferences was given.
        val preferences = (if (d_2.a) {
            c_2(ctx, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
        } else {
            c_2(ctx, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
        }).e()
        return b_2.z(false, preferences, "OT_ENABLE_MULTI_PROFILE")
    }

    /**
     * Puts groupId -> intStatus into result only when the stored map already has that id with a
     * different value. Turning an always-active id off (0) is never reported, because c keeps
     * those ids as stored. Example: stored {"C1":1} and intStatus 0 gives {"C1":0}. A stored 0, or
     * an id missing from the stored map, adds nothing.
     */
    @Throws(JSONException::class)
    fun b(
        intStatus: Int,
        groupId: String,
        result: JSONObject,
        statusesBeforeChanging: JSONObject
    ) {
        //collect the changed statuses for reporting
        if (intStatus == 0 && ((f as JSONObject).has(groupId) || (i as JSONObject).has(groupId))) {
            //noop, skip
        } else {
            if (statusesBeforeChanging.has(groupId))
                if (statusesBeforeChanging.getInt(groupId) != intStatus)
                    result.put(groupId, intStatus)
        }
    }

    /**
     * With applyToConsent false, every known group and SDK, and each legitimate-interest entry
     * that holds a number, is set to statusValue (for example 0 for reject all). With true, the
     * pending boolean maps b, c and g are turned into 1/0 and merged in. Always-active ids keep
     * their stored status in both cases. The maps are then saved, and the group and SDK change
     * sets are passed on.
     */
    fun c(statusValue: Int, applyToConsent: Boolean) {
        val statusChangesGroup = JSONObject()
        val statusChangesSDK = JSONObject()

        val alwaysActiveSdks = f as JSONObject
        val alwaysActiveGroups = i as JSONObject

        val sdkMap = h as JSONObject
        val bfMap = e as JSONObject
        val gMap = d as JSONObject
        if (!applyToConsent) {
            val groupIds = gMap.keys()
            while (groupIds.hasNext()) {
                val k = groupIds.next()
                // b must run before the put so it compares against the old status.
                b(statusValue, k, statusChangesGroup, gMap)
                if (!alwaysActiveGroups.has(k)) gMap.put(k, statusValue)
            }
            // Legitimate-interest values are not checked against always-active ids and never go
            // into a change set. Only entries where optInt does not return -1 (present and
            // numeric) are overwritten.
            val bfIds = bfMap.keys()
            while (bfIds.hasNext()) {
                val k = bfIds.next()
                //might not be a legInt
                if (bfMap.optInt(k, -1) != -1)
                    bfMap.put(k, statusValue)
            }
            val sdkIds = sdkMap.keys()
            while (sdkIds.hasNext()) {
                val k = sdkIds.next()
                b(statusValue, k, statusChangesSDK, sdkMap)
                if (!alwaysActiveSdks.has(k)) sdkMap.put(k, statusValue)
            }
        } else {
            val consentMap = b as JSONObject
            val consentIds = consentMap.keys()
            while (consentIds.hasNext()) {
                val groupId = consentIds.next()
                // optBoolean falls back to false, so a missing or unreadable pending value counts
                // as 0.
                val intStatus = if (consentMap.optBoolean(groupId, false)) 1 else 0
                b(intStatus, groupId, statusChangesGroup, gMap)
                if (!alwaysActiveGroups.has(groupId)) gMap.put(groupId, intStatus)
            }
            val legIntMap = c as JSONObject
            val legIntIds = legIntMap.keys()
            while (legIntIds.hasNext()) {
                val groupId = legIntIds.next()
                val intStatus = if (legIntMap.optBoolean(groupId, false)) 1 else 0
                //might not be a legitimate interest
                if (bfMap.optInt(groupId, -1) != -1)
                    bfMap.put(groupId, intStatus)
            }
            // g holds the SDK choices staged by f, and each is compared against the SDK statuses
            // in h.
            val flatConsentMap = g as JSONObject
            val flatIds = flatConsentMap.keys()
            while (flatIds.hasNext()) {
                val groupId = flatIds.next()
                val intStatus = if (flatConsentMap.optBoolean(groupId, false)) 1 else 0
                b(intStatus, groupId, statusChangesSDK, sdkMap)
                if (!alwaysActiveSdks.has(groupId)) sdkMap.put(groupId, intStatus)
            }
        }
        // apply() writes in the background, but the in-memory maps already hold the new values, so
        // later calls on this instance see them at once.
        val prefs = j as SharedPreferences?
        val consentEditor = prefs?.edit()
        if (consentEditor != null) {
            consentEditor.putString("OT_CMP_CONSENT_STATUS_MAP", gMap.toString())
            consentEditor.putString("OT_CMP_LI_STATUS_MAP", bfMap.toString())
            consentEditor.putString("OT_CMP_SDK_IDS", sdkMap.toString())
            consentEditor.apply()
        }
        // The change sets hold only ids whose status differs, so a call that changes nothing still
        // passes two empty objects.
        val uploader = com.lansano.otpublishers.headless.Internal.Helper.d_2(a as Context)
        uploader.F(statusChangesGroup)
        uploader.u(statusChangesSDK)
    }

    /**
     * Stages a group choice in b without saving it; the choice takes effect only when c runs with
     * applyToConsent true. Ids missing from the stored group map, or listed as always active, are
     * ignored.
     */
    fun d(groupId: String, consent: Boolean) {
        if ((d as JSONObject).has(groupId) && !(i as JSONObject).has(groupId)) {
            val pendingConsent = b as JSONObject
            pendingConsent.put(groupId, consent)
            OTLogger.c(
                3,
                "OTCMP",
                "updateConsentStatus: $consent for $groupId , $pendingConsent"
            )
        }
    }

    /**
     * Pushes one value to every subgroup in the array directly through the SDK, not through the
     * pending maps. For consent, a subgroup counts only when consentToggleStatus is not 2 and
     * consentStatus is at least 0, and missing fields read as 0. Example: {consentToggleStatus:2}
     * is skipped, {consentStatus:-1} is skipped, and {} is updated.
     */
    @Throws(JSONException::class)
    fun e(
        subGroups: JSONArray,
        consent: Boolean,
        isLegInt: Boolean,
        sdk: OTPublishersHeadlessSDK
    ) {
        for (index in 0 until subGroups.length()) {
            val group = subGroups.getJSONObject(index)
            val isValid = (group.optInt("consentToggleStatus") != 2) && (group.optInt("consentStatus") > -1)
            // getString throws if a subgroup has no groupId, which ends the loop for the subgroups
            // after it.
            val groupId = group.getString("groupId")
            if (!isLegInt) {
                if (isValid) {
                    sdk.updatePurposeConsent(groupId, consent)
                    JSONObject()
                    val context = a as Context
                    val userPreferences = context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                    // With multi profile on, the active profile id is resolved to a name through
                    // profile.b_2, falling back to o() when p returns null. That name goes to
                    // b_2.y with a prefix, and the prefix depends on d_2.a.
                    if (d_2.a && multiProfileEnabled(context)) {
                        val activeProfileId = userPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        val builder = b_2.r(
                            "activeprofileId = ",
                            activeProfileId,
                            "OTCMP",
                            "com.lansano.otpublishers.headless.preference.OT_CMP_USER.",
                            3
                        )
                        val profileObj = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                        val resolvedName = profileObj.p(activeProfileId) ?: profileObj.o()
                        b_2.y(builder, resolvedName, context, 0, userPreferences)
                    } else if (multiProfileEnabled(context)) {
                        // for non multi profile live
                        val activeProfileId = userPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        val builder = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                        val profileObj = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                        val resolvedName = profileObj.p(activeProfileId) ?: profileObj.o()
                        b_2.y(builder, resolvedName, context, 0, userPreferences)
                    }

                    //Pref updated with default user
                    profilePreferences(context, "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER")
                    profilePreferences(context, "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER")

                    // If the group map is missing, cannot be parsed or lacks this group, jsonGroup
                    // stays empty and no SDK is changed. Parse errors are logged, not thrown.
                    val profileCat = com.lansano.otpublishers.headless.cmp.CmpDataHelper.getInternalSdkGroupMap(context)
                    var jsonGroup = JSONArray()
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(profileCat)) {
                        try {
                            val jsonObject = JSONObject(profileCat)
                            if (jsonObject.has(groupId)) {
                                jsonGroup = JSONArray(jsonObject.get(groupId).toString())
                            }
                        } catch (e: JSONException) {
                            com.valtator.google.c_2.w("Error while fetching Sdks by group : ", e, 6, "SdkListHelper")
                        }
                    }
                    OTLogger.c(
                        4,
                        "OneTrust",
                        "SDKs of group : $groupId is $jsonGroup"
                    )
                    for (sdkIndex in 0 until jsonGroup.length()) {
                        try {
                            // A failing SDK entry is logged, and the remaining SDKs are still
                            // updated.
                            sdk.updateSDKConsentStatus(jsonGroup[sdkIndex].toString(), consent)
                        } catch (e: JSONException) {
                            b_2.w("Error in setting group sdk status ", e.message, "OneTrust")
                        }
                    }
                }
            } else {
                // Legitimate interest skips the toggle and status checks used for consent. It
                // changes only groups whose local value is 0 or more.
                if (sdk.getPurposeLegitInterestLocal(groupId) >= 0)
                    sdk.updatePurposeLegitInterest(groupId, consent)
            }
        }
    }

    /**
     * Stages an SDK choice in g the same way d does for groups. Ids not in h, or listed as always
     * active in f, are ignored.
     */
    fun f(sdkId: String, consent: Boolean) {
        if ((h as JSONObject).has(sdkId) && !(f as JSONObject).has(sdkId)) {
            val sdkConsentMap = g as JSONObject
            sdkConsentMap.put(sdkId, consent)
            OTLogger.c(
                3,
                "OTCMP",
                "updateSDKConsentStatus: $consent for $sdkId , $sdkConsentMap"
            )
        }
    }

    /**
     * The rating banner's "don't ask again": resets the prompt's usage stats as a display does, then
     * turns the current review round off (its enabled flag, PromptDecision.version).
     */
    fun g() {
        val prompt = c as IntelligentReviewPrompt
        prompt.recordDisplayed()
        val source = prompt.configLazy.value as app.tasks.PromptDecision
        val consentEditor = prompt.prefs.edit()
        // The key is the round's version string, so only that round's flag is turned off.
        consentEditor.putBoolean(source.version, false)
        consentEditor.apply()
    }

    /**
     * Loads the profile on first use and keeps it, so account changes after that are not seen by
     * this instance.
     */
    fun h(): AccountProfile {
        if (f == null)
            f = AccountUtil.getProfile(a as Context)
        return f as AccountProfile
    }

    /**
     * Example: an account with childServerId 42 gives "42", and no account gives null. An account
     * whose id is -1 also gives null.
     */
    fun i(): String? {
        val profile = h()
        val id = if (profile.hasAccount()) profile.childServerId else -1L
        return if (id == -1L) null else id.toString()
    }

    /**
     * Long.MIN_VALUE is the marker k uses for a missing due date, so it becomes null here.
     */
    fun j(): String? {
        val dueDate = k().dueDate
        return if (dueDate == Long.MIN_VALUE) null else dueDate.toString()
    }

    /**
     * Returns the cached info while its createdAt is today, and rebuilds it otherwise. The due
     * date comes from the account or, without one, from the first child in the family data in e.
     * Without either, the info keeps Long.MIN_VALUE and has no week fields. A born baby gets the
     * fields based on weeksSinceDueDate; otherwise the fields from currentWeek and the trimester
     * are filled.
     */
    fun k(): PregnancyInfo {
        val info = g as PregnancyInfo?
        if (info == null || !DateUtils.isToday(info.createdAt)) {
            val profile = h()
            val isBabyBorn: Boolean
            var dueDate: Long = Long.MIN_VALUE
            if (profile.hasAccount()) {
                dueDate = profile.dueDate
                isBabyBorn = profile.isBabyBorn
            } else {
                // A null e or an empty children list leaves dueDate at Long.MIN_VALUE and
                // isBabyBorn false.
                val family = e as ContentWrapper?
                val child = if (family != null) family.data.children.firstOrNull() else null
                if (child != null) {
                    dueDate = child.birthday
                    isBabyBorn = child.hasReportedBirth
                } else {
                    isBabyBorn = false
                }
            }
            if (dueDate == Long.MIN_VALUE) {
                g = PregnancyInfo(dueDate, null, null, null, null, null, System.currentTimeMillis())
            } else {
                val now = System.currentTimeMillis()
                val pw: PregnancyProgress =
                    if (dueDate != Long.MIN_VALUE) {
                        PregnancyTimeline(
                            dueDate,
                            now
                        )
                    } else PhotoTransform.TYPE_ONE
                if (isBabyBorn) {
                    g = PregnancyInfo(
                        dueDate,
                        null, null, null,
                        pw.weeksSinceDueDate.toString(), (pw.weeksSinceDueDate / 7).toString(), System.currentTimeMillis()
                    )
                } else {
                    g = PregnancyInfo(
                        dueDate, pw.currentWeek.toString(), (pw.currentWeek / 7).toString(),
                        PregnancyWeek.getTrimester(pw.currentWeek / 7).toString(), null, null,
                        System.currentTimeMillis()
                    )
                }
            }
        }
        return g as PregnancyInfo
    }

    /**
     * Turns the account's ach_rship value into a label. Values outside 1–4, or no account, give
     * null.
     */
    fun l(): String? {
        val profile = h()
        return if (profile.hasAccount()) {
            when (profile.getInt(0, profile.account, "ach_rship")) {
                1 -> "Mom"
                2 -> "Dad"
                3 -> "Grandparent"
                4 -> "Other"
                else -> null
            }
        } else {
            null
        }
    }

    /**
     * Whether tracking with the user's ids is on: it is, unless the user turned the DAA opt-out on
     * (the same "daa_optout" flag UserDataManager.isOptIn reads).
     */
    fun m(): Boolean = !(d as SharedPreferences).getBoolean("daa_optout", false)

    /**
     * Records tag/value in i and in the caller's tags only when it differs from what this instance
     * last recorded, so each change is sent once. Example: n(t,"a","1") adds it, a repeat adds
     * nothing, and a later n(t,"a",null) adds null. TextUtils.equals treats two nulls as equal,
     * and containsKey tells a stored null from a missing tag.
     */
    @Suppress("UNCHECKED_CAST")
    fun n(tags: LinkedHashMap<String, String?>, tag: String, value: String?) {
        val values = i as LinkedHashMap<String?, String?>
        val prev = values.containsKey(tag)
        val prevValue = values[tag]
        if ((prev && TextUtils.equals(prevValue, value))) return
        values.put(tag, value)
        tags.put(tag, value)
    }

    /**
     * k is reset on every call, even when no snackbar is shown.
     */
    fun o() {
        k = 0
        val snackbar = i as CustomSnackbar?
        if (snackbar != null) {
            snackbar.dismiss()
            i = null
        }
    }

    /**
     * States 1–6 pick the size, animation and button texts, and any other state throws before the
     * snackbar is shown. d must hold the parent, or the !! throws. For states 1 and 2, the name
     * goes before the message when it is non-empty and not the text "null".
     */
    fun p(state: Int) {
        val parent = d as ViewGroup?
        val snackbar = CustomSnackbar.make(parent!!, 2131624840, BaseTransientBottomBar.LENGTH_INDEFINITE)
        // Kept in i so o can dismiss it later.
        i = snackbar
        val context = snackbar.context

        // the name is only shown for the first two states
        val name = if (state == 1 || state == 2) e as String? else null
        val message = if (!TextUtils.isEmpty(name) && name != "null") {
            context.getString(2132018100, name) + context.getString(MappingUtils.getAdStringResId(state))
        } else {
            context.getString(MappingUtils.getAdStringResId(state))
        }

        // Removing the SnackbarLayout default background
        val snackbarContentView = snackbar.view
        snackbarContentView.background = null

        // These values are set on StatusViews itself, not on this banner, so a later banner
        // replaces them.
        StatusViews.tracker = g as ContentItem?
        StatusViews.config = b as TrackingManager?

        val snackbarView = snackbar.anchorView
        val snackbarText = snackbarView.findViewById<TextView>(android.R.id.text1)
        val lottieAnimation = snackbarView.findViewById<LottieAnimationView>(R.id.lottieAnimation)
        val dismissButton = snackbarView.findViewById<View>(R.id.snackbar_close)
        val positiveButton = snackbarView.findViewById<Button>(android.R.id.button1)
        val negativeButton = snackbarView.findViewById<Button>(android.R.id.button2)

        // States 1–4 share one animation height, and 5–6 share another.
        val imageSizeRes = when (state) {
            1, 2, 3, 4 -> 2131165648
            5, 6 -> 2131165647
            else -> 0
        }
        val imageSizePx = lottieAnimation.context.resources.getDimensionPixelSize(imageSizeRes)
        val params = lottieAnimation.layoutParams
        params.height = imageSizePx

        // 1 and 3 share one animation, 2 and 4 share another, and 5 and 6 each have their own.
        val animationRes = when (state) {
            1, 3 -> 2131951630
            2, 4 -> 2131951628
            5 -> 2131951631
            6 -> 2131951629
            else -> throw NullPointerException()
        }
        lottieAnimation.setAnimation(animationRes)

        snackbarText.text = message

        val positiveTextRes = when (state) {
            1, 2 -> 2132018096
            3, 4 -> 2132018101
            5, 6 -> 2132018095
            else -> throw NullPointerException()
        }
        positiveButton.setText(positiveTextRes)

        val negativeTextRes = when (state) {
            1, 2 -> 2132018099
            3, 4 -> 2132018102
            5, 6 -> 2132018098
            else -> throw NullPointerException()
        }
        negativeButton.setText(negativeTextRes)

        // The same listener instance handles the positive, negative and close buttons.
        val listener = DialogButtonListener(j as LinearDuration, snackbar, state, positiveButton, negativeButton)
        positiveButton.setOnClickListener(listener)
        negativeButton.setOnClickListener(listener)
        dismissButton.setOnClickListener(listener)

        (i as CustomSnackbar).show()

        //makes the impression event
        val v = (i as CustomSnackbar).view
        // The impression tracker gets the shown snackbar view, its parent and a ConsentFunction
        // for this state.
        val listener2 = ConsentFunction(this, state)
        CheckBoxTint.trackImpression(h as ElementImpressionTracker?, v, parent, listener2)
    }

    /**
     * k is a single value shared by all instances, not one per banner.
     */
    companion object {
        // reset to 0 whenever the banner is dismissed
        @JvmField
        var k = 0

        // prompt key for a banner state
        @JvmStatic
        fun a(store: a_2, state: Int): String = when (state) {
            // The pairs match the pairs p uses for button texts, so both states in a pair share
            // one key. Any state outside 1–6 throws.
            1, 2 -> "initial_prompt"
            3, 4 -> "give_feedback"
            5, 6 -> "leave_review"
            else -> throw IllegalStateException()
        }
    }
}
