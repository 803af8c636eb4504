/*
 * Shows a QR code with a title in a dialog pinned to the end edge of the screen at full height.
 * Callers set qrCodeData and title before the view is built, and colours, labels and button style
 * come from the static uiProperty, which is shared by every instance. onCreateView inflates the
 * layout and applies colours, QR image, back-button style, focus and click handling. onStart then
 * sizes and animates the window, and onViewCreated adds TV focus order and a spoken announcement.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.c_2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Helper.OTThemeHelper
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.Internal.syncnotif.SyncNotificationFocusListener
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataStoreHolder
import com.lansano.otpublishers.headless.UI.TVUI.fragments.DialogKeyListener
import com.lansano.otpublishers.headless.UI.TVUI.fragments.DialogShowListener
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils
import app.feeding.tooltip.ClickHandler
import ads2.TextFormatter
import app.ad.webbridge.AppHelper

class TvQrCodeDialogFragment : BottomSheetDialogFragment() {

    /**
     * Captured in onCreate. When it is null, onCreateView returns the bare layout and the lateinit
     * views stay unset, so onViewCreated touches them only under the same non-null check.
     */
    private var context: Context? = null
    var qrCodeData: String? = null
    var title: String? = null
    private lateinit var linearLayout: LinearLayout
    private lateinit var qrLayout: LinearLayout
    private lateinit var subGrpBack: ImageButton

    companion object {
        /**
         * Shared across all instances and read with null-safe calls, so a missing property leaves
         * the layout's default colours and labels.
         */
        @JvmField var uiProperty: PcUIProperty? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applying transparency only to this fragment
        setStyle(STYLE_NORMAL, 2132083342)
        context = getContext()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog: Dialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.setOnShowListener(DialogShowListener(this, 29))
        bottomSheetDialog.setOnKeyListener(DialogKeyListener(this, 27))

        return bottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the QR code layout, themed on TV devices
        val context = this.context
        val view: View
        if (context != null) {
            if (OTUtils.isTvDevice(context)) {
                view = OTThemeHelper.getThemedInflater(context, 2132083783, inflater)
                    .inflate(2131624460, container, false)

            } else {
                view = inflater.inflate(2131624460, container, false)
            }
        } else {
            // Returns before any view lookup, leaving linearLayout, qrLayout and subGrpBack
            // uninitialized.
            return inflater.inflate(2131624460, container, false)
        }

        val qrCodeTitle: TextView = view.findViewById(R.id.title_qr_code)
        val qrImageView: ImageView = view.findViewById(R.id.img_qr_code)

        linearLayout = view.findViewById(R.id.root_qr_layout)
        qrLayout = view.findViewById(R.id.layout_id_qr_code)
        subGrpBack = view.findViewById(R.id.back_button_pc_tv)

        qrCodeTitle.text = title

        val buttonProperty = uiProperty?.buttonProperty
        val backgroundColor = buttonProperty?.buttonBackgroundColor
        val textColor = uiProperty?.textProperty?.textColor

        // The button background colour is painted first. A non-empty uiProperty.backgroundColor
        // applied later overwrites it, so the panel background wins when both are set.
        if (!OTUtils.isNullOrEmpty(backgroundColor)) {
            linearLayout.setBackgroundColor(
                Color.parseColor(
                    backgroundColor
                )
            )
        }

        if (!OTUtils.isNullOrEmpty(textColor)) {
            qrCodeTitle.setTextColor(Color.parseColor(textColor))
        }

        val activity: FragmentActivity? = getActivity()
        if (activity != null && qrCodeData != null) {
            // The QR image is generated only when the fragment has an activity and data is
            // present. Otherwise the image view keeps its layout content.
            OTQRCodeUtils.generateQrCode(qrCodeData!!, activity, "#00000000", textColor, qrImageView)
        }

        // Update the background colour
        uiProperty?.backgroundColor?.takeIf { it.isNotEmpty() }?.let { linearLayout.setBackgroundColor(Color.parseColor(it)) }

        // Back button style update
        if (buttonProperty != null) {
            TextFormatter.applyButtonStyle(false, buttonProperty, subGrpBack, textColor)
        }

        // Back button focus
        subGrpBack.onFocusChangeListener = SyncNotificationFocusListener(buttonProperty, this, textColor)

        // Back button content description
        subGrpBack.contentDescription = uiProperty?.accessibilityLabels?.label()

        val close = uiProperty?.closeLabel
        if (!close.isNullOrEmpty()) {
            // Every "<X>" is replaced by the shown title. For example, "Close <X>" with the title
            // "Scan" becomes "Close Scan", set as the QR layout's content description.
            val label = close.replace("<X>", qrCodeTitle.text.toString())
            qrLayout.contentDescription = label
        }

        // Handle back button click
        subGrpBack.setOnClickListener(ClickHandler(this, 24))

        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val params = window.attributes
                // END gravity, a fixed dimension width and MATCH_PARENT height make the dialog a
                // side panel along the end edge.
                params.gravity = Gravity.END
                params.width = resources.getDimensionPixelSize(2131166675)
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                window.attributes = params
                // Apply window animations
                window.setWindowAnimations(2132083340)

                val property = uiProperty
                if (property != null) {
                    val propertyBackground = property.backgroundColor
                    if (propertyBackground != null) {
                        // The decor view is coloured only when uiProperty has a background colour,
                        // using a lighter variant of it combined with Color.BLACK.
                        val bgColor = TextFormatter.getLighterColor(propertyBackground)
                        window.decorView.setBackgroundColor(c_2.b(Color.BLACK, bgColor))
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = this.context
        // Handle focus on Android TV
        if (context != null && AppHelper.isAccessibleTvDevice(context)) {
            // set back button focus down on the qrLayout ID
            subGrpBack.nextFocusDownId = qrLayout.id

            // Make the QR layout focusable
            qrLayout.apply {
                isFocusableInTouchMode = true
                isFocusable = true
            }

            // The announcement joins the title and the banner description, so
            // TvDataStoreHolder.current() must hold a non-null bannerProperty on accessible TV
            // devices.
            AppHelper.announceWithDelayLong(context, title + ". " + TvDataStoreHolder.current().bannerProperty!!.description)
        }
    }
}
