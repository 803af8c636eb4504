/*
 * Reacts to a flipped switch on a purpose row in three steps: it stores the new state through the
 * adapter's consent SDK, sends a ConsentLogEvent to the adapter's event listener, and recolours
 * the flipped switch. The type given at construction picks the branch. Types 0 and 1 update
 * purpose consent, for the consent switch and the always-on switch. Any other value updates
 * legitimate interest. The group id is read from the "groupId" key of subGroups. If that key is
 * missing, getString throws JSONException before the SDK call, so nothing is updated, sent or
 * restyled, and the error is only logged.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.widget.CompoundButton

import com.lansano.otpublishers.headless.Internal.Helper.OTLogger
import app.breastfeeding.ConsentLogEvent
import app.ad.webbridge.CommonUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance serves one row: holder supplies the switch to restyle and subGroups supplies that
 * row's JSON, while every shared colour, context and listener comes from adapter.
 */
class ConsentSwitchListener(
  val type: Int,
  val holder: PurposeViewHolder,
  val adapter: DetailsAdapter,
  val subGroups: JSONObject
) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    when (type) {
      // consent switch
      0 -> {
        try {
          val groupId = subGroups.getString("groupId")
          adapter.consentSdk.updatePurposeConsent(groupId, isChecked)

          // Both consent branches build the event with (7, 2); only the legitimate-interest branch
          // uses 11 as the first argument. The status is 1 when the switch is now on and 0 when it
          // is off.
          val event = ConsentLogEvent(7, 2)
          event.groupId = groupId
          event.status = if (isChecked) 1 else 0
          CommonUtils.sendEvent(event, adapter.eventListener)

          // The track colour stays fixed and only the thumb colour follows the new state, so
          // flipping on then off restores the off colour.
          CommonUtils.styleSwitch(
            adapter.context,
            holder.consentSwitch,
            adapter.switchTrackColor,
            if (isChecked) adapter.switchOnColor else adapter.switchOffColor
          )
        } catch (e: JSONException) {
          OTLogger.logError(
            "Error while updating consent status ", e.message, "OTPCDetailsAdapter"
          )
        }
      }

      // always-on switch, also updates the purpose consent
      1 -> {
        try {
          val groupId = subGroups.getString("groupId")
          adapter.consentSdk.updatePurposeConsent(groupId, isChecked)

          val event = ConsentLogEvent(7, 2)
          event.groupId = groupId
          event.status = if (isChecked) 1 else 0
          CommonUtils.sendEvent(event, adapter.eventListener)

          CommonUtils.styleSwitch(
            adapter.context,
            holder.alwaysOnSwitch,
            adapter.switchTrackColor,
            if (isChecked) adapter.switchOnColor else adapter.switchOffColor
          )
        } catch (e: JSONException) {
          OTLogger.logError(
            "Error while updating consent status ", e.message, "OTPCDetailsAdapter"
          )
        }
      }

      // legitimate interest switch
      else -> {
        try {
          val groupId = subGroups.getString("groupId")
          adapter.consentSdk.updatePurposeLegitInterest(groupId, isChecked)

          // The event kind differs from the consent branches so the listener can tell a
          // legitimate-interest change apart; the status encoding stays 1 for on and 0 for off.
          val event = ConsentLogEvent(11, 2)
          event.groupId = groupId
          event.status = if (isChecked) 1 else 0
          CommonUtils.sendEvent(event, adapter.eventListener)

          CommonUtils.styleSwitch(
            adapter.context,
            holder.legitInterestSwitch,
            adapter.switchTrackColor,
            if (isChecked) adapter.switchOnColor else adapter.switchOffColor
          )
        } catch (e: JSONException) {
          OTLogger.logError(
            "Error while updating LI status ", e.message, "OTPCDetailsAdapter"
          )
        }
      }
    }
  }
}
