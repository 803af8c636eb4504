/*
 * Shows a purpose's options as rows of checkboxes when the selection type is "CHECKBOXES", or
 * radio buttons when it is "BUTTONS". The enabled flag sets every control's enabled state. Each
 * bind reads a row's checked state from the data handler's stored consent and attaches an
 * OptionClickListener that writes changes back. Once an option has been tapped, radio rows follow
 * selectedPosition instead. The options list and selectedPosition are shared with the listeners,
 * which update them and call notifyDataSetChanged.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.UcPurposesDataHandler
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.DataModels.OtUcPurposesOptionsModel
import com.lansano.otpublishers.headless.UI.OptionSelectionListener

internal class UcPurposesOptionsAdapter(
    val options: ArrayList<OtUcPurposesOptionsModel>,
    val selectionType: String,
    val dataHandler: UcPurposesDataHandler,
    val enabled: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    OptionSelectionListener {

    private val optionType = "customPrefOptionType"
    /**
     * -1 means no radio option has been tapped since this adapter was created; OptionClickListener
     * sets it to the tapped row's position.
     */
    var selectedPosition : Int = -1;

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as OptionViewHolder)
        // The holder's adapter position indexes options here and is captured by both click
        // listeners created below.
        val adapterPosition = holder.adapterPosition
        with(viewHolder.checkBox) {
            isEnabled = enabled
        }
        with(viewHolder.radioButton) {
            isEnabled = enabled
        }
        when (optionType) {
            "customPrefOptionType" -> {
                // A selection type other than "CHECKBOXES" or "BUTTONS" sets neither control's
                // visibility, so both keep whatever the layout or an earlier bind gave them.
                val isCheckBoxEnabled = "CHECKBOXES" == selectionType
                if (isCheckBoxEnabled) {
                    with(viewHolder.radioButton) {
                        visibility = View.GONE
                    }
                    with(viewHolder.checkBox) {
                        visibility = View.VISIBLE
                        text = options[adapterPosition].label
                        // getOptionConsent gets optionId, purposeId and topicId in that order. If
                        // any of them is null, the chain yields null, which is not 1, so the box
                        // shows unchecked.
                        isChecked = options[adapterPosition].let {
                            it.optionId?.let { id ->
                                it.purposeId?.let { uc ->
                                    it.topicId?.let { purpose ->
                                        dataHandler.getOptionConsent(
                                            id,
                                            uc,
                                            purpose
                                        )
                                    }
                                }
                            } == 1
                        }
                        // Mode CLICK_OPTION (1) routes taps to the listener's checkbox branch.
                        setOnClickListener(
                            OptionClickListener(
                                viewHolder, this@UcPurposesOptionsAdapter, adapterPosition,
                                CLICK_OPTION
                            )
                        )
                    }
                }
                else if ("BUTTONS" == selectionType) {

                    with(viewHolder.radioButton) {
                        text = options[adapterPosition].label
                        tag = adapterPosition
                        with(viewHolder.checkBox) {
                            visibility = View.GONE
                        }
                        visibility = View.VISIBLE

                        // Until a radio option is tapped, the checked state comes from stored
                        // consent. After a tap, only the row at selectedPosition is checked, so
                        // the rebind after a tap unchecks every other row.
                        if (selectedPosition == -1 ){
                            isChecked = options[adapterPosition].let {
                                it.optionId?.let { id ->
                                    it.purposeId?.let { uc ->
                                        it.topicId?.let { purpose ->
                                            dataHandler.getOptionConsent(
                                                id,
                                                uc,
                                                purpose
                                            )
                                        }
                                    }
                                } == 1
                            }
                        }else{
                            this.isChecked = adapterPosition == selectedPosition
                        }

                    }

                }

                // The radio listener is attached in every row whatever the selection type, with
                // mode OPTION_CLICK (0), which the listener handles as a single choice across all
                // options.
                viewHolder.radioButton.setOnClickListener(
                    OptionClickListener(
                        viewHolder, this@UcPurposesOptionsAdapter, adapterPosition,
                        OPTION_CLICK
                    )
                )
            }
        }
    }

    /**
     * Every row inflates the same layout holding both controls; viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.ot_uc_custom_option_layout, parent, false)
        return OptionViewHolder(inflate)
    }

    override fun onItemSelected(position: Int): Unit = throw NullPointerException()
    companion object {
        private const val CLICK_OPTION = 1
        private const val OPTION_CLICK = 0
    }
}
