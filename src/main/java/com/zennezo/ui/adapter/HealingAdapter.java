/*
 * Turns a NativeArticle into a flat list of typed blocks for a RecyclerView and binds each block
 * to a view holder. setArticle splits the article's topic sections into parallel arrays of section
 * type, anchor text and converted data. refresh then calls buildBlocks and hands the old and new
 * block lists to dispatchUpdates. buildBlocks lays out an optional promo card, the blocks of each
 * section in order and an end cap, and inserts a featured discussions card when there are
 * discussions. The integer view types written into blocks are the ones switched on in
 * onCreateViewHolder and onBindViewHolder, and expand state is kept per section in the shared
 * sectionStates array, updated through ExpandCallback.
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

import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.PromoModule;
import com.zennezo.content.model.articles.TopicSection;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilderCallbackWrapper;
import com.zennezo.ui.adapter.viewholder.DailyReadsFooterViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyReadsHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.EndCapViewHolder;
import com.zennezo.ui.adapter.viewholder.Expandable;
import com.zennezo.ui.adapter.viewholder.FeaturedCommunityPromoViewHolder;
import com.zennezo.ui.adapter.viewholder.FeaturedDiscussionsViewHolder;
import com.zennezo.ui.adapter.viewholder.HealingFeedItemViewHolder;
import com.zennezo.ui.adapter.viewholder.HealingFeedVideoItemViewHolder;
import com.zennezo.ui.adapter.viewholder.HealingGlossaryCardViewHolder;
import com.zennezo.ui.adapter.viewholder.HealingResourcesViewHolder;
import com.zennezo.ui.animation.MyPregnancyFeedItemAnimator;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.PromoUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * View types in use are 0 promo, 1 section header, 2 empty header placeholder, 3 section footer, 4
 * and 5 article and video entries, 6 and 7 the same entries drawn as the card's closing item, 8
 * list article, 9 popular resources, 10 featured discussions and 11 end cap.
 */
public class HealingAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {

    /**
     * Only these two types are named; the others appear as plain numbers in the build and bind
     * code, so a new type must not reuse 0 to 10.
     */
    public static final int VIEW_TYPE_END_CAP              = 11;
    public static final int VIEW_TYPE_LEARNING_CARD        = 12;

    public final @NonNull
    Context mContext;
    public final @NonNull
    LayoutInflater mInflater;
    public final @NonNull
    ViewLifecycleProvider mViewLifecycleProvider;
    /**
     * Videos resolved for fake inline video entries, keyed by the id given to setResolvedVideo and
     * looked up by the entry's video id; a stored null, like a missing key, makes addSectionBlocks
     * drop the entry, and the map is cleared whenever setArticle takes a new article.
     */
    public final @NonNull
    Map<String, PregnancyFeed.VideoEntry> mResolvedVideos;

    // Section Description
    // That's array of section types. Possible values: 0 - feed entries, 1 - symptoms list article,
    // 2 - popular resources.
    public @NonNull int[] mSectionTypes;

    // Section Data
    // May be one of types: List<PregnancyFeed.Entry>, PregnancyWeekSummary.ListArticle,
    // PopularResources.
    public @NonNull Object[] mSectionData;

    // Anchor names is used to tag feed entries
    public @NonNull String[] mAnchorLinkTexts;

    /**
     * Expand state per section index, supplied by the caller and only added to here; entries are
     * created lazily by getSectionState, and blocks outside any section share the entry stored
     * under NO_POSITION.
     */
    public final SparseArray<MyPregnancyAdapterState> sectionStates;
    public final @NonNull MyPregnancyFeedItemAnimator itemAnimator;
    /**
     * Holds the ExpandCallback wrapper made in the constructor, and is the callback that view
     * holders receive.
     */
    public @NonNull
    WeekByWeekBuilder.Callback weekCallback;
    /**
     * Current block list; null until the first refresh, and getItemCount reports zero while it is
     * null.
     */
    public @Nullable
    List<DataBlockItemComparable> blocks;
    public @Nullable
    NativeArticle article;
    /**
     * Spannable descriptions indexed like the topic sections; replaced only together with a new
     * article in setArticle.
     */
    public @Nullable
    Spannable[] sectionSpannables;
    /**
     * promoModule and promoBackground are chosen in buildBlocks and read when binding the type 0
     * card, not taken from its block.
     */
    public PromoModule promoModule;
    public @DrawableRes
    int promoBackground;
    public @Nullable
    FeaturedDiscussions featuredDiscussions;
    public @Nullable GroupStatus mGroupStatus;

