/*
 * Feeds a RecyclerView with a flat list of blocks built from a native article: an optional promo
 * card, an optional feed promo, one group of blocks per topic section, an end cap, a featured
 * discussions carousel and ads spliced in between. Most setters store their input only when it
 * changed and then call refreshItems, which rebuilds the whole list with buildBlocks and passes
 * the old and new lists to dispatchUpdates. Ads live in the shared adSlots array. The native and
 * banner setters fill it, and insertAds consumes it in order, placing an ad each time the count of
 * card-ending blocks matches adPositionTemplate. View types are plain integers shared by
 * onCreateViewHolder, onBindViewHolder, the block builders and isAdSlotItem, so changing a type
 * means changing it in each of them.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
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
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.PromoModule;
import com.zennezo.content.model.articles.TopicSection;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.promomodule.FeedPromoViewHolder;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilderCallbackWrapper;
import com.zennezo.ui.adapter.viewholder.DailyReadsFooterViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.EndCapViewHolder;
import com.zennezo.ui.adapter.viewholder.Expandable;
import com.zennezo.ui.adapter.viewholder.TTCFeaturedDiscussionsViewHolder;
import com.zennezo.ui.adapter.viewholder.TTCFeaturedPromoViewHolder;
import com.zennezo.ui.adapter.viewholder.TTCFeedItemViewHolder;
import com.zennezo.ui.adapter.viewholder.TTCFeedVideoItemViewHolder;
import com.zennezo.ui.adapter.viewholder.TTCGlossaryCardViewHolder;
import com.zennezo.ui.adapter.viewholder.TTCResourcesViewHolder;
import com.zennezo.ui.animation.MyPregnancyFeedItemAnimator;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.PromoUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TryingToConceiveAdapter
        extends DiffUtilsAdapter<RecyclerView.ViewHolder> {
    // Marks the slot of a closed ad
    public static final Object placeholder = new Object();

    /**
     * View type of the closing card that shows the article description; it is also one of the
     * block types counted by isAdSlotItem.
     */
    public static final int VIEW_TYPE_END_CAP = 11;

    @NonNull
    public final Context context;
    @NonNull
    public final LayoutInflater inflater;
    @NonNull
    public final MyPregnancyFeedItemAnimator itemAnimator;
    /**
     * Expansion state per section index, filled lazily by getAdapterState; every item that is not
     * wrapped in a SectionBlock shares the entry under key -1.
     */
    public final SparseArray<MyPregnancyAdapterState> expandStates;
    public final NativeAdStrategy nativeAdStrategy;
    @NonNull
    public final int[] adPositionTemplate;
    public final BannerAdsViewHolder.StatePool statePool;
    @NonNull
    public final Map<String, PregnancyFeed.VideoEntry> resolvedVideos;
    @NonNull
    public final ViewLifecycleProvider lifecycleProvider;
    /**
     * Stored by setAdsPositions and read only by clearSlots, which nulls adSlots at the indexes it
     * lists.
     */
    public int[] adPositions;
    /**
     * One slot per template entry, holding a DFPAdEntry, a BannerAdRequest, the placeholder for a
     * closed ad, or null; insertAds walks it from index 0 upward.
     */
    public final Object[] adSlots;
    // TTC Data
    @Nullable
    public NativeArticle article;
    @Nullable
    public Spannable[] sectionTitles;
    /**
     * sectionTypes, anchorLinks and sectionData are parallel arrays with one entry per topic
     * section, rebuilt together in setArticle; sectionTitles is indexed the same way.
     */
    @NonNull
    public int[] sectionTypes;
    @NonNull
    public String[] anchorLinks;
    @NonNull
    public Object[] sectionData;
    // Promo Module
    @DrawableRes
    public int cardBackground;
    public PromoModule promoModule;
    // Featured Discussions
    @Nullable
    public FeaturedDiscussions featuredDiscussions;
    @Nullable
    public GroupStatus groupStatus;
    public EntryClickListener2<Group> joinGroupListener;
    @Nullable
    public LinkListWidget feedPromo;
    /**
     * Holds the AdapterCallback wrapper rather than the caller's callback, so close and expand
     * events from view holders update the adapter before they are forwarded.
     */
    @NonNull
    public WeekByWeekBuilder.Callback callback;
    // Ads Data
    public List<PregnancyFeed.DFPAdEntry> nativeAds;
    public List<BannerAdRequest> bannerAds;
    // Adapter data
    @Nullable
    public List<DataBlockItemComparable<?>> items;

    /**
     * adSlots is sized to the template length, so the slot count is fixed for the life of the
     * adapter, and the lists start as empty arrays so buildBlocks can loop over them before any
     * article is set.
     */
    public TryingToConceiveAdapter(@NonNull Context context,
            @NonNull int[] adPositionTemplate,
            @NonNull ViewLifecycleProvider lifecycleProvider,
            @NonNull SparseArray<MyPregnancyAdapterState> expandStates,
            @NonNull MyPregnancyFeedItemAnimator itemAnimator,
            @NonNull NativeAdStrategy nativeAdStrategy,
            @NonNull WeekByWeekBuilder.Callback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lifecycleProvider = lifecycleProvider;
        this.sectionTypes = new int[0];
        this.anchorLinks = new String[0];
        this.sectionData = new Object[0];
        this.expandStates = expandStates;
        this.itemAnimator = itemAnimator;
        this.callback = new AdapterCallback(callback);
        this.resolvedVideos = new HashMap<>();
        this.adPositionTemplate = adPositionTemplate;
        this.adSlots = new Object[adPositionTemplate.length];
        this.nativeAdStrategy = nativeAdStrategy;
        this.statePool = BannerAdsViewHolder.StatePool.getInstance(lifecycleProvider);
    }

    public void setFeaturedDiscussions(@Nullable FeaturedDiscussions featuredDiscussions) {
        if (!ObjectsCompat.equals(this.featuredDiscussions, featuredDiscussions)) {
            this.featuredDiscussions = featuredDiscussions;
            refreshItems();
        }
    }

    public void setGroupStatus(@Nullable GroupStatus groupStatus) {
        if (!ObjectsCompat.equals(this.groupStatus, groupStatus)) {
            this.groupStatus = groupStatus;
            refreshItems();
        }
    }

    public void setFeedPromo(@Nullable LinkListWidget feedPromo) {
        if (!ObjectsCompat.equals(this.feedPromo, feedPromo)) {
            this.feedPromo = feedPromo;
            refreshItems();
        }
    }

    /**
     * Clears the slots listed in adPositions and then writes the native ads at their sort order.
     * Banner ads already in other slots stay in place.
     */
    public void setNativeAds(@Nullable List<PregnancyFeed.DFPAdEntry> nativeAds) {
        if (!ObjectsCompat.equals(this.nativeAds, nativeAds)) {
            this.nativeAds = nativeAds;
            clearSlots(adSlots, adPositions);
            if (nativeAds != null) {
                fillNativeAds(nativeAds, adSlots);
            }
            refreshItems();
        }
    }

    /**
     * Recycles the banner state pool before refilling, so banner state from the previous request
     * list is released before the new requests are placed from slot 0 upward.
     */
    public void setBannerNativeDesignAds(@Nullable List<BannerAdRequest> bannerAds) {
        if (!ObjectsCompat.equals(this.bannerAds, bannerAds)) {
            this.bannerAds = bannerAds;
            clearSlots(adSlots, adPositions);
            statePool.recycle();
            if (bannerAds != null) {
                fillBannerAds(bannerAds, adSlots);
            }
            refreshItems();
        }
    }

    /**
     * Map.put returns the previous value, so the list is rebuilt only when the stored entry for
     * this key actually changes; storing the same entry again is a no-op.
     */
    public void setResolvedVideo(@NonNull String videoLink,
            @Nullable PregnancyFeed.VideoEntry videoEntry) {
        if (!ObjectsCompat.equals(this.resolvedVideos.put(videoLink, videoEntry), videoEntry)) {
            refreshItems();
        }
    }

    /**
     * On a change, every slot is wiped. Native ads are then refilled by sort order, and banners
     * after them from slot 0, so a banner overwrites a native ad in the same slot. The list is
     * rebuilt only if something was cleared or refilled.
     */
    public void setAdsPositions(@NonNull int[] adPositions) {
        if (!Arrays.equals(this.adPositions, adPositions)) {
            this.adPositions = adPositions;
            boolean hasAds = false;
            for (Object adSlot : adSlots) {
                if (adSlot != null) {
                    hasAds = true;
                    break;
                }
            }
            boolean refresh = false;
            if (hasAds) {
                Arrays.fill(adSlots, null);
                refresh = true;
            }
            if (nativeAds != null) {
                fillNativeAds(nativeAds, adSlots);
                refresh = true;
            }
            if (bannerAds != null) {
                fillBannerAds(bannerAds, adSlots);
                refresh = true;
            }
            if (refresh) {
                refreshItems();
            }
        }
    }

    /**
     * Nulls adSlots at the index given by each of the first min(adSlots.length,
     * adPositions.length) entries of adPositions; every value used must be a valid slot index.
     */
    public static void clearSlots(@NonNull Object[] adSlots, int[] adPositions) {
        int size = Math.min(adSlots.length, adPositions.length);
        for (int i = 0; i < size; i++) {
            adSlots[adPositions[i]] = null;
        }
    }

    /**
     * Places banners in list order at slots 0, 1, 2 and so on, with no bounds check, so the list
     * must not be longer than adSlots.
     */
    public static void fillBannerAds(@NonNull List<BannerAdRequest> bannerAds, @NonNull Object[] adSlots) {
        int i = 0;
        for (BannerAdRequest adEntry : bannerAds) {
            adSlots[i++] = adEntry;
        }
    }

    /**
     * Each ad goes to the slot equal to its sort order. Ads whose order is at or beyond the slot
     * count are dropped, and a later ad with the same order replaces an earlier one.
     */
    public static void fillNativeAds(@NonNull List<PregnancyFeed.DFPAdEntry> nativeAds,
            @NonNull Object[] adSlots) {
        for (PregnancyFeed.DFPAdEntry adEntry : nativeAds) {
            int sortOrder = adEntry.getSortOrder();
            if (adSlots.length > sortOrder) {
                adSlots[sortOrder] = adEntry;
            }
        }
    }

    public void setJoinGroupClickListener(@NonNull EntryClickListener2<Group> listener) {
        joinGroupListener = listener;
    }

    /**
     * Passes the recycled view pool and view type 13, the banner native design card, to
     * BannerAdsViewHolder.configureRecyclerViewPool.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        BannerAdsViewHolder.configureRecyclerViewPool(
                recyclerView.getRecycledViewPool(),
                13);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case must match a type produced by the block builders. Any other type is accepted
        // only if NativeAdFactory recognises it as a native ad type, and otherwise creation
        // throws.
        switch (viewType) {
            // Promo Module
            case 0:
                return new TTCFeaturedPromoViewHolder(
                        inflater.inflate(
                                R.layout.view_featured_community_promo,
                                parent,
                                false),
                        callback);
            // Headers
            case 1:
                return new DailyReadsHeaderViewHolder(
                        inflateWrapper(
                                parent,
                                R.layout.view_entry2_card_header_wrapper,
                                R.layout.view_daily_reads_header),
                        callback);

            case 2:
                return new EmptyViewHolder(
                        inflater.inflate(
                                R.layout.view_daily_reads_header_empty,
                                parent,
                                false));

            case VIEW_TYPE_END_CAP:
                return new EndCapViewHolder(
                        inflater.inflate(
                                R.layout.view_healing_end_cap,
                                parent,
                                false));

            case 10:
                return new TTCFeaturedDiscussionsViewHolder(
                        inflater.inflate(
                                R.layout.view_featured_discussions_carousel,
                                parent,
                                false),
                        callback,
                        joinGroupListener);

            // Article entries, 6 is the last one of a section
            case 4:
            // Type 6 is the closing article of a card and gets the last-item wrapper. Type 4 gets
            // the plain item wrapper, and both inflate the same inner item layout.
            case 6:
                return new TTCFeedItemViewHolder(
                        inflateWrapper(
                                parent,
                                viewType != 4
                                        ? R.layout.view_entry2_card_last_item_wrapper
                                        : R.layout.view_entry2_card_item_wrapper,
                                R.layout.view_entry3_item),
                        "Inline_article",
                        callback);

            // Video entries, 7 is the last one of a section
            case 5:
            // Video rows follow the same rule as articles: 7 uses the last-item wrapper and 5 the
            // plain one.
            case 7:
                return new TTCFeedVideoItemViewHolder(
                        inflateWrapper(
                                parent,
                                viewType != 5
                                        ? R.layout.view_entry2_card_last_item_wrapper
                                        : R.layout.view_entry2_card_item_wrapper,
                                R.layout.view_entry4_video_item),
                        "Inline_article",
                        callback);

            case 8:
                return new TTCGlossaryCardViewHolder(
                        inflater.inflate(
                                R.layout.view_native_article_common_symptoms_card,
                                parent,
                                false),
                        callback, lifecycleProvider);

            case 9:
                return new TTCResourcesViewHolder(
                        inflater.inflate(
                                R.layout.view_sublanding_resources,
                                parent,
                                false),
                        callback);

            case 12: {
                return new FeedPromoViewHolder(
                        inflater.inflate(
                                R.layout.view_promo_module,
                                parent,
                                false),
                        callback,
                        lifecycleProvider
                );
            }

            // Footers
            case 3:
                return new DailyReadsFooterViewHolder(
                        inflater.inflate(R.layout.view_daily_reads_footer,
                                parent,
                                false),
                        callback);

            case 13: {
                return new BannerNativeDesignAdsViewHolder(inflater.inflate(
                        R.layout.view_banner_ad_fluid_native_design_card, parent, false),
                        lifecycleProvider);
            }

            default:
                // Native ad holders get the adapter callback as close listener, so closing an ad
                // reaches AdapterCallback.onCloseAd and frees its slot.
                if (NativeAdFactory.isNativeAdViewType(viewType)) {
                    NativeAdViewHolder holder = NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent);
                    holder.setOnCloseListener(callback);
                    MyPregnancyAdapter.updateAdViewMargins(holder);
                    return holder;
                }
                break;
        }
        throw new IllegalArgumentException("No view holder for type: " + viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof OnAttachListener)
            ((OnAttachListener) holder).onAttach();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof OnAttachListener)
            ((OnAttachListener) holder).onDetach();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Data comes from getBlockItem, which unwraps SectionBlock, so the casts below apply to
        // the inner block. Types 2 and 3 have nothing to bind.
        switch (holder.getItemViewType()) {
            // Promo Module
            case 0:
                ((TTCFeaturedPromoViewHolder) holder).bind(promoModule, cardBackground);
                break;

            // Headers
            case 1: {
                HeaderBlock<?> headerBlock = (HeaderBlock<?>) getBlockItem(position);
                String title = headerBlock.getTitle();
                CharSequence hashTitle = headerBlock.getDescription();
                ((DailyReadsHeaderViewHolder) holder).bindView(title, hashTitle);
                break;
            }
            case 10:
                ((TTCFeaturedDiscussionsViewHolder) holder).bind(featuredDiscussions, groupStatus);
                break;
            case VIEW_TYPE_END_CAP:
                ((EndCapViewHolder) holder).bindView(
                        ((HeaderBlock<?>) getBlockItem(position)).getTitle());
                break;

            case 9: {
                PopularResourcesBlock sectionBlock = (PopularResourcesBlock) getBlockItem(position);
                ((TTCResourcesViewHolder) holder).bind(sectionBlock.getData(), sectionBlock.getDescription());
                break;
            }

            case 12: {
                ((FeedPromoViewHolder) holder).bindView(feedPromo);
                break;
            }
            // Footer
            case 3:
            case 2:
                break;

            case 5:
            case 7: {
                TTCFeedVideoItemViewHolder entryViewHolder = (TTCFeedVideoItemViewHolder) holder;
                PregnancyFeed.Entry entry = (PregnancyFeed.Entry) getData(position);
                // getSectionIndexAt returns the section the entry block was wrapped with, and that
                // index picks the anchor link text passed as the section name.
                String sectionName = anchorLinks[getSectionIndexAt(position)];
                entryViewHolder.bindView(entry, sectionName);
                break;
            }

            case 4:
            case 6: {
                TTCFeedItemViewHolder entryViewHolder = (TTCFeedItemViewHolder) holder;
                PregnancyFeed.Entry entry = (PregnancyFeed.Entry) getData(position);
                String sectionName = anchorLinks[getSectionIndexAt(position)];
                entryViewHolder.bindView(entry, sectionName);
                break;
            }

            case 8: {
                TTCGlossaryCardViewHolder glossaryCardViewHolder = (TTCGlossaryCardViewHolder) holder;
                ListArticleBlock<?> entryBlock = (ListArticleBlock<?>) getBlockItem(position);
                PregnancyWeekSummary.ListArticle glossaryCardModule = entryBlock.getArticle();
                String title = glossaryCardModule.getTitle();
                CharSequence hashTitle = entryBlock.getDescription();
                // The glossary card's symptom state comes from the section's shared adapter state,
                // created on first use.
                MyPregnancyAdapterState adapterState = getAdapterState(position);
                String sectionName = entryBlock.getSectionName();
                glossaryCardViewHolder.bind(
                        inflater,
                        title,
                        hashTitle,
                        sectionName,
                        glossaryCardModule,
                        adapterState.getSymptomsState());
                break;
            }

            // ForAds
            case 13:
                BannerNativeDesignAdsViewHolder bannerNativeDesignAdsViewHolder = (BannerNativeDesignAdsViewHolder) holder;
                bannerNativeDesignAdsViewHolder.bindView(
                        (BannerAdRequest) ((AdsDataBlock<?>) getBlockItem(position)).get(),
                        statePool);
                break;

            // Native ad holders bind the ad entry stored in the AdsDataBlock by placeAdsFrom, and
            // any other unknown type throws.
            default: {
                if (NativeAdFactory.isNativeAdViewType(holder.getItemViewType())) {
                    PregnancyFeed.AbstractAdEntry entry = (PregnancyFeed.AbstractAdEntry) ((AdsDataBlock<?>) getBlockItem(position)).get();
                    NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                    nativeAdViewHolder.bindView(entry, nativeAdStrategy);
                } else {
                    throw new IllegalArgumentException("Not supported holder type: " + holder.getItemViewType());
                }
                break;
            }
        }

        // Runs after the type-specific bind, so expandable holders always reflect the stored state
        // for their section and view type, defaulting to collapsed, and the item animator is told
        // the same state.
        if (holder instanceof Expandable) {
            MyPregnancyAdapterState state = getAdapterState(position);
            boolean isExpanded = state.isExpanded(holder.getItemViewType(), false);
            itemAnimator.setExpanded(holder, isExpanded);
            ((Expandable) holder).setExpanded(isExpanded);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemViewType();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static boolean hasLink(@NonNull PregnancyFeed.Entry entry) {
        return !TextUtils.isEmpty(entry.getLink());
    }

    @Nullable
    public final NativeArticle getArticle() {
        return article;
    }

    /**
     * Articles are compared by reference, so passing the same instance again does nothing and
     * returns false. A new article clears the resolved videos, converts each topic section once
     * into its typed data, and rebuilds the list. An unknown section type throws before any arrays
     * are assigned. sectionTitles must have an entry for each section index, since addSection and
     * the other section builders read it by index.
     */
    public final boolean setArticle(@Nullable NativeArticle article,
            @Nullable Spannable[] sectionTitles) {
        boolean updated = article != this.article;
        if (updated) {
            this.article = article;
            this.sectionTitles = sectionTitles;
            this.resolvedVideos.clear();
            if (article != null) {
                TopicSection[] sections = article.getTopicSections();
                int size = sections.length;
                sectionTypes = new int[size];
                anchorLinks = new String[size];
                sectionData = new Object[size];
                for (int i = 0; i < size; i++) {
                    TopicSection section = sections[i];
                    int sectionType = EntryUtils.getSectionType(section);
                    String sectionName = section.getAnchorLinkText();
                    Object o;
                    switch (sectionType) {
                        case 0:
                            // Type 0 sections become a list of feed entries, type 1 a symptom list
                            // article and type 2 popular resources; getSectionData is later cast
                            // back to these exact types.
                            o = EntryUtils.asPregnancyEntries(section);
                            break;
                        case 1:
                            o = EntryUtils.toSymptom(section);
                            break;

                        case 2:
                            o = EntryUtils.toResources(section);
                            break;

                        default:
                            throw new UnsupportedOperationException("Unsupported section type: " + sectionType);
                    }


                    sectionTypes[i] = sectionType;
                    anchorLinks[i] = sectionName;
                    sectionData[i] = o;
                }
            } else {
                sectionTypes = new int[0];
                anchorLinks = new String[0];
                sectionData = new Object[0];
            }
            refreshItems();
        }
        return updated;
    }

    public final Object getData(int position) {
        return items.get(position).getData();
    }

    /**
     * Returns the block itself, or the block inside it when it is a SectionBlock, so callers can
     * cast to HeaderBlock, ListArticleBlock and the other inner types.
     */
    public final DataBlockItemComparable<?> getBlockItem(int position) {
        DataBlockItemComparable<?> item = items.get(position);
        return item instanceof SectionBlock ? ((SectionBlock<?>) item).getWrappedItem() : item;
    }

    /**
     * Returns -1 for positions outside the list and for items not wrapped in a SectionBlock, such
     * as the promo cards, the empty header, resources sections, the end cap and ads.
     */
    public final int getSectionIndexAt(int position) {
        if (position >= 0 && position < items.size()) {
            DataBlockItemComparable<?> item = items.get(position);
            if (item instanceof SectionBlock) {
                return ((SectionBlock<?>) item).getSectionIndex();
            }
        }
        return -1;
    }

    public final int getSectionIdx(@NonNull RecyclerView.ViewHolder viewHolder) {
        return getSectionIndexAt(viewHolder.getBindingAdapterPosition());
    }

    /**
     * Items in the same section share one state object, so expanding one card in a section is
     * stored for all of that section's items.
     */
    @NonNull
    public final MyPregnancyAdapterState getAdapterState(int position) {
        if (position == RecyclerView.NO_POSITION)
            throw new IllegalArgumentException("Invalid position = " + position);
        int sectionPosition = getSectionIndexAt(position);
        MyPregnancyAdapterState adapterState = expandStates.get(sectionPosition);
        if (adapterState == null) {
            adapterState = new MyPregnancyAdapterState();
            expandStates.put(sectionPosition, adapterState);
        }
        return adapterState;
    }

    /**
     * Always rebuilds the full block list; the previous list, or an empty one on the first call,
     * is kept only to compute the updates.
     */
    public final void refreshItems() {
        List<DataBlockItemComparable<?>> oldItems = items != null ? items : Collections.emptyList();
        List<DataBlockItemComparable<?>> newItems = buildBlocks();
        items = newItems;
        dispatchUpdates(oldItems, newItems);
    }

    /**
     * Article-dependent blocks come first, in order: promo card, feed promo, sections, end cap.
     * The featured discussions carousel is then inserted among them, and ads are added last so
     * that they count the carousel and every other card end.
     */
    public final List<DataBlockItemComparable<?>> buildBlocks() {
        List<DataBlockItemComparable<?>> blocks = new ArrayList<>();
        NativeArticle a = article;
        if (a != null) {
            // Show promo Module
            PromoModule[] modules = a.getPromoModules();
            // Calling consumeAppLaunch here means every rebuild that has promo modules records a
            // launch before the count is read. The count then selects both the background and
            // which module is shown.
            if (modules != null && modules.length > 0) {
                PromoUtils.consumeAppLaunch(context, 1);
                int appLaunchCount = PromoUtils.getAppLaunchesCount(context, 1);
                cardBackground = PromoUtils.getCardBackground(appLaunchCount);
                int index = PromoUtils.getModuleIndex(appLaunchCount, modules.length);
                promoModule = modules[index];
                blocks.add(new ViewTypeBlock<>(
                        0,
                        ObjectsCompat.hash(promoModule, cardBackground)));
            }

            //Show feed promo
            addFeedPromoBlock(blocks);

            // Sections

            for (int i = 0; i < sectionTypes.length; i++) {
                switch (sectionTypes[i]) {
                    case 1: {
                        addListArticleSection(blocks, i);
                        break;
                    }
                    case 0: {
                        addSection(blocks, i);
                        break;
                    }
                    case 2: {
                        addPopularResourcesSection(blocks, i);
                        break;
                    }
                    default:
                        throw new UnsupportedOperationException("Unsupported section type: " + sectionTypes[i]);
                }
            }

            // End cap
            String title = a.getDescription();
            // The end cap is a HeaderBlock with section index 0 but is not wrapped in a
            // SectionBlock, so getSectionIndexAt still reports -1 for it.
            blocks.add(new HeaderBlock<>(
                    VIEW_TYPE_END_CAP,
                    title,
                    0,
                    ObjectsCompat.hash(title)));
        }
        addFeaturedDiscussionsBlock(blocks);
        insertAds(blocks);
        return blocks;
    }

    /**
     * Emits a header, then at most a run of shown entries. It stops at the second entry with its
     * own link, adding a footer block after it, or at the input's final entry, which becomes a
     * closing item of type 6 or 7. For example, with entries [A linked, B unlinked, C linked, D
     * linked], A is added as 4, B is skipped, and C is added as 4 with a footer of type 3. D is
     * never shown.
     */
    public final void addSection(@NonNull List<DataBlockItemComparable<?>> blocks, int index) {
        TopicSection topicSection = getArticle().getTopicSections()[index];
        List<PregnancyFeed.Entry> entries = getSectionData(index);

        String sectionTitle = topicSection.getTitle();
        Spannable attrSectionTitle = sectionTitles[index];
        // When both the plain and the styled title are empty, a bare empty header of type 2 with
        // fixed id 2 is added outside any SectionBlock.
        if (TextUtils.isEmpty(sectionTitle)
                && TextUtils.isEmpty(attrSectionTitle)) {
            blocks.add(new ViewTypeBlock<>(2, 2L));
        } else {
            HeaderBlock<?> headerBlock = new HeaderBlock<>(1, sectionTitle, attrSectionTitle, index, ObjectsCompat.hash(sectionTitle));
            blocks.add(new SectionBlock<>(index, headerBlock));
        }

        int size = entries.size();
        int counter = 0;
        int linkedCount = 0;
        for (int i = 0; i < size; i++) {
            PregnancyFeed.Entry entry = entries.get(i);
            // counter counts every input entry, shown or not, so last means the input list is
            // exhausted and not that this is the last shown entry.
            counter++;
            boolean show = hasLink(entry);
            boolean allowEmptyLink = !show;
            // Do not add entries without links
            // Check if linked video is fetched.
            if (!show && entry instanceof PregnancyFeed.ContentEntry) {
                PregnancyFeed.ContentEntry contentEntry = (PregnancyFeed.ContentEntry) entry;
                if (contentEntry.getArticleContentType() == 131073
                        && contentEntry.getVideo() != null) {
                    entry = resolvedVideos.get(contentEntry.getVideo().getId());
                    if (entry != null && hasLink(entry)) {
                        show = true;
                    }
                }
            }
            if (show) {
                int viewType;
                // Rows for content type 131073 and for resolved VideoEntry objects use the video
                // layout (5); all others use the article layout (4).
                if ((entry instanceof PregnancyFeed.ContentEntry
                        && ((PregnancyFeed.ContentEntry) entry).getArticleContentType() == 131073)
                        || (entry instanceof PregnancyFeed.VideoEntry)) {
                    viewType = 5;
                } else {
                    viewType = 4;
                }
                // Only entries with their own link count towards the limit of two
                if (!allowEmptyLink) {
                    linkedCount++;
                }
                boolean last = counter >= size;
                // For example, with [A linked, B unlinked video that resolves], A is added as 4
                // with linkedCount 1. B is shown but not counted, and since it is last it becomes
                // type 7 with no footer.
                if (linkedCount >= 2 || last) {
                    boolean footer = false;
                    if (last) {
                        if (viewType == 4) {
                            viewType = 6;
                        } else if (viewType == 5) {
                            viewType = 7;
                        }
                    } else {
                        footer = true;
                    }
                    EntryBlock entryBlock = new EntryBlock(entry, viewType);
                    blocks.add(new SectionBlock<>(index, entryBlock));
                    if (footer) {
                        blocks.add(
                                new SectionBlock<>(
                                        index,
                                        new ViewTypeBlock<>(
                                                3,
                                                index)));
                    }
                    return;
                }
                EntryBlock entryBlock = new EntryBlock(entry, viewType);
                blocks.add(new SectionBlock<>(index, entryBlock));
            }
        }
        // Entries after the last shown one were all skipped, so the last shown one closes the card.
        int lastBlockIndex = blocks.size() - 1;
        DataBlockItemComparable<?> lastBlock = blocks.get(lastBlockIndex);
        int lastType = lastBlock.getItemViewType();
        if (lastBlock instanceof SectionBlock && (lastType == 4 || lastType == 5)) {
            blocks.set(lastBlockIndex, new SectionBlock<>(index,
                    new EntryBlock((PregnancyFeed.Entry) lastBlock.getData(), lastType == 4 ? 6 : 7)));
        }

    }

    /**
     * Scans slots from nextSlot to the last slot for the first non-null one and inserts its ad
     * through the iterator, directly after the item just visited. Returns that slot's index, or
     * the last slot when all are empty, so the caller's nextSlot moves past every slot already
     * used. A placeholder still returns its index, so a closed ad keeps its group empty instead of
     * pulling the next ad forward.
     */
    public final int placeAdsFrom(ListIterator<DataBlockItemComparable<?>> iterator,
            AdPositionState slotState) {

        final int lastSlot = Math.min(slotState.lastSlot, adSlots.length - 1);
        for (int i = slotState.nextSlot; i <= lastSlot; ++i) {
            Object slot = adSlots[i];
            if (slot != null) {
                // A closed ad keeps its slot but shows nothing
                if (slot != placeholder) {
                    if (slot instanceof PregnancyFeed.AbstractAdEntry) {
                        PregnancyFeed.AbstractAdEntry entry = (PregnancyFeed.AbstractAdEntry) slot;
                        boolean isSticker = AdUtils.shouldDisplayCoverImage(nativeAdStrategy, entry);
                        iterator.add(new AdsDataBlock<>(entry, NativeAdFactory.getViewType(entry, nativeAdStrategy.getLayoutType(), isSticker)));
                    } else if (slot instanceof BannerAdRequest) {
                        iterator.add(new AdsDataBlock<>((BannerAdRequest) slot, 13));
                    }
                }
                return i;
            }
        }
        return lastSlot;
    }

    /**
     * For example, with template {0, 2}, itemCount 0 matches the first entry, so an ad goes before
     * the first block. After two counted blocks the second entry matches and the next non-empty
     * slot's ad follows the second block, after which groupIndex equals the template length and no
     * more ads are placed.
     */
    public final void insertAds(List<DataBlockItemComparable<?>> allBlocks) {
        AdPositionState slotState = new AdPositionState(adPositionTemplate);
        ListIterator<DataBlockItemComparable<?>> iterator = allBlocks.listIterator();
        // This check runs before the loop so that a template starting with 0 can put an ad at the
        // very top.
        if (isAdPosition(slotState)) {
            ++slotState.groupIndex;
            slotState.itemCount = 0;
            slotState.nextSlot = placeAdsFrom(iterator, slotState) + 1; // Select next slot
        }
        while (iterator.hasNext()) {
            DataBlockItemComparable<?> item = iterator.next();
            if (isAdSlotItem(item)) {
                ++slotState.itemCount;
                if (isAdPosition(slotState)) {
                    ++slotState.groupIndex;
                    slotState.itemCount = 0;
                    slotState.nextSlot = placeAdsFrom(iterator, slotState) + 1; // Select next slot
                }
            }
        }
    }

    /**
     * False once every template entry has been used, so ads stop after the last group even if
     * slots remain.
     */
    public final boolean isAdPosition(AdPositionState slotState) {
        return slotState.groupIndex < slotState.positions.length
                && slotState.itemCount == slotState.positions[slotState.groupIndex];
    }

    /**
     * Only blocks that end a card are counted: promo cards, section footers, closing entries,
     * glossary and resources cards, the carousel and the end cap. Headers, non-closing entries and
     * ads are never counted.
     */
    public final boolean isAdSlotItem(DataBlockItemComparable<?> item) {
        switch (item.getItemViewType()) {
            case 0:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case VIEW_TYPE_END_CAP:
            case 12: {
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Rebuilds the list only when the ad was found in a slot.
     */
    public final void removeAd(Object ad) {
        if (consumeSlot(adSlots, ad)) {
            refreshItems();
        }
    }

    /**
     * Matches by identity and replaces only the first matching slot with the placeholder, so the
     * slot stays occupied and the ads after it keep their positions.
     */
    public static boolean consumeSlot(Object[] adSlots, Object slot) {
        boolean res = false;
        for (int i = 0; i < adSlots.length; i++) {
            if (adSlots[i] == slot) {
                adSlots[i] = placeholder;
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Inserts the carousel after the run of promo cards and after the first card end among footer,
     * closing article, closing video, glossary and resources. If none of those exists, it goes
     * after the last promo card seen, or at index 0. Its id combines the article, the discussions
     * and the group status.
     */
    public final void addFeaturedDiscussionsBlock(List<DataBlockItemComparable<?>> blocks) {
        if ((featuredDiscussions != null) && featuredDiscussions.hasItems()) {
            int lastIndex = 0;
            ListIterator<DataBlockItemComparable<?>> iterator = blocks.listIterator();

            // Place the carousel after the promo module and the end of the first section
            while (iterator.hasNext()) {
                DataBlockItemComparable<?> item = iterator.next();
                int viewType = item.getItemViewType();
                if (viewType == 0) {
                    lastIndex = iterator.nextIndex();
                    continue;
                }
                if (viewType == 3 || viewType == 6 || viewType == 7 || viewType == 8
                        || viewType == 9) {
                    lastIndex = iterator.nextIndex();
                    break;
                }
            }

            blocks.add(lastIndex, new ViewTypeBlock<>(10, ObjectsCompat.hash(article, featuredDiscussions, groupStatus)));
        }
    }

    /**
     * The id is derived from the promo's hash, so a different promo with the same hash keeps the
     * same block id.
     */
    public final void addFeedPromoBlock(List<DataBlockItemComparable<?>> blocks) {
        if (feedPromo != null) {
            blocks.add(new ViewTypeBlock<>(12, ObjectsCompat.hash(feedPromo)));
        }

    }

    /**
     * The whole symptom list becomes one glossary card of type 8, wrapped with its section index
     * so its expansion state is kept per section.
     */
    public final void addListArticleSection(@NonNull List<DataBlockItemComparable<?>> blocks, int index) {
        PregnancyWeekSummary.ListArticle symptom = getSectionData(index);
        String sectionName = anchorLinks[index];
        blocks.add(new SectionBlock<>(index, new ListArticleBlock<>(8, index, symptom, sectionTitles[index], sectionName)));
    }

    /**
     * Resources blocks are added without a SectionBlock, so their expansion state falls under key
     * -1.
     */
    public final void addPopularResourcesSection(List<DataBlockItemComparable<?>> blocks, int index) {
        PopularResources section = getSectionData(index);
        Spannable attrSectionTitle = sectionTitles[index];
        blocks.add(new PopularResourcesBlock(section, attrSectionTitle, 9));
    }

    /**
     * Unchecked: the caller picks T and it must match the type setArticle stored for that section,
     * or the cast fails where the value is used.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getSectionData(int index) {
        return (T) sectionData[index];
    }

    /**
     * Passes the outer layout, the R.id.wrapper container id and the inner layout to
     * UIUtils.inflateWrapped, so the card chrome can vary while the item content stays the same.
     */
    @NonNull
    public final View inflateWrapper(@NonNull ViewGroup parent, @LayoutRes int topLayoutResId, @LayoutRes int childLayoutResId) {
        return UIUtils.inflateWrapped(inflater, parent, topLayoutResId, R.id.wrapper, childLayoutResId);
    }

    /**
     * Cursor state for one insertAds pass: groupIndex is the next template entry, itemCount is the
     * number of card ends since the last ad, and nextSlot is the first slot not yet used.
     */
    public static class AdPositionState {
        public final int[] positions;
        public final int lastSlot;
        public int groupIndex;
        public int nextSlot;
        public int itemCount;

        public AdPositionState(int[] positions) {
            this.positions = positions;
            this.lastSlot = positions.length - 1;
        }
    }

    /**
     * Tags a block with its section index while delegating data, id and view type to the wrapped
     * block. Equality includes the index, but areItemsTheSame compares only the wrapped blocks, so
     * moving an item between sections counts as the same item with changed content.
     */
    public static class SectionBlock<T> extends DataBlockItemComparable<T> {
        public final int sectionIndex;
        public final DataBlockItemComparable<T> wrappedItem;

        public SectionBlock(int sectionIndex, @NonNull DataBlockItemComparable<T> wrappedItem) {
            super(null);
            this.sectionIndex = sectionIndex;
            this.wrappedItem = wrappedItem;
        }

        public int getSectionIndex() {
            return sectionIndex;
        }

        @NonNull
        public DataBlockItemComparable<T> getWrappedItem() {
            return wrappedItem;
        }

        @Override
        public T getData() {
            return wrappedItem.getData();
        }

        @Override
        public long getId() {
            return wrappedItem.getId();
        }

        @Override
        public int getItemViewType() {
            return wrappedItem.getItemViewType();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SectionBlock<?> that = (SectionBlock<?>) o;
            return sectionIndex == that.sectionIndex &&
                    ObjectsCompat.equals(wrappedItem, that.wrappedItem);
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(sectionIndex, wrappedItem);
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> dataBlock) {
            if (this == dataBlock) return true;
            if (dataBlock == null || getClass() != dataBlock.getClass()) return false;
            SectionBlock<T> that = (SectionBlock<T>) dataBlock;
            return wrappedItem.areItemsTheSame(that.wrappedItem);
        }
    }

    /**
     * Inner class, so its overrides act on this adapter's slots and expansion state before
     * delegating to the wrapped callback.
     */
    public class AdapterCallback extends WeekByWeekBuilderCallbackWrapper {
        public AdapterCallback(@Nullable WeekByWeekBuilder.Callback callback) {
            super(callback);
        }

        @Override
        public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry<?> adInfo) {
            removeAd(adInfo);
            super.onCloseAd(adInfo);
        }

        @Override
        public void onExpandCard(@NonNull View view, int type, int adapterPosition, boolean expand) {
            // Stores the new state and notifies with the expand flag as payload. A holder without
            // a valid position changes nothing here, but the event is still forwarded.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                getAdapterState(adapterPosition).setExpanded(type, expand);
                notifyItemChanged(adapterPosition, expand);
            }
            super.onExpandCard(view, type, adapterPosition, expand);
        }
    }
}
