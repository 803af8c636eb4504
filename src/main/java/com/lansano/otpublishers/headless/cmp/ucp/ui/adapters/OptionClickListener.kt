/*
 * Handles a tap on one option row: it writes the new consent through the adapter's data handler
 * and copies it into the row's model. Mode 0 treats the row as a radio button. The tapped option
 * is opted in and every other option in the adapter is opted out. The adapter then records the
 * tapped position and rebinds all rows so only that radio stays checked. Any other mode treats the
 * row as a checkbox and writes only that option's consent, taken from the checkbox's current
 * state.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.view.View

internal class OptionClickListener(
    private val holder: OptionViewHolder,
    private val adapter: UcPurposesOptionsAdapter,
    private val position: Int,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            // Radio button: select this option and deselect all others
            OPTION_CLICK -> {
                holder.radioButton.isChecked = true
                // selectedPosition must be set before notifyDataSetChanged, so the rebind checks
                // only this row instead of reading stored consent again.
                adapter.selectedPosition = position
                with(adapter.dataHandler) {
                    updateOptionConsent(
                        adapter.options[position].purposeId,
                        adapter.options[position].optionId,
                        true
                    )
                    for (i in adapter.options.indices) {
                        if (i != position) {
                            updateOptionConsent(
                                adapter.options[i].purposeId,
                                adapter.options[i].optionId,
                                false
                            )
                        }
                    }
                }
                // Only the tapped option's model is marked OPT_IN here; the other rows' models
                // keep their previous consentStatus.
                adapter.options[position].consentStatus = "OPT_IN"
                adapter.notifyDataSetChanged()
            }
            // Checkbox: toggle consent for this option only
            else -> {
                // A CheckBox has already toggled itself when its click listener runs, so isChecked
                // is the state the user just chose.
                if (holder.checkBox.isChecked) {
                    adapter.dataHandler.updateOptionConsent(
                        adapter.options[position].purposeId,
                        adapter.options[position].optionId,
                        true
                    )
                    adapter.options[position].consentStatus = "OPT_IN"
                } else {
                    adapter.dataHandler.updateOptionConsent(
                        adapter.options[position].purposeId,
                        adapter.options[position].optionId,
                        false
                    )
                    adapter.options[position].consentStatus = "OPT_OUT"
                }
            }
        }
    }

    companion object {
        private const val OPTION_CLICK = 0
    }
}
