/*
 * Builds the item list for a RecyclerView feed about one selected pregnancy week, and creates and
 * binds a view holder for each item. Each setter stores one piece of content, such as tracker
 * data, daily reads, twin reads, tests, videos, ads, a survey or a promo. When that content
 * changes, the setter calls updateItems. updateItems rebuilds a flat list of data blocks with
 * buildBlocks and hands the old and new lists to dispatchUpdates. buildBlocks walks sectionNames
 * in order and adds each module's blocks, inserting ads from adSlots after the number of modules
 * given in adSlotCounts. A few updates skip the rebuild and use notifyItemChanged with a payload,
 * which the payload-aware onBindViewHolder handles.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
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
import com.zennezo.content.model.DailyReadsTwinsStatus;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.ShallowEntry;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.babysize.BabySizeWeekInfo;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.promomodule.FeedPromoViewHolder;
import com.zennezo.promomodule.RecommendedProductsShoppingLinksModule;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilderCallbackWrapper;
import com.zennezo.ui.adapter.viewholder.ChildResourcesViewHolder;
import com.zennezo.ui.adapter.viewholder.CommonSymptomsCardViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsFooterViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsTwinsFooterViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyTipViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.EntryItemViewHolder2;
import com.zennezo.ui.adapter.viewholder.EntryVideoItemViewHolder2;
import com.zennezo.ui.adapter.viewholder.Expandable;
import com.zennezo.ui.adapter.viewholder.FeaturedDiscussionsViewHolder;
import com.zennezo.ui.adapter.viewholder.PersonalizationState;
import com.zennezo.ui.adapter.viewholder.PregnancyTrackerViewHolder;
import com.zennezo.ui.adapter.viewholder.RecentlyViewedCarouselViewHolder;
import com.zennezo.ui.adapter.viewholder.ReportBirthViewHolder;
import com.zennezo.ui.adapter.viewholder.SurveyViewHolder;
import com.zennezo.ui.adapter.viewholder.TestAndScreeningItemViewHolder;
import com.zennezo.ui.adapter.viewholder.TrimesterProgressViewHolder;
import com.zennezo.ui.adapter.viewholder.VideoCarouselViewHolder;
import com.zennezo.ui.adapter.viewholder.WeeklyBottomNavigationViewHolder;
import com.zennezo.ui.adapter.viewholder.weekly.RecommendedProductsCardViewHolder;
import com.zennezo.ui.animation.MyPregnancyFeedItemAnimator;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.survey.Question;
import com.zennezo.ui.survey.QuestionState;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.view.PregnancyTrackerView;
import com.zennezo.utils.DateTrimmer;
import com.zennezo.utils.PopularResourcesUtil;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyPregnancyAdapter extends
        DiffUtilsAdapter<RecyclerView.ViewHolder> {

    /**
     * Sentinel stored in a slot whose ad was closed. addAdBlocks treats it as an occupied slot but
     * emits no block, so the ad stays hidden until the slots are cleared and filled again.
     */
    public static final Object PLACEHOLDER = new Object();

    public static final int VIEW_TYPE_BOTTOM_NAVIGATION = 15;
    public static final int VIEW_TYPE_RECENTLY_VIEWED = 16;
    public static final int VIEW_TYPE_REPORT_BIRTH_CARD = 17;

    /**
     * Nulls slots at the first min(slots.length, indices.length) positions listed in indices. For
     * example, with 4 slots and indices {1, 3} it clears slots 1 and 3. indices must not be null,
     * and each index read must be inside slots, or the array access throws.
     */
    public static void clearSlots(@NonNull Object[] slots, int[] indices) {
        int max = Math.min(slots.length, indices.length);
        for (int i = 0; i < max; i++) {
            int index = indices[i];
            slots[index] = null;
        }
    }

    /**
     * Places requests into slots 0, 1, 2 and so on in list order, ignoring any sort order. The
     * list must not be longer than slots. In setAdsPositions this runs after fillNativeSlots, so a
     * banner overwrites a native ad at the same index.
     */
    public static void fillBannerSlots(
            @NonNull List<BannerAdRequest> requests,
            @NonNull Object[] slots) {
        int index = 0;
        for (BannerAdRequest request : requests) {
            slots[index++] = request;
        }
    }

    /**
     * Puts each entry at the slot index equal to its sort order. Orders past the end are dropped,
     * and a later entry with the same order overwrites an earlier one. For example, with 3 slots
     * and orders {0, 2, 4}, slots 0 and 2 are filled and the entry with order 4 is ignored.
     */
    public static void fillNativeSlots(
            @NonNull List<PregnancyFeed.DFPAdEntry> entries,
            @NonNull Object[] slots) {
        for (PregnancyFeed.DFPAdEntry entry : entries) {
            int sortOrder = entry.getSortOrder();
            if (slots.length > sortOrder) {
                slots[sortOrder] = entry;
            }
        }
    }

    /**
     * Compares by identity and replaces only the first match. It returns whether a match was
     * found, so onAdClosed rebuilds only when the closed ad is still in a slot.
     */
    public static boolean replaceSlot(Object[] slots,
                                      Object obj,
                                      @NonNull Object replacement) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == obj) {
                slots[i] = replacement;
                return true;
            }
        }
        return false;
    }

    /**
     * Gives native ad cards a 2dp top margin. Layout params that don't support margins are left
     * unchanged.
     */
    public static void updateAdViewMargins(@NonNull NativeAdViewHolder adVh) {
        ViewGroup.LayoutParams layoutParams = adVh.itemView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.topMargin = UIUtils.dpToPx(2.0f,
                    adVh.itemView.getContext());
        }
    }

    /**
     * Forwards tracker view events to the adapter's callback. As an inner class it reads the
     * callback field when each event fires, so a callback set after the tracker holder was created
     * is still used.
     */
    public class TrackerListener implements PregnancyTrackerView.Listener {

        public TrackerListener() {
            super();
        }

        @Override
        public void onViewClick(@NonNull View anchorView, int pregnancyWeek,
                                String contentLabel) {
            if (callback != null) {
                callback.onTrackerViewClick(anchorView, pregnancyWeek, contentLabel);
            }
        }

        @Override
        public void onViewSelect(@NonNull View anchorView, int pregnancyWeek) {
            // The tracker is rebound with payload 0 before the selection is reported to the
            // callback.
            updatePregnancyTracker();
            if (callback != null) {
                callback.trackTrackerViewSelect(pregnancyWeek);
            }
        }
    }

    /**
     * Wraps the outside callback so the adapter can react to ad closes and card expansions before
     * forwarding them.
     */
    public class AdapterCallback extends WeekByWeekBuilderCallbackWrapper {


        public AdapterCallback(@Nullable WeekByWeekBuilder.Callback callback) {
            super(callback);
        }

        @Override
        public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry<?> sender) {
            // Replaces the closed ad's slot with PLACEHOLDER and rebuilds the list, then forwards
            // the event.
            onAdClosed(sender);
            super.onCloseAd(sender);
        }

        @Override
        public void onExpandCard(
                @NonNull View anchorView,
                int viewType,
                int position,
                boolean expand) {
            // update saved state
            state.setExpanded(viewType, expand);
            // The saved state is written before the change is signalled, so any rebind that reads
            // state.isExpanded sees the new value. The Boolean expand is passed as the payload.
            notifyItemChanged(position, expand);
            super.onExpandCard(anchorView, viewType, position, expand);
        }
    }

    @NonNull
    public final Context context;
    @NonNull
    public final LayoutInflater inflater;
    @NonNull
    public final ViewLifecycleProvider lifecycleProvider;
    @NonNull
    public final MyPregnancyFeedItemAnimator animator;
    /**
     * Keeps per-view-type expanded flags, the symptoms card state and the survey instance state
     * outside the holders, so recycled holders can be restored.
     */
    @NonNull
    public final MyPregnancyAdapterState state;
    /**
     * Ordered module names that decide the feed's order in buildBlocks. Empty or unknown names are
     * logged and skipped.
     */
    @NonNull
    public final String[] sectionNames;
    @NonNull
    public final TrackerListener trackerListener = new TrackerListener();
    @NonNull
    public final String dailyReadsTitle;

    @NonNull
    public final String dailyReadsTwinsTitle;

    @NonNull
    public String testsScreeningsTitle;

    /**
     * Holds the AdapterCallback set by setCallback. Holders receive this value when they are
     * created, so holders created earlier keep the previous callback.
     */
    @Nullable
    public WeekByWeekBuilder.Callback callback;

    public EntryClickListener2<Group> joinGroupClickListener;

    /**
     * pregnancyStart and selectedWeek are set together by setPregnancyWeek. pregnancyWeek comes
     * from PregnancyController for the start value and is compared with selectedWeek for the promo
     * and the birth report card.
     */
    public long pregnancyStart;
    public int selectedWeek;
    public int pregnancyWeek;
    @Nullable
    public PregnancyWeekSummary weekSummary;

    @Nullable
    public PregnancyWeekSummary.ListArticle symptoms;

    @Nullable
    public BabySizeWeekInfo babySizeInfo;
    @Nullable
    public List<PregnancyFeed.VideoEntry> videos;

    @Nullable
    public VideoStatus videoStatus;


    /**
     * Holds at most 5 entries, because setDailyReads keeps only the first five.
     */
    @NonNull
    public final List<PregnancyFeed.Entry> dailyReads = new ArrayList<>();

    public final NativeAdStrategy nativeAdStrategy;
    public final BannerAdsViewHolder.StatePool bannerStatePool;
    /**
     * Read once in the constructor. It switches daily read items to the holders from
     * DailyReadsTestUtil and enables view types 6 and 7.
     */
    public final boolean dailyReadsTest;

    @NonNull
    public final List<PregnancyFeed.Entry> testsScreenings = new ArrayList<>();

    @NonNull
    public final List<ShallowEntry> recentlyViewed = new ArrayList<>();

    /**
     * When set, the tracker holder's next bind uses resetAndBindView. The payload bind clears it.
     * It is also part of stateHash, so setting or clearing it changes the tracker block's value.
     */
    public boolean trackerNeedsReset;
    /**
     * Holds one slot per ad position, with the same length as adSlotCounts. Each slot is null,
     * PLACEHOLDER, a DFPAdEntry or a BannerAdRequest.
     */
    public final Object[] adSlots;
    /**
     * For each ad insertion k, the number of non-empty modules that must follow the previous
     * insertion before ad k is tried (see buildBlocks).
     */
    @NonNull
    public final int[] adSlotCounts;
    /**
     * Slot indices cleared by clearSlots when native or banner ads are replaced. Only
     * setAdsPositions assigns it.
     */
    @NonNull
    public int[] adsPositions;
    /**
     * The last native and banner lists given are kept, so setAdsPositions can refill the slots
     * from them.
     */
    public List<PregnancyFeed.DFPAdEntry> nativeAds;
    public List<BannerAdRequest> bannerAds;

    @NonNull
    public PersonalizationState personalizationState;

    /**
     * Controls whether the recommended products module (type 11) is shown. It becomes true when a
     * non-null article is set, and setWeekSummary clears it when a null summary arrives while the
     * summary is already null.
     */
    public boolean hasRecommendedProducts;
    @Nullable
    public NativeArticle recommendedArticle;
    /**
     * Indexed by ad sort order, with one element per ad slot. It is rebuilt whole by
     * setRecommendedProductAds.
     */
    @Nullable
    public PregnancyFeed.AbstractAdEntry[] recommendedProductAds;

    /**
     * The current item list. It stays null until the first updateItems, and getItemCount returns 0
     * until then. getData, getItemViewType and getDataBlock assume it is set.
     */
    public List<DataBlockItemComparable<?>> dataBlocks;

    public long surveyId;
    public Survey survey;
    public Question surveyQuestion;
    public QuestionState surveyQuestionState;

    @Nullable
    public LinkListWidget promo;

    @Nullable
    public GroupStatus mGroupStatus;

    @Nullable
    public DailyReadsTwinsStatus dailyReadsTwinsStatus;

    /**
     * The last raw twin entries as given. dailyReadsTwinsList is the sorted copy, trimmed to two,
     * that is actually shown. It is rebuilt from this list when the viewed status changes.
     */
    public List<PregnancyFeed.Entry> dailyReadsTwinsEntries;
    @NonNull
    public final List<PregnancyFeed.Entry> dailyReadsTwinsList = new ArrayList<>();
    public boolean twinsTrimmed;
    /**
     * True after setPregnancyWeek and cleared by the first setWeekSummary. The value is passed to
     * the tracker holder and mixed into stateHash.
     */
    public boolean dailyReadsFirstLoad = true;
    public RecommendedProductsShoppingLinksModule recommendedProductsModule;
    @Nullable
    public List<DailyTipEntryWrapper> dailyTips;
    /**
     * Today's time trimmed to the day. It is passed to the daily tip holder and is not part of any
     * block value.
     */
    public long todayMillis;
    @Nullable
    public FeaturedDiscussions featuredDiscussions;
    /**
     * Derived from selectedWeek. It chooses the popular resources shown and is mixed into the
     * resources block value.
     */
    public int trimester;

    /**
     * Puts viewed entries first when a twins status is present, then orders by ascending sort
     * order. For example, if A has order 2 and is viewed and B has order 1 and is not, A comes
     * before B. Without a status, B comes first. The status field is read at sort time.
     */
    public final Comparator<PregnancyFeed.Entry> entryComparator = new Comparator<PregnancyFeed.Entry>() {
        @Override
        public int compare(PregnancyFeed.Entry lhs,
                           PregnancyFeed.Entry rhs) {
            if (dailyReadsTwinsStatus != null) {
                String lhsGuid = lhs.getGuid();
                String rhsGuid = rhs.getGuid();
                final boolean viewed = dailyReadsTwinsStatus.isViewed(lhsGuid);
                if (viewed != dailyReadsTwinsStatus.isViewed(rhsGuid)) {
                    return viewed ? -1 : 1;
                }
            }
            return Integer.compare(lhs.getSortOrder(), rhs.getSortOrder());
        }
    };

    /**
     * adSlots is sized from adSlotCounts, the section titles are resolved once, and the banner
     * state pool is fetched for this lifecycle provider.
     */
    public MyPregnancyAdapter(@NonNull Context context,
                              @NonNull ViewLifecycleProvider lifecycleProvider,
                              @NonNull MyPregnancyFeedItemAnimator animator,
                              @NonNull MyPregnancyAdapterState state,
                              @NonNull String[] sectionNames,
                              @NonNull int[] adSlotCounts,
                              @NonNull PersonalizationState personalizationState,
                              @NonNull NativeAdStrategy nativeAdStrategy) {
        this.lifecycleProvider = lifecycleProvider;
        this.animator = animator;
        this.state = state;
        this.sectionNames = sectionNames;
        this.adSlotCounts = adSlotCounts;
        this.adSlots = new Object[adSlotCounts.length];
        this.personalizationState = personalizationState;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        dailyReadsTitle = context.getString(R.string.my_pregnancy_title_daily_reads);
        dailyReadsTwinsTitle = context.getString(R.string.my_pregnancy_title_daily_reads_twins);
        testsScreeningsTitle = context.getString(R.string.my_pregnancy_title_tests_screenings);

        this.nativeAdStrategy = nativeAdStrategy;

        dailyReadsTest = DailyReadsTestUtil.isDailyReadsTest(context);

        bannerStatePool = BannerAdsViewHolder.StatePool.getInstance(lifecycleProvider);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Configures the recycled view pool for type 21, the banner type that addAdBlocks emits.
        BannerAdsViewHolder.configureRecyclerViewPool(recyclerView.getRecycledViewPool(),
                21);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0: {
                PregnancyTrackerViewHolder trackerVh = (PregnancyTrackerViewHolder) holder;
                // A pending reset makes the tracker use resetAndBindView instead of the plain
                // bindView.
                if (trackerNeedsReset) {
                    trackerVh.resetAndBindView(selectedWeek, pregnancyStart,
                            weekSummary, babySizeInfo, dailyReadsFirstLoad, personalizationState);
                    trackerNeedsReset = true;
                } else {
                    trackerVh.bindView(selectedWeek, pregnancyStart, weekSummary,
                            babySizeInfo, dailyReadsFirstLoad, personalizationState);
                }
                break;
            }
            case 1: {
                VideoCarouselViewHolder vh = (VideoCarouselViewHolder) holder;
                vh.bind(videos);
                vh.setVideoStatus(videoStatus);
                break;
            }
            case 2: {
                ((TrimesterProgressViewHolder) holder)
                        .bindView(pregnancyStart, selectedWeek);
                break;
            }
            case 3: {
                ((DailyReadsHeaderViewHolder) holder)
                        .bindView(dailyReadsTitle, null);
                break;
            }
            case 12: {
                ((DailyReadsHeaderViewHolder) holder)
                        .bindView(testsScreeningsTitle, null);
                break;
            }
            case 9: {
                // Popular resources are looked up on every bind from the current trimester.
                PopularResources resources =
                        PopularResourcesUtil.getPregnancyPopularResources(
                                holder.itemView.getResources(),
                                trimester);
                ((ChildResourcesViewHolder) holder).bind(resources);
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 13: {
                ((EntryItemViewHolder2) holder)
                        .bindView((PregnancyFeed.Entry) getData(position));
                break;
            }
            case 11: {
                ((RecommendedProductsCardViewHolder) holder)
                        .bind(recommendedArticle, recommendedProductAds, recommendedProductsModule);
                break;
            }
            case VIEW_TYPE_RECENTLY_VIEWED: {
                ((RecentlyViewedCarouselViewHolder) holder).bindView(recentlyViewed);
                break;
            }
            case 4:
            case 14:
            case 25: {
                break;
            }
            case 10: {
                ((CommonSymptomsCardViewHolder) holder).bind(inflater, context.getString(R.string.my_pregnancy_common_symptoms),
                        null, symptoms, state.getSymptomsState());
                break;
            }
            case 18: {
                ((DailyTipViewHolder) holder).bind(todayMillis, dailyTips);
                break;
            }
            case 19: {
                ((SurveyViewHolder) holder).bindView(
                        surveyId, survey, surveyQuestion,
                        surveyQuestionState, state.getSurveyQuestionInstanceState());
                break;
            }
            case 20: {
                ((FeedPromoViewHolder) holder).bindView(promo);
                break;
            }
            case 21: {
                // The block holds the BannerAdRequest that addAdBlocks took from a slot. The
                // shared state pool lets the holder keep the banner's state.
                AdsDataBlock adsDataBlock = (AdsDataBlock) getDataBlock(position);
                BannerAdRequest request = (BannerAdRequest) adsDataBlock.get();
                ((BannerNativeDesignAdsViewHolder) holder).bindView(request, bannerStatePool);
                break;
            }
            case VIEW_TYPE_BOTTOM_NAVIGATION: {
                ((WeeklyBottomNavigationViewHolder) holder).bind(babySizeInfo,
                        personalizationState.getBabySizeType(), selectedWeek);
                break;
            }
            case 22: {
                ((FeaturedDiscussionsViewHolder) holder).bind(featuredDiscussions, mGroupStatus);
                break;
            }
            case 23: {
                ((DailyReadsHeaderViewHolder) holder)
                        .bindView(dailyReadsTwinsTitle, null);
                break;
            }
            case 24: {
                ((EntryItemViewHolder2) holder)
                        .bindView((PregnancyFeed.Entry) getData(position));
                break;
            }
            case VIEW_TYPE_REPORT_BIRTH_CARD: {
                ((ReportBirthViewHolder) holder).bindView(personalizationState);
                break;
            }
            default: {
                // Any other type must be a native ad type produced by NativeAdFactory.getViewType
                // in addAdBlocks. Anything else means the type numbers are out of step and throws.
                if (!NativeAdFactory.isNativeAdViewType(holder.getItemViewType())) {
                    throw new IllegalStateException("Unsupported viewType: " + holder.getItemViewType());
                }
                AdsDataBlock adsDataBlock = (AdsDataBlock) getDataBlock(position);
                PregnancyFeed.AbstractAdEntry adEntry = (PregnancyFeed.AbstractAdEntry) adsDataBlock.get();
                ((NativeAdViewHolder) holder).bindView(adEntry, nativeAdStrategy);
                break;
            }
        }
        // After any bind, Expandable holders get their saved expanded flag, which defaults to
        // false. The flag is applied both to the animator and to the holder, so they stay in step.
        if (holder instanceof Expandable) {
            boolean expanded = state.isExpanded(
                    holder.getItemViewType(), false);
            animator.setExpanded(holder, expanded);
            ((Expandable) holder).setExpanded(expanded);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new PregnancyTrackerViewHolder(
                        inflater.inflate(R.layout.view_pregnancy_tracker, parent, false),
                        callback, trackerListener,lifecycleProvider);
            }
            case 9: {
                return new ChildResourcesViewHolder(
                        inflater
                                .inflate(R.layout.view_child_resources, parent, false),
                        callback);
            }
            case 1: {
                return new VideoCarouselViewHolder(
                        inflater.inflate(R.layout.view_video_carousel, parent, false),
                        R.string.videos_title_pregnancy,
                        callback);
            }
            case 3:
            case 12:
            case 23: {
                int subtitleLayoutRes = R.layout.view_daily_reads_header;
                return new DailyReadsHeaderViewHolder(
                        inflateWrapper(parent, R.layout.view_entry2_card_header_wrapper,
                                subtitleLayoutRes),
                        callback);
            }
            case 5:
            case 6 :
            case 24 :{

                if (dailyReadsTest) {
                    // The final flag tells the test holder whether this is type 6, which
                    // addDailyReadsBlocks picks only for the test condition.
                    return DailyReadsTestUtil.getGenericDailyReadsEntryTestViewHolder(inflater, parent, callback, viewType == 6);
                } else {
                    return new EntryItemViewHolder2(
                            inflateWrapper(parent, R.layout.view_entry2_card_item_wrapper, R.layout.view_entry3_item),
                            "Daily_reads",
                            callback);
                }
            }
            case 7:
            case 8: {

                if (dailyReadsTest) {
                    // The final flag tells the test holder whether this is type 7, the video type
                    // picked only for the test condition.
                    return DailyReadsTestUtil.getGenericDailyReadsVideoTestViewHolder(inflater, parent, callback, viewType == 7);
                } else {
                    return new EntryVideoItemViewHolder2(
                            inflateWrapper(parent, R.layout.view_entry2_card_item_wrapper, R.layout.view_entry4_video_item),
                            "Daily_reads",
                            callback);
                }
            }
            case 4: {
                return new DailyReadsFooterViewHolder(
                        inflater.inflate(R.layout.view_daily_reads_footer, parent, false),
                        callback);
            }
            case 25: {
                return new DailyReadsTwinsFooterViewHolder(
                        inflater.inflate(R.layout.view_daily_reads_footer, parent, false),
                        callback);
            }
            case 2: {
                return new TrimesterProgressViewHolder(
                        inflater.inflate(R.layout.view_trimester_progress, parent, false),
                        callback);
            }
            case 10: {
                return new CommonSymptomsCardViewHolder(
                        inflater.inflate(R.layout.view_native_article_common_symptoms_card, parent, false),
                        callback,
                        lifecycleProvider);
            }
            case 11: {
                return new RecommendedProductsCardViewHolder(
                        inflater.inflate(R.layout.view_products_carousel_feed, parent, false),
                        callback,
                        callback);
            }
            case 13: {

                return new TestAndScreeningItemViewHolder(
                        inflateWrapper(parent, R.layout.view_entry2_card_item_wrapper,
                                R.layout.view_entry7_item),
                        "Daily_reads",
                        callback);
            }
            case 14: {
                return new EmptyViewHolder(inflater.inflate(R.layout.view_tests_screenings_footer,
                        parent, false));
            }
            case 15: {
                return new WeeklyBottomNavigationViewHolder(
                        inflater.inflate(R.layout.view_my_pregnancy_botton_navigation, parent, false),
                        callback);
            }
            case VIEW_TYPE_RECENTLY_VIEWED: {
                return new RecentlyViewedCarouselViewHolder(
                        inflater.inflate(R.layout.view_recently_viewed_carousel, parent, false),
                        callback);
            }
            case 18: {
                return new DailyTipViewHolder(inflater.inflate(R.layout.view_daily_tip, parent,
                        false), callback);
            }
            case 19: {
                return new SurveyViewHolder(inflater.inflate(R.layout.view_survey_card, parent, false),
                        callback,
                        lifecycleProvider);
            }
            case 20: {
                return new FeedPromoViewHolder(inflater.inflate(R.layout.view_promo_module, parent, false),
                        callback,
                        lifecycleProvider);
            }
            case 21: {
                return new BannerNativeDesignAdsViewHolder(
                        inflater.inflate(R.layout.view_banner_ad_fluid_native_design_card,
                                parent, false), lifecycleProvider);
            }
            case 22: {
                return new FeaturedDiscussionsViewHolder(
                        inflater.inflate(R.layout.view_featured_discussions_carousel, parent, false),
                        callback, joinGroupClickListener);
            }
            case VIEW_TYPE_REPORT_BIRTH_CARD: {
                return new ReportBirthViewHolder(inflater.inflate(
                        R.layout.view_report_birth_card, parent, false),
                        callback);
            }
            default: {
                // As in binding, an unknown type that isn't a native ad type throws.
                if (!NativeAdFactory.isNativeAdViewType(viewType)) {
                    throw new IllegalStateException("Unsupported viewType: " + viewType);
                }
                NativeAdViewHolder holder =
                        NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent);
                // When callback is an AdapterCallback, closing this ad runs through onCloseAd and
                // then onAdClosed, which hides its slot.
                holder.setOnCloseListener(callback);
                updateAdViewMargins(holder);
                return holder;
            }
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Frees the holder's resources even when recycling fails. The return value is still left
        // to the superclass.
        recycleHolder(holder);
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Forwards attach and detach only to holders that opt in through OnAttachListener.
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
     * Frees resources held by holders that implement Recyclable. Both normal recycling and failed
     * recycling call this.
     */
    public final void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    public void removeDailyReadsTwins() {
        // Clears only the shown twin list. dailyReadsTwinsEntries is kept, so a later status
        // change through setDailyReadsTwinsStatus rebuilds the list. setDailyReadsTwins with an
        // equal list does not.
        dailyReadsTwinsList.clear();
        updateItems();
    }

    public void resetPregnancyTracker() {
        // The flag is set first, so if the tracker isn't in the list now, its next bind still
        // resets. The 0xC0DE payload asks the payload bind to reset the tracker now.
        trackerNeedsReset = true;
        int pos = getItemPosition(0);
        if (pos != -1) {
            notifyItemChanged(pos, 0xC0DE);
        }
    }

    public final void onAdClosed(Object object) {
        // Rebuilds only when the closed object was still in a slot.
        if (replaceSlot(adSlots, object, (PLACEHOLDER))) {
            updateItems();
        }
    }

    public void setAdsPositions(@NonNull int[] positions) {
        // Runs only when the array contents differ. It empties every slot if any is occupied,
        // which also drops PLACEHOLDER markers, then refills native ads and then banners. The list
        // is rebuilt only if slots were cleared or refilled.
        if (!Arrays.equals(adsPositions, positions)) {
            adsPositions = positions;
            boolean hasDataUpdate = false;
            for (Object obj : adSlots) {
                if (obj != null) {
                    hasDataUpdate = true;
                    break;
                }
            }
            if (hasDataUpdate) {
                Arrays.fill(adSlots, null);
            }
            if (nativeAds != null) {
                hasDataUpdate = true;
                fillNativeSlots(nativeAds, adSlots);
            }
            if (bannerAds != null) {
                hasDataUpdate = true;
                fillBannerSlots(bannerAds, adSlots);
            }
            if (hasDataUpdate) {
                updateItems();
            }
        }
    }

    public void setBabySizeInfo(@Nullable BabySizeWeekInfo babySizeInfo) {
        // Compares by identity, so an equal but new object still triggers a rebuild.
        if (this.babySizeInfo != babySizeInfo) {
            this.babySizeInfo = babySizeInfo;
            updateItems();
        }
    }

    public void setBannerNativeDesignAds(@Nullable List<BannerAdRequest> adRequests) {
        // Slots at adsPositions are cleared, including native ads there, before banners refill
        // slots from index 0. Native ads are not refilled here. The banner state pool is recycled
        // so old banner state isn't reused.
        if (!ObjectsCompat.equals(bannerAds, adRequests)) {
            bannerAds = adRequests;
            clearSlots(adSlots, adsPositions);
            bannerStatePool.recycle();
            if (adRequests != null) {
                fillBannerSlots(adRequests, adSlots);
            }
            updateItems();
        }
    }

    public void setDailyReads(@NonNull List<PregnancyFeed.Entry> entries) {
        // Keeps the first five entries. For example, 7 entries become the first 5, and an equal
        // result changes nothing.
        List<PregnancyFeed.Entry> newList = new ArrayList<>();
        for (PregnancyFeed.Entry entry : entries) {
            if (newList.size() < 5) {
                newList.add(entry);
            }
        }
        if (dailyReads.equals(newList)) {
            return;
        }
        dailyReads.clear();
        dailyReads.addAll(newList);
        updateItems();
    }

    public void setTestsScreenings(List<PregnancyFeed.Entry> entries){

        // A null list is treated as empty, which removes the tests section.
        if (entries == null) {
            entries = new ArrayList<>();

        }
        if (entries.equals(testsScreenings)) {
            return;
        }
        testsScreenings.clear();
        testsScreenings.addAll(entries);
        updateItems();
    }

    public void setDailyReadsTwins(
            @NonNull List<PregnancyFeed.Entry> entries) {
        // Uses equals against the last raw input. The shown list is then derived by
        // updateTwinsEntries.
        if (!ObjectsCompat.equals(dailyReadsTwinsEntries, entries)) {
            dailyReadsTwinsEntries = entries;
            updateTwinsEntries(entries);
        }
    }

    public void setDailyReadsTwinsStatus(@Nullable DailyReadsTwinsStatus status) {
        if (!ObjectsCompat.equals(dailyReadsTwinsStatus, status)) {
            // The sort puts viewed entries first, so a status change can reorder or change the two
            // twin entries shown.
            dailyReadsTwinsStatus = status;
            List<PregnancyFeed.Entry> dailyReadsTwinsEntries
                    = this.dailyReadsTwinsEntries;
            if (dailyReadsTwinsEntries != null) {
                updateTwinsEntries(dailyReadsTwinsEntries);
            }
        }
    }

    public void setDailyTips(@Nullable List<DailyTipEntryWrapper> dailyTips) {
        if (!ObjectsCompat.equals(this.dailyTips, dailyTips)) {
            this.dailyTips = dailyTips;
            updateItems();
        }
    }

    public void setFeaturedDiscussions(@Nullable FeaturedDiscussions discussions) {
        if (!ObjectsCompat.equals(featuredDiscussions, discussions)) {
            this.featuredDiscussions = discussions;
            updateItems();
        }
    }

    public void setGroupStatus(@Nullable GroupStatus groupStatus) {
        if (!ObjectsCompat.equals(mGroupStatus, groupStatus)) {
            this.mGroupStatus = groupStatus;
            updateItems();
        }
    }

    public void setNativeAds(@Nullable List<PregnancyFeed.DFPAdEntry> entries) {

        // Skips equal lists. Otherwise it clears the slots at adsPositions and places entries by
        // sort order. Banners are not refilled here.
        if (ObjectsCompat.equals(nativeAds, entries)) {
            return;
        }
        nativeAds = entries;

        clearSlots(adSlots, adsPositions);
        if (entries != null) {
            fillNativeSlots(entries, adSlots);
        }
        updateItems();
    }

    public void setPersonalizationState(@NonNull PersonalizationState personalizationState) {
        if (!ObjectsCompat.equals(this.personalizationState, personalizationState)) {
            this.personalizationState = personalizationState;
            updateItems();
        }
    }

    public void setPregnancyWeek(long pregnancyStart, int selectedWeek) {
        // Changing the start or the selected week clears all week-dependent content, so callers
        // must load content for the new week afterwards. babySizeInfo, videoStatus,
        // testsScreenings, recentlyViewed and the ad lists keep their values.
        if (this.pregnancyStart != pregnancyStart || this.selectedWeek != selectedWeek) {
            final PregnancyController pc = new PregnancyController(pregnancyStart);
            this.pregnancyStart = pregnancyStart;
            this.selectedWeek = selectedWeek;
            this.trimester = PregnancyController.getPregnancyTrimester(selectedWeek);
            this.pregnancyWeek = pc.getPregnancyWeek();
            this.videos = null;
            this.weekSummary = null;
            dailyReads.clear();
            dailyReadsTwinsList.clear();
            dailyTips = null;
            recommendedArticle = null;
            recommendedProductAds = null;
            dailyReadsFirstLoad = true;
            surveyId = -1L;
            survey = null;
            surveyQuestion = null;
            surveyQuestionState = null;
            promo = null;
            updateItems();
            // Set after the rebuild, because only the daily tip holder reads it, at bind time.
            todayMillis = DateTrimmer.getInstance().trimToDay(System.currentTimeMillis());
        }
    }

    public void setPregnancyWeekVideos(@Nullable List<PregnancyFeed.VideoEntry> videos) {
        if (!ObjectsCompat.equals(this.videos, videos)) {
            this.videos = videos;
            updateItems();
        }
    }

    public void setPregnancyWeekVideosStatus(@Nullable VideoStatus status) {
        // Updates only the carousel in place with the 0x1C0DE payload, without rebuilding the
        // list. videoStatus is not part of the videos block value.
        if (!ObjectsCompat.equals(this.videoStatus, status)) {
            videoStatus = status;
            final int pos = getItemPosition(1);
            if (pos != -1) {
                notifyItemChanged(pos, 0x1C0DE);
            }
        }
    }

    public void setPromo(@Nullable LinkListWidget promo) {
        if (!ObjectsCompat.equals(this.promo, promo)) {
            this.promo = promo;
            updateItems();
        }
    }

    public void setRecentlyViewed(List<ShallowEntry> entries) {
        // Compares the incoming list with the current contents. A null list empties it.
        if (!ObjectsCompat.equals(entries, recentlyViewed)) {
            recentlyViewed.clear();
            if (entries != null) {
                recentlyViewed.addAll(entries);
            }
            updateItems();
        }
    }

    public void setRecommendedProductAds(@Nullable List<PregnancyFeed.DFPAdEntry> ads) {
        // Builds an array with one element per ad slot, indexed by each ad's sort order, and drops
        // orders past the end. Arrays.equals compares elements with equals, so a list with the
        // same ads causes no rebuild.
        final int adSlotsCount = getAdSlotCounts().length;
        PregnancyFeed.AbstractAdEntry[] adEntries = new PregnancyFeed.AbstractAdEntry[adSlotsCount];
        if (ads != null) {
            for (PregnancyFeed.Entry entry : ads) {
                int sortOrder = entry.getSortOrder();
                if (adSlotsCount > sortOrder) {
                    adEntries[sortOrder] = (PregnancyFeed.AbstractAdEntry) entry;
                }
            }
        }
        if (!Arrays.equals(adEntries, recommendedProductAds)) {
            recommendedProductAds = adEntries;
            updateItems();
        }
    }

    public boolean setRecommendedProducts(
            @Nullable NativeArticle recommendedProducts,
            @Nullable RecommendedProductsShoppingLinksModule recommendedProductsModule) {
        // Only an article of different identity counts as a change, so a new module with the same
        // article is ignored. Returns whether the list was rebuilt.
        if (recommendedArticle != recommendedProducts) {
            recommendedArticle = recommendedProducts;
            hasRecommendedProducts = recommendedProducts != null;
            this.recommendedProductsModule = recommendedProductsModule;
            updateItems();
            return true;
        }
        return false;
    }
    public void setSurveyQuestion(
            long questionId,
            @Nullable Survey survey,
            @Nullable Question question,
            @Nullable QuestionState state) {
        // Each part is compared by identity, and any difference rebuilds.
        if (this.surveyId != questionId
                || this.survey != survey
                || this.surveyQuestion != question
                || this.surveyQuestionState != state) {
            this.surveyId = questionId;
            this.survey = survey;
            this.surveyQuestion = question;
            this.surveyQuestionState = state;
            updateItems();
        }
    }

    public void setWeekSummary(@Nullable PregnancyWeekSummary weekSummary) {
        boolean hasUpdates = false;
        // A new summary replaces the symptoms. A second null in a row clears symptoms and
        // recommended products and asks for a tracker reset. The first call after a week change
        // also clears dailyReadsFirstLoad, so the tracker gets a rebuild even when nothing else
        // changed.
        if (this.weekSummary != weekSummary) {
            hasUpdates = true;
            this.weekSummary = weekSummary;
            this.symptoms = weekSummary != null ? weekSummary.getSymptoms() : null;
        } else if (weekSummary == null) {
            symptoms = null;
            hasRecommendedProducts = false;
            trackerNeedsReset = true;
            hasUpdates = true;
        }
        if (dailyReadsFirstLoad) {
            dailyReadsFirstLoad = false;
            hasUpdates = true;
        }
        if (hasUpdates) {
            updateItems();
        }
    }

    public final void updateItems() {
        // Java evaluates arguments left to right, so the old list is captured before the field is
        // replaced by the new one. Reordering these arguments would pass the new list twice.
        dispatchUpdates(
                dataBlocks == null ? Collections.emptyList() : dataBlocks,
                dataBlocks = buildBlocks());
    }

    public void updatePregnancyTracker() {
        // Payload 0 is not the reset marker, so the payload bind resets the tracker only if
        // trackerNeedsReset is already set. Otherwise the call goes on to the superclass.
        final int pos = getItemPosition(0);
        if (pos != -1) {
            notifyItemChanged(pos, 0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position,
                                 @NonNull List<Object> payloads) {
        // Handles the tracker reset and the video status payloads directly. All other cases go to
        // the superclass.
        switch (holder.getItemViewType()) {
            case 0: {
                // A reset binds the tracker and clears the flag, which finishes any reset that
                // resetPregnancyTracker or setWeekSummary asked for.
                if (trackerNeedsReset || payloads.contains(0xC0DE)) {
                    PregnancyTrackerViewHolder trackerVh =
                            (PregnancyTrackerViewHolder) holder;
                    trackerVh.resetAndBindView(selectedWeek, pregnancyStart,
                            weekSummary, babySizeInfo, dailyReadsFirstLoad, personalizationState);
                    trackerNeedsReset = false;
                    return;
                }
                // fall through
            }
            case 1 : {
                if (payloads.contains(0x1C0DE)) {
                    VideoCarouselViewHolder vh = (VideoCarouselViewHolder) holder;
                    vh.setVideoStatus(videoStatus);
                    return;
                }
                break;
            }
        }
        // Any type or payload not handled above is left to the superclass.
        super.onBindViewHolder(holder, position, payloads);
    }

    public final Object getData(int position) {
        // Returns the data held by the block at that position, for example the entry of an
        // EntryBlock.
        return dataBlocks.get(position).getData();
    }

    public int getItemPosition(int viewType) {
        // A linear scan that returns the first position with the given view type, or -1. Callers
        // use -1 to skip a notify when the module isn't shown.
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (viewType == getItemViewType(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return dataBlocks == null ? 0 : dataBlocks.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataBlocks.get(position).getItemViewType();
    }

    public final long stateHash() {
        // The tracker block's value mixes every input the tracker shows. A change in any of them,
        // including the reset and first-load flags, gives a different value.
        return ObjectsCompat.hash(
                weekSummary,
                pregnancyStart,
                babySizeInfo,
                trackerNeedsReset,
                dailyReadsFirstLoad,
                personalizationState);
    }

    /**
     * Walks the modules in order and counts, in entryCount, only the modules that added blocks.
     * When that count reaches adSlotCounts[adsCount], it inserts up to one ad before the next
     * module. For example, with counts {1, 2}, slots {null, ad} and four non-empty modules A to D,
     * the result is A, ad, B, C, D. The first insertion found the ad in slot 1, so the second
     * insertion had no slots left.
     */
    public final List<DataBlockItemComparable<?>> buildBlocks() {
        List<DataBlockItemComparable<?>> result = new ArrayList<>();
        final int[] adSlotCounts = getAdSlotCounts();
        final int lastAdSlot = adSlotCounts.length - 1;
        int entryCount = 0;
        int adsCount = 0;
        int prevAdsSlot = 0;
        for (String module : sectionNames) {
            if (TextUtils.isEmpty(module)) {
                Log.crashlytics("PregnancyModeModule",
                        "Empty module in: " + Arrays.toString(sectionNames));
                continue;
            }
            // Ad insertion happens before the module's blocks are counted, so ad blocks never add
            // to entryCount.
            if (matchesSlot(adSlotCounts, adsCount, entryCount)) {
                adsCount++;
                entryCount = 0;
                prevAdsSlot = addAdBlocks(result, prevAdsSlot, lastAdSlot) + 1;
            }
            // Takes a size snapshot, so an empty module such as one with no videos does not count
            // toward ad spacing.
            int count = result.size();
            switch (module) {
                case "Circles": {
                    result.add(new ViewTypeBlock(0, stateHash()));
                    break;
                }
                case "Timeline": {
                    result.add(new ViewTypeBlock(2, ObjectsCompat.hash(pregnancyStart, selectedWeek)));
                    break;
                }
                case "Daily_reads": {
                    addDailyReadsBlocks(result);
                    break;
                }
                case "Resources": {
                    result.add(new ViewTypeBlock(9, ObjectsCompat.hash(trimester)));
                    break;
                }
                case "Tests_and_screenings": {
                    if (!testsScreenings.isEmpty()) {
                        result.add(new ViewTypeBlock(12, 12L));
                        for (PregnancyFeed.Entry entry : testsScreenings) {
                            result.add(new EntryBlock(entry, 13));
                        }
                        result.add(new ViewTypeBlock(14, 14L));
                    }
                    break;
                }
                case "Videos_carousel": {
                    if (videos != null) {
                        result.add(new ViewTypeBlock(1, ObjectsCompat.hash(videos)));
                    }
                    break;
                }
                case "Report_birth_promo": {
                    // Depends on the pregnancy week from the start value, not on the selected
                    // week.
                    if (pregnancyWeek >= 30) {
                        result.add(new ViewTypeBlock(VIEW_TYPE_REPORT_BIRTH_CARD, 17L));
                    }
                    break;
                }
                case "Recently_viewed_carousel": {
                    if (!recentlyViewed.isEmpty()) {
                        result.add(new ViewTypeBlock(VIEW_TYPE_RECENTLY_VIEWED, ObjectsCompat.hash(recentlyViewed)));
                    }
                    break;
                }
                case "Symptoms": {
                    if (symptoms != null) {
                        result.add(new ViewTypeBlock(10, ObjectsCompat.hash(symptoms)));
                    }
                    break;
                }
                case "Promo_module": {
                    LinkListWidget promo = this.promo;
                    // Shown only when the selected week is the week computed from the start value.
                    if (promo != null && pregnancyWeek == selectedWeek) {
                        result.add(new ViewTypeBlock(20, ObjectsCompat.hash(promo)));
                    }
                    break;
                }
                case "Daily_tip": {
                    if (dailyTips != null && !dailyTips.isEmpty()) {
                        result.add(new ViewTypeBlock(18, ObjectsCompat.hash(dailyTips)));
                    }
                    break;
                }
                case "Recommended_products": {
                    if (hasRecommendedProducts) {
                        result.add(new ViewTypeBlock(11,
                                ObjectsCompat.hash(
                                        recommendedArticle, recommendedProductAds)));
                    }
                    break;
                }
                case "Bottom_navigation" : {
                    result.add(new ViewTypeBlock(VIEW_TYPE_BOTTOM_NAVIGATION, ObjectsCompat.hash(babySizeInfo, selectedWeek,
                            personalizationState)));
                    break;
                }
                case "Twin_content_feed" : {
                    addTwinsBlocks(result);
                    break;
                }
                case "Twin_community_discussions" : {
                    FeaturedDiscussions featuredDiscussions = this.featuredDiscussions;
                    if (featuredDiscussions != null) {
                        result.add(new ViewTypeBlock(22,
                                ObjectsCompat.hash(featuredDiscussions, mGroupStatus)));
                    }
                    break;
                }
                case "Survey": {
                    // survey must be non-null whenever surveyQuestion is, because survey.getId()
                    // is read here.
                    if (surveyQuestion != null) {
                        result.add(new ViewTypeBlock(19, ObjectsCompat.hash(surveyId,
                                survey.getId(), surveyQuestion,
                                surveyQuestionState)));
                    }
                    break;
                }
                default: {
                    Log.crashlytics("PregnancyModeModule",
                            "Unsupported module [" + module + "] in: " + Arrays.toString(sectionNames));
                    break;
                }
            }
            if (count != result.size()) {
                entryCount++;
            }
        }
        // A final check lets ads follow the last module when its count matches.
        if (matchesSlot(adSlotCounts, adsCount, entryCount)) {
            addAdBlocks(result, prevAdsSlot, lastAdSlot);
        }
        return result;
    }

    /**
     * Adds a header (type 3), one block per entry and a footer (type 4), and adds nothing when the
     * list is empty. The header's value is a hash of the whole list, so any change in the entries
     * changes it.
     */
    public final void addDailyReadsBlocks(@NonNull List<DataBlockItemComparable<?>> result) {
        if (!dailyReads.isEmpty()) {
            long dailyReadsBlockuid = ObjectsCompat.hash(dailyReads);
            result.add(new ViewTypeBlock(3, dailyReadsBlockuid));
            for (int i = 0; i < dailyReads.size(); i++) {
                PregnancyFeed.Entry dailyRead = dailyReads.get(i);
                int viewType;
                if (DailyReadsTestUtil.isEntryTestCondition(dailyReadsTest, i)) {
                    viewType = 6;
                } else {
                    viewType = 5;
                }
               if(dailyRead instanceof PregnancyFeed.ContentEntry) {

                   // video articles get the video view types
                   int articleTag = ((PregnancyFeed.ContentEntry) dailyRead).getArticleContentType();
                   // Content entries with this content type get the video types 7 or 8 in place of
                   // 5 or 6.
                   if (articleTag == 131073) {
                       if (DailyReadsTestUtil.isVideoTestCondition(dailyReadsTest, i)) {
                           viewType = 7;
                       } else {
                           viewType = 8;
                       }
                   }
               }
                result.add(new EntryBlock(dailyRead, viewType));
            }
            result.add(new ViewTypeBlock(4, 4L));
        }
    }

    /**
     * Adds a header (type 23), the shown twin entries (type 24) and a footer (type 25). The header
     * value is a hash of the list.
     */
    public final void addTwinsBlocks(@NonNull List<DataBlockItemComparable<?>> result) {
        if (!dailyReadsTwinsList.isEmpty()) {
            long twinsDailyReadsBlockuid = ObjectsCompat.hash(dailyReadsTwinsList);
            result.add(new ViewTypeBlock(23, twinsDailyReadsBlockuid));
            for (int i = 0; i < dailyReadsTwinsList.size(); i++) {
                PregnancyFeed.Entry dailyRead = dailyReadsTwinsList.get(i);
                int viewType = 24;
                result.add(new EntryBlock(dailyRead, viewType));
            }
            result.add(new ViewTypeBlock(25, 25L));
        }
    }

    /**
     * Sorts a copy with entryComparator and keeps the first two. For example, with orders 3, 1 and
     * 2 and no viewed entries, the entries with orders 1 and 2 remain. The list is rebuilt only
     * when the result differs from what is shown.
     */
    public final void updateTwinsEntries(
            @NonNull List<PregnancyFeed.Entry> entries) {
        boolean needsUpdate;
        final int maxCount = 2;
        final int count = entries.size();
        twinsTrimmed = count > maxCount;
        List<PregnancyFeed.Entry> update = new ArrayList<>(entries);
        Collections.sort(update, entryComparator);
        if (twinsTrimmed) {
            List<PregnancyFeed.Entry> toRemove = update.subList(maxCount, update.size());
            // Clearing the subList view removes those elements from update itself.
            toRemove.clear();
        }
        if (!dailyReadsTwinsList.equals(update)) {
            dailyReadsTwinsList.clear();
            dailyReadsTwinsList.addAll(update);
            needsUpdate = true;
        } else {
            needsUpdate = false;
        }
        if (needsUpdate) {
            updateItems();
        }
    }

    @NonNull
    public List<ShallowEntry> getRecentlyViewed() {
        return recentlyViewed;
    }

    /**
     * Scans slots from prevAdsSlot, bounded by both lastAdSlot and the slot array. At the first
     * non-null slot it adds one ad block, unless the slot holds PLACEHOLDER, and returns that
     * index. If every slot is empty it returns maxSlot, so buildBlocks, which adds 1, moves past
     * the end.
     */
    public final int addAdBlocks(List<DataBlockItemComparable<?>> dataBlocks,
                                 int prevAdsSlot,
                                 int lastAdSlot) {
        int maxSlot = Math.min(lastAdSlot, adSlots.length - 1);

        for (int i = prevAdsSlot;
             i <= maxSlot;
             i++) {
            Object adEntry = adSlots[i];
            if (adEntry != null) {
                if (adEntry != PLACEHOLDER) {

                    if(adEntry instanceof PregnancyFeed.AbstractAdEntry) {

                        PregnancyFeed.AbstractAdEntry en = (PregnancyFeed.AbstractAdEntry) adEntry;
                        boolean displayCoverImage = AdUtils.shouldDisplayCoverImage(nativeAdStrategy, en);
                        // The view type depends on the ad, the strategy's layout type and whether
                        // a cover image is shown. onCreateViewHolder's default branch later
                        // recognises it through NativeAdFactory.
                        int viewType = NativeAdFactory.getViewType(en, nativeAdStrategy.getLayoutType(), displayCoverImage);
                        dataBlocks.add(new AdsDataBlock(en, viewType));
                    }else if(adEntry instanceof BannerAdRequest){
                        dataBlocks.add(new AdsDataBlock((BannerAdRequest) adEntry, 21));
                    }
                }
                return i;
            }
        }
        return maxSlot;
    }

    public void setCallback(WeekByWeekBuilder.Callback callback) {
        // Wraps the callback so ad closes and card expansions reach the adapter. Holders already
        // created keep the value they were given.
        this.callback = new AdapterCallback(callback);
    }

    @NonNull
    public final int[] getAdSlotCounts() {
        return adSlotCounts;
    }

    @NonNull
    public final View inflateWrapper(@NonNull ViewGroup container,
                                     @LayoutRes int layoutWrapper,
                                     @LayoutRes int layout) {
        // Inflates layout inside layoutWrapper's view with id wrapper.
        return UIUtils.inflateWrapped(inflater, container, layoutWrapper, R.id.wrapper, layout);
    }

    public final boolean matchesSlot(int[] adSlotCounts,
                                     int slotIdx,
                                     int entryCount) {
        // Also returns false once every insertion is used, which stops further ads.
        return slotIdx < adSlotCounts.length &&
                entryCount == adSlotCounts[slotIdx];
    }

    public void setJoinGroupClickListener(@NonNull EntryClickListener2<Group> joinGroupClickListener) {
        // Read only when the featured discussions holder is created, so it must be set before that
        // holder is created.
        this.joinGroupClickListener = joinGroupClickListener;
    }

    @Nullable
    public Survey getSurvey() {
        return survey;
    }

    public final DataBlock getDataBlock(int position) {
        // Position must be inside the current list. Ad binds cast the result to AdsDataBlock.
        return dataBlocks.get(position);
    }
}
