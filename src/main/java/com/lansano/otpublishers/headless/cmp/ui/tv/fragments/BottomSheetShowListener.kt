/*
 * Configures a bottom-sheet dialog when it is shown, for one of five TV fragment types chosen by
 * the variant number. Each branch casts the owner and the dialog to its expected types. It expands
 * the sheet through CommonUtils when the fragment's activity passes the context check, and makes
 * the dialog non-cancelable by back key and by outside touch. Three branches also set a title from
 * a UI property: a static one on TvBottomSheetFragment or TvPurposeFragment, or the one held by
 * the VendorListTvFragment instance.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import app.ad.webbridge.AppUiHelper
import app.ad.webbridge.CommonUtils

// The variant selects which fragment type the owner is.
class BottomSheetShowListener(val owner: BottomSheetDialogFragment, val variant: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        when (variant) {
            0 -> {
                // The cast throws ClassCastException unless the variant matches the owner's class;
                // the else branch takes every variant other than 0 to 3, so it expects a
                // VendorListTvFragment.
                val fragment = owner as TvBottomSheetFragment
                val dialog = dialogInterface as BottomSheetDialog
                // Checked first because requireActivity throws when no activity is attached; if
                // the check fails the sheet stays unexpanded but is still locked below.
                if (AppUiHelper.isContextValid(fragment.activity, "OT_PConCreateDialog")) {
                    CommonUtils.expandBottomSheet(fragment.requireActivity(), dialog)
                }
                dialog.isCancelable = false
                dialog.setCanceledOnTouchOutside(false)
                dialog.setTitle(
                    TvBottomSheetFragment.otSdkListUIProperty?.title
                )
            }
            1 -> {
                val fragment = owner as TvSdkListFragment
                val dialog = dialogInterface as BottomSheetDialog
                if (AppUiHelper.isContextValid(fragment.activity, "OT_SDK_LISTonCreateDialog")) {
                    CommonUtils.expandBottomSheet(fragment.requireActivity(), dialog)
                }
                dialog.isCancelable = false
                dialog.setCanceledOnTouchOutside(false)
            }
            2 -> {
                val fragment = owner as TvPurposeFragment
                val dialog = dialogInterface as BottomSheetDialog
                if (AppUiHelper.isContextValid(fragment.activity, "OT_PConCreateDialog")) {
                    CommonUtils.expandBottomSheet(fragment.requireActivity(), dialog)
                }
                dialog.isCancelable = false
                dialog.setCanceledOnTouchOutside(false)
                val tvSDKListUIProperty = TvPurposeFragment.uiProperty
                dialog.setTitle(tvSDKListUIProperty?.pageTitle)
            }
            3 -> {
                val fragment = owner as IabIllustrationFragment
                val dialog = dialogInterface as BottomSheetDialog
                if (AppUiHelper.isContextValid(fragment.activity, "OT_PConCreateDialog")) {
                    CommonUtils.expandBottomSheet(fragment.requireActivity(), dialog)
                }
                dialog.isCancelable = false
                dialog.setCanceledOnTouchOutside(false)
            }
            else -> {
                val fragment = owner as VendorListTvFragment
                val dialog = dialogInterface as BottomSheetDialog
                if (AppUiHelper.isContextValid(fragment.activity, "OT_VENDOR_LISTonCreateDialog")) {
                    CommonUtils.expandBottomSheet(fragment.requireActivity(), dialog)
                }
                dialog.isCancelable = false
                dialog.setCanceledOnTouchOutside(false)
                val vlp = fragment.vendorListProperty
                // Joins the callback target's text and the list title, so "A" and "B" give "A -
                // B"; the safe calls let a missing part reach format as null.
                dialog.setTitle(String.format("%s - %s", (vlp?.callback?.target as TextProperty?)?.text, vlp?.title))
            }
        }
    }
}
