package app.consent2

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.CmpDataHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDKs of a consent group: a group's consent is also applied to every SDK listed under it in
 * the stored group -> SDK ids map (OT_CMP_INTERNAL_SDK_GROUP_MAP, CmpDataHelper.getInternalSdkGroupMap).
 */
class SdkListHelper(context: Context) {

    @JvmField val context: Context = context.applicationContext

    /**
     * The SDK ids listed under [groupId]; empty when the map is missing, malformed or lacks the
     * group.
     */
    fun getSdksOfGroup(groupId: String): JSONArray {
        val groupMap = CmpDataHelper.getInternalSdkGroupMap(context)
        if (groupMap.isNotEmpty()) {
            try {
                val groups = JSONObject(groupMap)
                if (groups.has(groupId)) {
                    return JSONArray(groups.get(groupId).toString())
                }
            } catch (e: JSONException) {
                OTLogger.c(6, "SdkListHelper", "Error while fetching Sdks by group : " + e.message)
            }
        }
        return JSONArray()
    }

    /**
     * Gives every SDK of [groupId] the group's consent. A failure for one SDK is logged and the
     * others are still updated.
     */
    fun updateSdkConsentForGroup(sdk: OTPublishersHeadlessSDK, groupId: String, consent: Boolean) {
        val sdks = getSdksOfGroup(groupId)
        OTLogger.c(4, "OneTrust", "SDKs of group : $groupId is $sdks")
        for (i in 0 until sdks.length()) {
            try {
                sdk.updateSDKConsentStatus(sdks.getString(i), consent)
            } catch (e: JSONException) {
                OTLogger.c(6, "OneTrust", "Error in setting group sdk status " + e.message)
            }
        }
    }
}
