/*
 * Builds US-state GPP section strings from stored consent data, retries consent logging left
 * behind by a background worker, and maps file names to MIME types. An instance's mode field picks
 * the state: mode 3 takes the California/CPRA path in both a() and f(), and any other mode takes
 * the Utah/UCPA path. a() checks the stored GPP-enabled flag and template type, calls f() on the
 * same instance to build the string, and writes it to the default shared preferences. c() and the
 * companion's b() watch the work recorded under OT_CMP_SDK_LAST_WORKER_ID and hand it to observer
 * or listener objects, while d() resends that worker's stored consent body and clears the worker
 * records after a success.
 */
package androidx.webkit.internal

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.lifecycle.LifecycleOwner
import app.helpers.ConfigHelpers
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.lansano.otpublishers.headless.cmp.api.u_2
import com.lansano.otpublishers.headless.cmp.d_2
import com.zennezo.ui.feeding.FeedCallbacks
import futures.ResultFuture
import json.JsonChecks
import logging.ErrorLogger
import org.json.JSONException
import org.json.JSONObject
import parsing.BooleanStrings
import app.consent.util.SharedHelper
import taskexecutor.CancelWorkRunnable
import taskexecutor.SerialTaskExecutor
import background.TaskRunnable
import app.deeplink.CheckBoxTint
import work.WorkScheduler
import java.net.URLConnection
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds a mode number and an optional Context; a() and f() read both, while the companion
 * functions take everything they need as parameters.
 */
class c_2 {
    /**
     * Mode fixed at construction: 3 selects the California branch of a() and f(), and every other
     * value selects the Utah branch.
     */
    @JvmField
    val a: Int

    /**
     * Context that a() and f() use to open preferences; both dereference it with !!, so it must be
     * set before either runs. The no-argument constructor leaves it null, and as a public var it
     * can be assigned afterwards.
     */
    @JvmField
    var b: Context? = null

    /**
     * Mode 1 with no Context, so b has to be assigned before a() or f() is called.
     */
    constructor() {
        a = 1
    }

    /**
     * Takes the mode as given with no range check, so any value other than 3 runs the Utah branch.
     */
    constructor(context: Context?, mode: Int) {
        a = mode
        b = context
    }

    /**
     * Mode 2 with the given Context, which therefore runs the Utah branch.
     */
    constructor(callerContext: Context) {
        a = 2
        b = callerContext
    }

    /**
     * Computes the GPP string and stores it in the default shared preferences:
     * California/CPRA (IABGPP_8_String) in mode 3, Utah/UCPA (IABGPP_11_String) otherwise.
     */
    fun a() {
        // Only mode 3 takes the California branch; the else branch covers every other mode,
        // including the 1 and 2 set by the constructors.
        when (this.a) {
            3 -> {
                // The whole branch sits inside one try, so a null Context, a preference failure or
                // anything thrown by f() is logged and swallowed instead of reaching the caller.
                val context = this.b
                try {
                    // Base preferences, used when multi-profile handling is off; the file name is
                    // the package prefix joined with OTT_DEFAULT_USER.
                    val sharedPreferences = context!!.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", 0
                    )
                    val useCmpDefaultUser = d_2.a
                    val cmpProfilePreferences: SharedPreferences?
                    val defaultProfilePreferences: SharedPreferences?
                    val isUsingMultiProfile: Boolean
                    // Resolves which preferences hold the template settings, in three cases. When
                    // d_2.a is true and OT_ENABLE_MULTI_PROFILE in the CMP default-user store
                    // reads true, Preferences.a_2 is called with last argument 0. When the flag
                    // does not read true, no profile preferences are used. The remaining case,
                    // d_2.a false with the flag true in the OTT_DEFAULT_USER store, calls a_2 with
                    // 1. A missing flag defaults to the string false.
                    if (useCmpDefaultUser && BooleanStrings.isTrue(
                            (if (useCmpDefaultUser)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                        )
                    ) {
                        // A missing profile id is read as the empty string and is still passed on
                        // to Preferences.a_2.
                        val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileID")
                        cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, activeProfileID, 0
                        )
                        defaultProfilePreferences = null
                        isUsingMultiProfile = true
                    } else if (!BooleanStrings.isTrue(
                            (if (d_2.a)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                        )
                    ) {
                        // Single-profile case: both profile references stay null and the later
                        // selection falls back to the base preferences.
                        defaultProfilePreferences = null
                        cmpProfilePreferences = null
                        isUsingMultiProfile = false
                    } else {
                        val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        defaultProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, activeProfileID, 1
                        )
                        cmpProfilePreferences = null
                        isUsingMultiProfile = true
                    }

                    // The same three-way resolution is repeated into separate variables for the
                    // preferences that hold OT_GPP_IS_ENABLED.
                    val gppPreferences = context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", 0
                    )
                    val useCmpUserForGpp = d_2.a
                    val cmpGppPreferences: SharedPreferences?
                    val defaultGppPreferences: SharedPreferences?
                    val isGppMultiProfile: Boolean
                    // This first condition is guarded by d_2.a, so the flag here is read only from
                    // the CMP default-user store.
                    if (useCmpUserForGpp && BooleanStrings.isTrue(
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0).e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                        )
                    ) {
                        val activeProfileID = gppPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileID")
                        cmpGppPreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, gppPreferences, activeProfileID, 0
                        )
                        defaultGppPreferences = null
                        isGppMultiProfile = true
                    } else if (!BooleanStrings.isTrue(
                            (if (d_2.a)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                        )
                    ) {
                        defaultGppPreferences = null
                        cmpGppPreferences = null
                        isGppMultiProfile = false
                    } else {
                        val activeProfileID = gppPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        defaultGppPreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, gppPreferences, activeProfileID, 1
                        )
                        cmpGppPreferences = null
                        isGppMultiProfile = true
                    }

