package app.address

import app.adapter2.ConsentListAdapter2
import app.adapter2.DisclosureAdapter
import app.ad.webbridge.ConsentUiUtils
import app.breastfeeding.ConsentLogEvent
import app.consent.InAppConsentState1
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.TVUI.adapter.p_2
import com.lansano.otpublishers.headless.UI.TVUI.fragments.w_2
import com.lansano.otpublishers.headless.UI.adapter.l_2
import com.lansano.otpublishers.headless.UI.adapter.m_2
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.g_2
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.h_2
import com.zennezo.ui.fragment.PostalAddressCaptureFragment
import consent.webview.BootstrapHelper
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import org.json.JSONException
import org.json.JSONObject

/**
 * One listener serves several consent checkboxes. The mode decides how first, second and third are
 * cast. Each mode must be built with matching argument types, or the casts throw
 * ClassCastException.
 */
class ConsentCheckedListener(
        val first: Any?,
        val mode: Int,
        val second: Any?,
        val third: Any?
    ) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
        when (mode) {
            // Mode 0 ignores switches that are not visible. The residence value is stored on the
            // state before onDismissed() runs, so that callback sees the new value.
            0 -> {
                val poller1 = (first as UsPostalAddressController)
                if (v.visibility == View.VISIBLE) {
                    val residenceVendorId = poller1.getResidenceState(third as PostalAddressCaptureFragment, isChecked)
                    val state = second as InAppConsentState1
                    state.stateOfResidence = residenceVendorId
                    state.onDismissed()
                }
            }
            1 -> {
                val disclosureAdapter = first as DisclosureAdapter
                // This reads the holder's checkbox rather than isChecked.
                val checked = (second as p_2).b.isChecked
                val purpose = third as String
                val purposesFragment = disclosureAdapter.source as w_2
                if (checked) {
                    // A purpose is added only if it is absent, so the list has no duplicates.
                    // Removing an absent purpose does nothing. The list is handed back to the
                    // fragment after each change.
                    if (!(disclosureAdapter.data as ArrayList<String>).contains(purpose)) {
                        (disclosureAdapter.data as ArrayList<String>).add(purpose)
                        purposesFragment.g = disclosureAdapter.data as ArrayList<String>
                        BootstrapHelper.log(Log.INFO, "Purposes Added : ", purpose, "OneTrust")
                    }
                } else {
                    (disclosureAdapter.data as ArrayList<String>).remove(purpose)
                    purposesFragment.g = disclosureAdapter.data as ArrayList<String>
                    BootstrapHelper.log(Log.INFO, "Purposes Removed : ", purpose, "OneTrust")
                }
            }
            2 -> {
                val group = second as JSONObject
                val groupsAdapter = first as m_2

                // If the group id can't be read, the method returns before the parent-state sync.
                try {
                    val string = group.getString("CustomGroupId")
                    groupsAdapter.c.updatePurposeConsent(string, isChecked)
                    OTLogger.c(3, "OTPCGroupsAdapter", "updated consent of group : " + string + ":" + groupsAdapter.c.getPurposeConsentLocal(string))
                    ConsentLogEvent(7, 2).also { event ->
                        event.groupId = string
                        // consentStatus is 1 when checked and 0 when unchecked.
                        event.consentStatus = if (isChecked) 1 else 0
                        val eventListener = groupsAdapter.f
                        // The listener can be null, for example after the activity is recreated.
                        // In that case the event is only logged and not delivered.
                        if (eventListener != null) {
                            eventListener.a(event)
                        } else OTLogger.c(6, "OneTrust", "Error on sending UI events, listener set was found to be null." + "This could be because the activity has been recreated. \n" + " Please set listener to get UI event callbacks.")
                    }
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("error while updating parent ", e, 6, "OneTrust")
                    return
                }

                // update parent state
                val holder = third as l_2
                val context = groupsAdapter.e
                // A failed parent sync is only logged. The group consent updated above stays
                // applied.
                try {
                    if (isChecked) {
                        ConsentUiUtils.syncParentState(context, holder.d, groupsAdapter.i, groupsAdapter.j)
                    } else {
                        ConsentUiUtils.syncParentState(context, holder.d, groupsAdapter.i, groupsAdapter.o)
                    }
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("error while updating parent ", e, 6, "OneTrust")
                }
            }
            // Mode 3 follows the same steps as mode 2 for a different adapter. The group key here
            // is "groupId", not "CustomGroupId".
            3 -> {
                val group = first as JSONObject
                val groupsAdapter = second as h_2
                val holder = third as g_2

                try {
                    val string = group.getString("groupId")
                    groupsAdapter.b.updatePurposeConsent(string, isChecked)
                    OTLogger.c(3, "OTCMP", "updated consent of group : " + string + ":" + groupsAdapter.b.getPurposeConsentLocal(string))

                    val event = ConsentLogEvent(7, 2)
                    event.groupId = string
                    event.consentStatus = if (isChecked) 1 else 0
                    ConsentUiUtils.sendConsentEvent(event, groupsAdapter.c)
                } catch (e: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.w("error while updating parent ", e.message, "OneTrust")
                    return
                }

                // update parent state
                val context = groupsAdapter.a
                try {
                    if (isChecked) {
                        ConsentUiUtils.syncParentState(context, holder.d, groupsAdapter.i, groupsAdapter.j)
                    } else {
                        ConsentUiUtils.syncParentState(context, holder.d, groupsAdapter.i, groupsAdapter.o)
                    }
                } catch (e: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.w("error while updating parent ", e.message, "OneTrust")
                }
            }
            else -> {
                // Any other mode handles the purpose list with the same rules as mode 1: no
                // duplicates on add, and the list is reassigned to the fragment after every
                // change.
                val holder = first as com.lansano.otpublishers.headless.cmp.ui.tv.adapters.e_2
                val listAdapter = second as ConsentListAdapter2
                val checked = holder.b.isChecked
                val purposesFragment = listAdapter.itemCallback as com.lansano.otpublishers.headless.cmp.ui.tv.fragments.l_2
                val purpose = third as String
                if (checked) {
                    if (!(listAdapter.items as ArrayList<String>).contains(purpose)) {
                        (listAdapter.items as ArrayList<String>).add(purpose)
                        purposesFragment.e = listAdapter.items as ArrayList<String>
                        OTLogger.c(4, "OneTrust", "Purposes Added : $purpose")
                    }
                } else {
                    (listAdapter.items as ArrayList<String>).remove(purpose)
                    purposesFragment.e = listAdapter.items as ArrayList<String>
                    OTLogger.c(4, "OneTrust", "Purposes Removed : $purpose")
                }
            }
        }
    }
}
