/*
 * Handles a tap on a purpose row's switch by passing that row's parent id, its own group id and
 * the switch's current checked state to the adapter's updateParentStatus. The type picks the
 * switch that is read. A missing "parent" key throws and is logged, and in that case nothing is
 * updated. A missing "groupId" is passed on as an empty string.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.view.View

import com.lansano.otpublishers.headless.Internal.Helper.OTLogger

import org.json.JSONException
import org.json.JSONObject

class ParentClickListener(
  val type: Int,
  val holder: PurposeViewHolder,
  val adapter: DetailsAdapter,
  val subGroups: JSONObject
) : View.OnClickListener {
  override fun onClick(v: View?) {
    // The type numbering differs from ConsentSwitchListener: here 0 reads the legitimate-interest
    // switch, 1 reads the consent switch, and any other value reads the always-on switch.
    when (type) {
      // legitimate interest switch
      0 -> {
        try {
          // The final argument is true only in this branch; the two switch-consent branches pass
          // false.
          adapter.updateParentStatus(
            subGroups.getString("parent"),
            subGroups.optString("groupId", ""),
            holder.legitInterestSwitch.isChecked,
            true
          )
        } catch (e: JSONException) {
          OTLogger.logError("Error while updating parent status ", e.message, "OTPCDetailsAdapter")
        }
      }

      // consent switch
      1 -> {
        try {
          adapter.updateParentStatus(
            subGroups.getString("parent"),
            subGroups.optString("groupId", ""),
            holder.consentSwitch.isChecked,
            false
          )
        } catch (e: JSONException) {
          OTLogger.logError("Error while setting parent status ", e.message, "OTPCDetailsAdapter")
        }
      }

      else -> {
        try {
          adapter.updateParentStatus(
            subGroups.getString("parent"),
            subGroups.optString("groupId", ""),
            holder.alwaysOnSwitch.isChecked,
            false
          )
        } catch (e: JSONException) {
          OTLogger.logError("Error while setting parent status ", e.message, "OTPCDetailsAdapter")
        }
      }
    }
  }
}
