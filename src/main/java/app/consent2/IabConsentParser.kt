package app.consent2

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.webkit.ValueCallback
import androidx.appcompat.view.menu.MenuBuilder as l_2
import androidx.appcompat.view.menu.w_2
import androidx.appcompat.widget.N0_2
import androidx.appcompat.widget.q_2
import checks.Preconditions
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.Internal.Helper.h_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.e_2
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.lansano.otpublishers.headless.Internal.Network.g_2
import com.lansano.otpublishers.headless.Internal.Preferences.c_2
import com.lansano.otpublishers.headless.Internal.a_2
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.cmp.d_2
import com.lansano.otpublishers.headless.gcm.consent.OTGCMConsentStatus
import com.zennezo.ui.LoaderUtils
import com.zennezo.utils.FileChooserHandler
import com.zennezo.utils.FileChooserParams
import common.PreferencesAccess
import emoji.EmojiMetadata
import emoji.EmojiTrieNode
import emojimeta.MetadataList
import jsonutil.JsonChecks
import loader2.LoaderCallbacks
import app.loaders.ResolvingLoader
import logging.Logs
import org.json.JSONException
import org.json.JSONObject
import rest.Call
import rest.Callback
import rest.Response
import app.taskloader.Loader
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

class IabConsentParser : OTCallback, Callback, LoaderCallbacks {
    @JvmField
    var context: Any? = null

    @JvmField
    var networkSvc: Any? = null

    @JvmField
    var prefStore: Any? = null

