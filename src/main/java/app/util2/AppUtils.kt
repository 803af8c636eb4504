package app.util2

import android.app.UiModeManager
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.allViews
import androidx.leanback.transition.FadeAndShortSlide
import builtins.BuiltinSerializers
import builtins.CollectionSerializer
import builtins.KeyValueSerializer
import builtins.MapSerializer
import builtins.PlatformSerializers
import builtins.ReferenceArraySerializer
import builtins.TripleSerializer
import media.cache.Cache
import media.cache.CacheDataSourceFactory
import cache.NoOpCacheEvictor
import media.cache.SimpleCache
import cards.Card
import cards.IconCard
import cards.PayloadCard
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.ui.feeding.FeedingCursorLoader
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.utils.ChildPeriod
import com.zennezo.utils.TimePeriod
import app.consent2.ArgsBuilder
import common.Payload
import content.articles.Article
import database.DatabaseProvider
import database.StandaloneDatabaseProvider
import descriptors.ClassSerialDescriptorBuilder
import descriptors.SerialDescriptor
import descriptors.SerialDescriptorImpl
import descriptors.StructureKind
import dialog.ConfirmDialogFragment
import app.ads2.Child
import helpers.ModelFactory
import helpers.ModelMapper
import helpers.ModelParser
import helpers.UiHelper
import json.JsonUtils
import kinds.SerialKind
import logs.LogHelper
import media.DefaultMediaFactory
import media.MediaFactory
import modules.SerializersModule
import observers.LifecycleAction
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import outline.StringOutline
import pooling.PoolingContainerListenerHolder
import provider.ActivityContract
import app.forms2.MaxLength
import app.forms2.MaxValue
import app.forms2.MinLengthRule
import app.forms2.MinValueRule
import app.forms2.RegexRule
import app.forms2.RequiredRule
import app.forms.ValidationRule
import serialization.KSerializer
import stats.ActivityStats
import streams.BufferedSinkImpl
import streams.BufferedSourceImpl
import streams.InputStreamSource
import streams.OutputStreamSink
import streams.Sink
import streams.SocketTimeout
import streams.Source
import streams.Timeout
import streams.TimeoutSink
import app.forms.AddressFieldState
import app.forms2.FieldType
import app.validation.ConditionalRule
import app.validation.LengthValidator
import validators.RangeValidator
import app.validation.RegexValidator
import validators.ValueCondition
import viewmodels.BaseContentViewModel
import viewmodels.ContentViewModel
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.Socket
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import kotlin.reflect.KClass
import kotlin.reflect.KType

abstract class AppUtils {

    /**
     * Both start values return the view's current translation and ignore the other parameters.
     * Subclasses may override them.
     */
    open fun getTranslationStartX(
        slide: FadeAndShortSlide?,
        viewGroup: ViewGroup?,
        view: View,
        position: IntArray?
    ): Float {
        return view.getTranslationX()
    }

    open fun getTranslationStartY(
        slide: FadeAndShortSlide?,
        viewGroup: ViewGroup?,
        view: View,
        position: IntArray?
    ): Float {
        return view.getTranslationY()
    }

    abstract fun onError(error: Throwable)

    abstract fun onResult(result: Payload)

