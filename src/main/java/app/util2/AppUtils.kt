/*
 * Collects static helpers used across the app: Media3 download-cache and database singletons,
 * UTF-8 stream readers, URI and preference-key builders, a mapping from form rules to validators,
 * dialog argument setup, journal queries through a ContentResolver, and reads and writes of RTL
 * and TC string preferences. The abstract part gives subclasses start translations taken from the
 * view's current offset, plus two callbacks for an IabConsentParser result or an error. Shared
 * state lives only in the companion's mutable fields. The database provider, download folder and
 * SimpleCache are created on first request and then reused, and getDownloadCache calls
 * getDatabaseProvider so both use one provider. The RTL and TC string methods each pick a
 * SharedPreferences file from d_2.a and the OT_ENABLE_MULTI_PROFILE flag before touching it.
 */
package app.util2

import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.leanback.transition.FadeAndShortSlide
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import app.article.ArticleItem
import app.article.ArticleSummaryHolder
import app.article.ArticleSummaryStub
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.ui.fragment.BaseFragment
import app.consent2.ArgsBuilder
import app.consent2.IabConsentParser
import content.articles.Article
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import app.dialog2.BaseDialogFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.forms2.MaxLength
import app.forms2.MaxValue
import app.forms2.MinLengthRule
import app.forms2.MinValueRule
import app.forms2.RegexRule
import app.forms2.RequiredRule
import app.forms.ValidationRule
import app.forms.AddressFieldState
import app.forms2.FieldType
import app.validation.ConditionalRule
import app.validation.LengthValidator
import validators.RangeValidator
import app.validation.RegexValidator
import validators.ValueCondition
import androidx.lifecycle.ViewModelProvider
import cache.InMemoryStore
import cache.KeyValueStore
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import java.util.Date
import app.ads2.Child
import app.sync2.JournalMerged
import com.zennezo.ui.feeding.FeedingCursorLoader
import util.ContributorKey

abstract class AppUtils {

    /**
     * Returns the view's current horizontal translation as the start value and ignores the slide,
     * the scene root and the position array; a subclass may override it to compute another start
     * point.
     */
    open fun getTranslationStartX(
        slide: FadeAndShortSlide?,
        viewGroup: ViewGroup?,
        view: View,
        position: IntArray?
    ): Float {
        return view.getTranslationX()
    }

    /**
     * The vertical counterpart of getTranslationStartX: the view's current translationY is the
     * start value.
     */
    open fun getTranslationStartY(
        slide: FadeAndShortSlide?,
        viewGroup: ViewGroup?,
        view: View,
        position: IntArray?
    ): Float {
        return view.getTranslationY()
    }

    /**
     * Subclasses must implement both this failure callback and onResult; the class supplies no
     * default handling for either.
     */
    abstract fun onError(error: Throwable)

    abstract fun onResult(result: IabConsentParser)

    companion object {

        // Shared Media3 database provider, null until getDatabaseProvider first runs; after that
        // every caller, getDownloadCache included, gets the same instance.
        @JvmField
        var databaseProvider: StandaloneDatabaseProvider? = null

        // Root folder for downloads, picked once by getDownloadCache: the app's external files
        // folder when available, otherwise its internal files folder.
        @JvmField
        var downloadDirectory: File? = null

        // The single download cache, created by getDownloadCache on first use and returned
        // afterwards. Media3 allows only one SimpleCache per folder at a time, so a second
        // instance on the same folder would fail.
        @JvmField
        var downloadCache: SimpleCache? = null

        const val DEFAULT_INDEX = 0

        const val DEFAULT_OFFSET = 0

        @JvmField
        var uiModeManager: UiModeManager? = null

        /**
         * Wraps an article of a month page. A month-by-month article (type 262146) that carries its
         * page state becomes an ArticleSummaryHolder (pages and sections from the state); every
         * other article, including one of that type without a state, an ArticleSummaryStub. The
         * month icons are not stored on the article in this version: MonthByMonthUtils gives them
         * by screen id (getPrevArticleIconUrl / getNextArticleIconUrl).
         */
        @JvmStatic
        fun createCard(value: Int, article: Article): ArticleItem {
            if (article.id != 262146 || article.settings == null) {
                return ArticleSummaryStub(article)
            }
            return ArticleSummaryHolder(article)
        }

        /**
         * The fragment's in-memory key/value store: one InMemoryStore view model per owner, kept
         * under the default key of its class, so it survives configuration changes.
         */
        @JvmStatic
        fun obtainViewModel(owner: BaseFragment): KeyValueStore {
            // The provider is built from the fragment's own store, factory and creation extras, so
            // the store is scoped to this fragment and not to its activity.
            val provider = ViewModelProvider(
                owner.viewModelStore, owner.defaultViewModelProviderFactory, owner.defaultViewModelCreationExtras
            )
            val modelClass = InMemoryStore::class.java
            // The key is ViewModelProvider's default-key prefix plus the canonical class name, so
            // this returns the same instance that provider.get(InMemoryStore::class.java) would;
            // any other key would create a second store.
            return provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.canonicalName,
                modelClass
            )
        }

