/*
 * Reads remote A/B-test configuration from one lazily created AbTestFlags provider and turns its
 * raw values into typed config objects. getProvider builds the provider by reflection under LOCK
 * and attaches it to the Application on first use, and every reader here goes through it. Most
 * JSON readers stream the provider's string with android.util.JsonReader, keep the keys they know,
 * skip the rest and close the reader in finally. On empty or unparsable input they log through
 * CrashLog and return a built-in default, or null for the two MyJournal readers. The other methods
 * pass single provider flags through or compare them.
 */
package com.zennezo.abtest

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import ads2.TextFormatter
import app.ad.webbridge.WebBridgeHelper
import app.breastfeeding.ModeComparator
import app.helpers.AppHelpers
import app.inappmessage.Message
import app.inappmessage.InAppMessageConfig
import app.inappmessage.InAppMessageJsonParser
import app.log.CrashLog
import app.registry.RegistryFeedConfig
import app.registry.RegistryUtils
import app.registry.UrlStates
import app.sync2.ProviderUtils
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.feeding.JournalSymptomRelatedContentConfig
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale

object RemoteConfigReader {
    /**
     * Shared result for an empty template list; because it has length zero, a caller can't change
     * what other callers see.
     */
    @JvmField
    val EMPTY_INT_ARRAY = IntArray(0)

    /**
     * Fallback offers content: a disabled header with null icon, title and description, an empty
     * button label, and no tactic or per-segment overrides.
     */
    @JvmField
    val DEFAULT_CONFIG = OffersScreenContent(
        additionalTactic = null,
        base = HeaderIconUiData(headerIconUrl = null, title = null, description = null, button = "", isEnabled = false),
        pregnancy = null,
        parenting = null,
        ttc = null
    )

    /**
     * Returned by getOffersScreenState outside the US; every such call gets this same instance,
     * with base disabled and no per-segment values.
     */
    @JvmField
    val DEFAULT_OFFERS_STATE = EnabledState(
        base = false,
        pregnancy = null,
        parenting = null,
        ttc = null
    )

    /**
     * Monitor held by getProvider while it checks, creates and attaches the provider, so
     * concurrent first callers wait for a single attached instance.
     */
    @JvmField
    val LOCK = Any()

    /**
     * Reads the top-level "Module" and "DailyDealsCarousel" objects. Either one that is absent is
     * replaced by its AppHelpers default. Any exception while parsing discards both parsed parts
     * and falls through to the all-default result below.
     */
    @JvmStatic
    fun getCommerceModuleContent(context: Context): CommerceModuleContent {
        val json = getProvider(context).homeScreenConfig
        var configData: CommerceModuleContent? = null
        if (!json.isNullOrEmpty()) {
            val reader = JsonReader(StringReader(json))
            try {
                // No null-literal check here, so a JSON null makes beginObject throw; the catch
                // logs it and the defaults are used.
                reader.beginObject()
                var tabConfig: CommerceModule? = null
                var itemListConfig: DailyDeals? = null
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "Module" -> {
                            tabConfig = AppHelpers.parseTabConfig(context, reader)
                        }
                        "DailyDealsCarousel" -> {
                            itemListConfig = AppHelpers.parseItemListConfig(context, reader)
                        }
                        else -> {
                            reader.skipValue()
                        }
                    }
                }
                reader.endObject()
                // Defaults are filled per key, so {"Module":{...}} alone still yields a parsed tab
                // config with the default item list.
                if (tabConfig == null) {
                    tabConfig = AppHelpers.defaultTabConfig(context)
                }
                if (itemListConfig == null) {
                    itemListConfig = AppHelpers.defaultItemListConfig(context)
                }
                configData = CommerceModuleContent(tabConfig, itemListConfig)
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("CommerceModuleContentReader", "Unable to parse content", e)
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        // Reached on an empty string or after a caught exception, so a parse failure logs twice:
        // once with its cause and once here.
        if (configData == null) {
            configData = CommerceModuleContent(
                AppHelpers.defaultTabConfig(context),
                AppHelpers.defaultItemListConfig(context)
            )
            CrashLog.logError("CommerceModuleContentReader", "CommerceModuleContent content is missing or malformed")
        }
        return configData
    }

