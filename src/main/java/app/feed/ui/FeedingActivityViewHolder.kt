/*
 * Builds one feeding-log row in the constructor from an Activity2, choosing title, accent colour,
 * side label, duration and volume by its activityType code. The relative start-time label comes
 * from bindTime, which runs once during init and again on each tick of the fragment's shared
 * ticker while the row is attached to a window. Volume text uses getLiquidUnits, which reads the
 * liquid measurement setting from the fragment's current request and caches the resolved unit
 * until that setting changes. The tick listener captures the constructor's activity, so every tick
 * re-formats that same start time.
 */
package app.feed.ui

import ads2.TextFormatter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activity.Activity2
import app.activity.BottleActivity
import app.activity.BreastEntry
import app.activity.BreastFeedingEvent
import app.activity.DurationActivity
import app.activity.PumpingActivity
import app.adapter2.DispatchingClickListener
import com.zennezo.R
import com.zennezo.ui.feeding.TickListener
import com.zennezo.ui.feeding.LiquidUnit
import com.zennezo.ui.fragment.BabyProfile
import com.zennezo.ui.fragment.FeedingPresenter
import androidx.core.content.ContextCompat as ColorResources
import spans.BadgeSpan
import java.util.Formatter
import java.util.Locale

class FeedingActivityViewHolder(itemView: View,
                                activity: Activity2,
                                tickCallback: FeedingPresenter,
                                val babyFeedingTrackerCallback: BabyProfile) : RecyclerView.ViewHolder(itemView) {

    val titleView: TextView
    val timeView: TextView
    val colorView: View

    /**
     * Reused by every bindTime call so per-second ticks don't allocate a new spannable; its text
     * and spans are cleared before each reuse.
     */
    val timeSpanBuilder = SpannableStringBuilder()
    /**
     * Backing buffer for the java.util.Formatter in bindTime, reset with setLength(0) before each
     * format.
     */
    val durationBuilder = StringBuilder()
    /**
     * Resource template that bindTime expands with the badge text as its first argument, only for
     * timestamps that are not in the future.
     */
    val timeTemplate: CharSequence

    /**
     * Last liquid measurement setting seen by getLiquidUnits; when the setting differs from it,
     * liquidUnits is resolved again.
     */
    var measurementSystem: String? = null
    @JvmField
    var liquidUnits: LiquidUnit? = null

    init {
        timeTemplate = itemView.resources.getText(R.string.feeding_time_c_add)
        val ml = itemView.resources.getString(R.string.ml)
        val oz = itemView.resources.getString(R.string.oz)
        val volumeFormat = itemView.resources.getString(R.string.volume)
        val builder = StringBuilder()
        val tickListener = TickListener { bindTime(activity) }
        itemView.clipToOutline = true
        itemView.setOnClickListener(DispatchingClickListener(5, this, activity))
        titleView = itemView.findViewById(R.id.title)
        timeView = itemView.findViewById(R.id.time)
        val time = itemView.findViewById<TextView>(R.id.time_24_hour)
        val duration = itemView.findViewById<TextView>(R.id.duration)
        val volume = itemView.findViewById<TextView>(R.id.volume)
        val header = itemView.findViewById<TextView>(R.id.header)
        val side = itemView.findViewById<TextView>(R.id.side)
        colorView = itemView.findViewById(R.id.color)
        var showSide = false
        var durationString: String? = null
        // Breast, bottle and note rows keep this default colour; every other branch replaces it.
        var color = R.color.blue_100
        val titleResId: Int
        when (activity.activityType) {
            // breast feeding
            1 -> {
                val breast = activity as BreastEntry
                titleResId = R.string.feeding_breast_title
                showSide = true
                // An endSide of 1 shows the left label and any other value, 0 included, shows the
                // right one; the duration shown is the sum of both sides.
                side.setText(if (breast.endSide == 1) R.string.feeding_side_l_add else R.string.feeding_side_r_add)
                durationString = TextFormatter.formatDurationHoursMins(itemView.resources, builder, breast.leftDuration + breast.rightDuration)
            }
            // bottle feeding
            2 -> {
                // keeps the same color as breast feeding
                titleResId = R.string.feeding_bottle_title
            }
            // pumping
            3 -> {
                val pumping = activity as PumpingActivity
                val lastSide = pumping.lastSide
                // A lastSide of 0 hides the side label; 1 picks the left label and any other
                // non-zero value the right one.
                if (lastSide != 0) {
                    side.setText(if (lastSide == 1) R.string.feeding_side_l_add else R.string.feeding_side_r_add)
                    showSide = true
                }
                titleResId = R.string.feeding_pumping_title
                color = R.color.purple_100
            }
            // diaper
            4 -> {
                if (activity.activityType == 4) {
                    val diaper = activity as BreastFeedingEvent
                    // Each diaperType from 1 to 4 sets header text and a trailing drawable; any
                    // other value leaves the header as it was inflated.
                    when (diaper.diaperType) {
                        1 -> {
                            header.setText(R.string.feeding_nappy_poop_wee_add)
                            header.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_nappy_poop_wee, 0)
                        }
                        2 -> {
                            header.setText(R.string.feeding_nappy_wee_add)
                            header.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_nappy_wee, 0)
                        }
                        3 -> {
                            header.setText(R.string.feeding_nappy_poop_add)
                            header.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_nappy_poop, 0)
                        }
                        4 -> {
                            header.setText(R.string.feeding_nappy_dry_add)
                            header.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_nappy_dry, 0)
                        }
                    }
                }
                titleResId = R.string.feeding_nappy_title
                color = R.color.green_200
            }
            // sleep
            5 -> {
                val sleep = activity as DurationActivity
                durationString = TextFormatter.formatDurationHoursMins(itemView.resources, builder, sleep.duration)
                color = R.color.yellow
                titleResId = R.string.feeding_sleep_title
            }
            // nighttime sleep
            7 -> {
                val nighttime = activity as DurationActivity
                durationString = TextFormatter.formatDurationHoursMins(itemView.resources, builder, nighttime.duration)
                titleResId = R.string.feeding_night_sleep_title
                color = R.color.orange_300
            }
            // note
            8 -> titleResId = R.string.feeding_note_title
            else -> {
                titleResId = R.string.feeding_measurement_title
                color = R.color.teal_100
            }
        }
        // GONE rather than INVISIBLE, so rows without a side give up that space.
        side.visibility = if (showSide) View.VISIBLE else View.GONE
        titleView.setText(titleResId)
        colorView.setBackgroundColor(ColorResources.getColor(colorView.context, color))
        // durationString stays null for types with no duration, which leaves the duration view
        // empty.
        duration.text = durationString
        bindTime(activity)
        // Absolute clock time of the start, shown beside the relative label that bindTime keeps
        // updating.
        time.text = TimeEventHolder.createTimeFormat(itemView.context).format(activity.startTime)

        val fragment = tickCallback.fragment
        // Every holder's listener is registered while its row is attached, so the rows a rebind
        // drops stop ticking. The shared ticker is started only if it is not already running. Its
        // first tick comes after 1 s and then repeats every 1 s.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = fragment.tickListeners.register(tickListener)
            override fun onViewDetachedFromWindow(v: View) = fragment.tickListeners.unregister(tickListener)
        })
        // A null ticker means no periodic updates, so the label stays as the bindTime call above
        // left it.
        val ticker = fragment.ticker
        if (ticker != null && !ticker.scheduled) {
            ticker.start2(1000L, 1000L)
        }

        // Bottle rows show a single volume; pumping rows below show the combined left and right
        // volume.
        if (activity.activityType == 2) {
            val volumeValue = (activity as BottleActivity).volume
            val units = getLiquidUnits()
            // Locale.US fixes the format string's own conversions regardless of device locale; the
            // unit label is ml only for ML, and any other unit, a null one included, gets oz.
            volume.text = String.format(Locale.US, volumeFormat,
                    TextFormatter.formatVolume(units, volumeValue),
                    if (units == LiquidUnit.ML) ml else oz)
        }
        if (activity.activityType == 3) {
            val pumping = activity as PumpingActivity
            val leftVolume = pumping.leftVolume
            val rightVolume = pumping.rightVolume
            val volumeUnits = getLiquidUnits()
            volume.text = String.format(Locale.US, volumeFormat,
                    TextFormatter.formatTotalVolume(volumeUnits, leftVolume, rightVolume),
                    if (volumeUnits == LiquidUnit.ML) ml else oz)
        }
    }

    /**
     * Sets timeView to a relative label for the start time: under a minute the "just" string, up
     * to 24 hours a minutes or hours-and-minutes string in a badge span, beyond that the fixed
     * date string. The difference is absolute, so future times get the same wording but skip the
     * template.
     */
    fun bindTime(current: Activity2) {
        val timestamp = current.startTime
        val timeDiff = Math.abs(System.currentTimeMillis() - timestamp)
        var timeText: CharSequence
        // Both checks use 24 hours, 86,400,000 ms, but the inner one reads the clock again, so the
        // "-" branch is reached only if time crosses that limit between the two reads.
        if (timeDiff <= 24 * 60 * 60e3) {
            val formatString: String
            val res = itemView.resources
            val now = System.currentTimeMillis()
            val value = now - timestamp
            val diff = Math.abs(value)
            if (diff < 60e3) {
                // less then 1 min
                formatString = res.getString(R.string.feeding_time_just_add)
            } else if (diff > 24 * 60 * 60e3) {
                //more then 24H
                timeView.text = "-"
                return
            } else {
                // Example: 3,725,000 ms apart gives 3,725 s, so hours is 1 and minutes is 62 % 60
                // = 2, and the hour-and-minute string is used.
                val duration = Math.abs(value) / 1000
                val minutes = duration / 60 % 60
                val hours = duration / 60 / 60
                durationBuilder.setLength(0)
                val formatter = Formatter(durationBuilder, Locale.US)

                // Plural forms are chosen by the count itself; hours can reach at most 24 because
                // of the outer check.
                val diffPart = res.getQuantityString(R.plurals.feeding_nappy_minutes,
                        minutes.toInt(), minutes)
                if (hours <= 0) {
                    formatString = formatter.format(res.getString(R.string.feeding_time_min_add), diffPart).toString()
                } else {
                    val hoursString = res.getQuantityString(R.plurals.feeding_timer_hours,
                            hours.toInt(), hours)
                    formatString = formatter.format(res.getString(R.string.feeding_time_hour_and_min_add),
                            hoursString, diffPart).toString()
                }
            }
            // Try to reuse timeSpanBuilder
            timeText = timeSpanBuilder
            // Both text and spans are reset so only the new badge span, covering the whole text,
            // remains.
            timeSpanBuilder.clear()
            timeSpanBuilder.clearSpans()
            timeSpanBuilder.append(formatString)
            timeSpanBuilder.setSpan(BadgeSpan(itemView.context, R.drawable.badge), 0, timeSpanBuilder.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // future timestamps are shown without the template
            if (timestamp <= now) {
                // expandTemplate returns a new CharSequence, so past timestamps are not shown
                // through the reused builder itself.
                timeText = TextUtils.expandTemplate(timeTemplate, timeText)
            }

        } else {
            timeText = itemView.context.getString(R.string.feeding_time_date_add)
        }
        timeView.text = timeText
    }

    /**
     * Reads the "m_msys_lqd" setting, using "i" when it is absent or null. The unit is cached in
     * liquidUnits; when the setting changes, for example from "i" to another value, the cache is
     * cleared and TextFormatter.getVolumeUnit runs once for the new value.
     */
    fun getLiquidUnits(): LiquidUnit? {
        val measurementSystem: String = babyFeedingTrackerCallback.fragment.getCurrentRequest().getString("m_msys_lqd", "i") ?: "i"
        if (this.measurementSystem != measurementSystem) {
            this.measurementSystem = measurementSystem
            liquidUnits = null
        }
        if (liquidUnits == null) {
            liquidUnits = TextFormatter.getVolumeUnit(itemView.context, measurementSystem)
        }
        return liquidUnits
    }

}
