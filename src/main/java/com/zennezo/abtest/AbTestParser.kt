/*
 * Turns JSON configuration for A/B-tested screens into typed content objects by streaming through
 * an android.util.JsonReader. Each reader function starts with the reader on one value, consumes
 * exactly that value (object, array or JSON null) and leaves the reader on whatever follows.
 * Composite readers pass the same reader to smaller readers for the nested per-category objects
 * (Pregnancy, Parenting, TTC, and Healing for disclaimers), so these calls must run in the order
 * the JSON arrives. parseScreenState is the only entry point that builds and closes its own reader
 * from a string. The resolve functions then pick one per-category slot out of a ValueSupplier.
 */
package com.zennezo.abtest

import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import app.account.UserState
import app.log.CrashLog
import app.sync2.ProviderUtils
import app.util.ConditionFilter
import com.vungle.ads.internal.util.e_2
import com.zennezo.R
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.ui.ContentCategory
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.io.IOException
import java.io.StringReader
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Holds no mutable state: every function gets its reader as an argument and keeps nothing between
 * calls, which is why readers can nest freely on one JsonReader.
 */
object AbTestParser {

    @JvmField
    val CONSTANT_ONE = e_2(1)

    @JvmField
    val CONSTANT_TWO = e_2(2)

    /**
     * Reads the three hard-stop consent CTA formats, and returns null only for a JSON null.
     */
    @JvmStatic
    fun readHardStopConsent(
        activity: HardStopConsentActivity,
        reader: JsonReader
    ): AbTestValues? {
        // A JSON null must still be consumed with skipValue, or the caller's next nextName or
        // endObject would find the reader stuck on the null; the same guard opens every reader
        // below.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        // String resources are the starting values and are passed as the fallback to readString,
        // so a key that is absent keeps its resource text.
        var withoutCheckboxes = activity.getString(R.string.hard_stop_consent_cta_format)
        var acceptAll = activity.getString(R.string.hard_stop_consent_accept_all_cta_format)
        var accept = activity.getString(R.string.hard_stop_consent_accept_cta_format)
        // Unknown keys go to skipValue because JsonReader refuses nextName while a value is still
        // unread; without this, one extra field would break the whole parse.
        while (reader.hasNext()) {
            when (reader.nextName()) {
                KEY_CONSENT_CTA_NO_CHECKBOXES -> {
                    withoutCheckboxes =
                        ProviderUtils.readString(reader, withoutCheckboxes)
                }

                KEY_CONSENT_ACCEPT_ALL_CTA_FORMAT -> {
                    acceptAll =
                        ProviderUtils.readString(reader, acceptAll)
                }

                KEY_CONSENT_CTA_FORMAT -> {
                    accept = ProviderUtils.readString(reader, accept)
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // The slots are positional: firstValue is the no-checkbox CTA, secondValue the accept-all
        // CTA and thirdValue the plain accept CTA, whatever order the keys come in.
        val values = AbTestValues()
        values.firstValue = withoutCheckboxes
        values.secondValue = acceptAll
        values.thirdValue = accept
        return values
    }

    /**
     * Gives the same all-empty content that readTitleDescription returns for a JSON null.
     */
    @JvmStatic
    fun createEmptyState(): RegOnboardingContent = RegOnboardingContent("", "", "")

    /**
     * Returns the value of [obj] that matches [status], or the result of [opt] for any other category.
     */
    @JvmStatic
    fun resolveByStatus(
        obj: ValueSupplier,
        status: ContentCategory?,
        opt: (ValueSupplier, ContentCategory?) -> Any?
    ): Any? =
        when (status) {
            // The suppliers' slots: pregnancy first, TTC second, parenting third.
            ContentCategory.PREGNANCY -> obj.first
            ContentCategory.TTC -> obj.second
            ContentCategory.PARENTING -> obj.third
            else -> opt(obj, status)
        }

    /**
     * Throws IllegalStateException (from error) for any category other than PREGNANCY, TTC or
     * PARENTING, that is for null.
     */
    @JvmStatic
    fun resolveStatus(obj: ValueSupplier, status: ContentCategory?): Any? =
        resolveByStatus(obj, status) { _, _ -> error("No value") }

    /**
     * Returns the value of [obj] that matches the user [status].
     */
    @JvmStatic
    fun resolveByState(
        obj: ValueSupplier,
        status: UserState
    ): Any? {
        // Any UserState other than PREGNANCY, TRYING_TO_CONCEIVE_MODE, CHILD and CHILD_HARD_STOP
        // reaches this lambda and throws IllegalStateException, so callers must not pass other
        // states.
        val opt: (ValueSupplier, UserState) -> Any? = { _, _ -> error("No value") }
        return when (status) {
            // PREGNANCY maps to the pregnancy slot (first), trying to conceive to the TTC slot
            // (second), and both child states to the parenting slot (third).
            UserState.PREGNANCY -> obj.first

            UserState.TRYING_TO_CONCEIVE_MODE -> obj.second

            UserState.CHILD, UserState.CHILD_HARD_STOP -> obj.third

            else -> opt(obj, status)
        }
    }

    /**
     * Parses the string in reader as a JSON object, looks for the member named rootName and reads
     * it with readEnabledFlags; buildDefaultState is called only when no state results.
     */
    @JvmStatic
    fun parseScreenState(
        logTag: String,
        reader: String?,
        rootName: String,
        buildDefaultState: () -> EnabledState
    ): EnabledState {
        var state: EnabledState? = null
        // A null or empty string skips parsing entirely and goes straight to the default below.
        if (!reader.isNullOrEmpty()) {
            val jsonReader = JsonReader(StringReader(reader))
            try {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // If rootName appears more than once, the last occurrence wins, and a member
                    // whose IsEnabled is missing yields null from readEnabledFlags, which again
                    // leads to the default.
                    if (jsonReader.nextName() == rootName) {
                        state = readEnabledFlags(jsonReader)
                    } else {
                        jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } catch (e: IllegalStateException) {
                CrashLog.logErrorWithCause("ScreenStateReader", "Unable to parse content", e)
            } catch (e: IOException) {
                CrashLog.logErrorWithCause("ScreenStateReader", "Unable to parse content", e)
            } finally {
                // Runs on success and failure alike, so the reader built here never outlives the
                // call.
                CommonUtils.closeQuietly(jsonReader)
            }
        }
        // Covers every path to no state: empty input, a missing root member, a null result or a
        // parse failure before the member was read.
        if (state == null) {
            CrashLog.logError(logTag, "Content is missing or malformed")
            state = buildDefaultState()
        }
        return state
    }

    /**
     * JSON key names, matched case-sensitively; readElapseRule matches the lowercase literal
     * "isEnabled", which does not equal IE.
     */
    private const val TTC_CTA = "TtcCTA"
    private const val PREGNANCY_CTA = "PregnancyCTA"
    private const val PARENTING_CTA = "ParentingCTA"
    private const val AT = "AdditionalTactic"
    private const val IE = "IsEnabled"
    private const val SUBMIT_CTA = "SubmitCTA"
    private const val SKIP_CTA = "SkipCTA"
    private const val PREGNANCY = "Pregnancy"
    private const val PARENTING = "Parenting"
    private const val TTC = "TTC"
    private const val HEALING = "Healing"
    private const val AFTER_SCREEN = "ShowAfterScreen"
    private const val KEY_CONSENT_CTA_NO_CHECKBOXES = "ConsentCTANoCheckboxes"
    private const val KEY_CONSENT_ACCEPT_ALL_CTA_FORMAT = "ConsentAcceptAllCTAFormat"
    private const val KEY_CONSENT_CTA_FORMAT = "ConsentCTAFormat"
    private const val KEY_CONSENT_CTA_OPEN_CONSENT_SCREEN = "ConsentCTAOpenSeparateConsentScreen"

    /**
     * Reads welcome-screen text. No key is required, so any non-null object, even an empty one,
     * gives content whose missing fields are null.
     */
    @JvmStatic
    fun readTtcCtaBlock(reader: JsonReader): WelcomeScreenContent? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var additionalTactic: String? = null
        var title: String? = null
        var description: String? = null
        var pregnancyCta: String? = null
        var parentingCta: String? = null
        var ttcCta: String? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                AT -> {
                    additionalTactic = ProviderUtils.readString(reader, null)
                }

                "Title" -> {
                    title = ProviderUtils.readString(reader, null)
                }

                "Description" -> {
                    description = ProviderUtils.readString(reader, null)
                }

                TTC_CTA -> {
                    ttcCta = ProviderUtils.readString(reader, null)
                }

                PREGNANCY_CTA -> {
                    pregnancyCta = ProviderUtils.readString(reader, null)
                }

                PARENTING_CTA -> {
                    parentingCta = ProviderUtils.readString(reader, null)
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // The constructor takes pregnancy, parenting, ttc in that order, which differs from the
        // order of the when branches; keep the argument order when editing.
        return WelcomeScreenContent(
            additionalTactic,
            title,
            description,
            pregnancyCta,
            parentingCta,
            ttcCta
        )
    }

    /**
     * The generic submit block is built from the top-level IsEnabled, Title, Description and
     * SubmitCTA, and the per-category submit blocks come from readSubmitBlock.
     */
    @JvmStatic
    fun readCtaGroup(reader: JsonReader): BabySizeContent? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var isEnabled = false
        var additionalTactic: String? = null
        var submitGeneric: String? = null
        var title: String? = null
        var description: String? = null
        var submitPregnancy: EnabledUiData? = null
        var submitParenting: EnabledUiData? = null
        var submitTtc: EnabledUiData? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                AT -> additionalTactic = ProviderUtils.readString(reader, null)
                SUBMIT_CTA -> submitGeneric = ProviderUtils.readString(reader, null)
                PARENTING -> submitParenting = readSubmitBlock(reader)
                // IsEnabled is false when absent here; readContinueConfig and readCardConfig use
                // true instead.
                IE -> isEnabled = ProviderUtils.readBoolean(reader, false)
                "Description" -> description =
                    ProviderUtils.readString(reader, null)

                TTC -> submitTtc = readSubmitBlock(reader)
                "Title" -> title = ProviderUtils.readString(reader, null)
                PREGNANCY -> submitPregnancy = readSubmitBlock(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Only a non-empty top-level SubmitCTA makes a result; for example
        // {"Title":"x","Pregnancy":{...}} with no SubmitCTA returns null and the parsed category
        // block is dropped.
        return if (!submitGeneric.isNullOrEmpty()) {
            BabySizeContent(
                additionalTactic,
                EnabledUiData(isEnabled, title, description, submitGeneric),
                submitPregnancy,
                submitParenting,
                submitTtc
            )
        } else {
            null
        }
    }

    /**
     * Reads one skip-style block with title, description, the "Notes" disclaimer and two CTA
     * texts.
     */
    @JvmStatic
    fun readSkipCtaBlock(reader: JsonReader): UiData? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var isEnabled = false
        var title: String? = null
        var description: String? = null
        var disclaimer: String? = null
        var generic1: String? = null
        var generic2: String? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                IE -> {
                    isEnabled = ProviderUtils.readBoolean(reader, false)
                }

                "Title" -> {
                    title = ProviderUtils.readString(reader, null)
                }

                "Description" -> {
                    description = ProviderUtils.readString(reader, null)
                }

                "Notes" -> {
                    disclaimer = ProviderUtils.readString(reader, null)
                }

                SUBMIT_CTA -> generic1 = ProviderUtils.readString(reader, null)
                SKIP_CTA -> generic2 = ProviderUtils.readString(reader, null)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Both CTAs are required: {"SubmitCTA":"Go","SkipCTA":""} returns null, because an empty
        // string fails isNullOrEmpty just as a missing key does.
        return if (!generic1.isNullOrEmpty() && !generic2.isNullOrEmpty()) {
            UiData(isEnabled, title, description, disclaimer, generic1, generic2)
        } else {
            null
        }
    }

    /**
     * Reads one submit block. It is valid only with a non-empty SubmitCTA; title and description
     * stay optional.
     */
    @JvmStatic
    fun readSubmitBlock(reader: JsonReader): EnabledUiData? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var isEnabled = false
        var title: String? = null
        var description: String? = null
        var generic: String? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                SUBMIT_CTA -> {
                    generic = ProviderUtils.readString(reader, null)
                }

                IE -> {
                    isEnabled = ProviderUtils.readBoolean(reader, false)
                }

                "Title" -> {
                    title = ProviderUtils.readString(reader, null)
                }

                "Description" -> {
                    description = ProviderUtils.readString(reader, null)
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return if (!generic.isNullOrEmpty()) {
            EnabledUiData(isEnabled, title, description, generic)
        } else {
            null
        }
    }

    /**
     * Reads a header block with an image, texts and a continue CTA, and returns a result for any
     * non-null object.
     */
    @JvmStatic
    fun readContinueConfig(context: Context, reader: JsonReader): HeaderIconUiData? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()

        // Starts as true and is also passed as readBoolean's fallback, so a block without
        // IsEnabled counts as enabled.
        var isEnabled: Boolean = true
        var imageUrl: String? = null
        var title: String? = null
        var description: String? = null
        var continueCta: String? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "ImageUrl" -> {
                    imageUrl = ProviderUtils.readString(reader, null)
                }

                "Description" -> description =
                    ProviderUtils.readString(reader, null)

                "Title" -> title = ProviderUtils.readString(reader, null)
                "ContinueCTA" -> continueCta =
                    ProviderUtils.readString(reader, null)

                IE -> isEnabled = ProviderUtils.readBoolean(reader, true)
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // The raw image URL goes through toAgoraImageUrl, and a missing ContinueCTA is replaced by
        // the offers-screen CTA resource, so the CTA argument is never the null read from JSON.
        return HeaderIconUiData(
            isEnabled,
            ParcelWebUriUtils.toAgoraImageUrl(imageUrl),
            title,
            description,
            continueCta
                ?: context.getString(R.string.offers_screen_relevant_offers_cta)
        )
    }

    /**
     * Returns a TextUiData for any non-null object; {} gives one with both fields null rather than
     * null.
     */
    @JvmStatic
    fun readTitleDescBlock(reader: JsonReader): TextUiData? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var title: String? = null
        var description: String? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "Title" -> {
                    title = ProviderUtils.readString(reader, null)
                }

                "Description" -> {
                    description = ProviderUtils.readString(reader, null)
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return TextUiData(title, description)
    }

    /**
     * Reads the offers screen: the top-level fields form the generic header, and each category key
     * holds a nested readContinueConfig block.
     */
    @JvmStatic
    fun readCardConfig(context: Context, reader: JsonReader): OffersScreenContent? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()

        var isEnabled: Boolean = true
        var additionalTactic: String? = null
        var imageUrl: String? = null
        var title: String? = null
        var description: String? = null
        var continueCta: String? = null
        var pregnancy: HeaderIconUiData? = null
        var ttc: HeaderIconUiData? = null
        var parenting: HeaderIconUiData? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                AT -> {
                    additionalTactic = ProviderUtils.readString(reader, null)
                }

                // IsEnabled defaults to true, as in readContinueConfig.
                IE -> isEnabled = ProviderUtils.readBoolean(reader, true)
                "ImageUrl" -> {
                    imageUrl = ProviderUtils.readString(reader, null)
                }

                "Description" -> description =
                    ProviderUtils.readString(reader, null)

                "Title" -> title = ProviderUtils.readString(reader, null)
                "ContinueCTA" -> continueCta =
                    ProviderUtils.readString(reader, continueCta)

                // Category blocks are read by readContinueConfig, which applies its own CTA
                // resource fallback inside each block.
                PREGNANCY -> pregnancy = readContinueConfig(context, reader)
                TTC -> ttc = readContinueConfig(context, reader)
                PARENTING -> parenting = readContinueConfig(context, reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // The header is assembled the same way readContinueConfig does it, and the category blocks
        // are passed as pregnancy, parenting, ttc, which is not the order they are declared in.
        return OffersScreenContent(
            additionalTactic, HeaderIconUiData(
                isEnabled, ParcelWebUriUtils.toAgoraImageUrl(imageUrl), title, description,
                continueCta ?: context.getString(R.string.offers_screen_relevant_offers_cta)
            ), pregnancy, parenting, ttc,
        )
    }

    /**
     * Reads the email-capture screen. Its three consent CTA formats start from string resources,
     * and the category texts are read with readTitleDescBlock.
     */
    @JvmStatic
    fun readConsentConfig(context: Context, reader: JsonReader): EmailCaptureScreenContent? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var accept = context.getString(R.string.email_screen_consent_cta_format)
        var acceptAll = context.getString(R.string.email_consent_accept_all_cta_format)
        var acceptSeparate = context.getString(R.string.email_consent_accept_separate_cta_format)
        var additionalTactic: String? = null
        var title: String? = null
        var description: String? = null
        var pregnancy: TextUiData? = null
        var parenting: TextUiData? = null
        var ttc: TextUiData? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                AT -> {
                    additionalTactic = ProviderUtils.readString(reader, null)
                }

                // The resource text passed as fallback lets an absent key keep its default; the
                // result is asserted non-null with !!, so a null from readString throws here.
                KEY_CONSENT_CTA_OPEN_CONSENT_SCREEN ->
                    acceptSeparate =
                        ProviderUtils.readString(reader, acceptSeparate)!!

                KEY_CONSENT_ACCEPT_ALL_CTA_FORMAT -> acceptAll =
                    ProviderUtils.readString(reader, acceptAll)!!

                KEY_CONSENT_CTA_FORMAT -> accept = ProviderUtils.readString(reader, accept)!!
                PREGNANCY -> pregnancy = readTitleDescBlock(reader)
                PARENTING -> parenting = readTitleDescBlock(reader)
                TTC -> ttc = readTitleDescBlock(reader)
                "Title" -> title = ProviderUtils.readString(reader, null)
                "Description" -> description =
                    ProviderUtils.readString(reader, null)

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // The generic text is always a TextUiData built from the top-level Title and Description,
        // even when both are null.
        return EmailCaptureScreenContent(
            additionalTactic, accept, acceptAll, acceptSeparate,
            TextUiData(title, description), pregnancy, parenting, ttc
        )
    }

    /**
     * Never returns null; a JSON null or a missing key gives empty strings, matching
     * createEmptyState.
     */
    @JvmStatic
    fun readTitleDescription(reader: JsonReader): RegOnboardingContent {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return RegOnboardingContent("", "", "")
        }
        reader.beginObject()
        var after: String? = null
        var title: String? = null
        var description: String? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                AFTER_SCREEN -> {
                    after = ProviderUtils.readString(reader, null)
                }

                "Title" -> {
                    title = ProviderUtils.readString(reader, null)
                }

                "Description" -> {
                    description = ProviderUtils.readString(reader, null)
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Each null is turned into an empty string, so callers cannot tell an absent field from
        // one sent as "".
        return RegOnboardingContent(after ?: "", title ?: "", description ?: "")
    }

    /**
     * Returns a list that is never null, empty for a JSON null or an empty array.
     */
    @JvmStatic
    fun readScreenWidgets(reader: JsonReader): ArrayList<ScreenWidgetConfig> {
        val list = ArrayList<ScreenWidgetConfig>()
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return list
        }
        reader.beginArray()
        while (reader.hasNext()) {
            reader.beginObject()
            // -1 and null mark fields that were never read; an entry sent with ScreenId -1 is
            // treated as missing too.
            var screenId = -1
            var widgetId: String? = null
            while (reader.hasNext()) {
                val name = reader.nextName()
                if (name == "ScreenId") {
                    screenId = ProviderUtils.readInt(reader, -1)
                } else if (name == "WidgetId") {
                    widgetId = ProviderUtils.readString(reader, null)
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
            // Incomplete entries are dropped without error: for example
            // [{"ScreenId":3,"WidgetId":"a"},{"ScreenId":4}] yields one config for screen 3.
            if (screenId != -1 && !widgetId.isNullOrEmpty()) {
                list.add(ScreenWidgetConfig(screenId, widgetId))
            }
        }
        reader.endArray()
        return list
    }

    /**
     * A disabled rule yields an empty record; an enabled one needs non-negative hours and sessions.
     */
    @JvmStatic
    fun readElapseRule(reader: JsonReader): AbTestRecord? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var isEnabled = false
        // -1 marks values that were never read, and the enabled check below rejects them.
        var sessions = -1
        var hours = -1L
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (name) {
                "isEnabled" -> {
                    isEnabled = ProviderUtils.readBoolean(reader, false)
                }

                "elapseHours" -> {
                    hours = ProviderUtils.readLong(reader, -1L)
                }

                "elapseSessions" -> {
                    sessions = ProviderUtils.readInt(reader, -1)
                }

                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A disabled rule gives a fresh AbTestRecord without looking at hours or sessions, so a
        // disabled rule with bad numbers still succeeds.
        if (!isEnabled) {
            return AbTestRecord()
        } else if (hours < 0 || sessions < 0) {
            return null
        }
        val rule = AbTestRecord()
        rule.enabled = true
        // Hours become milliseconds: elapseHours 24 gives 86,400,000, and elapseHours 0 with
        // elapseSessions 0 is accepted.
        rule.timestampMillis = TimeUnit.HOURS.toMillis(hours)
        rule.count = sessions
        return rule
    }

    /**
     * Reads the top-level IsEnabled flag and one nested {"IsEnabled": ...} object per category;
     * each category flag stays null when its key is absent.
     */
    @JvmStatic
    fun readEnabledFlags(reader: JsonReader): EnabledState? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        var isEnabled: Boolean? = null
        var pregnancy: Boolean? = null
        var parenting: Boolean? = null
        var ttcEnabled: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                // readNullableBoolean keeps absence distinguishable from false, which the result
                // check below depends on.
                IE -> isEnabled = ProviderUtils.readNullableBoolean(reader)
                PREGNANCY -> pregnancy = readEnabledBoolean(reader)
                PARENTING -> parenting = readEnabledBoolean(reader)
                TTC -> ttcEnabled = readEnabledBoolean(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Without a top-level IsEnabled the whole object counts as missing;
        // {"Pregnancy":{"IsEnabled":true}} alone returns null.
        return if (isEnabled != null) {
            EnabledState(isEnabled, pregnancy, parenting, ttcEnabled)
        } else {
            null
        }
    }

    /**
     * Reads the IsEnabled member of a nested category object, returning null for a JSON null, an
     * object without that key, or a null value.
     */
    @JvmStatic
    fun readEnabledBoolean(reader: JsonReader): Boolean? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        var isEnabled: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (IE == name) {
                isEnabled = ProviderUtils.readNullableBoolean(reader)
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return isEnabled
    }

    /**
     * Reads the generic medical disclaimer from the top-level text and image keys, plus one
     * optional disclaimer for each of the four categories.
     */
    @JvmStatic
    fun readMedicalDisclaimerGroup(reader: JsonReader): SymptomsRelatedContentConfirmation? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var text: String? = null
        var imageUrl: String? = null
        var pregnancy: MedicalDisclaimer? = null
        var parenting: MedicalDisclaimer? = null
        var ttc: MedicalDisclaimer? = null
        var healing: MedicalDisclaimer? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                PREGNANCY -> pregnancy = readMedicalDisclaimer(reader)

                PARENTING -> parenting = readMedicalDisclaimer(reader)
                TTC -> ttc = readMedicalDisclaimer(reader)
                HEALING -> healing = readMedicalDisclaimer(reader)
                "MedicalDisclaimerImageUrl" ->
                    imageUrl = ProviderUtils.readString(reader, null)

                "MedicalDisclaimerText" -> text = ProviderUtils.readString(reader, null)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Top-level text is required: with it missing, null is returned even when category
        // disclaimers were parsed; the image URL may stay null.
        return if (!text.isNullOrEmpty()) {
            SymptomsRelatedContentConfirmation(
                MedicalDisclaimer(imageUrl, text),
                pregnancy,
                parenting,
                ttc,
                healing,
            )
        } else {
            null
        }
    }

    /**
     * Reads one category disclaimer, valid only with non-empty MedicalDisclaimerText.
     */
    @JvmStatic
    fun readMedicalDisclaimer(reader: JsonReader): MedicalDisclaimer? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var text: String? = null
        var imageUrl: String? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (name == "MedicalDisclaimerText") {
                text = ProviderUtils.readString(reader, null)
            } else if (name == "MedicalDisclaimerImageUrl") {
                imageUrl = ProviderUtils.readString(reader, null)
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return if (!text.isNullOrEmpty()) {
            MedicalDisclaimer(imageUrl, text)
        } else {
            null
        }
    }

    /**
     * Returns content for any non-null object; the generic entry only carries the top-level
     * IsEnabled, which is false when absent.
     */
    @JvmStatic
    fun readTacticGroup(reader: JsonReader): AppWidgetContent? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var isEnabled = false
        var additionalTactic: String? = null
        var pregnancy: UiData2? = null
        var parenting: UiData2? = null
        var ttc: UiData2? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                AT -> {
                    additionalTactic = ProviderUtils.readString(reader, null)
                }
                IE -> {
                    isEnabled = ProviderUtils.readBoolean(reader, false)
                }
                PREGNANCY -> pregnancy = readEnabledOnly(reader)
                PARENTING -> parenting = readEnabledOnly(reader)
                TTC -> ttc = readEnabledOnly(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // A category key that is absent leaves its slot null, which differs from a present block
        // whose flag is false.
        return AppWidgetContent(additionalTactic, UiData2(isEnabled), pregnancy, parenting, ttc)
    }

    /**
     * Reads only IsEnabled from a nested object; any non-null object gives a UiData2, so {} yields
     * one with false.
     */
    @JvmStatic
    fun readEnabledOnly(reader: JsonReader): UiData2? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        var isEnabled = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                IE -> {
                    isEnabled = ProviderUtils.readBoolean(reader, false)
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return UiData2(isEnabled)
    }

    /**
     * Reads a single widget reference, and returns null when WidgetId is missing or empty.
     */
    @JvmStatic
    fun readWidgetId(reader: JsonReader): WidgetConfig? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var widgetId: String? = null
        while (reader.hasNext()) {
            if (reader.nextName() == "WidgetId") {
                widgetId = ProviderUtils.readString(reader, null)
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return if (!widgetId.isNullOrEmpty()) {
            WidgetConfig(widgetId)
        } else {
            null
        }
    }

    /**
     * Reads an array of conditions, keeping only those accepted by [filter].
     */
    @JvmStatic
    fun readFilteredList(
        reader: JsonReader,
        filter: ConditionFilter
    ): LinkedList<Condition>? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        // LinkedList keeps conditions in array order; only entries the filter rejects are removed.
        val list = LinkedList<Condition>()
        reader.beginArray()
        while (reader.hasNext()) {
            reader.beginObject()
            // Missing fields stay -1 and are not checked here; the filter sees them as they are,
            // so it is the only gate on incomplete entries.
            var id = -1
            var days = -1
            var sessions = -1
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "Id" -> {
                        id = ProviderUtils.readInt(reader, -1)
                    }

                    "Days" -> {
                        days = ProviderUtils.readInt(reader, -1)
                    }

                    "Sessions" -> {
                        sessions = ProviderUtils.readInt(reader, -1)
                    }

                    else -> {
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()

            // Sessions go to sequence and Days to delay; for example
            // {"Id":2,"Days":7,"Sessions":3} gives id 2, delay 7, sequence 3.
            val condition = Condition()
            condition.id = id
            condition.sequence = sessions
            condition.delay = days

            // Every entry is parsed in full before it is tested, so the reader stays aligned even
            // for conditions that are rejected.
            if (filter.test(condition)) {
                list.add(condition)
            }
        }
        reader.endArray()
        return list
    }

    /**
     * Reads a skip-style screen. The top-level fields form a generic UiData, and each category key
     * holds a nested readSkipCtaBlock block.
     */
    @JvmStatic
    fun readSkipConfig(reader: JsonReader): SkinTonePickerContent? {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        var isEnabled = false
        var title: String? = null
        var description: String? = null
        var notes: String? = null
        var generic1: String? = null
        var generic2: String? = null
        var additionalTactic: String? = null
        var pregnancyEnabledUiData: UiData? = null
        var parentingEnabledUiData: UiData? = null
        var ttcEnabledUiData: UiData? = null
        while (reader.hasNext()) {
            when (reader.nextName()) {
                AT -> additionalTactic = ProviderUtils.readString(reader, null)

                IE -> isEnabled = ProviderUtils.readBoolean(reader, false)

                "Title" -> title = ProviderUtils.readString(reader, null)

                "Description" -> {
                    description = ProviderUtils.readString(reader, null)
                }

                "Notes" ->
                    notes = ProviderUtils.readString(reader, null)

                SUBMIT_CTA -> generic1 = ProviderUtils.readString(reader, null)
                SKIP_CTA -> generic2 = ProviderUtils.readString(reader, null)

                PREGNANCY -> {
                    pregnancyEnabledUiData = readSkipCtaBlock(
                        reader
                    )
                }

                PARENTING -> {
                    parentingEnabledUiData = readSkipCtaBlock(
                        reader
                    )
                }

                TTC -> ttcEnabledUiData = readSkipCtaBlock(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Both top-level CTAs must be non-empty. Category blocks are validated separately in
        // readSkipCtaBlock and may be null even when the top level passes.
        return if (!generic1.isNullOrEmpty() && !generic2.isNullOrEmpty()) {
            SkinTonePickerContent(
                additionalTactic,
                UiData(isEnabled, title, description, notes, generic1, generic2),
                pregnancyEnabledUiData,
                parentingEnabledUiData,
                ttcEnabledUiData,
            )
        } else {
            null
        }
    }

}
