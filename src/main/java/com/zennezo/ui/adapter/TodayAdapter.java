/*
 * Drives a RecyclerView list of content cards and ads from a set of public content fields and an
 * array of ad slots. Each setter stores its value and, when the value differs, calls
 * dispatchDataUpdate. That method rebuilds the flat list of data blocks through buildDataBlocks
 * and hands the old and new lists to the base class. buildDataBlocks walks the configured module
 * names in order, adds blocks for modules that have data, and interleaves ads from adsSlots at
 * gaps given by modulePositions. onCreateViewHolder and onBindViewHolder map each block's view
 * type to a holder, and TodayCallbackWrapper feeds closed ads and card expansion back into adapter
 * state.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.ShallowEntry;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapper;
import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.promomodule.FeedPromoViewHolder;
import com.zennezo.promomodule.RecommendedProductsShoppingLinksModule;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilderCallbackWrapper;
import com.zennezo.ui.adapter.viewholder.BabyAgeStatementViewHolder;
import com.zennezo.ui.adapter.viewholder.BabyGuideViewHolder;
import com.zennezo.ui.adapter.viewholder.BreastfeedingFeaturedDiscussionsViewHolder;
import com.zennezo.ui.adapter.viewholder.ChildResourcesViewHolder;
import com.zennezo.ui.adapter.viewholder.CommonSymptomsCardViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsFooterViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyTipViewHolder;
import com.zennezo.ui.adapter.viewholder.EntryItemViewHolder2;
import com.zennezo.ui.adapter.viewholder.EntryVideoItemViewHolder2;
import com.zennezo.ui.adapter.viewholder.Expandable;
import com.zennezo.ui.adapter.viewholder.FeedingTrackerViewHolder;
import com.zennezo.ui.adapter.viewholder.MilestonesCardViewHolder;
import com.zennezo.ui.adapter.viewholder.PersonalizationState;
import com.zennezo.ui.adapter.viewholder.RecentlyViewedCarouselViewHolder;
import com.zennezo.ui.adapter.viewholder.TodayBottomNavigationViewHolder;
import com.zennezo.ui.adapter.viewholder.VideoCarouselViewHolder;
import com.zennezo.ui.adapter.viewholder.weekly.RecommendedProductsCardViewHolder;
import com.zennezo.ui.animation.MyPregnancyFeedItemAnimator;
import com.zennezo.ui.feeding.TickCallback;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.DateTrimmer;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.PopularResourcesUtil;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data lives in public fields, but dataBlocks is the only list the RecyclerView reads, so a field
 * change becomes visible only after dispatchDataUpdate. The video status and card expansion are
 * the exceptions: they notify single items instead.
 */
public class TodayAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {

    /**
     * View type ids shared by buildDataBlocks, onCreateViewHolder and onBindViewHolder. The other
     * view types appear as literals, and each literal must match across all three methods.
     */
    public static final int VIEW_TYPE_FEEDING_TRACKER = 17;

    public static final int VIEW_TYPE_BOTTOM_NAVIGATION = 14;

    public static final int VIEW_TYPE_RECENTLY_VIEWED = 15;

    /**
     * Sentinel written into a slot in place of a closed ad. addAdBlocks stops on it without adding
     * a block, so the slot stays empty rather than letting a later ad move up into the gap.
     */
    public final static Object AD_PLACEHOLDER = new Object();

    @NonNull
    public final List<PregnancyFeed.Entry> dailyReads = new ArrayList<>();

    @NonNull
    public final List<ShallowEntry> recentlyViewed = new ArrayList<>();

    @NonNull
    public final String[] modules;

    @NonNull
    public final MyPregnancyAdapterState adapterState;

    @NonNull
    public final int[] modulePositions;

    public final NativeAdStrategy nativeAdStrategy;

    /**
     * Holds banner state for the lifecycle provider's scope. It is passed to each banner holder on
     * bind and recycled whenever the banner list changes.
     */
    public final BannerAdsViewHolder.StatePool bannerStatePool;

    @NonNull
    public final ViewLifecycleProvider lifecycleProvider;

    @NonNull
    public final MyPregnancyFeedItemAnimator itemAnimator;

    @NonNull
    public final LayoutInflater inflater;

    /**
     * One slot per modulePositions entry. A slot holds a DFPAdEntry placed by sort order, a
     * BannerAdRequest placed from index 0, AD_PLACEHOLDER, or null.
     */
    public final Object[] adsSlots;

    @NonNull
    public final Context context;

    public final boolean isDailyReadsTest;

    @Nullable
    public List<DataBlockItemComparable> dataBlocks;

    /**
     * Makes the next setArticleContent dispatch even if nothing changed. setScreenInfo sets it
     * again.
     */
    public boolean isFirstContent = true;

    @NonNull
    public WeekByWeekBuilder.Callback cardCallback;

    @Nullable
    public BabyFeedingTrackerCallback feedingTrackerCallback;

    @Nullable
    public List<Activity> feedingActivities;

    @Nullable
    public PregnancyFeed.AbstractAdEntry[] recommendedProductAds;

    public List<PregnancyFeed.DFPAdEntry> nativeAds;

    public List<BannerAdRequest> bannerNativeDesignAds;

    @NonNull
    public int[] adsPositions;

    @Nullable
    public LinkListWidget promoWidget;

    @NonNull
    public PersonalizationState personalizationState;

    public int maxDailyTipOrder;

    public boolean childMode;

    /**
     * Keeps the Baby_guide block listed while articleContent is null, for example after
     * setScreenInfo drops content that was present.
     */
    public boolean hasArticleContent;
    public boolean hasRecommendedProducts;
    public long pregnancyStartDate;
    public long pregnancyDueDate;
    public int babyAgeWeeks;
    public int babyAgeMonths;
    public int currentMonth;
    public int childStage;

    @Nullable
    public EntryClickListener2<Group> joinGroupClickListener;

