/*
 * Builds a CmpDataViewModel for any requested class and hands it the SDK instance and the
 * SharedPreferences store of the active profile. The store is chosen by the same rules as in
 * CmpDataViewModel.isDataFetchComplete. A mode-0 profile store is used when useCmpDefaultUser is
 * set and multi-profile is enabled in the CMP default-user store. A mode-1 profile store is used
 * when multi-profile is enabled in the other case. Otherwise the common file opened at the start
 * of create is used.
 */
package com.lansano.otpublishers.headless.UI.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel as b0_2
import androidx.lifecycle.ViewModelProvider.Factory as d0_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.CmpDataHelper
import com.lansano.otpublishers.headless.Internal.Helper.OTThemeHelper
import com.lansano.otpublishers.headless.Internal.Preferences.c_2 as PreferenceStore
import com.lansano.otpublishers.headless.Internal.Preferences.a_2 as ProfilePreferences

class SdkViewModelFactory(
    val application: Application,
    val sdk: OTPublishersHeadlessSDK?
) : d0_2 {
    override fun <T : b0_2?> create(modelClass: Class<T>): T {
        // The common file opened here is the one named with OTT_DEFAULT_USER; its
        // OT_ACTIVE_PROFILE_ID value, an empty string by default, selects the profile store.
        val commonSharedPreference: SharedPreferences = application.getSharedPreferences(
            "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
            Context.MODE_PRIVATE
        )

        // Profile-specific preferences are used when multi-profile is enabled
        var cmpDataPreference: SharedPreferences? = null
        var profilePreference: SharedPreferences? = null
        var isMultiProfileEnabled = false
        if (CmpDataHelper.useCmpDefaultUser && OTThemeHelper.getBooleanPreference(
                false,
                PreferenceStore(application, ".OT_CMP_DEFAULT_USER", 0).obtainPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            val activeprofileId =
                commonSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log(3, "OTCMP", "activeprofileId = $activeprofileId")
            cmpDataPreference = ProfilePreferences(
                application,
                commonSharedPreference,
                activeprofileId,
                0
            )
            isMultiProfileEnabled = true
        } else if (OTThemeHelper.getBooleanPreference(
                false,
                (if (CmpDataHelper.useCmpDefaultUser) PreferenceStore(application, ".OT_CMP_DEFAULT_USER", 0)
                else PreferenceStore(application, "OTT_DEFAULT_USER", 0)).obtainPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            val activeprofileId =
                commonSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
            profilePreference = ProfilePreferences(
                application,
                commonSharedPreference,
                activeprofileId,
                1
            )
            isMultiProfileEnabled = true
        }

        // If the selected branch left its store null, the !! below throws NullPointerException.
        val sharedPreferences =
            if (CmpDataHelper.useCmpDefaultUser && isMultiProfileEnabled) {
                cmpDataPreference
            } else if (isMultiProfileEnabled) {
                profilePreference
            } else {
                commonSharedPreference
            }

        // A null sdk argument is replaced by a new OTPublishersHeadlessSDK built from the
        // application.
        val sdk = sdk ?: OTPublishersHeadlessSDK(application)
        // The unchecked cast returns a CmpDataViewModel whatever modelClass asks for.
        return CmpDataViewModel(application, sdk, sharedPreferences!!) as T
    }
}
