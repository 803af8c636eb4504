/*
 * Shows a bottle-feeding timeline entry whose detail line is the activity's weight, formatted in
 * kilograms or pounds. The labels and the unit format string are read from resources once, in the
 * constructor. formatValue picks the unit from the listener's subtitle and caches it until that
 * subtitle changes.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import app.activity.BottleActivity2
import app.adapter2.ListItem
import app.breastfeeding.FeedingUtils
import com.zennezo.R
import com.zennezo.ui.feeding.JournalTimelineCallbacks
import com.zennezo.ui.feeding.MeasureUnit
import com.zennezo.utils.CommonUtils
import java.util.Locale

class MeasurementViewHolder(
        view: View,
        callback: JournalTimelineCallbacks
) : BaseItemHolder(view, callback) {
    val dateView: TextView
    @JvmField val timeView: TextView
    val maleLabel: String
    val femaleLabel: String
    val unitLabel: String
    val datePattern: String

    @JvmField var value: Double = 0.0
    var lastSystem: String? = null
    var measureUnit: MeasureUnit? = null
    @JvmField var lastTimestamp = Long.MIN_VALUE

    init {
        val context = view.context
        dateView = view.findViewById(R.id.date)
        timeView = view.findViewById(R.id.time)

        val res = context.resources
        maleLabel = res.getString(R.string.common_unit_boys).uppercase(Locale.getDefault())
        femaleLabel = res.getString(R.string.common_unit_girls).uppercase(Locale.getDefault())
        unitLabel = res.getString(R.string.till_bottle_log_entry_unit_msmnt)
        // US devices get the month-first pattern and all others get the day-first one.
        datePattern = if (CommonUtils.isUnitedStates(context)) "MMMM d, yyyy" else "d MMMM, yyyy"
    }

    override fun getBackgroundColor() = R.color.tl_event_measurement_bkg
    override fun getTitleRes() = R.string.breast_feeding_type_bottle
    override fun getIconRes() = R.drawable.ic_journal_timeline_feed_bottle
    override fun getDetailText(): String =
        formatValue((item as BottleActivity2).weight)

    fun formatValue(value: Double): String {
        // A listener that is not a ListItem, or has a null subtitle, falls back to "i".
        val system = (listener as? ListItem)?.subtitle ?: "i"
        // Clearing measureUnit when the system changes forces the unit to be picked again, so
        // going from "i" to "m" switches LBS to KG.
        if(lastSystem != system) {
            lastSystem = system
            measureUnit = null
        }

        if (measureUnit == null) {
            // Only "m" selects kilograms, and every other system value, including "i", selects
            // pounds.
            measureUnit = if ("m" == system) {
                MeasureUnit.KG
            }
            else {
                MeasureUnit.LBS
            }
        }
        val fromVal = FeedingUtils.formatMeasure(measureUnit!!, value)
        // Kilograms pair with the uppercased boys label and pounds with the uppercased girls
        // label.
        val toLabel = if (measureUnit == MeasureUnit.KG) maleLabel else femaleLabel

        // unitLabel acts as the format string, taking the formatted amount and then the label, and
        // Locale.US is used instead of the device locale.
        return String.format(Locale.US, unitLabel, fromVal, toLabel)
    }
}