    /**
     * Maps a comma-separated list of template names to template ids, keeping list order.
     * Surrounding whitespace is trimmed, and empty or unknown names are dropped after logging. An
     * empty or null provider value returns the shared empty array.
     */
    @JvmStatic
    fun getTemplateIds(context: Context): IntArray {
        val json = getProvider(context).forceWebViewArticleTemplates
        if (TextUtils.isEmpty(json)) {
            return EMPTY_INT_ARRAY
        }
        // TextUtils.split keeps empty pieces, so "Sublanding,,Slideshow 2.0" yields three names
        // and the middle empty one is logged as unknown.
        val ids = TextUtils.split(json, ",")
        val result = IntArray(ids.size)
        var index = 0
        for (name in ids) {
            // Trims every character at or below the space, which covers control characters as well
            // as blanks.
            val trimmedName = name.trim { it <= ' ' }
            // Empty and unknown names are logged and dropped
            val templateId = when (trimmedName) {
                "Week By Week" -> 262144
                "Article 2.0" -> 65536
                "Article Video 2.0" -> 131072
                "Slideshow 2.0" -> 196608
                "Sublanding" -> 393216
                "Sublanding 2.0" -> 458752
                "Product Roundup", "Product Roundup 2.0" -> 327680
                else -> {
                    CrashLog.logError(
                        "I9.d",
                        "Unknown template <$trimmedName>"
                    )
                    0
                }
            }
            // 0 marks a dropped name, so only recognised ids advance index and the array stays
            // packed from the start.
            if (templateId != 0) {
                result[index++] = templateId
            }
        }
        // When names were dropped, the array is cut to the filled length; " Article 2.0 ,Bogus"
        // fills 65536 at index 0 and returns a one-element copy.
        if (index < result.size) {
            val dest = IntArray(index)
            System.arraycopy(result, 0, dest, 0, index)
            return dest
        } else {
            return result
        }
    }