        // Parses one query value as a decimal Int. For ?page=3 and name "page" the result is 3.
        // For ?page=abc, ?page= or a missing parameter it is defaultValue, and so is a number
        // outside the Int range, because parsing fails.
        @JvmStatic
        fun getIntQueryParameter(uri: Uri, name: String?, defaultValue: Int): Int {
            val queryParameter = uri.getQueryParameter(name)
            if (!TextUtils.isEmpty(queryParameter)) {
                try {
                    return Integer.parseInt(queryParameter)
                } catch (e: NumberFormatException) {
                    return defaultValue
                }
            }
            return defaultValue
        }

        // Preference key for the completed plan history of an id and an optional child: (5, 2)
        // gives "ufe_lstcmplpl_h_5_2". The three key builders differ only in their fixed prefix,
        // and buildKeySuffix supplies the rest.
        @JvmStatic
        fun completedPlanHistoryKey(id: Long, childId: Long): String {
            return "ufe_lstcmplpl_h_" + buildKeySuffix(id, childId)
        }

        // Plan history key with the same suffix rule: (5, -1) gives "ufe_lstpl_h_5".
        @JvmStatic
        fun planHistoryKey(id: Long, childId: Long): String {
            return "ufe_lstpl_h_" + buildKeySuffix(id, childId)
        }

        // Last-position key. Keys for different children of one id stay distinct because the child
        // id is part of the suffix.
        @JvmStatic
        fun lastPositionKey(id: Long, childId: Long): String {
            return "ufe_lstps_" + buildKeySuffix(id, childId)
        }

