/*
 * Drives a RecyclerView in one of two modes fixed by the constructor: a flat list of FeedingType
 * entries that dispatch clicks, or a list of BaseItem week entries shown either as a week section
 * with a nested list or as an empty-week record. The mode field decides how every override reads
 * dataset and payload. getItemViewType maps each week entry to 0 or 1, onCreateViewHolder inflates
 * the holder for that number, and onBindViewHolder casts the holder back by the same rule, so the
 * three must stay in step.
 */
package app.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.error.MappingUtils
import com.zennezo.R
import app.feed.ui.ContentViewHolder
import app.feed.ui.FeedingType
import feeding.holder.NestedItemAdapter
import java.text.SimpleDateFormat
import java.util.Locale

class FeedingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 0: feeding type selector list, 1: symptom week list
    val mode: Int
    /**
     * Holds FeedingType entries in mode 0 and BaseItem entries in mode 1; elements are cast per
     * mode at bind time.
     */
    var dataset: List<*>
    /**
     * Mode-dependent extra: the AdapterChangeListener in mode 0, a shared SimpleDateFormat in mode
     * 1.
     */
    val payload: Any

    constructor(
        dataSet: ArrayList<FeedingType>,
        feedingTypeSelectorListener: AdapterChangeListener
    ) : super() {
        this.mode = 0
        this.dataset = dataSet
        this.payload = feedingTypeSelectorListener
    }

    constructor(items: List<BaseItem>) : super() {
        mode = 1
        dataset = items
        // One formatter instance is handed to every holder created by this adapter; with "MMM dd"
        // and Locale.US a date prints like "Mar 05".
        payload = SimpleDateFormat("MMM dd", Locale.US)
    }

    override fun getItemCount(): Int {
        return when (mode) {
            // Mode 0 reads the size through an ArrayList cast, which matches the list type its
            // constructor takes.
            0 -> (dataset as ArrayList<*>).size
            else -> dataset.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val contentHolder = holder as ContentViewHolder
                val data = (dataset as ArrayList<*>)[position] as FeedingType
                val text = contentHolder.itemView.context
                    .getText(data.feedingName)
                contentHolder.titleView.text = text
                contentHolder.imageView.setImageResource(data.feedingIcon)
                // The click listener captures this holder and its FeedingType; the leading 6 is
                // passed through as given.
                contentHolder.itemView.setOnClickListener(DispatchingClickListener(6, contentHolder, data))
            }
            else -> {
                // A null element or any other BaseItem subtype reaches the else branch and throws.
                val symptomWeek = dataset[position] as BaseItem?
                when (symptomWeek) {
                    is SymptomWeekReport -> {
                        // This cast holds because getItemViewType returns 0 for SymptomWeekReport
                        // and onCreateViewHolder builds a DaySectionViewHolder for 0.
                        val daySectionHolder = holder as DaySectionViewHolder
                        val symptomWeekReport = symptomWeek
                        val title = daySectionHolder.titleView
                        val context = title.context
                        val week = symptomWeekReport.week
                        val weekDateRange = symptomWeekReport.weekDateRange
                        val dateFormatter = daySectionHolder.dateFormatter
                        // The title nests two formatted strings: the week number plus a date range
                        // built from weekDateRange[0] and [1], so the range needs at least two
                        // entries.
                        title.text =
                            context.getString(R.string.about_health_app_week_section, week, context.getString(R.string.last_period_end_date, dateFormatter.format(weekDateRange[0]), dateFormatter.format(weekDateRange[1])))
                        val linearLayoutManager = LinearLayoutManager(daySectionHolder.itemView.context)
                        val recyclerView = daySectionHolder.recyclerView
                        recyclerView.layoutManager = linearLayoutManager
                        // A new layout manager and NestedItemAdapter are set on each bind, so a
                        // recycled holder never keeps the previous week's symptoms.
                        recyclerView.adapter = NestedItemAdapter(symptomWeekReport.symptomList)
                    }
                    is EmptySymptomWeekReport -> {
                        // Type 1 maps to RecordViewHolder, matching the cast here.
                        val recordHolder = holder as RecordViewHolder
                        val baseItem = symptomWeek
                        val title = recordHolder.titleView
                        val context = title.context
                        val searchForPeriodData = baseItem.hideDescription
                        val description = recordHolder.descriptionView
                        val week = baseItem.week
                        // When hideDescription is false, the title shows only the week number and
                        // the description explains the last logged week.
                        if (!searchForPeriodData) {
                            title.text = title.resources.getString(R.string.last_logged_week_title, week)
                            // Zero is View.VISIBLE, so the description is shown.
                            description.visibility = 0x00000000
                            description.setText( R.string.last_logged_week_description)
                        } else {
                            // Otherwise the title repeats the section format with the week's date
                            // range and the description switches to the no-period-data text.
                            val dateFormatter = recordHolder.dateFormatter
                            title.text = context.getString(R.string.about_health_app_week_section, week, context.getString(R.string.last_period_end_date, dateFormatter.format(baseItem.weekDateRange[0]), dateFormatter.format(baseItem.weekDateRange[1])))
                            description.setText( R.string.last_logged_week_description_no_period_data )
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        val type : Int
        when (mode) {
            1 -> {
                // Only mode 1 distinguishes types: SymptomWeekReport gives 0,
                // EmptySymptomWeekReport gives 1.
                val baseItem = dataset[position] as BaseItem?
                type = when (baseItem) {
                    is SymptomWeekReport -> 0
                    is EmptySymptomWeekReport -> 1
                    else -> throw NoWhenBranchMatchedException()
                }
                return type
            }
            else -> {
                // The default RecyclerView implementation returns 0, so mode 0 has a single view
                // type.
                return super.getItemViewType(position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        when (mode) {
            0 -> {
                val inflatedLayout = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_layout, parent, false)
                // In mode 0 viewType is ignored; every row uses list_item_layout and receives the
                // listener as its binder.
                val feedingTypeSelectorListener = payload as AdapterChangeListener
                val holder = ContentViewHolder(inflatedLayout)
                val titleView = inflatedLayout.findViewById<TextView>(R.id.text_header)
                holder.titleView = titleView
                val imageView = inflatedLayout.findViewById<ImageView>(R.id.foodtype_selected)
                holder.imageView = imageView
                holder.binder = feedingTypeSelectorListener
                return holder
            }
            else -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                val dateFormatter = payload as SimpleDateFormat
                val holder: RecyclerView.ViewHolder
                // The viewType values here must match those returned by getItemViewType in mode 1.
                when (viewType) {
                    0 -> {
                        val inflatedLayout = layoutInflater
                            .inflate(R.layout.symptom_day_section_title_layout, parent, false)
                        holder = DaySectionViewHolder(inflatedLayout, dateFormatter)
                    }
                    1 -> {
                        val inflatedLayout = layoutInflater
                            .inflate(R.layout.symptom_week_item, parent, false)
                        holder = RecordViewHolder(inflatedLayout, dateFormatter)
                    }
                    else -> {
                        // Any viewType other than 0 or 1 is rejected, with the value included in
                        // the message.
                        val msg = "Unsupported viewType = "
                        val content = MappingUtils.concatIntAndString(viewType, msg)
                        throw UnsupportedOperationException(content)
                    }
                }
                return holder
            }
        }
    }
}
