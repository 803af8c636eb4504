/*
 * Combines an abstract base for alarm-handling strategies with static helpers for preferences,
 * parcels, URIs, dialog arguments, view intents, switch tinting and consent JSON. Subclasses
 * supply alarm creation, normalization, flag toggling, acceptance checks and waiter handling, and
 * choose a kind code that changes the base class's identity methods. The companion helpers keep no
 * state of their own apart from the mutable version field; they work on the preferences, parcels
 * and JSON objects passed in. The consent helpers read and write the userConsentStatus field of
 * per-id JSON objects.
 */
package app.consent.util

import app.ads.HashUtils
import app.async.core.Waiter
import app.consent2.ArgsBuilder
import app.dialog2.BaseDialogFragment
import app.notification.UserNotificationAlarm

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Property
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.ZenneZoConfig
import com.zennezo.ui.StartupActivity
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.utils.CommonUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * In the code here, kind is only read by hashCode and toString, where the value 24 switches both
 * to class-name-based behaviour.
 */
abstract class SharedHelper(
    @JvmField val kind: Int,
) {

    // ================================
    // 🔁 ABSTRACT METHODS
    // ================================

    abstract fun createInstance(): UserNotificationAlarm
    abstract fun normalize(alarm: UserNotificationAlarm): UserNotificationAlarm
    abstract fun combine(first: Waiter, second: Waiter)
    abstract fun dispatch(waiter: Waiter, thread: Thread)
    abstract fun withFlag(alarm: UserNotificationAlarm, enabled: Boolean): UserNotificationAlarm

    abstract fun accepts(alarm: UserNotificationAlarm): Boolean
    /**
     * Does nothing by default, so subclasses override it only when they have something to clear.
     */
    open fun reset() {}

    /**
     * Reads the same axis that c() exposes as a Property, so a value sampled here matches what an
     * animator driving that property changes.
     */
    fun b(view: View): Float = view.translationX
    fun c(): Property<*, *> = View.TRANSLATION_X

    // ================================
    // 🧩 COMMON OBJECT METHODS
    // ================================

    override fun hashCode(): Int {
        // With kind 24, the hash comes from the class simple name, so every instance of one
        // subclass shares a hash code. Any other kind keeps the identity hash.
        return if (kind == 24) toString().hashCode() else super.hashCode()
    }

    override fun toString(): String {
        // simpleName is null for anonymous classes, so !! throws NullPointerException there when
        // kind is 24.
        return if (kind == 24) this::class.simpleName!! else super.toString()
    }

    // ================================
    // 📦 COMPANION
    // ================================

    companion object {

        const val MODE_DEFAULT: Int = 0
        const val MODE_ALTERNATE: Int = 1

        /**
         * A mutable JVM static, shared by every caller in the process.
         */
        @JvmField
        var version: Int = 2

        // ---------------------------
        // BASIC KEY GENERATORS
        // ---------------------------

        @JvmStatic
        fun getBannerEnabledKey(index: Int, id: Long): String {
            // The id comes before the index, the reverse of the parameter order. For example,
            // index 3 and id 42 give "pr2_banner_enabled_42_3".
            return "pr2_banner_enabled_${id}_$index"
        }

        @JvmStatic
        fun contentCheckDateKey(index: Int, id: Long): String {
            // Uses the same id-then-index layout as the banner key, with a different prefix.
            return "pr2_content_check_date_${id}_$index"
        }

        // ---------------------------
        // PREFERENCE HELPERS
        // ---------------------------

        @JvmStatic
        fun putString(key: String?, preferences: SharedPreferences, value: String?) {
            // apply updates the in-memory preferences at once and writes to disk asynchronously. A
            // null value removes the key.
            preferences.edit()
                .putString(key, value)
                .apply()
        }

        @JvmStatic
        fun readParcelable(parcel: Parcel?, creator: Parcelable.Creator<*>?): Any? {
            // Follows the Parcel convention of a leading int flag, where 0 means a null was
            // written. The casts throw if parcel or creator is null.
            return when {
                (parcel as Parcel).readInt() != 0 -> (creator as Parcelable.Creator<*>).createFromParcel(parcel)
                else -> null
            }
        }

        // ---------------------------
        // PARSING / VALIDATION
        // ---------------------------

        @JvmStatic
        fun isMediaUri(uri: Uri?): Boolean {
            // True only for content URIs whose authority is media. A null uri or scheme gives
            // false.
            return uri != null &&
                    "content".equals(uri.scheme) &&
                    "media".equals(uri.authority)
        }

        @JvmStatic
        fun uriToIndex(uri: Uri?): Int {
            uri?.let {
                // The query is stripped first, so a matching URI that carries query parameters
                // still maps to 0, 1 or 2. A null or unmatched URI falls through to -1.
                when (it.buildUpon().clearQuery().build()) {
                    IntentActions.CONTENT_URI_0 -> return 0
                    IntentActions.CONTENT_URI_1 -> return 1
                    IntentActions.CONTENT_URI_2 -> return 2
                    else -> {}
                }
            }

            return -1
        }

        // ---------------------------
        // NOTIFICATION
        // ---------------------------

        @JvmStatic
        @Synchronized
        fun getSymptomNotificationStatus(prefs: SharedPreferences): Int {
            // Int.MIN_VALUE marks a value that was never stored, as distinct from a stored -1.
            var status = prefs.getInt("symptnot_status", Int.MIN_VALUE)

            if (status == Int.MIN_VALUE) {
                // Migrates from the older pwknot_status key: a stored 0 carries over as 0, while
                // anything else, including absence, becomes -1. The result is persisted so later
                // calls skip this branch. The method is synchronized, so this read-check-write
                // runs for one caller at a time.
                status = if (prefs.getInt("pwknot_status", -1) == 0) 0 else -1
                prefs.edit().putInt("symptnot_status", status).apply()
            }

            return status
        }

        @JvmStatic
        fun createDialogBundle(mode: Int, context: Context): ArgsBuilder {

            val titleRes: Int
            val descriptionRes: Int

            // Mode 0 picks one title and description pair; every other mode, not just
            // MODE_ALTERNATE, picks the second pair.
            if (mode == 0) {
                titleRes = 2132017869
                descriptionRes = 2132017868
            } else {
                titleRes = 2132018115
                descriptionRes = 2132018114
            }

            val builder = ArgsBuilder(33)
            // The arguments are put into the builder's own bundle, so the builder returned below
            // carries them.
            val args = builder.bundle as Bundle

            args.putInt(
                BaseDialogFragment.IMAGE_RES_ID_KEY,
                2131231396
            )

            args.putString(
                BaseDialogFragment.IMAGE_SCALE_TYPE_KEY,
                ImageView.ScaleType.CENTER_INSIDE.name
            )

            args.putCharSequence(
                BaseDialogFragment.TITLE_KEY,
                context.getString(titleRes)
            )

            args.putCharSequence(
                BaseDialogFragment.DESCRIPTION_KEY,
                context.getString(descriptionRes)
            )

            // The left button gets the platform Cancel label and the right button the platform OK
            // label.
            args.putString(
                BaseDialogFragment.LEFT_BUTTON_ACTION_KEY,
                context.getString(android.R.string.cancel)
            )

            args.putString(
                BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY,
                context.getString(android.R.string.ok)
            )

            return builder
        }

        @JvmStatic
        fun buildViewIntent(
            context: Context?,
            tag: String?,
            url: String?,
            secondPart: String?,
            firstPart: String?
        ): Intent {
            // The branches are chosen in order: a non-empty url, then a pair of video parts, then
            // a fallback to the startup screen.
            var intent = Intent("android.intent.action.VIEW")

            if (!TextUtils.isEmpty(url)) {
                val uri = Uri.parse(url)
                intent.setData(uri)

                // A URL this app can resolve stays in-app by pinning the intent to its own
                // package. Otherwise the method returns a chooser early, and that chooser path
                // never gets the tag extra.
                if (WTEDeepLinkingActivity.canResolve(context as Context, uri)) {
                    intent.setPackage(context.getPackageName())
                } else {
                    intent.removeExtra(IntentActions.EXTRA_TAG)
                    return CommonUtils.wrapWithChooser(context, intent)
                }

            } else if (!TextUtils.isEmpty(secondPart) &&
                !TextUtils.isEmpty(firstPart)
            ) {
                // Both parts must be non-empty. Note that firstPart is passed before secondPart.
                val uri = ZenneZoConfig.Video.buildRemoteVideoUri(firstPart, secondPart, null, true)
                intent.setPackage(context!!.getPackageName()).setData(uri)

            } else {
                // Replaces the implicit VIEW intent with an explicit one. The tag is still
                // attached below.
                intent = Intent(context, StartupActivity::class.java)
            }

            // Reached only by the in-app URL, video and fallback paths.
            return intent.putExtra(IntentActions.EXTRA_TAG, tag) as Intent
        }

        @JvmStatic
        fun SwitchCompat.tintSwitch(trackColor: String?, thumbColor: String?) {
            val color: Int

            if (trackColor == null || trackColor.length == 0) {
                color = ContextCompat.getColor(
                    getContext(),
                    2131100147
                )

                getTrackDrawable()
                    .setTint(color)

            } else {
                color = Color.parseColor(trackColor)

                getTrackDrawable()
                    .setTint(color)
            }

            if (thumbColor == null || thumbColor.length == 0) {
                getThumbDrawable()
                    .setTint(
                        ContextCompat.getColor(
                            getContext(),
                            2131099848
                        )
                    )
            } else {
                getThumbDrawable()
                    .setTint(Color.parseColor(thumbColor))
            }
        }

        // ---------------------------
        // PARSE HELPERS
        // ---------------------------

        @JvmStatic
        fun getConsentStatus(id: String?, json: JSONObject): Int {

            OTLogger.c(
                4,
                "UCPurposesDataHandler",
                "getConsentStatus: $id : $json"
            )

            // Returns -1 when the id is absent. Otherwise it returns 1 for ACTIVE or OPT_IN in any
            // case and 0 for anything else, including a missing status. For example,
            // {"p1":{"userConsentStatus":"opt_in"}} with id p1 gives 1.
            if (!json.has(id)) return -1

            val status = json.optJSONObject(id)
                .optString("userConsentStatus")

            val result = if (
                "ACTIVE".equals(status, ignoreCase = true) ||
                "OPT_IN".equals(status, ignoreCase = true)
            ) 1 else 0

            OTLogger.c(
                4,
                "UCPurposesDataHandler",
                "getConsentStatus: $id : $result"
            )

            return result
        }

        @JvmStatic
        fun parseClientType(json: JSONObject): Int {
            val client = json.optString("client")

            // optString yields "" for a missing client, which maps to 1. Any non-empty name goes
            // to HashUtils.fromName.
            return if (TextUtils.isEmpty(client))
                1
            else
                HashUtils.fromName(client)
        }

        // ---------------------------
        // UCP PREFERENCES
        // ---------------------------

        @JvmStatic
        fun saveServerData(
            prefStore: com.lansano.otpublishers.headless.Internal.Preferences.c_2,
            purposeJson: JSONObject?,
            topicJson: JSONObject?,
            customPrefJson: JSONObject?
        ) {
            // All three values go through one editor and a single apply, so they are committed
            // together. A null JSON argument is stored as the text "null".
            val editor = prefStore.e().edit()
            editor.putString(
                "OT_UC_PURPOSES_PURPOSE_SERVER_DATA",
                purposeJson.toString()
            )

            editor.putString(
                "OT_UC_PURPOSES_TOPIC_SERVER_DATA",
                topicJson.toString()
            )

            editor.putString(
                "OT_UC_PURPOSES_CUSTOM_PREF_OPTIONS_SERVER_DATA",
                customPrefJson.toString()
            )

            editor.apply()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun updateConsentStatus(
            id: String,
            json: String?,
            consent: JSONObject,
            isStrict: Boolean
        ): Boolean {

            // The comparison is case-insensitive. On a match, the status is set to OPT_IN when
            // isStrict is true and OPT_OUT when it is false, and true is returned. On a mismatch,
            // consent is left unchanged and false is returned.
            return if (id.equals(json, ignoreCase = true)) {
                consent.put(
                    "userConsentStatus",
                    if (isStrict) "OPT_IN" else "OPT_OUT"
                )
                true
            } else {
                OTLogger.c(
                    5,
                    "UCPurposesDataHandler",
                    "Invalid ID passed to update UCP Consent values"
                )
                false
            }
        }
    }
}
