/*
 * Stores consent-platform server payloads (banner, preference-center, vendor-list and consent API
 * responses) in SharedPreferences and builds lookup maps from them for later readers. The
 * constructor picks one backing store for `preferences`: the active profile's ProfilePreferences
 * when multi-profile consent is enabled, otherwise a shared default-user file. Most save methods
 * write there. Several flags instead go to a store that is resolved again on each call by the same
 * multi-profile test. The entry points share three helpers: saveAppConfig for the consent string,
 * receipt, appConfig flags and IAB keys, saveConsentData for group, SDK and UCP consents plus an
 * optional broadcast, and savePrompts, which may push Google ad consent. saveBannerData discards
 * stored PC data and vendor lists, so those must be saved after it, and saveConsentApiResponse
 * also forwards Google consent-mode statuses to Firebase Analytics by reflection.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.lansano.otpublishers.headless.Internal.Helper.ConsentHelper
import com.lansano.otpublishers.headless.Internal.Helper.GeolocationHelper
import com.lansano.otpublishers.headless.Internal.Helper.GoogleConsentHelper
import com.lansano.otpublishers.headless.Internal.Helper.OTThemeHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.NetworkClient
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Internal.Preferences.PreferenceMigrator
import com.lansano.otpublishers.headless.Internal.Preferences.c_2 as PreferenceStore
import com.lansano.otpublishers.headless.Internal.Preferences.a_2 as ProfilePreferences
import com.lansano.otpublishers.headless.Internal.profile.b_2
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.api.BannerFragment
import com.lansano.otpublishers.headless.gcm.consent.OTSDKStatus
import com.lansano.otpublishers.headless.gcm.firebase.FirebaseInitFailure
import com.lansano.otpublishers.headless.gcm.firebase.FirebaseInitSuccess
import app.consent2.CommonUtils
import app.consent2.IabConsentParser
import app.json.JsonMapper
import result.FirebaseInitResult
import app.consent.util.SharedHelper
import app.util2.AppUtils
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one Context and one store chosen at construction. `preferences` keeps the profile that was
 * active then, while the per-call resolution blocks in the methods read OT_ACTIVE_PROFILE_ID again
 * each time, so after a profile switch the two can point at different stores until a new instance
 * is built.
 */
class CmpDataManager(ctx: Context) {
    val context: Context = ctx
    /**
     * Assigned once in init from the three-way choice below. Methods that use `!!` on it throw
     * NullPointerException if it is ever null, and methods that use `?.` silently skip their
     * writes instead.
     */
    val preferences: SharedPreferences?

    init {
        // useCustomPreferences becomes true when either block below finds OT_ENABLE_MULTI_PROFILE
        // set. isUserPeferenceCreated records that the first block already built a profile store,
        // so the fallback block is skipped.
        var useCustomPreferences = false;
        var isUserPeferenceCreated = false;
        var cmpProfilePreference: SharedPreferences? = null;
        var profilePreference: SharedPreferences? = null;

        // The shared default-user file supplies OT_ACTIVE_PROFILE_ID to both profile constructors,
        // and it becomes `preferences` itself when multi-profile is off.
        val commonPreferences = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE);

        // Use the profile preferences when multi-profile consent is enabled
        if(CmpDataHelper.useCmpDefaultUser){
            // This block runs only when useCmpDefaultUser is true, so the ".OT_CMP_DEFAULT_USER"
            // store is the one read here. The same conditional expression recurs in every
            // resolution block of the class.
            val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0)
            else
                PreferenceStore(ctx, "OTT_DEFAULT_USER", 0);
            if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                useCustomPreferences = true;

                // A missing active id reaches ProfilePreferences as "", not null, because
                // getString is given "" as its default.
                val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");

                OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");