        // Fills the argument bundle for a dialog with an image, a title, a description and two
        // buttons. type 0 selects one pair of title and message strings, and any other value,
        // negatives included, selects the other pair.
        @JvmStatic
        fun createDialogArgs(type: Int, context: Context): ArgsBuilder {
            val titleRes: Int
            val messageRes: Int
            if (type == 0) {
                titleRes = 2132017866
                messageRes = 2132017865
            } else {
                titleRes = 2132018113
                messageRes = 2132018112
            }
            // The bundle belongs to the ArgsBuilder and is filled in place, so the returned
            // builder carries every value put below.
            val builder = ArgsBuilder(32)
            val args = builder.bundle as Bundle
            args.putInt(BaseDialogFragment.IMAGE_RES_ID_KEY, 2131231396)
            val scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The scale type is stored by its enum name, so the reading side can restore it with
            // ImageView.ScaleType.valueOf.
            args.putString(BaseDialogFragment.IMAGE_SCALE_TYPE_KEY, scaleType.name)
            args.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(titleRes))
            args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(messageRes))
            // The left button uses the platform's cancel label and the right button an app string
            // resource.
            args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, context.getString(android.R.string.cancel))
            args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(2132017193))
            return builder
        }

        /** Maps form rules to validators; without a required rule the validators only apply to non-empty values. */
        @JvmStatic
        fun toValidators(rules: List<FieldType>): Array<ValidationRule> {
            // This first pass only finds out whether any RequiredRule is present; a second
            // RequiredRule does not change the outcome.
            var required: FieldType? = null
            for (rule in rules) {
                if (rule is RequiredRule) {
                    required = rule
                    break
                }
            }
            val optional = required == null
            val validators = ArrayList<ValidationRule>(rules.size)
            for (rule in rules) {
                val validator: ValidationRule
                if (rule is MinLengthRule) {
                    validator = LengthValidator(rule.value, 0, 0, rule.message, true)
                } else if (rule is MaxLength) {
                    validator = LengthValidator(0, rule.value, 0, rule.message, true)
                } else if (rule is MinValueRule) {
                    validator = RangeValidator(rule.value, rule.message, 0)
                } else if (rule is MaxValue) {
                    validator = RangeValidator(rule.value, rule.message, 1)
                } else if (rule is RegexRule) {
                    validator = RegexValidator(rule.value, rule.flags, 0, rule.message)
                } else {
                    if (rule !is RequiredRule) {
                        throw IllegalArgumentException("Rule is not supported: " + rule)
                    }
                    // A RequiredRule becomes an AddressFieldState validator at its own position in
                    // the list.
                    validator = AddressFieldState(0, rule.message, true)
                }
                validators.add(validator)
            }
            // For [RequiredRule, MaxLength] the result is two validators, returned as they are;
            // for [MinLengthRule, RegexRule] it is one ConditionalRule holding both.
            val array = validators.toTypedArray()
            // When optional, the whole array is wrapped in one ConditionalRule, so callers
            // get a single validator. An empty rules list also takes this path and wraps an empty
            // array.
            return if (optional) arrayOf<ValidationRule>(ConditionalRule(ValueCondition(3), *array)) else array
        }

        // Reads the whole stream as UTF-8 text and ends every line, the last one included, with
        // "\n": input "a\r\nb" yields "a\nb\n", and an empty stream yields "". On an IOException
        // the stack trace is printed and the text read so far is returned; the caller gets no
        // exception.
        @JvmStatic
        fun readText(stream: InputStream): String {
            val builder = StringBuilder()
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                    builder.append("\n")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                // passed stream, so the caller must not reuse the stream. reader is still null if
                // the reader could not be built, and closeQuietly skips a null.
                closeQuietly(reader)
            }
            return builder.toString()
        }

        @JvmStatic
        fun getGroups(json: JSONObject): JSONArray {
            val array = json.optJSONArray("Groups")
            if (array != null) {
                return array
            }
            return JSONArray()
        }

        @Synchronized
        @JvmStatic
        fun getDatabaseProvider(context: Context): DatabaseProvider {
            if (databaseProvider == null) {
                databaseProvider = StandaloneDatabaseProvider(context)
            }
            return databaseProvider!!
        }

        // Stores the useRTL value of the JSON's "general" object. Nothing is written when json is
        // null or empty, has no "general" key, or when "general" is not an object or is empty; a
        // missing useRTL is stored as false. When d_2.a is true the key is OT_CMP_USE_RTL, written
        // with edit().apply(); otherwise it is OT_USE_RTL, written through c_2.s.
        @JvmStatic
        fun saveUseRtlFlag(context: Context, json: JSONObject?) {
            if (json != null && json.length() != 0 && json.has("general")) {
                val general = json.optJSONObject("general")
                if (general != null && general.length() != 0) {
                    val useRtl = general.optBoolean("useRTL")
                    val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
                    var profileFlag = 1
                    var preferences: SharedPreferences? = null
                    if (cmpEnabled) {
                        // The base file name is the package prefix followed by
                        // ".OT_CMP_DEFAULT_USER". The other branch and the other methods use the
                        // same prefix followed directly by "OTT_DEFAULT_USER", with no dot.
                        var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", 0
                        )
                        val cmpEnabledNow = com.lansano.otpublishers.headless.cmp.d_2.a
                        var profilePreferences: SharedPreferences? = null
                        // Resolves the active profile's preferences when multi-profile is enabled.
                        run resolve@{
                            if (cmpEnabledNow) {
                                val defaultPreferences = (if (cmpEnabledNow)
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                        context, ".OT_CMP_DEFAULT_USER", 0
                                    )
                                else
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                        context, "OTT_DEFAULT_USER", 0
                                    )).e()
                                // When multi-profile is on, preferences receives the active
                                // profile's file, built with 0 as the last argument, and the block
                                // returns with profileFlag still 1.
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                                        false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                                    )
                                ) {
                                    val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                                    OTLogger.c(3, "OTCMP", "activeprofileId = " + profileId)
                                    preferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                        context, sharedPreferences, profileId, 0
                                    )
                                    profilePreferences = null
                                    return@resolve
                                }
                            }
                            // Reached when d_2.a is false here or multi-profile is off. The flag
                            // is checked again: if it is on, profilePreferences receives the
                            // profile file built with 1; if it is off, profileFlag becomes 0.
                            val defaultPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                    context, ".OT_CMP_DEFAULT_USER", 0
                                )
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                    context, "OTT_DEFAULT_USER", 0
                                )).e()
                            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                                    false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                                )
                            ) {
                                val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                                profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                    context, sharedPreferences, profileId, 1
                                )
                            } else {
                                profilePreferences = null
                                profileFlag = 0
                            }
                        }
                        // With profileFlag 0 the base file from getSharedPreferences is kept.
                        // Otherwise d_2.a, read again here, picks preferences when it is true and
                        // profilePreferences when it is false.
                        if (com.lansano.otpublishers.headless.cmp.d_2.a && profileFlag != 0) {
                            sharedPreferences = preferences
                        } else if (profileFlag != 0) {
                            sharedPreferences = profilePreferences
                        }
                        // The !! requires a resolved file at this point. apply() writes in the
                        // background, but a read made right after already sees the new value in
                        // memory.
                        sharedPreferences!!.edit().putBoolean("OT_CMP_USE_RTL", useRtl).apply()
                        OTLogger.c(3, "OTCMP", "setRTLFlag: " + useRtl)
                    } else {
                        // The non-CMP branch runs the same resolution on the OTT_DEFAULT_USER base
                        // file with the variables swapped: the first path fills
                        // profilePreferences, built with 0, and the second fills preferences,
                        // built with 1. The selection below therefore picks profilePreferences
                        // when d_2.a is true.
                        var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
                        )
                        val cmpEnabledNow = com.lansano.otpublishers.headless.cmp.d_2.a
                        var profilePreferences: SharedPreferences? = null
                        run resolve@{
                            if (cmpEnabledNow) {
                                val defaultPreferences = (if (cmpEnabledNow)
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                        context, ".OT_CMP_DEFAULT_USER", 0
                                    )
                                else
                                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                        context, "OTT_DEFAULT_USER", 0
                                    )).e()
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                                        false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                                    )
                                ) {
                                    val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                                    OTLogger.c(3, "OTCMP", "activeprofileId = " + profileId)
                                    profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                        context, sharedPreferences, profileId, 0
                                    )
                                    return@resolve
                                }
                            }
                            val defaultPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                    context, ".OT_CMP_DEFAULT_USER", 0
                                )
                            else
                                com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                    context, "OTT_DEFAULT_USER", 0
                                )).e()
                            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                                    false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                                )
                            ) {
                                val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                                preferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                    context, sharedPreferences, profileId, 1
                                )
                                profilePreferences = null
                            } else {
                                profilePreferences = null
                                profileFlag = 0
                            }
                        }
                        if (com.lansano.otpublishers.headless.cmp.d_2.a && profileFlag != 0) {
                            sharedPreferences = profilePreferences
                        } else if (profileFlag != 0) {
                            sharedPreferences = preferences
                        }
                        // Unlike the CMP branch, the value goes under OT_USE_RTL through c_2.s,
                        // which receives the resolved file.
                        com.valtator.google.c_2.s(sharedPreferences, "OT_USE_RTL", useRtl)
                    }
                    // Logged for both branches once the write has been issued.
                    OTLogger.c(3, "OTTemplateUtils", "saveUseRTLFlag: " + useRtl)
                }
            }
        }

        @JvmStatic
        fun logJsonError(prefix: String?, error: JSONException?, level: Int, tag: String?) {
            OTLogger.c(level, tag, StringBuilder(prefix).append(error).toString())
        }

        /** Stores the type of every group and sub-group keyed by its custom group id. */
        @JvmStatic
        fun saveGroupTypes(groups: JSONArray, preferences: SharedPreferences) {
            try {
                // Sub-groups are flattened into the same object as top-level groups. For a group
                // C1 of type COOKIE with a sub-group C1a of type IAB2, the stored value is
                // {"C1":"COOKIE","C1a":"IAB2"}. A repeated CustomGroupId keeps the type of its
                // last occurrence, and a missing id or type is stored as "".
                val groupTypes = JSONObject()
                // Every entry of groups, and of each SubGroups array, is read with optJSONObject
                // and used directly, so each entry must be a JSON object.
                for (i in 0 until groups.length()) {
                    groupTypes.put(
                        groups.optJSONObject(i).optString("CustomGroupId"),
                        groups.optJSONObject(i).optString("Type")
                    )
                    if (groups.optJSONObject(i).has("SubGroups")) {
                        val subGroups = groups.optJSONObject(i).optJSONArray("SubGroups")
                        if (subGroups != null) {
                            for (j in 0 until subGroups.length()) {
                                groupTypes.put(
                                    subGroups.optJSONObject(j).optString("CustomGroupId"),
                                    subGroups.optJSONObject(j).optString("Type")
                                )
                            }
                        }
                    }
                }
                OTLogger.c(3, "OTTemplateUtils", "Groups configured: " + groupTypes)
                // The whole map replaces any earlier OT_GROUP_ID_OBJECT value; apply() writes it
                // in the background.
                preferences.edit().putString("OT_GROUP_ID_OBJECT", groupTypes.toString()).apply()
            } catch (e: JSONException) {
                logJsonError("Error while saving groups in template,err: ", e, 6, "OTTemplateUtils")
            }
        }

        /** Closes the first closeable, printing any error. */
        @JvmStatic
        fun closeQuietly(vararg closeables: Closeable?) {
            for (i in 0..0) {
                val closeable = closeables[0]
                if (closeable != null) {
                    try {
                        closeable.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        @JvmStatic
        fun isTcStringSaved(context: Context): Boolean {
            // Unlike the RTL methods, the base file is OTT_DEFAULT_USER whatever d_2.a is.
            // profileFlag starts at 0 and stays 0 unless multi-profile is found to be on.
            var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
            )
            val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
            var preferences: SharedPreferences? = null
            var profilePreferences: SharedPreferences? = null
            var profileFlag = 0
            run resolve@{
                if (cmpEnabled) {
                    val defaultPreferences = (if (cmpEnabled)
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                            false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = " + profileId)
                        // With d_2.a true and multi-profile on, profilePreferences gets the
                        // profile file built with 0, and the selection below uses it.
                        profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, profileId, 0
                        )
                        profileFlag = 1
                        return@resolve
                    }
                }
                val defaultPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                // On this path, multi-profile off keeps the base file; multi-profile on fills
                // preferences with the file built with 1, and the selection uses it when d_2.a is
                // false.
                if (!com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                        false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    profileFlag = 0
                    profilePreferences = null
                } else {
                    val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                    preferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context, sharedPreferences, profileId, 1
                    )
                    profilePreferences = null
                    profileFlag = 1
                }
            }
            if (com.lansano.otpublishers.headless.cmp.d_2.a && profileFlag != 0) {
                sharedPreferences = profilePreferences
            } else if (profileFlag != 0) {
                sharedPreferences = preferences
            }
            if (com.lansano.otpublishers.headless.Internal.a_2.p(
                    com.lansano.otpublishers.headless.Internal.a_2.l(context)
                )
            ) {
                return true
            }
            return sharedPreferences!!.getBoolean("OT_SAVED_TC_STRING_TYPE_DEFAULT", false)
        }

        @JvmStatic
        fun appendCissParam(uri: Uri): Uri {
            return uri.buildUpon().appendQueryParameter("CISS", "true").build()
        }

        @JvmStatic
        fun appendLmParam(uri: Uri): Uri {
            return uri.buildUpon().appendQueryParameter("LM", 1.toString()).build()
        }

        /** Replaces the vendor number placeholder with the active IAB vendor count. */
        @JvmStatic
        fun formatVendorCount(context: Context, text: String?): String? {
            val helper = com.lansano.otpublishers.headless.Internal.Network.f_2(context, 1)
            // The text is returned unchanged when helper.O0() is false or a_2.p(text) is true.
            if (helper.O0() && !com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                // The stored value is a JSON object string. An empty value is treated as an empty
                // object, and so is one that fails to parse, after it is logged.
                val string = (helper.b as com.lansano.otpublishers.headless.Internal.Preferences.c_2).e()
                    .getString("OT_VENDOR_COUNT_FOR_CATEGORIES", "")
                OTLogger.c(3, "IAB2V2Flow", "Getting vendorCountForCategoryString = " + string)
                var vendorCounts: JSONObject? = null
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(string)) {
                    try {
                        vendorCounts = JSONObject(string)
                    } catch (e: JSONException) {
                        com.valtator.google.c_2.w(
                            "Error on getting vendor count for categories : ", e, 6, "OTSPUtils"
                        )
                    }
                }
                if (vendorCounts == null) {
                    vendorCounts = JSONObject()
                }
                // A missing activeIabVendorsCount gives "" from optString and is shown as 0, while
                // a stored number is turned into its string. With {"activeIabVendorsCount":42}
                // stored, "[VENDOR_NUMBER] partners" becomes "<b>42</b> partners", and every
                // occurrence of the placeholder is replaced.
                val activeCount = vendorCounts.optString("activeIabVendorsCount")
                val count = if (activeCount.length == 0) "0" else activeCount
                return if (text != null)
                    text.replace("[VENDOR_NUMBER]", "<b>$count</b>", false)
                else
                    null
            }
            return text
        }

        @JvmStatic
        fun readLines(stream: InputStream): ArrayList<String> {
            val list = ArrayList<String>()
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                while (true) {
                    val line = reader.readLine() ?: break
                    list.add(line)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                closeQuietly(reader)
            }
            return list
        }

        @JvmStatic
        fun getUseRtlFlag(context: Context): Boolean {
            val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
            var profileFlag = 1
            var preferences: SharedPreferences? = null
            if (cmpEnabled) {
                var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", 0
                )
                val cmpEnabledNow = com.lansano.otpublishers.headless.cmp.d_2.a
                var profilePreferences: SharedPreferences? = null
                run resolve@{
                    if (cmpEnabledNow) {
                        val defaultPreferences = (if (cmpEnabledNow)
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                context, ".OT_CMP_DEFAULT_USER", 0
                            )
                        else
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                context, "OTT_DEFAULT_USER", 0
                            )).e()
                        if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                                false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                            OTLogger.c(3, "OTCMP", "activeprofileId = " + profileId)
                            profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context, sharedPreferences, profileId, 0
                            )
                            return@resolve
                        }
                    }
                    val defaultPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                            context, ".OT_CMP_DEFAULT_USER", 0
                        )
                    else
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                            context, "OTT_DEFAULT_USER", 0
                        )).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                            false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                        preferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, profileId, 1
                        )
                        profilePreferences = null
                    } else {
                        profilePreferences = null
                        profileFlag = 0
                    }
                }
                // The variable names are swapped relative to the save path, but the file chosen is
                // the same: with d_2.a true, the profile file built with 0; otherwise the one
                // built with 1. profileFlag 0 keeps the base file.
                if (com.lansano.otpublishers.headless.cmp.d_2.a && profileFlag != 0) {
                    sharedPreferences = profilePreferences
                } else if (profileFlag != 0) {
                    sharedPreferences = preferences
                }
                return sharedPreferences!!.getBoolean("OT_CMP_USE_RTL", false)
            }
            // This non-CMP path mirrors the non-CMP branch of saveUseRtlFlag.
            var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
            )
            val cmpEnabledNow = com.lansano.otpublishers.headless.cmp.d_2.a
            var profilePreferences: SharedPreferences? = null
            run resolve@{
                if (cmpEnabledNow) {
                    val defaultPreferences = (if (cmpEnabledNow)
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                    if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                            false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(3, "OTCMP", "activeprofileId = " + profileId)
                        profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context, sharedPreferences, profileId, 0
                        )
                        return@resolve
                    }
                }
                val defaultPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)).e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                        false, defaultPreferences, "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                    preferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context, sharedPreferences, profileId, 1
                    )
                    profilePreferences = null
                } else {
                    profilePreferences = null
                    profileFlag = 0
                }
            }
            if (com.lansano.otpublishers.headless.cmp.d_2.a && profileFlag != 0) {
                sharedPreferences = profilePreferences
            } else if (profileFlag != 0) {
                sharedPreferences = preferences
            }
            // OT_USE_RTL is read directly with getBoolean, although the save path writes it
            // through c_2.s.
            return sharedPreferences!!.getBoolean("OT_USE_RTL", false)
        }

        // Shared by the three preference key builders. -1 is the only child id treated as no
        // child, so 0 or any other negative still adds a suffix: (7, 0) gives "7_0".
        @JvmStatic
        fun buildKeySuffix(id: Long, childId: Long): String {
            // childId -1 adds nothing, so lastPositionKey(7, -1) gives "ufe_lstps_7". Any other
            // childId appends "_" and the child id, so (7, 3) gives "7_3".
            return StringBuilder().append(id)
                .append(if (childId == -1L) "" else "_$childId")
                .toString()
        }

        @Synchronized
        @JvmStatic
        fun getDownloadCache(context: Context): Cache {
            val cache = downloadCache
            if (cache != null) {
                return cache
            }
            // The folder is chosen once. getExternalFilesDir(null) returns null when shared
            // storage is unavailable, and the internal filesDir is used instead; later calls keep
            // that folder even if external storage becomes available.
            val root = synchronized(AppUtils::class.java) {
                if (downloadDirectory == null) {
                    downloadDirectory = context.getExternalFilesDir(null)
                    if (downloadDirectory == null) {
                        downloadDirectory = context.filesDir
                    }
                }
                downloadDirectory
            }
            val file = File(root, "downloads")
            // getDatabaseProvider supplies the same provider that any other caller gets, so the
            // cache index is kept in that shared database.
            val created = SimpleCache(file, NoOpCacheEvictor(), getDatabaseProvider(context))
            downloadCache = created
            return created
        }

        // Throws IllegalArgumentException carrying message when condition is false; a true
        // condition returns with no effect.
        @JvmStatic
        fun checkArgument(condition: Boolean, message: String?) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        // Zero passes; any negative value throws IllegalArgumentException with no message.
        @JvmStatic
        fun checkNonNegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        // Throws NullPointerException carrying message for null. It returns nothing and has no
        // contract, so the compiler does not smart-cast obj afterwards.
        @JvmStatic
        fun checkNotNull(obj: Any?, message: String?) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * When the user last logged a journal entry of the activity type (12 medication, 13 baby
         * kicks) for the child; the epoch when there is none.
         */
        @JvmStatic
        fun findLastNotification(context: Context, userId: Long, type: Int, child: Child): Date =
            findLastEntry(context, FeedingCursorLoader.buildSelection(userId, child.localId), type, null)

        /**
         * As findLastNotification, for the entries without a child logged on or after the date
         * (trying to conceive).
         */
        @JvmStatic
        fun findLastNotificationByDate(context: Context, userId: Long, type: Int, fromDate: Long): Date =
            findLastEntry(context, FeedingCursorLoader.buildSelection(userId, -1L), type, fromDate)

        // Extends the base selection and its arguments with activity_type=? and, when fromDate is
        // given, date_start>=?, keeping the arguments in placeholder order. For type 12 and
        // fromDate 1000, the selection gains " AND activity_type=? AND date_start>=?" and the
        // arguments gain "12" and "1000".
        private fun findLastEntry(context: Context, base: ContributorKey, type: Int, fromDate: Long?): Date {
            var selection = (base.first as String) + " AND activity_type=?"
            @Suppress("UNCHECKED_CAST")
            var args = (base.second as Array<String>) + type.toString()
            if (fromDate != null) {
                selection += " AND date_start>=?"
                args += fromDate.toString()
            }
            // No sort order is passed, so the provider behind CONTENT_LAST_URI decides which row
            // comes first; that row's date_start is read as epoch milliseconds. A null cursor or
            // no rows gives Date(0), and use closes the cursor on every path.
            context.contentResolver.query(JournalMerged.CONTENT_LAST_URI, arrayOf("date_start"), selection, args, null)?.use {
                if (it.moveToFirst()) {
                    return Date(it.getLong(0))
                }
            }
            return Date(0L)
        }
    }
}
