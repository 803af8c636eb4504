package app.feed.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import com.zennezo.ui.fragment.RegistrationBabySizeComparisonFragment
import models.Item
import models.Tag

/**
 * A holder of a category item. Has an icon, a title and an optional subtitle.
 */
class CategoryHolder(
        itemView: View,
        @JvmField val imageLoader: ImageLoader,
        @JvmField val callback: com.lansano.otpublishers.headless.UI.fragment.d_2) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
    @JvmField val icon: ImageView
    @JvmField val title: TextView
    /**
     * Stays null when the layout has no text2 view.
     */
    @JvmField var subtitleHolder: TextBinder? = null

    @JvmField var category: Item? = null
    @JvmField var categoryOptions: Tag? = null

    init {
        icon = itemView.findViewById(android.R.id.icon)
        title = itemView.findViewById(android.R.id.text1)
        val subtitle = itemView.findViewById<TextView>(android.R.id.text2)
        itemView.setOnClickListener(this)
        if (subtitle != null) {
            val holder = TextBinder(subtitle,
                    2, imageLoader)
            // The subtitle binder starts disabled: its only switch is the icon beside the text.
            holder.isAlignedWithStart = false
            subtitleHolder = holder
        }
    }

    /**
     * Ignored until a category is bound. selectedCategoryType is always updated, even without an
     * adapter. The adapter refreshes only when the type actually changes. callback.b must be a
     * RegistrationBabySizeComparisonFragment, or the cast throws.
     */
    final override fun onClick(v: View) {
        val item = category
        if (item != null) {
            // The adapter selects the row whose category id equals its category.
            val type = item.id
            val fragment = callback.b as RegistrationBabySizeComparisonFragment
            fragment.selectedCategory = type
            val adapter = fragment.adapter
            if (adapter != null) {
                if (adapter.category != type) {
                    adapter.category = type
                    adapter.rebuildItems()
                }
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
