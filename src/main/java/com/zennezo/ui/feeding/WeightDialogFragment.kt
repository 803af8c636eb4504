/*
 * Shows a dialog for entering a weight, prefilled from the ARG_WEIGHT argument. The host must
 * implement FeedingMarker, which onAttach checks, and onViewCreated casts that host to
 * JournalWeightFragment to read the display unit. The stored weight is converted to that unit to
 * set the input's upper limit and its number of decimal places. Both buttons share one
 * MultiActionClickListener.
 */
package com.zennezo.ui.feeding

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.breastfeeding.FeedingUtils
import com.zennezo.utils.CommonUtils
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import app.forms.DecimalFilter
import app.forms.NumberRangeFilter
import app.feed.ui.MultiActionClickListener
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max

open class WeightDialogFragment : AppCompatDialogFragment() {

    private val clickListener = MultiActionClickListener(this, 8)
    lateinit var amountInput: EditText
    private lateinit var unitLabel: TextView
    private lateinit var cancelButton: TextView
    private lateinit var saveButton: TextView
    /**
     * Set in onViewCreated from the host fragment; as a lateinit property, reading it before then
     * throws.
     */
    lateinit var unit: MeasureUnit

    override fun getTheme() = 2132083460

    override fun onAttach(context: Context) {
        super.onAttach(context)
        CommonUtils.requireCallbackHost(this, FeedingMarker::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle runs before super.onCreate so the style and theme are in place when
        // onCreateDialog builds the dialog.
        setStyle(1, 2132083460)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as AppCompatDialog
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(2131624115, container, false)
        view.findViewById<TextView>(android.R.id.text1).setText(2132018363)

        amountInput = view.findViewById(2131429736)
        unitLabel = view.findViewById(2131429737)
        cancelButton = view.findViewById(2131428566)
        saveButton = view.findViewById(2131429165)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument bundle or key gives 0.0, which also leaves the field empty below.
        val defaultWeight = arguments?.getDouble(ARG_WEIGHT) ?: 0.0
        unit = (CommonUtils.requireCallbackHost(this, FeedingMarker::class.java) as JournalWeightFragment).unit
        val weight = unit.convert(defaultWeight)
        // The rounded weight only ever raises the input limit. For LBS, 7.456 rounds to 7.46 and
        // the limit stays max(7.46, 999.99) = 999.99. For OZ, 1234.6 rounds to 1235.0, which
        // becomes the limit over 999.9.
        val maxWeight = when (unit) {
            MeasureUnit.OZ -> Math.round(weight).toDouble()
            MeasureUnit.LBS -> BigDecimal(weight).setScale(2, RoundingMode.HALF_UP).toDouble()
            MeasureUnit.KG, MeasureUnit.GRAMS -> BigDecimal(weight).setScale(
                1,
                RoundingMode.HALF_UP
            ).toDouble()
        }
        val filters: Array<InputFilter>
        val lbl: Int
        when (unit) {
            // Kilograms allow two decimals and a limit of at least 999.99; every other unit allows
            // one decimal and at least 999.9.
            MeasureUnit.KG -> {
                // KGs
                filters = arrayOf(
                    DecimalFilter(2),
                    NumberRangeFilter.upTo(max(maxWeight, 999.99))
                )
                lbl = 2132018361
            }

            else -> {
                filters = arrayOf(
                    DecimalFilter(1),
                    NumberRangeFilter.upTo(max(maxWeight, 999.9))
                )
                lbl = 2132018362
            }
        }
        amountInput.apply {
            this.filters = filters
            this.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        unitLabel.setText(lbl)

        cancelButton.setText(android.R.string.cancel)
        saveButton.setText(android.R.string.ok)
        cancelButton.setOnClickListener(clickListener)
        saveButton.setOnClickListener(clickListener)

        // Prefilling only on a fresh creation keeps any text restored from saved state. A weight
        // nearly equal to zero leaves the field empty.
        if (savedInstanceState == null && !CommonUtils.isNearlyEqual(defaultWeight, 0.0)) {
            amountInput.setText(FeedingUtils.formatMeasure(unit, defaultWeight))
        }
    }

    companion object {
        @JvmField
        val ARG_WEIGHT = WeightDialogFragment::class.java.name + ".WEIGHT"
    }
}
