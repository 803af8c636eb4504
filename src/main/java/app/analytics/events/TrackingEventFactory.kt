/*
 * Builds the fields of many different analytics events from one class, chosen by the integer
 * eventType given at construction. Each overridden EventCreator method switches on that same
 * eventType: getContextProviders picks context sources, isValid checks the required inputs,
 * getSchemaUrl names the Iglu schema, and map turns the caller's defaultVars map, plus an optional
 * dataObject, into the event's field map. The four switches must stay in step when a type is added
 * or renumbered, and map for type 8 relies on the presence checks in isValid having passed. The
 * companion's buildInternalParams builds a separate map of internal_ attribution fields from the
 * same kind of input.
 */
package app.analytics.events

import android.content.Context
import android.text.TextUtils
import app.consent2.CommonUtils
import app.contexts.ContextSource
import app.contexts.PlatformContextSource
import app.error.MappingUtils
import app.log.CrashLog
import app.analytics.ClickEventData
import app.registry.CallbackWrapper
import app.tracking.events.EventCreator
import app.tracking4.SnowplowTracker
import app.tracking4.StringUtils2
import app.util3.FormatUtils
import com.zennezo.ui.EntryPoint
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * One creator for many tracking events; [eventType] selects which event's
 * context providers, schema and payload are used.
 */
class TrackingEventFactory(val eventType: Int) : EventCreator() {