    /**
     * Parses IsEnabled and Messages and sorts messages with ModeComparator when there are several.
     * A JSON null, an empty string or any exception gives an enabled config with no messages, and
     * that fallback logs nothing.
     */
    @JvmStatic
    fun getInAppMessageConfig(context: Context): InAppMessageConfig {
        val json = getProvider(context).inAppMessageConfig
        var result: InAppMessageConfig? = null
        if (!json.isNullOrEmpty()) {
            val loggingManager = WebBridgeHelper(6)
            // Created per call and used only while reading this string; the pattern takes a date,
            // hours and minutes, and a numeric zone offset, with US locale rules.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US)
            val reader = JsonReader(StringReader(json))
            try {
                var isEnabled = true
                var messages: MutableList<Message>? = null
                // A top-level null literal leaves result unset, so it takes the default below
                // instead of throwing.
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val name = reader.nextName()
                        if (name == "IsEnabled") {
                            // A missing IsEnabled key keeps the local default of true, matching
                            // the fallback config.
                            isEnabled = ProviderUtils.readBoolean(reader, true)
                        } else if (name == "Messages") {
                            messages = InAppMessageJsonParser.readMessages(reader, format, loggingManager)
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // messages stays null when the key is absent; InAppMessageConfig then receives
                    // null, not an empty list.
                    if (messages != null && !messages.isEmpty() && messages.size > 1) {
                        messages.sortWith(ModeComparator(9))
                    }
                    result = InAppMessageConfig(isEnabled, messages)
                }
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("InAppMessageConfigReader", "Unable to parse content", e)
                // Malformed content falls back to the default config below
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        if (result == null) {
            result = InAppMessageConfig(true, emptyList())
        }
        return result
    }

    /**
     * Every reader in this object calls this, so the first call from any of them creates and
     * attaches the provider. Later calls take LOCK only to read the cached instance.
     */
    @JvmStatic
    fun getProvider(context: Context): AbTestFlags {
        synchronized(LOCK) {
            if (provider == null) {
                // provider is assigned before attach runs, so if that call throws, the
                // instance stays cached and later calls return it without repeating the call. If
                // createProvider throws, provider stays null and the next call tries again.
                provider = createProvider()
                // Expects the application context to be an Application; any other type makes this
                // cast throw after provider is already cached.
                val app = context.applicationContext as Application
                provider!!.attach(app)
                return provider!!
            } else {
                return provider!!
            }
        }
    }

    /**
     * Each flag accessor delegates to the provider, so calling it first triggers creation and
     * attach.
     */
    @JvmStatic
    fun isSetting49Enabled(context: Context): Boolean {
        return getProvider(context).isBannerNativeDesignAdsEnabled
    }

    @JvmStatic
    fun isSetting47Enabled(context: Context): Boolean {
        return getProvider(context).isCommunityPreviewLinkVisible
    }

    /**
     * Reads per-segment widget configs from the "MyJournalMemoryPhotoPrompts" object. Segments
     * that are absent stay null. Unlike most readers here it returns null, not a default, when the
     * string is empty, is a JSON null or fails to parse, so callers must handle null.
     */
    @JvmStatic
    fun getMyJournalMemoryPhotoPrompts(context: Context): MyJournalMemoryPhotoPrompt? {
        val json = getProvider(context).dailyTipConfig
        var result: MyJournalMemoryPhotoPrompt? = null
        if (!json.isNullOrEmpty()) {
            val reader = JsonReader(StringReader(json))
            try {
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject()
                    var pregnancy: WidgetConfig? = null
                    var ttc: WidgetConfig? = null
                    var healing: WidgetConfig? = null
                    var parenting: WidgetConfig? = null
                    while (reader.hasNext()) {
                        // A matching key with a null value goes to the else branch, where
                        // skipValue consumes the null and the segments stay unset.
                        if (reader.nextName() == "MyJournalMemoryPhotoPrompts" &&
                            reader.peek() != JsonToken.NULL
                        ) {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "Healing" -> {
                                        healing = AbTestParser.readWidgetId(reader)
                                    }
                                    "Parenting" -> {
                                        parenting = AbTestParser.readWidgetId(reader)
                                    }
                                    "TTC" -> {
                                        ttc = AbTestParser.readWidgetId(reader)
                                    }
                                    "Pregnancy" -> {
                                        pregnancy = AbTestParser.readWidgetId(reader)
                                    }
                                    else -> {
                                        reader.skipValue()
                                    }
                                }
                            }
                            reader.endObject()
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Constructor order is pregnancy, ttc, healing, parenting, which differs from
                    // the order the keys are matched above.
                    result = MyJournalMemoryPhotoPrompt(pregnancy, ttc, healing, parenting)
                }
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("MyJournalMemoryPhotoPromptReader", "Unable to parse content", e)
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        // Logged but not replaced: a missing or malformed value reaches the caller as null.
        if (result == null) {
            CrashLog.logError("MyJournalMemoryPhotoPromptReader", "MyJournalMemoryPhotoPrompts content is missing or malformed")
        }
        return result
    }

    /**
     * Same shape as getMyJournalMemoryPhotoPrompts, but each segment holds a list of screen
     * widgets read by AbTestParser.readScreenWidgets, and the method returns null on empty or
     * malformed input.
     */
    @JvmStatic
    fun getMyJournalSupportingContent(context: Context): MyJournalSupportingContent? {
        val json = getProvider(context).journalSupportingContentConfig
        var result: MyJournalSupportingContent? = null
        if (!json.isNullOrEmpty()) {
            val reader = JsonReader(StringReader(json))
            try {
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject()
                    var pregnancy: ArrayList<ScreenWidgetConfig>? = null
                    var ttc: ArrayList<ScreenWidgetConfig>? = null
                    var healing: ArrayList<ScreenWidgetConfig>? = null
                    var parenting: ArrayList<ScreenWidgetConfig>? = null
                    while (reader.hasNext()) {
                        if (reader.nextName() == "MyJournalSupportingContent" &&
                            reader.peek() != JsonToken.NULL
                        ) {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "Healing" -> {
                                        healing = AbTestParser.readScreenWidgets(reader)
                                    }
                                    "Parenting" -> {
                                        parenting = AbTestParser.readScreenWidgets(reader)
                                    }
                                    "TTC" -> {
                                        ttc = AbTestParser.readScreenWidgets(reader)
                                    }
                                    "Pregnancy" -> {
                                        pregnancy = AbTestParser.readScreenWidgets(reader)
                                    }
                                    else -> {
                                        reader.skipValue()
                                    }
                                }
                            }
                            reader.endObject()
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // An outer object without "MyJournalSupportingContent" still builds a result,
                    // with all four lists null.
                    result = MyJournalSupportingContent(pregnancy, ttc, healing, parenting)
                }
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("MyJournalSupportingContentReader", "Unable to parse content", e)
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        if (result == null) {
            CrashLog.logError("MyJournalSupportingContentReader", "MyJournalSupportingContent content is missing or malformed")
        }
        return result
    }

    /**
     * Builds a symptom-to-widget map from the "MyJournalSymptomRelatedContent" array plus an
     * optional default widget id. Entries are filtered before insertion. On empty, null or
     * malformed input it logs and returns a config with no symptom mappings.
     */
    @JvmStatic
    fun getJournalSymptomRelatedContentConfig(context: Context): JournalSymptomRelatedContentConfig {
        val json = getProvider(context).journalRelatedContentConfig
        var result: JournalSymptomRelatedContentConfig? = null
        if (!json.isNullOrEmpty()) {
            val reader = JsonReader(StringReader(json))
            try {
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject()
                    // Insertion order follows the array. A repeated id keeps its first position
                    // but takes the later widget: with ids 5, 5 and widgets "a", "b", and assuming
                    // 5 passes isValidSymptomId, the map ends as {5="b"}.
                    val pairs: MutableMap<Int, String> = LinkedHashMap()
                    var defaultWidgetId: String? = null
                    while (reader.hasNext()) {
                        val name = reader.nextName()
                        when (name) {
                            "MyJournalSymptomRelatedContent" -> {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue()
                                } else {
                                    reader.beginArray()
                                    while (reader.hasNext()) {
                                        reader.beginObject()
                                        // An entry without SymptomId keeps 0 and is kept only if
                                        // isValidSymptomId accepts 0.
                                        var symptomId = 0
                                        var widgetId: String? = null
                                        while (reader.hasNext()) {
                                            val name1 = reader.nextName()
                                            if (name1 == "SymptomId") {
                                                symptomId = ProviderUtils.readInt(reader, 0)
                                            } else if (name1 == "WidgetId") {
                                                widgetId = ProviderUtils.readString(reader, null)
                                            } else {
                                                reader.skipValue()
                                            }
                                        }
                                        reader.endObject()
                                        // Entries need both an accepted id and a non-empty widget
                                        // id; the !! is covered by the isEmpty check just above
                                        // it.
                                        if (TextFormatter.isValidSymptomId(symptomId)) {
                                            if (!TextUtils.isEmpty(widgetId)) {
                                                pairs[symptomId] = widgetId!!
                                            }
                                        }
                                    }
                                    reader.endArray()
                                }
                            }
                            "DefaultWidgetId" -> {
                                defaultWidgetId = ProviderUtils.readString(reader, null)
                            }
                            else -> {
                                reader.skipValue()
                            }
                        }
                    }
                    reader.endObject()
                    result = JournalSymptomRelatedContentConfig(defaultWidgetId, pairs)
                }
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("JournalSymptomRelatedContentConfigReader", "Unable to parse content", e)
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        // Any exception in the try is already logged with its cause, so malformed input logs
        // twice.
        if (result == null) {
            result = JournalSymptomRelatedContentConfig("", mapOf())
            CrashLog.logError("JournalSymptomRelatedContentConfigReader",
                    "JournalSymptomRelatedContentConfig content is missing or malformed")
        }
        return result!!
    }

    /**
     * True for every value other than 1, including whatever default the provider reports when the
     * flag is unset.
     */
    @JvmStatic
    fun isNotCategoryOne(context: Context): Boolean {
        return getProvider(context).recommendedContentFeedingTracker != 1
    }

    @JvmStatic
    fun isSetting20Enabled(context: Context): Boolean {
        return getProvider(context).isBannerNativeAdsBannerBackfillEnabled
    }

    /**
     * Reads the "AppWidget" object through AbTestParser.readTacticGroup; if the key appears twice,
     * the last one wins. Only IllegalStateException and IOException are caught, so any other
     * exception from parsing reaches the caller.
     */
    @JvmStatic
    fun getRegistrationAppWidgetContent(context: BaseMenuActivity): AppWidgetContent {
        val json = getProvider(context).notificationsConfig
        var value: AppWidgetContent? = null
        if (!json.isNullOrEmpty()) {
            val reader = JsonReader(StringReader(json))
            try {
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == "AppWidget") {
                        value = AbTestParser.readTacticGroup(reader)
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } catch (e: IllegalStateException) {
                CrashLog.logErrorWithCause(
                    "RegistrationAppWidgetScreenContentReader",
                    "Unable to parse content",
                    e
                )
            } catch (e: IOException) {
                CrashLog.logErrorWithCause(
                    "RegistrationAppWidgetScreenContentReader",
                    "Unable to parse content",
                    e
                )
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        // The default has a disabled base and no variants, so every ValueSupplier getter on it
        // returns that disabled base.
        if (value == null) {
            CrashLog.logError("RegistrationAppWidgetScreenContentReader", "Registration App Widget Instruction screen content is missing or malformed")
            value = AppWidgetContent(
                base = UiData2(false),
                additionalTactic = null,
                pregnancy = null,
                parenting = null,
                ttc = null
            )
        }
        return value
    }

    /**
     * Parses the "EmailCapture" object through AbTestParser.readConsentConfig, which also receives
     * the context. Like the other registration readers it catches only IllegalStateException and
     * IOException, and on failure it builds its default content from string resources.
     */
    @JvmStatic
    fun getRegistrationStagePickerEmailCapture(context: Context): EmailCaptureScreenContent {
        val json = getProvider(context).registrationEmailCaptureScreenStagePickerContent
        var value: EmailCaptureScreenContent? = null
        if (!json.isNullOrEmpty()) {
            val reader = JsonReader(StringReader(json))
            try {
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == "EmailCapture") {
                        value = AbTestParser.readConsentConfig(context, reader)
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } catch (e: IllegalStateException) {
                CrashLog.logErrorWithCause(
                    "RegistrationStagePickerEmailCaptureScreenContentReader",
                    "Unable to parse content",
                    e
                )
            } catch (e: IOException) {
                CrashLog.logErrorWithCause(
                    "RegistrationStagePickerEmailCaptureScreenContentReader",
                    "Unable to parse content",
                    e
                )
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        if (value == null) {
            CrashLog.logError("RegistrationStagePickerEmailCaptureScreenContentReader", "Email Capture screen (Stage Picker) content is missing or malformed")
            // Resources are looked up only on the fallback path, so parsed content never needs
            // them.
            val containerContentDescription = context.getString(2132017713)
            val checkboxAcceptAll = context.getString(2132017712)
            val openSeparateScreenText = context.getString(2132017714)

            value = EmailCaptureScreenContent(
                null,
                containerContentDescription,
                checkboxAcceptAll,
                openSeparateScreenText,
                TextUiData(
                    title = context.getString(2132017718),
                    description = context.getString(2132017715)
                ),
                null,
                null,
                null
            )
        }
        return value
    }

    /**
     * Parses the "Welcome" object with AbTestParser.readTtcCtaBlock. On empty input or a caught
     * parse error it builds default welcome content from string resources, with "stage_picker" as
     * its first value.
     */
    @JvmStatic
    fun getRegistrationStagePickerWelcome(context: Context): WelcomeScreenContent {
        val json = getProvider(context).registrationWelcomeScreenStagePickerContent
        var value: WelcomeScreenContent? = null
        if (!json.isNullOrEmpty()) {
            val reader = JsonReader(StringReader(json))
            try {
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == "Welcome") {
                        value = AbTestParser.readTtcCtaBlock(reader)
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } catch (e: IllegalStateException) {
                CrashLog.logErrorWithCause(
                    "RegistrationStagePickerWelcomeScreenContentReader",
                    "Unable to parse content",
                    e
                )
            } catch (e: IOException) {
                CrashLog.logErrorWithCause(
                    "RegistrationStagePickerWelcomeScreenContentReader",
                    "Unable to parse content",
                    e
                )
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        if (value == null) {
            CrashLog.logError("RegistrationStagePickerWelcomeScreenContentReader", "Welcome screen (Stage Picker) content is missing or malformed")
            val screenLabel = context.getString(2132019494)
            value = WelcomeScreenContent(
                "stage_picker",
                screenLabel,
                context.getString(2132019490),
                context.getString(2132019492),
                context.getString(2132019491),
                context.getString(2132019493)
            )
        }
        return value
    }

    /**
     * Reads the "RegistryBuilderFeed" object's Url and its three registry URL-state groups. The
     * parsed config is used only when Url is non-empty, and Url goes through
     * ParcelWebUriUtils.fixContentUrl. Otherwise, or on any exception, a fixed set of relative
     * registry paths is used.
     */
    @JvmStatic
    fun getRegistryBuilderFeedConfig(context: Context): RegistryFeedConfig {
        val json = getProvider(context).registryBuilderFeedConfig
        var result: RegistryFeedConfig? = null
        // Declared outside the if so it is in scope for closeQuietly in finally; it stays null
        // when the provider value is empty.
        var reader: JsonReader? = null
        if (!json.isNullOrEmpty()) {
            reader = JsonReader(StringReader(json))
            try {
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject()
                    var feedUrl: String? = null
                    var registryHookStates: UrlStates? = null
                    var clickedUnlinkedBackStates: UrlStates? = null
                    var linkedRegistryStates: UrlStates? = null
                    while (reader.hasNext()) {
                        if (reader.nextName() == "RegistryBuilderFeed" &&
                            reader.peek() != JsonToken.NULL
                        ) {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "Url" -> {
                                        feedUrl = ProviderUtils.readString(reader, null)
                                    }
                                    "ClickedNoLinked" -> {
                                        clickedUnlinkedBackStates = RegistryUtils.readRegistry(reader)
                                    }
                                    "Linked" -> {
                                        linkedRegistryStates = RegistryUtils.readRegistry(reader)
                                    }
                                    "NoRegistry" -> {
                                        registryHookStates = RegistryUtils.readRegistry(reader)
                                    }
                                    else -> {
                                        reader.skipValue()
                                    }
                                }
                            }
                            reader.endObject()
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Without a Url, state groups that were parsed are discarded and the full
                    // default below applies.
                    if (!TextUtils.isEmpty(feedUrl)) {
                        result = RegistryFeedConfig(
                            ParcelWebUriUtils.fixContentUrl(feedUrl), registryHookStates,
                            clickedUnlinkedBackStates, linkedRegistryStates
                        )
                    }
                }
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("RegistryBuilderFeedConfigReader", "Unable to parse content", e)
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        // Argument order matches the parsed path: main URL, then the NoRegistry, ClickedNoLinked
        // and Linked groups. The main URL is the same path as the Tri1 no-registry entry.
        if (result == null) {
            CrashLog.logError("RegistryBuilderFeedConfigReader", "RegistryBuilderFeedConfig content is missing or malformed")
            result = RegistryFeedConfig(
                ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/no-registry-preg-tri-1"),
                UrlStates().apply {
                    putUrl("Tri1", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/no-registry-preg-tri-1"))
                    putUrl("Tri2", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/no-registry-preg-tri-2"))
                    putUrl("Tri3", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/no-registry-preg-tri-3"))
                    putUrl("Parent", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/no-registry-parenting"))
                    putUrl("TTC", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/no-registry-ttc"))
                },
                UrlStates().apply {
                    // This group is keyed Preg, Parent and TTC and points all three at the same
                    // path, while the other two groups are keyed Tri1, Tri2, Tri3, Parent and TTC.
                    putUrl("Preg", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/registry-not-linked"))
                    putUrl("Parent", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/registry-not-linked"))
                    putUrl("TTC", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/registry-not-linked"))
                },
                UrlStates().apply {
                    putUrl("Tri1", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/registry-linked-tri-1"))
                    putUrl("Tri2", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/registry-linked-tri-2"))
                    putUrl("Tri3", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/registry-linked-tri-3"))
                    putUrl("Parent", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/registry-linked-parenting"))
                    putUrl("TTC", ParcelWebUriUtils.fixContentUrl("~/baby-products/registry/registry-linked-ttc"))
                }
            )
        }
        return result
    }

    /**
     * Only a US locale reads the remote value; AbTestParser.parseScreenState parses the
     * "LeadgenOffers" entry under its own log tag. Every other locale gets DEFAULT_OFFERS_STATE
     * without touching the provider.
     */
    @JvmStatic
    fun getOffersScreenState(context: Context): EnabledState {
        return if (CommonUtils.isLocaleIn(context, "US")) {
            val json = getProvider(context).offersScreenStagePickerContent
            AbTestParser.parseScreenState(
                "OffersScreenStateReader",
                json,
                "LeadgenOffers",
                ScreenStateFactory(0)
            )
        } else {
            DEFAULT_OFFERS_STATE
        }
    }

    @JvmStatic
    fun isSetting30Enabled(context: Context): Boolean {
        return getProvider(context).isPregnancyRecap2Enabled
    }

    /**
     * Creates FirebaseABProvider through its no-argument constructor by reflection. Each of the
     * four reflective failures is logged and rethrown as IllegalArgumentException. getProvider
     * lets that propagate with provider still null, so the next call tries again.
     */
    @JvmStatic
    fun createProvider(): AbTestFlags {
        try {
            // An exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException and is rethrown in the same way as the others.
            return FirebaseABProvider::class.java.getDeclaredConstructor().newInstance()
        } catch (ie: InstantiationException) {
            CrashLog.logErrorWithCause("ABTests", "newProvider()", ie)
            throw IllegalArgumentException("Can't instantiate class: " + FirebaseABProvider::class.java, ie)
        } catch (iae: IllegalAccessException) {
            CrashLog.logErrorWithCause("ABTests", "newProvider()", iae)
            throw IllegalArgumentException("Can't instantiate class: " + FirebaseABProvider::class.java, iae)
        } catch (ite: InvocationTargetException) {
            CrashLog.logErrorWithCause("ABTests", "newProvider()", ite)
            throw IllegalArgumentException("Can't instantiate class: " + FirebaseABProvider::class.java, ite)
        } catch (nse: NoSuchMethodException) {
            CrashLog.logErrorWithCause("ABTests", "newProvider()", nse)
            throw IllegalArgumentException("Can't instantiate class: " + FirebaseABProvider::class.java, nse)
        }
    }

    /**
     * Public and mutable; getProvider reads and writes it only while holding LOCK, and it attaches
     * only the instance it has just created.
     */
    @JvmField
    var provider: AbTestFlags? = null
}