    @Nullable
    public TickCallback tickCallback;
    public long dayTimestamp;
    /**
     * When false, dispatchDataUpdate does nothing. Setters still store their values, but the shown
     * list stays as it was until a later dispatch.
     */
    public boolean updatesEnabled = true;
    public boolean hasPersonalization;
    @Nullable
    public NativeArticleContentWrapper articleContent;
    @Nullable
    public PregnancyWeekSummary.ListArticle symptomsArticle;
    @Nullable
    public PregnancyWeekSummary.ListArticle milestonesArticle;
    public List<DailyTipEntryWrapper> dailyTips;
    @Nullable
    public List<PregnancyFeed.VideoEntry> videos;
    @Nullable
    public VideoStatus videoStatus;
    @Nullable
    public NativeArticle recommendedProductsArticle;
    public RecommendedProductsShoppingLinksModule recommendedProductsModule;
    public PopularResources popularResources;
    @Nullable
    public GroupStatus mGroupStatus;
    @Nullable
    public FeaturedDiscussions featuredDiscussions;

    @NonNull
    public String dailyReadsTitle;

    /**
     * Caches the inflater and daily reads title, sizes adsSlots to modulePositions, and takes the
     * banner state pool tied to the lifecycle provider. Content fields start empty, and nothing is
     * built until a setter dispatches.
     */
    public TodayAdapter(@NonNull Context context,
                        @NonNull ViewLifecycleProvider lifecycleProvider,
                        @NonNull MyPregnancyFeedItemAnimator itemAnimator,
                        @NonNull MyPregnancyAdapterState adapterState,
                        @NonNull String[] modules,
                        @NonNull int[] modulePositions,
                        @NonNull PersonalizationState personalizationState,
                        int childStage,
                        @NonNull NativeAdStrategy nativeAdStrategy) {
        this.lifecycleProvider = lifecycleProvider;
        this.itemAnimator = itemAnimator;
        this.adapterState = adapterState;
        this.modules = modules;
        this.modulePositions = modulePositions;
        adsSlots = new Object[modulePositions.length];
        this.personalizationState = personalizationState;
        this.childStage = childStage;
        this.context = context;

        inflater = LayoutInflater.from(context);
        dailyReadsTitle = context.getString(R.string.my_pregnancy_title_daily_reads);
        this.nativeAdStrategy = nativeAdStrategy;
        isDailyReadsTest = DailyReadsTestUtil.isDailyReadsTest(context);
        bannerStatePool = BannerAdsViewHolder.StatePool.getInstance(lifecycleProvider);
    }

    /**
     * Nulls the slots whose indices are the values in slotPositions, for as many entries as both
     * arrays allow. With slotPositions {0, 2} and four slots, slots 0 and 2 are cleared while 1
     * and 3 keep their ads.
     */
    public static void clearSlots(@NonNull Object[] slots, int[] slotPositions) {
        for (int n = Math.min(slots.length, slotPositions.length), i = 0; i < n; i++) {
            slots[slotPositions[i]] = null;
        }
    }

    /**
     * Writes banner requests into consecutive slots from index 0 in list order, overwriting
     * whatever those slots held. Three requests fill slots 0, 1 and 2.
     */
    public static void fillBannerAds(@NonNull List<BannerAdRequest> ads,
                                     @NonNull Object[] adsSlots) {
        int idx = 0;
        for (BannerAdRequest adRequest : ads) {
            adsSlots[idx++] = adRequest;
        }
    }

    /**
     * Places each ad at the slot named by its sort order and drops ads whose order is past the
     * end. A later ad with the same order replaces an earlier one.
     */
    public static void fillNativeAds(@NonNull List<PregnancyFeed.DFPAdEntry> ads,
                                     @NonNull Object[] adsSlots) {
        for (PregnancyFeed.DFPAdEntry ad : ads) {
            int sortOrder = ad.getSortOrder();
            if (adsSlots.length > sortOrder) {
                adsSlots[sortOrder] = ad;
            }
        }
    }

