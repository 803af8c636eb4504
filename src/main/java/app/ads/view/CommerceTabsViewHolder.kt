/*
 * Shows a commerce module as a tab strip above a horizontally paged RecyclerView holding at most
 * two cards: a products tab and a daily-deals tab. The constructor builds the adapter and a
 * TabRecyclerSync, and gives that sync object to the layout manager, the page-change helper, the
 * tab listener and an adapter data observer so that tabs and pages follow each other. It then
 * syncs the tabs once and selects the tab for the first visible page. Each bindContent call
 * rebuilds the tab list, and submits the old and new lists to the adapter. It then refreshes the
 * tab labels and re-registers a single selection listener.
 */
package app.ads.view

import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.deeplink.CheckBoxTint
import app.dailydeals.DailyDealsCallback
import app.dailydeals.Product
import app.adapter2.ComparableItem
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
import com.google.android.material.tabs.TabLayout
import com.zennezo.R
import com.zennezo.abtest.CommerceModuleContent
import com.zennezo.ui.adapter.viewholder.weekly.TabSyncLayoutManager
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.utils.CommonUtils
import content.articles.Article
import impression.ElementImpressionTracker
import schedule.DateScheduleModule

class CommerceTabsViewHolder(
    itemView: View,
    val commerceModuleContent: CommerceModuleContent,
    val topDeals: DelegatingListener?,
    val secondaryDeals: DelegatingListener?,
    val dailyDealsCallback: DailyDealsCallback,
    val imageLoader: ImageLoader,
    val handler: Handler,
    impressionTracker: ElementImpressionTracker,
    trackable: BaseCallbackFragment,
) : RecyclerView.ViewHolder(itemView) {

    val tabLayout: TabLayout =
        itemView.findViewById(R.id.tab_layout)
    val separatorDrawable: Drawable
    val adapter: CommerceCardAdapter
    /**
     * Lazy, so the same instance is always used, which lets bindContent remove and re-add it
     * without stacking duplicates.
     */
    private val tabSelectionListener by lazy { TabSelectionListener(this) }

    init {
        val viewPager: RecyclerView =
            itemView.findViewById(R.id.view_pager)
        // The !! throws if the drawable resource cannot be loaded; bounds are set to the intrinsic
        // size because a Drawable with no bounds draws nothing.
        separatorDrawable = CommonUtils.getDrawableCompat(itemView.context, R.drawable.card_red_separator)!!
        separatorDrawable.setBounds(
            0,
            0,
            separatorDrawable.intrinsicWidth,
            separatorDrawable.intrinsicHeight
        )

        // The adapter keeps this same drawable as its deals indicator, so the alpha change in
        // bindContent shows up in what the adapter draws.
        adapter = CommerceCardAdapter(
            host = this,
            context = itemView.context,
            moduleContent = commerceModuleContent,
            dealsDotIndicator = separatorDrawable,
            trackable = trackable
        )

        viewPager.adapter = adapter
        val callback = CommerceCallback(this, 0)
        val tabRecyclerSync = TabRecyclerSync(
            tabs = tabLayout,
            viewPager = viewPager,
            tabDecorator = callback
        )

        // Horizontal, not reversed, on the pager's context.
        val recyclerViewTabsMediatorAttach = TabSyncLayoutManager(tabRecyclerSync)
        viewPager.layoutManager = recyclerViewTabsMediatorAttach

        // Attached after the layout manager is set, so paging works on the configured pager.
        tabRecyclerSync.pageChangeHelper.attachToRecyclerView(viewPager)

        // Tab taps scroll the pager, and the data observer re-syncs tabs whenever the adapter's
        // items change.
        tabLayout.addOnTabSelectedListener(TabScrollListener(tabRecyclerSync))
        viewPager.adapter!!.registerAdapterDataObserver(tabRecyclerSync.tabSelectionListener)
        // Tabs must exist before the initial position is read and applied below.
        tabRecyclerSync.syncTabs()

        // set the default page
        val position = (viewPager.layoutManager!! as LinearLayoutManager).findFirstVisibleItemPosition()
        if (position != RecyclerView.NO_POSITION) {
            tabLayout.setScrollPosition(position, 0f, true)
        }

        val titleView = itemView.findViewById<TextView>(R.id.module_title)
        titleView.text = commerceModuleContent.module.header

        CheckBoxTint.attach(impressionTracker, viewPager)
    }

    fun bindContent(
        dailyDeals: Article?,
        productInfo: Article?,
        productImages: Array<AbstractAdEntry<*>>?,
        productFooterDSM: DateScheduleModule?,
        dealList: List<Product>?,
        dealBanners: Array<AbstractAdEntry<*>>?,
        dealFooter: DateScheduleModule?,
        mayBeRed: Boolean,
        currentTime: Long,
    ) {
        // The strip shows only when both tabs will exist; for example, product info with an empty
        // deal list gives one card and no strip.
        if (productInfo == null || dealList.isNullOrEmpty()) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
        // Full alpha (255) or fully transparent; the drawable keeps its bounds either way, so only
        // its visibility changes.
        separatorDrawable.alpha = if (mayBeRed) 0xff else 0x00

        // repopulate adapter;
        val oldList = adapter.items
        // Capacity 2 because at most a product tab and a deals tab are added.
        val newList = ArrayList<ComparableItem>(2)
        if (productInfo != null) {
            newList.add(
                ProductTab(
                    tabTitle = adapter.rawTitle!!,
                    tabType = 0,
                    tabTitleRaw = adapter.productsTabTitle!!
                ).apply {
                    this.productInfo = productInfo
                    this.productImages = productImages
                    this.footerLink = productFooterDSM
                }
            )
        }
        if (!dealList.isNullOrEmpty()) {
            newList.add(
                DailyDealsTab(
                    tabTitle = adapter.styledTitle,
                    tabTitleRaw = adapter.dealsTabTitle!!,
                    productInfo = dailyDeals,
                    dailyDeals = dealList,
                    dealImages = dealBanners,
                    footerLink = dealFooter,
                    timestamp = currentTime
                )
            )
        }
        // With both tabs present and a deals indicator, deals come first: [ProductTab,
        // DailyDealsTab] becomes [DailyDealsTab, ProductTab].
        if (adapter.hasDealsIndicator && newList.size > 1) {
            newList.reverse()
        }
        // oldList was captured before this assignment so submitLists can compare the previous and
        // new content.
        adapter.items = newList

        adapter.submitLists(oldList, newList)
        // re-apply the tab titles
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                // Setting a tab's text makes TabLayout update that tab's view, so each label is
                // redrawn with its current value.
                tab.text = tab.text
            }
        }

        // Remove-then-add keeps exactly one registration however many times bindContent runs.
        tabLayout.removeOnTabSelectedListener(tabSelectionListener)
        tabLayout.addOnTabSelectedListener(tabSelectionListener)
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
