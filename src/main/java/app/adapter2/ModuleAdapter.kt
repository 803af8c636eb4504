/*
 * Feeds a RecyclerView with feed modules whose order comes from moduleNames, with ad rows placed
 * between them according to moduleCounts. Callers set the content fields, such as the guide,
 * milestones, videos, tips and feeding logs, and then call rebuildItems. It turns the module names
 * into a list of typed items, adds entries from adSlots, and passes the old and new lists to
 * submitLists. onCreateViewHolder maps each integer view type to a layout and holder, and
 * onBindViewHolder reads the same shared fields to fill it, so a field changed without a rebuild
 * only shows when a holder is rebound. Expandable holders take their expanded state from flags,
 * and recyclable or attach-aware holders are told when they are recycled, attached or detached.
 */
package app.adapter2

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.activity.Activity2
import app.ads.view.CommerceTabsViewHolder
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.ChildModeItem
import app.ads2.ContentEntry
import app.ads2.ContentGroup
import app.ads2.DailyTipEntryWrapper
import app.ads2.ItemList
import app.ads2.AdPlacement
import app.ads2.StringPairArray
import app.ads2.TimedEntry
import app.ui.animation.ScaleItemAnimator
import app.article.ArticleItem
import app.article.ArticleMetadata
import app.error.MappingUtils
import app.feed.ui.BabyAgeStatementViewHolder
import app.feed.ui.BabyGuideViewHolder
import app.feed.ui.BabyTrackerHolder
import app.feed.ui.ProfileInfo
import app.feed.ui.DailyTipViewHolder
import app.feed.ui.EmptyViewHolder
import app.feed.ui.Expandable
import app.feed.ui.FeaturedDiscussionsHolder
import app.feed.ui.FeedListHolder
import app.feed.ui.FeedingActivityViewHolder
import app.feed.ui.JournalPromoViewHolder
import app.feed.ui.MilestonesSectionHolder
import app.feed.ui.RecentlyViewedViewHolder
import app.ads.view.ResourcePillsViewHolder
import app.feed.ui.SectionAdapter
import app.feed.ui.VideoCarouselHolder
import app.feed.ui.WeekNavigationViewHolder
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.breastfeeding.Target
import app.loaders2.ItemKeySet2
import app.log.CrashLog
import app.preferences.PreferencesAccess
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.NativeAdFactory
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder
import com.zennezo.ad.viewholders.NativeAdViewHolder
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.abtest.CommerceModuleContent
import com.zennezo.ui.feeding.FilterState
import com.zennezo.ui.fragment.BabyProfile
import com.zennezo.ui.fragment.ContentLoaderCallbacks
import com.zennezo.ui.fragment.FeedingPresenter
import app.feed.ui.ItemEventListener
import com.zennezo.ui.fragment.ParentingFeedFragment
import com.zennezo.ui.fragment.SearchResultsCallbacks
import com.zennezo.utils.CalendarUtils
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.Recyclable
import content.articles.Article
import content.articles.ArticleWidgetGroup
import impression.ElementImpressionTracker
import schedule.DateScheduleModule
import schedule.VideoCarouselViewHolder
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Objects

/**
 * moduleNames gives the module order for rebuildItems. moduleCounts sizes adSlots, and its entries
 * give how many shown modules must pass before each ad insertion.
 */