    companion object {

        // This field is set lazily by getDatabaseProvider. Assigning it directly replaces the
        // instance that later calls return.
        @JvmField
        var databaseProvider: StandaloneDatabaseProvider? = null

        @JvmField
        var mediaFactory: DefaultMediaFactory? = null

        @JvmField
        var downloadDirectory: File? = null

        @JvmField
        var downloadCache: SimpleCache? = null

        @JvmField
        var cacheDataSourceFactory: CacheDataSourceFactory? = null

        const val DEFAULT_INDEX = 0

        const val DEFAULT_OFFSET = 0

        @JvmField
        var uiModeManager: UiModeManager? = null

        /** Fills the month icon urls of an article, or wraps an article that carries a payload. */
        @JvmStatic
        fun createCard(value: Int, article: Article): Card {
            // Only an article of type 262146 that carries a payload becomes a PayloadCard. Every
            // other article, including one of that type without a payload, gets icon urls and an
            // IconCard.
            if (article.type != 262146 || article.payload == null) {
                // The month sits in the upper 16 bits of value. For example, value 0x00140000
                // gives month 20.
                var month = value shr 16
                var nextIconUrl: String? = null
                val iconUrl: String?
                if (month > 12 && month <= 35) {
                    val number = month - 1
                    iconUrl = String.format(
                        Locale.US,
                        if (number == 12)
                            "https://cdn.example/gcms/FY-Month-by-Month-icons-month%d-1200x1200.png"
                        else
                            "https://cdn.example/gcms/Month-by-Month-icons-month%d-1200x1200.png",
                        Integer.valueOf(number)
                    )
                } else {
                    iconUrl = null
                }
                // Both urls are always assigned, so a month outside the range clears any urls the
                // article already had.
                article.iconUrl = iconUrl
                // The upper bound is exclusive here, so month 35 gets an icon but no next icon.
                // Otherwise the next icon is built from month + 1, which is 21 for month 20.
                if (month > 12 && month < 35) {
                    month++
                    nextIconUrl = android.support.v4.media.c_2.i(
                        month,
                        "https://cdn.example/gcms/Month-by-Month-icons-month", "-1200x1200.png"
                    )
                }
                article.nextIconUrl = nextIconUrl
                return IconCard(article)
            }
            return PayloadCard(article)
        }

        @JvmStatic
        fun obtainViewModel(owner: BaseFragment): BaseContentViewModel {
            val viewModelStore = owner.viewModelStore
            val defaultViewModelProviderFactory = owner.defaultViewModelProviderFactory
            val defaultViewModelCreationExtras = owner.defaultViewModelCreationExtras
            val provider = com.lansano.otpublishers.headless.Internal.Network.f_2(
                viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras
            )
            val modelClass = ContentViewModel::class
            // Local and anonymous classes have no qualified name.
            val qualifiedName = modelClass.qualifiedName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            // The key uses the androidx ViewModelProvider default-key prefix plus the qualified
            // name. This lookup therefore shares the instance kept for ContentViewModel under its
            // default key in the owner's store.
            return provider.t0(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName,
                modelClass
            ) as BaseContentViewModel
        }

        @JvmStatic
        fun getIntQueryParameter(uri: Uri, name: String?, defaultValue: Int): Int {
            val queryParameter = uri.getQueryParameter(name)
            // A missing, empty, non-numeric or out-of-Int-range value yields defaultValue. For
            // example, "n=abc" and "n=99999999999" both do.
            if (!TextUtils.isEmpty(queryParameter)) {
                try {
                    return Integer.parseInt(queryParameter)
                } catch (e: NumberFormatException) {
                    return defaultValue
                }
            }
            return defaultValue
        }

        /** Counts the activities of the given type starting at or after [dateStart]. */
        @JvmStatic
        fun queryActivityStats(context: Context, childId: Long, activityType: Int, dateStart: Long): ActivityStats {
            val selection = FeedingCursorLoader.buildSelection(childId, -1L)
            val where = android.support.v4.media.c_2.q(
                StringBuilder(), selection.first, " AND date_start >=? AND activity_type =?"
            )
            // Argument order must follow the placeholders: the selection's own args first, then
            // date_start, then activity_type.
            val args = LinkedList<String>()
            val selectionArgs = selection.second as Array<String>
            Collections.addAll(args, *selectionArgs)
            args.add(dateStart.toString())
            args.add(activityType.toString())
            val contentResolver: ContentResolver = context.contentResolver
            // count(*) without GROUP BY yields one row even when nothing matches, and
            // MAX(date_start) is then NULL.
            val projection = arrayOf("count(*)", "MAX(date_start)")
            var count = 0
            val cursor: Cursor? = contentResolver.query(
                ActivityContract.CONTENT_URI, projection, where, args.toTypedArray(), null
            )
            // Long.MIN_VALUE is kept only when the provider returns no cursor or an empty one. In
            // that case count stays 0.
            var maxDateStart = Long.MIN_VALUE
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0)
                        maxDateStart = cursor.getLong(1)
                    }
                } finally {
                    // The cursor is closed in finally, so a failing read does not leave it open.
                    cursor.close()
                }
            }
            return ActivityStats(count, maxDateStart)
        }

        @JvmStatic
        fun completedPlanHistoryKey(id: Long, childId: Long): String {
            // The three key functions differ only in prefix and share buildKeySuffix, so a change
            // to the suffix format affects all of them.
            return "ufe_lstcmplpl_h_" + buildKeySuffix(id, childId)
        }

        @JvmStatic
        fun planHistoryKey(id: Long, childId: Long): String {
            return "ufe_lstpl_h_" + buildKeySuffix(id, childId)
        }

        @JvmStatic
        fun lastPositionKey(id: Long, childId: Long): String {
            return "ufe_lstps_" + buildKeySuffix(id, childId)
        }

        @JvmStatic
        fun queryActivityStats(context: Context, childId: Long, activityType: Int, child: Child): ActivityStats {
            // Long.MIN_VALUE marks an unknown birth date. In that case the start of
            // TimePeriod.EMPTY is used as dateStart; otherwise the period runs from birth to now.
            val birthDate = child.birthDate
            val currentTimeMillis = System.currentTimeMillis()
            return queryActivityStats(
                context, childId, activityType,
                (if (birthDate != Long.MIN_VALUE) ChildPeriod(birthDate, currentTimeMillis) else TimePeriod.EMPTY)
                    .periodStart()
            )
        }

        @JvmStatic
        fun isAndroidGetsocknameError(error: AssertionError): Boolean {
            // Both a cause and a message containing "getsockname failed" (case-sensitive) are
            // required. An error without a cause gives false whatever its message.
            if (error.cause != null) {
                val message = error.message
                if (if (message != null) message.contains("getsockname failed", false) else false) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun createDialogArgs(type: Int, context: Context): ArgsBuilder {
            val titleRes: Int
            val messageRes: Int
            // Type 0 selects the first title and message pair. Any other value, not only 1,
            // selects the second.
            if (type == 0) {
                titleRes = 2132017866
                messageRes = 2132017865
            } else {
                titleRes = 2132018113
                messageRes = 2132018112
            }
            val builder = ArgsBuilder(32)
            val args = builder.bundle as Bundle
            args.putInt(ConfirmDialogFragment.ICON_RES, 2131231396)
            val scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The scale type is stored by enum name, so the reader must convert it back with
            // ImageView.ScaleType.valueOf.
            args.putString(ConfirmDialogFragment.ICON_SCALE_TYPE, scaleType.name)
            // Strings are resolved now with the given context, so the bundle carries text, not
            // resource ids. A later locale change does not update them.
            args.putCharSequence(ConfirmDialogFragment.TITLE, context.getString(titleRes))
            args.putCharSequence(ConfirmDialogFragment.MESSAGE, context.getString(messageRes))
            args.putString(ConfirmDialogFragment.NEGATIVE_TEXT, context.getString(android.R.string.cancel))
            args.putString(ConfirmDialogFragment.POSITIVE_TEXT, context.getString(2132017193))
            return builder
        }

        /** Returns a serializer for a built-in parametrized class, or the class's own one. */
        @JvmStatic
        fun parametrizedSerializer(
            kClass: KClass<*>,
            serializers: ArrayList<KSerializer<Any?>>,
            elementClassifierIfArray: () -> Any?
        ): KSerializer<*>? {
            // serializers holds the type-argument serializers in declaration order: element or key
            // at 0, value at 1, third at 2. A shorter list than the class needs throws
            // IndexOutOfBoundsException. Read-only and mutable interfaces, such as List and
            // MutableList, map to the same serializer.
            val serializer: KSerializer<*>? =
                if (kClass == Collection::class || kClass == List::class ||
                    kClass == MutableList::class || kClass == ArrayList::class
                ) {
                    CollectionSerializer(serializers[0], 0)
                } else if (kClass == HashSet::class) {
                    CollectionSerializer(serializers[0], 1)
                } else if (kClass == Set::class || kClass == MutableSet::class || kClass == LinkedHashSet::class) {
                    CollectionSerializer(serializers[0], 2)
                } else if (kClass == HashMap::class) {
                    MapSerializer(serializers[0], serializers[1], 0)
                } else if (kClass == Map::class || kClass == MutableMap::class || kClass == LinkedHashMap::class) {
                    MapSerializer(serializers[0], serializers[1], 1)
                } else if (kClass == Map.Entry::class) {
                    KeyValueSerializer(serializers[0], serializers[1], 0)
                } else if (kClass == Pair::class) {
                    KeyValueSerializer(serializers[0], serializers[1], 1)
                } else if (kClass == Triple::class) {
                    TripleSerializer(serializers[0], serializers[1], serializers[2])
                } else if (kClass.java.isArray) {
                    val elementClass = elementClassifierIfArray() as KClass<Any>
                    ReferenceArraySerializer(elementClass, serializers[0])
                } else {
                    null
                }
            // Only classes not matched above fall back to constructSerializer, which receives all
            // type-argument serializers.
            if (serializer == null) {
                return PlatformSerializers.constructSerializer(kClass, *serializers.toTypedArray())
            }
            return serializer
        }

        @JvmStatic
        fun permitsRequestBody(method: String): Boolean {
            // The comparison is case-sensitive, so "get" returns true. Every method other than
            // exactly GET or HEAD permits a body.
            return method != "GET" && method != "HEAD"
        }

        @JvmStatic
        fun createJwParser(): com.jwplayer.api.b.a.t_2 {
            return com.jwplayer.api.b.a.t_2(
                ModelFactory(10), ModelMapper(10), com.jwplayer.api.b.a.h_2(), UiHelper(10), ModelParser(9)
            )
        }

        @JvmStatic
        fun serializer(module: SerializersModule, type: KType): KSerializer<*> {
            val serializer = SerialKind.serializerByType(module, type, true)
            if (serializer == null) {
                val kClass = PlatformSerializers.kclass(type)
                // serializerNotRegistered is called with the type's class. The throw after it
                // means this function never returns without a serializer.
                PlatformSerializers.serializerNotRegistered(kClass)
                throw NullPointerException()
            }
            return serializer
        }

        @JvmStatic
        fun serializerOrNull(kClass: KClass<*>): KSerializer<*>? {
            val serializer = PlatformSerializers.constructSerializer(kClass)
            // A constructed serializer takes precedence. The built-in map is consulted only when
            // construction returns null.
            if (serializer == null) {
                return (BuiltinSerializers.BUILTIN_SERIALIZERS as Map<*, *>)[kClass] as KSerializer<*>?
            }
            return serializer
        }

        @JvmStatic
        fun serializersForParameters(
            module: SerializersModule,
            typeArguments: List<KType>,
            failOnMissing: Boolean
        ): ArrayList<KSerializer<*>>? {
            // When true, any missing serializer throws through serializer().
            if (failOnMissing) {
                val list = ArrayList<KSerializer<*>>(typeArguments.size)
                for (type in typeArguments) {
                    list.add(serializer(module, type))
                }
                return list
            }
            // When false, the result is all-or-nothing: one missing serializer makes it null,
            // never a partial list. Order always matches typeArguments.
            val list = ArrayList<KSerializer<*>>(typeArguments.size)
            for (type in typeArguments) {
                val serializer = SerialKind.serializerByType(module, type, false)
                if (serializer == null) {
                    return null
                }
                list.add(serializer)
            }
            return list
        }

        @JvmStatic
        @Throws(IOException::class)
        fun sink(socket: Socket): TimeoutSink {
            // The same SocketTimeout goes to the inner sink and to the wrapper, so both act on the
            // one socket.
            val timeout = SocketTimeout(socket)
            val outputStream = socket.getOutputStream()
            val sink = OutputStreamSink(outputStream, timeout)
            return TimeoutSink(timeout, sink)
        }

        @JvmStatic
        fun sink(file: File): OutputStreamSink {
            // false opens the file for truncation, so existing contents are replaced.
            val stream = FileOutputStream(file, false)
            return OutputStreamSink(stream, Timeout())
        }

        @JvmStatic
        fun source(stream: InputStream): InputStreamSource {
            return InputStreamSource(stream, Timeout())
        }

        @JvmStatic
        @Throws(IOException::class)
        fun source(socket: Socket): InputStreamSource {
            // As with the socket sink, one SocketTimeout is shared by the inner source and the
            // wrapper.
            val timeout = SocketTimeout(socket)
            val inputStream = socket.getInputStream()
            val source = InputStreamSource(inputStream, timeout)
            return InputStreamSource(timeout, source)
        }

        /** Maps form rules to validators; without a required rule the validators only apply to non-empty values. */
        @JvmStatic
        fun toValidators(rules: List<FieldType>): Array<ValidationRule> {
            // This loop only checks whether a RequiredRule is present. Its validator is still
            // added in the second loop, in list order.
            var required: FieldType? = null
            for (rule in rules) {
                if (rule is RequiredRule) {
                    required = rule
                    break
                }
            }
            val optional = required == null
            // Validators keep the order of rules. A rule of any kind not listed below throws
            // IllegalArgumentException, so no partial array is returned.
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
                    validator = AddressFieldState(0, rule.message, true)
                }
                validators.add(validator)
            }
            val array = validators.toTypedArray()
            // When optional, the whole array is wrapped in one ConditionalRule, so callers
            // get a single validator. An empty rules list also takes this path and wraps an empty
            // array.
            return if (optional) arrayOf<ValidationRule>(ConditionalRule(ValueCondition(3), *array)) else array
        }

        @JvmStatic
        fun readText(stream: InputStream): String {
            val builder = StringBuilder()
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                    // "\n" is appended after every line, including the last, and the original
                    // terminators are replaced, so "a\r\nb" becomes "a\nb\n". An empty stream
                    // gives "".
                    builder.append("\n")
                }
            } catch (e: IOException) {
                // A read error is not rethrown, and the text read before it is returned.
                e.printStackTrace()
            } finally {
                // Closing the reader also closes stream, so the caller cannot read from it
                // afterwards.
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
            // A missing or non-array "Groups" gives a new empty array that is not attached to
            // json, so adding to it leaves json unchanged.
            return JSONArray()
        }

        @Synchronized
        @JvmStatic
        fun getDatabaseProvider(context: Context): DatabaseProvider {
            // The provider is created once. The context from the first call is the one kept, and
            // later contexts are ignored.
            if (databaseProvider == null) {
                databaseProvider = StandaloneDatabaseProvider(context)
            }
            return databaseProvider!!
        }

        @Synchronized
        @JvmStatic
        fun getMediaFactory(): MediaFactory {
            // The factory is created once, and every later call returns the same instance.
            if (mediaFactory == null) {
                mediaFactory = DefaultMediaFactory()
            }
            return mediaFactory!!
        }

        @JvmStatic
        fun saveUseRtlFlag(context: Context, json: JSONObject?) {
            // Nothing is written unless json has a non-empty "general" object. A missing "useRTL"
            // is stored as false.
            if (!JsonUtils.isNullOrEmpty(json) && json!!.has("general")) {
                val general = json.optJSONObject("general")
                if (!JsonUtils.isNullOrEmpty(general)) {
                    val useRtl = general.optBoolean("useRTL")
                    val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
                    // profileFlag drops to 0 only when the last multi-profile check fails, and
                    // then the default-user file opened at the start is the one written.
                    var profileFlag = 1
                    var preferences: SharedPreferences? = null
                    // When d_2.a is true the flag is stored under "OT_CMP_USE_RTL", otherwise
                    // under "OT_USE_RTL". getUseRtlFlag resolves the file the same way and reads
                    // the matching key, so the two must change together.
                    if (cmpEnabled) {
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
                        if (com.lansano.otpublishers.headless.cmp.d_2.a && profileFlag != 0) {
                            sharedPreferences = preferences
                        } else if (profileFlag != 0) {
                            sharedPreferences = profilePreferences
                        }
                        // apply updates the in-memory values at once and writes to disk
                        // asynchronously, so a read right after this sees the new value.
                        sharedPreferences!!.edit().putBoolean("OT_CMP_USE_RTL", useRtl).apply()
                        OTLogger.c(3, "OTCMP", "setRTLFlag: " + useRtl)
                    } else {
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
                        com.valtator.google.c_2.s(sharedPreferences, "OT_USE_RTL", useRtl)
                    }
                    LogHelper.logFlag(3, "saveUseRTLFlag: ", "OTTemplateUtils", useRtl)
                }
            }
        }

        @JvmStatic
        fun showOnForeground(activity: androidx.fragment.app.FragmentActivity, fragment: BottomSheetDialogFragment) {
            // A destroyed activity is only logged, and the fragment is not shown.
            if (activity.isDestroyed) {
                OTLogger.c(6, "OneTrust", "showUIOnForeground UCP: Activity is destroyed")
                return
            }
            activity.lifecycle.a(LifecycleAction(6, activity, fragment))
        }

        @JvmStatic
        fun applyTextColor(
            holder: com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.j_2,
            property: com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty
        ) {
            // property.descriptionProperty.textAlignment must be set, or the cast throws before
            // any view changes. All nine views get the same color.
            val textColor = property.descriptionProperty.textAlignment as String
            UiHelper.setTextColor(holder.b, textColor)
            UiHelper.setTextColor(holder.f, textColor)
            UiHelper.setTextColor(holder.e, textColor)
            UiHelper.setTextColor(holder.g, textColor)
            UiHelper.setTextColor(holder.d, textColor)
            UiHelper.setTextColor(holder.i, textColor)
            UiHelper.setTextColor(holder.c, textColor)
            UiHelper.setTextColor(holder.h, textColor)
            UiHelper.setTextColor(holder.a, textColor)
        }

        @JvmStatic
        fun logJsonError(prefix: String?, error: JSONException?, level: Int, tag: String?) {
            OTLogger.c(level, tag, StringBuilder(prefix).append(error).toString())
        }

        /** Stores the type of every group and sub-group keyed by its custom group id. */
        @JvmStatic
        fun saveGroupTypes(groups: JSONArray, preferences: SharedPreferences) {
            try {
                // Groups and sub-groups share one flat object, so a duplicate CustomGroupId keeps
                // the type seen last, and a missing id or type becomes "". For example, C1 of type
                // COOKIE with sub-group C2 of type IAB gives {"C1":"COOKIE","C2":"IAB"}.
                val groupTypes = JSONObject()
                for (i in 0 until groups.length()) {
                    groupTypes.put(
                        groups.optJSONObject(i).optString("CustomGroupId"),
                        groups.optJSONObject(i).optString("Type")
                    )
                    // Only one level of SubGroups is read. Deeper nesting is ignored.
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
                // The stored value replaces any earlier one under OT_GROUP_ID_OBJECT.
                preferences.edit().putString("OT_GROUP_ID_OBJECT", groupTypes.toString()).apply()
            } catch (e: JSONException) {
                // On JSONException nothing is stored, and the error is logged at level 6.
                logJsonError("Error while saving groups in template,err: ", e, 6, "OTTemplateUtils")
            }
        }

        /** Closes the first closeable, printing any error. */
        @JvmStatic
        fun closeQuietly(vararg closeables: Closeable?) {
            // Only index 0 is read, so at least one argument is required and an empty call throws
            // ArrayIndexOutOfBoundsException. Closeables after the first stay open, a null first
            // argument is ignored, and only IOException is swallowed.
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
            var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
            )
            val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
            var preferences: SharedPreferences? = null
            var profilePreferences: SharedPreferences? = null
            // Unlike the other resolvers, profileFlag starts at 0 here and is set to 1 on both
            // profile paths.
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
            // When a_2.p holds for a_2.l(context), true is returned without reading the resolved
            // preferences.
            if (com.lansano.otpublishers.headless.Internal.a_2.p(
                    com.lansano.otpublishers.headless.Internal.a_2.l(context)
                )
            ) {
                return true
            }
            // The stored flag defaults to false when absent.
            return sharedPreferences!!.getBoolean("OT_SAVED_TC_STRING_TYPE_DEFAULT", false)
        }

        @JvmStatic
        fun appendCissParam(uri: Uri): Uri {
            // The parameter is appended without removing an existing CISS, so "a?x=1" becomes
            // "a?x=1&CISS=true", and a second call adds a second CISS.
            return uri.buildUpon().appendQueryParameter("CISS", "true").build()
        }

        @JvmStatic
        fun appendLmParam(uri: Uri): Uri {
            // The LM value is the string "1".
            return uri.buildUpon().appendQueryParameter("LM", 1.toString()).build()
        }

        /** Replaces the vendor number placeholder with the active IAB vendor count. */
        @JvmStatic
        fun formatVendorCount(context: Context, text: String?): String? {
            val helper = com.lansano.otpublishers.headless.Internal.Network.f_2(context, 1)
            if (helper.O0() && !com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                val string = (helper.b as com.lansano.otpublishers.headless.Internal.Preferences.c_2).e()
                    .getString("OT_VENDOR_COUNT_FOR_CATEGORIES", "")
                OTLogger.c(3, "IAB2V2Flow", "Getting vendorCountForCategoryString = " + string)
                var vendorCounts: JSONObject? = null
                // An empty or malformed stored string leaves vendorCounts as an empty object, so
                // the count becomes "0" instead of failing.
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
                val activeCount = UiHelper.getActiveVendorCount("activeIabVendorsCount", vendorCounts)
                val count = if (activeCount.length == 0) "0" else activeCount
                // Every occurrence of "[VENDOR_NUMBER]" is replaced, case-sensitively, and null
                // text stays null.
                return if (text != null)
                    text.replace("[VENDOR_NUMBER]", android.support.v4.media.c_2.n("<b>", count, "</b>"), false)
                else
                    null
            }
            // The text is returned unchanged when either check above fails.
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
                    // Terminators are dropped, so "a\nb\n" gives ["a", "b"]. A read error returns
                    // the lines read so far.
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
                if (com.lansano.otpublishers.headless.cmp.d_2.a && profileFlag != 0) {
                    sharedPreferences = profilePreferences
                } else if (profileFlag != 0) {
                    sharedPreferences = preferences
                }
                // A missing key reads as false.
                return sharedPreferences!!.getBoolean("OT_CMP_USE_RTL", false)
            }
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
            return sharedPreferences!!.getBoolean("OT_USE_RTL", false)
        }

        @JvmStatic
        fun buffer(source: Source): BufferedSourceImpl {
            return BufferedSourceImpl(source)
        }

        @JvmStatic
        fun buffer(sink: Sink): BufferedSinkImpl {
            return BufferedSinkImpl(sink)
        }

        @JvmStatic
        fun buildClassSerialDescriptor(
            serialName: String,
            typeParameters: Array<SerialDescriptor>,
            builderAction: (ClassSerialDescriptorBuilder) -> Unit
        ): SerialDescriptorImpl {
            // Blank includes whitespace-only names such as " ".
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            val builder = ClassSerialDescriptorBuilder(serialName)
            builderAction.invoke(builder)
            // The element count is read after builderAction has run, so it counts the elements the
            // action added.
            return SerialDescriptorImpl(
                serialName, StructureKind.CLASS, builder.elementNames.size, typeParameters.toList(), builder
            )
        }

        @JvmStatic
        fun buildSerialDescriptor(
            serialName: String,
            kind: SerialKind,
            typeParameters: Array<SerialDescriptor>,
            builder: (ClassSerialDescriptorBuilder) -> Unit
        ): SerialDescriptorImpl {
            if (serialName.isBlank()) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            // CLASS must go through buildClassSerialDescriptor.
            if (kind == StructureKind.CLASS) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            }
            val descriptorBuilder = ClassSerialDescriptorBuilder(serialName)
            builder.invoke(descriptorBuilder)
            return SerialDescriptorImpl(
                serialName, kind, descriptorBuilder.elementNames.size, typeParameters.toList(), descriptorBuilder
            )
        }

        @JvmStatic
        fun buildKeySuffix(id: Long, childId: Long): String {
            // childId -1 adds nothing, so lastPositionKey(7, -1) gives "ufe_lstps_7". Any other
            // childId appends StringOutline.join(childId, "_") after the id.
            return StringBuilder().append(id)
                .append(if (childId == -1L) "" else StringOutline.join(childId, "_"))
                .toString()
        }

        @Synchronized
        @JvmStatic
        fun getDownloadCache(context: Context): Cache {
            // After the first call the stored instance is returned, so only one SimpleCache from
            // here ever opens the "downloads" folder.
            val cache = downloadCache
            if (cache != null) {
                return cache
            }
            // The root directory is chosen once and kept, even if external storage becomes
            // available later.
            val root = synchronized(AppUtils::class.java) {
                if (downloadDirectory == null) {
                    // getExternalFilesDir returns null when shared storage is unavailable, and the
                    // internal files directory is the fallback.
                    downloadDirectory = context.getExternalFilesDir(null)
                    if (downloadDirectory == null) {
                        downloadDirectory = context.filesDir
                    }
                }
                downloadDirectory
            }
            val file = File(root, "downloads")
            val created = SimpleCache(file, NoOpCacheEvictor(), getDatabaseProvider(context))
            downloadCache = created
            return created
        }

        /** Notifies the pooling container listeners of the view and all its descendants. */
        @JvmStatic
        fun callPoolingContainerOnRelease(view: View) {
            val views = view.allViews.iterator()
            while (views.hasNext()) {
                val child = views.next()
                var holder = child.getTag(2131429051) as PoolingContainerListenerHolder?
                if (holder == null) {
                    holder = PoolingContainerListenerHolder()
                    child.setTag(2131429051, holder)
                }
                val listeners = holder.listeners
                val lastIndex = listeners.lastIndex
                if (-1 < lastIndex) {
                    listeners[lastIndex]!!
                    throw ClassCastException()
                }
            }
        }

        @JvmStatic
        fun checkArgument(condition: Boolean, message: String?) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkNonNegative(value: Int) {
            // Zero passes. Only negative values throw.
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkNotNull(obj: Any?, message: String?) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }
    }
}