                cmpProfilePreference = ProfilePreferences(ctx, commonPreferences, activeprofileId, 0);
                isUserPeferenceCreated = true;
            }
        }
        // Runs when the first block was skipped because useCmpDefaultUser is false, or when it
        // found multi-profile off. With the flag false this reads the "OTT_DEFAULT_USER" store
        // instead, so multi-profile can still be detected there and a profile store is built with
        // 1 as its last argument.
        if(!isUserPeferenceCreated){
            val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0)
            else
                PreferenceStore(ctx, "OTT_DEFAULT_USER", 0);
            if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                useCustomPreferences = true;
                val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                profilePreference = ProfilePreferences(ctx, commonPreferences, activeprofileId, 1);
            }
        }

        // Traced cases: useCmpDefaultUser true with multi-profile on gives cmpProfilePreference.
        // Flag false with multi-profile on in the OTT store gives profilePreference. Multi-profile
        // off in either case gives commonPreferences. The same choice is repeated in several
        // methods below.
        val storePreferences : SharedPreferences?
        if(CmpDataHelper.useCmpDefaultUser && useCustomPreferences)
            storePreferences = cmpProfilePreference;
        else if (useCustomPreferences)
            storePreferences = profilePreference;
        else
            storePreferences = commonPreferences;

        preferences = storePreferences

        // Validate the stored maps by parsing them
        val consentStatusString = FirebaseInitResult.resolve(preferences, preferences)
        val liStatusString = preferences?.getString("OT_CMP_LI_STATUS_MAP", null)
        if (!consentStatusString.isNullOrEmpty()) {
            JSONObject(consentStatusString)
        }
        if (!liStatusString.isNullOrEmpty()) {
            JSONObject(liStatusString)
        }
    }

    /**
     * Builds the display reason from the stored banner JSON when isBanner is true, otherwise from
     * the stored PC JSON. Both branches read the same bannerReasonCode and bannerReason keys from
     * appConfig, and `prefs!!` throws NullPointerException if no store was resolved.
     */
    fun getUiDisplayReason(context: Context, isBanner: Boolean): OTUIDisplayReason {
        val prefs = preferences
        val json: JSONObject =
            if (isBanner) {
                val bannerString = prefs!!.getString("OT_CMP_BANNER_DATA", "")
                // A missing or empty stored string becomes an empty object, which leads to the
                // default reason below instead of a parse error.
                if (bannerString != null && !bannerString.isEmpty()) JSONObject(bannerString) else JSONObject()
            } else {
                val pcString = prefs!!.getString("OT_CMP_PC_DATA", "")
                if (pcString != null && !pcString.isEmpty()) JSONObject(pcString) else JSONObject()
            }

        // -1 with the default resource string is returned when the chosen JSON or its appConfig is
        // empty per JsonMapper.
        var code = -1
        var message = context.getString(R.string.no_reason_default)

        if (!JsonMapper.isEmptyObject(json) && !JsonMapper.isEmptyObject(json.optJSONObject("appConfig"))) {
            val config = json.getJSONObject("appConfig")

            // The opt defaults apply. An appConfig {"bannerReasonCode":3,"bannerReason":"x"} gives
            // (3, "x"). An appConfig that lacks both keys gives (0, ""), not (-1, default).
            code = config.optInt("bannerReasonCode")
            message = config.optString("bannerReason")

        }

        return OTUIDisplayReason(code, message);
    }

    /**
     * Remove persisted Google vendor states.
     * Clears both the raw VL and the enabled flag used by UI/logic.
     */
    fun clearGoogleVendorState() {
        // The raw Google vendor list is removed from `preferences`. The enabled flag at the end is
        // removed from the store resolved on this call, which need not be the same one.
        preferences!!.edit().remove("OT_CMP_ACTIVE_GOOGLE_VL").apply()
        var cmpProfilePreference: ProfilePreferences? = null
        var profilePreference: ProfilePreferences? = null
        var isUserPeferenceCreated = false;
        var useCustomPreference = false
        // This file name has no dot before OTT_DEFAULT_USER, so it differs from the constructor's
        // ".preference.OT_CMP_DEFAULT_USER" file. With multi-profile off, the flag below is
        // therefore removed from a different file than the VL key above. It also supplies
        // OT_ACTIVE_PROFILE_ID here.
        val cmpUserPreferenceNode = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
        var cmpPreferences: SharedPreferences? = cmpUserPreferenceNode;

        if(CmpDataHelper.useCmpDefaultUser){
            val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
            else
                PreferenceStore(context, "OTT_DEFAULT_USER", 0);
            if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                val activeprofileId = cmpUserPreferenceNode.getString("OT_ACTIVE_PROFILE_ID", "");
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                cmpProfilePreference = ProfilePreferences(context, cmpUserPreferenceNode, activeprofileId, 0);
                useCustomPreference = true
                isUserPeferenceCreated = true;
            }
        }

        if(!isUserPeferenceCreated){
            val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
            else
                PreferenceStore(context, "OTT_DEFAULT_USER", 0);
            if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                val activeprofileId = cmpUserPreferenceNode.getString("OT_ACTIVE_PROFILE_ID", "");
                profilePreference = ProfilePreferences(context, cmpUserPreferenceNode, activeprofileId, 1);
                useCustomPreference = true
            }
        }

        // There is no final else. With multi-profile off, cmpPreferences keeps
        // cmpUserPreferenceNode, and with it on a freshly built ProfilePreferences is chosen, so
        // the `!!` below does not meet null.
        if(CmpDataHelper.useCmpDefaultUser && useCustomPreference){
            cmpPreferences = cmpProfilePreference
        }

        else if (useCustomPreference){
            cmpPreferences = profilePreference;
        }


        cmpPreferences!!.edit().remove("OT_GOOGLE_VENDORS_ENABLED_STATE").apply()
    }

    /**
     * Persists the banner JSON in SharedPreferences.
     */
    fun saveBannerData(otDataValue: String) {
        // Two separate editors, each applied on its own. The timestamp is the device clock in
        // milliseconds at save time, and nothing is written when `preferences` is null.
        preferences?.apply {
            edit().putString("OT_CMP_BANNER_DATA", otDataValue).apply()
            edit().putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis()).apply()
        }

        // saveAppConfig parses otDataValue without an empty check, so an empty or non-JSON string
        // throws JSONException here. That happens after the raw string was stored and before the
        // guarded parse further down.
        saveAppConfig(otDataValue)
        // With userInteracted false, every group consent goes to ConsentHelper without a diff, and
        // the OTConsentUpdated broadcast is never sent.
        saveConsentData(otDataValue, false)
        // savePrompts catches JSONException itself, leaving stored prompts unchanged on bad input.
        // It may also push Google ad consent, which blocks on the advertising-id lookup.
        savePrompts(otDataValue);

        // Parse JSON once and use the object everywhere
        val json = if (otDataValue.isNotEmpty()) JSONObject(otDataValue) else JSONObject()

        if (json.has("bannerUIData")) {
            val bannerUIData = json.optJSONObject("bannerUIData")
            // Only a bannerUIData that is a JSON object is passed on. A non-object value makes
            // optJSONObject return null and the RTL flag is left as it was.
            bannerUIData?.let { AppUtils.saveUseRtlFlag(context, it) } // Pass only if not null
        }

        // Any stored code below 1 is rewritten as 0. For example, -1 becomes 0, while 1 or higher
        // is left alone.
        if (OTUtils.getVersionCode(context) < 1) {
            OTUtils.setVersionCode(0, context);
        }

        // New banner data invalidates the stored PC data and vendor lists
        OTLogger.log(3,"otSDKCMPFlowLog","OT_CMP_PC_DATA_FETCH_REQUIRED set to true.")
        preferences!!.edit().putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true).apply()
        preferences!!.edit().remove("OT_CMP_PC_DATA").apply()
        preferences!!.edit().remove("OT_CMP_ACTIVE_VL").apply()
        preferences!!.edit().remove("OT_CMP_ACTIVE_GOOGLE_VL").apply()
        preferences!!.edit().remove("OT_CMP_ACTIVE_GENERAL_VL").apply()

        // Status 5, 6 or 7 becomes 7 when offline data is disabled, and stays unchanged when it is
        // enabled. Statuses outside 5..7, such as 4 or 8, are never touched.
        val migrationStatus = CmpDataHelper.getMigrationStatus(context);

        if(migrationStatus in 5..7){
            val isOfflineDataEnabled = CmpDataHelper.isOfflineDataEnabled(context);
            if(!isOfflineDataEnabled){
                CmpDataHelper.setMigrationStatus(7, context);
            }
        }
    }

    /**
     * Persists the PC data in SharedPreferences.
     */
    fun savePcData(responseBody: String, otSdk: OTPublishersHeadlessSDK?) {
        // The raw body and sync time are stored before any parsing, so they persist even if the
        // purpose parsing below throws.
        preferences?.apply {
            edit().putString("OT_CMP_PC_DATA", responseBody).apply()
            edit().putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis()).apply()
        }
        savePrompts(responseBody)

        // Only this block checks for an empty body. The purpose-tree parse further down and
        // saveAppConfig both parse unconditionally, so an empty body throws JSONException after
        // the raw string and prompts step.
        if (responseBody.isNotEmpty()) {
            val json = JSONObject(responseBody)
            json.optJSONObject("appConfig")
                ?.let {
                    val templateType = it.optString("templateType")

                    // The store for the template type is resolved per call from the undotted
                    // OTT_DEFAULT_USER file, using the same two-block multi-profile test as the
                    // constructor.
                    val cmpUserPreferenceNode = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
                    var cmpPreferences: SharedPreferences? = cmpUserPreferenceNode;

                    var useCustomPreference = false;
                    var cmpProfilePreference : ProfilePreferences? = null;
                    var profilePreference : ProfilePreferences? = null;
                    var isUserPeferenceCreated = false;

                        if(CmpDataHelper.useCmpDefaultUser){
                            val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                                PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                            if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                                val activeprofileId = cmpUserPreferenceNode.getString("OT_ACTIVE_PROFILE_ID", "");
                                OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                                cmpProfilePreference = ProfilePreferences(context, cmpUserPreferenceNode, activeprofileId, 0);
                                isUserPeferenceCreated = true;
                                useCustomPreference = true;
                            }
                        }

                        if(!isUserPeferenceCreated){
                            val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                                PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                            else
                                PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                            if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                                val activeprofileId = cmpUserPreferenceNode.getString("OT_ACTIVE_PROFILE_ID", "");
                                profilePreference = ProfilePreferences(context, cmpUserPreferenceNode, activeprofileId, 1);
                                useCustomPreference = true;
                            }
                        }

                        if(CmpDataHelper.useCmpDefaultUser && useCustomPreference){
                            cmpPreferences = cmpProfilePreference
                        }

                        else if (useCustomPreference){
                            cmpPreferences = profilePreference;
                        }
                    // The template type goes to the per-call store under OT_TEMPLATE_TYPE.
                    // saveAppConfig, called at the end, writes the same appConfig value under
                    // OT_CMP_TEMPLATE_TYPE into `preferences`.
                    SharedHelper.putPreference("OT_TEMPLATE_TYPE", cmpPreferences, templateType)
                }
        }

        // Save PC object
        responseBody?.let { value ->
            val json = JSONObject(value)
            // getJSONObject and getJSONArray throw JSONException when pcUIData, purposeTree or
            // purposes is absent. A PC payload without this tree therefore aborts the save before
            // any map is stored and before saveAppConfig runs.
            val purposes = json
                .getJSONObject("pcUIData")
                .getJSONObject("purposeTree")
                .getJSONArray("purposes")

            // Maps groupId to legIntStatus. A purpose "P1" with legIntStatus 1 and a child "S1"
            // with legIntStatus 0 give {"P1":1,"S1":0}, because children are flattened into the
            // same map.
            val legIntMap = JSONObject()
            val vendorCountMap = JSONObject() // group.id → digits inside “vendorsLinkedInfo”, if present
            val sdkMap = JSONObject()
            val sdkGroupMap = JSONObject()      // group.id → array of sdk.id
            val parentSubgroupMap = JSONObject() // parent_id → array of subgroup.id

            // Only two levels are walked, the top-level purposes and their direct children, so
            // deeper descendants are never mapped. A groupId seen twice overwrites its earlier
            // entry in every map.
            for (i in 0 until purposes.length()) {
                val purposeItem = purposes.getJSONObject(i)

                // getString and getInt throw JSONException if groupId is missing or legIntStatus
                // is not numeric, which aborts the whole save.
                if (purposeItem.has("legIntStatus")) {
                    legIntMap.put(
                        purposeItem.getString("groupId"),
                            purposeItem.getInt("legIntStatus")
                    )
                }

                // The argument order here is (output, item), the reverse of mapSdkIdToName and
                // mapGroupSdkIds below.
                mapVendorCountByGroup(vendorCountMap, purposeItem)
                // Loop over “children” of this purpose, if any
                mapSdkIdToName(purposeItem, sdkMap)
                val childrenArray = purposeItem.optJSONArray("children")
                mapGroupSdkIds(purposeItem, sdkGroupMap)
                // A purpose "P1" whose children are "S1" and "S2" gives {"P1":["S1","S2"]}.
                // Purposes with an absent or empty children array get no entry.
                if (!JsonMapper.isEmptyArray(childrenArray)) {
                    val subgroupIdsArray = JSONArray()
                    for (j in 0 until childrenArray!!.length()) {
                        val subgroupItem = childrenArray.getJSONObject(j)
                            // Children take the same legIntStatus path as top-level purposes, and
                            // have the same throw-on-missing-groupId rule.
                            if (subgroupItem.has("legIntStatus")) {
                                legIntMap.put(
                                    subgroupItem.getString("groupId"),
                                    subgroupItem.getInt("legIntStatus")
                                )
                            }

                        // Also extract “vendorsLinkedInfo” from the subgroup
                        mapVendorCountByGroup(vendorCountMap, subgroupItem)

                        // Gather sdk→id and group→sdkArray for the subgroup
                        mapGroupSdkIds(subgroupItem, sdkGroupMap)
                        mapSdkIdToName(subgroupItem, sdkMap)

                        // Add subgroup.id to the parent's list of subgroup IDs
                        subgroupIdsArray.put(subgroupItem.optString("groupId"))
                    }
                    // Store the array of subgroup IDs under the parent purpose.id
                    parentSubgroupMap.put(
                        purposeItem.optString("groupId"),
                        subgroupIdsArray
                    )
                }
            }

            // One editor carries all six maps and is applied once at the end, so readers see them
            // change together. With `preferences` null, every write is skipped but the maps are
            // still built and logged.
            val pcPurposesEditor = preferences?.edit()

            // Save the full “purposes” JSONArray (so we can later retrieve children, etc.)
            pcPurposesEditor?.putString("OT_CMP_PC_GROUPS", purposes.toString())

            // Save “legIntMap” as a single JSON string
            pcPurposesEditor?.putString("OT_CMP_LI_STATUS_MAP", legIntMap.toString())

            // Save “vendorCountMap” as a single JSON string
            pcPurposesEditor?.putString("OT_VENDOR_COUNT_FOR_CATEGORIES", vendorCountMap.toString())

            // Maps sdkId to name, gathered from the firstPartyCookies of every purpose and child.
            pcPurposesEditor?.putString("OT_CMP_SDKS_ID_NAME_MAP", sdkMap.toString())

            // Maps groupId to its array of sdkIds. It is keyed per group, so a child's SDKs are
            // not merged into the parent's entry.
            pcPurposesEditor?.putString("OT_CMP_INTERNAL_SDK_GROUP_MAP", sdkGroupMap.toString())

            pcPurposesEditor?.putString("OT_CMP_PARENT_SUBGROUP_MAP_WITH_TOGGLES", parentSubgroupMap.toString())

            OTLogger.log(3, "OTCMP", "save vendor count map: $vendorCountMap")

            OTLogger.log(3, "OTCMP", "save leg int map with status: $legIntMap")

            OTLogger.log(3, "OTCMP", "save sdks : $sdkMap")

            OTLogger.log(3, "OTCMP", "save sdk map with groups : $sdkGroupMap")

            OTLogger.log(3, "OTCMP", "save parent - child map with toggles : $parentSubgroupMap")

            // Commit all changes
            pcPurposesEditor?.apply()
        }


        // Here saveAppConfig runs last, while in saveBannerData it runs first. Its consent-mode
        // reset and additional-consent removal therefore happen after the PC maps are stored. The
        // SDK instance, if one was passed, is signalled afterwards.
        saveAppConfig(responseBody);
        otSdk?.reInitiateLocalVariable()
    }

    /**
     * Parses and saves the OTConsentApiResponse data values in SharedPreferences.
     */
    fun saveConsentData(otDataValue: String?, userInteracted: Boolean) {

        // Do nothing if data string is empty
        if (otDataValue.isNullOrEmpty()) return

        // Null and empty strings were filtered out just above, but any other non-JSON input throws
        // JSONException here.
        val data = JSONObject(otDataValue)

        // Try extracting the storage keys
        val storageKeys = data.optJSONObject("storageKeys")
        // With no storageKeys, nothing is saved. For user interactions no broadcast is sent
        // either, because the broadcast step comes last.
        if (JsonMapper.isEmptyObject(storageKeys)) return

        val groupConsents = storageKeys?.optJSONObject("OT_GroupConsents")
        val prefs = preferences!!
        // One editor collects the group-consent, date and SDK writes. Nothing is applied until the
        // SDK step, so reads through prefs during the diff see the values left by the previous
        // save.
        val consentStatusEditor = prefs.edit()

        if (!JsonMapper.isEmptyObject(groupConsents)) {
            if (userInteracted) {
                // Diff example: stored {"C1":1,"C2":0} and new {"C1":1,"C2":1,"C3":0} give a diff
                // of {"C2":1,"C3":0}. Only changed or new groups are kept.
                var diff = JSONObject()

                val existingConsents = prefs.getString("OT_CMP_CONSENT_STATUS_MAP", "")

                val lastConsentDateVal = prefs.getString("OT_CMP_LAST_CONSENTED_DATE", "")
                // Diffing needs both a stored map and a stored consent date. With a date but an
                // empty stored map, diff stays empty and ConsentHelper receives nothing.
                if(!existingConsents.isNullOrEmpty()){
                    if(lastConsentDateVal!!.isNotEmpty()){
                            //find diff in data if exists
                            val oldConsent = JSONObject(existingConsents)
                            if (groupConsents != null) {
                                val iterator = groupConsents.keys()
                                while (iterator.hasNext()) {
                                    val key = iterator.next()
                                    // getInt throws JSONException if a new group status is not
                                    // numeric.
                                    val consent = groupConsents.getInt(key)
                                    // -1 marks a group that is absent from the old map, so a new
                                    // group counts as changed unless its own status is also -1.
                                    val consent2 = oldConsent.optInt(key, -1)
                                    if(consent2!=consent){
                                        diff.put(key,consent);
                                    }
                                }
                            }
                    }
                }
                // No stored consent date is treated as a first consent, and every group goes to
                // ConsentHelper regardless of the stored map.
                if(lastConsentDateVal!!.isEmpty() && groupConsents != null){
                    diff = groupConsents;
                }
                // An identical resubmission produces an empty diff, and ConsentHelper is not
                // called.
                if(diff.length() > 0){
                    ConsentHelper(context).saveConsentMap(diff)
                }
            }
            else if (groupConsents != null) {
                // Without user interaction, every group consent is forwarded unfiltered.
                ConsentHelper(context).saveConsentMap(groupConsents)
            }

            if (storageKeys != null) {
                // optString gives "" when OT_LastConsentedDate is absent. The next interactive
                // save then sees no date and forwards every group as a first consent.
                consentStatusEditor.putString("OT_CMP_LAST_CONSENTED_DATE", storageKeys.optString("OT_LastConsentedDate"))
            }
            // The whole new map replaces the stored one, not just the diff. The next diff is
            // computed against it.
            consentStatusEditor.putString("OT_CMP_CONSENT_STATUS_MAP", groupConsents.toString())
            OTLogger.log(3, "OTCMP", "saved consent map with status: $groupConsents")
        }

        // The SDK consent object is stored whole and also handed to ConsentHelper. It is written
        // even when empty, as long as it is an object.
        val sdkIds = storageKeys?.optJSONObject("OT_SdkConsents")
        if (sdkIds != null) {

            consentStatusEditor.putString("OT_CMP_SDK_IDS", sdkIds.toString())

            OTLogger.log(3, "OTCMP", "save sdk id with status: $sdkIds")

            val consents = ConsentHelper(context)
            consents.saveSdkIds(sdkIds)
        }

        // Applied before the UCP steps. The UCP consent branch later puts one more value into this
        // same editor and applies it again.
        consentStatusEditor.apply()

        // Try extracting the consent from UCP purposes data
        val ucPurposesData = data.optJSONObject("ucPurposesData")
        // purposes must be an array, and every purpose must carry a customPreferences array. The
        // `!!` on optJSONArray throws NullPointerException when it is absent.
        if (!JsonMapper.isEmptyObject(ucPurposesData) && ucPurposesData!!.has("purposes")) {
                val purposes = ucPurposesData.optJSONArray("purposes")
                // Builds purposeId to {customPreferenceId: [optionIds]}. A purpose "P1" with
                // customPreferences [{id:"CP1",options:[{id:"O1"},{id:"O2"}]}] gives
                // {"P1":{"CP1":["O1","O2"]}}.
                val totalConsentedPreferences = JSONObject()
                for (i in 0 until purposes!!.length()) {

                    val purposeJsonObject  = purposes.getJSONObject(i)
                    val purposeId = purposeJsonObject.optString("id")

                    val customPrefs = purposeJsonObject.optJSONArray("customPreferences")
                    val customPrefsObject = JSONObject()

                    // A purpose whose customPreferences array is empty is left out entirely.
                    if (!JsonMapper.isEmptyArray(customPrefs!!)) {

                        for (j in 0 until customPrefs.length()) {
                            val customPrefObject = customPrefs.getJSONObject(j)
                            val customPrefsId = customPrefObject.optString("id")
                            val customPrefsObjectArray = customPrefObject.optJSONArray("options")

                            // A custom preference with no options is left out, but its purpose
                            // still gets an entry, possibly an empty object.
                            if (!JsonMapper.isEmptyArray(customPrefsObjectArray)) {
                                val optionIds = JSONArray()
                                for (k in 0 until customPrefsObjectArray!!.length()) {
                                    optionIds.put(customPrefsObjectArray.getJSONObject(k).optString("id"))
                                }
                                customPrefsObject.put(customPrefsId,optionIds)
                            }
                        }
                        totalConsentedPreferences.put(purposeId,customPrefsObject)
                    }
                }


                // This resolution reads the dotted ".preference.OT_CMP_DEFAULT_USER" file, the
                // same one the constructor uses, unlike the undotted file read by the other
                // per-call blocks.
                val cmpUserPreferenceNode = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE);
                var cmpPreferences: SharedPreferences? = cmpUserPreferenceNode;

                var useCustomPreference = false;
                var cmpProfilePreference : ProfilePreferences? = null;
                var profilePreference : ProfilePreferences? = null;
                var isUserPeferenceCreated = false;

                if(CmpDataHelper.useCmpDefaultUser){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        useCustomPreference = true;
                        val activeprofileId = cmpUserPreferenceNode.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                        cmpProfilePreference = ProfilePreferences(context, cmpUserPreferenceNode, activeprofileId, 0);
                        isUserPeferenceCreated = true;
                    }
                }


                if(!isUserPeferenceCreated){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        useCustomPreference = true;
                        val activeprofileId = cmpUserPreferenceNode.getString("OT_ACTIVE_PROFILE_ID", "");
                        profilePreference = ProfilePreferences(context, cmpUserPreferenceNode, activeprofileId, 1);
                    }
                }

                if(CmpDataHelper.useCmpDefaultUser && useCustomPreference){
                    cmpPreferences = cmpProfilePreference
                }

                else if (useCustomPreference){
                    cmpPreferences = profilePreference;
                }

                // The hierarchy goes to the per-call store through CommonUtils, not through
                // consentStatusEditor.
                CommonUtils.saveJsonString(totalConsentedPreferences,
                    cmpPreferences!!.edit(),
                    "OT_CMP_UCP_HIERARCHY"
                )
                OTLogger.log(3, "OTCMP", "saveUCPurposeHierarchyData: $totalConsentedPreferences")

        }

        // Try extracting the consent from UCP consents
        val ucpConsents = storageKeys?.optJSONObject("OT_UCPConsents")
        // Each entry is edited in place inside ucpConsents. The log line and the stored string
        // below therefore both carry the filled-in fields.
        if (!JsonMapper.isEmptyObject(ucpConsents)) {
            val consents = ucpConsents!!
            // names() is non-null here because the object was just found non-empty.
            val names = consents.names()!!
            for (i in 0 until names.length()) {
                // Get the UCP consent entry
                val purpose = consents.getJSONObject(names.get(i).toString())

                // Set userConsentStatus (fallback to consentStatus if missing)
                if (!purpose.has("userConsentStatus")) {
                    // When consentStatus is also missing, optInt stores 0.
                    purpose.put(
                        "userConsentStatus",
                        purpose.optInt("consentStatus")
                    )
                }

                // Extract current and existing options objects
                val identifiedOptions = purpose.optJSONObject("options")
                // With no saved userConsentOptions, the current options are copied. If options
                // itself is absent, org.json's put with a null value removes the key instead of
                // adding one.
                if (!purpose.has("userConsentOptions")) {
                    // If no userConsentOptions exists, use current options as-is
                    purpose.put("userConsentOptions", identifiedOptions)
                } else if (!JsonMapper.isEmptyObject(identifiedOptions)) {
                    // Merge example: options {"a":1,"b":0} with saved {"b":1,"z":1} give
                    // {"a":1,"b":1}. A saved value wins for shared keys, and saved-only keys such
                    // as "z" are dropped. With empty current options, the saved ones stay
                    // unchanged.
                    val savedOptions = purpose.optJSONObject("userConsentOptions")
                    val mergedOptions = JSONObject()

                    // Merge from current options, preferring existing saved consent when available
                    identifiedOptions!!.keys().forEach { key ->
                        if (!JsonMapper.isEmptyObject(savedOptions) && savedOptions!!.has(key)) {
                            mergedOptions.put(key, savedOptions.get(key))
                        } else {
                            mergedOptions.put(key, identifiedOptions.get(key))
                        }
                    }
                    purpose.put("userConsentOptions", mergedOptions)
                }
            }

            OTLogger.log(
                3,
                "OTCMP",
                "UCP consent saved as $ucpConsents"
            )

            // This write reaches storage only through the apply just below, because the editor's
            // earlier apply has already run.
            consentStatusEditor.putString(
                "OT_CMP_UCP_CONSENT_STATUS",
                consents.toString()
            )
            consentStatusEditor.apply()
        }

        // The broadcast depends only on userInteracted and the cached label, not on whether any
        // consent actually changed.
        if (userInteracted) {
            val interactionType = CmpDataHelper.cachedLabel
            // The check is a case-insensitive comparison with the label cached in CmpDataHelper. A
            // null label matches none of the three, so the broadcast is sent.
            if ("Banner - Back".equals(interactionType,ignoreCase = true) ||
                "Preference Center - Close".equals(interactionType,ignoreCase = true) ||
                "UC Preference Center - Confirm".equals(interactionType,ignoreCase = true)) {
                OTLogger.log(3, "OTConsentChanges", "Not sending OTConsentUpdated broadcast. Interaction type = $interactionType")
            } else {
                OTLogger.log(4, "OTConsentChanges", "Sending OTConsentUpdated action broadcast. Interaction type = $interactionType")
                // Setting the package limits delivery to receivers inside this app.
                val intent = Intent().apply {
                    action = "OTConsentUpdated"
                    `package` = context.applicationContext.packageName
                }
                context.sendBroadcast(intent)
            }
        }
    }

    /**
     * Runs only when googleAd.general.enableConsent is true and OTUtils allows advertising.
     * getAdvertisingIdInfo blocks, and Play services refuses calls on the main thread, so callers
     * must stay off the UI thread. Its IO and Play-services exceptions are not caught here.
     */
    fun updateGoogleAdConsent(googleAdObject: JSONObject?) {
        val isGeneralObjAvailable =
            googleAdObject?.optJSONObject("general")?.optBoolean("enableConsent", false) ?: false
        if (isGeneralObjAvailable && context?.let { OTUtils.isAdvertisingAllowed(it) } == true) {
            val advertisingIdClient = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val isLimitAdTracking = advertisingIdClient.isLimitAdTrackingEnabled
            val networkClient = NetworkClient(context, 1)
            // NetworkClient decides from the limit-ad-tracking value whether an update is due.
            // When it answers false, nothing else happens.
            val isConsentChanged = networkClient.shouldUpdateAdConsent(isLimitAdTracking)
            if (isConsentChanged) {
                // Limit ad tracking on gives "Google Ads - Confirm" with "Confirmed". Off gives
                // "Google Ads - OptOut" with "Opted Out".
                val adStatus = if (isLimitAdTracking) {
                    "Google Ads - Confirm"
                } else {
                    "Google Ads - OptOut"
                }

                val adStatusText = if (isLimitAdTracking) {
                    "Confirmed"
                } else {
                    "Opted Out"
                }
                val env = CmpDataHelper.cachedStatus
                OTLogger.log(
                    3,
                    "OTCMP",
                    "Google Ad consent status updated: $adStatusText, Interaction Type: $adStatus, Environment: $env"
                )

                // The consent update is sent through a newly built BannerFragment, using the
                // status cached in CmpDataHelper.
                val bannerFragment = BannerFragment(context)
                bannerFragment.updateConsent(
                    adStatus,
                    CmpDataHelper.cachedStatus,
                    false,
                    false
                )
            }
        }
    }

    /**
     * Stores a consent API response, refreshes app config and consents as a user interaction,
     * records the consent location, and then forwards Google consent-mode statuses to Firebase
     * Analytics.
     */
    fun saveConsentApiResponse(consentApiResponse: String) {

        val commonPreferencesEditor = preferences?.edit()
        commonPreferencesEditor?.putString(
            "OT_CMP_CONSENT_API_RESPONSE_DATA",
            consentApiResponse
        )?.apply()

        // saveAppConfig runs first so that OT_CMP_GCM_DATA reflects this response's appConfig
        // before the Firebase step reads it. It throws on non-JSON input after only the raw
        // response has been stored.
        saveAppConfig(consentApiResponse);
        // userInteracted is true, so group consents are diffed against the previous save and the
        // OTConsentUpdated broadcast may fire.
        saveConsentData(consentApiResponse, true)
        // Remember the location at which consent was given
        context?.let {
            // Only a location already known to the helper is re-saved, with 3 as the first
            // argument. When geolocationData is null, nothing is recorded.
            val geolocationHelper = GeolocationHelper(it, 0)
            val geolocation = geolocationHelper.geolocationData
            if (geolocation != null) {
                geolocationHelper.saveLocation(
                    3,
                    geolocation.country,
                    geolocation.state
                )
                OTLogger.log(
                    4,
                    "GLDataHandler",
                    "Consent given location saved as country:" + geolocation.country + " state:" + geolocation.state
                )
            }
        }

        // Update Firebase Analytics SDK with consent values in the response
        var setConsent: Method? = null

        // This is "" when the last saved appConfig had no gcmInfo. A response with no appConfig at
        // all leaves the previous value in place.
        val gcmAppConfigString = preferences?.getString(
            "OT_CMP_GCM_DATA",
            ""
        )

        if (gcmAppConfigString.isNullOrEmpty()) {
            OTLogger.log(
                4,
                "OTCMP",
                "GCM disabled in admin settings, not setting consent to Firebase."
            )
            return
        }

        val iabParser = IabConsentParser()
        var result: FirebaseInitResult = FirebaseInitSuccess

        val googleConsentModeObj = CommonUtils.loadGoogleConsentModeData(context)
        // A NOT_INITIALIZED status stops the method before any reflection is attempted.
        if (googleConsentModeObj.sdkStatus == OTSDKStatus.NOT_INITIALIZED) {
            OTLogger.debug("Set Firebase Analytics Consent failed, OneTrust SDK not initialized")
            return
        }

        // getInstance is reached by reflection and invoked statically with a null receiver and the
        // application context. The four catches turn lookup and invocation failures into a
        // FirebaseInitFailure, and other exceptions propagate.
        try {
            iabParser.src = FirebaseAnalytics::class.java;
            val contextArgs = arrayOf<Class<*>?>(Context::class.java)
            val getInstance =
                FirebaseAnalytics::class.java.getDeclaredMethod("getInstance", *contextArgs)

            val firebaseAnalyticsInstance = getInstance?.invoke(null, context.applicationContext)
            // The instance is kept on the parser as its target, and the FirebaseAnalytics class as
            // its source. The setConsent call below needs both.
            iabParser.dst = firebaseAnalyticsInstance
            if (firebaseAnalyticsInstance != null) {
                val consentTypeClass = FirebaseAnalytics.ConsentType.AD_STORAGE
                 iabParser.consentTypeSrc = FirebaseAnalytics.ConsentType::class.java
                val consentStatusClass = FirebaseAnalytics.ConsentStatus.GRANTED
                 iabParser.consentStatusSrc = FirebaseAnalytics.ConsentStatus::class.java
                OTLogger.log(
                    3,
                    "OneTrust",
                    "Firebase Analytics initialized successfully"
                )
                result = FirebaseInitSuccess
            } else {
                val msg = "Firebase Analytics instance is null"
                OTLogger.debug(msg)
                result = FirebaseInitFailure(msg)
            }

        } catch (e: ClassNotFoundException) {
            OTLogger.debug("FirebaseAnalytics SDK is not linked: $e")
            result = FirebaseInitFailure("FirebaseAnalytics SDK is not linked", e)
        } catch (e: NoSuchMethodException) {
            OTLogger.debug("Unable to find Firebase Analytics getInstance method: $e")
            result = FirebaseInitFailure("Unable to find Firebase Analytics getInstance method", e)
        } catch (e: IllegalAccessException) {
            OTLogger.debug("Unable to access Firebase Analytics getInstance method: $e")
            result = FirebaseInitFailure("Unable to access Firebase Analytics getInstance method", e)
        } catch (e: InvocationTargetException) {
            OTLogger.debug("Error invoking Firebase Analytics getInstance method: $e")
            result = FirebaseInitFailure("Error invoking Firebase Analytics getInstance method", e)
        }

        // Handle failure case
        if (result is FirebaseInitFailure) {
            // Failures are only logged. The method returns normally either way, and result is not
            // exposed to callers.
            OTLogger.debug("Failed to initialize Firebase Analytics: ${result.message}")
        } else {
            val analyticsStorageStatus = googleConsentModeObj.consentType.analyticsStorage
            val adStorageStatus = googleConsentModeObj.consentType.adStorage
            val adUserDataStatus = googleConsentModeObj.consentType.adUserData
            val adPersonalizationStatus = googleConsentModeObj.consentType.adPersonalization

            // Each of the four consent types takes its status from the loaded consent-mode data.
            val consentValues = mapOf(
                "ANALYTICS_STORAGE" to analyticsStorageStatus,
                "AD_STORAGE" to adStorageStatus,
                "AD_USER_DATA" to adUserDataStatus,
                "AD_PERSONALIZATION" to adPersonalizationStatus
            )

             if (iabParser.src != null && iabParser.dst != null) {
                try {
                    // The mapped values, not the raw statuses, are passed to setConsent, which is
                    // looked up with a Map parameter.
                    val mappedValues = iabParser.mapConsentStatuses(consentValues)
                    setConsent = iabParser.src?.getDeclaredMethod("setConsent", MutableMap::class.java)

                    setConsent?.invoke(iabParser.dst, mappedValues)

                    OTLogger.log(3, "OneTrust", "Set consent values: ${mappedValues.entries}")
                    OTLogger.log(4, "OneTrust", "Set consent values to Firebase successfully")

                } catch (e: NoSuchMethodException) {
                    OTLogger.debug("Firebase Analytics SDK does not support setConsent API: $e")
                    result = FirebaseInitFailure("Firebase Analytics SDK does not support setConsent API", e)

                } catch (e: IllegalAccessException) {
                    OTLogger.debug("Unable to invoke Firebase Analytics setConsent method: $e")
                    result = FirebaseInitFailure("Unable to invoke Firebase Analytics setConsent method", e)

                } catch (e: InvocationTargetException) {
                    OTLogger.debug("Error invoking Firebase Analytics setConsent method: $e")
                    result = FirebaseInitFailure("Error invoking Firebase Analytics setConsent method", e)

                } catch (e: NoSuchFieldException) {
                    OTLogger.debug("Firebase Analytics SDK consent fields not found: $e")
                    result = FirebaseInitFailure("Firebase Analytics SDK consent fields not found", e)
                }
            } else {
                val msg = "Firebase Analytics not initialized"
                OTLogger.debug(msg)
                result = FirebaseInitFailure(msg)
            }
        }
    }

    /**
     * Parses and saves the OTVendorListData in preferences
     */
    fun saveVendorData(otDataValue: String?, otSdk: OTPublishersHeadlessSDK?) {
        // A null otDataValue removes OT_CMP_VENDOR_DATA, since SharedPreferences treats putString
        // with null as remove. The sync time is written regardless.
        preferences?.apply {
            edit().putString("OT_CMP_VENDOR_DATA", otDataValue).apply()
            edit().putLong("OT_CMP_SDK_LAST_SYNCED_TIME", System.currentTimeMillis()).apply()
        }

        // Null or empty input gives an empty object. Every branch below then falls through to
        // clearing the Google state and marking general vendors unconfigured. Non-empty input that
        // is not JSON throws from saveAppConfig.
        val json: JSONObject = if (!otDataValue.isNullOrEmpty()) {
            saveAppConfig(otDataValue)
            JSONObject(otDataValue)
        } else {
            JSONObject()
        }


        // Parse and save IAB vendor data
        if (json.has("iab2V2Vendors")) {
            // A missing vendors object leaves the previous OT_CMP_ACTIVE_VL in place, because only
            // saveBannerData removes it.
            val iab2v2Vendors = json.getJSONObject("iab2V2Vendors")
            if (iab2v2Vendors.has("vendors")) {
                val vendorData = iab2v2Vendors.getJSONObject("vendors")
                OTLogger.log(
                    3,
                    "OTCMP",
                    "parse IAB VendorData: $vendorData"
                )
                CommonUtils.saveJsonString(
                    vendorData,
                    preferences!!.edit(),
                    "OT_CMP_ACTIVE_VL"
                )
            }

            // Only the sections present among the four are copied, and the result is written even
            // when it is "{}".
            val jsonObject = JSONObject()

            iab2v2Vendors.optJSONObject("purposes")?.let {
                jsonObject.put("purposes", it)
            }

            iab2v2Vendors.optJSONObject("specialPurposes")?.let {
                jsonObject.put("specialPurposes", it)
            }

            iab2v2Vendors.optJSONObject("specialFeatures")?.let {
                jsonObject.put("specialFeatures", it)
            }

            iab2v2Vendors.optJSONObject("features")?.let {
                jsonObject.put("features", it)
            }

            preferences!!.edit()
                .putString(
                    "OT_CMP_PURPOSE_LIST_FOR_VENDOR_DETAILS",
                    jsonObject.toString())
                .apply()

            // Data categories are written only when present, so an older value survives a payload
            // without them.
            if (iab2v2Vendors.has("iabDataCategories")) {
                preferences!!.edit()
                    .putString(
                        "OT_CMP_DATA_DECLARATION_CATEGORIES",
                        iab2v2Vendors
                            .getJSONObject("iabDataCategories")
                            .toString()
                    )
                    .apply()
            }
        }

        // Parse and save Google vendor data
        if (json.has("googleVendors")) {
            val googleVendors = json.getJSONObject("googleVendors")
            val vendorListData = googleVendors.optJSONObject("vendors")
            // A googleVendors object with empty or absent vendors leads to clearGoogleVendorState,
            // which removes both the list and the enabled flag.
            if (!JsonMapper.isEmptyObject(vendorListData)) {
                OTLogger.log(3, "OTCMP", "parse google VendorData: $vendorListData")
                preferences!!.edit()
                    .putString("OT_CMP_ACTIVE_GOOGLE_VL", vendorListData.toString())
                    .apply()
                //updating preference
                val commonPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
                // The default is the undotted OTT_DEFAULT_USER file, and the two blocks below
                // replace it with a profile store when multi-profile is on.
                var cmpPreferences: SharedPreferences? = commonPreferences;

                var isUserPreferenceCreated = false;
                var useCustomPreference = false;
                var cmpProfilePreference : ProfilePreferences?=null;
                var profilePreference : ProfilePreferences?=null;
                if(CmpDataHelper.useCmpDefaultUser){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        useCustomPreference = true;
                        val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                        cmpProfilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 0);
                        isUserPreferenceCreated = true;
                    }

                }

                if(!isUserPreferenceCreated){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        useCustomPreference = true;
                        val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        profilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 1);
                    }
                }
                if(CmpDataHelper.useCmpDefaultUser && useCustomPreference){
                    cmpPreferences = cmpProfilePreference
                }

                else if (useCustomPreference){
                    cmpPreferences = profilePreference;
                }
                // The enabled state is handed to the same per-call store that
                // clearGoogleVendorState removes OT_GOOGLE_VENDORS_ENABLED_STATE from.
                com.valtator.google.c_2.s(cmpPreferences, "OT_GOOGLE_VENDORS_ENABLED_STATE", true)
            } else {
                // googleVendors exists but has no vendors → remove stored data
                clearGoogleVendorState()
            }
        } else {
            // googleVendors missing entirely → remove stored data
            clearGoogleVendorState()
        }

        // General vendors
        if (json.has("generalVendors")) {
            // getJSONObject throws JSONException if generalVendors is present but not an object.
            val generalVendors = json.getJSONObject("generalVendors")
            if (!JsonMapper.isEmptyObject(generalVendors)) {
                OTLogger.log(3, "OTCMP", "parse general VendorData: $generalVendors")
                preferences!!.edit()
                    .putString("OT_CMP_ACTIVE_GENERAL_VL", generalVendors.toString())
                    .apply()
                //updating preference
                val commonPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
                var cmpPreferences: SharedPreferences? = commonPreferences;
                var useCustomPreference = false;
                var isPreferenceCreated = false;
                var cmpProfilePreference : ProfilePreferences?=null;
                var profilePreference : ProfilePreferences?=null;
                if(CmpDataHelper.useCmpDefaultUser){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                        cmpProfilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 0);
                        isPreferenceCreated = true;
                        useCustomPreference = true;
                    }
                }

                if(!isPreferenceCreated){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        profilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 1);
                        useCustomPreference = true;
                    }
                }


                // Migrate the CMP default user preferences to the active profile
                val sharedpreference = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE);
                // shouldUpdate works like isPreferenceCreated. Once the first migration block
                // runs, the fallback block is skipped.
                var shouldUpdate = false;
                // A PreferenceMigrator is built from the dotted default-user file and the active
                // profile's user preferences, using the "OT_CMP_USER." prefix here and "OTT_USER_"
                // in the fallback. Only the constructor is called, and no method is invoked on the
                // result.
                if(CmpDataHelper.useCmpDefaultUser){

                    val preferenceStore = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    val sharedPreference = preferenceStore.getPreferences();
                    if(OTThemeHelper.getBooleanPreference(false, sharedPreference, "OT_ENABLE_MULTI_PROFILE")){
                        val activeprofileId = sharedpreference.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                        //update preference for user
                        val logPrefAppender = java.lang.StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER.");
                        val profileNameResolver = b_2(context)
                        // p may return null, and o is used then.
                        val profileName = profileNameResolver.p(activeprofileId)
                        PreferenceMigrator(
                            sharedpreference,
                            OTThemeHelper.getUserPreferences(
                                logPrefAppender,
                                profileName ?: profileNameResolver.o(),
                                context,
                                0
                            )
                        );
                        shouldUpdate = true;
                    }
                }

                if(!shouldUpdate){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        //update preference for user
                        val activeprofileId = sharedpreference.getString("OT_ACTIVE_PROFILE_ID", "")
                        val logPrefAppender = java.lang.StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
                        val profileNameResolver = b_2(context)
                        val profileName = profileNameResolver.p(activeprofileId)
                        PreferenceMigrator(
                            sharedpreference,
                            OTThemeHelper.getUserPreferences(
                                logPrefAppender,
                                profileName ?: profileNameResolver.o(),
                                context,
                                0
                            )
                        );
                    }
                }
                if(CmpDataHelper.useCmpDefaultUser && useCustomPreference){
                    cmpPreferences = cmpProfilePreference
                }

                else if (useCustomPreference){
                    cmpPreferences = profilePreference;
                }
                // Set to true even when the toggle block below is skipped. In that case
                // OT_GENERAL_VENDORS_TOGGLE_CONFIGURED keeps its previous value.
                cmpPreferences!!.edit()
                    .putBoolean("OT_GENERAL_VENDORS_CONFIGURED", true)
                    .apply()
                //checking show toggle value
                if(json.has("vendorListUIData")){
                    // getJSONObject throws if vendorListUIData or general is present but not an
                    // object.
                    val uiData = json.getJSONObject("vendorListUIData");
                    if(uiData.has("general")){
                        val generalVendorData = uiData.getJSONObject("general");
                        if(generalVendorData.has("showTogglesForGeneralVendors")){
                            // Resolution and migration are repeated here in full. With
                            // multi-profile on, one save therefore constructs the migrator twice.
                            val commonPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
                            var cmpPreferences: SharedPreferences? = commonPreferences;

                            var isUserPreferenceCreated = false;
                            var useCustomPreference = false;
                            var cmpProfilePreference : ProfilePreferences?=null;
                            var profilePreference : ProfilePreferences?=null;
                            if(CmpDataHelper.useCmpDefaultUser){
                                val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                else
                                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                                if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                                    useCustomPreference = true;
                                    val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                                    OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                                    cmpProfilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 0);
                                    isUserPreferenceCreated = true;
                                }

                            }

                            if(!isUserPreferenceCreated){
                                val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                else
                                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                                if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                                    useCustomPreference = true;
                                    val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                                    profilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 1);
                                }
                            }


                            val sharedpreference = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE);
                            var shouldUpdate = false;
                            if(CmpDataHelper.useCmpDefaultUser){

                                val preferenceStore = if (CmpDataHelper.useCmpDefaultUser)
                                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                else
                                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                                val sharedPreference = preferenceStore.getPreferences();
                                if(OTThemeHelper.getBooleanPreference(false, sharedPreference, "OT_ENABLE_MULTI_PROFILE")){
                                    val activeprofileId = sharedpreference.getString("OT_ACTIVE_PROFILE_ID", "")
                                    OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                                    //update preference for user
                                    val logPrefAppender = java.lang.StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER.");
                                    val profileNameResolver = b_2(context)
                                    val profileName = profileNameResolver.p(activeprofileId)
                                    PreferenceMigrator(
                                        sharedpreference,
                                        OTThemeHelper.getUserPreferences(
                                            logPrefAppender,
                                            profileName ?: profileNameResolver.o(),
                                            context,
                                            0
                                        )
                                    );
                                    shouldUpdate = true;
                                }
                            }

                            if(!shouldUpdate){
                                val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                                else
                                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                                if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                                    //update preference for user
                                    val activeprofileId = sharedpreference.getString("OT_ACTIVE_PROFILE_ID", "")
                                    val logPrefAppender = java.lang.StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
                                    val profileNameResolver = b_2(context)
                                    val profileName = profileNameResolver.p(activeprofileId)
                                    PreferenceMigrator(
                                        sharedpreference,
                                        OTThemeHelper.getUserPreferences(
                                            logPrefAppender,
                                            profileName ?: profileNameResolver.o(),
                                            context,
                                            0
                                        )
                                    );
                                }
                            }
                            // optBoolean falls back to false when the value cannot be read as a
                            // boolean.
                            val showToggles = generalVendorData.optBoolean("showTogglesForGeneralVendors", false)
                            if(CmpDataHelper.useCmpDefaultUser && useCustomPreference){
                                cmpPreferences = cmpProfilePreference
                            }

                            else if (useCustomPreference){
                                cmpPreferences = profilePreference;
                            }


                            com.valtator.google.c_2.s(cmpPreferences, "OT_GENERAL_VENDORS_TOGGLE_CONFIGURED", showToggles);
                        }
                    }
                }
            } else {
                // generalVendors present but empty → mark false
                val commonPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
                // An empty generalVendors object marks general vendors unconfigured in the
                // per-call store, after the same resolution and migration steps as above. The
                // previous OT_CMP_ACTIVE_GENERAL_VL is left in storage.
                var cmpPreferences: SharedPreferences? = commonPreferences;
                var useCustomPreference = false;
                var isUserPreferenceCreated = false;
                var cmpProfilePreference : ProfilePreferences?=null;
                var profilePreference : ProfilePreferences?=null;
                if(CmpDataHelper.useCmpDefaultUser){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        useCustomPreference = true;
                        val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                        cmpProfilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 0);
                        isUserPreferenceCreated = true;
                    }

                }

                if(!isUserPreferenceCreated){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        useCustomPreference = true;
                        val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                        profilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 1);
                    }
                }


                val sharedpreference = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE);
                var shouldUpdate = false;
                if(CmpDataHelper.useCmpDefaultUser){

                    val preferenceStore = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    val sharedPreference = preferenceStore.getPreferences();
                    if(OTThemeHelper.getBooleanPreference(false,sharedPreference, "OT_ENABLE_MULTI_PROFILE")){
                        val activeprofileId = sharedpreference.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                        //update preference for user
                        val logPrefAppender = java.lang.StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER.");
                        val profileNameResolver = b_2(context)
                        val profileName = profileNameResolver.p(activeprofileId)

                        PreferenceMigrator(
                            sharedpreference,
                            OTThemeHelper.getUserPreferences(
                                logPrefAppender,
                                profileName ?: profileNameResolver.o(),
                                context,
                                0
                            )
                        );

                        shouldUpdate = true;
                    }
                }

                if(!shouldUpdate){
                    val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                        PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                    else
                        PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                    if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                        //update preference for user
                        val activeprofileId = sharedpreference.getString("OT_ACTIVE_PROFILE_ID", "")
                        val logPrefAppender = java.lang.StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
                        val profileNameResolver = b_2(context)
                        val profileName = profileNameResolver.p(activeprofileId)
                        PreferenceMigrator(
                            sharedpreference,
                            OTThemeHelper.getUserPreferences(
                                logPrefAppender,
                                profileName ?: profileNameResolver.o(),
                                context,
                                0
                            )
                        );
                    }
                }
                if(CmpDataHelper.useCmpDefaultUser && useCustomPreference){
                    cmpPreferences = cmpProfilePreference
                }

                else if (useCustomPreference){
                    cmpPreferences = profilePreference;
                }
                com.valtator.google.c_2.s(cmpPreferences, "OT_GENERAL_VENDORS_CONFIGURED", false)
            }
        } else {
            // no generalVendors key → mark false
            val commonPreferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE);
            // With no generalVendors key at all, the result matches the empty case: the migration
            // steps run, the configured flag is set to false, and the stored general list is left
            // untouched.
            var cmpPreferences: SharedPreferences? = commonPreferences;

            var useCustomPreference = false;
            var isPreferences = false;
            var cmpProfilePreference : ProfilePreferences?=null;
            var profilePreference : ProfilePreferences?=null;
            if(CmpDataHelper.useCmpDefaultUser){
                val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                    useCustomPreference = true;
                    val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                    OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                    cmpProfilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 0);
                    isPreferences = true;
                }
            }

            if(!isPreferences){
                val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                    useCustomPreference = true;
                    val activeprofileId = commonPreferences.getString("OT_ACTIVE_PROFILE_ID", "");
                    profilePreference = ProfilePreferences(context, commonPreferences, activeprofileId, 1);
                }
            }


            val sharedpreference = context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE);
            var shouldUpdate = false;
            if(CmpDataHelper.useCmpDefaultUser){

                val preferenceStore = if (CmpDataHelper.useCmpDefaultUser)
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                val sharedPreference = preferenceStore.getPreferences();
                if(OTThemeHelper.getBooleanPreference(false, sharedPreference, "OT_ENABLE_MULTI_PROFILE")){
                    val activeprofileId = sharedpreference.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId");
                    //update preference for user
                    val logPrefAppender = java.lang.StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER.");
                    val profileNameResolver = b_2(context)
                    val profileName = profileNameResolver.p(activeprofileId)
                    PreferenceMigrator(
                        sharedpreference,
                        OTThemeHelper.getUserPreferences(
                            logPrefAppender,
                            profileName ?: profileNameResolver.o(),
                            context,
                            0
                        )
                    );
                    shouldUpdate = true;
                }
            }

            if(!shouldUpdate){
                val defaultPreferences = if (CmpDataHelper.useCmpDefaultUser)
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);
                if(OTThemeHelper.getBooleanPreference(false, defaultPreferences.getPreferences(), "OT_ENABLE_MULTI_PROFILE")){
                    //update preference for user
                    val activeprofileId = sharedpreference.getString("OT_ACTIVE_PROFILE_ID", "")
                    val logPrefAppender = java.lang.StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
                    val profileNameResolver = b_2(context)
                    val profileName = profileNameResolver.p(activeprofileId)
                    PreferenceMigrator(
                        sharedpreference,
                        OTThemeHelper.getUserPreferences(
                            logPrefAppender,
                            profileName ?: profileNameResolver.o(),
                            context,
                            0
                        )
                    );
                }
            }
            if(CmpDataHelper.useCmpDefaultUser && useCustomPreference){
                cmpPreferences = cmpProfilePreference
            }

            else if (useCustomPreference){
                cmpPreferences = profilePreference;
            }
            com.valtator.google.c_2.s(cmpPreferences, "OT_GENERAL_VENDORS_CONFIGURED", false)
        }

        // Update vendor data in SDK instance
        otSdk?.reInitVendorArray()
    }

    /**
     * Writes the consent string, the receipt and the raw UCP consents to `preferences`. Unlike
     * saveConsentData, the UCP object is stored as received, with no userConsentStatus fill-in and
     * no option merge.
     */
    fun saveConsentString(consentApiResponse: String) {

        // Non-JSON input throws JSONException before any write, and `preferences!!` throws if no
        // store exists.
        val oTConsentApiResponse = JSONObject(consentApiResponse)

        val preferencesEditor = preferences!!.edit()

            // optString stores "" when otConsentString or receipt is missing, replacing any
            // earlier value.
            val otConsentString = oTConsentApiResponse.optString("otConsentString")
            preferencesEditor.putString("OT_CMP_OT_CONSENT_STR", otConsentString)
            OTLogger.log(3, "OTCMP", "consent string from response - $otConsentString")

            val receipt = oTConsentApiResponse.optString("receipt")
            preferencesEditor.putString("OT_CMP_CONSENT_RECEIPT", receipt)

            // When storageKeys or OT_UCPConsents is absent, the stored UCP status is left
            // unchanged.
            oTConsentApiResponse.optJSONObject("storageKeys")?.let { storageKeys ->
                storageKeys.optJSONObject("OT_UCPConsents")?.let { ucpConsents ->
                        // Store UCP consents in preferences
                        preferencesEditor.putString("OT_CMP_UCP_CONSENT_STATUS", ucpConsents.toString());
                        OTLogger.log(3, "OTCMP", "UCP: consent saved from API response as $ucpConsents")
                }
            }

        preferencesEditor.apply()
    }

    /**
     * Stores or removes the prompts object and may push Google ad consent. A null `preferences`
     * skips everything, including the Google ad step.
     */
    fun savePrompts(otDataValue: String?) {
        preferences?.edit()?.let { preferencesEditor ->
            var promptsObject: JSONObject?;
            try {
                // Empty or malformed input throws JSONException, which is caught below, so the
                // stored prompts stay as they were.
                promptsObject = JSONObject(otDataValue).optJSONObject("prompts");

                if (promptsObject != null) {
                    OTLogger.log(3, "OTCMP", "Storing prompts data in savePrompts");
                    preferencesEditor.putString("OT_CMP_PROMPTS_DATA", promptsObject.toString());

                    val googleAdObj = promptsObject.optJSONObject("googleAd")

                    if (googleAdObj != null) {
                        // This is called before apply, so the new prompts are not yet stored while
                        // it runs. An exception other than JSONException escapes from here, and
                        // the editor is then never applied.
                        updateGoogleAdConsent(googleAdObj)
                    }
                } else {
                    OTLogger.log(3, "OTCMP", "No 'prompts' object found in data, removing stored prompts data.");
                    // A payload without prompts clears any stored prompts. This includes every PC
                    // or vendor payload that lacks the key.
                    preferencesEditor.remove("OT_CMP_PROMPTS_DATA");
                }
                preferencesEditor.apply();
            } catch (e: JSONException) {
                OTLogger.error("OTCMP", "Error parsing otDataValue in savePrompts: ${e.message}. Stored prompts data will not be changed.");
            }
        }
    }

    /**
     * Applies a payload's consent string, receipt, appConfig flags and storageKeys. It resets
     * consent mode and clears additional-consent keys first, so every call starts from a clean IAB
     * state. `this.context` is never null, so the block always runs.
     */
    fun saveAppConfig(otDataValue: String) {
        this.context?.let { context ->

            val settings = PreferenceManager.getDefaultSharedPreferences(context);

            // The cache clear, consent-mode reset and additional-consent removal happen before
            // otDataValue is parsed. They take effect even when the parse then throws.
            NetworkClient(context, 4).clearCache();

            // Handle reset of google consent mode
            GoogleConsentHelper.getInstance(true).resetConsentMode(context);

            // Clear AdditionalConsent
            val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
            // Removed up front so that a response without an additional-consent key leaves none
            // behind. The storageKeys loop writes it back when the response has it.
            if(preferenceManager.contains("IABTCF_AddtlConsent")){
                preferenceManager.edit().remove("IABTCF_AddtlConsent").apply();
            }

            // Clear the GPP additional consent
            val preferenceManagerClear = PreferenceManager.getDefaultSharedPreferences(context);
            if(preferenceManagerClear.contains("IABGPP_TCFEU2_AddtlConsent")){
                preferenceManagerClear.edit().remove("IABGPP_TCFEU2_AddtlConsent").apply();
            }

            // Throws JSONException for empty or non-JSON input, after the resets above have run.
            val responseJson = JSONObject(otDataValue)
            val cmpPreferences = preferences!!
            // preferencesEditor carries the consent string, the receipt and the mirrored IAB
            // strings, and is applied only at the very end. The appConfig flags use their own
            // editors and are applied as they go.
            val preferencesEditor = cmpPreferences.edit()

            // Save ot consent string
            val otConsentString = responseJson.optString("otConsentString")
            preferencesEditor.putString("OT_CMP_OT_CONSENT_STR", otConsentString)
            OTLogger.log(
                3,
                "OTCMP",
                "consent string from response - $otConsentString"
            )

            // Save consent receipt
            preferencesEditor.putString(
                "OT_CMP_CONSENT_RECEIPT",
                responseJson.optString("receipt")
            )

            // Save show banner value
            responseJson.optJSONObject("appConfig")?.let {
                // optBoolean stores false when showBanner is absent.
                val showBanner = it.optBoolean("showBanner")
                cmpPreferences.edit()
                    ?.putBoolean(
                        "OT_CMP_SHOW_BANNER",
                        showBanner
                    )?.apply()

                // save geolocation if country and state/region is present
                val country = it.optString("countryCode")
                // Geolocation is saved only with a non-empty countryCode, and an empty regionCode
                // is still passed on. Any exception is logged and does not stop saveAppConfig.
                val state = it.optString("regionCode")

                try {
                    if (country != null && country.isNotEmpty()) {
                        val geolocationHelper = GeolocationHelper(context, 0)
                        val geolocation =
                            geolocationHelper.saveLocation(2, country, state)
                        if (geolocation != null) {
                            OTLogger.log(
                                4,
                                "OneTrust",
                                "Geolocation - country: ${geolocation.country} , region: ${geolocation.state}"
                            )
                        }
                    }
                } catch (e: Exception) {
                    OTThemeHelper.logError("Error while saving geolocation ", e.message, "NetworkRequestHandler")
                }

                // Save the gcm info if not null
                if (it.has("gcmInfo")) {
                    // getJSONObject throws if gcmInfo is not an object, which aborts the rest of
                    // saveAppConfig.
                    val gcmObj = it.getJSONObject("gcmInfo")
                    val preferences = cmpPreferences.edit()
                    preferences?.putString("OT_CMP_GCM_DATA", gcmObj.toString())?.apply()
                } else {
                    val preferences = cmpPreferences.edit()
                    // An empty string is what saveConsentApiResponse reads as "GCM disabled".
                    preferences?.putString("OT_CMP_GCM_DATA", "")?.apply()
                }

                // This store is chosen by useCmpDefaultUser alone, without the multi-profile test.
                val commonPreferencesEditor = if(CmpDataHelper.useCmpDefaultUser)
                    PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    PreferenceStore(context, "OTT_DEFAULT_USER", 0);

                if(it.has("multiProfileConsent")){
                    //multi profile is enabled
                    val multiProfileConsentVlue = it.getJSONObject("multiProfileConsent");
                    // A multiProfileConsent of {"downloadDataAfterSwitch":true} stores enabled
                    // true, download true and limit 6. An empty object stores true, false and 6.
                    val downloadAfterSwitch : Boolean = multiProfileConsentVlue.optBoolean("downloadDataAfterSwitch",false);
                    val maximumProfileLimit : Int = multiProfileConsentVlue.optInt("maxProfilesLimit",6);
                    OTLogger.log(3, "MultiprofileConsent", "Multiprofile consent isEnabled = true, downloadAfterSwitch = $downloadAfterSwitch , maximumProfileLimit = $maximumProfileLimit");
                    val preference = commonPreferencesEditor.getPreferences().edit();
                    preference.putBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", true);
                    preference.putBoolean("OT_MULTI_PROFILE_DOWNLOAD_DATA_AFTER_SWITCH", downloadAfterSwitch);
                    preference.putInt("OT_MULTI_PROFILE_MAXIMUM_PROFILES_LIMIT", maximumProfileLimit);
                    preference.apply();
                }else{
                    //multi profile is disabled
                    val preference = commonPreferencesEditor.getPreferences().edit();
                    // When multi-profile is disabled, the two dependent settings are removed
                    // rather than reset, so readers get their own defaults.
                    preference.putBoolean("OT_MULTI_PROFILE_CONSENT_ENABLED", false);
                    preference.remove("OT_MULTI_PROFILE_DOWNLOAD_DATA_AFTER_SWITCH");
                    preference.remove("OT_MULTI_PROFILE_MAXIMUM_PROFILES_LIMIT");
                    preference.apply();
                }

                val templateType = it.optString("templateType", "")
                // The IAB2V2 flag is only ever set to true here, and a later non-IAB2V2 template
                // leaves it set. OT_CMP_TEMPLATE_TYPE is overwritten each time, with "" when
                // templateType is absent.
                if (templateType == "IAB2V2") {
                    cmpPreferences.edit()?.putBoolean("IS_IAB2_V2_TEMPLATE_FLAG", true)?.apply()
                }
                cmpPreferences.edit()?.putString("OT_CMP_TEMPLATE_TYPE", templateType)?.apply()
            }

            responseJson.optJSONObject("storageKeys")?.let { storageKeys ->

                val keys = storageKeys.keys()
                // Keys come from the response's storageKeys. Both the "IAB" copy and the
                // OT_AlwaysActiveIds check are applied to every key.
                while (keys.hasNext()) {
                    val key = keys.next()

                    // Copy all keys starting with "IAB" to the default preferences
                    if (key.startsWith("IAB")) {
                        // startsWith is case-sensitive, so only keys that begin with uppercase
                        // "IAB" go into the default shared preferences.
                        val value = storageKeys[key]
                        // org.json yields Int for whole numbers that fit in 32 bits. Larger
                        // numbers arrive as Long, and they, decimals, nested objects and arrays
                        // match no branch and are not copied.
                        when (value) {
                            is Int -> {
                                settings.edit().putInt(key, value).apply()
                                OTLogger.log(3, "OTCMP", "$key : $value")
                            }
                            is String -> {
                                val stringValue = value
                                SharedHelper.putPreference(key, settings, stringValue)
                                // These four strings are also mirrored into `preferences` through
                                // preferencesEditor, matched case-insensitively.
                                if ((key.equals("IABTCF_TCString", true))
                                    || key.equals("IABGPP_2_String", true) || key.equals("IABGPP_HDR_GppString", true)
                                    || (key.equals("IABTCF_AddtlConsent", true))
                                ) {
                                    preferencesEditor.putString(key, stringValue)
                                    if (key.equals("IABGPP_HDR_GppString", true)) {
                                        OTLogger.log(3, "OTCMP", "Gpp string: $stringValue ")
                                    }
                                }
                                // The GPP TCF additional-consent string is also stored under
                                // IABTCF_AddtlConsent in `preferences`, so the CMP store keeps it
                                // under the TCF key as well.
                                if (key.equals("IABGPP_TCFEU2_AddtlConsent", true)) {
                                    preferencesEditor.putString("IABTCF_AddtlConsent", stringValue)
                                }
                               OTLogger.log(3, "OTCMP", "$key : $value")
                            }
                            is Boolean -> {
                                // Booleans are stored as ints, true as 1 and false as 0, in the
                                // same preferences the Int branch writes.
                                val applyStringSet = if (value) 1 else 0
                                settings.edit().putInt(key,applyStringSet).apply()
                                OTLogger.log(3, "OTCMP", "$key : $value")
                            }
                        }
                    }
                    // getJSONObject on the next line sits outside the try, so a non-object
                    // OT_AlwaysActiveIds throws out of saveAppConfig and preferencesEditor is
                    // never applied.
                    if (key == "OT_AlwaysActiveIds") {
                        val alwaysActiveObj = storageKeys.getJSONObject(key)
                        try {
                            val groupArray = alwaysActiveObj.optJSONArray("groups")
                            val sdkArray = alwaysActiveObj.optJSONArray("sdks")
                            val groupObj = JSONObject()
                            val sdkObj = JSONObject()

                            if (groupArray != null) {
                                for (i in 0 until groupArray.length()) {
                                    // Every listed id maps to 2, so groups ["C1","C2"] give
                                    // {"C1":2,"C2":2}. A repeated id is written once.
                                    groupObj.put(groupArray.get(i).toString(), 2)
                                }
                            }

                            if (sdkArray != null) {
                                for (i in 0 until sdkArray.length()) {
                                    sdkObj.put(sdkArray.get(i).toString(), 2)
                                }
                            }

                            // Both maps are rewritten together. A missing groups or sdks array
                            // stores "{}" and replaces the earlier list.
                            val editor = cmpPreferences.edit()
                            editor.putString(
                                "OT_CMP_ALWAYS_ACTIVE_GROUPS",
                                groupObj.toString()
                            )
                            editor.putString(
                                "OT_CMP_ALWAYS_ACTIVE_SDKS",
                                sdkObj.toString()
                            )
                            editor.apply()

                            OTLogger.log(
                                3,
                                "OTCMP",
                                "save always active groups : $groupObj"
                            )

                            OTLogger.log(
                                3,
                                "OTCMP",
                                "save always active SDKs : $sdkObj"
                            )
                        } catch (e: JSONException) {
                            OTThemeHelper.logError("JSON parsing error in always active IDs: ", e.message, "OTCMP")
                        } catch (e: Exception) {
                            OTThemeHelper.logError("Unexpected error in always active IDs: ", e.message, "OTCMP")
                        }
                    }
                }
            }
            // Only now do the consent string, the receipt and the mirrored IAB strings reach
            // `preferences`.
            preferencesEditor.apply()
        }
    }

    /**
     * Helpers that savePcData calls for each purpose and each direct child. Each one writes into
     * the output object it is given and returns nothing.
     */
    companion object {
        /**
         * Maps a group's id to the sdkIds of its firstPartyCookies. Group "G1" with cookies whose
         * sdkIds are "a" and "b" gives {"G1":["a","b"]}.
         */
        @JvmStatic
        fun mapGroupSdkIds(purposesItem: JSONObject, sdkGroupObj: JSONObject) {

            val internalSdkIds = mutableListOf<String>();
            // An absent or empty firstPartyCookies array adds no entry. A value that is not an
            // array, or an element that is not an object, throws JSONException.
            if (purposesItem.has("firstPartyCookies") && purposesItem.getJSONArray("firstPartyCookies").length() > 0) {
                val groupId = purposesItem.optString("groupId")
                for (j in 0 until purposesItem.getJSONArray("firstPartyCookies").length()) {
                    val sdkItem = purposesItem.getJSONArray("firstPartyCookies")
                        .getJSONObject(j)
                    // A cookie without sdkId adds "" to the array rather than being skipped.
                    internalSdkIds.add(sdkItem.optString("sdkId"))
                }

                // put replaces any earlier array for the same groupId.
                sdkGroupObj.put(groupId, JSONArray(internalSdkIds))
            }
        }

        /**
         * Adds sdkId to name for each firstPartyCookies entry into the shared output map. Entries
         * that are not objects, or that lack name or sdkId, are skipped, and a repeated sdkId
         * keeps the last name seen.
         */
        @JvmStatic
        fun mapSdkIdToName(json: JSONObject, out: JSONObject) {
            json.optJSONArray("firstPartyCookies")
                ?.takeIf { !JsonMapper.isEmptyArray(it) }
                ?.let { sdkArray ->
                    for (k in 0 until sdkArray.length()) {
                        val sdkItem = sdkArray.optJSONObject(k) ?: continue
                        if (!sdkItem.has("name") || !sdkItem.has("sdkId")) {
                            continue
                        }
                        val sdkId = sdkItem.optString("sdkId")
                        val sdkName = sdkItem.optString("name")
                        out.put(sdkId, sdkName)
                    }
                }
        }

        /**
         * The first argument is the output map and the second is the purpose or subgroup.
         * getString coerces non-string values, and every digit character is kept in order: "12
         * vendors" gives "12", "1,024" gives "1024", and "none" gives "".
         */
        @JvmStatic
        fun mapVendorCountByGroup(json: JSONObject, json1: JSONObject) {
            if (json1.has("vendorsLinkedInfo")) {
                val vendorsLinkedInfo = json1.getString("vendorsLinkedInfo") // e.g. "5+"
                // Gather only the digits into a String
                val digitsOnly = vendorsLinkedInfo.filter { it.isDigit() }
                // Stored as a string, empty when no digits were found
                json.put(json1.optString("groupId"), digitsOnly)
            }
        }
    }

}