class ModuleAdapter(
    context: Context,
    @JvmField val loaderCallbacks: ContentLoaderCallbacks,
    @JvmField val itemAnimator: ScaleItemAnimator,
    @JvmField val flags: SelectionState,
    @JvmField var filterState: FilterState?,
    @JvmField val moduleNames: Array<String>,
    @JvmField val moduleCounts: IntArray,
    @JvmField var profileInfo: ProfileInfo,
    @JvmField var stage: Int,
    @JvmField val nativeAdStrategy: NativeAdStrategy,
    @JvmField val imageLoader: ImageLoader,
    @JvmField val commerceContent: CommerceModuleContent?,
    @JvmField val handler: Handler?,
    @JvmField val impressionTracker: ElementImpressionTracker?,
    @JvmField val fragment: ParentingFeedFragment
) : DiffAdapter() {

    /**
     * Shared by onCreateViewHolder and passed to the section and milestone holders when they bind.
     */
    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(context)

    @JvmField
    val context: Context = context

    /**
     * Header text for the daily reads feed row (type 5), read once at construction.
     */
    @JvmField
    val feedTitle: String = context.getString(R.string.ch_module_daily_reads_header)

    /**
     * Obtained once for loaderCallbacks and handed to every banner holder (type 15) when it binds.
     */
    @JvmField
    val adsPool: BannerAdsViewHolder.StatePool = BannerAdsViewHolder.StatePool.getInstance(loaderCallbacks)

    // One slot per ad position, filled with an ad, a banner request or NO_AD_MARKER
    @JvmField
    val adSlots: Array<Any?> = arrayOfNulls(moduleCounts.size)

    /**
     * Lets the Baby_guide row appear even while babyGuide is still null.
     */
    @JvmField
    var babyGuideEnabled = false

    /**
     * Content of the Baby_health section (type 6); its subtitle, when non-empty, replaces the
     * default topics header.
     */
    @JvmField
    var babyHealth: ContentGroup? = null

    /**
     * Read by several rows: the guide card (type 1), the commerce tabs (type 8, its summary) and
     * week navigation (type 10, titles and images). It is also hashed into the keys of types 1, 8
     * and 10.
     */
    @JvmField
    var babyGuide: ArticleItem? = null

    /**
     * The Milestones row is added only when this is non-null and has items; its title and footer
     * feed the section header.
     */
    @JvmField
    var milestones: ContentGroup? = null

    /**
     * Shown as type 12 only when adsEnabled is also true.
     */
    @JvmField
    var videoCarousel: ArticleWidgetGroup? = null

    @JvmField
    var videos: ArrayList<Any?>? = null

    /**
     * Sort order for the video carousel; a partial bind can refresh it alone without rebinding the
     * videos.
     */
    @JvmField
    var filterItems: StringPairArray? = null

    /**
     * Together with recommendedProducts, this decides whether the commerce tabs row (type 8) is
     * added. Either a record or a non-empty product list is enough.
     */
    @JvmField
    var promoRecord: Article? = null

    @JvmField
    var promoAds: Array<AbstractAdEntry<*>>? = null

    @JvmField
    var promoBanner: DateScheduleModule? = null

    @JvmField
    var promoEnabled = false

    @JvmField
    var recommendedProducts: List<app.dailydeals.Product>? = null

    @JvmField
    var recommendedAds: Array<AbstractAdEntry<*>>? = null

    @JvmField
    var recommendedBanner: DateScheduleModule? = null

    /**
     * Cast to a list of DailyTipEntryWrapper at bind time; the Daily_tip row needs a non-empty
     * list.
     */
    @JvmField
    var dailyTips: List<Any?>? = null

    @JvmField
    var nativeAdPositions: IntArray? = null

    @JvmField
    var inlineAdPositions: IntArray? = null

    @JvmField
    var pendingModules: List<Any?>? = null

    @JvmField
    var pendingItems: List<Any?>? = null

    /**
     * The list currently shown. It is null until the first rebuildItems, and until then
     * getItemCount reports 0. Every entry must be a ComparableItem.
     */
    @JvmField
    var items: ArrayList<Any?>? = null

    /**
     * startTime and endTime are passed to CommonUtils.countDaysBetween in updateChildModeInfo; a
     * result above 21 adds an extra pill.
     */
    @JvmField
    var startTime: Long = 0

    @JvmField
    var endTime: Long = 0

    /**
     * Split into weeks and days for the age statement, for example 45 gives 6 weeks and 3 days.
     * Zero or less shows the unknown-week title.
     */
    @JvmField
    var pregnancyDays = 0

    /**
     * Below 2, the age statement may be shown; from 12 on, the feeding tracker also needs a log
     * from the last 14 days.
     */
    @JvmField
    var monthAge = 0

    /**
     * Passed to CalendarUtils for the previous and next periods in week navigation. The guide card
     * shifts it right by 16 bits and uses the big photo when the result is at most 12.
     */
    @JvmField
    var pregnancyWeek = 0

    @JvmField
    var showFlag = true

    /**
     * While false, rebuildItems returns at once, leaving items and the shown list untouched.
     */
    @JvmField
    var notifyEnabled = true

    /**
     * Gates the video carousel (type 12), the age statement (type 0) and the feeding tracker (type
     * 13).
     */
    @JvmField
    var adsEnabled = false

    @JvmField
    var isChildMode = false

    /**
     * Built by updateChildModeInfo. The Resources row is added even while this is null, but
     * binding that row dereferences it with !!, so it must be set before the row is bound.
     */
    @JvmField
    var resourceInfo: ArticleMetadata? = null

    @JvmField
    var featuredDiscussions: ItemList? = null

    @JvmField
    var featuredKeys: ItemKeySet2? = null

    /**
     * The tracker row binds at most the first three entries. rebuildItems scans every entry for
     * the latest start time.
     */
    @JvmField
    var feedingLogs: ArrayList<Activity2>? = null

    /**
     * Must be non-null when a tracker holder (type 13) is created.
     */
    @JvmField
    var feedingPresenter: FeedingPresenter? = null

    /**
     * Its fragment's session and tracking keys are hashed into the tracker row key; "i" stands in
     * for each when no baby is set.
     */
    @JvmField
    var currentBaby: BabyProfile? = null

    @JvmField
    var babyTimestamp: Long = 0

    @JvmField
    var discussionCallbacks: SearchResultsCallbacks? = null

    /**
     * Required for the tracker row to be added at all; when false, the bound tracker also hides
     * its customize view.
     */
    @JvmField
    var feedingEnabled: Boolean = false

    /**
     * Must be non-null when the commerce tabs holder is created, as must commerceContent, handler
     * and impressionTracker.
     */
    @JvmField
    var babyProfile: BabyProfile? = null

    @JvmField
    var timestamp: Long = 0

    /**
     * Must be non-null when the journal promo holder (type 16) is created.
     */
    @JvmField
    var promoCallback: SearchResultsCallbacks? = null

    @JvmField
    var milestoneCallbacks: ItemEventListener? = null

    /**
     * Given to both the journal promo row and the Baby_health section, and hashed into the journal
     * row key.
     */
    @JvmField
    var journalStatus = 0

    @JvmField
    var journalData: Target? = null

    /**
     * Passed to most holders and used as the close listener of native ad holders; the milestones
     * holder requires it to be non-null.
     */
    @JvmField
    var clickListener: ClickListener? = null

    /**
     * Owned by the adapter and refilled in place by setRecentlyViewed, so the recently viewed
     * holder always receives this same list instance.
     */
    @JvmField
    val recentlyViewed = ArrayList<TimedEntry>()

    /**
     * Passed to the daily reads feed holder; the Daily_reads row is added only when this list is
     * non-empty.
     */
    @JvmField
    val ads = ArrayList<Any?>()

    /**
     * Dispatches on the holder's view type. The numbers match those created in onCreateViewHolder
     * and used in rebuildItems. Banner (15) and native ad rows take their payload from the
     * ValueItem at this position instead of from the adapter fields.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val viewType = holder.itemViewType
    val resources = context.resources
    val holderContext = holder.itemView.context
    // The SelectionState supplies strings to the section row, booleans to milestones, and the
    // expanded flag per view type.
    val detailViewHolder = flags

    when (viewType) {
      0 -> {
        val ageHolder = holder as BabyAgeStatementViewHolder
        val daysPregnant = pregnancyDays
        val ctx = holderContext
        val prefs = PreferencesAccess.getPreferences(ctx)
        val resourcesCtr = ctx.resources

        // The launch counter advances only when the consumed flag is false. The flag is then set,
        // so later binds in the same launch do not count again. When the flag is absent, it
        // defaults to true and nothing changes.
        if (!prefs.getBoolean("bas_is_launch_consumed", true)) {
          val impressions = prefs.getInt("bas_app_launches", 0)
          prefs.edit()
            .putInt("bas_app_launches", impressions + 1)
            .putBoolean("bas_is_launch_consumed", true)
            .apply()
        }

        val messageResId: CharSequence
        val labelResId: CharSequence
        if (daysPregnant <= 0) {
          labelResId = ctx.getText(R.string.title_unknown_pregnancy_week)
          ageHolder.textView.text = labelResId
        } else {
          // For 45 days, weeks is 6 and days is 3, giving the week text, a comma, and the day
          // text. For 14 days, only the week part is written and no comma is added.
          val weeks = daysPregnant / 7
          val days = daysPregnant % 7
          val builder = StringBuilder()

          if (daysPregnant >= 0) {
            if (weeks > 0) {
              builder.append(resourcesCtr.getQuantityString(R.plurals.week_template, weeks, weeks))
            }
            if (days > 0) {
              if (builder.isNotEmpty()) builder.append(", ")
              builder.append(resourcesCtr.getQuantityString(R.plurals.day_template, days, days))
            }
          }

          val prefRes = PreferencesAccess.getPreferences(ctx)
          // A missing counter reads as 1. Values 1 to 3 pick the first three messages, and any
          // other value, including 0, picks the fourth.
          val impressions = prefRes.getInt("bas_app_launches", 1)
          messageResId = when (impressions) {
            1 -> ctx.getText(R.string.ch_module_bas_message_1)
            2 -> ctx.getText(R.string.ch_module_bas_message_2)
            3 -> ctx.getText(R.string.ch_module_bas_message_3)
            else -> ctx.getText(R.string.ch_module_bas_message_4)
          }

          // The duration text is put into the ^1 placeholder of the chosen message.
          val formatted = TextUtils.expandTemplate(messageResId, builder)
          ageHolder.textView.text = formatted
        }
      }
      1 -> {
        val guideHolder = holder as BabyGuideViewHolder
        val guideItem = babyGuide
        val weekNo = pregnancyWeek
        val visible = (weekNo shr 16) <= 12

        // Container visibility and image height are updated on every bind, even when the item
        // below is unchanged.
        guideHolder.container.visibility = if (visible) View.VISIBLE else View.GONE

        val ctr = guideHolder.itemView.context
        val rs = ctr.resources
        val image = guideHolder.imageView
        val layoutParams = image.layoutParams
        layoutParams.height = rs.getDimensionPixelSize(
          if (visible) R.dimen.tip_card_bigphoto_height_mb else R.dimen.tip_card_photo_height_mb
        )

        // The image, title and subtitle are refreshed only when the bound item differs from the
        // one the holder already shows, which avoids reloading the same image on each bind.
        if (!Objects.equals(guideHolder.item, guideItem)) {
          guideHolder.item = guideItem

          // Only the first summary item's url is used. A null guide or an empty summary leaves the
          // url empty, which leads to the gray placeholder.
          val summaryItems = if (guideItem != null && !guideItem.summary.items.isEmpty()) {
            guideItem.summary.items
          } else {
            null
          }

          val firstImage = summaryItems?.get(0)
          val url = firstImage?.url

          if (TextUtils.isEmpty(url)) {
            guideHolder.imageLoader.loadInto(image)
            image.setImageResource(R.drawable.gray_400_placeholder)
          } else {
            // The request height is always the normal photo height, whichever height the view's
            // layout params were given above.
            val height = image.context.resources.getDimensionPixelSize(R.dimen.tip_card_photo_height_mb)
            val request = (guideHolder.imageLoader as ImageLoaderImpl).loadUrl(url)
            request.resize(0, height)
            request.centerCrop()
            request.placeholder(R.drawable.gray_400_placeholder)
            request.error(R.drawable.gray_400_placeholder)
            request.into(image)
          }

          val title = guideItem?.getTitle()
          if (TextUtils.isEmpty(title)) {
            // INVISIBLE rather than GONE keeps the title's space in the card when there is no
            // text.
            guideHolder.titleView.visibility = View.INVISIBLE
          } else {
            guideHolder.titleView.visibility = View.VISIBLE
            guideHolder.titleView.text = title
          }

          val summary = guideItem?.getDescription()
          if (TextUtils.isEmpty(summary)) {
            guideHolder.subtitleView.visibility = View.INVISIBLE
          } else {
            guideHolder.subtitleView.visibility = View.VISIBLE
            guideHolder.subtitleView.text = summary
          }
        }
      }
      @Suppress("UNCHECKED_CAST")
      2 -> (holder as DailyTipViewHolder).bind(babyTimestamp, dailyTips as List<DailyTipEntryWrapper>?)
      3 -> {
        val pillsHolder = holder as ResourcePillsViewHolder
        // Throws if resourceInfo was never set by updateChildModeInfo.
        val info = resourceInfo!!
        pillsHolder.titleView.text = info.name
        // The count view shows info.url, which updateChildModeInfo fills with a description
        // string.
        pillsHolder.countView.text = info.url
        pillsHolder.bindPills(info)
      }
      4 -> {
        val carouselHolder = holder as VideoCarouselHolder
        @Suppress("UNCHECKED_CAST")
        carouselHolder.setItems(videos as List<ContentEntry>?)
        carouselHolder.setSortOrder(filterItems)
      }
      5 -> {
        (holder as FeedListHolder).bindFeed(feedTitle, null, ads)
      }
      6 -> {
        val topicsHeaderText = babyHealth?.subtitle
        val headerText = if (TextUtils.isEmpty(topicsHeaderText)) {
          resources.getString(R.string.ch_module_topics_header)
        } else {
          topicsHeaderText
        }

        (holder as SectionAdapter).bindSection(
          inflater,
          headerText,
          null,
          babyHealth,
          detailViewHolder.strings,
          journalStatus
        )
      }
      // Type 7 is a bare 1x1 spacer view, so there is nothing to bind.
      7 -> Unit
      8 -> {
        val commerceHolder = holder as CommerceTabsViewHolder
        commerceHolder.bindContent(
          if (babyGuide != null) babyGuide!!.summary else null,
          promoRecord,
          promoAds,
          promoBanner,
          recommendedProducts,
          recommendedAds,
          recommendedBanner,
          promoEnabled,
          timestamp
        )
      }
      9 -> {
        val milestonesTitle = if (milestones != null) milestones!!.title else null
        val milestonesFooter = if (milestones != null) milestones!!.footer else null
        val headerText = if (TextUtils.isEmpty(milestonesTitle)) {
          resources.getString(R.string.ch_module_tracker_header)
        } else {
          milestonesTitle
        }

        (holder as MilestonesSectionHolder).bindMilestones(inflater, headerText ?: "", milestonesFooter ?: "", milestones, detailViewHolder.booleans)
      }
      10 -> {
        val weekHolder = holder as WeekNavigationViewHolder
        val week = babyGuide
        val weekNo = pregnancyWeek

        // A button whose period is not valid is made INVISIBLE, so its slot stays in the layout.
        val previousPeriod = CalendarUtils.getPreviousPeriod(weekNo)
        val previousVisible = CalendarUtils.isValidPeriod(previousPeriod)

        weekHolder.firstButton.visibility = if (previousVisible) View.VISIBLE else View.INVISIBLE
        if (weekHolder.firstButton.visibility == View.VISIBLE) {
          // The previous button's title comes from the guide's getAuthor and its image from
          // getSubtitle. When the title is empty, it falls back to the period description.
          val previousTitle = week?.getAuthor()
          weekHolder.firstTitle.text = if (TextUtils.isEmpty(previousTitle)) {
            CalendarUtils.getPeriodDescription(previousPeriod, weekHolder.firstTitle.context)
          } else {
            previousTitle
          }
          weekHolder.loadImage(
            if (week == null) null else week.getSubtitle(),
            weekHolder.firstImage
          )
        }

        val nextPeriod = CalendarUtils.getNextPeriod(weekNo)
        val nextVisible = CalendarUtils.isValidPeriod(nextPeriod)

        weekHolder.secondButton.visibility = if (nextVisible) View.VISIBLE else View.INVISIBLE
        if (weekHolder.secondButton.visibility == View.VISIBLE) {
          // The next button's title comes from getImageUrl and its image from getArticleId, with
          // the same period-description fallback.
          val nextTitle = week?.getImageUrl()
          weekHolder.secondTitle.text = if (TextUtils.isEmpty(nextTitle)) {
            CalendarUtils.getPeriodDescription(nextPeriod, weekHolder.secondTitle.context)
          } else {
            nextTitle
          }
          weekHolder.loadImage(week?.getArticleId(), weekHolder.secondImage)
        }
      }
      11 -> (holder as RecentlyViewedViewHolder).setItems(recentlyViewed)
      12 -> (holder as VideoCarouselViewHolder).bind(videoCarousel)
      13 -> {
        val activityHolder = holder as BabyTrackerHolder
        val activities = feedingLogs
        val filters = filterState

        if (!feedingEnabled) {
          activityHolder.customizeView.visibility = View.GONE
        }

        // Throws if filterState is null, so it must be set before a tracker row is bound.
        activityHolder.filterState = filters!!

        // The holder's items are its tracker buttons, one per feeding type the filter shows.
        val builtItems = activityHolder.buildItems()
        activityHolder.items = builtItems
        activityHolder.adapter.dataset = builtItems
        activityHolder.adapter.notifyDataSetChanged()

        val startOfDay = Calendar.getInstance()
        // The calendar is moved to the end of today. The cutoff below is that moment minus
        // 604800000 ms, which is seven days.
        CommonUtils.setToEndOfDay(startOfDay)

        val trackerContainer = activityHolder.container
        // Rows are rebuilt on every bind, so the old children are removed first.
        trackerContainer.removeAllViews()

        if (activities == null || activities.isEmpty()) {
          val emptyView = LayoutInflater.from(activityHolder.itemView.context)
            .inflate(R.layout.list_bs_item_empty, trackerContainer, false)
          trackerContainer.addView(EmptyViewHolder(emptyView).itemView)
        } else {
          // Only the first three logs are checked. Any of them older than the cutoff is skipped,
          // so fewer than three rows can appear, and later logs are never considered here.
          val displayCount = minOf(activities.size, 3)

          // Only activities from the last seven days are listed
          for (i in 0 until displayCount) {
            val activity = activities[i]
            if (activity.startTime > startOfDay.timeInMillis - 604800000L) {
              val child = LayoutInflater.from(activityHolder.itemView.context)
                .inflate(R.layout.list_bs_item_feeding_activity, trackerContainer, false)
              val feedingViewHolder = FeedingActivityViewHolder(
                child,
                activity,
                activityHolder.trackable2,
                activityHolder.trackable!!
              )
              trackerContainer.addView(feedingViewHolder.itemView)
            }
          }

          // When none of the checked logs passed the cutoff, the empty row is shown instead of an
          // empty container.
          if (trackerContainer.getChildCount() == 0) {
            val emptyView = LayoutInflater.from(activityHolder.itemView.context)
              .inflate(R.layout.list_bs_item_empty, trackerContainer, false)
            trackerContainer.addView(EmptyViewHolder(emptyView).itemView)
          }
        }
      }
      14 -> (holder as FeaturedDiscussionsHolder).bindData(featuredDiscussions, featuredKeys)
      15 -> {
        // The payload is the BannerAdRequest that addAds stored for this position.
        val request = (items!![position] as ValueItem).payload as BannerAdRequest
        (holder as BannerNativeDesignAdsViewHolder).bindView(request, adsPool)
      }
      16 -> (holder as JournalPromoViewHolder).bind(journalStatus, journalData)
      else -> {
        // Any view type not handled above must be a native ad type, or binding throws.
        if (!NativeAdFactory.isNativeAdViewType(holder.itemViewType)) {
          throw IllegalStateException("Unsupported viewType: " + holder.itemViewType)
        }

        val ad = (items!![position] as ValueItem).payload as AbstractAdEntry<*>
        (holder as NativeAdViewHolder).bindView(ad, nativeAdStrategy)
      }
    }

    // After the type-specific binding, Expandable holders get a margin and expanded state from
    // flags, keyed by their view type.
    if (holder is Expandable) {
      val flag = detailViewHolder.getFlag(holder.itemViewType)
      itemAnimator.applyMargin(holder, flag)
      holder.setExpanded(flag)
    }
  }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
    // A partial bind of the video carousel whose payloads contain the integer 114910 refreshes
    // only the sort order. Every other case falls through to the superclass.
    if (holder.itemViewType == 4 && payloads.contains(114910)) {
      (holder as VideoCarouselHolder).setSortOrder(filterItems)
      return
    }
    super.onBindViewHolder(holder, position, payloads)
    return
  }

    /**
     * Scans adSlots from pos up to the smaller of maxPos and the last slot index, skipping null
     * slots. At the first non-null slot, it adds a row for a native ad or banner request, adds
     * nothing for NO_AD_MARKER or any other value, and returns that slot's index. If every slot is
     * null, it returns the scan end. For example, with slots [null, ad, banner] and pos 0, slot 1
     * yields a native row and 1 is returned, so the caller's next scan starts at slot 2.
     */
    fun addAds(itemsOut: ArrayList<Any?>, pos: Int, maxPos: Int): Int {
    val n = adSlots.size - 1
    val e = Math.min(maxPos, n)
    var i = pos
    while (i <= e) {
      val adOrMarker: Any? = adSlots[i]
      if (adOrMarker == null) {
        i += 1
        continue
      }

      var finalPos = i
      if (adOrMarker !== ModuleAdapter.Companion.NO_AD_MARKER) {
        if (adOrMarker is AbstractAdEntry<*>) {
          val ad = adOrMarker
          val strategy = nativeAdStrategy
          val isCover = AdUtils.shouldDisplayCoverImage(strategy, ad)
          // The native view type depends on the ad, the strategy's layout type, and whether a
          // cover image should be shown.
          val viewType = NativeAdFactory.getViewType(ad, strategy.layoutType, isCover)
          itemsOut.add(ValueItem(ad, viewType))
          return finalPos
        } else if (adOrMarker is BannerAdRequest) {
          itemsOut.add(ValueItem(adOrMarker, BANNER_ADS_VIEW_TYPE))
        }
      }

      return finalPos
    }
    return e
  }

    override fun getItemCount(): Int {
        // Reports 0 until rebuildItems has produced a list.
        return if (items == null) 0 else items!!.size
    }

    override fun getItemViewType(pos: Int): Int {
        // Throws if items is null or an entry is not a ComparableItem.
        return (items!!.get(pos) as ComparableItem?)!!.getViewType()
    }

    /**
     * A linear scan that returns the first position with the given view type, or -1 when none
     * matches.
     */
    fun indexOfViewType(viewType: Int): Int {
    for (i in 0..<itemCount) {
      if (viewType == getItemViewType(i)) {
        return i
      }
    }
    return -1
  }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Sets up the recycled view pool for banner rows once the adapter is attached.
        BannerAdsViewHolder.configureRecyclerViewPool(recyclerView.getRecycledViewPool(), BANNER_ADS_VIEW_TYPE)
    }

    /**
     * Each branch here must match a view type that onBindViewHolder casts to the same holder
     * class, or binding fails with a cast error.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val il = imageLoader
    val pf = fragment
    val inflater = this.inflater

    when (viewType) {
      0 -> {

        val view = inflater.inflate(R.layout.list_cm_bas, parent, false)
        return BabyAgeStatementViewHolder(view, pf)
      }
      1 -> {

        val view = inflater.inflate(R.layout.list_cm_bg, parent, false)
        return BabyGuideViewHolder(view, il, clickListener, pf)
      }
      2 -> {

        val view = inflater.inflate(R.layout.list_cm_daily_tip, parent, false)
        return DailyTipViewHolder(view, clickListener, pf)
      }
      3 -> {

        val view = inflater.inflate(R.layout.list_cm_resource_pills, parent, false)
        return ResourcePillsViewHolder(view, clickListener, pf)
      }
      4 -> {

        val view = inflater.inflate(R.layout.list_cm_videos_carousel, parent, false)
        return VideoCarouselHolder(
          view,
          R.string.ch_module_latest_header,
          clickListener,
          true,
          imageLoader,
          fragment
        )
      }
      5 -> {

        val view = inflater.inflate(R.layout.list_cm_feed, parent, false)
        return FeedListHolder(view, imageLoader, clickListener, AdPlacement.CHILD, fragment)
      }
      6 -> {

        val view = inflater.inflate(R.layout.list_cm_section, parent, false)
        return SectionAdapter(view, imageLoader, clickListener, loaderCallbacks, null, ViewActionAdapter(this, 1))
      }
      7 -> {

        // The spacer for type 7 is a plain 1x1 view with no layout file.
        val spacer = View(context)
        val size = ViewGroup.LayoutParams(1, 1)
        spacer.layoutParams = size
        return EmptyViewHolder(spacer)
      }
      8 -> {

        val view = inflater.inflate(R.layout.list_cm_commerce_tabs, parent, false)
        val callback = clickListener
        val profile = babyProfile
        val handler = this.handler
        val tracker = impressionTracker
        val content = commerceContent
        // Throws unless commerceContent, babyProfile, handler and impressionTracker are all
        // non-null. The click listener is passed for two parameters.
        return CommerceTabsViewHolder(view, content!!, callback, callback, profile!!, imageLoader, handler!!, tracker!!, fragment)
      }
      9 -> {

        val view = inflater.inflate(R.layout.list_cm_section, parent, false)
        val callback = clickListener
        return MilestonesSectionHolder(view, callback!!, loaderCallbacks, imageLoader, milestoneCallbacks, fragment)
      }
      10 -> {

        val view = inflater.inflate(R.layout.list_cm_ltw, parent, false)
        return WeekNavigationViewHolder(view, il, clickListener, pf)
      }
      11 -> {

        val view = inflater.inflate(R.layout.list_cm_recently_viewed, parent, false)
        return RecentlyViewedViewHolder(view, il, clickListener, pf)
      }
      12 -> {

        val view = inflater.inflate(R.layout.list_cm_vcl, parent, false)
        return VideoCarouselViewHolder(view, il, clickListener, loaderCallbacks, pf)
      }
      13 -> {

        val view = inflater.inflate(R.layout.list_bs_baby_tracker, parent, false)
        // Creating a tracker holder requires feedingPresenter and filterState to be non-null.
        return BabyTrackerHolder(view, currentBaby, feedingPresenter!!, filterState!!, fragment)
      }
      14 -> {

        val view = inflater.inflate(R.layout.list_cm_featured_discussions, parent, false)
        return FeaturedDiscussionsHolder(view, il, clickListener, discussionCallbacks, pf)
      }
      BANNER_ADS_VIEW_TYPE -> {

        val view = inflater.inflate(R.layout.list_cm_da_card, parent, false)
        return BannerNativeDesignAdsViewHolder(view, loaderCallbacks)
      }
      16 -> {

        val view = inflater.inflate(R.layout.list_cm_journal_promo, parent, false)
        return JournalPromoViewHolder(view, promoCallback!!, pf)
      }
      else -> {
        if (!NativeAdFactory.isNativeAdViewType(viewType)) {
          throw IllegalStateException(MappingUtils.concatIntAndString(viewType, "Unsupported viewType: "))
        }

        // Native ad holders come from the factory, get the click listener as their close listener,
        // and have a top margin applied.
        val adVh = NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent)
        adVh.setOnCloseListener(clickListener)
        PregnancyModeAdapter.applyTopMargin(adVh)
        return adVh
      }
    }
  }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        // Recyclable holders release their resources here as well, since onViewRecycled is not
        // reached when recycling fails. The superclass still decides the return value.
        if (holder is Recyclable) {
            (holder as Recyclable).recycle()
        }
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Attach and detach are forwarded only to holders that implement AttachListener.
        if (holder is AttachListener) {
            (holder as AttachListener).onAttached()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AttachListener) {
            (holder as AttachListener).onDetached()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is Recyclable) {
            (holder as Recyclable).recycle()
        }
    }

    /**
     * Copies data into the adapter's own list and rebuilds only when the contents differ. A null
     * argument counts as different from an already empty list, so it still clears the list and
     * rebuilds.
     */
    fun setRecentlyViewed(data: List<TimedEntry>?) {
    val out = recentlyViewed
    if (!Objects.equals(data, out)) {
      out.clear()
      if (data != null) out.addAll(data)
      rebuildItems()
    }
  }

    /**
     * Stores the stage and child-mode flag and builds a new ArticleMetadata for the Resources row.
     * It does not call rebuildItems, so the new info appears only after a rebuild or rebind.
     */
    fun updateChildModeInfo(mode: Int, b: Boolean) {
    this.stage = mode
    this.isChildMode = b

    val res = context.resources
    val start = startTime
    val end = endTime
    val info = ArticleMetadata()
    @Suppress("UNCHECKED_CAST")
    val tips = info.tags as ArrayList<ChildModeItem>

    if (b) {
      val launchState = mode

      info.name = res.getString(R.string.ch_module_bas_header_large)
      info.url = res.getString(R.string.ch_module_bas_description_large)

      ParcelWebUriUtils.addResourceTriples(res, tips, R.array.cm_module_bas_titles, R.array.cm_module_bas_messages_v2, R.array.cm_module_bas_bullets_v2)

      // Except for modes 5 and 6, a pill is inserted at index 1, which needs at least one triple
      // already in the list. For example, triples [A, B] become [A, D, B]. If more than 21 days
      // have passed, F is inserted at the front, giving [F, A, D, B], and then the about pill goes
      // in front of that.
      val insertIndex = if (launchState != 5 && launchState != 6) 1 else 0
      if (insertIndex != 0) {
        val footerPill = ChildModeItem(res.getString(R.string.discovered_childmode_footer), res.getString(R.string.discovered_childmode_link_url), res.getString(R.string.discovered_childmode_link_title))
        tips.add(1, footerPill)
      }

      val cal = Calendar.getInstance()
      val days = CommonUtils.countDaysBetween(cal, start, end)
      if (days > 21) {
        val footerPill = ChildModeItem(res.getString(R.string.find_childmode_footer), res.getString(R.string.find_childmode_link_url), res.getString(R.string.find_childmode_link_title))
        tips.add(0, footerPill)
      }

      if (insertIndex != 0) {
        val footerPill = ChildModeItem(res.getString(R.string.about_childmode_footer), res.getString(R.string.about_childmode_link_url), res.getString(R.string.about_childmode_link_title))
        tips.add(0, footerPill)
      }
    } else {
      info.name = res.getString(R.string.discovered_pregnancymode_header)
      info.url = res.getString(R.string.discovered_pregnancymode_description)

      ParcelWebUriUtils.addResourceTriples(res, tips, R.array.cm_module_tr_titles, R.array.cm_module_tr_messages, R.array.cm_module_tr_bullets)
    }

    this.resourceInfo = info
  }

    /**
     * Walks moduleNames in order and adds at most one row per module, each tagged with a view type
     * and a key derived by Objects.hash from that row's inputs. itemIdx counts rows added since
     * the last ad insertion. When it reaches moduleCounts[adIdx] before the next module, addAds
     * runs. For example, with counts [2, 3] and five modules that all add rows, an ad is tried
     * before the third module, and the trailing check after the loop tries another once the last
     * three are counted.
     */
    fun rebuildItems() {
    if (!notifyEnabled) {
      return
    }

    // The previous list is kept for the comparison in submitLists; on the first run it is an empty
    // list.
    val oldItems = items ?: Collections.emptyList<Any?>()
    val newItems = ArrayList<Any?>()

    val count = moduleCounts
    val lastCount = count.size - 1
    val modules = moduleNames
    var adIdx = 0
    var adPos = 0
    var itemIdx = 0

    for (m in modules) {
      // Empty names are logged and skipped without counting toward an ad position.
      if (TextUtils.isEmpty(m)) {
        CrashLog.logError("ChildModeModule", "Empty module in: " + modules.contentToString())
        continue
      }

      // An ad slot is inserted once the configured number of modules has been shown
      if (adIdx < count.size && itemIdx == count[adIdx]) {
        adIdx += 1
        val added = addAds(newItems, adPos, lastCount)
        // The next scan starts one past the slot just used, so each slot is used at most once.
        adPos = added + 1
        itemIdx = 0
      }

      // The list size before the module is compared after it to see whether this module added a
      // row.
      val l1 = newItems.size
      when (m) {
          "Top_navigation" -> {}
          "Baby_guide" -> {
              val guide = babyGuide
              if (guide != null || babyGuideEnabled) {
                  newItems.add(PositionItem(1, Objects.hash(guide, babyGuideEnabled).toLong(), null))
              }
          }
          "Milestones" -> {
              val group = milestones
              if (group != null && !group.items.isEmpty()) {
                  newItems.add(PositionItem(9, Objects.hash(group).toLong(), null))
              }
          }
          "Featured_discussions" -> {
              val discussions = featuredDiscussions
              if (discussions != null) {
                  newItems.add(PositionItem(14, Objects.hash(discussions, featuredKeys).toLong(), null))
              }
          }
          "Resources" -> newItems.add(SpannedRowItem(resourceInfo, 3))
          "Bottom_navigation" -> {
              // Week navigation and the journal row below are added unconditionally.
              newItems.add(PositionItem(10, Objects.hash(babyGuide, pregnancyWeek).toLong(), null))
          }
          "My_journal_tools" -> {
              newItems.add(PositionItem(16, Objects.hash(journalStatus, journalData).toLong(), null))
          }
          "Baby_health" -> {
              val group = babyHealth
              if (group != null) {
                  newItems.add(PositionItem(6, Objects.hash(group).toLong(), null))
              }
          }
          "Promo_module" -> {
              val group = videoCarousel
              if (group != null && adsEnabled) {
                  newItems.add(PositionItem(12, Objects.hash(group).toLong(), null))
              }
          }
          "Daily_tip" -> {
              val tips = dailyTips
              if (tips != null && !tips.isEmpty()) {
                  newItems.add(PositionItem(2, Objects.hash(dailyTips).toLong(), null))
              }
          }
          "Recommended_products" -> {
              b_2.u(7, null, 0L, newItems)
              val products = recommendedProducts
              // The commerce row's key hashes the guide summary and all commerce inputs, so a
              // change to any of them usually changes the key.
              if (promoRecord != null || (products != null && !products.isEmpty())) {
                  val summary = if (babyGuide != null) babyGuide!!.summary else null
                  newItems.add(PositionItem(8, Objects.hash(summary, promoRecord, promoAds, recommendedProducts, recommendedAds, promoEnabled, timestamp).toLong(), null))
              }
          }
          "Baby_age_statement" -> {
              // Shown only when ads are enabled and the baby is under 2 months old.
              if (adsEnabled && monthAge < 2) {
                  newItems.add(PositionItem(0, Objects.hash(pregnancyDays, profileInfo).toLong(), null))
              }
              // This module never counts towards the ad slot positions
              continue
          }
          "Baby_feeding" -> {
              val logs = feedingLogs
              if (adsEnabled && logs != null) {
                  var recent = true
                  // From month 12 on, the tracker is hidden when the latest log is 14 days old or more
                  if (monthAge >= 12) {
                      // maxTs starts at 0, so an empty log list counts as not recent. A latest log
                      // from 10 days ago gives 864000000 ms, which is under 1209600000 ms, so it
                      // counts as recent.
                      var maxTs = 0L
                      for (log in logs) {
                          if (log.startTime > maxTs) maxTs = log.startTime

                      }
                      recent = System.currentTimeMillis() - maxTs < 1209600000L
                  }

                  if (recent && feedingEnabled) {
                      val baby = currentBaby
                      val key = if (baby != null) baby.fragment.sessionKey else "i"
                      val other = if (baby != null) baby.fragment.trackingKey else "i"
                      newItems.add(PositionItem(13, Objects.hash(feedingLogs, key, other, filterState).toLong(), null))
                  }
              }
          }
          "Videos_carousel" -> {
              val list = videos
              if (list != null) {
                  newItems.add(PositionItem(4, Objects.hash(list).toLong(), null))
              }
          }
          "Recently_viewed_carousel" -> if (!recentlyViewed.isEmpty()) newItems.add(PositionItem(11, Objects.hash(recentlyViewed).toLong(), null))
          "Daily_reads" -> if (!ads.isEmpty()) newItems.add(PositionItem(5, Objects.hash(ads).toLong(), null))
          else -> {
              // Unknown module names are logged with the full module list and add no row.
              val message = StringBuilder("Unsupported module [").append(m).append("] in: ")
              CrashLog.logError("ChildModeModule", message.append(modules.contentToString()).toString())
          }
      }
      // Only modules that actually added a row move the count toward the next ad position.
      if (l1 != newItems.size) itemIdx += 1
    }

    // After the last module, one more ad may follow if the count for the current slot has been
    // reached.
    if (adIdx < count.size && itemIdx == count[adIdx]) {
      addAds(newItems, adPos, lastCount)
    }

    // items is replaced before submitLists receives the old and new lists.
    items = newItems
    submitLists(oldItems, newItems)
  }

    companion object {
        /**
         * A sentinel compared by identity: a slot holding it consumes an ad position but adds no
         * row.
         */
        @JvmField
        val NO_AD_MARKER = Any()
        /**
         * Shared by addAds, onCreateViewHolder and the recycled pool setup; the bind branch for
         * banners uses the same value written as 15.
         */
        private const val BANNER_ADS_VIEW_TYPE = 15
    }
}
