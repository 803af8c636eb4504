/*
 * Restyles one view when it gains or loses focus, using a single View.OnFocusChangeListener whose
 * integer kind, set at construction, picks what to restyle: a button, an image view, a TV list
 * row, or a QR dialog back button. The untyped fields view, target and extra are cast inside each
 * branch to the types that kind expects. A kind paired with the wrong arguments therefore throws
 * ClassCastException at the first focus change. On focus gain, kinds 0 to 4 take colours from a
 * ButtonProperty; on focus loss they restore colours from extra or from the adapter's own fields.
 */
package com.lansano.otpublishers.headless.Internal.syncnotif

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import app.helpers.ConfigHelpers
import com.bumptech.glide.c_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.TVUI.adapter.TvAdapterHolder
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataManager
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.TvItemViewHolder
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.TvVendorListAdapter
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.TvVendorViewHolder
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvQrCodeDialogFragment
import app.adapter2.CallbackHolder
import app.adapter2.ConsentListAdapter2
import model.ConsentGroupData
import ads2.TextFormatter
import org.json.JSONObject

/**
 * Shared focus listener; [kind] selects which view and colour data the other fields hold.
 */
class SyncNotificationFocusListener(
    val view: Any?,
    val kind: Int,
    val target: Any?,
    val extra: Any?,
) : View.OnFocusChangeListener {
    /**
     * Builds the QR dialog listener: the fragment becomes view, the back button property becomes
     * target and the colour string becomes extra. Kind 5 matches no numbered case, so it reaches
     * the else branch.
     */
    constructor(
        backButtonText: ButtonProperty?,
        tv: TvQrCodeDialogFragment,
        backButtonColor: String?,
    ) : this(tv, 5, backButtonText, backButtonColor)

    /**
     * The view Android passes in is never read; every branch works on the stored fields instead.
     */
    override fun onFocusChange(
        view: View,
        hasFocus: Boolean,
    ) {
        when (kind) {
            // Kind 0 expects view to be a Button, target a ButtonProperty and extra a
            // ConsentGroupData whose jsonData is a JSONObject.
            0 -> {
                val v = this.view as Button
                if (hasFocus) {
                    OTLogger.log(
                        3,
                        "SyncNotification",
                        "focus: $hasFocus",
                    )
                    val buttonProperty = target as ButtonProperty
                    // Color.parseColor throws IllegalArgumentException for an unknown colour
                    // format, so the property's colours must be parseable strings.
                    v.background.setTint(Color.parseColor(buttonProperty.backgroundColor))
                    v.setTextColor(Color.parseColor(buttonProperty.textColor))
                } else {
                    ConfigHelpers.logMessage(
                        3,
                        "focus: ",
                        "SyncNotification",
                        hasFocus,
                    )
                    // On blur the look is rebuilt from the group's JSON, so no earlier state has
                    // to be kept between focus changes.
                    SyncNotificationStyler.styleButton(
                        v,
                        (extra as ConsentGroupData).jsonData as JSONObject,
                    )
                }
            }

            // Kind 1 mirrors kind 0 for an ImageView, tinting both its background and its
            // drawable, which must both be non-null on focus gain.
            1 -> {
                val v = this.view as ImageView
                if (hasFocus) {
                    val buttonProperty = target as ButtonProperty
                    v.background.setTint(Color.parseColor(buttonProperty.backgroundColor))
                    v.drawable.setTint(Color.parseColor(buttonProperty.textColor))
                } else {
                    SyncNotificationStyler.styleIcon(extra as ConsentGroupData, v)
                }
            }

            // Kind 2 expects a CallbackHolder whose dataManager is a TvDataManager, a
            // TvAdapterHolder as target, and the unfocused colour string as extra.
            2 -> {
                val tv = (this.view as CallbackHolder).dataManager as TvDataManager
                val holder = target as TvAdapterHolder
                if (hasFocus) {
                    // The !! on buttonProperty throws NullPointerException when the PC UI property
                    // has none, so kind 2 needs it set.
                    CallbackHolder.applyColors(
                        holder,
                        tv.pcUIProperty.buttonProperty!!.textColor,
                        tv.pcUIProperty.buttonProperty!!.backgroundColor,
                    )
                } else {
                    // On blur, tv.focusedColor() and extra take the argument positions that the
                    // text and background colours held above.
                    CallbackHolder.applyColors(holder, tv.focusedColor(), extra as String?)
                }
            }

            // Kind 3 expects a TvItemViewHolder, a ConsentListAdapter2 whose callback is read as a
            // PcUIProperty and whose source holds the unfocused text colour, and extra as the
            // unfocused background.
            3 -> {
                val h = this.view as TvItemViewHolder
                val adapter = target as ConsentListAdapter2
                if (hasFocus) {
                    // 1 is View.IMPORTANT_FOR_ACCESSIBILITY_YES, so the checkbox is exposed to
                    // accessibility only while the row has focus; 2 (NO) hides it again on blur.
                    h.checkBox.importantForAccessibility = 1
                    // The ?. chain passes null to c_2.b, rather than throwing, when callback or
                    // its buttonProperty is missing.
                    val callback = adapter.callback as PcUIProperty?
                    val rawBg = callback?.buttonProperty?.backgroundColor
                    h.container.setBackgroundColor(c_2.b(0, rawBg))
                    val t =
                        (adapter.callback as PcUIProperty?)
                            ?.buttonProperty
                            ?.textColor
                    h.textView.setTextColor(c_2.b(0, t))
                    // The checkbox takes the same colour as the label text.
                    val cbCol = c_2.b(0, (adapter.callback as PcUIProperty?)?.buttonProperty?.textColor)
                    ConsentListAdapter2.tintCheckBox(h.checkBox, cbCol)
                } else {
                    h.checkBox.importantForAccessibility = 2
                    h.container.setBackgroundColor(c_2.b(0, extra as String?))
                    // Label and checkbox both read adapter.source, so they stay the same colour
                    // when unfocused.
                    h.textView.setTextColor(c_2.b(0, adapter.source as String?))
                    val unfocusedColor = c_2.b(0, adapter.source as String?)
                    ConsentListAdapter2.tintCheckBox(h.checkBox, unfocusedColor)
                }
            }

            // Kind 4 repeats kind 3 for vendor rows, reading pcUIProperty and defaultColor from
            // the TvVendorListAdapter.
            4 -> {
                val h = this.view as TvVendorViewHolder
                val adapter = target as TvVendorListAdapter
                if (hasFocus) {
                    h.checkBox.importantForAccessibility = 1
                    val bg = adapter.pcUIProperty?.buttonProperty?.backgroundColor
                    val fg = adapter.pcUIProperty?.buttonProperty?.textColor
                    h.container.setBackgroundColor(c_2.b(0, bg))
                    h.textView.setTextColor(c_2.b(0, fg))
                    val cbCol = c_2.b(0, fg)
                    TvVendorListAdapter.tintCheckBox(h.checkBox, cbCol)
                } else {
                    // Unlike kind 3, every blur lookup here passes a nonzero first argument to
                    // c_2.b.
                    h.container.setBackgroundColor(
                        c_2.b(-16777216, extra as String?),
                    )
                    h.checkBox.importantForAccessibility = 2
                    val unfocusedBg = c_2.b(-7829368, adapter.defaultColor)
                    h.textView.setTextColor(unfocusedBg)
                    val cbCol = c_2.b(-7829368, adapter.defaultColor)
                    TvVendorListAdapter.tintCheckBox(h.checkBox, cbCol)
                }
            }

            else -> {
                // Kind 5, or any unlisted number, hands focus state, button property, the
                // fragment's subGrpBack and extra to TextFormatter.applyFocusStyle; a null target
                // skips styling.
                val tv = this.view as TvQrCodeDialogFragment
                (target as ButtonProperty?)?.let { bt ->
                    TextFormatter.applyFocusStyle(
                        hasFocus,
                        bt,
                        tv.subGrpBack,
                        extra as String?,
                    )
                }
            }
        }
    }
}
