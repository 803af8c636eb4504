/*
 * Configures a bottom-sheet dialog for its owning fragment when the dialog is shown. onShow first
 * stores the shown dialog in owner.bottomSheetDialog, which every later step reads. It then
 * applies theming, blocks cancelling, sets the title, makes the sheet container transparent and
 * installs a key listener.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import app.ad.webbridge.AppUiHelper
import app.ad.webbridge.CommonUtils
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansano.otpublishers.headless.UI.TVUI.fragments.f_2

class BottomSheetShowListener(val owner: i_2, val dialog: Dialog) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The shown dialog must be a BottomSheetDialog, because any other type, or null, makes
        // this cast throw.
        owner.bottomSheetDialog = dialog as BottomSheetDialog
        val valid = AppUiHelper.isContextValid(owner.activity, "OT_PConCreateDialog")
        owner.b0?.let {
            // Theming runs only when owner.b0 is non-null and the activity context passes the
            // validity check.
            if (valid) {
                CommonUtils.setBottomSheetTheme(
                    owner.requireActivity(),
                    owner.bottomSheetDialog
                )
            }
        }
        owner.bottomSheetDialog.setCancelable(false /* cancelable */)
        owner.bottomSheetDialog.setCanceledOnTouchOutside(false /* canceledOnTouchOutside */)
        owner.d0?.let { owner.bottomSheetDialog.setTitle(it.l) }
        val bottomSheet = this.dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        // The colour string parses to fully transparent, so only the sheet's content stays
        // visible.
        bottomSheet.setBackgroundColor(Color.parseColor("#00000000"))

        owner.bottomSheetDialog.setOnKeyListener(
            f_2(
                owner,
                25
            )
        )
    }
}