                    // An f_2 instance is created with the Context and 4 and not kept; this happens
                    // before the enabled flag is read.
                    f_2(context, 4)
                    // isCpra stays false unless GPP is enabled and the effective template is CPRA;
                    // a false value sends control into the CCPA check below.
                    var isCpra = false
                    // Picks the GPP preferences: the CMP profile when d_2.a and multi-profile are
                    // both true, the default profile when only multi-profile is true, and the base
                    // preferences otherwise. If the chosen profile lookup gave null, the !! throws
                    // and the outer catch logs it.
                    if ((if (d_2.a && isGppMultiProfile) cmpGppPreferences
                        else if (isGppMultiProfile) defaultGppPreferences else gppPreferences)!!
                            .getBoolean("OT_GPP_IS_ENABLED", false)
                    ) {
                        // Template type from the template preferences, defaulting to the empty
                        // string; when a_2.p returns true for it, it is replaced by the empty
                        // string.
                        var templateType = (if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                        else if (isUsingMultiProfile) defaultProfilePreferences else sharedPreferences)!!
                            .getString("OT_TEMPLATE_TYPE", "")
                        if (com.lansano.otpublishers.headless.Internal.a_2.p(templateType)) {
                            templateType = ""
                        }
                        val templatePreferences = (if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                        else if (isUsingMultiProfile) defaultProfilePreferences else sharedPreferences)!!
                        // OT_USE_GPP_USNATIONAL overrides the template: when it is true the
                        // compared value is USNATIONAL, which matches neither CPRA here nor CCPA
                        // below, so nothing is stored. Example: template cpra with the override
                        // false gives isCpra true; with the override true it gives false.
                        isCpra = "CPRA".equals(
                            if (templatePreferences.getBoolean("OT_USE_GPP_USNATIONAL", false)) "USNATIONAL" else templateType,
                            ignoreCase = true
                        )
                    }
                    // Fallback for a template that is not CPRA: the method returns early unless
                    // GPP is enabled and the effective template equals CCPA ignoring case.
                    // Example: template Ccpa, override false and GPP enabled goes on to f();
                    // template UCPA returns here and writes nothing.
                    if (!isCpra) {
                        // Preferences are resolved a third time for this check, with the same
                        // rules as above.
                        val usPreferences = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", 0
                        )
                        val useCmpUserForUs = d_2.a
                        var profilePreferences: SharedPreferences? = null
                        val cmpUsPreferences: SharedPreferences?
                        val isUsMultiProfile: Boolean
                        if (useCmpUserForUs && BooleanStrings.isTrue(
                                (if (useCmpUserForUs)
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                    .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                            )
                        ) {
                            val activeProfileID = usPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                            OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileID")
                            cmpUsPreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context, usPreferences, activeProfileID, 0
                            )
                            isUsMultiProfile = true
                        } else if (!BooleanStrings.isTrue(
                                (if (d_2.a)
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                    .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                            )
                        ) {
                            cmpUsPreferences = null
                            isUsMultiProfile = false
                        } else {
                            val activeProfileID = usPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                            profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context, usPreferences, activeProfileID, 1
                            )
                            cmpUsPreferences = null
                            isUsMultiProfile = true
                        }
                        // Another f_2 instance is created with the Context and 4 before this block
                        // reads the enabled flag.
                        f_2(context, 4)
                        // A disabled GPP flag ends the method without a log entry or a write.
                        if (!(if (d_2.a && isUsMultiProfile) cmpUsPreferences
                            else if (isUsMultiProfile) profilePreferences else usPreferences)!!
                                .getBoolean("OT_GPP_IS_ENABLED", false)
                        ) {
                            return
                        }
                        // The template still comes from the first resolution
                        // (cmpProfilePreferences, defaultProfilePreferences, sharedPreferences),
                        // not from the preferences resolved in this block.
                        val templateType = (if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                        else if (isUsingMultiProfile) defaultProfilePreferences else sharedPreferences)!!
                            .getString("OT_TEMPLATE_TYPE", "")
                        val template =
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(templateType)) templateType else ""
                        if (!"CCPA".equals(
                                if ((if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                                    else if (isUsingMultiProfile) defaultProfilePreferences else sharedPreferences)!!
                                        .getBoolean("OT_USE_GPP_USNATIONAL", false)
                                ) "USNATIONAL" else template,
                                ignoreCase = true
                            )
                        ) {
                            return
                        }
                    }
                    // f() runs on this same instance, so with mode 3 it builds the California
                    // section from OT_GPP_SERVER_DATA. The result goes to IABGPP_8_String in the
                    // default preferences only when a_2.p returns false for it; otherwise any
                    // earlier stored value is left as it was.
                    val californiaString = f()
                    OTLogger.c(4, "OneTrust", "Gpp - California/CPRA String : $californiaString")
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(californiaString)) {
                        SharedHelper.putString(
                            "IABGPP_8_String",
                            PreferenceManager.getDefaultSharedPreferences(context),
                            californiaString
                        )
                    }
                } catch (e: Exception) {
                    // Any failure in the steps above, including a null Context or a JSON error
                    // raised in f(), ends here with only a log entry.
                    OTLogger.c(6, "OneTrust", "compute California/CPRA String failed:$e")
                }
            }

            else -> {
                // Utah branch: preferences are resolved as in the California branch, but a string
                // is stored only for a UCPA template, and there is no fallback template.
                val context = this.b
                try {
                    val sharedPreferences = context!!.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", 0
                    )
                    val useCmpDefaultUser = d_2.a
                    val cmpProfilePreferences: SharedPreferences?
                    val defaultProfilePreferences: SharedPreferences?
                    val isUsingMultiProfile: Boolean
                    if (useCmpDefaultUser && BooleanStrings.isTrue(
                            (if (useCmpDefaultUser)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                        )
                    ) {
                        val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileID")
                        cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, activeProfileID, 0
                        )
                        defaultProfilePreferences = null
                        isUsingMultiProfile = true
                    } else if (!BooleanStrings.isTrue(
                            (if (d_2.a)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                        )
                    ) {
                        cmpProfilePreferences = null
                        defaultProfilePreferences = null
                        isUsingMultiProfile = false
                    } else {
                        val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        defaultProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, activeProfileID, 1
                        )
                        cmpProfilePreferences = null
                        isUsingMultiProfile = true
                    }

                    // The resolution is repeated for the preferences that hold OT_GPP_IS_ENABLED;
                    // the default-profile result goes into profilePreferences.
                    val gppPreferences = context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", 0
                    )
                    val useCmpUserForGpp = d_2.a
                    var profilePreferences: SharedPreferences? = null
                    val cmpGppPreferences: SharedPreferences?
                    val isGppMultiProfile: Boolean
                    if (useCmpUserForGpp && BooleanStrings.isTrue(
                            (if (useCmpUserForGpp)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                        )
                    ) {
                        val activeProfileID = gppPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileID")
                        cmpGppPreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, gppPreferences, activeProfileID, 0
                        )
                        isGppMultiProfile = true
                    } else if (!BooleanStrings.isTrue(
                            (if (d_2.a)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                        )
                    ) {
                        cmpGppPreferences = null
                        isGppMultiProfile = false
                    } else {
                        val activeProfileID = gppPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, gppPreferences, activeProfileID, 1
                        )
                        cmpGppPreferences = null
                        isGppMultiProfile = true
                    }
                    f_2(context, 4)
                    // Same three-way selection of CMP profile, default profile or base
                    // preferences; the !! on the next line throws inside the try if the chosen
                    // profile is null.
                    val enabledPreferences = if (d_2.a && isGppMultiProfile) cmpGppPreferences
                    else if (isGppMultiProfile) profilePreferences else gppPreferences
                    // GPP must be enabled and the effective template must equal UCPA ignoring
                    // case. Example: template ucpa with OT_USE_GPP_USNATIONAL false goes on to
                    // f(); with the override true the compared value is USNATIONAL and nothing is
                    // written.
                    if (enabledPreferences!!.getBoolean("OT_GPP_IS_ENABLED", false)) {
                        val templateType = (if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                        else if (isUsingMultiProfile) defaultProfilePreferences else sharedPreferences)!!
                            .getString("OT_TEMPLATE_TYPE", "")
                        val template =
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(templateType)) templateType else ""
                        if ("UCPA".equals(
                                if ((if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                                    else if (isUsingMultiProfile) defaultProfilePreferences else sharedPreferences)!!
                                        .getBoolean("OT_USE_GPP_USNATIONAL", false)
                                ) "USNATIONAL" else template,
                                ignoreCase = true
                            )
                        ) {
                            // f() takes its Utah branch because the mode is not 3; a string for
                            // which a_2.p returns true is not written to IABGPP_11_String.
                            val utahString = f()
                            OTLogger.c(4, "OneTrust", "Gpp - UCPA (Utah) String : $utahString")
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(utahString)) {
                                SharedHelper.putString(
                                    "IABGPP_11_String",
                                    PreferenceManager.getDefaultSharedPreferences(context),
                                    utahString
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors from the lookups, a null Context or f() are logged here and not
                    // rethrown.
                    OTLogger.c(6, "OneTrust", "computeUtahString failed:$e")
                }
            }
        }
    }

    /**
     * Hands [callback] to a watcher of the last stored consent worker.
     * <ul>
     *   <li>If [lifecycleOwner] is provided, the worker's LiveData is observed with it.</li>
     *   <li>If [lifecycleOwner] is null, the work info is looked up and a listener runs on a
     *       single-thread executor.</li>
     * </ul>
     * Without a stored worker id, [callback] runs at once.
     *
     * @param context         Context for the preferences and work access.
     * @param lifecycleOwner  Owner for observing the LiveData, or null.
     * @param callback        Action handed to the watcher, or run directly.
     */
    fun c(
        context: Context,
        lifecycleOwner: LifecycleOwner?,
        callback: () -> Unit
    ) {
        // Worker records are read from the CMP default-user store, and this store object is passed
        // on with the worker id to whichever observer or listener handles the work info.
        val preferenceStore =
            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER")
        val lastWorkerId = preferenceStore.e().getString("OT_CMP_SDK_LAST_WORKER_ID", null)
        // No stored id means there is no work to wait for, so the callback runs synchronously on
        // the calling thread and nothing is observed.
        lastWorkerId ?: run { callback(); return }

        // UUID.fromString throws IllegalArgumentException for a malformed stored id; nothing here
        // catches it, so in that case the callback does not run.
        val workerUuid = UUID.fromString(lastWorkerId)

        if (lifecycleOwner != null) {
            // Observe the worker's LiveData with the given owner
            val workInfoLiveData = WorkScheduler.getInstance(context).getWorkInfoByIdLiveData(workerUuid)
            // The b_2 observer receives the LiveData itself, the callback, this helper, the
            // Context, the id string and the store, and it handles each work-info update.
            // LiveData.observe has to be called on the main thread.
            workInfoLiveData.observe(
                lifecycleOwner, com.lansano.otpublishers.headless.cmp.api.b_2(
                    workInfoLiveData, callback, this, context, lastWorkerId, preferenceStore
                )
            )
            // Returning here keeps the executor path below from also running.
            return
        }
        // No owner: listen for the work info on a single-thread executor
        val executor = Executors.newSingleThreadExecutor()
        val workManager = WorkScheduler.getInstance(context)
        // A new single-thread executor is created on each call without an owner and handed to b(),
        // which registers the work-info listener on it.
        c_2.b(workManager, workerUuid, executor, callback, this, context, lastWorkerId, preferenceStore)
    }

    /**
     * Builds the GPP section string from the stored GPP server data:
     * California/CPRA in mode 3, Utah/UCPA otherwise.
     */
    @Throws(JSONException::class)
    fun f(): String? {
        // Both branches return the empty string when the stored data has no non-empty categoryIds
        // object. If categoryIds or general is present but not an object, getJSONObject throws
        // JSONException to the caller.
        return when (this.a) {
            3 -> {
                val preferenceName = "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER"
                // A null Context makes the !! throw NullPointerException; unlike a(), f() has no
                // try around this, so the caller sees it.
                val context = this.b
                val sharedPreferences = context!!.getSharedPreferences(preferenceName, 0)
                val useCmpDefaultUser = d_2.a
                var californiaString: String? = ""
                var profilePreferences: SharedPreferences? = null
                val cmpProfilePreferences: SharedPreferences?
                val isUsingMultiProfile: Boolean
                // Profile resolution follows the same three cases as a(), but the multi-profile
                // flag is read through Helper.b_2.z with false as its first argument.
                if (useCmpDefaultUser && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                        false,
                        (if (useCmpDefaultUser)
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                        else
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileID")
                    cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context, sharedPreferences, activeProfileID, 0
                    )
                    isUsingMultiProfile = true
                } else {
                    val multiProfileSettings = (if (d_2.a)
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                    if (!com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                            false, multiProfileSettings, "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        isUsingMultiProfile = false
                        cmpProfilePreferences = null
                    } else {
                        val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, activeProfileID, 1
                        )
                        cmpProfilePreferences = null
                        isUsingMultiProfile = true
                    }
                }
                // An f_2 instance is created with the Context and 4 before the server data is
                // read.
                f_2(context, 4)
                // Server data comes from the selected preferences and defaults to the empty
                // string.
                val gppPreferences = if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                else if (isUsingMultiProfile) profilePreferences else sharedPreferences
                val gppServerData = gppPreferences!!.getString("OT_GPP_SERVER_DATA", "")
                // Data for which a_2.p returns true, or that fails to parse (logged), is replaced
                // by an empty object; that object has no categoryIds, so the result stays empty.
                val gppData = if (!com.lansano.otpublishers.headless.Internal.a_2.p(gppServerData)) {
                    try {
                        JSONObject(gppServerData)
                    } catch (e: JSONException) {
                        ErrorLogger.log("GPPStringHandlergetGppData failed :", e, 6, "OneTrust")
                        JSONObject()
                    }
                } else {
                    JSONObject()
                }
                if (gppData.has("categoryIds")) {
                    val categoryIds = gppData.getJSONObject("categoryIds")
                    var general = JSONObject()
                    // general is optional: when it is missing or empty, an empty object stands in
                    // and every optBoolean on it reads false. That zeroes the known-child and
                    // sensitive values, sets mspaCovered to 2 and leaves both MSPA modes at 0.
                    if (gppData.has("general") && !JsonChecks.isEmpty(gppData.getJSONObject("general"))) {
                        general = gppData.getJSONObject("general")
                    }
                    if (!JsonChecks.isEmpty(categoryIds)) {
                        // Each category id read from categoryIds is checked through consentStatus:
                        // e() results become 1 or 0 notice values, while a() results are used as
                        // they are. optString yields an empty id for a missing key.
                        val consentStatus = com.lansano.otpublishers.headless.Internal.profile.a_2(context, 1)
                        // Example: if consentStatus.e returns true for the sharePI id but false
                        // for the salePI id, sharingOptOutNotice is 1 and saleOptOutNotice is 0.
                        val sharingOptOutNotice = if (consentStatus.e(categoryIds.optString("sharePI"))) 1 else 0
                        val saleOptOutNotice = if (consentStatus.e(categoryIds.optString("salePI"))) 1 else 0
                        val saleOptOut = consentStatus.a(categoryIds.optString("salePI"))
                        val sharingOptOut = consentStatus.a(categoryIds.optString("sharePI"))
                        val personalData = consentStatus.a(categoryIds.optString("personalData"))
                        val knownChildSell: Int
                        val knownChildShare: Int
                        // Known-child values are looked up only when general.knownChildApplicable
                        // is true; otherwise both are 0 whatever consent is stored.
                        if (general.optBoolean("knownChildApplicable")) {
                            knownChildSell = consentStatus.a(categoryIds.optString("knownChildSell"))
                            knownChildShare = consentStatus.a(categoryIds.optString("knownChildSharePI"))
                        } else {
                            knownChildSell = 0
                            knownChildShare = 0
                        }
                        val knownChildMap = HashMap<String, Int>()
                        knownChildMap["knownChildSell"] = knownChildSell
                        knownChildMap["knownChildShare"] = knownChildShare
                        // The two known-child values are appended in the fixed order sell then
                        // share, each passed through gpp.b_2.a with 2, and together they form the
                        // knownChildApplicable field.
                        val knownChildBits = StringBuilder()
                        val knownChildKeys = arrayOf("knownChildSell", "knownChildShare")
                        for (i in 0 until 2) {
                            val value = knownChildMap[knownChildKeys[i]]
                            if (value != null) {
                                knownChildBits.append(com.lansano.otpublishers.headless.gpp.b_2.a(value, 2))
                            }
                        }
                        val sensitivePi: Int
                        val sensitiveSi: Int
                        val geolocation: Int
                        val rrepInfo: Int
                        val communication: Int
                        val genetic: Int
                        val biometric: Int
                        val health: Int
                        val sexualOrientation: Int
                        // All nine sensitive values are looked up only when
                        // sensitiveDataProcessApplicable is true; otherwise every one of them is
                        // 0.
                        if (general.optBoolean("sensitiveDataProcessApplicable")) {
                            sensitivePi = consentStatus.a(categoryIds.optString("sensitivePI"))
                            sensitiveSi = consentStatus.a(categoryIds.optString("sensitiveSI"))
                            geolocation = consentStatus.a(categoryIds.optString("geolocation"))
                            rrepInfo = consentStatus.a(categoryIds.optString("rrepInfo"))
                            communication = consentStatus.a(categoryIds.optString("communication"))
                            genetic = consentStatus.a(categoryIds.optString("genetic"))
                            biometric = consentStatus.a(categoryIds.optString("biometric"))
                            health = consentStatus.a(categoryIds.optString("health"))
                            sexualOrientation = consentStatus.a(categoryIds.optString("sexualOrientation"))
                        } else {
                            geolocation = 0
                            communication = 0
                            biometric = 0
                            genetic = 0
                            health = 0
                            rrepInfo = 0
                            sensitivePi = 0
                            sensitiveSi = 0
                            sexualOrientation = 0
                        }
                        // The values go to com.bumptech.glide.c_2.f in pairs, with the map and
                        // keys sdp1 to sdp8, and sdp9 is put directly. The key array passed to
                        // profile.a_2.b then lists them in order from sdp1 to sdp9.
                        val sensitiveMap = HashMap<String, Any?>()
                        com.bumptech.glide.c_2.f(sensitivePi, sensitiveMap, "sdp1", sensitiveSi, "sdp2")
                        com.bumptech.glide.c_2.f(geolocation, sensitiveMap, "sdp3", rrepInfo, "sdp4")
                        com.bumptech.glide.c_2.f(communication, sensitiveMap, "sdp5", genetic, "sdp6")
                        com.bumptech.glide.c_2.f(biometric, sensitiveMap, "sdp7", health, "sdp8")
                        sensitiveMap["sdp9"] = sexualOrientation
                        val sensitiveBits = com.lansano.otpublishers.headless.Internal.profile.a_2.b(
                            sensitiveMap,
                            arrayOf("sdp1", "sdp2", "sdp3", "sdp4", "sdp5", "sdp6", "sdp7", "sdp8", "sdp9")
                        )
                        // sensitiveDataLimitNotice is 1 when the text of sensitiveBits contains
                        // any 1 character, and 0 otherwise.
                        val sensitiveDataLimitNotice = if (sensitiveBits.toString().contains("1")) 1 else 0
                        val mspaEnabled = general.optBoolean("isMSPAEnabled")
                        // mspaCovered is 1 when isMSPAEnabled is true, and 2 when it is false or
                        // missing.
                        val mspaCovered = if (mspaEnabled) 1 else 2
                        val mspaOptOutMode: Int
                        val mspaServiceProviderMode: Int
                        val mspaOptionMode = if (mspaEnabled) general.optString("mspaOptionMode") else null
                        // With MSPA on and a_2.p returning false for the option mode, an exact
                        // Opt-Out gives opt-out mode 1 and service-provider mode 2. Any other
                        // text, including opt-out in lower case, gives 2 and 1. With MSPA off, or
                        // when a_2.p returns true, both are 0.
                        if (mspaEnabled && !com.lansano.otpublishers.headless.Internal.a_2.p(mspaOptionMode)) {
                            val isOptOut = "Opt-Out" == mspaOptionMode
                            mspaOptOutMode = if (isOptOut) 1 else 2
                            mspaServiceProviderMode = if (!isOptOut) 1 else 2
                        } else {
                            mspaServiceProviderMode = 0
                            mspaOptOutMode = 0
                        }
                        // Every field except sensitiveDataOptOut and knownChildApplicable is
                        // passed through gpp.b_2.a, with 6 for Version and 2 for the rest; those
                        // two fields carry the strings built above.
                        val sectionFields = HashMap<String, Any?>()
                        sectionFields["Version"] = com.lansano.otpublishers.headless.gpp.b_2.a(1, 6)
                        sectionFields["saleOptOutNotice"] = com.lansano.otpublishers.headless.gpp.b_2.a(saleOptOutNotice, 2)
                        sectionFields["sharingOptOutNotice"] = com.lansano.otpublishers.headless.gpp.b_2.a(sharingOptOutNotice, 2)
                        sectionFields["sensitiveDataLimitNotice"] =
                            com.lansano.otpublishers.headless.gpp.b_2.a(sensitiveDataLimitNotice, 2)
                        sectionFields["saleOptOut"] = com.lansano.otpublishers.headless.gpp.b_2.a(saleOptOut, 2)
                        sectionFields["sharingOptOut"] = com.lansano.otpublishers.headless.gpp.b_2.a(sharingOptOut, 2)
                        sectionFields["sensitiveDataOptOut"] = sensitiveBits.toString()
                        sectionFields["knownChildApplicable"] = knownChildBits.toString()
                        sectionFields["personalData"] = com.lansano.otpublishers.headless.gpp.b_2.a(personalData, 2)
                        sectionFields["mspaCovered"] = com.lansano.otpublishers.headless.gpp.b_2.a(mspaCovered, 2)
                        sectionFields["mspaOptOutMode"] = com.lansano.otpublishers.headless.gpp.b_2.a(mspaOptOutMode, 2)
                        sectionFields["mspaServiceProvMode"] =
                            com.lansano.otpublishers.headless.gpp.b_2.a(mspaServiceProviderMode, 2)
                        // The key array fixes the order in which the twelve fields are handed to
                        // FeedCallbacks.encodeToBitString; its result goes through gpp.a_2.a and
                        // becomes the returned string.
                        californiaString = com.lansano.otpublishers.headless.gpp.a_2.a(
                            FeedCallbacks.encodeToBitString(
                                sectionFields,
                                arrayOf(
                                    "Version", "saleOptOutNotice", "sharingOptOutNotice",
                                    "sensitiveDataLimitNotice", "saleOptOut", "sharingOptOut", "sensitiveDataOptOut",
                                    "knownChildApplicable", "personalData", "mspaCovered", "mspaOptOutMode",
                                    "mspaServiceProvMode"
                                )
                            )
                        )
                    }
                }
                // Still the empty string if categoryIds was missing or empty.
                californiaString
            }

            else -> {
                // Utah branch: preference resolution and parsing match the California branch, and
                // only the section fields differ.
                val preferenceName = "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER"
                val context = this.b
                val sharedPreferences = context!!.getSharedPreferences(preferenceName, 0)
                val useCmpDefaultUser = d_2.a
                var utahString: String? = ""
                var profilePreferences: SharedPreferences? = null
                val cmpProfilePreferences: SharedPreferences?
                val isUsingMultiProfile: Boolean
                if (useCmpDefaultUser && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                        false,
                        (if (useCmpDefaultUser)
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                        else
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileID")
                    cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context, sharedPreferences, activeProfileID, 0
                    )
                    isUsingMultiProfile = true
                } else {
                    val multiProfileSettings = (if (d_2.a)
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                    if (!com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                            false, multiProfileSettings, "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        isUsingMultiProfile = false
                        cmpProfilePreferences = null
                    } else {
                        val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, activeProfileID, 1
                        )
                        cmpProfilePreferences = null
                        isUsingMultiProfile = true
                    }
                }
                f_2(context, 4)
                val gppPreferences = if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                else if (isUsingMultiProfile) profilePreferences else sharedPreferences
                val gppServerData = gppPreferences!!.getString("OT_GPP_SERVER_DATA", "")
                val gppData = if (!com.lansano.otpublishers.headless.Internal.a_2.p(gppServerData)) {
                    try {
                        JSONObject(gppServerData)
                    } catch (e: JSONException) {
                        ErrorLogger.log("GPPStringHandlergetGppData failed :", e, 6, "OneTrust")
                        JSONObject()
                    }
                } else {
                    JSONObject()
                }
                if (gppData.has("categoryIds")) {
                    val categoryIds = gppData.getJSONObject("categoryIds")
                    var general = JSONObject()
                    if (gppData.has("general") && !JsonChecks.isEmpty(gppData.getJSONObject("general"))) {
                        general = gppData.getJSONObject("general")
                    }
                    if (!JsonChecks.isEmpty(categoryIds)) {
                        val consentStatus = com.lansano.otpublishers.headless.Internal.profile.a_2(context, 1)
                        // The salePI and targetedAd ids are read once here and reused for the
                        // opt-out values below.
                        val salePi = categoryIds.optString("salePI")
                        val targetedAd = categoryIds.optString("targetedAd")
                        // sharingNotice is 1 when consentStatus.e returns true for either the sale
                        // id or the targeted-ad id, and 0 only when it returns false for both.
                        // Example: true for sale and false for targeted-ad gives sharingNotice 1,
                        // saleOptOutNotice 1 and targetingAdNotice 0.
                        val sharingNotice = if (!consentStatus.e(salePi) && !consentStatus.e(targetedAd)) 0 else 1
                        val saleOptOutNotice = if (consentStatus.e(categoryIds.optString("salePI"))) 1 else 0
                        val targetingAdNotice = if (consentStatus.e(categoryIds.optString("targetedAd"))) 1 else 0
                        val saleOptOut = consentStatus.a(salePi)
                        val targetOptOut = consentStatus.a(targetedAd)
                        // Unlike the California branch, the known-child value does not depend on
                        // knownChildApplicable and comes only from the knownChildSell id.
                        val knownChild = consentStatus.a(categoryIds.optString("knownChildSell"))
                        val race: Int
                        val religion: Int
                        val sexualOrientation: Int
                        val immigration: Int
                        val health: Int
                        val biometric: Int
                        val geolocation: Int
                        val genetic: Int
                        // Eight sensitive values, gated by sensitiveDataProcessApplicable as in
                        // the California branch, read in the order race, religion, sexual
                        // orientation, immigration, health, genetic, biometric, geolocation.
                        if (general.optBoolean("sensitiveDataProcessApplicable")) {
                            race = consentStatus.a(categoryIds.optString("race"))
                            religion = consentStatus.a(categoryIds.optString("religion"))
                            sexualOrientation = consentStatus.a(categoryIds.optString("sexualOrientation"))
                            immigration = consentStatus.a(categoryIds.optString("immigration"))
                            health = consentStatus.a(categoryIds.optString("health"))
                            genetic = consentStatus.a(categoryIds.optString("genetic"))
                            biometric = consentStatus.a(categoryIds.optString("biometric"))
                            geolocation = consentStatus.a(categoryIds.optString("geolocation"))
                        } else {
                            geolocation = 0
                            genetic = 0
                            health = 0
                            biometric = 0
                            race = 0
                            religion = 0
                            sexualOrientation = 0
                            immigration = 0
                        }
                        // Keys sdp1 to sdp8 follow that order, and this branch has no sdp9.
                        val sensitiveMap = HashMap<String, Any?>()
                        com.bumptech.glide.c_2.f(race, sensitiveMap, "sdp1", religion, "sdp2")
                        com.bumptech.glide.c_2.f(sexualOrientation, sensitiveMap, "sdp3", immigration, "sdp4")
                        com.bumptech.glide.c_2.f(health, sensitiveMap, "sdp5", genetic, "sdp6")
                        com.bumptech.glide.c_2.f(biometric, sensitiveMap, "sdp7", geolocation, "sdp8")
                        val sensitiveBits = com.lansano.otpublishers.headless.Internal.profile.a_2.b(
                            sensitiveMap,
                            arrayOf("sdp1", "sdp2", "sdp3", "sdp4", "sdp5", "sdp6", "sdp7", "sdp8")
                        )
                        // sensitiveDataProcessingNotice is 1 when the text of sensitiveBits
                        // contains any 1 character, and 0 otherwise.
                        val sensitiveDataProcessingNotice = if (sensitiveBits.toString().contains("1")) 1 else 0
                        // MSPA values follow the same rules as the California branch: covered is 1
                        // or 2, and the two modes are 1 and 2, 2 and 1, or both 0.
                        val mspaEnabled = general.optBoolean("isMSPAEnabled")
                        val mspaCovered = if (mspaEnabled) 1 else 2
                        val mspaOptOutMode: Int
                        val mspaServiceProviderMode: Int
                        val mspaOptionMode = if (mspaEnabled) general.optString("mspaOptionMode") else null
                        if (mspaEnabled && !com.lansano.otpublishers.headless.Internal.a_2.p(mspaOptionMode)) {
                            val isOptOut = "Opt-Out" == mspaOptionMode
                            mspaOptOutMode = if (isOptOut) 1 else 2
                            mspaServiceProviderMode = if (!isOptOut) 1 else 2
                        } else {
                            mspaServiceProviderMode = 0
                            mspaOptOutMode = 0
                        }
                        // The Utah section has no personalData field, and its single
                        // knownChildApplicable value goes through gpp.b_2.a like the other numeric
                        // fields.
                        val sectionFields = HashMap<String, Any?>()
                        sectionFields["Version"] = com.lansano.otpublishers.headless.gpp.b_2.a(1, 6)
                        sectionFields["sharingNotice"] = com.lansano.otpublishers.headless.gpp.b_2.a(sharingNotice, 2)
                        sectionFields["saleOptOutNotice"] = com.lansano.otpublishers.headless.gpp.b_2.a(saleOptOutNotice, 2)
                        sectionFields["targetingAdNotice"] = com.lansano.otpublishers.headless.gpp.b_2.a(targetingAdNotice, 2)
                        sectionFields["sensitiveDataProcessingNotice"] =
                            com.lansano.otpublishers.headless.gpp.b_2.a(sensitiveDataProcessingNotice, 2)
                        sectionFields["saleOptOut"] = com.lansano.otpublishers.headless.gpp.b_2.a(saleOptOut, 2)
                        sectionFields["targetOptOut"] = com.lansano.otpublishers.headless.gpp.b_2.a(targetOptOut, 2)
                        sectionFields["knownChildApplicable"] = com.lansano.otpublishers.headless.gpp.b_2.a(knownChild, 2)
                        sectionFields["sensitiveDataOptOut"] = sensitiveBits.toString()
                        sectionFields["mspaCovered"] = com.lansano.otpublishers.headless.gpp.b_2.a(mspaCovered, 2)
                        sectionFields["mspaOptOutMode"] = com.lansano.otpublishers.headless.gpp.b_2.a(mspaOptOutMode, 2)
                        sectionFields["mspaServiceProvMode"] =
                            com.lansano.otpublishers.headless.gpp.b_2.a(mspaServiceProviderMode, 2)
                        // In this order sensitiveDataOptOut comes before knownChildApplicable,
                        // unlike the California order; the encoded result goes through gpp.a_2.a
                        // and is returned.
                        utahString = com.lansano.otpublishers.headless.gpp.a_2.a(
                            FeedCallbacks.encodeToBitString(
                                sectionFields,
                                arrayOf(
                                    "Version", "sharingNotice", "saleOptOutNotice", "targetingAdNotice",
                                    "sensitiveDataProcessingNotice", "saleOptOut", "targetOptOut",
                                    "sensitiveDataOptOut", "knownChildApplicable", "mspaCovered", "mspaOptOutMode",
                                    "mspaServiceProvMode"
                                )
                            )
                        )
                    }
                }
                // Still the empty string if categoryIds was missing or empty.
                utahString
            }
        }
    }

    /**
     * The companion functions hold no state of their own; b() receives the scheduler, id, executor
     * and store that c() collected.
     */
    companion object {
        /**
         * Looks up the work info for [workerUuid] on the serial task executor and
         * registers a listener for the result on [executor].
         */
        @JvmStatic
        fun b(
            q1: WorkScheduler,
            workerUuid: UUID,
            executor: ExecutorService,
            callback: () -> Unit,
            cmpConsentHelper: c_2,
            context: Context,
            lastWorkerId: String,
            preferenceStore: com.lansano.otpublishers.headless.Internal.Preferences.c_2
        ) {
            // The runnable is built for this worker id and run on the scheduler's serial executor;
            // the cast throws ClassCastException if that executor is not a SerialTaskExecutor.
            val runnable = TaskRunnable(q1, workerUuid)
            (q1.taskExecutor.serialExecutor as SerialTaskExecutor).execute(runnable)

            // The future is taken from the runnable only after the runnable has been submitted,
            // and the listener is then attached to it.
            val workInfoFuture = runnable.target as ResultFuture

            // The a_2 listener receives the future and everything it needs to act on the result,
            // including the scheduler, the worker UUID and the executor, which is also the
            // executor it is registered with.
            workInfoFuture.addListener(
                com.lansano.otpublishers.headless.cmp.api.a_2(
                    workInfoFuture, callback, cmpConsentHelper, context, lastWorkerId, preferenceStore, q1,
                    workerUuid, executor
                ),
                executor
            )
        }

        /**
         * Sends the stored consent payload of the last worker again. On success the payload is
         * removed and the original work is cancelled.
         */
        @JvmStatic
        fun d(
            context: Context,
            lastWorkerId: String,
            preferenceStore: com.lansano.otpublishers.headless.Internal.Preferences.c_2
        ) {
            // All of this, including the send through u_2, runs on the calling thread.
            OTLogger.c(3, "CPWorker", "Force consent logging")
            // Without a stored payload nothing else happens, and no further log entry is written.
            val lastWorkPayload = preferenceStore.e().getString("OT_CMP_SDK_LAST_WORKER_PAYLOAD", null)
            if (lastWorkPayload != null) {
                // JSONObject throws JSONException for a malformed payload; it is not caught here
                // and reaches the caller.
                val obj = JSONObject(lastWorkPayload)
                // The payload must belong to the given worker id, compared ignoring case; a
                // mismatch returns without a log entry.
                if (lastWorkerId.equals(obj.optString("OT_CMP_SDK_LAST_WORKER_ID"), ignoreCase = true)) {
                    // getString throws JSONException when either key is missing, so the empty
                    // check below only covers keys that are present but empty.
                    val endPointUrl = obj.getString("ot_cmp_consent_log_end_point")
                    val payloadId = obj.getString("ot_cmp_payload_id")
                    if (endPointUrl.isNullOrEmpty() || payloadId.isNullOrEmpty()) {
                        OTLogger.c(6, "ConsentRetry", "Missing required data in workerInfo")
                        return
                    }

                    // Unlike a(), which opens the OTT_DEFAULT_USER file, these base preferences
                    // are the package prefix joined with .OT_CMP_DEFAULT_USER; the consent body is
                    // looked up by payloadId in them or in the selected profile.
                    val sharedPreferences = context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", 0
                    )
                    val useCmpDefaultUser = d_2.a
                    var cmpProfilePreferences: SharedPreferences? = null
                    var defaultProfilePreferences: SharedPreferences? = null
                    var isUsingMultiProfile = false
                    // Same resolution as a(), but the defaults are set up front, so when the flag
                    // is off both profile references stay null and the base preferences are used.
                    if (useCmpDefaultUser && com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                            false,
                            (if (useCmpDefaultUser)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileID")
                        cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, activeProfileID, 0
                        )
                        isUsingMultiProfile = true
                    } else {
                        val otSDKPreferenceCenter = if (d_2.a) {
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                        } else {
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
                        }
                        if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                                false, otSDKPreferenceCenter.e(), "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileID = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                            defaultProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context, sharedPreferences, activeProfileID, 1
                            )
                            isUsingMultiProfile = true
                        }
                    }

                    // Consent body stored under payloadId; when it is absent the send is skipped
                    // and only the retry-failed message is logged.
                    val consentData = (if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                    else if (isUsingMultiProfile) defaultProfilePreferences else sharedPreferences)!!
                        .getString(payloadId, null)
                    if (consentData != null) {
                        // succeeded turns true only after the response passed the success check
                        // and its body was handled; an exception before that leaves it false.
                        var succeeded = false
                        try {
                            // The send result counts as success only when it is non-null and
                            // CheckBoxTint.isSuccessful accepts its raw status code.
                            val consentApiResponse = u_2(context).h(endPointUrl, consentData)
                            if (consentApiResponse != null && CheckBoxTint.isSuccessful(consentApiResponse.raw.code)) {
                                (if (d_2.a && isUsingMultiProfile) cmpProfilePreferences
                                else if (isUsingMultiProfile) defaultProfilePreferences else sharedPreferences)!!
                                    .edit().remove(payloadId).apply()
                                // The body is cast to CharSequence and then to String; a body of
                                // another type throws ClassCastException, which the catch below
                                // logs, leaving succeeded false.
                                val body: Any? = consentApiResponse.body
                                val bodyText = body as CharSequence?
                                if (bodyText != null && bodyText.length != 0) {
                                    ConfigHelpers.checkNotNull(body, "response.body()")
                                    val cmpResponse = body as String?
                                    if (cmpResponse != null) {
                                        // A non-empty body is passed to cmp.a_2(context).h, while
                                        // an empty one is only logged; both cases still count as
                                        // success.
                                        com.lansano.otpublishers.headless.cmp.a_2(context).h(cmpResponse)
                                    }
                                } else {
                                    OTLogger.h("ConsentRetry", "Empty response body received")
                                }
                                OTLogger.c(4, "ConsentRetry", "Consent logging succeeded")
                                succeeded = true
                            } else {
                                // A non-success or null response keeps the payload key.
                                // Because succeeded stays false, the worker id and stored payload
                                // in preferenceStore are kept.
                                OTLogger.h(
                                    "ConsentRetry",
                                    "Consent logging failed: HTTP " +
                                        (if (consentApiResponse != null) consentApiResponse.raw.code else null)
                                )
                            }
                        } catch (e: Exception) {
                            // Exceptions from the send or from handling the body are logged by
                            // message only, and succeeded stays false.
                            com.lansano.otpublishers.headless.Internal.Helper.b_2.w(
                                "Exception during consent logging: ", e.message, "ConsentRetry"
                            )
                        }
                        // On success the original work is cancelled through CancelWorkRunnable on
                        // the scheduler's task executor, and payloadId, the worker id and the
                        // worker payload are removed from preferenceStore in a single apply.
                        if (succeeded) {
                            val q1 = WorkScheduler.getInstance(context)
                            val workerUuid = UUID.fromString(lastWorkerId)
                            val cancelWork = CancelWorkRunnable(q1, workerUuid)
                            q1.taskExecutor.execute(cancelWork)

                            val editor = preferenceStore.e().edit()
                            editor.remove(payloadId)
                            editor.remove("OT_CMP_SDK_LAST_WORKER_ID")
                            editor.remove("OT_CMP_SDK_LAST_WORKER_PAYLOAD").apply()
                            OTLogger.c(4, "ConsentRetry", "Retry succeeded, original WorkManager job cancelled")
                            return
                        }
                    }
                    // Reached when the consent body is missing or the send did not succeed; the
                    // stored worker records are left in place.
                    OTLogger.c(4, "ConsentRetry", "Retry failed, WorkManager will continue retry attempts")
                }
            }
        }

        /**
         * Treats a missing, empty or unparsable response, or an empty JSON object, as an error;
         * otherwise reports whether the first entry of the "errors" array has content.
         */
        @JvmStatic
        fun e(cmpConsentHelper: c_2?, jsonString: String?): Boolean {
            // Starts as true, so null, empty or unparsable input and an empty object all report an
            // error.
            var hasErrors = true
            if (jsonString != null && jsonString.length != 0) {
                try {
                    val jsonObject = JSONObject(jsonString)
                    // optJSONArray gives null when errors is missing or is not an array.
                    val errorArray = jsonObject.optJSONArray("errors")
                    if (jsonObject.length() != 0) {
                        try {
                            // With no errors array the !! throws, the inner catch logs it, and the
                            // result becomes false, as it does for an empty array or a first entry
                            // that is not an object. Examples: {"errors":[{"code":1}]} gives true,
                            // {"errors":[{}]} and {"errors":[]} give false, {"status":1} gives
                            // false, and {} gives true.
                            val firstError = errorArray!!.optJSONObject(0)
                            // Only a first entry with at least one key counts as an error, and
                            // entries after the first are not examined.
                            if ((firstError?.length() ?: 0) > 0) {
                                return hasErrors
                            }
                        } catch (e: Exception) {
                            OTLogger.h("CoroutineUtil", "Error parsing json data: " + e.message)
                        }
                        hasErrors = false
                    }
                } catch (e: Exception) {
                    // Unparsable text lands here, so hasErrors keeps its starting value of true.
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.w(
                        "Error parsing json data: ", e.message, "CoroutineUtil"
                    )
                }
            }
            return hasErrors
        }

        /**
         * Guess the MIME type of a file based on its name.
         *
         * It looks up a MIME type according to the file extension.
         * If no MIME type is found, `text/plain` will be returned.
         *
         * @param filename The name of the file for which to guess the MIME type.
         * @return The guessed MIME type of the file.
         */
        @JvmStatic
        fun g(filename: String): String {
            // The JDK's file-name map is tried first, so for any extension it knows, its answer is
            // used instead of the table below.
            var mimeType: String? = URLConnection.guessContentTypeFromName(filename)
            if (mimeType == null) {
                // Only the text after the last dot counts: archive.tar.GZ gives gz and so
                // application/gzip, while a name ending in a dot gives an empty extension and
                // falls through to text/plain.
                val extensionIndex = filename.lastIndexOf('.')
                if (extensionIndex == -1) {
                    mimeType = "text/plain"
                    // extension not found
                } else {
                    // When getting the file extension, convert it to lowercase,
                    // as that's what the cases below use.
                    val fileExtension = filename.substring(extensionIndex + 1).lowercase(Locale.ROOT)
                    // Unlisted extensions map to null here, and the return turns that into
                    // text/plain.
                    mimeType = when (fileExtension) {
                        "gz", "tgz" -> "application/gzip"
                        "js", "mjs" -> "text/javascript"
                        "bmp" -> "image/bmp"
                        "css" -> "text/css"
                        "gif" -> "image/gif"
                        "htm", "html", "shtm", "ehtml", "shtml" -> "text/html"
                        "ico" -> "image/x-icon"
                        "jpg", "pjp", "jfif", "jpeg", "pjpeg" -> "image/jpeg"
                        "m4a" -> "audio/x-m4a"
                        "m4v", "mp4" -> "video/mp4"
                        "mht", "mhtml" -> "multipart/related"
                        "mp3" -> "audio/mpeg"
                        "mpg", "mpeg" -> "video/mpeg"
                        "oga", "ogg", "opus" -> "audio/ogg"
                        "ogm", "ogv" -> "video/ogg"
                        "pdf" -> "application/pdf"
                        "png" -> "image/png"
                        "svg", "svgz" -> "image/svg+xml"
                        "tif", "tiff" -> "image/tiff"
                        "wav" -> "audio/wav"
                        "xht", "xhtm", "xhtml" -> "application/xhtml+xml"
                        "xml" -> "text/xml"
                        "zip" -> "application/zip"
                        "apng" -> "image/apng"
                        "flac" -> "audio/flac"
                        "json" -> "application/json"
                        "wasm" -> "application/wasm"
                        "webm" -> "video/webm"
                        "webp" -> "image/webp"
                        "woff" -> "application/font-woff"
                        else -> null
                    }
                }
            }

            // Every null case ends as text/plain, so the result is never null.
            return mimeType ?: "text/plain"
        }
    }
}
