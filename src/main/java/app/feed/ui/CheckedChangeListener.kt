/*
 * Routes a compound button's checked-state change to one of seven branches, chosen by the integer
 * type fixed at construction. The owner and item are untyped and are cast inside the branch, so
 * each instance must be built with the owner and item classes its type expects, or the cast throws
 * ClassCastException. Branch 0 only records the new state in a map. Branches 1 to 4 pass the item
 * id and the new state to a function on the owner. Branches 1, 5 and the default repaint a switch
 * with the on or off thumb colour.
 */
package app.feed.ui

import android.widget.CompoundButton
import app.ad.webbridge.CommonUtils
import app.consent.util.SharedHelper.Companion.tintSwitch
import app.feed.model.Group2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.ui.fragment.GroupsLoadingController
import java.util.Objects

class CheckedChangeListener(@JvmField val type: Int, @JvmField val owner: Any, @JvmField val item: Any) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (type) {
            0 -> {
                val holder = owner as CheckBoxHolder
                // Objects.hash of one value gives 31 plus that value's hashCode, so the key is
                // derived from the group id rather than being the id itself. A repeated change for
                // the same group overwrites the earlier state.
                val group = item as Group2
                (holder.selectionHandler.host as GroupsLoadingController).adapter.state.put(Objects.hash(group.groupId), isChecked)
            }
            1 -> {
                val sdkAdapter = owner as com.lansano.otpublishers.headless.UI.adapter.o_2
                val sdkItem = item as com.lansano.otpublishers.headless.UI.DataModels.SDKItem
                sdkAdapter.g.invoke(sdkItem.id, isChecked)
                val switchCompat = sdkAdapter.a.b
                val listData = sdkAdapter.b
                // The thumb colour is the on colour when checked and the off colour when unchecked; the track colour is passed in both cases.
                switchCompat.tintSwitch(listData.toggleTrackColor, if (isChecked) listData.toggleThumbColorOn else listData.toggleThumbColorOff)
            }
            2 -> {
                val vendorAdapter = owner as com.lansano.otpublishers.headless.UI.adapter.C_2
                val vendorItem = item as com.lansano.otpublishers.headless.UI.DataModels.VendorItem
                vendorAdapter.d.invoke(vendorItem.id, isChecked)
                // Branches 2, 3 and 4 follow one pattern: the vendor id and the state go to the
                // adapter's function property (d, e and d in turn), and then m receives the same
                // state.
                vendorAdapter.m(isChecked)
            }
            3 -> {
                val vendorAdapter = owner as com.lansano.otpublishers.headless.UI.adapter.I
                val vendorItem = item as com.lansano.otpublishers.headless.UI.DataModels.VendorItem
                vendorAdapter.e.invoke(vendorItem.id, isChecked)
                vendorAdapter.m(isChecked)
            }
            4 -> {
                val vendorAdapter = owner as com.lansano.otpublishers.headless.UI.adapter.K_2
                val vendorItem = item as com.lansano.otpublishers.headless.UI.DataModels.VendorItem
                vendorAdapter.d.invoke(vendorItem.id, isChecked)
                vendorAdapter.m(isChecked)
            }
            5 -> {
                val sdkFragment = owner as com.lansano.otpublishers.headless.UI.fragment.z_2
                val sdkListData = item as com.lansano.otpublishers.headless.UI.DataModels.SDKListData
                // The !! requires the fragment's binding to be set, so a change that arrives after
                // the binding is cleared throws NullPointerException.
                val binding = sdkFragment.a!!
                val layout = binding.a
                // Only the thumb colour differs between the two calls; the context, the view
                // layout.e and the track colour are the same.
                if (isChecked) {
                    val requireContext = sdkFragment.requireContext()
                    CommonUtils.setSwitchColors(requireContext, layout.e, sdkListData.toggleTrackColor, sdkListData.toggleThumbColorOn)
                } else {
                    val requireContext2 = sdkFragment.requireContext()
                    CommonUtils.setSwitchColors(requireContext2, layout.e, sdkListData.toggleTrackColor, sdkListData.toggleThumbColorOff)
                }
            }
            else -> {
                val vendorFragment = owner as com.lansano.otpublishers.headless.UI.fragment.I
                val vendorListData = item as com.lansano.otpublishers.headless.UI.DataModels.k
                OTLogger.c(3, "OneTrust", "onCreateViewSetOnCheckedChangeListener $isChecked")
                val switchCompat = vendorFragment.u1().a.b
                if (isChecked) {
                    val requireContext3 = vendorFragment.requireContext()
                    CommonUtils.setSwitchColors(requireContext3, switchCompat, vendorListData.f, vendorListData.g)
                    // The early return stops the off-colour call below from overwriting the on
                    // colours that were just applied.
                    return
                }
                val requireContext4 = vendorFragment.requireContext()
                CommonUtils.setSwitchColors(requireContext4, switchCompat, vendorListData.f, vendorListData.h)
            }
        }
    }
}
