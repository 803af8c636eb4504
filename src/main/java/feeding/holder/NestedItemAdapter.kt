package feeding.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ValueHolder
import com.zennezo.R

/**
 * A list nested in another screen; the constructor picks what it shows. Kind 0 pages the widget
 * instructions (WidgetInstructionActivity's ViewPager2): each page shows a step icon over the
 * widget's picture. Kind 1 lists one day of the symptoms report (FeedingAdapter's day rows): each
 * row a symptom and how many times it was logged.
 */
class NestedItemAdapter private constructor(
    private val kind: Int,
    private val items: List<*>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Instruction pages as drawable ids: first the step icon, second the widget picture. */
    constructor(pictures: Array<Pair<Int, Int>>) : this(0, pictures.asList())

    /** A day's symptoms as [ValueHolder]s, in the order given (the loader sorts them). */
    constructor(symptoms: List<*>) : this(1, symptoms)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = kind

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 0) {
            val view = inflater.inflate(R.layout.widget_instruction_page, parent, false)
            val holder = ImageViewHolder(view)
            holder.image = view.findViewById(R.id.image)
            holder.badge = view.findViewById(R.id.badge)
            return holder
        }
        return object : RecyclerView.ViewHolder(
            inflater.inflate(R.layout.symptom_count_item, parent, false)
        ) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (kind == 0) {
            @Suppress("UNCHECKED_CAST")
            val page = items[position] as Pair<Int, Int>
            holder as ImageViewHolder
            holder.badge.setImageResource(page.first)
            holder.image.setImageResource(page.second)
        } else {
            val symptom = items[position] as ValueHolder
            val view: View = holder.itemView
            view.findViewById<TextView>(R.id.title).text = symptom.name
            view.findViewById<TextView>(R.id.count).text = symptom.value.toString()
        }
    }
}
