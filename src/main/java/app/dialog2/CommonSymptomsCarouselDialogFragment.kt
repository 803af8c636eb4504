/*
 * Pages through one week's symptoms in a full-screen dialog. onViewCreated reads the week, the
 * symptom group and the start position from the arguments, then sets the title and close button.
 * It hands the group's items to SymptomPagesAdapter, which binds one item to each page and loads
 * its image through the image loader. The arguments are read under the companion's keys; a missing
 * symptom group gives an empty pager rather than an error.
 */
package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads2.ContentGroup
import app.ads2.Item
import app.helpers.AppHelpers
import app.imageloader.BitmapShaders
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import com.zennezo.R
import com.zennezo.utils.CommonUtils

/**
 * Full-screen dialog paging through the common symptoms of a pregnancy week, one symptom a page,
 * opened at the symptom card that was tapped (SymptomsViewHolder).
 */
class CommonSymptomsCarouselDialogFragment : DialogBase() {

    override fun getType(): Int {
        return 55
    }

    override fun getTheme(): Int {
        return R.style.Theme_AppCompat_NoActionBar_Fullscreen
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_symptoms_carousel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = requireArguments()
        val symptoms: ContentGroup? = AppHelpers.getParcelableCompat(args, ARG_SYMPTOMS, ContentGroup::class.java)
        // The week falls back to 1 when the arguments lack it. No title is set when the base
        // dialog has no title view.
        titleView?.text = getString(R.string.str_title_tracker_symptoms, args.getInt(ARG_WEEK, 1))
        view.findViewById<View>(R.id.close_button).setOnClickListener { dismiss() }

        val pager: ViewPager2 = view.findViewById(R.id.pager)
        pager.adapter = SymptomPagesAdapter(BitmapShaders.from(this), symptoms?.items ?: ArrayList())
        // The pager keeps its own page across a re-creation.
        if (savedInstanceState == null) {
            // The page changes without animation, so the dialog opens straight on the tapped
            // symptom; without a position it opens on the first.
            pager.setCurrentItem(args.getInt(ARG_POSITION, 0), false)
        }
    }

    /**
     * A page shows the symptom as its card does (image, name, subtitle), with its description.
     */
    class SymptomPagesAdapter(
        private val imageLoader: ImageLoader,
        private val items: List<Item>
    ) : RecyclerView.Adapter<SymptomPagesAdapter.PageHolder>() {

        /**
         * The page layout must hold views with these platform ids. They are looked up once per
         * holder, so binding a recycled page does no search.
         */
        class PageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconView: ImageView = itemView.findViewById(android.R.id.icon)
            val titleText: TextView = itemView.findViewById(android.R.id.text1)
            val subtitleText: TextView = itemView.findViewById(android.R.id.text2)
            val descriptionText: TextView = itemView.findViewById(android.R.id.summary)
        }

        /**
         * An empty group gives a pager with no pages.
         */
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
            PageHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.common_symptoms_carousel_page, parent, false))

        /**
         * Items map to pages one to one: position 2 shows the group's third symptom.
         */
        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val item = items[position]
            holder.titleText.text = item.name
            holder.subtitleText.text = item.subtitle
            val description = item.description
            // The description is HTML and is rendered as styled text. A null description clears
            // any text left from the item this recycled page showed before.
            holder.descriptionText.text = if (description != null) CommonUtils.fromHtml(description) else null
            // The cast requires the loader from BitmapShaders.from to be an ImageLoaderImpl. The
            // image is sized to the icon's layout height, with a width of 0 passed.
            val request = (imageLoader as ImageLoaderImpl).loadUrl(item.imageUrl)
            request.resize(0, holder.iconView.layoutParams.height)
            request.placeholder(R.drawable.card_image_placeholder)
            // The same card placeholder stands in both while loading and after a failed load.
            request.error(R.drawable.card_image_placeholder)
            request.into(holder.iconView)
        }
    }

    companion object {
        /**
         * These key strings name a different class than this one, so callers must use the
         * constants rather than retyping the strings.
         */
        const val ARG_WEEK = "CommonSymptomsCarouselExpandedDialogFragment.WEEK"
        const val ARG_POSITION = "CommonSymptomsCarouselExpandedDialogFragment.POSITION"
        const val ARG_SYMPTOMS = "CommonSymptomsCarouselExpandedDialogFragment.SYMPTOMS"
    }
}
