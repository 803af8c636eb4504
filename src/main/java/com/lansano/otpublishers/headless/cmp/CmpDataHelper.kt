/*
 * Reads and writes consent state kept in SharedPreferences and turns it into a JSON request body,
 * formats durations and fetch timings, shows a no-data dialog, and migrates consent records from
 * per-profile legacy preference files into the CMP store. Most storage methods resolve their
 * working store the same way: they open the CMP default-user file, look up the
 * OT_ENABLE_MULTI_PROFILE flag in a PreferenceStore chosen by useCmpDefaultUser, and, when that
 * flag is on, wrap the file in ProfilePreferences for the active profile ID. The mutable
 * useCmpDefaultUser field is shared state that changes every such resolution, the pickValue result
 * and the file getInternalSdkGroupMap reads, so it must be set before these calls.
 * migrateNonCmpData builds on getMigrationStatus, setMigrationStatus and copyStringPref, while
 * getConsentApiInputData builds on parseJsonOrEmpty and isTvMode.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Internal.Preferences.c_2 as PreferenceStore
import com.lansano.otpublishers.headless.Internal.Preferences.a_2 as ProfilePreferences
import com.lansano.otpublishers.headless.Internal.profile.b_2
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import app.consent2.CommonUtils
import app.helpers.AppHelpers
import app.json.JsonMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

object CmpDataHelper {

    /**
     * Selects the store family used below. True takes the multi-profile flag from the
     * ".OT_CMP_DEFAULT_USER" PreferenceStore and wraps profiles in mode 0. False uses
     * "OTT_DEFAULT_USER" and mode 1, and also switches getInternalSdkGroupMap to the OTT file and
     * key. Each call reads it afresh, so set it before calling any method.
     */
    @JvmField
    var useCmpDefaultUser = true

    @JvmField
    var primaryValue = ""

    @JvmField
    var secondaryValue = ""

    /**
     * Returns the Int key while useCmpDefaultUser is true and the String name otherwise, which is
     * why the declared type is Any and callers must check or cast the result; for example
     * pickValue(7, "key") gives 7 under the default setting.
     */
    @JvmStatic
    fun pickValue(cmpKey: Int, nonCMPKeyName: String): Any {
        return if (useCmpDefaultUser) cmpKey else nonCMPKeyName
    }

    /**
     * Formats the retention time duration into a human-readable string.
     *
     * @param durationInSeconds Total duration in seconds.
     * @param vendorDetailData  Data model containing localized duration labels.
     * @return Formatted string representing the duration (e.g., "2 months 15 days").
     */
    @JvmStatic
    fun formatTimeRemaining(durationInSeconds: Long, vendorDetailData: VendorDetailData): String {
        // Zero and negative durations stop here with "0 " plus the plural day label, so the month
        // and day arithmetic below only sees positive values.
        if (durationInSeconds <= 0) return "0 ${vendorDetailData.lifespanDaysText}"

        // Length of one month in seconds used for the split. 2629746 / 86400 is 30.436875 days, so
        // months are counted in this fixed unit rather than as calendar months.
        val seconds: Long = 2629746L
        // Whole months by integer division; for 6,000,000 s this is 2, which leaves 6,000,000 -
        // 5,259,492 = 740,508 s.
        val months = (durationInSeconds / seconds).toInt()
        // Whole days of the leftover seconds: 740,508 / 86400 is 8, giving "2 <months> 8 <days>".
        // The remainder is always below 2629746, so days lies between 0 and 30 and fits an Int.
        val days = ((durationInSeconds % seconds).toInt()) / 86400

        // Declared var because the 30-day branch below replaces it with a count one higher. The
        // singular label is used for exactly one month and the plural label for two or more.
        var monthText =
            when (months) {
                0 -> ""
                1 -> "$months ${vendorDetailData.lifespanMonthText}"
                else -> "$months ${vendorDetailData.lifespanMonthsText}"
            }

        val dayText =
            when {
                // With no leftover days, the day part is dropped when there are months. A duration
                // under one day (for example 3600 s gives 0 months and 0 days) still shows "0
                // <days>".
                days == 0 -> if (monthText.isEmpty()) "0 ${vendorDetailData.lifespanDaysText}" else ""
                days == 1 -> "$days ${vendorDetailData.lifespanDayText}"
                days < 30 -> "$days ${vendorDetailData.lifespanDaysText}"
                // Reached when the leftover is at least 2,592,000 s. For example, 2,600,000 s
                // gives 0 months and 30 days, which is shown as "1 <month>" with an empty day
                // part.
                days == 30 -> {
                    // A full 30 days rounds up to one more month
                    val totalMonths = months + 1
                    monthText =
                        if (totalMonths == 1) {
                            "$totalMonths ${vendorDetailData.lifespanMonthText}"
                        } else {
                            "$totalMonths ${vendorDetailData.lifespanMonthsText}"
                        }
                    ""
                }
                else -> ""
            }

        // Month text comes first, then day text, joined by one space whichever part is empty.
        return "$monthText $dayText"
    }

    /**
     * Builds the JSON request body as a string. interactionType and UserAgent are always set, the
     * consent object is added only when shouldCreateConsentPayload is true, and customDataElements
     * is added when the stored object is non-empty after filtering. Malformed stored consent or
     * vendor JSON, or vendor entries missing the expected fields, raise JSONException out of this
     * method.
     */
    @JvmStatic
    fun getConsentApiInputData(
        context: Context,
        interactionType: String,
        shouldCreateConsentPayload: Boolean
    ): String {
        // Map interaction type to API format
        val mappedInteractionType =
            when (interactionType) {
                "SDKList - Reject All" -> "SDK_LIST_REJECT_ALL"
                "Google Ads - Confirm" -> "GOOGLE_ADS_CONFIRM"
                "Google Ads - OptOut" -> "GOOGLE_ADS_OPTOUT"
                "Banner - Continue Without Accepting" -> "BANNER_CONTINUE_WITHOUT_ACCEPTING"
                "Preference Center - Reject All" -> "PREFERENCE_CENTER_REJECT_ALL"
                "VendorList - Confirm" -> "VENDOR_LIST_CONFIRM"
                "VendorList - Allow All" -> "VENDOR_LIST_ALLOW_ALL"
                "Banner - Close" -> "BANNER_CLOSE"
                "VendorList - Reject All" -> "VENDOR_LIST_REJECT_ALL"
                "SDKList - Allow All" -> "SDK_LIST_ALLOW_ALL"
                "SYNC_PROFILE" -> "SYNC_PROFILE"
                "Banner - Reject All" -> "BANNER_REJECT_ALL"
                "Preference Center - Confirm" -> "PREFERENCE_CENTER_CONFIRM"
                "Banner - Allow All" -> "BANNER_ALLOW_ALL"
                "Preference Center - Allow All" -> "PREFERENCE_CENTER_ALLOW_ALL"
                "SDKList - Confirm" -> "SDK_LIST_CONFIRM"
                else -> interactionType
            }

        // Build the main JSON object
        val json = JSONObject()
        // Sends the label produced by the when above, so "Banner - Allow All" becomes
        // "BANNER_ALLOW_ALL". Any label not in the table is sent unchanged; "SYNC_PROFILE" maps to
        // itself.
        json.put("interactionType", mappedInteractionType)

        // Get app name and version
        val appName =
            try {
                // The app label and versionName are joined as "<label>/<version>"; a null
                // versionName appears as the text null through the string template.
                val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                // Flags 0 asks the package manager for the basic package record only, which is
                // enough for versionName.
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val appVersion = packageInfo.versionName
                "$appName/$appVersion"
            } catch (e: Exception) {
                // Any exception in the lookup, such as the package not being found, leaves the
                // fallback "Unknown App/1.0.0"; the exception message is passed to b_2.w.
                com.lansano.otpublishers.headless.Internal.Helper.b_2.w("Error getting app name and version: ", e.message, "OTCMP")
                "Unknown App/1.0.0"
            }

        // isTvMode resolves its own preference store, so the platform label follows the stored UI
        // mode value for the current profile, not the device hardware.
        val isTvMode = isTvMode(context)
        val platform = if (isTvMode) "Android TV" else "Android"
        val osVersion = Build.VERSION.SDK_INT
        // Keeps only the first space-separated token of the http.agent system property, so
        // "Agent/2.1 (Linux)" gives "Agent/2.1"; "Unknown" is used only when the property is
        // absent. The resulting UserAgent looks like "Name/1.2 Android/34 Agent/2.1", where 34 is
        // Build.VERSION.SDK_INT.
        val userAgent =
            System.getProperty("http.agent")?.split(' ')?.firstOrNull() ?: "Unknown"

        // Create the formatted string
        val formattedString = "$appName $platform/$osVersion $userAgent"

        // Add UserAgent
        json.put("UserAgent", formattedString)

        // Build the consent object from the stored statuses
        if (shouldCreateConsentPayload) {
            // Collects purposesStatus, sdkStatus and three vendor status arrays. purposesStatus is
            // always present, even when empty; the others appear only when they have entries.
            val consent = JSONObject()
            // The active profile ID is read from this CMP default-user file whichever store family
            // useCmpDefaultUser selects.
            val sharedPreferences =
                context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )
            // The multi-profile flag is looked up through b_2.z on the PreferenceStore chosen by
            // useCmpDefaultUser, with false as the first argument.
            val enableMultiProfile =
                com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                    false,
                    (if (useCmpDefaultUser) {
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    } else {
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                    }).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            // Sets the working store. With multi-profile on, ProfilePreferences wraps the CMP file
            // for the active profile, in mode 0 for the CMP default user and mode 1 otherwise.
            // With it off, the CMP file itself is used.
            val preferencesForOperations2: SharedPreferences =
                if (enableMultiProfile && useCmpDefaultUser) {
                    val activeProfileId =
                        sharedPreferences.getString(
                            "OT_ACTIVE_PROFILE_ID",
                            ""
                        )
                    // The active profile ID is logged only on the CMP default-user path, not on
                    // the mode-1 path below.
                    OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                    ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
                } else if (enableMultiProfile) {
                    val activeProfileId =
                        sharedPreferences.getString(
                            "OT_ACTIVE_PROFILE_ID",
                            ""
                        )
                    ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
                } else {
                    sharedPreferences
                }

            // Parse stored consent status data
            val consentStatusMap =
                parseJsonOrEmpty(
                    preferencesForOperations2.getString(
                        "OT_CMP_CONSENT_STATUS_MAP",
                        ""
                    )
                )
            // Both status maps are JSON objects keyed by purpose or group ID. parseJsonOrEmpty
            // turns a missing or empty string into an empty object, so an unset map simply yields
            // no items.
            val liConsentStatusMap =
                parseJsonOrEmpty(
                    preferencesForOperations2.getString(
                        "OT_CMP_LI_STATUS_MAP",
                        ""
                    )
                )

            // Create consentPayload array
            val consentPayloadArray = JSONArray()

            // Process each purpose ID in consent status map
            for (i in 0 until consentStatusMap.length()) {
                // Creates one item per consent key, carrying groupId and status, plus liStatus
                // when the LI map has the same key.
                val consentItem = JSONObject()
                // A key that cannot be read is skipped rather than producing an item without a
                // groupId.
                val groupId =
                    consentStatusMap.names()?.get(i)?.toString()
                        ?: continue
                // Only a stored value of 1 counts as granted. 0, any other number, or a value
                // optInt cannot read as an int gives false.
                val consentStatus = consentStatusMap.optInt(groupId) == 1

                // Create groupId as JSON object
                val groupIdJson = JSONObject()
                groupIdJson.put("groupId", groupId)

                consentItem.put("groupId", groupId)
                consentItem.put("status", consentStatus)

                // Add liStatus if exists
                if (liConsentStatusMap.has(groupId)) {
                    // Legitimate interest follows the same rule: true only for a stored 1.
                    val liStatus = liConsentStatusMap.optInt(groupId) == 1
                    consentItem.put("liStatus", liStatus)
                }

                if (consentItem.length() > 0) {
                    consentPayloadArray.put(consentItem)
                }
            }

            // Check for purposes with legitimate interest but no regular consent
            for (i in 0 until liConsentStatusMap.length()) {
                // Keys that exist only in the LI map become items with groupId and liStatus but no
                // status. For example, consent {"C1":1,"C2":0} and LI {"C2":1,"C3":0} give [{C1,
                // status true}, {C2, status false, liStatus true}, {C3, liStatus false}].
                val liPurposeId =
                    liConsentStatusMap.names()?.get(i)?.toString()
                        ?: continue
                // Keys already emitted by the first loop are skipped, so no groupId appears twice.
                if (!consentStatusMap.has(liPurposeId)) {
                    val consentItem = JSONObject()
                    val liStatus = liConsentStatusMap.optInt(liPurposeId) == 1
                    consentItem.put("groupId", liPurposeId)
                    consentItem.put("liStatus", liStatus)

                    if (consentItem.length() > 0) {
                        consentPayloadArray.put(consentItem)
                    }
                }
            }

            // Add consentPayload inside consent object
            consent.put("purposesStatus", consentPayloadArray)

            // SDK consent array
            val sdkConsentStatusMap =
                parseJsonOrEmpty(
                    preferencesForOperations2.getString(
                        "OT_CMP_SDK_IDS",
                        ""
                    )
                )

            // Create SDK consent array
            val sdkConsentArray = JSONArray()

            // Process each SDK ID in SDK consent status map
            for (i in 0 until sdkConsentStatusMap.length()) {
                // Each SDK ID key becomes {sdkId, status}, with status true only for a stored 1.
                val sdkId = sdkConsentStatusMap.names()?.get(i)?.toString() ?: continue
                val sdkConsentStatus = sdkConsentStatusMap.optInt(sdkId) == 1

                val sdkConsentItem = JSONObject()
                sdkConsentItem.put("sdkId", sdkId)
                sdkConsentItem.put("status", sdkConsentStatus)

                sdkConsentArray.put(sdkConsentItem)
            }

            // Add SDK consent array if not empty
            if (sdkConsentArray.length() > 0) {
                // An empty SDK map leaves sdkStatus out entirely instead of sending an empty
                // array.
                consent.put("sdkStatus", sdkConsentArray)
            }

            // Retrieve the OT_CMP_ACTIVE_VL preference string, which contains the consent data
            // for the Vendor List (VL).
            val vendorListString: String =
                preferencesForOperations2.getString(
                    "OT_CMP_ACTIVE_VL",
                    ""
                ) ?: ""

            // Parse the JSON string into a JSONObject for easier manipulation
            val vendorListJsonObject: JSONObject = parseJsonOrEmpty(vendorListString)

            // Create a JSONArray to hold the vendor consent status objects
            val vendorStatusArray = JSONArray()

            // Iterate over each key (vendorId) in the vendorListJsonObject
            for (i in 0 until vendorListJsonObject.length()) {
                // Retrieve the vendorId as a String from the keys of vendorListJsonObject
                val vendorId = vendorListJsonObject.names()?.get(i).toString()

                // Get the JSON object corresponding to the current vendorId
                val vData = vendorListJsonObject.getJSONObject(vendorId)

                // Create a JSON object to hold the vendor's consent status
                val vendorStatusItem = JSONObject()

                // Each vendor-list value must be a JSON object with integer consentStatus and
                // legIntStatus fields. getJSONObject and getInt throw JSONException when either is
                // missing, which stops the whole body from being built. Both flags are true only
                // for 1.
                vendorStatusItem.put("vId", vendorId) // Add vendorId to the consent item
                vendorStatusItem.put("status", vData.getInt("consentStatus") == 1)
                vendorStatusItem.put("liStatus", vData.getInt("legIntStatus") == 1)

                // Add the consent item to the vendor status array
                vendorStatusArray.put(vendorStatusItem)
            }

            // Add the status array to the consent object if it's not empty
            if (vendorStatusArray.length() > 0) {
                consent.put("iabVendorsStatus", vendorStatusArray)
            }

            // The second vendor list is read the same way, but only its consentStatus field is
            // required.
            val googleListString: String =
                preferencesForOperations2.getString(
                    "OT_CMP_ACTIVE_GOOGLE_VL",
                    ""
                ) ?: ""

            // Parse the JSON string into a JSONObject for easier manipulation
            val googleListJsonObject: JSONObject = parseJsonOrEmpty(googleListString)

            // Create a JSONArray to hold the Google consent status objects
            val googleStatusArray = JSONArray()

            // Iterate over each key (googleId) in the googleListJsonObject
            for (i in 0 until googleListJsonObject.length()) {
                // Retrieve the googleId as a String from the keys of googleListJsonObject
                val googleId = googleListJsonObject.names()?.get(i).toString()

                // Get the JSON object corresponding to the current googleId
                val gData = googleListJsonObject.getJSONObject(googleId)

                // Create a JSON object to hold the Google consent status
                val googleStatusItem = JSONObject()

                googleStatusItem.put("vId", googleId) // Add googleId to the consent item
                googleStatusItem.put("status", gData.getInt("consentStatus") == 1)
                // This list always sends liStatus as false, because no per-entry
                // legitimate-interest field is read from it.
                googleStatusItem.put("liStatus", false) // Default value for legIntStatus

                // Add the consent item to the Google status array
                googleStatusArray.put(googleStatusItem)
            }

            // Add the status array to the consent object if it's not empty
            if (googleStatusArray.length() > 0) {
                // googleVendorsStatus appears only when that list had at least one entry.
                consent.put("googleVendorsStatus", googleStatusArray)
            }

            // Entries of the general vendor list are judged by their toggleStatus field instead of
            // consentStatus.
            val activeGeneralVl = "OT_CMP_ACTIVE_GENERAL_VL"
            val generalListString: String =
                preferencesForOperations2.getString(
                    activeGeneralVl,
                    ""
                ) ?: ""

            // Parse the JSON string into a JSONObject for easier manipulation
            val generalListJsonObject: JSONObject = parseJsonOrEmpty(generalListString)

            // Create a JSONArray to hold the general vendor status objects
            val generalStatusArray = JSONArray()

            // Iterate over each key (generalId) in the generalListJsonObject
            for (i in 0 until generalListJsonObject.length()) {
                // Retrieve the generalId as a String from the keys of generalListJsonObject
                val generalId = generalListJsonObject.names()?.get(i).toString()

                // Get the JSON object corresponding to the current generalId
                val genData = generalListJsonObject.getJSONObject(generalId)

                // Create a JSON object to hold the general vendor status
                val generalStatusItem = JSONObject()

                generalStatusItem.put("vId", generalId) // Add generalId to the status item
                // Unlike the other lists, any toggleStatus of 1 or more counts as on: 2 gives true
                // and 0 gives false. A missing field throws JSONException.
                generalStatusItem.put("status", genData.getInt("toggleStatus") >= 1)
                generalStatusItem.put("liStatus", false) // Default value for legIntStatus

                // Add the general status item to the general status array
                generalStatusArray.put(generalStatusItem)
            }

            // Add the general status array to the consent object if it's not empty
            if (generalStatusArray.length() > 0) {
                consent.put("generalVendorsStatus", generalStatusArray)
            }

            // The consent object is attached only inside this branch, so a call with
            // shouldCreateConsentPayload false sends no consent key at all.
            json.put("consent", consent)
        }

        // Get preferences
        val sharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        // The store is resolved again here, outside the consent branch, because customDataElements
        // is read on every call.
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val preferencesForOperations2: SharedPreferences =
            if (enableMultiProfile && useCmpDefaultUser) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
            } else if (enableMultiProfile) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
            } else {
                sharedPreferences
            }

        // Parse customDataElements from preferences
        val customDataElementsString =
            preferencesForOperations2.getString(
                "OT_DS_DATA_ELEMENT_OBJECT",
                ""
            )
        // Stays null when the stored string is missing, empty or not valid JSON, and in each of
        // those cases customDataElements is left out of the body.
        var customDataElements: JSONObject? = null

        if (!customDataElementsString.isNullOrEmpty()) {
            try {
                customDataElements = JSONObject(customDataElementsString)

                // InteractionType and Country are removed from the custom elements before they are
                // attached; all other keys pass through as stored.
                if (customDataElements.has("InteractionType")) {
                    customDataElements.remove("InteractionType")
                }
                if (customDataElements.has("Country")) {
                    customDataElements.remove("Country")
                }
            } catch (e: JSONException) {
                // Parse errors are passed to b_2.w and swallowed, so bad custom data does not stop
                // the body from being returned.
                com.lansano.otpublishers.headless.Internal.Helper.b_2.w("Error parsing customDataElements JSON: ", e.message, "OTCMP")
            }
        }

        // Add customDataElements if not empty
        if (customDataElements != null && customDataElements.length() > 0) {
            // Attached only when something remains after the removals. For example,
            // {"Country":"X"} becomes empty and is omitted.
            json.put("customDataElements", customDataElements)
        }

        // The full body, consent states included, is passed to OTLogger before it is returned.
        OTLogger.log(3, "OTCMP", "getConsentApiInputData: $json")
        return json.toString()
    }

    // Helper method to handle null or empty JSON data
    @JvmStatic
    @Throws(JSONException::class)
    fun parseJsonOrEmpty(jsonString: String?): JSONObject {
        // A null or empty string yields a new empty object. Any other text must be valid JSON, or
        // JSONException is thrown; getConsentApiInputData does not catch it.
        return if (jsonString.isNullOrEmpty()) JSONObject() else JSONObject(jsonString)
    }

    @JvmStatic
    fun getEnvironmentUrl(
        environment: String,
        url: String
    ): String {
        // Only "dev" and "qa", compared ignoring case, change the URL. An empty or any other
        // environment returns the URL as given.
        if (environment.isEmpty() || (!environment.equals("dev", ignoreCase = true) && !environment.equals(
                "qa",
                ignoreCase = true
            ))
        ) {
            return url
        }

        return url.replace(".io", ".dev", ignoreCase = true)
    }

    @JvmStatic
    fun logFetchTime(fetchType: Int, fetchEndTime: Long, fetchStartTime: Long) {
        // Elapsed milliseconds. This assumes fetchEndTime is not earlier than fetchStartTime.
        val totalTimeTaken = fetchEndTime - fetchStartTime
        // Splits the time into whole seconds by truncation plus the leftover milliseconds, printed
        // with %03d padding. 2345 ms logs "2.345 s" and 1005 ms logs "1.005 s".
        val seconds = TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)
        val milliseconds = totalTimeTaken % 1000

        // Create the formatted message
        val logMessage =
            String.format(
                "%s %d.%03d s",
                when (fetchType) {
                    // fetchType 10, 11 and 12 select the banner, PC and vendor labels; any other
                    // value uses the all-network-calls label.
                    10 -> {
                        "Time taken for Banner data fetch: "
                    }
                    11 -> {
                        "Time taken for PC data fetch: "
                    }
                    12 -> {
                        "Time taken for Vendor data fetch: "
                    }
                    else -> "Time taken for OT SDK CMP all network calls: "
                },
                seconds,
                milliseconds
            )
        // Send the message to OTLogger
        OTLogger.log(3, "OTCMP", logMessage)
    }

    /**
     * Stores migrationStatus under OT_CMP_MIGRATION_STATUS in the same kind of resolved store that
     * getMigrationStatus reads. Both calls must run with the same useCmpDefaultUser value and
     * active profile to see the same value.
     */
    @JvmStatic
    fun setMigrationStatus(
        migrationStatus: Int,
        context: Context
    ) {
        val sharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val preferencesForOperations2: SharedPreferences =
            if (enableMultiProfile && useCmpDefaultUser) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
            } else if (enableMultiProfile) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
            } else {
                sharedPreferences
            }

        val editor = preferencesForOperations2.edit()
        // apply() updates the in-memory preferences at once and writes to disk asynchronously,
        // without reporting a failed write.
        editor.putInt("OT_CMP_MIGRATION_STATUS", migrationStatus).apply()
    }

    /**
     * Shows a cancelable alert titled "No Data Found". Pressing Dismiss also dismisses the given
     * bottom sheet. A null sheet, or cancelling with back or an outside tap, leaves any sheet
     * open. The context must be able to host an AppCompat dialog.
     */
    @JvmStatic
    fun showNoDataDialog(context: Context, bottomSheetDialog: BottomSheetDialogFragment?) {
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle("No Data Found")
            .setMessage("Unable to render UI as data was not fetched successfully. Please try after some time.")
            .setCancelable(true)
            .setPositiveButton("Dismiss") { _, _ ->
                bottomSheetDialog?.dismiss()
            }
            .show()
    }

    /**
     * Resolves the working store like the other accessors, then passes it, the key
     * OT_CMP_OFFLINE_DATA_FLAG and hasOfflineData to c_2.s.
     */
    @JvmStatic
    fun setOfflineDataFlag(context: Context, hasOfflineData: Boolean) {
        val sharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val preferencesForOperations2: SharedPreferences =
            if (enableMultiProfile && useCmpDefaultUser) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
            } else if (enableMultiProfile) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
            } else {
                sharedPreferences
            }
        com.valtator.google.c_2.s(
            preferencesForOperations2,
            "OT_CMP_OFFLINE_DATA_FLAG",
            hasOfflineData
        )
    }

    /**
     * Reads OTT_LOAD_OFFLINE_DATA from the resolved store and returns false when that key was
     * never written.
     */
    @JvmStatic
    fun isOfflineDataEnabled(context: Context): Boolean {
        val sharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val preferencesForOperations2: SharedPreferences =
            if (enableMultiProfile && useCmpDefaultUser) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
            } else if (enableMultiProfile) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
            } else {
                sharedPreferences
            }
        return preferencesForOperations2.getBoolean("OTT_LOAD_OFFLINE_DATA", false)
    }

    // Returns true when the PC data has to be fetched
    @JvmStatic
    fun hasValidPcData(context: Context): Boolean {
        // Checks three things in order: the stored OT_CMP_PC_DATA_FETCH_REQUIRED flag, then
        // whether the stored status maps parse, then whether OT_CMP_PC_DATA is empty. The flag
        // defaults to true, so a store that never saved it returns true. Only a false flag plus
        // non-empty PC data returns false.
        val cmpSharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        val enableMultiProfilesdk =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val cmpPreferencesForOperations: SharedPreferences =
            if (enableMultiProfilesdk && useCmpDefaultUser) {
                val activeProfileIdsdk =
                    cmpSharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(
                    3,
                    "OTCMP",
                    "activeprofileId = $activeProfileIdsdk"
                )
                ProfilePreferences(context, cmpSharedPreferences, activeProfileIdsdk, 0)
            } else if (enableMultiProfilesdk) {
                val activeProfileIdsdk =
                    cmpSharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, cmpSharedPreferences, activeProfileIdsdk, 1)
            } else {
                cmpSharedPreferences
            }

        // Check if consent data needs to be fetched
        val needsConsentFetch = cmpPreferencesForOperations.getBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true)
        // Returns before any JSON is touched, so a pending fetch is reported even when the stored
        // data would not parse.
        if (needsConsentFetch) {
            return true
        }

        // Get all necessary preferences
        val sharedPreferences =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.j(
                context,
                "ctx",
                context,
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                0
            )
        // This second resolution uses the store returned by b_2.j as its base instead of a direct
        // getSharedPreferences call. The multi-profile flag lookup is the same as above.
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val preferencesForOperations2: SharedPreferences =
            if (enableMultiProfile && useCmpDefaultUser) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
            } else if (enableMultiProfile) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
            } else {
                sharedPreferences
            }
        // Both maps are read with a null default, so an unset key skips the parse checks below.
        val purposeStatusMap = preferencesForOperations2.getString("OT_CMP_CONSENT_STATUS_MAP", null)
        val legitStatusMap = preferencesForOperations2.getString("OT_CMP_LI_STATUS_MAP", null)

        // Stored maps are parsed only to make sure they hold valid JSON
        if (!purposeStatusMap.isNullOrEmpty()) {
            // The parsed objects are discarded. Invalid JSON in either map throws JSONException
            // out of this method instead of returning a value.
            JSONObject(purposeStatusMap)
        }
        if (!legitStatusMap.isNullOrEmpty()) {
            JSONObject(legitStatusMap)
        }

        // Check if PC data exists
        val pcDataString = preferencesForOperations2.getString("OT_CMP_PC_DATA", "")
        // Missing or empty PC data becomes an empty object. Non-empty text that is not valid JSON
        // throws JSONException.
        val pcData = if (pcDataString.isNullOrEmpty()) JSONObject() else JSONObject(pcDataString)
        val isPcDataEmpty = JsonMapper.isEmptyObject(pcData)
        // Returns false only when JsonMapper.isEmptyObject reports the stored PC data as
        // non-empty; otherwise the method falls through to true.
        if (!isPcDataEmpty) {
            return false
        }

        return true
    }

    /**
     * Reads OT_UI_MODE_TYPE as an int from the resolved store. Only a stored 101 gives true, and
     * the default of 102 makes a missing key false.
     */
    @JvmStatic
    fun isTvMode(context: Context): Boolean {
        val sharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val preferencesForOperations2: SharedPreferences =
            if (enableMultiProfile && useCmpDefaultUser) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
            } else if (enableMultiProfile) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
            } else {
                sharedPreferences
            }
        return preferencesForOperations2.getInt(
            "OT_UI_MODE_TYPE",
            102
        ) == 101
    }

    /**
     * Returns the stored OT_CMP_LAST_CONSENTED_DATE as epoch milliseconds, or 0 when it is
     * missing, empty or cannot be parsed.
     */
    @JvmStatic
    fun getLastConsentedDate(context: Context): Long {
        val sharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val preferencesForOperations2: SharedPreferences =
            if (enableMultiProfile && useCmpDefaultUser) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
            } else if (enableMultiProfile) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
            } else {
                sharedPreferences
            }
        val lastConsentedDateString =
            preferencesForOperations2.getString(
                "OT_CMP_LAST_CONSENTED_DATE",
                ""
            ) ?: ""
        return try {
            if (lastConsentedDateString.isNotEmpty()) {
                // The trailing 'Z' is quoted, so it matches only a literal letter, and the time is
                // interpreted in the device's default time zone rather than as UTC. Locale.ENGLISH
                // keeps parsing independent of the device language.
                val dateFormat =
                    SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        Locale.ENGLISH
                    )
                // A null result from parse() is also turned into 0.
                dateFormat.parse(lastConsentedDateString)?.time ?: 0L
            } else {
                0L
            }
        } catch (e: Exception) {
            // Any exception, including a ParseException for text outside the pattern, gives 0.
            // That is the same value as no stored date, so callers cannot tell the two cases
            // apart.
            0L
        }
    }

    /**
     * Copies one string key into destEditor only when the source holds a non-empty value. An empty
     * or missing value leaves the destination unchanged rather than clearing it. The caller must
     * apply or commit the editor.
     */
    @JvmStatic
    fun copyStringPref(
        sourcePrefs: SharedPreferences,
        destEditor: SharedPreferences.Editor,
        key: String
    ) {
        val value = sourcePrefs.getString(key, "") ?: ""
        if (value.isNotEmpty()) {
            destEditor.putString(key, value)
        }
    }

    /**
     * Branches on useCmpDefaultUser. True reads OT_CMP_INTERNAL_SDK_GROUP_MAP through the CMP
     * default-user file; false reads OTT_INTERNAL_SDK_GROUP_MAP through the
     * "...preferenceOTT_DEFAULT_USER" file. A key that was never set gives an empty string.
     */
    @JvmStatic
    fun getInternalSdkGroupMap(context: Context): String {
        if (useCmpDefaultUser) {
            val sharedPreferences =
                context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )
            val enableMultiProfile =
                com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                    false,
                    (if (useCmpDefaultUser) {
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    } else {
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                    }).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            val preferencesForOperations2: SharedPreferences =
                if (enableMultiProfile && useCmpDefaultUser) {
                    val activeProfileId =
                        sharedPreferences.getString(
                            "OT_ACTIVE_PROFILE_ID",
                            ""
                        )
                    OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                    ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
                } else if (enableMultiProfile) {
                    val activeProfileId =
                        sharedPreferences.getString(
                            "OT_ACTIVE_PROFILE_ID",
                            ""
                        )
                    ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
                } else {
                    sharedPreferences
                }
            return preferencesForOperations2.getString(
                "OT_CMP_INTERNAL_SDK_GROUP_MAP",
                ""
            ).toString()
        } else {
            // In this branch useCmpDefaultUser is false, so the flag comes from the
            // OTT_DEFAULT_USER store, and only the mode-1 ProfilePreferences or the plain file can
            // be chosen. The active profile ID is read from this OTT file.
            val sharedPreferences =
                context.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )
            val enableMultiProfile =
                com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                    false,
                    (if (useCmpDefaultUser) {
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    } else {
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                    }).getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            val preferencesForOperations2: SharedPreferences =
                if (enableMultiProfile && useCmpDefaultUser) {
                    val activeProfileId =
                        sharedPreferences.getString(
                            "OT_ACTIVE_PROFILE_ID",
                            ""
                        )
                    OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                    ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
                } else if (enableMultiProfile) {
                    val activeProfileId =
                        sharedPreferences.getString(
                            "OT_ACTIVE_PROFILE_ID",
                            ""
                        )
                    ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
                } else {
                    sharedPreferences
                }
            return preferencesForOperations2.getString(
                "OTT_INTERNAL_SDK_GROUP_MAP",
                ""
            ).toString()
        }
    }

    /**
     * Returns -1 when no status has been stored in the resolved store; migrateNonCmpData writes
     * status 2 only when it sees this -1.
     */
    @JvmStatic
    fun getMigrationStatus(context: Context): Int {
        val sharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                false,
                (if (useCmpDefaultUser) {
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                } else {
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                }).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        val preferencesForOperations2: SharedPreferences =
            if (enableMultiProfile && useCmpDefaultUser) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeProfileId")
                ProfilePreferences(context, sharedPreferences, activeProfileId, 0)
            } else if (enableMultiProfile) {
                val activeProfileId =
                    sharedPreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                ProfilePreferences(context, sharedPreferences, activeProfileId, 1)
            } else {
                sharedPreferences
            }
        return preferencesForOperations2.getInt("OT_CMP_MIGRATION_STATUS", -1)
    }

    /**
     * Copies legacy SDK data into the CMP store. It turns on the multi-profile flag, sets
     * migration status 2 if none exists, copies global settings from the OTT default-user file,
     * migrates each listed profile that has a positive last-consent time, and then raises the
     * status to 5. Invalid JSON in the profile ID map throws JSONException out of this method;
     * per-profile failures are passed to b_2.w and skipped.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun migrateNonCmpData(context: Context) {
        OTLogger.log(4, "OTCMP", "Migrating Non cmp data to CMP data")

        val preferenceStore =
            if (useCmpDefaultUser) {
                PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
            } else {
                PreferenceStore(context, "OTT_DEFAULT_USER", 0)
            }
        val sharedPreferences = preferenceStore.getPreferences()
        val enableMultiProfile =
            com.lansano.otpublishers.headless.Internal.Helper.b_2.z(false, sharedPreferences, "OT_ENABLE_MULTI_PROFILE")
        // When the flag is off it is stored as the string "true", the same form that the profile
        // loop below reads back with parseBoolean.
        if (!enableMultiProfile) {
            OTLogger.log(
                3,
                "multiProfileEnabled",
                "migrateActiveUserData flow ,calling enableMultiProfile."
            )

            OTLogger.log(3, "multiProfileEnabled", "enableMultiProfile called.")
            preferenceStore.getPreferences()
                .edit()
                .putString("OT_ENABLE_MULTI_PROFILE", java.lang.Boolean.TRUE.toString())
                .apply()
        }
        // Status 2 is written only when no status exists, so running this again does not lower a
        // status that was already raised to 5.
        if (getMigrationStatus(context) == -1) {
            setMigrationStatus(2, context)
        }

        // Get necessary preferences
        val sdkpreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        // Global settings go straight into the plain CMP default-user file, not into a
        // profile-wrapped store.
        val cmpDefaultSharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        var existinguserdataPreferences: SharedPreferences

        // Load and validate multi-profile ID mapping
        val multiProfilePrefKey = sdkpreferences.getString("OT_MULTI_PROFILE_ID_MAP", null)

        // When the OTT file has no profile ID map, or the array is empty, only the flag and status
        // steps above take effect, and the status is not raised to 5.
        if (!OTUtils.isNullOrEmpty(multiProfilePrefKey)) {
            val profileIdArray = JSONArray(multiProfilePrefKey)
            if (profileIdArray.length() != 0) {
                // Copies the profile maps, domain, language, active profile, generic identifier,
                // region, country, API version, blob location and consent-enabled flag. A source
                // key read with a null default that is absent removes the key at the destination,
                // because putString with null acts as a remove; keys read with an empty-string
                // default are written as empty strings.
                val dataPreferencesEditor = cmpDefaultSharedPreferences.edit()
                dataPreferencesEditor.putString("OT_MULTI_PROFILE_ID_MAP", multiProfilePrefKey)
                dataPreferencesEditor.putString(
                    "OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP",
                    sdkpreferences.getString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", null)
                )
                val domain = sdkpreferences.getString("OTT_DOMAIN", "")
                dataPreferencesEditor.putString("OTT_DOMAIN", domain)
                dataPreferencesEditor.putString(
                    "OTT_LANG_CODE",
                    sdkpreferences.getString("OTT_LANG_CODE", null)
                )
                val activeProfileId1 =
                    sdkpreferences.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        null
                    )
                dataPreferencesEditor.putString("OT_ACTIVE_PROFILE_ID", activeProfileId1)
                dataPreferencesEditor.putString(
                    "OT_GENERIC_PROFILE_IDENTIFIER",
                    sdkpreferences.getString("OT_GENERIC_PROFILE_IDENTIFIER", "")
                )
                // Region, country, API version and blob location are kept in locals because each
                // profile's migration below reuses them.
                val regionCodefromJson = sdkpreferences.getString("OTT_REGION_CODE", "")
                dataPreferencesEditor.putString(
                    "OTT_REGION_CODE",
                    regionCodefromJson
                )

                val countryCodefromJson = sdkpreferences.getString("OTT_COUNTRY_CODE", "")
                dataPreferencesEditor.putString("OTT_COUNTRY_CODE", countryCodefromJson)

                val apiVersion = sdkpreferences.getString("OTT_SDK_API_VERSION", "")
                dataPreferencesEditor.putString("OTT_SDK_API_VERSION", apiVersion)

                val blobLocation = sdkpreferences.getString("OTT_BLOBLOCATION", "")
                dataPreferencesEditor.putString("OTT_BLOBLOCATION", blobLocation)
                dataPreferencesEditor.putBoolean(
                    "OT_MULTI_PROFILE_CONSENT_ENABLED",
                    sdkpreferences.getBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", false)
                )
                dataPreferencesEditor.apply()

                // The value passed on as profileId is the OTT_DOMAIN setting, not a profile ID.
                val profileId = domain
                var tempdata1: SharedPreferences.Editor
                // Formatted data read once from the OTT file and passed to every profile's
                // migration.
                val migrateCmpData = sdkpreferences.getString("OTT_FORMATTED_DATA_TO_RETURN", "")

                // Migrate each profile
                for (i in 0 until profileIdArray.length()) {
                    // Each profile runs in its own try block, so one failing profile does not stop
                    // the others.
                    try {
                        val otprofileid = profileIdArray.getString(i)

                        // The legacy file suffix comes from profileNameResolver.p for this ID,
                        // falling back to profileNameResolver.o when p returns null. The legacy
                        // data is read from "...preference.OTT_USER_<suffix>".
                        val profileNameResolver = b_2(context)
                        val prefFileName =
                            profileNameResolver.p(otprofileid)
                                ?: profileNameResolver.o()

                        existinguserdataPreferences =
                            context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preference.OTT_USER_$prefFileName",
                                Context.MODE_PRIVATE
                            )
                        val dataPreferences =
                            context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                                Context.MODE_PRIVATE
                            )

                        // An empty profile ID targets the plain CMP default-user file. Otherwise
                        // the string flag decides between ProfilePreferences for this profile ID
                        // (mode 0 or 1, by useCmpDefaultUser) and the plain file.
                        val targetPreferences: SharedPreferences =
                            if (OTUtils.isNullOrEmpty(otprofileid)) {
                                dataPreferences
                            } else {
                                val multiProfileEnabled =
                                    java.lang.Boolean.parseBoolean(
                                        (if (useCmpDefaultUser) {
                                            PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                        } else {
                                            PreferenceStore(context, "OTT_DEFAULT_USER", 0)
                                        }).getPreferences()
                                            .getString("OT_ENABLE_MULTI_PROFILE", false.toString())
                                    )
                                if (multiProfileEnabled && useCmpDefaultUser) {
                                    ProfilePreferences(context, dataPreferences, otprofileid, 0)
                                } else if (multiProfileEnabled) {
                                    ProfilePreferences(context, dataPreferences, otprofileid, 1)
                                } else {
                                    dataPreferences
                                }
                            }

                        // Only profiles whose OTT_LAST_GIVEN_CONSENT parses to a value above 0 are
                        // migrated. A missing key reads as "0" and is skipped. Non-numeric text
                        // throws NumberFormatException, which this profile's catch handles.
                        val ottLastGivenConsent =
                            existinguserdataPreferences.getString("OTT_LAST_GIVEN_CONSENT", "0")
                        if (!OTUtils.isNullOrEmpty(ottLastGivenConsent) &&
                            ottLastGivenConsent != null &&
                            ottLastGivenConsent.toLong() > 0
                        ) {
                            val dataPreferencesEditor1 = targetPreferences.edit()
                            // saveAndGetSDKParams receives the target editor along with the copied
                            // region, country and API version, and returns the parameters used to
                            // build the payload.
                            val sdkParams: OTSdkParams =
                                OTUtils.saveAndGetSDKParams(
                                    existinguserdataPreferences,
                                    dataPreferencesEditor1,
                                    regionCodefromJson,
                                    countryCodefromJson,
                                    apiVersion
                                )
                            // The payload returned by AppHelpers.migrateDataToCmp is stored under
                            // OT_CMP_OT_CONSENT_STR in the target profile's store.
                            val ottPayloadStr =
                                AppHelpers.migrateDataToCmp(
                                    context,
                                    existinguserdataPreferences,
                                    otprofileid,
                                    blobLocation,
                                    profileId,
                                    migrateCmpData,
                                    sdkParams,
                                    ottLastGivenConsent.toLong()
                                )

                            dataPreferencesEditor1.putString(
                                "OT_CMP_OT_CONSENT_STR",
                                ottPayloadStr
                            )

                            // For the active profile, matched ignoring case, the IAB consent
                            // strings come from the app's default SharedPreferences. Every other
                            // profile takes them from its own legacy file. Empty values are not
                            // copied in either case.
                            if (otprofileid.equals(activeProfileId1, ignoreCase = true)) {
                                val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                                copyStringPref(defaultPrefs, dataPreferencesEditor1, "IABTCF_TCString")
                                copyStringPref(defaultPrefs, dataPreferencesEditor1, "IABGPP_2_String")
                                copyStringPref(defaultPrefs, dataPreferencesEditor1, "IABTCF_AddtlConsent")
                                copyStringPref(defaultPrefs, dataPreferencesEditor1, "IABGPP_HDR_GppString")
                                tempdata1 = dataPreferencesEditor1
                            } else {
                                copyStringPref(existinguserdataPreferences, dataPreferencesEditor1, "IABTCF_TCString")
                                copyStringPref(existinguserdataPreferences, dataPreferencesEditor1, "IABGPP_2_String")
                                copyStringPref(existinguserdataPreferences, dataPreferencesEditor1, "IABTCF_AddtlConsent")
                                copyStringPref(existinguserdataPreferences, dataPreferencesEditor1, "IABGPP_HDR_GppString")
                                tempdata1 = dataPreferencesEditor1
                            }

                            // One apply() commits the SDK params, the payload and the copied
                            // strings for this profile together.
                            tempdata1.apply()
                        }
                    } catch (e: Exception) {
                        // The exception message goes to b_2.w and the loop moves on to the next
                        // profile.
                        com.lansano.otpublishers.headless.Internal.Helper.b_2.w("Error on cmp migration profile flow : ", e.message, "OTCMP")
                    }
                }

                // Raises the status to 5 after the loop only if it is lower, even when some
                // profiles failed or were skipped. A higher stored status is kept.
                if (getMigrationStatus(context) < 5) {
                    setMigrationStatus(5, context)
                }
            }
        }
    }
}