    /**
     * Returns a new list on each call. Every type except 11 includes SnowplowTracker's
     * UserContextProvider, and type 11 gets an empty list. The number passed to DelegatingHandler
     * or CallbackWrapper is not always eventType: type 8 passes 3 to DelegatingHandler, and any
     * type outside 0 to 23 falls into else and passes 24.
     */
    override fun getContextProviders(context: Context): ArrayList<ContextSource>? {
        val trackingProviders: ArrayList<ContextSource>

        trackingProviders = when (eventType) {
            0 -> arrayListOf(
                    PlatformContextSource(DelegatingHandler(this, 0)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            1 -> arrayListOf(
                    PlatformContextSource(DelegatingHandler(this, 1)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            2 -> arrayListOf(
                    PlatformContextSource(DelegatingHandler(this, 2)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            // Ad types 3 to 7 carry only the user context, with no PlatformContextSource.
            3, 4, 5, 6, 7 -> arrayListOf(
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            // Type 8 uses DelegatingHandler with index 3, the next one after types 0 to 2.
            8 -> arrayListOf(
                    PlatformContextSource(DelegatingHandler(this, 3)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            9 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 8)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            10 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 9)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            // Type 11, whose schema is app_install, attaches no context at all.
            11 -> arrayListOf()
            12 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 10)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            13 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 13)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            14 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 14)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            15 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 15)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            16 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 16)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            // Only type 17 adds a third provider, UpdatePregnancyProvider, placed before the user
            // context.
            17 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 17)),
                    SnowplowTracker.getProvider(context, "UpdatePregnancyProvider"),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            18 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 18)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            19 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 19)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            20 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 20)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            21 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 21)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            22 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 22)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            23 -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 23)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
            else -> arrayListOf(
                    PlatformContextSource(CallbackWrapper(this, 24)),
                    SnowplowTracker.getProvider(context, "UserContextProvider"))
        }

        return trackingProviders
    }

    /**
     * Only types 2 and 8 have checks. Every other type, including unknown ones, is always valid,
     * and dataObject is never inspected.
     */
    override fun isValid(context: Context, defaultVars: Map<String, Any>, dataObject: Any?): Boolean {
        var valid = false

        when (eventType) {
            2 -> {
                // A targetUrl that is absent, null or empty makes type 2 invalid. A value that is
                // not a CharSequence makes the cast throw ClassCastException instead.
                valid = !TextUtils.isEmpty(defaultVars["targetUrl"] as CharSequence?)
            }
            8 -> {
                val offerId = defaultVars["offer_id"]
                val visible = defaultVars["visible"]
                val sortOrder = defaultVars["sort_order"]
                // Only presence is checked here. map then calls toInt on offer_id and
                // sort_order, so callers must supply numeric strings for both.
                valid = offerId != null && visible != null && sortOrder != null
            }
            else -> {
                valid = true
            }
        }

        return valid
    }

    /**
     * Several types share a schema: 0 to 2 use the standard link_click schema, 3 to 7 one
     * ad-context schema, 9 and 19 profile_update, 15 and 16 registration, 17 and 18
     * pregnancy_update, and 22, 23 and every unknown type element_impression.
     */
    override fun getSchemaUrl(): String {

        return when (eventType) {
            0, 1, 2 -> "iglu:com.snowplowanalytics.snowplow/link_click/jsonschema/1-0-1"
            3, 4, 5, 6, 7 -> "iglu:example.vendor/mobile_adcontext/jsonschema/1-0-0"
            8 -> "iglu:example.vendor/offer_engagement/jsonschema/1-0-0"
            9 -> "iglu:example.vendor/profile_update/jsonschema/1-0-0"
            10 -> "iglu:example.vendor/address_capture/jsonschema/1-0-0"
            11 -> "iglu:example.vendor/app_install/jsonschema/1-0-0"
            12 -> "iglu:example.vendor/baby_routine/jsonschema/1-0-0"
            13 -> "iglu:example.vendor/reaction/jsonschema/1-0-0"
            14 -> "iglu:example.vendor/login/jsonschema/1-0-0"
            15, 16 -> "iglu:example.vendor/registration/jsonschema/1-0-0"
            17, 18 -> "iglu:example.vendor/pregnancy_update/jsonschema/1-0-0"
            19 -> "iglu:example.vendor/profile_update/jsonschema/1-0-0"
            20 -> "iglu:example.vendor/tracker_log/jsonschema/1-0-0"
            21 -> "iglu:example.vendor/article_feedback/jsonschema/1-0-0"
            else -> "iglu:example.vendor/element_impression/jsonschema/1-0-0"
        }
    }

    /**
     * Each branch builds its map from defaultVars, and types 0, 1 and 10 also read dataObject.
     * Most lookups are put as they are, so a key missing from defaultVars usually becomes a null
     * value rather than an absent key.
     */
    override fun map(context: Context, defaultVars: Map<String, Any>, dataObject: Any?): Map<String, Any?> {
        return when (eventType) {
            0 -> {
                val clickEventData = dataObject as ClickEventData?
                val eventVars = HashMap<String, Any?>()
                if (clickEventData != null) {
                    // For example, if safeString yields crib for the name, with list position 2
                    // and item position 5, the id is add_to_registry_crib_2_5.
                    eventVars.put("elementId", String.format(Locale.US, "add_to_registry_%1\$s_%2\$s_%3\$s",
                            StringUtils2.safeString(clickEventData.name),
                            clickEventData.listPosition,
                            clickEventData.itemPosition))
                    eventVars.put("elementContent", clickEventData.content)
                }
                // targetUrl is copied from Clickthrough_URL even when dataObject is null, so a
                // click without ClickEventData still records its destination.
                eventVars.put("targetUrl", defaultVars["Clickthrough_URL"])
                eventVars
            }
            1 -> {
                val clickEventData = dataObject as ClickEventData?
                val eventVars = HashMap<String, Any?>()
                // elementId and elementContent are set only when both ClickEventData and a
                // non-empty Product_displayformat are present.
                if (clickEventData != null && !TextUtils.isEmpty(defaultVars["Product_displayformat"] as CharSequence?)) {
                    val displayFormat = defaultVars["Product_displayformat"] as String
                    val listPosition = clickEventData.listPosition
                    val itemPosition = clickEventData.itemPosition
                    var elementId: Any? = null
                    // Product_roundup gives roundup_product_<list>_<item>, for example
                    // roundup_product_1_3. Carousel gives a prefixed id joined with the name and
                    // product id. Any other format leaves elementId null, but the key is still
                    // put.
                    if (displayFormat != "Product_roundup") {
                        if (displayFormat == "Carousel") {
                            val name = StringUtils2.safeString(clickEventData.name)
                            val productId = StringUtils2.safeString(defaultVars["Product_ID"] as String?)
                            // display type 1 marks a deals carousel
                            val pattern = if (clickEventData.displayType == 1) "roundup_deals_%1\$s_%2\$s" else "roundup_carousel_%1\$s_%2\$s"
                            // With list 1, item 3 and displayType 1, the first piece is
                            // roundup_deals_1_3. FormatUtils.joinKeys then combines it with the
                            // name and Product_ID.
                            elementId = FormatUtils.joinKeys(String.format(Locale.US, pattern, listPosition, itemPosition),
                                    name, productId)
                        }
                    } else {
                        elementId = String.format(Locale.US, "roundup_product_%1\$s_%2\$s", listPosition, itemPosition)
                    }
                    eventVars.put("elementId", elementId)
                    eventVars.put("elementContent", clickEventData.content)
                }
                eventVars.put("targetUrl", defaultVars["Clickthrough_URL"])
                eventVars
            }
            2 -> {
                // The initial capacity of 9 is only a sizing hint, and the HashMap grows if more
                // entries arrive.
                val eventVars = HashMap<String, Any?>(9)
                eventVars.put("elementContent", MappingUtils.copyEntry(defaultVars, "elementId", eventVars, "elementId", "elementContent"))
                eventVars.put("elementTarget", MappingUtils.copyEntry(defaultVars, "targetUrl", eventVars, "targetUrl", "elementTarget"))
                // elementClasses is added only when the string is non-empty. An empty or absent
                // value leaves the key out entirely, so no empty array is stored.
                val rawStyles = defaultVars["elementClasses"] as String?
                if (!TextUtils.isEmpty(rawStyles)) {
                    val whitespace = StringUtils2.WHITESPACE
                    // The class string is split on whitespace, one array element per class name.
                    eventVars.put("elementClasses", rawStyles!!.split(whitespace).toTypedArray())
                }
                eventVars
            }
            // Ad types 3 to 7 each put container and a fixed type string. They differ only in that
            // string and in how screenId, creativeId and lineItemId are filled.
            3 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("container", defaultVars["container"])
                eventVars.put("type", "AdFailed")
                eventVars.put("screenId", MappingUtils.copyEntry(defaultVars, "slot", eventVars, "slot", "screenId"))
                eventVars
            }
            4 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("container", defaultVars["container"])
                eventVars.put("type", "AdReceived")
                // The creativeId key is set only when this copyEntry result is a non-empty string.
                // lineItemId below follows the same rule against its own value, so empty values
                // leave those keys absent.
                if (!TextUtils.isEmpty(MappingUtils.copyEntry(defaultVars, "slot", eventVars, "slot", "creativeId") as CharSequence?)) {
                    eventVars.put("creativeId", defaultVars["creativeId"])
                }
                if (!TextUtils.isEmpty(defaultVars["lineItemId"] as CharSequence?)) {
                    eventVars.put("lineItemId", defaultVars["lineItemId"])
                }
                // Unlike types 3 and 5, screenId here is read straight from defaultVars.
                eventVars.put("screenId", defaultVars["screenId"])
                eventVars
            }
            5 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("container", defaultVars["container"])
                eventVars.put("type", "AdRequest")
                eventVars.put("screenId", MappingUtils.copyEntry(defaultVars, "slot", eventVars, "slot", "screenId"))
                eventVars
            }
            // Same layout and conditions as type 4, with type ImpressionRecorded.
            6 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("container", defaultVars["container"])
                eventVars.put("type", "ImpressionRecorded")
                if (!TextUtils.isEmpty(MappingUtils.copyEntry(defaultVars, "slot", eventVars, "slot", "creativeId") as CharSequence?)) {
                    eventVars.put("creativeId", defaultVars["creativeId"])
                }
                if (!TextUtils.isEmpty(defaultVars["lineItemId"] as CharSequence?)) {
                    eventVars.put("lineItemId", defaultVars["lineItemId"])
                }
                eventVars.put("screenId", defaultVars["screenId"])
                eventVars
            }
            // Same layout and conditions as type 4, with type AdTap.
            7 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("container", defaultVars["container"])
                eventVars.put("type", "AdTap")
                if (!TextUtils.isEmpty(MappingUtils.copyEntry(defaultVars, "slot", eventVars, "slot", "creativeId") as CharSequence?)) {
                    eventVars.put("creativeId", defaultVars["creativeId"])
                }
                if (!TextUtils.isEmpty(defaultVars["lineItemId"] as CharSequence?)) {
                    eventVars.put("lineItemId", defaultVars["lineItemId"])
                }
                eventVars.put("screenId", defaultVars["screenId"])
                eventVars
            }
            8 -> {
                // The two required numbers use !! and toInt, so a missing key throws
                // NullPointerException and a non-numeric string throws NumberFormatException. The
                // as String casts throw ClassCastException for non-String values. Booleans use
                // String?.toBoolean, which gives true only for true in any letter case, and false
                // for null or any other text. offer_version falls back to 2 when absent.
                val pairs = arrayOf<Pair<String, Any?>>(
                        "offer_id" to (defaultVars["offer_id"]!! as String).toInt(),
                        "visible" to (defaultVars["visible"] as String?).toBoolean(),
                        "sort_order" to (defaultVars["sort_order"]!! as String).toInt(),
                        "offer_version" to ((defaultVars["offer_version"] as String?)?.toInt() ?: 2),
                        "opt_in" to (defaultVars["opt_in"] as String?).toBoolean(),
                        "close_tapped" to (defaultVars["close_tapped"] as String?).toBoolean(),
                        "terms_link_tapped" to (defaultVars["terms_link_tapped"] as String?).toBoolean(),
                        "privacy_link_tapped" to (defaultVars["privacy_link_tapped"] as String?).toBoolean(),
                        "client_data_entered" to (defaultVars["client_data_entered"] as String?).toBoolean())

                // linkedMapOf keeps insertion order, so the payload lists fields in the order of
                // pairs above, with the optional ones after them.
                val eventVars = linkedMapOf(*pairs)

                // The optional fields are converted only when present, because the safe call gives
                // null for an absent key. A present but non-numeric scroll_depth_in_view or
                // time_spent_in_view still throws NumberFormatException.
                CommonUtils.putIfNotNull(eventVars, "hide_tapped", (defaultVars["hide_tapped"] as String?)?.toBoolean())
                CommonUtils.putIfNotNull(eventVars, "scroll_depth_in_view", (defaultVars["scroll_depth_in_view"] as String?)?.toInt())
                CommonUtils.putIfNotNull(eventVars, "time_spent_in_view", (defaultVars["time_spent_in_view"] as String?)?.toInt())
                CommonUtils.putIfNotNull(eventVars, "optout_link_tapped", (defaultVars["optout_link_tapped"] as String?)?.toBoolean())
                eventVars
            }
            9 -> {
                val eventVars = HashMap<String, Any?>()
                // Types 9 and 19 share the profile_update schema and differ only in user_ttc: true
                // here, false in 19. user_update_date is the current time formatted by
                // FormatUtils.
                eventVars.put("user_ttc", true)
                eventVars.put("user_update_date", FormatUtils.formatDateTime(System.currentTimeMillis()))
                eventVars
            }
            10 -> {
                val addressCapChoice = dataObject as EntryPoint?
                val eventVars = HashMap<String, Any?>()

                // is_new is true only when dataObject is EntryPoint.REGISTRATION, so null or any
                // other entry point gives false. The next two flags are constants, and a
                // dataObject of another type fails the cast above.
                eventVars["is_new"] = addressCapChoice == EntryPoint.REGISTRATION
                eventVars["full_address_submitted"] = true
                eventVars["phone_number_submitted"] = false
                eventVars
            }
            11 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("locale", MappingUtils.copyEntry(defaultVars, "install_ts", eventVars, "install_ts", "locale"))
                eventVars.put("app_version", MappingUtils.copyEntry(defaultVars, "app_name", eventVars, "app_name", "app_version"))
                // Only build_number is read directly from defaultVars. The other two values are
                // whatever MappingUtils.copyEntry returns.
                eventVars.put("build_number", defaultVars["build_number"])
                eventVars
            }
            12 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("time_of_event", MappingUtils.copyEntry(defaultVars, "routine_type", eventVars, "routine_type", "time_of_event"))
                // details is parsed only when the copyEntry result for action is non-empty. A
                // malformed details string is logged through CrashLog and stored as null, so map
                // still returns a payload with a null details value.
                if (!TextUtils.isEmpty(MappingUtils.copyEntry(defaultVars, "action", eventVars, "action", "details") as CharSequence?)) {
                    val details: JSONObject? = try {
                        JSONObject(defaultVars["details"] as String?)
                    } catch (e: JSONException) {
                        CrashLog.logErrorWithCause("BabyRoutineTapEventCreator", "Failed to build details", e)
                        null
                    }

                    eventVars["details"] = details
                }
                // has_notes is false unless its string is true in any letter case.
                eventVars.put("has_notes", (defaultVars["has_notes"] as String?).toBoolean())
                eventVars
            }
            13 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("page_type", MappingUtils.copyEntry(defaultVars, "reaction_type", eventVars, "reaction_type", "page_type"))
                // page_id is converted to an Int only when present. A non-numeric string throws
                // NumberFormatException, and a non-String value throws ClassCastException.
                if (defaultVars["page_id"] != null) {
                    eventVars["page_id"] = Integer.parseInt(defaultVars["page_id"] as String)
                }
                eventVars
            }
            // Types 14 and 15 return the result of the same call with identical arguments, so
            // their payloads match even though their schemas differ.
            14 -> com.valtator.google.c_2.m("organic", "community_reactions")
            15 -> com.valtator.google.c_2.m("organic", "community_reactions")
            // Type 16 shares the registration schema with 15 but sends an empty, read-only map.
            16 -> emptyMap<String, Any?>()
            17 -> {
                val eventVars = HashMap<String, Any?>()
                // Type 17 reads Preg_id with a capital P, while type 18 reads preg_id. Callers of
                // each type must use that exact key, or updated_preg_id is null.
                eventVars.put("updated_preg_id", defaultVars["Preg_id"] as String?)
                eventVars
            }
            18 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("updated_preg_id", defaultVars["preg_id"] as String?)
                eventVars
            }
            19 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("user_ttc", false)
                eventVars.put("user_update_date", FormatUtils.formatDateTime(System.currentTimeMillis()))
                eventVars
            }
            20 -> {
                val eventVars = HashMap<String, Any?>()
                eventVars.put("time_of_event", MappingUtils.copyEntry(defaultVars, "routine_type", eventVars, "tracker_type", "time_of_event"))
                // Same steps as type 12, except that copyEntry is given tracker_type instead of
                // routine_type, and parse failures are logged under a different tag.
                if (!TextUtils.isEmpty(MappingUtils.copyEntry(defaultVars, "action", eventVars, "action", "details") as CharSequence?)) {
                    val details: JSONObject? = try {
                        JSONObject(defaultVars["details"] as String?)
                    } catch (e: JSONException) {
                        CrashLog.logErrorWithCause("TrackerLogTapEventCreator", "Failed to build details", e)
                        null
                    }

                    eventVars["details"] = details
                }
                eventVars.put("has_notes", (defaultVars["has_notes"] as String?).toBoolean())
                eventVars
            }
            21 -> {
                val eventVars = HashMap<String, Any?>()
                // positive_feedback becomes false when absent. The article id and url are passed
                // through unconverted and may be null.
                eventVars.put("positive_feedback", (defaultVars["positive_feedback"] as String?).toBoolean())
                eventVars.put("cms_article_id", defaultVars["cms_article_id"])
                eventVars.put("url", defaultVars["url"])
                eventVars
            }
            22 -> {
                // Values are passed through unchecked, so missing keys become null entries.
                // linkedMapOf keeps element_id, element_type and element_description in that
                // order.
                val elementId = defaultVars["element_id"]
                val type = defaultVars["element_type"]
                val description = defaultVars["element_description"]

                val pairs = arrayOf(
                        "element_id" to elementId,
                        "element_type" to type,
                        "element_description" to description)

                linkedMapOf(*pairs)
            }
            23 -> {
                // Only element_id comes from the caller. The type and description are fixed values
                // for the feedback prompt.
                val eventVars = HashMap<String, Any?>()
                eventVars["element_id"] = defaultVars["element_id"]
                eventVars["element_type"] = "article_feedback_v1"
                eventVars["element_description"] = "was_this_article_helpful?"
                eventVars
            }
            else -> {
                // Every eventType above 23 or below 0 lands here with fixed banner values.
                // element_description is added to the returned map after the helper call.
                val eventVars = com.valtator.google.c_2.n("element_id", "app_push_opt_in_banner", "element_type",
                        "bottom_banner")
                eventVars.put("element_description", "manage app push notification settings")
                eventVars
            }
        }
    }

    companion object {

        @JvmStatic
        fun buildInternalParams(defaultVars: Map<String, Any>, dataObject: ClickEventData?): HashMap<String, Any?> {
            // The three attribution fields from ClickEventData are added only when dataObject is
            // non-null. internal_tactic and internal_page_id are added in every case.
            val internalParams = HashMap<String, Any?>()

            if (dataObject != null) {
                val displayFormat = defaultVars["Product_displayformat"] as String?
                val goalValue = StringUtils2.safeString(dataObject.source)

                var sourceValue: String? = null

                // displayFormat!! throws NullPointerException when dataObject is present but
                // Product_displayformat is missing. Only Product_roundup and Carousel set
                // sourceValue; for example, Carousel with source home gives product_carousel_home.
                // Any other format leaves it null before safeString.
                when (displayFormat!!) {
                    "Product_roundup" -> sourceValue = String.format(Locale.US, "product_roundup_%1\$s", goalValue)
                    "Carousel" -> sourceValue = String.format(Locale.US, "product_carousel_%1\$s", goalValue)
                }

                internalParams.put("internal_subsource", StringUtils2.safeString(sourceValue))
                internalParams.put("internal_section", StringUtils2.safeString(dataObject.section))
                internalParams.put("internal_page_type", StringUtils2.safeString(dataObject.pageType))
            }

            internalParams.put("internal_tactic", StringUtils2.safeString(defaultVars["Product_name"] as String?))
            internalParams.put("internal_page_id", StringUtils2.safeString(defaultVars["PageID"] as String?))

            return internalParams
        }
    }
}