    @JvmField
    var sharedPref: Any? = null

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        sharedPref = first
        context = second
        networkSvc = third
        prefStore = fourth
    }

    /**
     * The flag only selects this overload. The order differs from the first four-argument
     * constructor: here first goes to prefStore and second to sharedPref.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, flag: Boolean) {
        prefStore = first
        sharedPref = second
        context = third
        networkSvc = fourth
    }

    constructor(context: Context) {
        this.context = context
        networkSvc = f_2(context, 1)
        prefStore = c_2(context, "OTT_DEFAULT_USER")
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Each metadata entry gets two chars in the context array, so a codepoint above U+FFFF fits as
     * a surrogate pair. Example: 3 entries give a 6-char array, and entry 1 writes at offset 2. A
     * codepoint in the basic plane fills only the first of its two slots.
     */
    constructor(typeface: Typeface, metadataList: MetadataList) {
        prefStore = typeface
        sharedPref = metadataList
        networkSvc = EmojiTrieNode(1024)
        // length of the metadata vector in the flatbuffer
        val listOffset = metadataList.fieldOffset(6)
        val listLength: Int
        // The field offset is relative to the table. The vector's position is then read relative
        // to that slot, and the first int of the vector is its element count. An absent field
        // gives a length of 0 and an empty array.
        if (listOffset != 0) {
            val vectorPos = listOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(vectorPos) + vectorPos
            listLength = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            listLength = 0
        }
        context = CharArray(listLength * 2)
        val countOffset = metadataList.fieldOffset(6)
        val count: Int
        if (countOffset != 0) {
            val vectorPos = countOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(vectorPos) + vectorPos
            count = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        // The count is read the same way as listLength, so the loop never runs past the char array
        // sized above.
        for (index in 0 until count) {
            val metadata = EmojiMetadata(this, index)
            val item = metadata.getMetadataItem()
            val idOffset = item.fieldOffset(4)
            val codepoint = if (idOffset != 0) (item.buffer as ByteBuffer).getInt(idOffset + item.position) else 0
            Character.toChars(codepoint, context as CharArray, index * 2)
            val lengthItem = metadata.getMetadataItem()
            val lengthOffset = lengthItem.fieldOffset(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val vectorPos = lengthOffset + lengthItem.position
                val vectorStart = (lengthItem.buffer as ByteBuffer).getInt(vectorPos) + vectorPos
                codepointsLength = (lengthItem.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            // An entry whose codepoints vector is missing or empty throws IllegalArgumentException
            // and aborts building the whole trie.
            Preconditions.checkArgument(codepointsLength > 0, "invalid metadata codepoint length")
            val endItem = metadata.getMetadataItem()
            val endOffset = endItem.fieldOffset(16)
            val endLength: Int
            if (endOffset != 0) {
                val vectorPos = endOffset + endItem.position
                val vectorStart = (endItem.buffer as ByteBuffer).getInt(vectorPos) + vectorPos
                endLength = (endItem.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                endLength = 0
            }
            // End is an inclusive index. Example: an entry with 2 codepoints is put over indices
            // 0..1.
            val end = endLength - 1
            (networkSvc as EmojiTrieNode).put(metadata, 0, end)
        }
    }

    constructor(context: Context, anchor: View) {
        this.context = anchor
        val menu = l_2(context)
        sharedPref = menu
        menu.setCallback(q_2(this, 2))
        val popupHelper = w_2(2130969787, context, anchor, menu, false)
        networkSvc = popupHelper
        popupHelper.f = 8388613
        popupHelper.j = N0_2(this)
    }

    constructor()

    // maps consent types to their values in the status and type classes, looked up by field name
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun toConsentTypeMap(map: Map<*, *>): HashMap<Any?, Any?> {
        // GRANTED and DENIED are read reflectively as static fields of the class held in
        // prefStore, and each map key names a static field of the class held in networkSvc. A key
        // with no matching field throws NoSuchFieldException. Any status other than GRANTED,
        // including null, maps to the DENIED value. Example: {"ANALYTICS_STORAGE": GRANTED}
        // becomes {Type.ANALYTICS_STORAGE: Status.GRANTED}.
        val result = HashMap<Any?, Any?>()
        val statusClass = prefStore as Class<*>?
        val grantedField = statusClass?.getDeclaredField("GRANTED")
        val granted: Any? = grantedField?.get(null)
        val statusClass1 = prefStore as Class<*>?
        val deniedField = statusClass1?.getDeclaredField("DENIED")
        val denied: Any? = deniedField?.get(null)
        for (entry in map.entries) {
            val key = entry.key as String?
            val status = entry.value as OTGCMConsentStatus?
            val typeClass = networkSvc as Class<*>?
            val typeField = typeClass?.getDeclaredField(key)
            val type: Any? = typeField?.get(null)
            result[type] = if (status == OTGCMConsentStatus.GRANTED) granted else denied
        }
        return result
    }

    /**
     * Nothing happens unless a non-blank sync group id is stored and fetch.syncGroups holds a
     * profile under that id. The TC values are applied only when that profile carries
     * tcStringV2Decoded. The additional consent string is handled for any matching profile.
     */
    @Throws(JSONException::class)
    fun applyConsentProfile() {
        val networkSvc = this.networkSvc as f_2
        var gacv = (networkSvc.b as c_2).e().getString("OT_SYNC_GROUP_ID", "")
        // A blank id is normalized to "" so the log line and the check below see one value.
        if (a_2.p(gacv)) gacv = ""

        OTLogger.c(
            3, "IABTCStringParser",
            "gac value: $gacv"
        )

        if (!a_2.p(gacv)) {
            // Starts as an empty object, so a missing fetch or syncGroups key makes the has()
            // check below false instead of throwing.
            var jsonSyncgroup = JSONObject()
            val otFetch = networkSvc.B0()
            if (otFetch.has("fetch")) {
                val fetchObj = otFetch.getJSONObject("fetch")
                if (fetchObj.has("syncGroups")) {
                    jsonSyncgroup = fetchObj.getJSONObject("syncGroups")
                }
            }

            OTLogger.c(
                3, "IABTCStringParser",
                "gac value:1 $jsonSyncgroup"
            )

            if (jsonSyncgroup.has(gacv)) {
                val jGacProfile = jsonSyncgroup.getJSONObject(gacv)
                val hasDecodedTcString = jGacProfile.has("tcStringV2Decoded")
                val context = this.context as Context

                if (hasDecodedTcString) {
                    val profileTC = jGacProfile.getJSONObject("tcStringV2Decoded")

                    val sharedPref = this.sharedPref as SharedPreferences
                    val otEditor = sharedPref.edit()

                    // preferences holding the mobile data, per active profile when multi profile is enabled
                    val mSharedPreferences = context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                        0
                    )
                    val useCmpDefaultUser = d_2.a
                    var profilePrefForMobileData: SharedPreferences? = null
                    var profilePrefForDefaultUser: SharedPreferences? = null
                    var isMultiprofileEnabled = false
                    // d_2.a chooses between the CMP and the default-user preference families. The
                    // last argument to the Preferences a_2 call is 0 for the CMP family and 1 for
                    // the default one. The multi-profile flag is read from whichever family d_2.a
                    // picks.
                    if (useCmpDefaultUser && b_2.z(
                            false,
                            (if (useCmpDefaultUser) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val activeProfileId = mSharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.c(
                            3, "OTCMP", "activeprofileId = $activeProfileId"
                        )
                        profilePrefForMobileData = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context,
                            mSharedPreferences,
                            activeProfileId,
                            0
                        )
                        isMultiprofileEnabled = true
                    } else if (b_2.z(
                            false,
                            (if (d_2.a) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val activeProfileId = mSharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        profilePrefForDefaultUser = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                            context,
                            mSharedPreferences,
                            activeProfileId,
                            1
                        )
                        isMultiprofileEnabled = true
                    }

                    val mSharedPreferences1 = context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                        0
                    )
                    val useCmpDefaultUser1 = d_2.a
                    if (useCmpDefaultUser1 && b_2.z(
                            false,
                            (if (useCmpDefaultUser1) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val activeProfileId1 = mSharedPreferences1.getString("OT_ACTIVE_PROFILE_ID", "")
                        val profilePrefName = PreferencesAccess.logAndCreateBuilder(
                            "activeprofileId = ", activeProfileId1, "OTCMP",
                            "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3
                        )
                        val profileNames = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                        val profileName = profileNames.p(activeProfileId1)
                        b_2.y(profilePrefName, profileName ?: profileNames.o(), context, 0, mSharedPreferences1)
                    } else if (b_2.z(
                            false,
                            (if (d_2.a) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                            else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val activeProfileId1 = mSharedPreferences1.getString("OT_ACTIVE_PROFILE_ID", "")
                        val profilePrefName = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                        val profileNames = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                        val profileName = profileNames.p(activeProfileId1)
                        b_2.y(profilePrefName, profileName ?: profileNames.o(), context, 0, mSharedPreferences1)
                    }

                    var mobileDataJson: JSONObject? = null
                    try {
                        // The source is the per-profile store when multi-profile is enabled, and
                        // the shared default-user store otherwise.
                        val mDataStr = (if (d_2.a && isMultiprofileEnabled) profilePrefForMobileData
                        else if (isMultiprofileEnabled) profilePrefForDefaultUser
                        else mSharedPreferences)!!.getString("OT_MOBILE_DATA", "")
                        if (!a_2.p(mDataStr)) mobileDataJson = JSONObject(mDataStr)
                    } catch (ex: JSONException) {
                        com.valtator.google.c_2.w(
                            "error while getting mobile data json, err: ", ex, 6,
                            "OneTrust"
                        )
                    }
                    // A parse failure or an empty value falls back to an empty object, which
                    // leaves isGpp false.
                    if (mobileDataJson == null) {
                        mobileDataJson = JSONObject()
                    }

                    var isGpp = false

                    // GPP decides which key set the TC values are saved under
                    val jGppData: JSONObject? = mobileDataJson.optJSONObject("gppData")
                    if (!JsonChecks.isJSONNullOrEmpty(jGppData)) {
                        val jGppGeneral: JSONObject? = jGppData!!.optJSONObject("general")
                        if (!JsonChecks.isJSONNullOrEmpty(jGppGeneral)) {
                            isGpp = jGppGeneral!!.optBoolean("isEnabled")
                        }
                    }

                    var TCF_CmpSdkID = "IABTCF_CmpSdkID"
                    var TCF_CmpSdkVersion = "IABTCF_CmpSdkVersion"
                    var TCF_PolicyVersion = "IABTCF_PolicyVersion"
                    var TCF_UseNonStandardStacks = "IABTCF_UseNonStandardStacks"
                    var TCF_UseNonStandardTexts = "IABTCF_UseNonStandardTexts"
                    var TCF_gdprApplies = "IABTCF_gdprApplies"
                    var TCF_PurposeOneTreatment = "IABTCF_PurposeOneTreatment"
                    var TCF_PurposeConsents = "IABTCF_PurposeConsents"
                    var TCF_PurposeLegitimateInterests =
                        "IABTCF_PurposeLegitimateInterests"
                    var TCF_PublisherCC = "IABTCF_PublisherCC"
                    var TCF_SpecialFeaturesOptIns = "IABTCF_SpecialFeaturesOptIns"
                    var TCF_VendorConsents = "IABTCF_VendorConsents"
                    var TCF_VendorLegitimateInterests = "IABTCF_VendorLegitimateInterests"
                    var TCF_TCString = "IABTCF_TCString"

                    if (isGpp) {
                        TCF_CmpSdkID = "IABGPP_TCFEU2_CmpSdkID"
                        TCF_CmpSdkVersion = "IABGPP_TCFEU2_CmpSdkVersion"
                        TCF_PolicyVersion = "IABGPP_TCFEU2_PolicyVersion"
                        TCF_UseNonStandardStacks = "IABGPP_TCFEU2_UseNonStandardStacks"
                        TCF_UseNonStandardTexts = "IABGPP_TCFEU2_UseNonStandardTexts"
                        TCF_gdprApplies = "IABGPP_TCFEU2_gdprApplies"
                        TCF_PurposeOneTreatment = "IABGPP_TCFEU2_PurposeOneTreatment"
                        TCF_PurposeConsents = "IABGPP_TCFEU2_PurposeConsents"
                        TCF_PurposeLegitimateInterests =
                            "IABGPP_TCFEU2_PurposeLegitimateInterests"
                        TCF_PublisherCC = "IABGPP_TCFEU2_PublisherCC"
                        TCF_SpecialFeaturesOptIns = "IABGPP_TCFEU2_SpecialFeaturesOptIns"
                        TCF_VendorConsents = "IABGPP_TCFEU2_VendorConsents"
                        TCF_VendorLegitimateInterests = "IABGPP_TCFEU2_VendorLegitimateInterests"
                        TCF_TCString = "IABGPP_2_String"
                    }

                    var TCF_PublisherConsent = "IABTCF_PublisherConsent"
                    var TCF_PublisherLegitimateInterests =
                        "IABTCF_PublisherLegitimateInterests"
                    var TCF_PublisherCustomPurposesConsents =
                        "IABTCF_PublisherCustomPurposesConsents"
                    var TCF_PublisherCustomPurposesLegitimateInterests =
                        "IABTCF_PublisherCustomPurposesLegitimateInterests"
                    var TCF_PublisherRestrictions = "IABTCF_PublisherRestrictions"

                    if (isGpp) {
                        TCF_PublisherConsent = "IABGPP_TCFEU2_PublisherConsent"
                        TCF_PublisherLegitimateInterests =
                            "IABGPP_TCFEU2_PublisherLegitimateInterests"
                        TCF_PublisherCustomPurposesConsents =
                            "IABGPP_TCFEU2_PublisherCustomPurposesConsents"
                        TCF_PublisherCustomPurposesLegitimateInterests =
                            "IABGPP_TCFEU2_PublisherCustomPurposesLegitimateInterests"
                        TCF_PublisherRestrictions = "IABGPP_TCFEU2_PublisherRestrictions"
                    }

                    // Each value is written only when the profile carries it. Keys the profile
                    // omits keep whatever was stored before, because an editor never clears keys
                    // that are not touched.
                    if (profileTC.has("cmpId")) {
                        otEditor.putInt(TCF_CmpSdkID, profileTC.getInt("cmpId"))
                    }
                    if (profileTC.has("cmpVersion")) {
                        otEditor.putInt(TCF_CmpSdkVersion, profileTC.getInt("cmpVersion"))
                    }
                    if (profileTC.has("tcfPolicyVersion")) {
                        otEditor.putInt(
                            TCF_PolicyVersion,
                            profileTC.getInt("tcfPolicyVersion")
                        )
                    }

                    val is2V2Flag: Boolean =
                        (networkSvc.b as c_2).e().getBoolean(
                            "IS_IAB2_V2_TEMPLATE_FLAG",
                            false
                        )

                    Logs.logMessage(
                        3,
                        "Is iab2V2TypeFlag = ",
                        "IAB2V2Flow",
                        is2V2Flag
                    )

                    // The template flag decides which key receives the useNonStandardStacks value.
                    if (is2V2Flag) {
                        if (profileTC.has("useNonStandardStacks")) {
                            otEditor.putInt(
                                TCF_UseNonStandardTexts,
                                if (profileTC.getBoolean("useNonStandardStacks")) 1 else 0
                            )
                        }
                    } else {

                        if (profileTC.has("useNonStandardStacks")) {
                            otEditor.putInt(
                                TCF_UseNonStandardStacks,
                                if (profileTC.getBoolean("useNonStandardStacks")) 1 else 0
                            )
                        }
                    }

                    // Booleans are stored as ints, 1 for true and 0 for false.
                    if (profileTC.has("gdprApplies")) {
                        otEditor.putInt(
                            TCF_gdprApplies,
                            if (profileTC.getBoolean("gdprApplies")) 1 else 0
                        )
                    }
                    if (profileTC.has("purposeOneTreatment")) {
                        otEditor.putInt(
                            TCF_PurposeOneTreatment,
                            if (profileTC.getBoolean("purposeOneTreatment")) 1 else 0
                        )
                    }
                    if (profileTC.has("publisherCC")) {
                        otEditor.putString(TCF_PublisherCC, profileTC.getString("publisherCC"))
                    }

                    // This reads the previous string before otEditor.apply() further down, so the
                    // comparison sees the stored value, not the new one. It always reads the
                    // IABTCF_TCString key, even when GPP keys are in use.
                    val strPreRefTCStr = sharedPref.getString(
                        "IABTCF_TCString", ""
                    )

                    // TC string changed: apply the profile settings and flag the sync notification
                    if (profileTC.has("tcString") && profileTC.optString("tcString", "") != strPreRefTCStr) {
                        OTLogger.c(
                            3, "IABTCStringParser",
                            "TC string in device and consent profile do not match, updated value"
                        )

                        val defaultMobileDataSharedPref: SharedPreferences =
                            context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
                            )
                        val useCmpDefaultUser2 = d_2.a
                        var cmpProfilePrefs: SharedPreferences? = null
                        var defaultMobileDataSharedPrefs: SharedPreferences? = null
                        var isMultiProfileEnabled = false
                        if (useCmpDefaultUser2 && b_2.z(
                                false,
                                (if (useCmpDefaultUser2) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = defaultMobileDataSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
                            cmpProfilePrefs = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context,
                                defaultMobileDataSharedPref, activeProfileId, 0
                            )
                            isMultiProfileEnabled = true
                        } else if (b_2.z(
                                false,
                                (if (d_2.a) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = defaultMobileDataSharedPref.getString("OT_ACTIVE_PROFILE_ID", "")
                            defaultMobileDataSharedPrefs = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context,
                                defaultMobileDataSharedPref, activeProfileId, 1
                            )
                            isMultiProfileEnabled = true
                        }

                        val defaultUserShared: SharedPreferences =
                            context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", 0
                            )
                        val useCmpDefaultUser3 = d_2.a
                        if (useCmpDefaultUser3 && b_2.z(
                                false,
                                (if (useCmpDefaultUser3) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId1 = defaultUserShared.getString("OT_ACTIVE_PROFILE_ID", "")
                            val profilePrefName = b_2.r(
                                "activeprofileId = ", activeProfileId1, "OTCMP",
                                "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3
                            )
                            val profileNames = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                            val profileName = profileNames.p(activeProfileId1)
                            b_2.y(profilePrefName, profileName ?: profileNames.o(), context, 0, defaultUserShared)
                        } else if (b_2.z(
                                false,
                                (if (d_2.a) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId1 = defaultUserShared.getString("OT_ACTIVE_PROFILE_ID", "")
                            val profilePrefName = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                            val profileNames = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                            val profileName = profileNames.p(activeProfileId1)
                            b_2.y(profilePrefName, profileName ?: profileNames.o(), context, 0, defaultUserShared)
                        }

                        val cmpDefaultUserShared: SharedPreferences =
                            context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", 0
                            )
                        val useCmpDefaultUser4 = d_2.a
                        if (useCmpDefaultUser4 && b_2.z(
                                false,
                                (if (useCmpDefaultUser4) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId1 = cmpDefaultUserShared.getString("OT_ACTIVE_PROFILE_ID", "")
                            val profilePrefName = b_2.r(
                                "activeprofileId = ", activeProfileId1, "OTCMP",
                                "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3
                            )
                            val profileNames = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                            val profileName = profileNames.p(activeProfileId1)
                            b_2.y(profilePrefName, profileName ?: profileNames.o(), context, 0, cmpDefaultUserShared)
                        } else if (b_2.z(
                                false,
                                (if (d_2.a) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId1 = cmpDefaultUserShared.getString("OT_ACTIVE_PROFILE_ID", "")
                            val profilePrefName = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                            val profileNames = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                            val profileName = profileNames.p(activeProfileId1)
                            b_2.y(profilePrefName, profileName ?: profileNames.o(), context, 0, cmpDefaultUserShared)
                        }

                        val mobileDataSharedPreference: SharedPreferences =
                            context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0
                            )
                        val useCmpDefaultUser5 = d_2.a
                        if (useCmpDefaultUser5 && b_2.z(
                                false,
                                (if (useCmpDefaultUser5) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId1 = mobileDataSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                            val profilePrefName = PreferencesAccess.logAndCreateBuilder(
                                "activeprofileId = ", activeProfileId1, "OTCMP",
                                "com.lansano.otpublishers.headless.preference.OT_CMP_USER.", 3
                            )
                            val profileNames = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                            val profileName = profileNames.p(activeProfileId1)
                            b_2.y(profilePrefName, profileName ?: profileNames.o(), context, 0, mobileDataSharedPreference)
                        } else if (b_2.z(
                                false,
                                (if (d_2.a) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId1 = mobileDataSharedPreference.getString("OT_ACTIVE_PROFILE_ID", "")
                            val profilePrefName = StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                            val profileNames = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
                            val profileName = profileNames.p(activeProfileId1)
                            b_2.y(profilePrefName, profileName ?: profileNames.o(), context, 0, mobileDataSharedPreference)
                        }
                        OTLogger.c(3, "ContentValues", "saveSyncNotificationShowFlag: true")
                        // The sync-notification flag goes to the same store that was chosen for
                        // the mobile data: per-profile when multi-profile is enabled, the
                        // default-user store otherwise.
                        com.valtator.google.c_2.r(
                            if (d_2.a && isMultiProfileEnabled) cmpProfilePrefs
                            else if (isMultiProfileEnabled) defaultMobileDataSharedPrefs
                            else defaultMobileDataSharedPref,
                            "OT_SHOW_SYNC_NOTIFICATION",
                            12
                        )
                    }

                    // The new TC string is staged in the same editor as the other TCF values and
                    // becomes visible only at apply().
                    if (profileTC.has("tcString")) {
                        otEditor.putString(TCF_TCString, profileTC.getString("tcString"))
                    }

                    // update the default sync status
                    (prefStore as c_2).e()
                        .edit()
                        .putBoolean(
                            "OT_SAVED_TC_STRING_TYPE_DEFAULT",
                            false
                        )
                        .apply()

                    var strSfo: String? = null
                    if (profileTC.has("specialFeatureOptins")) {
                        strSfo = profileTC.getString("specialFeatureOptins")
                        otEditor.putString(TCF_SpecialFeaturesOptIns, strSfo)
                    }

                    var strPurpose: String? = null
                    var strPli: String? = null
                    if (profileTC.has("purpose")) {
                        val profilePurpose = profileTC.getJSONObject("purpose")
                        if (profilePurpose.has("consents")) {
                            strPurpose = profilePurpose.getString("consents")
                            otEditor.putString(TCF_PurposeConsents, strPurpose)
                        }
                        if (profilePurpose.has("legitimateInterests")) {
                            strPli = profilePurpose.getString("legitimateInterests")
                            otEditor.putString(TCF_PurposeLegitimateInterests, strPli)
                        }
                    }

                    var strVendor: String? = null
                    var strVli: String? = null
                    if (profileTC.has("vendor")) {
                        val profileVendor = profileTC.getJSONObject("vendor")
                        if (profileVendor.has("consents")) {
                            strVendor = profileVendor.getString("consents")
                            otEditor.putString(TCF_VendorConsents, strVendor)
                        }
                        if (profileVendor.has("legitimateInterests")) {
                            strVli = profileVendor.getString("legitimateInterests")
                            otEditor.putString(TCF_VendorLegitimateInterests, profileVendor.getString("legitimateInterests"))
                        }
                    }

                    if (profileTC.has("publisher")) {
                        val profilePublisher = profileTC.getJSONObject("publisher")
                        if (profilePublisher.has("restrictions")) {
                            val profilePubRestraint = profilePublisher.getJSONObject("restrictions")
                            // Restriction ids run 1..11 and are appended to the key. Example:
                            // restriction "3" is stored as IABTCF_PublisherRestrictions3, or
                            // IABGPP_TCFEU2_PublisherRestrictions3 under GPP.
                            for (i in 1 until 12) {
                                val strI = i.toString()
                                val strPubRest = TCF_PublisherRestrictions + strI
                                if (profilePubRestraint.has(strI)) {
                                    otEditor.putString(strPubRest, profilePubRestraint.getString(strI))
                                }
                            }
                        }
                        if (profilePublisher.has("consents")) {
                            otEditor.putString(TCF_PublisherConsent, profilePublisher.getString("consents"))
                        }
                        if (profilePublisher.has("legitimateInterests")) {
                            otEditor.putString(TCF_PublisherLegitimateInterests, profilePublisher.getString("legitimateInterests"))
                        }
                        if (profilePublisher.has("customPurpose")) {
                            val profileCustPurpose = profilePublisher.getJSONObject("customPurpose")
                            if (profileCustPurpose.has("consents")) {
                                otEditor.putString(TCF_PublisherCustomPurposesConsents, profileCustPurpose.getString("consents"))
                            }
                            if (profileCustPurpose.has("legitimateInterests")) {
                                otEditor.putString(TCF_PublisherCustomPurposesLegitimateInterests, profileCustPurpose.getString("legitimateInterests"))
                            }
                        }
                    }
                    // All staged TCF values are committed together here. The vendor and purpose
                    // updates below run after this point.
                    otEditor.apply()

                    // set TC created updated date value in ot prefs
                    try {
                        // A failure on either date is logged and does not stop the vendor, purpose
                        // and group updates that follow.
                        if (profileTC.has("created")) {
                            networkSvc.f0(
                                profileTC.getString("created")
                            )
                        }
                        if (profileTC.has("lastUpdated")) {
                            networkSvc.j0(
                                profileTC.getString("lastUpdated")
                            )
                        }
                    } catch (e: JSONException) {
                        com.valtator.google.c_2.w(
                            "Error on saving tcstring created and updated date. Error msg = ",
                            e, 6, "IABTCStringParser"
                        )
                    }

                    // The raw consent strings are passed along. A null string, from a missing
                    // field, makes every present entry fall back to 0.
                    updateVendorConsents(strVendor, strVli)
                    updatePurposeConsents(strPurpose, strPli, strSfo)
                    if (profileTC.has("isServiceSpecific")) {
                        val isServiceSpecific: Boolean = profileTC.getBoolean("isServiceSpecific")

                        // save the isServiceSpecific value
                        Logs.logMessage(
                            3,
                            "saving IsServiceSpecific value: ",
                            "IABTCStringParser",
                            isServiceSpecific
                        )

                        // isServiceSpecific is stored in the profile store when multi-profile is
                        // enabled, and in the default-user store otherwise.
                        var sharedPreferences: SharedPreferences? =
                            context.getSharedPreferences(
                                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                                0
                            )

                        // for multi profile
                        val useCmpDefaultUser6 = d_2.a
                        var cmpProfilePreferences: SharedPreferences? = null
                        var profilePreferences: SharedPreferences? = null
                        var isProfileSyncEnabled = true
                        if (useCmpDefaultUser6 && b_2.z(
                                false,
                                (if (useCmpDefaultUser6) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                            OTLogger.c(
                                3,
                                "OTCMP",
                                "activeprofileId = $activeProfileId"
                            )
                            cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context, sharedPreferences, activeProfileId, 0
                            )
                        } else if (b_2.z(
                                false,
                                (if (d_2.a) c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                                else c_2(context, "OTT_DEFAULT_USER", 0)).e(),
                                "OT_ENABLE_MULTI_PROFILE"
                            )
                        ) {
                            val activeProfileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                            profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context, sharedPreferences, activeProfileId, 1
                            )
                        } else {
                            isProfileSyncEnabled = false
                        }
                        // When neither multi-profile branch matched, sharedPreferences keeps the
                        // default-user store.
                        if (d_2.a && isProfileSyncEnabled) {
                            sharedPreferences = cmpProfilePreferences
                        } else if (isProfileSyncEnabled) {
                            sharedPreferences = profilePreferences
                        }
                        com.valtator.google.c_2.s(
                            sharedPreferences,
                            "isServiceSpecific",
                            isServiceSpecific
                        )
                    }

                    // A fresh f_2 is used here, and the groups are passed on only when the stored
                    // response is non-blank and passes the model check. A non-JSON response throws
                    // JSONException out of this method.
                    val resp = f_2(context, 1).u0()
                    if (!a_2.p(resp)) {
                        val respObj = JSONObject(resp)
                        if (com.lansano.otpublishers.headless.Internal.Models.a_2(context).a(respObj)) {
                            h_2(context).l(
                                respObj.getJSONArray("Groups"),
                                false, JSONObject()
                            )
                        }
                    }

                }

                // This runs for every matching sync profile, whether or not it carried a decoded
                // TC string.
                val isGoogleVendorsEnabled = networkSvc.i0()
                    .optBoolean("UseGoogleVendors", false)

                OTLogger.c(
                    3, "IABTCStringParser",
                    "gac value: $isGoogleVendorsEnabled$jGacProfile"
                )
                // The additional consent string is saved only when UseGoogleVendors is true and
                // the profile's gacString is non-blank. It goes to the app's default preferences
                // under IABTCF_AddtlConsent.
                if (isGoogleVendorsEnabled && jGacProfile.has("gacString")) {
                    val gacString = jGacProfile.getString("gacString")
                    if (gacString != null && !a_2.p(
                            gacString
                        )
                    ) {
                        // save the additional consent string to the default preferences
                        PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putString(
                                "IABTCF_AddtlConsent",
                                gacString
                            )
                            .apply()

                        com.lansano.otpublishers.headless.Internal.Helper.d_2(context).B()
                    }
                }
            }
        }
    }

    /**
     * The vendor strings are read as one digit per vendor, where vendor id N maps to character
     * N-1. Nothing is updated when no active vendor list is stored.
     */
    @Throws(JSONException::class)
    fun updateVendorConsents(strVendorConsents: String?, strVendorLI: String?) {
        // A blank string gets length -1, so every vendor fails the bounds check below and is set
        // to 0.
        val vendorLen = if (!a_2.p(strVendorConsents)) strVendorConsents!!.length else -1
        val vendorliLen = if (!a_2.p(strVendorLI)) strVendorLI!!.length else -1

        // get vendorListData from preferences
        val otPref: SharedPreferences =
            ((networkSvc as f_2).b as c_2).e()
        var vendorListData: JSONObject? = null
        val strVendorList = otPref.getString(
            "OT_IAB_ACTIVE_VENDORLIST", null
        )
        if (!a_2.p(strVendorList)) {
            // create vendor list from saved json string
            vendorListData = JSONObject(strVendorList)
        }

        if (vendorListData == null) {
            OTLogger.c(
                4, "IABTCStringParser",
                "Empty vendor array, not updating the vendor status. Vendor status will be updated once vendor details fetched."
            )
            return
        }

        val itrVendorList = vendorListData.keys()
        var isUpdateRequired = false
        while (itrVendorList.hasNext()) {
            val vendorId: String = itrVendorList.next()
            // get json object and modify
            val tmpVendor: JSONObject = vendorListData.getJSONObject(vendorId)
            val dataVendorId: Int = tmpVendor.getInt("id")
            val prevConsent = tmpVendor.optInt("consent", -1)
            var isVendorConstUpdated = false
            // Vendors with no consent field (optInt gives -1) are never given one. Only existing
            // values are updated.
            if (prevConsent >= 0) {
                var newConsent = 0
                if (strVendorConsents != null && !a_2.p(strVendorConsents) && dataVendorId > 0 && dataVendorId <= vendorLen) {
                    // Example: consents "0110" give vendor 2 the value 1, and vendor 5, being past
                    // the end, gets 0. A non-digit character throws NumberFormatException.
                    newConsent = strVendorConsents[dataVendorId - 1].toString().toInt()
                }
                if (newConsent != prevConsent) {
                    // set the vendor consent data
                    tmpVendor.put("consent", newConsent)
                    isVendorConstUpdated = true
                }
            }
            val prevLi = tmpVendor.optInt("legIntStatus", -1)
            var isVendorLiUpdated = false
            if (prevLi >= 0) {
                var li = 0
                if (strVendorLI != null && !a_2.p(strVendorLI) && dataVendorId > 0 && dataVendorId <= vendorliLen
                ) {
                    li = strVendorLI[dataVendorId - 1].toString().toInt(
                    )
                }
                if (li != prevLi) {
                    // set vendors LI value
                    tmpVendor.put("legIntStatus", li)
                    isVendorLiUpdated = true
                }
            }
            // modify data only when data change made.
            if (isVendorConstUpdated || isVendorLiUpdated) {
                vendorListData.put(vendorId, tmpVendor)
                isUpdateRequired = true
            }
        }
        // The list is saved only when some vendor changed. It is read through networkSvc's store
        // but written through prefStore.
        if (isUpdateRequired) {
            CommonUtils.saveJsonString(
                vendorListData,
                (prefStore as c_2).e().edit(),
                "OT_IAB_ACTIVE_VENDORLIST"
            )
        }

    }

    /**
     * Each status string is read as one digit per id, where id N maps to character N-1. Only ids
     * already present in the stored objects are rewritten, and an id past the end of its string
     * becomes 0. The result is saved even when nothing changed.
     */
    @Throws(JSONException::class)
    fun updatePurposeConsents(
        strPurposes: String?,
        strLIs: String?,
        strSplFeatures: String?
    ) {
        val purposeLen = if (strPurposes != null && !a_2.p(strPurposes)) strPurposes.length else -1
        val liLen = if (strLIs != null && !a_2.p(strLIs)) strLIs.length else -1
        val splFeaturesLen =
            if (strSplFeatures != null && !a_2.p(strSplFeatures)) strSplFeatures.length else -1
        // get purposes data
        val otPref: SharedPreferences = ((networkSvc as f_2).b as c_2).e()
        val strPurposesData = otPref.getString("OTT_IAB_CONSENTABLE_PURPOSES", "")
        val purposesData = if (!a_2.p(strPurposesData)) JSONObject(strPurposesData)
            else JSONObject()

        // init purposes, LI and special feature objects
        var purposes = purposesData.optJSONObject("purposes")
        if (purposes == null)
            purposes = JSONObject()

        var liObj = purposesData.optJSONObject("purposeLegitimateInterests")
        if (liObj == null)
            liObj = JSONObject()

        var splFeatures = purposesData.optJSONObject("special_feature_opt_ins")
        if (splFeatures == null)
            splFeatures = JSONObject()
        // purposes
        for (idx in 1..11) {
            // update purpose consent data
            if (purposes.has(idx.toString())) {
                // Purposes 1..11. Example: "1011" gives purpose 2 the value 0, purpose 3 the value
                // 1, and purpose 5 the value 0.
                val idxStr = idx.toString()
                var value = 0
                if (strPurposes != null && !a_2.p(strPurposes) && idx > 0 && idx <= purposeLen
                ) value = strPurposes[idx - 1].toString().toInt()
                purposes.put(idxStr, value)
            }
        }
        // Purpose LI
        for (idx in 2..11) {
            // Legitimate-interest ids start at 2, so an entry for purpose 1 keeps its stored
            // value.
            if (liObj.has(idx.toString())) {
                val idxStr = idx.toString()
                var value = 0
                if (strLIs != null && !a_2.p(strLIs) && idx > 0 && idx <= liLen
                ) value = strLIs[idx - 1].toString().toInt()
                liObj.put(idxStr, value)
            }
        }
        // spl features
        for (idx in 1..2) {
            // Only special features 1 and 2 are updated.
            if (splFeatures.has(idx.toString())) {
                val idxStr = idx.toString()
                var value = 0
                if (strSplFeatures != null && !a_2.p(strSplFeatures) && idx > 0 && idx <= splFeaturesLen
                ) value =
                    strSplFeatures[idx - 1].toString().toInt()
                splFeatures.put(idxStr, value)
            }
        }

        // put updated purposes, lis and special features
        purposesData.put("purposes", purposes)
        purposesData.put("purposeLegitimateInterests", liObj)
        purposesData.put("special_feature_opt_ins", splFeatures)

        // save purposes data to preferences
        CommonUtils.saveJsonString(
            purposesData,
            (prefStore as c_2).e().edit(),
            "OTT_IAB_CONSENTABLE_PURPOSES"
        )
    }

    /**
     * The elapsed time is split into whole seconds and a millisecond remainder. Example: 2345 ms
     * is logged as "2.345 s".
     */
    override fun onResponse(call: Call, response: Response) {
        val body = response.body as String?
        OTLogger.c(3, "NetworkRequestHandler", " OTT response? = $body")
        val raw = response.raw
        val elapsed = raw.receivedResponseAtMillis - raw.sentRequestAtMillis
        val seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed)
        val millis = elapsed % 1000L
        OTLogger.c(
            3, "OneTrust",
            String.format("%s %d.%03d s", "Time taken for OT SDK setup data fetch: ", seconds, millis)
        )
        val requestHandler = prefStore as g_2
        val errorTemplate = requestHandler.a.resources.getString(2132019478)
        val otResponse: OTResponse?
        if (a_2.p(body)) {
            val message = errorTemplate.replace("SDK_VERSION", sharedPref as String)
            otResponse = OTResponse("OTError", 2, message, "")
        } else {
            otResponse = try {
                val responseJson = JSONObject(body)
                // A null response means success. The body must be a JSON object with culture,
                // domain and profile, and anything else fails with code 7.
                if (responseJson.has("culture") && responseJson.has("domain") && responseJson.has("profile")) {
                    null
                } else {
                    OTLogger.c(
                        6, "OneTrust",
                        "SDK Initialization failed, Cannot parse the data received from Server because it is corrupted"
                    )
                    OTResponse(
                        "OTError", 7,
                        "SDK Initialization failed, Cannot parse the data received from Server because it is corrupted",
                        ""
                    )
                }
            } catch (e: JSONException) {
                OTLogger.c(
                    6, "OneTrust",
                    "SDK Initialization failed, Cannot parse the data received from Server because it is corrupted"
                            + e.toString()
                )
                OTResponse(
                    "OTError", 7,
                    "SDK Initialization failed, Cannot parse the data received from Server because it is corrupted",
                    ""
                )
            }
        }
        // On the failure path context must hold a non-null callback. The success path passes it on
        // as nullable.
        val callback = context as OTCallback?
        if (otResponse != null) {
            callback!!.onFailure(otResponse)
        } else {
            // The handler is bound to the main looper, and the setup task runs on a new thread
            // instead of the network callback thread.
            val handler = Handler(Looper.getMainLooper())
            val setupTask = e_2(
                requestHandler,
                response, body, callback, handler, networkSvc as OTPublishersHeadlessSDK?
            )
            Thread(setupTask).start()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader {
        return ResolvingLoader(
            (prefStore as FileChooserHandler).host.getHostContext(),
            sharedPref as FileChooserParams?,
            context as Uri?
        )
    }

    /**
     * The response given here is not forwarded. g_2.e receives the string, callback and response
     * stored at construction.
     */
    override fun onFailure(response: OTResponse) {
        val callback = sharedPref as OTCallback?
        val failure = prefStore as OTResponse?
        (context as g_2).e(networkSvc as String?, callback, failure)
    }

    /**
     * The loader is destroyed and the busy state cleared before the value is delivered. The
     * callback receives null when no Uri was resolved.
     */
    override fun onLoadFinished(loader: Loader, data: Any?) {
        val uri = data as Uri?
        val chooserHandler = prefStore as FileChooserHandler
        LoaderUtils.destroyLoader(chooserHandler.host.getHostLoaderManager(), loader.id)
        chooserHandler.setBusy(false)
        @Suppress("UNCHECKED_CAST")
        (networkSvc as ValueCallback<Uri?>).onReceiveValue(uri)
    }

    override fun onLoaderReset(loader: Loader) {}

    override fun onSuccess(response: OTResponse) {
        val callback = sharedPref as OTCallback?
        callback?.onSuccess(response)
    }

    /**
     * Transport failures are reported with code 3 and a resource message. The exception text is
     * only logged.
     */
    override fun onFailure(call: Call, e: Throwable) {
        OTLogger.c(6, "NetworkRequestHandler", " network call response error out = " + e.message)
        val response = OTResponse(
            "OTError", 3,
            (prefStore as g_2).a.resources.getString(2132017731),
            ""
        )
        (context as OTCallback).onFailure(response)
    }
}
