package app.feed.ui

import android.widget.CompoundButton
import app.ad.webbridge.CommonUtils
import app.consent.util.SharedHelper
import app.feed.model.Group2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.zennezo.ui.fragment.GroupsLoadingController
import java.util.Objects

/**
 * One listener serves several switches. type picks the branch and fixes the runtime classes of
 * owner and item; a mismatch throws ClassCastException. Any type outside 0 to 5 takes the last
 * branch.
 */
class CheckedChangeListener(@JvmField val type: Int, @JvmField val owner: Any, @JvmField val item: Any) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (type) {
            0 -> {
                val holder = owner as CheckBoxHolder
                // The state is keyed by Objects.hash of one value, which equals 31 plus that
                // value's hashCode, or 31 for null. Ids with equal hash codes share one entry.
                val group = item as Group2
                (holder.selectionHandler.host as GroupsLoadingController).adapter.state.put(Objects.hash(group.groupId), isChecked)
            }
            1 -> {
                val sdkAdapter = owner as com.lansano.otpublishers.headless.UI.adapter.o_2
                val sdkItem = item as com.lansano.otpublishers.headless.UI.DataModels.f_2
                // The callback gets the new state before the switch is retinted.
                sdkAdapter.g.invoke(sdkItem.a, isChecked)
                val switchCompat = sdkAdapter.a.b
                val listData = sdkAdapter.b
                // Color g applies when checked and h when unchecked. i is passed in both cases.
                SharedHelper.tintSwitch(switchCompat, listData.i, if (isChecked) listData.g else listData.h)
            }
            2 -> {
                val vendorAdapter = owner as com.lansano.otpublishers.headless.UI.adapter.C_2
                val vendorItem = item as com.lansano.otpublishers.headless.UI.DataModels.i_2
                vendorAdapter.d.invoke(vendorItem.a, isChecked)
                vendorAdapter.m(isChecked)
            }
            3 -> {
                val vendorAdapter = owner as com.lansano.otpublishers.headless.UI.adapter.I
                val vendorItem = item as com.lansano.otpublishers.headless.UI.DataModels.i_2
                vendorAdapter.e.invoke(vendorItem.a, isChecked)
                vendorAdapter.m(isChecked)
            }
            4 -> {
                val vendorAdapter = owner as com.lansano.otpublishers.headless.UI.adapter.K_2
                val vendorItem = item as com.lansano.otpublishers.headless.UI.DataModels.i_2
                vendorAdapter.d.invoke(vendorItem.a, isChecked)
                vendorAdapter.m(isChecked)
            }
            5 -> {
                val sdkFragment = owner as com.lansano.otpublishers.headless.UI.fragment.z_2
                val sdkListData = item as com.lansano.otpublishers.headless.UI.DataModels.h_2
                // Throws NullPointerException when a is null.
                val binding = sdkFragment.a!!
                val layout = binding.a
                if (isChecked) {
                    val requireContext = sdkFragment.requireContext()
                    CommonUtils.setSwitchColors(requireContext, layout.e, sdkListData.i, sdkListData.g)
                } else {
                    val requireContext2 = sdkFragment.requireContext()
                    CommonUtils.setSwitchColors(requireContext2, layout.e, sdkListData.i, sdkListData.h)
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
                    // The return stops the unchecked colors from being applied on top of the
                    // checked ones.
                    return
                }
                val requireContext4 = vendorFragment.requireContext()
                CommonUtils.setSwitchColors(requireContext4, switchCompat, vendorListData.f, vendorListData.h)
            }
        }
    }
}