    public int feedType = -1;

    public EntryClickListener2<Group> joinGroupClickListener;

    /**
     * Section arrays start empty, so buildBlocks has no sections until setArticle supplies an
     * article.
     */
    public HealingAdapter(@NonNull Context context, @NonNull ViewLifecycleProvider viewLifecycleProvider,
                          @NonNull SparseArray<MyPregnancyAdapterState> sectionStates,
                          @NonNull MyPregnancyFeedItemAnimator itemAnimator,
                          @NonNull WeekByWeekBuilder.Callback weekCallback) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mViewLifecycleProvider = viewLifecycleProvider;
        mSectionTypes = new int[0];
        mAnchorLinkTexts = new String[0];
        mSectionData = new Object[0];
        this.sectionStates = sectionStates;
        this.itemAnimator = itemAnimator;
        // The given callback is wrapped so that expand and collapse events update sectionStates
        // before they reach it.
        this.weekCallback = new ExpandCallback(weekCallback);
        mResolvedVideos = new HashMap<>();
    }

    /**
     * An entry counts as linked when getLink is neither null nor empty.
     */
    public static boolean hasLink(@NonNull PregnancyFeed.Entry entry) {
        return !TextUtils.isEmpty(entry.getLink());
    }

    /**
     * Adds the blocks of a section made of feed entries; only entries with links are shown.
     */
    public final void addSectionBlocks(@NonNull List<DataBlockItemComparable> retVal, int sectionIndex) {
        // Precondition: an article is set and the section at sectionIndex has type 0, so its data
        // is a list of entries and sectionSpannables has an element at this index.
        NativeArticle article = getArticle();
        TopicSection section = article.getTopicSections()[sectionIndex];
        @SuppressWarnings("unchecked") List<PregnancyFeed.Entry> data = getSectionData(sectionIndex);
        String sectionTitle = section.getTitle();
        Spannable sectionDescription = sectionSpannables[sectionIndex];
        boolean isSectionTitleAndDescriptionEmpty =
                TextUtils.isEmpty(sectionTitle) && TextUtils.isEmpty(sectionDescription);
        boolean addFooter = false;

        // Add either section header or place-holder block.
        if (isSectionTitleAndDescriptionEmpty) {
            // Add place-holder.
            retVal.add(new ViewTypeBlock<>(2, 2L));
        } else {
            // Add Header.
            SectionBlock<?> sectionHeaderBlock = new SectionBlock<>(
                    sectionIndex, new HeaderBlock<>(1,
                    sectionTitle, sectionDescription, sectionIndex, ObjectsCompat.hash(sectionTitle))
            );
            retVal.add(sectionHeaderBlock);
        }

        // Add list items; the section ends after the second entry that has its own link.
        int count = 0;
        // linkedCount counts only entries that carried their own link; a fake video replaced by
        // its resolved entry is shown but does not count toward the limit of two.
        int linkedCount = 0;
        // For entries A linked, B unlinked, C linked and D linked, the loop adds A as type 4,
        // skips B, adds C as type 4 because linkedCount reaches 2 while C is not the last element,
        // adds the footer and stops, so D is never shown.
        for (int i = 0, entrySize = data.size(); i < entrySize; i++) {
            PregnancyFeed.Entry entry = data.get(i);
            count++;

            // Initially track entries with no links. Only entries with links allowed
            boolean hasNoLink = !hasLink(entry);
            boolean hadLink = !hasNoLink;

            // If this entry is a fake inline video -- try to take the resolved video instead.
            if (hasNoLink && entry instanceof PregnancyFeed.ContentEntry) {
                PregnancyFeed.ContentEntry any = (PregnancyFeed.ContentEntry)entry;
                // 131073 - fake video article content type
                if (any.getArticleContentType() == 131073 && any.getVideo() != null) {
                    // A missing map entry means the video has not been resolved; the entry is
                    // dropped until setResolvedVideo triggers a rebuild.
                    entry = mResolvedVideos.get(any.getVideo().getId());
                    hasNoLink = entry == null || !hasLink(entry);
                }
            }

            // Drop entries w/o link.
            if (!hasNoLink) {
                int asViewType;
                // Last entry of the section.
                boolean isStub = count >= entrySize;

                // Determine item type.
                if ((entry instanceof PregnancyFeed.ContentEntry
                        && ((PregnancyFeed.ContentEntry)entry).getArticleContentType() == 131073)
                        || entry instanceof PregnancyFeed.VideoEntry) {
                    // Both resolved VideoEntry objects and fake video content entries use the
                    // video layout.
                    asViewType = 5;
                } else {
                    asViewType = 4;
                }
                if (hadLink) {
                    linkedCount++;
                }
                // The section closes on the second linked entry or on the last element of data,
                // whichever comes first.
                boolean endsSection = linkedCount >= 2 || isStub;

                if (endsSection) {
                    // The last entry uses the closing card layout, otherwise a footer ends the section.
                    if (isStub) {
                        // On the last element the entry itself switches to its closing layout, 6
                        // or 7, and no footer is added.
                        switch (asViewType) {
                            case 4:
                                asViewType = 6;
                                break;

                            case 5:
                                asViewType = 7;
                                break;
                        }
                    } else {
                        // Closed early by the link limit, so a footer block follows this entry.
                        addFooter = true;
                    }

                    retVal.add(new SectionBlock<>(sectionIndex, new EntryBlock(entry, asViewType)));

                    if (addFooter) {
                        // Render section footer
                        ViewTypeBlock<Integer> footerBlock = new ViewTypeBlock<>(3, sectionIndex);
                        retVal.add(new SectionBlock<>(sectionIndex, footerBlock));
                    }
                    // Section ends.
                    break;
                } else {
                    retVal.add(new SectionBlock<>(sectionIndex, new EntryBlock(entry, asViewType)));
                }
            }
        }
        // Entries after the last shown one were all skipped, so the last shown one closes the card.
        int lastIndex = retVal.size() - 1;
        // retVal is never empty here, because a header or placeholder was added above.
        DataBlockItemComparable<?> last = retVal.get(lastIndex);
        int lastType = last.getItemViewType();
        // For entries A linked and B unlinked, A is added as type 4, B is dropped and the loop
        // ends without closing, so A is replaced here by the same entry as type 6; with no shown
        // entries the last block is the header or placeholder and stays as it is.
        if (last instanceof SectionBlock && (lastType == 4 || lastType == 5)) {
            retVal.set(lastIndex, new SectionBlock<>(sectionIndex,
                    new EntryBlock((PregnancyFeed.Entry) last.getData(), lastType == 4 ? 6 : 7)));
        }
    }

    /**
     * Inserts nothing when featuredDiscussions is null or has no items.
     */
    public final void addFeaturedDiscussionsBlock(List<DataBlockItemComparable> dataBlocks) {
        if (featuredDiscussions != null && featuredDiscussions.hasItems()) {
            // Insert after the promo block, or after the first block that closes a section.
            int idx = 0;
            for (ListIterator<DataBlockItemComparable> iterator = dataBlocks.listIterator(); iterator.hasNext(); ) {
                DataBlockItemComparable<?> dataBlock = iterator.next();
                int itemType = dataBlock.getItemViewType();
                // A promo moves the insertion point past itself, but the scan goes on looking for
                // a block that ends a section.
                if (itemType == 0) {
                    idx = iterator.nextIndex();
                } else if (itemType == 3 || itemType == 6
                        || itemType == 7 || itemType == 8
                        || itemType == 9) {
                    // Types 3, 6 and 7 close an entry section and 8 and 9 are whole sections, so
                    // the card lands right after the first section. For promo, header, A, C,
                    // footer the index is 5, after the footer; with no promo and no closing block
                    // the card goes to index 0.
                    idx = iterator.nextIndex();
                    break;
                }
            }
            // The local name shadows the field, hence this.featuredDiscussions; the block's value
            // hashes the article, the discussions and the group status, so a change to any of them
            // makes the block differ from the previous list.
            ViewTypeBlock<Long> featuredDiscussions =
                    new ViewTypeBlock<>(10,
                            ObjectsCompat.hash(article, this.featuredDiscussions, mGroupStatus));
            dataBlocks.add(idx, featuredDiscussions);
        }
    }

    /**
     * Used for type 1 sections, whose data is a PregnancyWeekSummary.ListArticle; produces a
     * single type 8 block wrapped with its section index.
     */
    public final void addListArticleBlock(@NonNull List<DataBlockItemComparable> dataBlocks, int sectionIndex) {
        @SuppressWarnings("unchecked") PregnancyWeekSummary.ListArticle data = getSectionData(sectionIndex);
        String anchorLinkText = mAnchorLinkTexts[sectionIndex];
        SectionBlock<?> listArticleBlock = new SectionBlock<>(
                sectionIndex, new ListArticleBlock<>(8,
                sectionIndex, data, sectionSpannables[sectionIndex], anchorLinkText)
        );
        dataBlocks.add(listArticleBlock);
    }

    /**
     * Used for type 2 sections; the type 9 block is added without a SectionBlock wrapper, so
     * getSectionIndex reports NO_POSITION for its position.
     */
    public final void addPopularResourcesBlock(List<DataBlockItemComparable> dataBlocks, int sectionIndex) {
        PopularResources data = getSectionData(sectionIndex);

        Spannable sectionDescription = sectionSpannables[sectionIndex];
        PopularResourcesBlock resourcesBlock = new PopularResourcesBlock(data, sectionDescription, 9);
        dataBlocks.add(resourcesBlock);
    }

    /**
     * Rebuilds the whole list from the current article, section arrays, resolved videos and
     * featured discussions; within this class refresh is its only caller.
     */
    public final List<DataBlockItemComparable> buildBlocks() {
        // Intermediate results holder
        List<DataBlockItemComparable> retVal = new ArrayList<>();

        NativeArticle article = getArticle();

        // Without an article the list holds at most the featured discussions card.
        if (article == null) {
            addFeaturedDiscussionsBlock(retVal);
            return retVal;
        }

        // Add promotional block.
        // Start with adding promo
        int promoCnt = 0;
        PromoModule[] promoModules = article.getPromoModules();
        if (promoModules != null) {
            promoCnt = promoModules.length;
        }
        if (promoCnt > 0) {
            // Runs on every rebuild, not only on first display, and the launch count read
            // afterwards picks both the card background and which of the promo modules is shown.
            PromoUtils.consumeAppLaunch(mContext, 0);
            int launchCnt = PromoUtils.getAppLaunchesCount(mContext, 0);
            promoBackground = PromoUtils.getCardBackground(launchCnt);
            promoModule = promoModules[PromoUtils.getModuleIndex(launchCnt, promoCnt)];
            // The promo block's value hashes the chosen module and background, so the diff sees a
            // change when either differs.
            ViewTypeBlock<Long> promoBlock = new ViewTypeBlock<>(0,
                    ObjectsCompat.hash(promoModule, promoBackground)
            );
            retVal.add(promoBlock);
        }

        // Start by adding Article Sections items.
        for (int i = 0, size = mSectionTypes.length; i < size; ++i) {
            int sectionType = mSectionTypes[i];

            switch (sectionType) {
                case 0:
                    addSectionBlocks(retVal, i);
                    break;
                case 1:
                    addListArticleBlock(retVal, i);
                    break;
                case 2:
                    addPopularResourcesBlock(retVal, i);
                    break;

                default:
                    throw new UnsupportedOperationException("Unsupported section type: " + sectionType);
            }
        }

        // The end cap carries the article description and is placed after every section block.
        String articleDescription = this.article.getDescription();
        HeaderBlock<String> endCapBlock = new HeaderBlock<>(VIEW_TYPE_END_CAP, articleDescription, 0, ObjectsCompat.hash(articleDescription));
        retVal.add(endCapBlock);

        // Inserted last so that its position can be chosen among the finished blocks.
        addFeaturedDiscussionsBlock(retVal);
        return retVal;
    }

    /**
     * blocks is replaced before dispatchUpdates, so binding during the dispatched updates reads
     * the new list; the first call diffs against an empty list.
     */
    public final void refresh() {
        List<DataBlockItemComparable> oldBlocks = blocks != null ? blocks : Collections.emptyList();
        List<DataBlockItemComparable> newBlocks = buildBlocks();
        blocks = newBlocks;
        dispatchUpdates(oldBlocks, newBlocks);
    }

    /**
     * Holders implementing OnAttachListener hear onAttach here and onDetach in
     * onViewDetachedFromWindow, each after the superclass call.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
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

    /**
     * Header, list article, resources and end cap read their block through getBlock, entries read
     * their data through getData, and the promo and discussions cards bind from adapter fields.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                FeaturedCommunityPromoViewHolder vh = (FeaturedCommunityPromoViewHolder) holder;
                vh.bind(promoModule, promoBackground);
                break;
            }
            case 1: {
                // getBlock unwraps the SectionBlock, exposing the header with its title and
                // spannable description.
                HeaderBlock<Spannable> headerBlock = (HeaderBlock<Spannable>) getBlock(position);
                String header = headerBlock.getTitle();
                CharSequence description = headerBlock.getDescription();
                DailyReadsHeaderViewHolder vh = (DailyReadsHeaderViewHolder) holder;
                vh.bindView(header, description);
                break;
            }
            case 4:
            case 6: {
                HealingFeedItemViewHolder vh = (HealingFeedItemViewHolder) holder;
                PregnancyFeed.Entry entry = (PregnancyFeed.Entry) getData(position);
                // The anchor text comes from the section index carried by the SectionBlock that
                // wraps this entry.
                vh.bindView(entry, mAnchorLinkTexts[getSectionIndex(position)]);
                break;
            }
            case 7:
            case 5: {
                HealingFeedVideoItemViewHolder vh = (HealingFeedVideoItemViewHolder) holder;
                PregnancyFeed.Entry entry = (PregnancyFeed.Entry) getData(position);
                vh.bindView(entry, mAnchorLinkTexts[getSectionIndex(position)]);
                break;
            }
            case 2:
            case 3:
            case VIEW_TYPE_LEARNING_CARD:
                // Nothing to bind
                break;

            case 8: {
                ListArticleBlock<PregnancyWeekSummary.ListArticle> listArticleBlock =
                        (ListArticleBlock<PregnancyWeekSummary.ListArticle>) getBlock(position);
                PregnancyWeekSummary.ListArticle data = listArticleBlock.getArticle();
                String title = data.getTitle();
                CharSequence description = listArticleBlock.getDescription();
                MyPregnancyAdapterState state = getSectionState(position);
                String anchorLinkText = listArticleBlock.getSectionName();
                HealingGlossaryCardViewHolder vh = (HealingGlossaryCardViewHolder) holder;
                // The section's symptoms state object is handed to the card along with the list
                // article data.
                vh.bind(mInflater, title, description, anchorLinkText, data, state.getSymptomsState());
                break;
            }
            case 9: {
                PopularResourcesBlock popularResourcesBlock = (PopularResourcesBlock) getBlock(position);
                PopularResources data = popularResourcesBlock.getData();
                Spannable description = popularResourcesBlock.getDescription();
                HealingResourcesViewHolder vh = (HealingResourcesViewHolder) holder;
                vh.bind(data, description);
                break;
            }
            case 10:
                FeaturedDiscussionsViewHolder vh = (FeaturedDiscussionsViewHolder) holder;
                vh.bind(featuredDiscussions, mGroupStatus);
                break;

            case VIEW_TYPE_END_CAP: {
                HeaderBlock<String> endCapBlock = (HeaderBlock<String>) getBlock(position);
                EndCapViewHolder endCapViewHolder = (EndCapViewHolder) holder;
                endCapViewHolder.bindView(endCapBlock.getTitle());
                break;
            }
            default:
                throw new IllegalArgumentException("Not supported holder type: " + holder.getItemViewType());
        }

        // Restore the expanded state kept for the section.
        if (holder instanceof Expandable) {
            // Expand state is kept per section and view type with false as the default, and the
            // animator is given the same flag as the holder.
            boolean isExpanded = getSectionState(position).isExpanded(holder.getItemViewType(), false);
            itemAnimator.setExpanded(holder, isExpanded);
            ((Expandable)holder).setExpanded(isExpanded);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder built with a callback receives weekCallback, the ExpandCallback wrapper.
        switch (viewType) {
            case 2: {
                return new EmptyViewHolder(mInflater.inflate(R.layout.view_daily_reads_header_empty, parent, false));
            }
            case 0:
                return new FeaturedCommunityPromoViewHolder(
                        mInflater.inflate(R.layout.view_featured_community_promo, parent, false), weekCallback
                );
            // Types 4 and 6, and 5 and 7, share a holder class and inner layout and differ only in
            // the wrapper, which for 6 and 7 is the last-item card wrapper.
            case 4:
            case 6:
                return new HealingFeedItemViewHolder(
                        inflateWrapper(parent, viewType == 4 ? R.layout.view_entry2_card_item_wrapper : R.layout.view_entry2_card_last_item_wrapper,
                                R.layout.view_entry3_item),
                        "Inline_article", weekCallback
                );
            case 5:
            case 7:
                return new HealingFeedVideoItemViewHolder(
                        inflateWrapper(parent, viewType == 5 ? R.layout.view_entry2_card_item_wrapper : R.layout.view_entry2_card_last_item_wrapper,
                                R.layout.view_entry4_video_item),
                        "Inline_article",
                        weekCallback
                );
            case 9:
                return new HealingResourcesViewHolder(mInflater.inflate(R.layout.view_sublanding_resources, parent, false), weekCallback);
            case 10:
                // joinGroupClickListener is read when the holder is created, so a listener set
                // later reaches only holders created after it.
                return new FeaturedDiscussionsViewHolder(mInflater.inflate(R.layout.view_featured_discussions_carousel, parent, false), weekCallback, joinGroupClickListener);
            case 8: {
                HealingGlossaryCardViewHolder vh = new HealingGlossaryCardViewHolder(
                        mInflater.inflate(R.layout.view_native_article_common_symptoms_card, parent, false), weekCallback, mViewLifecycleProvider
                );
                return vh;
            }
            case 1:
                return new DailyReadsHeaderViewHolder(
                        inflateWrapper(parent, R.layout.view_entry2_card_header_wrapper, R.layout.view_daily_reads_header),
                        weekCallback);
            case 3:
                return new DailyReadsFooterViewHolder(mInflater.inflate(R.layout.view_daily_reads_footer, parent, false), weekCallback);
            case VIEW_TYPE_END_CAP:
                return new EndCapViewHolder(mInflater.inflate(R.layout.view_healing_end_cap, parent, false));
            case VIEW_TYPE_LEARNING_CARD:
                // No view holder is created for this type
                return null;
            default:
                throw new IllegalArgumentException("No view holder for type: " + viewType);
        }
    }

    /**
     * Assumes blocks is set; RecyclerView asks only for positions below getItemCount, which is
     * zero while blocks is null.
     */
    @Override
    public int getItemViewType(int position) {
        return blocks.get(position).getItemViewType();
    }

    @Override
    public int getItemCount() {
        return blocks != null ? blocks.size() : 0;
    }

    /**
     * Returns the inner block for section blocks, so callers can cast straight to HeaderBlock,
     * ListArticleBlock and the like.
     */
    public final DataBlockItemComparable<?> getBlock(int position) {
        DataBlockItemComparable<?> block = blocks.get(position);
        if (block instanceof SectionBlock) {
            return ((SectionBlock<?>)block).getWrappedBlock();
        }
        return block;
    }

    public final Object getData(int position) {
        return blocks.get(position).getData();
    }

    /**
     * Returns NO_POSITION for out-of-range positions, including NO_POSITION itself, and for blocks
     * not wrapped in a SectionBlock, such as the promo, end cap, resources and discussions blocks.
     */
    public final int getSectionIndex(int position) {
        if (position >= 0 && position < blocks.size()) {
            DataBlockItemComparable<?> block = blocks.get(position);
            if (block instanceof SectionBlock) {
                return ((SectionBlock)block).getSectionIndex();
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Maps a holder to its section through its current binding adapter position.
     */
    public final int getSectionIdx(@NonNull RecyclerView.ViewHolder holder) {
        return getSectionIndex(holder.getBindingAdapterPosition());
    }

    /**
     * Creates and stores an empty state on first lookup; every position without a section shares
     * the state stored under NO_POSITION.
     */
    @NonNull
    public final MyPregnancyAdapterState getSectionState(int position) {
        // NO_POSITION is rejected here, while other positions outside a section fall through to
        // the shared NO_POSITION state.
        if (position == RecyclerView.NO_POSITION) {
            throw new IllegalArgumentException("Invalid position = " + position);
        }

        int sectionIndex = getSectionIndex(position);
        MyPregnancyAdapterState state = sectionStates.get(sectionIndex);
        if (state == null) {
            state = new MyPregnancyAdapterState();
            sectionStates.put(sectionIndex, state);
        }
        return state;
    }

    /**
     * Passes the wrapper layout, the R.id.wrapper view id and the child layout to
     * UIUtils.inflateWrapped with this adapter's inflater.
     */
    public final @NonNull View inflateWrapper(@NonNull ViewGroup parent, @LayoutRes int wrapperLayout,
                                         @LayoutRes int childLayout) {
        return UIUtils.inflateWrapped(
                mInflater, parent, wrapperLayout, R.id.wrapper, childLayout
        );
    }

    /**
     * Returns a reference to section data.
     */
    public final <T> T getSectionData(int index) {
        //noinspection unchecked
        return (T)mSectionData[index];
    }

    @Nullable
    public final NativeArticle getArticle() {
        return article;
    }

    /**
     * Compares by reference, so a new but equal article object rebuilds everything, and new
     * spannables passed with the same article object are ignored; returns true only when a rebuild
     * happened.
     */
    public final boolean setArticle(@Nullable NativeArticle article, @Nullable Spannable[] sectionSpannables) {
        boolean changed = false;

        // Update section data
        if (article != this.article) {
            changed = true;
            this.article = article;
            this.sectionSpannables = sectionSpannables;
            // Resolved videos belong to the previous article's entries and are dropped with it.
            mResolvedVideos.clear();

            if (article != null) {
                TopicSection[] sections = article.getTopicSections();
                int size = sections.length;
                mSectionTypes = new int[size];
                mAnchorLinkTexts = new String[size];
                mSectionData = new Object[size];

                for (int i = 0; i < size; i++) {
                    TopicSection section = sections[i];
                    // Each topic section is converted once here by EntryUtils; buildBlocks later
                    // reads only the converted data.
                    int sectionType = EntryUtils.getSectionType(section);
                    Object sectionData;

                    String anchorLinkText = section.getAnchorLinkText();

                    switch (sectionType) {
                        case 0: {
                            sectionData = EntryUtils.asPregnancyEntries(section);
                            break;
                        }
                        case 1: {
                            sectionData = EntryUtils.toSymptom(section);
                            break;
                        }
                        case 2: {
                            sectionData = EntryUtils.toResources(section);
                            break;
                        }
                        default: {
                            throw new UnsupportedOperationException("Unsupported section type: " + sectionType);
                        }
                    }

                    // The three arrays are filled at the same index, so section i has one type,
                    // anchor text and data.
                    mSectionTypes[i] = sectionType;
                    mAnchorLinkTexts[i] = anchorLinkText;
                    mSectionData[i] = sectionData;
                }
            } else {
                mSectionTypes = new int[0];
                mAnchorLinkTexts = new String[0];
                mSectionData = new Object[0];
            }

            // Rebuilds even when the new article is null, which leaves at most a featured
            // discussions card.
            refresh();
        }

        return changed;
    }

    public void setResolvedVideo(@NonNull String ytId, @Nullable PregnancyFeed.VideoEntry videoEntry) {
        // put returns the previous value, so a rebuild happens only when the stored video changes;
        // first storing null for an unseen id causes none.
        boolean changed = !ObjectsCompat.equals(mResolvedVideos.put(ytId, videoEntry), videoEntry);
        if (changed) {
            refresh();
        }
    }

    public void setFeaturedDiscussions(@Nullable FeaturedDiscussions featuredDiscussions) {
        // Skips the rebuild when the new value equals the current one; setFeedType and
        // setGroupStatus follow the same rule.
        if (!ObjectsCompat.equals(this.featuredDiscussions, featuredDiscussions)) {
            this.featuredDiscussions = featuredDiscussions;
            refresh();
        }
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        if (this.feedType != feedType) {
            this.feedType = feedType;
            refresh();
        }
    }

    public void setGroupStatus(@Nullable GroupStatus groupStatus) {
        if (!ObjectsCompat.equals(this.mGroupStatus, groupStatus)) {
            this.mGroupStatus = groupStatus;
            refresh();
        }
    }

    public void setJoinGroupClickListener(@NonNull EntryClickListener2<Group> joinGroupClickListener) {
        this.joinGroupClickListener = joinGroupClickListener;
    }

    /**
     * Wraps a block with the index of the topic section it came from and delegates id, data and
     * view type to it, so the adapter treats it like the inner block.
     */
    public static class SectionBlock<T> extends DataBlockItemComparable<T> {
        public final int sectionIndex;
        public final @NonNull
        DataBlockItemComparable<T> wrappedBlock;

        public SectionBlock(int sectionIndex, @NonNull DataBlockItemComparable<T> wrappedBlock) {
            // Passes null as its own data, since getData is delegated to the wrapped block.
            super(null);
            this.sectionIndex = sectionIndex;
            this.wrappedBlock = wrappedBlock;
        }

        public int getSectionIndex() {
            return sectionIndex;
        }

        public @NonNull DataBlockItemComparable<T> getWrappedBlock() {
            return wrappedBlock;
        }

        @Override
        public long getId() {
            return wrappedBlock.getId();
        }

        @Override
        public T getData() {
            return wrappedBlock.getData();
        }

        @Override
        public int getItemViewType() {
            return wrappedBlock.getItemViewType();
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> other) {
            // Item identity for the diff ignores the section index and compares the wrapped blocks
            // alone, while equals also requires the same index, so a block that moved to another
            // section is the same item with changed contents.
            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) return false;
            SectionBlock<?> that = (SectionBlock<?>) other;
            return wrappedBlock.areItemsTheSame(that.wrappedBlock);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SectionBlock<?> that = (SectionBlock<?>) o;
            return sectionIndex == that.sectionIndex &&
                    ObjectsCompat.equals(wrappedBlock, that.wrappedBlock);
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(sectionIndex, wrappedBlock);
        }
    }

    // Intercepts 'expand/collapse' callbacks from child ViewHolders and update state on the client.
    public class ExpandCallback extends WeekByWeekBuilderCallbackWrapper {

        public ExpandCallback(@Nullable WeekByWeekBuilder.Callback wrapped) {
            super(wrapped);
        }

        @Override
        public void onExpandCard(@NonNull View view, int type, int sectionIndex, boolean isExpanded) {
            // Events with NO_POSITION are not stored, but they still reach the wrapped callback
            // below.
            if (sectionIndex != RecyclerView.NO_POSITION) {
                // update section state
                MyPregnancyAdapterState adapterState = getSectionState(sectionIndex);
                adapterState.setExpanded(type, isExpanded);

                // update item to reflect the state change
                notifyItemChanged(sectionIndex, isExpanded);
            }

            super.onExpandCard(view, type, sectionIndex, isExpanded);
        }
    }
}
