/*
 * Holds banner data in LiveData for the consent UI and decides whether preference-center data
 * already stored in SharedPreferences can be used. The title and description getters read the
 * current BannerData value. isDataFetchComplete first picks the active preference store: a
 * per-profile store when multi-profile is enabled, otherwise the common CMP file. If no fetch is
 * flagged as required, it then parses and validates the stored JSON.
 */
package com.lansano.otpublishers.headless.UI.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DataModels.BannerData
import com.lansano.otpublishers.headless.cmp.CmpDataHelper
import com.lansano.otpublishers.headless.Internal.Helper.OTThemeHelper
import com.lansano.otpublishers.headless.Internal.Preferences.c_2 as PreferenceStore
import com.lansano.otpublishers.headless.Internal.Preferences.a_2 as ProfilePreferences

import storage.PreferenceReader
import validation.JsonValidator

import org.json.JSONObject

class CmpDataViewModel(
    application: Application,
    val headlessSdk: OTPublishersHeadlessSDK,
    val preferences: SharedPreferences
) :
    androidx.lifecycle.AndroidViewModel(application) {
    val mutableData = MutableLiveData<BannerData?>()
    /**
     * Refers to the same MutableLiveData instance as mutableData, so observers of data see every
     * value set on mutableData.
     */
    val data = mutableData

    fun getTitleText(): String? {
        // Uses the banner title text when it is non-null and non-empty; an empty or missing text
        // falls back to the banner's textColor field, and a null banner value yields null.
        return (mutableData.value?.otBannerUIProperty?.titleTextProperty?.text as String?)?.takeIf { it.isNotEmpty() }
            ?: mutableData.value?.textColor
    }

    fun getDescriptionText(): String? {
        // Same rule as the title: non-empty description text wins, otherwise
        // bannerMPButtonTextColor is returned, and a null banner value gives null.
        return mutableData.value?.otBannerUIProperty?.descriptionTextProperty?.text?.takeIf { it.isNotEmpty() }
            ?: mutableData.value?.bannerMPButtonTextColor
    }

    /**
     * Returns true when the OT_CMP_PC_DATA_FETCH_REQUIRED flag is true or absent, since it
     * defaults to true, without checking any data; otherwise the stored PC data must pass
     * JsonValidator.isValid. Malformed JSON in either stored map or in the PC data makes
     * JSONObject throw JSONException out of this method.
     */
    fun isDataFetchComplete(): Boolean {
        val context: Context = b()
        val commonSharedPreference: SharedPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            Context.MODE_PRIVATE
        )
        var cmpProfilePreference: SharedPreferences? = null
        var profilePreference: SharedPreferences? = null
        var isMultiProfileEnabled = false
        // When useCmpDefaultUser is set, the multi-profile flag is first read from the CMP
        // default-user store, and a hit builds a profile store with mode 0.
        if (CmpDataHelper.useCmpDefaultUser && OTThemeHelper.getBooleanPreference(
                false,
                PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0).obtainPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            val activeprofileId = commonSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId")
            cmpProfilePreference = ProfilePreferences(context, commonSharedPreference, activeprofileId, 0)
            isMultiProfileEnabled = true
        } else if (OTThemeHelper.getBooleanPreference(
                false,
                (if (CmpDataHelper.useCmpDefaultUser) PreferenceStore(context, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(context, "OTT_DEFAULT_USER", 0)).obtainPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            val activeprofileId = commonSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
            profilePreference = ProfilePreferences(context, commonSharedPreference, activeprofileId, 1)
            isMultiProfileEnabled = true
        }
        // Example: useCmpDefaultUser true with multi-profile on gives the mode-0 store;
        // useCmpDefaultUser false with multi-profile on in OTT_DEFAULT_USER gives the mode-1
        // store; multi-profile off gives the common file.
        val sharedPreferences =
            if (CmpDataHelper.useCmpDefaultUser && isMultiProfileEnabled) {
                cmpProfilePreference
            } else if (isMultiProfileEnabled) {
                profilePreference
            } else {
                commonSharedPreference
            }

        // The chosen store must be non-null here or !! throws.
        if (!sharedPreferences!!.getBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", true)) {
            // The store is resolved again with the same rules as above before the stored data is
            // validated.
            val ctx: Context = b()
            val pcCommonPreference: SharedPreferences = ctx.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            var pcCmpProfilePreference: SharedPreferences? = null
            var pcProfilePreference: SharedPreferences? = null
            var isPcMultiProfileEnabled = false
            if (CmpDataHelper.useCmpDefaultUser && OTThemeHelper.getBooleanPreference(
                    false,
                    PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0).obtainPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeprofileId = pcCommonPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId")
                pcCmpProfilePreference = ProfilePreferences(ctx, pcCommonPreference, activeprofileId, 0)
                isPcMultiProfileEnabled = true
            } else if (OTThemeHelper.getBooleanPreference(
                    false,
                    (if (CmpDataHelper.useCmpDefaultUser) PreferenceStore(ctx, ".OT_CMP_DEFAULT_USER", 0)
                    else PreferenceStore(ctx, "OTT_DEFAULT_USER", 0)).obtainPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeprofileId = pcCommonPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                pcProfilePreference = ProfilePreferences(ctx, pcCommonPreference, activeprofileId, 1)
                isPcMultiProfileEnabled = true
            }
            val pcPreferences =
                if (CmpDataHelper.useCmpDefaultUser && isPcMultiProfileEnabled) {
                    pcCmpProfilePreference
                } else if (isPcMultiProfileEnabled) {
                    pcProfilePreference
                } else {
                    pcCommonPreference
                }

            // Consent status comes through PreferenceReader with the resolved store passed for
            // both arguments; the LI status map is read as a raw string, null when absent.
            val consentStatusMap = PreferenceReader.getConsentStatusMap(pcPreferences, pcPreferences)
            val liStatusMap = pcPreferences!!.getString("OT_CMP_LI_STATUS_MAP", null)
            // Stored maps are parsed so that malformed JSON fails here
            if (!consentStatusMap.isNullOrEmpty()) JSONObject(consentStatusMap)
            if (!liStatusMap.isNullOrEmpty()) JSONObject(liStatusMap)
            // Missing or empty PC data is validated as an empty JSONObject; a false result from
            // JsonValidator is the only path that returns false.
            val pcData = pcPreferences.getString("OT_CMP_PC_DATA", "")
            if (!JsonValidator.isValid(if (!pcData.isNullOrEmpty()) JSONObject(pcData) else JSONObject())) {
                return false
            }
        }
        return true
    }
}