    /**
     * Replaces only the first slot holding the same instance as oldValue, compared by identity
     * rather than equals, and reports whether one was found.
     */
    public static boolean replaceSlot(Object[] slots, Object oldValue, @NonNull Object newValue) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == oldValue) {
                slots[i] = newValue;
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the first ad found in adsSlots between startPosition and maxPos
     * (bounded by the end of adsSlots) to blocks.
     *
     * @return the slot index of that ad, or the last index checked if none was found
     */
    public final int addAdBlocks(List<DataBlockItemComparable> blocks, int startPosition, int maxPos) {
        // Clamps the search to the array so callers can pass any maxPos. Example: with slots
        // [null, adA, null], a search from 0 adds adA and returns 1; a search from 2 finds nothing
        // and returns 2.
        int n = Math.min(maxPos, adsSlots.length - 1);
        for (int i = startPosition; i <= n; i++) {
            Object ad = adsSlots[i];
            // Any non-null slot ends the search. That includes AD_PLACEHOLDER, which adds no block
            // but still uses up its slot.
            if (ad != null) {
                if (ad != AD_PLACEHOLDER) {
                    if (ad instanceof PregnancyFeed.AbstractAdEntry) {
                        PregnancyFeed.AbstractAdEntry adsItem = (PregnancyFeed.AbstractAdEntry) ad;
                        // Native ads get their view type from NativeAdFactory, using the
                        // strategy's layout type and the cover image choice, so one ad class can
                        // map to several holders.
                        boolean displayCoverImage = AdUtils.shouldDisplayCoverImage(
                                nativeAdStrategy,
                                adsItem);
                        blocks.add(new AdsDataBlock(adsItem,
                                NativeAdFactory.getViewType(
                                        adsItem,
                                        nativeAdStrategy.getLayoutType(),
                                        displayCoverImage)));
                    } else if (ad instanceof BannerAdRequest) {
                        BannerAdRequest bannerNativeDesignAd = (BannerAdRequest) ad;
                        // Banner requests always use view type 19, which onCreateViewHolder and
                        // onBindViewHolder handle in their default branch.
                        blocks.add(new AdsDataBlock(bannerNativeDesignAd, 19));
                    }
                }
                return i;
            }
        }
        return n;
    }

    /**
     * Linear scan that returns the first position with this view type, or NO_POSITION.
     * setVideosStatus uses it to find the video carousel.
     */
    public int getItemPosition(int viewType) {
        for (int i = 0, n = getItemCount(); i < n; i++) {
            if (viewType == getItemViewType(i)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Records the stage and first-year flag used for the load, so refreshPopularResources can tell
     * when a reload is due. The result also depends on the pregnancy dates stored by
     * setScreenInfo.
     */
    public final void loadPopularResources(int childStage, boolean isFirstYear) {
        this.childStage = childStage;
        this.childMode = isFirstYear;
        Resources resources = context.getResources();
        this.popularResources = PopularResourcesUtil.getChildPopularResources(resources,
                isFirstYear,
                pregnancyStartDate,
                pregnancyDueDate,
                childStage);
    }

    /**
     * Hidden when no activity list is set. Always shown under twelve months of age. From twelve
     * months on, shown only if some activity started less than two weeks ago.
     */
    public final boolean shouldShowFeedingTracker() {
        boolean shouldShow = true;
        if (feedingActivities == null) {
            return false;
        }
        if (babyAgeMonths < 12) {
            return true;
        }
        // With an empty list the latest date stays 0, so the elapsed time is far above two weeks
        // and the tracker is hidden for babies twelve months or older.
        long latestActivityDate = 0L;

        for (Activity activity : feedingActivities) {
            long startDate = activity.getStartDate();
            latestActivityDate = Math.max(latestActivityDate, startDate);
        }

        // Reads the clock, so the result can change without any setter call. updateFeeding
        // rebuilds the list to pick that up.
        long currentTime = System.currentTimeMillis();
        // Two weeks in milliseconds
        if (currentTime - latestActivityDate >= 1209600000L) {
            shouldShow = false;
        }
        return shouldShow;
    }

    /**
     * Rebuilds the whole list from the current fields. ViewTypeBlock hashes are computed from the
     * fields each card displays, so changed data yields a block with a different hash. Example:
     * with modulePositions {0, 2} and three counted modules, an ad is tried at the top, another
     * after the first two modules, and the third module follows it.
     */
    public final List<DataBlockItemComparable> buildDataBlocks() {
        final List<DataBlockItemComparable> blocks = new ArrayList<>();
        // Ad spacing here comes from modulePositions, not from the adsPositions field.
        int[] adsPositions = getModulePositions();
        // adsSlots has one entry per modulePositions value, so this is also its last index.
        final int maxAdPosition = adsPositions.length - 1;
        int index = 0;
        int positionCounter = 0;
        int nextAdSlotPosition = 0;
        int lastAddedAdPosition = 0;
        // A leading 0 in modulePositions places an ad before the first module.
        if (isAdSlot(adsPositions, nextAdSlotPosition, positionCounter)) {
            nextAdSlotPosition++;
            // Adding 1 makes the next search start after the slot just used, or past the last
            // index when none was found, so later searches add nothing.
            lastAddedAdPosition = addAdBlocks(blocks, lastAddedAdPosition, maxAdPosition) + 1;
        }
        for (String module : modules) {
            // Empty names are logged and skipped without an ad check and without counting.
            if (TextUtils.isEmpty(module)) {
                Log.crashlytics("ChildModeModule", "Empty module in: "
                        + Arrays.toString(modules));
            } else {
                boolean handled;
                // The ad check runs before each module. An ad lands once the counted modules since
                // the previous ad equal the next spacing value, and the counter then restarts from
                // zero.
                if (isAdSlot(adsPositions, nextAdSlotPosition, positionCounter)) {
                    nextAdSlotPosition++;
                    positionCounter = 0;
                    index = lastAddedAdPosition;
                    lastAddedAdPosition = addAdBlocks(blocks, index, maxAdPosition) + 1;
                }
                // Taken after any ad insertion, so only the blocks this module adds decide whether
                // it counts toward ad spacing.
                int count = blocks.size();
                switch (module) {
                    case "Top_navigation":
                        // Handled.
                        handled = true;
                        break;
                    case "Promo_module":
                        if (promoWidget != null && hasPersonalization) {
                            int hash = ObjectsCompat.hash(promoWidget);
                            blocks.add(new ViewTypeBlock(16, hash));
                        }
                        handled = true;
                        break;
                    case "Baby_guide":
                        if (articleContent != null || hasArticleContent) {
                            long hash = ObjectsCompat.hash(articleContent, hasArticleContent);
                            blocks.add(new ViewTypeBlock(1, hash));
                        }
                        handled = true;
                        break;
                    case "Baby_age_statement":
                        // Shown only with personalization and when the holder enables it for this
                        // age. handled stays false, so this card never advances ad spacing even
                        // when shown.
                        if (hasPersonalization && BabyAgeStatementViewHolder.isEnabled(this.babyAgeMonths)) {
                            long hash = ObjectsCompat.hash(babyAgeWeeks, this.personalizationState);
                            blocks.add(new ViewTypeBlock(0, hash));
                        }
                        // Not counted as a module position for ads.
                        handled = false;
                        break;
                    case "Baby_feeding":
                        // Needs personalization plus the age and recency rules of
                        // shouldShowFeedingTracker.
                        if (hasPersonalization && shouldShowFeedingTracker()) {
                            long hash = ObjectsCompat.hash(feedingActivities);
                            blocks.add(new ViewTypeBlock(VIEW_TYPE_FEEDING_TRACKER, hash));
                        }
                        handled = true;
                        break;
                    case "Daily_tip":
                        if (dailyTips != null && !dailyTips.isEmpty()) {
                            long hash = ObjectsCompat.hash(dailyTips);
                            blocks.add(new ViewTypeBlock(2, hash));
                        }
                        handled = true;
                        break;
                    case "Baby_health":
                        if (symptomsArticle != null) {
                            long hash = ObjectsCompat.hash(symptomsArticle);
                            blocks.add(new ViewTypeBlock(11, hash));
                        }
                        handled = true;
                        break;
                    case "Milestones":
                        // Skipped when the article has no items as well as when it is missing.
                        if (milestonesArticle != null && !milestonesArticle.getItems().isEmpty()) {
                            long hash = ObjectsCompat.hash(milestonesArticle);
                            blocks.add(new ViewTypeBlock(13, hash));
                        }
                        handled = true;
                        break;
                    case "Videos_carousel":
                        if (videos != null) {
                            long hash = ObjectsCompat.hash(videos);
                            blocks.add(new ViewTypeBlock(4, hash));
                        }
                        handled = true;
                        break;
                    case "Recommended_products":
                        if (hasRecommendedProducts) {
                            long hash = ObjectsCompat.hash(recommendedProductsArticle, recommendedProductAds);
                            blocks.add(new ViewTypeBlock(12, hash));
                        }
                        handled = true;
                        break;
                    case "Resources":
                        // Always adds a block, even when popularResources is null, so this module
                        // always counts toward ad spacing.
                        blocks.add(new PopularResourcesBlock(this.popularResources, 3));
                        handled = true;
                        break;
                    case "Featured_discussions":
                        if (this.featuredDiscussions != null) {
                            blocks.add(new ViewTypeBlock(
                                    18,
                                    ObjectsCompat.hash(this.featuredDiscussions, this.mGroupStatus)
                            ));
                        }
                        handled = true;
                        break;
                    case "Recently_viewed_carousel":
                        if (!recentlyViewed.isEmpty()) {
                            int hash = ObjectsCompat.hash(recentlyViewed);
                            blocks.add(new ViewTypeBlock(VIEW_TYPE_RECENTLY_VIEWED, hash));
                        }
                        handled = true;
                        break;
                    case "Bottom_navigation": {
                        long hash = ObjectsCompat.hash(articleContent, currentMonth);
                        // Added unconditionally, so this module always counts toward ad spacing.
                        blocks.add(new ViewTypeBlock(VIEW_TYPE_BOTTOM_NAVIGATION, hash));
                        handled = true;
                        break;
                    }
                    case "Daily_reads": {
                        // Adds a header of type 5, one block per entry and a footer of type 6. The
                        // whole group counts as one module for ad spacing.
                        if (!dailyReads.isEmpty()) {
                            int hash = ObjectsCompat.hash(dailyReads);
                            blocks.add(new ViewTypeBlock(5, hash));
                            for (int i = 0; i < dailyReads.size(); i++) {
                                PregnancyFeed.Entry entry = dailyReads.get(i);
                                // Entries use view type 8 when the test condition holds for their
                                // index and 7 otherwise. ContentEntry items of content type 131073
                                // instead use 9 or 10 from a separate condition.
                                // onCreateViewHolder reads 8 and 9 as the active test variants.
                                boolean testCondition = DailyReadsTestUtil.isEntryTestCondition(isDailyReadsTest, i);
                                int viewType = testCondition ? 8 : 7;

                                if (entry instanceof PregnancyFeed.ContentEntry) {
                                    PregnancyFeed.ContentEntry contentEntry = (PregnancyFeed.ContentEntry) entry;
                                    if (contentEntry.getArticleContentType() == 131073) {
                                        testCondition = DailyReadsTestUtil.isVideoTestCondition(isDailyReadsTest, i);
                                        viewType = testCondition ? 9 : 10;
                                    }
                                }
                                blocks.add(new EntryBlock(entry, viewType));
                            }
                            // Daily reads footer
                            blocks.add(new ViewTypeBlock(6, 6L));
                            handled = true;
                        } else {
                            handled = true;
                        }
                        break;
                    }
                    // Unknown names are logged, and since they add nothing they do not count
                    // toward ad spacing.
                    default:
                        Log.crashlytics("ChildModeModule",
                                "Unsupported module [" + module + "] in: "
                                        + Arrays.toString(modules));
                        handled = true;
                        break;
                }
                // A module counts only if it is handled and added at least one block, so a module
                // with no data leaves ad spacing unchanged.
                if (handled && count != blocks.size()) {
                    positionCounter++;
                }
            }
        }
        // A trailing ad is added when the counted modules after the last ad reach the next spacing
        // value.
        if (isAdSlot(adsPositions, nextAdSlotPosition, positionCounter)) {
            addAdBlocks(blocks, lastAddedAdPosition, maxAdPosition);
        }
        return blocks;
    }

    /**
     * Lets holders that implement Recyclable release what they hold. It is called both on normal
     * recycling and when recycling fails.
     */
    public final void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Lets BannerAdsViewHolder set up the shared recycled view pool for view type 19 as soon
        // as the adapter is attached.
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        BannerAdsViewHolder.configureRecyclerViewPool(pool, 19);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Most cards bind from the adapter's fields rather than from their block. Daily read
        // entries and ads instead read the block at this position, since there can be several of
        // them.
        switch (holder.getItemViewType()) {
            case 0:
                ((BabyAgeStatementViewHolder) holder).bindView(babyAgeWeeks);
                break;
            case 16:
                ((FeedPromoViewHolder) holder).bindView(promoWidget);
                break;
            case 1:
                ((BabyGuideViewHolder) holder).bindView(articleContent, isFirstYear());
                break;
            case 2:
                ((DailyTipViewHolder) holder).bind(dayTimestamp, dailyTips);
                break;
            case 12:
                ((RecommendedProductsCardViewHolder) holder).bind(
                        recommendedProductsArticle,
                        recommendedProductAds,
                        recommendedProductsModule);
                break;
            case 4: {
                VideoCarouselViewHolder videoCarouselViewHolder = (VideoCarouselViewHolder) holder;
                videoCarouselViewHolder.bind(videos);
                videoCarouselViewHolder.setVideoStatus(videoStatus);
                break;
            }
            case 3:
                ((ChildResourcesViewHolder) holder).bind(popularResources);
                break;
            case 13: {
                // Falls back to a string resource when the article is missing or has an empty
                // title; the symptoms card below does the same with its long title.
                String title = milestonesArticle != null ? milestonesArticle.getTitle() : null;
                String description = milestonesArticle != null ? milestonesArticle.getDescription() : null;
                if (TextUtils.isEmpty(title)) {
                    title = context.getString(R.string.today_milestones);
                }
                ((MilestonesCardViewHolder) holder).bind(
                        inflater,
                        title,
                        description,
                        milestonesArticle,
                        adapterState.getMilestonesState()
                );
                break;
            }
            case 11: {
                String title = symptomsArticle != null ? symptomsArticle.getLongTitle() : null;
                if (TextUtils.isEmpty(title)) {
                    title = context.getString(R.string.today_common_symptoms);
                }
                ((CommonSymptomsCardViewHolder) holder).bind(
                        inflater,
                        title,
                        null,
                        symptomsArticle,
                        adapterState.getSymptomsState());
                break;
            }
            case VIEW_TYPE_BOTTOM_NAVIGATION:
                ((TodayBottomNavigationViewHolder) holder).bind(articleContent, currentMonth);
                break;
            case 5:
                ((DailyReadsHeaderViewHolder) holder).bindView(this.dailyReadsTitle, null);
                break;
            case 6:
                // Footer has nothing to bind.
                break;
            case 7:
            case 8:
                // Daily reads entries
            case 9:
            case 10:
                // Daily reads videos
                ((EntryItemViewHolder2) holder).bindView((PregnancyFeed.Entry) getData(position));
                break;
            case 18:
                BreastfeedingFeaturedDiscussionsViewHolder breastfeedingFeaturedDiscussionsViewHolder = (BreastfeedingFeaturedDiscussionsViewHolder) holder;
                breastfeedingFeaturedDiscussionsViewHolder.bind(this.featuredDiscussions, this.mGroupStatus);
                break;
            case VIEW_TYPE_RECENTLY_VIEWED:
                ((RecentlyViewedCarouselViewHolder) holder).bindView(recentlyViewed);
                break;
            case VIEW_TYPE_FEEDING_TRACKER:
                FeedingTrackerViewHolder feedingTrackerViewHolder = (FeedingTrackerViewHolder) holder;
                feedingTrackerViewHolder.bindView(feedingActivities);
                break;
            default:
                if (holder.getItemViewType() == 19) {
                    // Banner and native ad holders take their object from the AdsDataBlock at this
                    // position.
                    BannerAdRequest request = (BannerAdRequest) ((AdsDataBlock) getDataBlock(position)).get();
                    ((BannerNativeDesignAdsViewHolder) holder).bindView(request, bannerStatePool);
                } else if (NativeAdFactory.isNativeAdViewType(holder.getItemViewType())) {
                    PregnancyFeed.AbstractAdEntry entry =
                            (PregnancyFeed.AbstractAdEntry) ((AdsDataBlock) getDataBlock(position)).get();
                    ((NativeAdViewHolder) holder).bindView(entry, nativeAdStrategy);
                } else {
                    throw new IllegalStateException("Unsupported viewType: " + holder.getItemViewType());
                }
        }
        // Expandable holders get their state from adapterState, with collapsed as the default.
        // This lets state stored by onExpandCard survive rebinding and recycling, and the animator
        // and holder are kept in step.
        if (holder instanceof Expandable) {
            boolean expanded = adapterState.isExpanded(holder.getItemViewType(), false);
            itemAnimator.setExpanded(holder, expanded);
            ((Expandable) holder).setExpanded(expanded);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Callbacks and listeners are passed in as they stand at creation time, so a setter called
        // after a holder exists does not reach that holder.
        switch (viewType) {
            case 16: {
                return new FeedPromoViewHolder(
                        inflater.inflate(R.layout.view_promo_module, parent, false),
                        cardCallback,
                        lifecycleProvider);
            }
            case 0: {
                View view = inflater.inflate(R.layout.view_today_baby_age, parent, false);
                return new BabyAgeStatementViewHolder(view, cardCallback);
            }
            case 1: {
                View view = inflater.inflate(R.layout.view_baby_guide, parent, false);
                return new BabyGuideViewHolder(view, cardCallback);
            }
            case 2: {
                View view = inflater.inflate(R.layout.view_daily_tip, parent, false);
                return new DailyTipViewHolder(view, cardCallback);
            }
            case 4: {
                View view = inflater.inflate(R.layout.view_video_carousel, parent, false);
                return new VideoCarouselViewHolder(view, R.string.videos_title_baby, cardCallback);
            }
            case 3: {
                View view = inflater.inflate(R.layout.view_child_resources, parent, false);
                return new ChildResourcesViewHolder(view, cardCallback);
            }
            case VIEW_TYPE_FEEDING_TRACKER: {
                View view = inflater.inflate(R.layout.view_baby_feeding_tracker, parent, false);
                return new FeedingTrackerViewHolder(
                        view,
                        feedingTrackerCallback,
                        lifecycleProvider,
                        tickCallback,
                        cardCallback);
            }
            case 12: {
                View itemView = inflater.inflate(R.layout.view_products_carousel_feed, parent, false);
                return new RecommendedProductsCardViewHolder(itemView, cardCallback, cardCallback);
            }
            case 11: {
                View itemView = inflater.inflate(R.layout.view_native_article_common_symptoms_card,
                        parent,
                        false);
                return new CommonSymptomsCardViewHolder(itemView, cardCallback, lifecycleProvider);
            }
            case 13: {
                View itemView = inflater.inflate(R.layout.view_native_article_common_symptoms_card,
                        parent,
                        false);
                return new MilestonesCardViewHolder(itemView, cardCallback, lifecycleProvider);
            }
            case VIEW_TYPE_BOTTOM_NAVIGATION: {
                View itemView = inflater.inflate(R.layout.view_my_pregnancy_botton_navigation, parent, false);
                return new TodayBottomNavigationViewHolder(itemView, cardCallback);
            }
            case VIEW_TYPE_RECENTLY_VIEWED: {
                View itemView = inflater.inflate(R.layout.view_recently_viewed_carousel, parent, false);
                return new RecentlyViewedCarouselViewHolder(itemView, cardCallback);
            }
            case 5: {
                return new DailyReadsHeaderViewHolder(inflateWrapper(parent,
                        R.layout.view_entry2_card_header_wrapper,
                        R.layout.view_daily_reads_header), cardCallback);
            }
            case 6: {
                View itemView = inflater.inflate(R.layout.view_daily_reads_footer, parent, false);
                return new DailyReadsFooterViewHolder(itemView, cardCallback);
            }
            case 7:
            case 8: {
                // Daily reads text card test
                if (isDailyReadsTest) {
                    boolean active = viewType == 8;
                    return DailyReadsTestUtil.getGenericDailyReadsEntryTestViewHolder(inflater, parent, cardCallback, active);
                }
                return new EntryItemViewHolder2(inflateWrapper(parent,
                        R.layout.view_entry2_card_item_wrapper,
                        R.layout.view_entry3_item), "Daily_reads", cardCallback);
            }
            case 9:
            case 10: {
                // Daily reads video card test
                if (isDailyReadsTest) {
                    boolean active = viewType == 9;
                    return DailyReadsTestUtil.getGenericDailyReadsVideoTestViewHolder(inflater, parent, cardCallback, active);
                }
                return new EntryVideoItemViewHolder2(inflateWrapper(parent,
                        R.layout.view_entry2_card_item_wrapper,
                        R.layout.view_entry4_video_item), "Daily_reads", cardCallback);
            }
            case 18:
                return new BreastfeedingFeaturedDiscussionsViewHolder(
                        inflater.inflate(R.layout.view_featured_discussions_carousel, parent, false),
                        this.cardCallback,
                        this.joinGroupClickListener);
            default:
                // Banner holders only need the lifecycle provider; their request and state pool
                // arrive at bind time.
                if (viewType == 19) {
                    View adView = inflater.inflate(R.layout.view_banner_ad_fluid_native_design_card, parent, false);
                    return new BannerNativeDesignAdsViewHolder(adView, lifecycleProvider);
                } else if (NativeAdFactory.isNativeAdViewType(viewType)) {
                    // Native ad holders get cardCallback as their close listener, which reaches
                    // removeAdAndRefresh through TodayCallbackWrapper, and have their margins
                    // adjusted by MyPregnancyAdapter.
                    NativeAdViewHolder nativeAdViewHolder =
                            NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent);
                    nativeAdViewHolder.setOnCloseListener(cardCallback);
                    MyPregnancyAdapter.updateAdViewMargins(nativeAdViewHolder);
                    return nativeAdViewHolder;
                } else {
                    throw new IllegalStateException("Unsupported viewType: " + viewType);
                }
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder(holder);
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Holders that implement OnAttachListener are told when they enter the window and, below,
        // when they leave it.
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onAttach();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onDetach();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        recycleHolder(holder);
    }

    /**
     * Swaps the closed ad for AD_PLACEHOLDER instead of null, so the slot stays taken and
     * addAdBlocks does not pull the next ad into the gap. Nothing is rebuilt if the ad is not in
     * any slot.
     */
    public final void removeAdAndRefresh(Object adsItem) {
        if (replaceSlot(adsSlots, adsItem, AD_PLACEHOLDER)) {
            dispatchDataUpdate();
        }
    }

    /**
     * On the first call the old list is empty, so the base class sees every block as new.
     */
    public final void dispatchDataUpdate() {
        if (updatesEnabled) {
            List<DataBlockItemComparable> oldItems =
                    dataBlocks == null ? Collections.emptyList() : dataBlocks;
            dataBlocks = buildDataBlocks();
            dispatchUpdates(oldItems, dataBlocks);
        }
    }

    /**
     * Reloads only when nothing is loaded or the first-year flag has flipped since the last load,
     * such as when currentMonth crosses into the second year.
     */
    public final void refreshPopularResources() {
        boolean isFirstYear = isFirstYear();
        if (popularResources == null || isFirstYear != childMode) {
            loadPopularResources(childStage, isFirstYear);
        }
    }

    /**
     * Reacts only to an array with different content. On a change all slots are emptied, then
     * refilled with native ads by sort order and then with banners from slot 0, so banners take
     * any slot both want. The list is rebuilt only if slots were touched.
     */
    public void setAdsPositions(@NonNull int[] adsPositions) {
        if (!Arrays.equals(this.adsPositions, adsPositions)) {
            boolean updated = false;
            this.adsPositions = adsPositions;

            boolean hasAds = false;
            for (Object ad : adsSlots) {
                if (ad != null) {
                    hasAds = true;
                    break;
                }
            }
            if (hasAds) {
                Arrays.fill(adsSlots, null);
                updated = true;
            }
            if (nativeAds != null) {
                fillNativeAds(nativeAds, adsSlots);
                updated = true;
            }
            if (bannerNativeDesignAds != null) {
                fillBannerAds(bannerNativeDesignAds, adsSlots);
                updated = true;
            }
            if (updated) {
                dispatchDataUpdate();
            }
        }
    }

    /**
     * The presence flag and the reference are checked separately. Moving to another wrapper
     * refreshes the derived fields, and moving to null clears them. Example: right after
     * setScreenInfo, passing null still dispatches because isFirstContent is set.
     */
    public void setArticleContent(@Nullable NativeArticleContentWrapper articleContent) {
        boolean hasArticle = articleContent != null;
        boolean dataChanged = hasArticleContent != hasArticle;
        hasArticleContent = hasArticle;
        if (this.articleContent != articleContent) {
            this.articleContent = articleContent;
            dataChanged = true;
            if (articleContent != null) {
                symptomsArticle = articleContent.getSymptoms();
                dailyTips = articleContent.getUnlockedDailyTips();
                milestonesArticle = articleContent.getRecommended();
                // Stores the current time trimmed to a day by DateTrimmer; the daily tip card
                // binds this value.
                dayTimestamp = DateTrimmer.getInstance().trimToDay(System.currentTimeMillis());
                // Here the recommended products flag comes from a non-empty URL, but a later
                // setRecommendedProducts call replaces it.
                hasRecommendedProducts = !TextUtils.isEmpty(articleContent.getRecommendedProductsUrl());
            } else {
                symptomsArticle = null;
                milestonesArticle = null;
                dailyTips = null;
                hasRecommendedProducts = false;
            }
        }
        if (isFirstContent) {
            isFirstContent = false;
            dataChanged = true;
        }
        if (dataChanged) {
            dispatchDataUpdate();
        }
    }

    /**
     * Acts on a change by equals. It clears the slots indexed by adsPositions, recycles pooled
     * banner state, writes the new banners from slot 0 and rebuilds; native ads are not written
     * back here.
     */
    public void setBannerNativeDesignAds(@Nullable List<BannerAdRequest> bannerNativeDesignAds) {
        if (!ObjectsCompat.equals(this.bannerNativeDesignAds, bannerNativeDesignAds)) {
            this.bannerNativeDesignAds = bannerNativeDesignAds;
            clearSlots(adsSlots, adsPositions);
            bannerStatePool.recycle();
            if (bannerNativeDesignAds != null) {
                fillBannerAds(bannerNativeDesignAds, adsSlots);
            }
            dispatchDataUpdate();
        }
    }

    /**
     * @param dailyReads MAX size is 5;
     */
    public void setDailyReads(@NonNull List<PregnancyFeed.Entry> dailyReads) {
        // Keep at most 5 daily reads
        List<PregnancyFeed.Entry> newDailyReads = new ArrayList<>();
        // Copies only the first five entries. The copy is then compared with List.equals, so a
        // reordered list counts as a change.
        for (PregnancyFeed.Entry entry : dailyReads) {
            if(newDailyReads.size() < 5) {
                newDailyReads.add(entry);
            } else {
                break;
            }
        }

        boolean hasChanged = false;
        if (!this.dailyReads.equals(newDailyReads)) {
            hasChanged = true;
            this.dailyReads.clear();
            this.dailyReads.addAll(newDailyReads);
        }

        if (hasChanged) {
            dispatchDataUpdate();
        }
    }

    public void setFeaturedDiscussions(@Nullable FeaturedDiscussions featuredDiscussions) {
        if (!ObjectsCompat.equals(this.featuredDiscussions, featuredDiscussions)) {
            this.featuredDiscussions = featuredDiscussions;
            dispatchDataUpdate();
        }
    }

    /**
     * Compares by reference, so passing the same list after editing it does not rebuild;
     * updateFeeding rebuilds in that case when the list is non-empty.
     */
    public void setFeedingActivities(List<Activity> activities) {
        if (feedingActivities != activities) {
            feedingActivities = activities;
            dispatchDataUpdate();
        }
    }

    public void setGroupStatus(@Nullable GroupStatus groupStatus) {
        if (!ObjectsCompat.equals(this.mGroupStatus, groupStatus)) {
            this.mGroupStatus = groupStatus;
            dispatchDataUpdate();
        }
    }

    public void setNativeAds(@Nullable List<PregnancyFeed.DFPAdEntry> nativeAds) {
        if (!ObjectsCompat.equals(this.nativeAds, nativeAds)) {
            this.nativeAds = nativeAds;
            clearSlots(adsSlots, adsPositions);
            if (nativeAds != null) {
                fillNativeAds(nativeAds, adsSlots);
            }
            dispatchDataUpdate();
        }
    }

    /**
     * Updates adapter state.
     */
    public void setPersonalizationState(@NonNull PersonalizationState personalizationState) {
        if (!ObjectsCompat.equals(this.personalizationState, personalizationState)) {
            this.personalizationState = personalizationState;
            dispatchDataUpdate();
        }
    }

    public void setPromo(@Nullable LinkListWidget widget) {
        if (!ObjectsCompat.equals(promoWidget, widget)) {
            promoWidget = widget;
            dispatchDataUpdate();
        }
    }

    public void setRecentlyViewed(List<ShallowEntry> recentlyViewed) {
        // Compares the new list with the stored one by equals. A null argument never equals the
        // stored list, so it always clears it and rebuilds, even when the stored list was already
        // empty.
        if (!ObjectsCompat.equals(recentlyViewed, this.recentlyViewed)) {
            this.recentlyViewed.clear();
            if (recentlyViewed != null) {
                this.recentlyViewed.addAll(recentlyViewed);
            }
            dispatchDataUpdate();
        }
    }

    public void setRecommendedProductAds(@Nullable List<PregnancyFeed.DFPAdEntry> adItems) {
        // Builds an array sized like modulePositions and indexed by sort order, dropping ads past
        // the end. Null input gives an array of nulls, which still differs from a null field and
        // triggers a rebuild.
        final int[] slotPositions = getModulePositions();
        PregnancyFeed.AbstractAdEntry[] entries = new PregnancyFeed.AbstractAdEntry[slotPositions.length];
        if (adItems != null) {
            for (PregnancyFeed.AbstractAdEntry ad : adItems) {
                int order = ad.getSortOrder();
                if (entries.length > order) {
                    entries[order] = ad;
                }
            }
        }
        if (!Arrays.equals(entries, recommendedProductAds)) {
            recommendedProductAds = entries;
            dispatchDataUpdate();
        }
    }

    /**
     * Returns true when it rebuilt the list. A non-null article turns the card on and null turns
     * it off. The module is stored only when the article reference or the flag changes.
     */
    public boolean setRecommendedProducts(@Nullable NativeArticle article,
                                          @Nullable RecommendedProductsShoppingLinksModule module) {
        boolean hasArticle = article != null;
        if (recommendedProductsArticle != article || hasRecommendedProducts != hasArticle) {
            hasRecommendedProducts = hasArticle;
            recommendedProductsArticle = article;
            recommendedProductsModule = module;
            dispatchDataUpdate();
            return true;
        }
        return false;
    }

    public void setScreenInfo(
            long pregnancyStartDate,
            long pregnancyDueDate,
            int babyAgeWeeks,
            int babyAgeMonths,
            int currentMonth,
            boolean hasPersonalization,
            int childStage,
            int dailyTipsMaxOrder) {
        // Only these six values decide whether anything happens; a new childStage or
        // dailyTipsMaxOrder alone is ignored. On a change every day-specific field is reset, so
        // callers must supply content, videos, reads, promo and feeding data again.
        if (this.pregnancyStartDate != pregnancyStartDate
                || this.pregnancyDueDate != pregnancyDueDate
                || this.babyAgeWeeks != babyAgeWeeks
                || this.babyAgeMonths != babyAgeMonths
                || this.currentMonth != currentMonth
                || this.hasPersonalization != hasPersonalization) {
            this.pregnancyStartDate = pregnancyStartDate;
            this.pregnancyDueDate = pregnancyDueDate;
            this.babyAgeWeeks = babyAgeWeeks;
            this.babyAgeMonths = babyAgeMonths;
            this.currentMonth = currentMonth;
            this.hasPersonalization = hasPersonalization;
            this.maxDailyTipOrder = dailyTipsMaxOrder;
            new StringBuilder().append("maxDailyTipOrder=").append(dailyTipsMaxOrder);
            videos = null;
            // Records whether content existed before the reset, which keeps the Baby_guide block
            // listed while articleContent is null.
            hasArticleContent = articleContent != null;
            articleContent = null;
            dailyReads.clear();
            dailyTips = null;
            symptomsArticle = null;
            milestonesArticle = null;
            hasRecommendedProducts = false;
            recommendedProductsArticle = null;
            recommendedProductAds = null;
            isFirstContent = true;
            promoWidget = null;
            // Compared before the assignment below, so popularResources is dropped only when the
            // stage really changes, which forces refreshPopularResources to reload.
            if (this.childStage != childStage) {
                popularResources = null;
            }
            this.childStage = childStage;
            feedingActivities = null;
            // Update popular resources
            refreshPopularResources();
            dispatchDataUpdate();
        }
    }

    public void setVideos(@Nullable List<PregnancyFeed.VideoEntry> videos) {
        if (!ObjectsCompat.equals(this.videos, videos)) {
            this.videos = videos;
            dispatchDataUpdate();
        }
    }

    /**
     * Sends a partial update with payload 114910 to the carousel, which the payload overload of
     * onBindViewHolder turns into a status-only update. With no carousel shown, the status is
     * still stored for the next full bind.
     */
    public void setVideosStatus(@Nullable VideoStatus status) {
        if (!ObjectsCompat.equals(this.videoStatus, status)) {
            this.videoStatus = status;
            int position = getItemPosition(4);
            if (position != RecyclerView.NO_POSITION) {
                notifyItemChanged(position, Integer.valueOf(114910));
            }
        }
    }

    /**
     * Rebuilds even when the list reference is unchanged, so an edited list or the passing of the
     * two-week window in shouldShowFeedingTracker shows up.
     */
    public void updateFeeding() {
        if (feedingActivities != null && !feedingActivities.isEmpty()) {
            dispatchDataUpdate();
        }
    }

    /**
     * Always reloads and rebuilds, unlike refreshPopularResources, which reloads only when needed.
     */
    public void updatePopularResources(int childStage) {
        loadPopularResources(childStage, isFirstYear());
        dispatchDataUpdate();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // payloads.contains compares by Integer equality, so the boxed payload from
        // setVideosStatus matches. Any other payload, including the expand flag from onExpandCard,
        // goes to the base implementation.
        if(holder.getItemViewType() == 4 && payloads.contains(114910)) {
            ((VideoCarouselViewHolder) holder).setVideoStatus(videoStatus);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    public final int[] getModulePositions() {
        return modulePositions;
    }

    public final Object getData(int position) {
        // Assumes dataBlocks has been built, so callers must stay below getItemCount, which is 0
        // until the first dispatch.
        final DataBlockItemComparable dataBlock = dataBlocks.get(position);
        return dataBlock.getData();
    }

    @Override
    public int getItemCount() {
        return dataBlocks == null ? 0 : dataBlocks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Needs dataBlocks to be built, like getData; the view type is whatever buildDataBlocks
        // stored in the block.
        return dataBlocks.get(position).getItemViewType();
    }

    @NonNull
    public PersonalizationState getPersonalizationState() {
        return personalizationState;
    }

    @NonNull
    public List<ShallowEntry> getRecentlyViewed() {
        return recentlyViewed;
    }

    public final DataBlock getDataBlock(int position) {
        return dataBlocks.get(position);
    }

    @NonNull
    public final View inflateWrapper(@NonNull ViewGroup parent,
                                     @LayoutRes int wrapperLayout,
                                     @LayoutRes int wrappedLayout) {
        // Inflates the wrapped layout into the R.id.wrapper container of the wrapper layout; daily
        // read headers and entries use it.
        return UIUtils.inflateWrapped(
                inflater,
                parent,
                wrapperLayout,
                R.id.wrapper,
                wrappedLayout);
    }

    public final boolean isAdSlot(int[] slotPositions, int position, int modulePosition) {
        // Returns false once every spacing value is used, so no more ads are placed after
        // modulePositions runs out.
        return position < slotPositions.length && modulePosition == slotPositions[position];
    }

    public final boolean isFirstYear() {
        // First year means the month derived from currentMonth by MonthByMonthUtils is 12 or less;
        // this flag picks the popular resources set and the baby guide binding.
        return MonthByMonthUtils.getMonth(currentMonth) <= 12;
    }

    public void setCallback(@Nullable WeekByWeekBuilder.Callback callback) {
        // Wraps the callback even when it is null, so after this call cardCallback is a wrapper
        // that handles ad closing and expansion itself.
        cardCallback = new TodayCallbackWrapper(callback);
    }

    public void setFeedingCallback(BabyFeedingTrackerCallback callback) {
        // Read only when the feeding tracker holder is created, so it must be set before that card
        // first appears.
        feedingTrackerCallback = callback;
    }

    public void setJoinGroupClickListener(@NonNull EntryClickListener2<Group> joinGroupClickListener) {
        this.joinGroupClickListener = joinGroupClickListener;
    }

    public void setTickCallback(TickCallback tickCallback) {
        this.tickCallback = tickCallback;
    }

    /**
     * Inner class so it can reach the adapter's slots and expansion state before delegating to the
     * wrapped callback.
     */
    public class TodayCallbackWrapper extends WeekByWeekBuilderCallbackWrapper {
        public TodayCallbackWrapper(@Nullable WeekByWeekBuilder.Callback callback) {
            super(callback);
        }

        @Override
        public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry<?> ad) {
            // Remove ad from the list and refresh recycler view
            removeAdAndRefresh(ad);
            // The ad is removed and the list rebuilt before the wrapped callback hears about the
            // close.
            super.onCloseAd(ad);
        }

        @Override
        public void onExpandCard(@NonNull View view, int viewType, int position, boolean expand) {
            // State is stored first so the rebind triggered by notifyItemChanged reads the new
            // value. The Boolean payload goes through the payload overload to the base
            // implementation.
            adapterState.setExpanded(viewType, expand);
            notifyItemChanged(position, expand);
            super.onExpandCard(view, viewType, position, expand);
        }
    }
}
