/*
 * Builds and binds a RecyclerView feed of article sections. buildItems flattens mData, the
 * parallel section arrays and mFeedConfig into ComparableItem rows, stores them in mItems and
 * passes the old and new lists to submitLists. onCreateViewHolder and onBindViewHolder map each
 * row's view type to a holder class and its data. Rows wrapped in WrappedItem carry their section
 * index, which getSectionPosition recovers so it can index sectionKeys and the per-section
 * SelectionState in itemStates. The ClickListener built in the constructor writes expand flags
 * back into those states.
 */
package app.adapter2;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ads2.ContentEntry;
import app.ads2.ContentGroup;
import app.ads2.ContentSource;
import app.ads2.ItemList;
import app.ads2.VideoEntry;
import app.article.ArticleMetadata;
import app.breastfeeding.Target;
import app.delegate.DelegatingListener;
import app.feed.ui.ActionViewHolder2;
import app.feed.ui.CommunityModuleViewHolder;
import app.feed.ui.DescriptionViewHolder;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.Expandable;
import app.feed.ui.FeedCardHolder;
import app.feed.ui.GlossaryViewHolder;
import app.feed.ui.HealingViewHolder;
import app.feed.ui.ImageCardViewHolder;
import app.feed.ui.InlineArticleViewHolder;
import app.feed.ui.JournalPromoViewHolder;
import app.feed.ui.MessageHolder;
import app.feed.ui.OptionalTextViewHolder;
import app.feed.ui.PlayableCapViewHolder;
import app.feed.ui.RetailerCarouselViewHolder;
import app.feed.ui.SpannableTextViewHolder;
import app.imageloader.ImageLoader;
import app.loaders2.ItemKeySet2;
import app.preferences.PreferencesAccess;
import app.registry.CategoriesSectionHolder;
import app.tracking4.FeedScrollReachEvent;
import app.tracking4.TrackingHub;
import app.ui.animation.ScaleItemAnimator;
import content.articles.Article;
import content.articles.ArticleFootnote;
import content.articles.ArticleGroup;
import content.articles.ArticleLink;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.AccountLoaderCallbacks;
import com.zennezo.ui.fragment.CommunityFeedCallbacks;
import com.zennezo.ui.fragment.HealingFeedFragment;
import com.zennezo.ui.fragment.TrackerItemListener;
import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public final class FeedAdapter extends DiffAdapter {
    public final Context context;
    public final AccountLoaderCallbacks fragment;
    public final ImageLoader imageLoader;
    /**
     * Maps section index to SelectionState. It is supplied by the constructor's caller and is
     * filled lazily by getItemState. Rows not wrapped in WrappedItem share key -1.
     */
    public final SparseArray itemStates;
    public final ScaleItemAnimator adapterListener;
    public final HealingFeedFragment mediaListener;
    public final ClickListener callbacks;

    /**
     * Parallel arrays indexed by section: sectionTypes[i] decides how buildItems reads
     * sectionData[i], sectionTitles[i], sectionKeys[i] and, for types 0 and 3, mData.groups[i].
     * All of them must have at least sectionTypes.length entries.
     */
    public int[] sectionTypes;
    public String[] sectionKeys;
    public Object[] sectionData;
    public Spannable[] sectionTitles;

    public final LayoutInflater inflater;

    /**
     * Null until the first buildItems, in which case getItemCount reports 0; getItemViewType and
     * the binding code index it directly.
     */
    public ArrayList mItems;
    public Article mData;
    public ItemList mFeedConfig;
    public ItemKeySet2 mUserProfile;
    public ArticleFootnote mSelectedAction;
    public int mIconResId;
    public int mSelectedPosition = -1;
    /**
     * Looked up by link URL in buildItems to give a name to content entries that lack one.
     */
    public final HashMap<String, ContentEntry> tokenCache;
    public CommunityFeedCallbacks headerListener;
    public TrackerItemListener footerListener;
    public Target selectedItem;
    public int selectedIndex;

    public FeedAdapter(Context context,
                       AccountLoaderCallbacks manager,
                       SparseArray stateArray,
                       ImageLoader loader, ScaleItemAnimator animator,
                       FeedCallbacks feedCallbacks,
                       HealingFeedFragment healingFragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fragment = manager;
        this.imageLoader = loader;
        // Start as empty arrays so buildItems loops over no sections; sectionTitles stays null,
        // which is harmless because it is read only inside that loop.
        this.sectionTypes = new int[0];
        this.sectionKeys = new String[0];
        this.sectionData = new Object[0];
        this.itemStates = stateArray;
        this.adapterListener = animator;
        // Kind 0 routes expand events back to this adapter's getItemState, and every holder
        // created below shares this one instance.
        this.callbacks = new ClickListener(this, feedCallbacks, 0);
        this.tokenCache = new HashMap<>();
        this.mediaListener = healingFragment;
    }

    @Override
    public final int getItemCount() {
        ArrayList items = this.mItems;
        return items != null ? items.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Reads the view type of the row as stored, wrapped or not; the switch statements below
        // depend on it.
        return ((ComparableItem) mItems.get(position)).getViewType();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View types here must match the ones buildItems assigns; an unknown type throws rather
        // than leaving a holder unbound.
        switch (holder.getItemViewType()) {
            case 0:
                FeedCardHolder feedCardHolder = (FeedCardHolder) holder;
                ArticleFootnote footnote = mSelectedAction;
                feedCardHolder.bind(footnote, mIconResId);
                break;
            case 1:
                DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder) holder;
                Object value = getItem(position);
                TextItem textItem = (TextItem) value;
                descriptionViewHolder.bind(textItem.text, textItem.title);
                break;
            case 2:
            // Empty-text, action and type 12 rows carry no data to bind.
            case 3:
            case 12:
                break;
            case 4:
            case 6:
                InlineArticleViewHolder inlineArticleViewHolder = (InlineArticleViewHolder) holder;
                Object value2 = ((ComparableItem) mItems.get(position)).getValue();
                // sectionKeys is indexed with the row's section, so these rows must be wrapped; an
                // unwrapped row would give index -1 and throw.
                String section = sectionKeys[getSectionPosition(position)];
                ContentEntry contentEntry = (ContentEntry) value2;
                inlineArticleViewHolder.tag = section;
                inlineArticleViewHolder.bind(contentEntry);
                break;
            case 5:
            case 7:
                HealingViewHolder healingViewHolder = (HealingViewHolder) holder;
                Object value3 = ((ComparableItem) mItems.get(position)).getValue();
                String section2 = sectionKeys[getSectionPosition(position)];
                ContentEntry contentEntry2 = (ContentEntry) value3;
                healingViewHolder.tag = section2;
                healingViewHolder.bind(contentEntry2);
                break;
            case 8:
                TimedContentItem timedItem = (TimedContentItem) getItem(position);
                ContentGroup contentGroup = timedItem.payload;
                String str = contentGroup.title;
                SelectionState itemState = getItemState(position);
                GlossaryViewHolder glossaryViewHolder = (GlossaryViewHolder) holder;
                DelegatingListener listener = glossaryViewHolder.host;
                String sectionKey = timedItem.label;
                // Each bind replaces the holder's impression event with one for this row's label
                // and the holder's host ad slot.
                glossaryViewHolder.impression = new FeedScrollReachEvent(listener.getAdSlot(), sectionKey, 1);
                glossaryViewHolder.url = sectionKey;
                glossaryViewHolder.bindSection(inflater, str, timedItem.text, contentGroup, itemState.strings, 0);
                break;
            case 9:
                Object value5 = getItem(position);
                SpannedRowItem spannedRowItem = (SpannedRowItem) value5;
                SpannableTextViewHolder spannableTextViewHolder = (SpannableTextViewHolder) holder;
                spannableTextViewHolder.bindMessage((ArticleMetadata) spannedRowItem.value, spannedRowItem.text);
                break;
            case 10:
                CommunityModuleViewHolder communityModuleViewHolder = (CommunityModuleViewHolder) holder;
                communityModuleViewHolder.bindData(mFeedConfig, mUserProfile);
                break;
            case 11:
                ((PlayableCapViewHolder) holder).setTextValue(((TextItem) getItem(position)).title);
                break;
            case 13:
                OptionalTextViewHolder optionalTextViewHolder = (OptionalTextViewHolder) holder;
                Object value6 = getItem(position);
                TextItem textItem2 = (TextItem) value6;
                optionalTextViewHolder.bindText(textItem2.title);
                break;
            case 14:
                ImageCardViewHolder imageCardViewHolder = (ImageCardViewHolder) holder;
                Object value7 = ((ComparableItem) mItems.get(position)).getValue();
                String section3 = sectionKeys[getSectionPosition(position)];
                ContentEntry contentEntry3 = (ContentEntry) value7;
                imageCardViewHolder.bind(contentEntry3);
                break;
            case 15:
                RetailerCarouselViewHolder retailerCarouselViewHolder = (RetailerCarouselViewHolder) holder;
                Object item4 = getItem(position);
                // PositionItem ids for carousel rows are the section index set in buildItems, so
                // this picks that section's group.
                ArticleGroup articleGroup = mData.groups[(int) ((PositionItem) item4).id];
                retailerCarouselViewHolder.bind(articleGroup);
                break;
            case 16:
                CategoriesSectionHolder categoriesSectionHolder = (CategoriesSectionHolder) holder;
                Object value8 = getItem(position);
                ContentGroup contentGroup7 = ((TimedContentItem) value8).payload;
                categoriesSectionHolder.bindSection(contentGroup7);
                break;
            case 17:
                ((JournalPromoViewHolder) holder).bind(selectedIndex, selectedItem);
                break;
            default:
                throw new IllegalArgumentException("Not supported holder type: " + holder.getItemViewType());
        }
        // After any bind, an expandable holder takes its expanded flag from its section's state,
        // keyed by view type. ClickListener.onScroll sets that same key, so a rebind or a
        // payload-only notify restores the right margin and expansion.
        if (holder instanceof Expandable) {
            boolean expanded = getItemState(position).getFlag(holder.getItemViewType());
            ScaleItemAnimator scaleItemAnimator = this.adapterListener;
            scaleItemAnimator.applyMargin(holder, expanded);
            ((Expandable) holder).setExpanded(expanded);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        HealingFeedFragment healingFeedFragment = this.mediaListener;
        ImageLoader imageLoader = this.imageLoader;
        // Every holder that takes a listener gets the shared ClickListener, so all clicks and
        // expand events from this feed arrive through it.
        ClickListener feedCallbacks = this.callbacks;
        LayoutInflater inflater = this.inflater;

        switch (viewType) {
            case 0:
                View view1 = inflater.inflate(R.layout.layout_slideshow_card, viewGroup, false);
                holder = new FeedCardHolder(feedCallbacks, view1, imageLoader);
                break;
            case 8:
                View view2 = inflater.inflate(R.layout.layout_slideshow_topic, viewGroup, false);
                holder = new GlossaryViewHolder(view2, imageLoader, feedCallbacks, this.fragment);
                break;
            case 1:
                View inflatedView2 = inflater.inflate(R.layout.layout_news_module, viewGroup, false);
                inflater.inflate(R.layout.home_provider_content, (ViewGroup) inflatedView2.findViewById(R.id.provider_content), true);
                holder = new DescriptionViewHolder(inflatedView2, feedCallbacks);
                break;
            case 2:
                View inflatedView3 = inflater.inflate(R.layout.layout_mix_empty_text, viewGroup, false);
                holder = new EmptyViewHolder(inflatedView3);
                break;
            case 3:
                View inflatedView4 = inflater.inflate(R.layout.layout_mix_card, viewGroup, false);
                holder = new ActionViewHolder2(inflatedView4, feedCallbacks);
                break;
            case 4:
            case 6:
                // Types 4 and 6 share a holder and the share-enabled provider layout; 6 uses the
                // bottom variant that closes a section card.
                View view3 = inflater.inflate(viewType == 4 ? R.layout.layout_news_cap : R.layout.layout_news_cap_bottom, viewGroup, false);
                inflater.inflate(R.layout.layout_provider_with_share, (ViewGroup) view3.findViewById(R.id.provider_content), true);
                holder = new InlineArticleViewHolder(view3, imageLoader, feedCallbacks);
                break;
            case 5:
            case 7:
                View view4 = inflater.inflate(viewType == 5 ? R.layout.layout_news_cap : R.layout.layout_news_cap_bottom, viewGroup, false);
                ViewGroup viewGroup2 = (ViewGroup) view4.findViewById(R.id.provider_content);
                inflater.inflate(R.layout.layout_provider_without_share, viewGroup2, true);
                holder = new HealingViewHolder(view4, "Inline_article", feedCallbacks, imageLoader);
                break;
            case 9:
                View inflatedView3a = inflater.inflate(R.layout.layout_text_message, viewGroup, false);
                MessageHolder messageHolder = new SpannableTextViewHolder(inflatedView3a, feedCallbacks, healingFeedFragment);
                messageHolder.analytics = TrackingHub.getInstance(inflatedView3a.getContext());
                holder = messageHolder;
                break;
            case 10:
                View inflatedView6 = inflater.inflate(R.layout.layout_community_module, viewGroup, false);
                // headerListener is read when the holder is created, so assigning it later does
                // not reach holders that already exist; the same holds for footerListener in the
                // journal holder.
                holder = new CommunityModuleViewHolder(inflatedView6, imageLoader, feedCallbacks, this.headerListener, healingFeedFragment);
                break;
            case 11:
                View inflatedView7 = inflater.inflate(R.layout.layout_playable_caption, viewGroup, false);
                holder = new PlayableCapViewHolder(inflatedView7, healingFeedFragment);
                break;
            case 12:
                holder = null;
                break;
            case 13:
                View inflatedView8 = inflater.inflate(R.layout.layout_optional_text, viewGroup, false);
                holder = new OptionalTextViewHolder(inflatedView8, feedCallbacks);
                break;
            case 14:
                View view5 = inflater.inflate(R.layout.layout_provider_with_share, viewGroup, false);
                holder = new ImageCardViewHolder(view5, "Inline_article", feedCallbacks, imageLoader);
                break;
            case 15:
                View view6 = inflater.inflate(R.layout.layout_retailer_carousel, viewGroup, false);
                holder = new RetailerCarouselViewHolder(view6, imageLoader, feedCallbacks, healingFeedFragment);
                break;
            case 16:
                View view7 = inflater.inflate(R.layout.layout_categories_section, viewGroup, false);
                holder = new CategoriesSectionHolder(view7, imageLoader, feedCallbacks, healingFeedFragment);
                break;
            case 17:
                View view9 = inflater.inflate(R.layout.layout_journal, viewGroup, false);
                holder = new JournalPromoViewHolder(view9, this.footerListener, healingFeedFragment);
                break;
            default:
                throw new IllegalArgumentException("No view holder for type: " + viewType);
        }
        return holder;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Holders that implement AttachListener are told when they enter or leave the window,
        // after the base class has handled it.
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onAttached();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onDetached();
        }
    }

    public final SelectionState getItemState(int position) {
        // -1 is the position RecyclerView reports for a row no longer in the adapter;
        // ClickListener checks for it before calling here.
        if (position == -1) {
            throw new IllegalArgumentException("Invalid position = " + position);
        }
        int sectionPos = getSectionPosition(position);
        SparseArray stateArray = this.itemStates;
        // The same SelectionState is shared by every row of a section, so a flag set through one
        // row applies to the whole section.
        SelectionState state = (SelectionState) stateArray.get(sectionPos);
        if (state == null) {
            state = new SelectionState();
            stateArray.put(sectionPos, state);
        }
        return state;
    }

    public final ComparableItem getItem(int position) {
        Object item = mItems.get(position);
        // The stored row may be a WrappedItem; callers here get the inner item so they can cast to
        // TextItem, TimedContentItem and the like.
        if (item instanceof WrappedItem) {
            item = ((WrappedItem) item).inner;
        }
        return (ComparableItem) item;
    }

    public final int getSectionPosition(int position) {
        int type = -1;
        // Out-of-range positions and unwrapped rows both yield -1.
        if (!(position < 0 || position >= mItems.size())) {
            Object value = mItems.get(position);
            if (value instanceof WrappedItem) {
                WrappedItem wrappedItem = (WrappedItem) value;
                type = wrappedItem.type;
            }
        }
        return type;
    }

    public final void buildItems() {
        // The previous list, or an empty one on the first build, is what submitLists compares the
        // new rows against.
        List list = mItems;
        if (list == null) {
            list = Collections.emptyList();
        }
        ArrayList items = new ArrayList();
        Article article = this.mData;
        if (article != null) {
            // Selected card, rotated by the number of app launches
            ArticleFootnote[] footnotes = article.related;
            if (footnotes != null && footnotes.length > 0) {
                Context context = this.context;
                CommonUtils.recordLaunchCount(0, context);
                // The launch count is recorded before it is read, and 1 is used when no value is
                // stored yet.
                int launches = PreferencesAccess.getPreferences(context).getInt("cpm_app_launches", 1);
                int variant = CommonUtils.getCyclicIndex(launches, 3);
                int iconResId = 2131231041;
                // Variant 0, 1 or 2 picks one of three icon resources; any other value keeps the
                // first.
                if (variant != 0) {
                    if (variant != 1) {
                        if (variant == 2) {
                            iconResId = 2131231043;
                        }
                    } else {
                        iconResId = 2131231042;
                    }
                }
                mIconResId = iconResId;
                // The same launch count also picks which related footnote to show, cycling through
                // all of them.
                ArticleFootnote action = mSelectedAction = footnotes[CommonUtils.getCyclicIndex(launches, footnotes.length)];
                // The row id hashes the footnote with the icon, so a change to either gives a
                // different id.
                items.add(new PositionItem(0, Objects.hash(action, Integer.valueOf(mIconResId)), null));
            }
            // Sections
            for (int i = 0; i < sectionTypes.length; i++) {
                // One section at a time, in index order; an unknown section type stops the whole
                // build with an exception.
                switch (sectionTypes[i]) {
                    case 0:
                        ArticleGroup group = article.groups[i];
                        // Type 0 sections hold a List of ContentEntry; the heading row is added
                        // only when the group title or the section title has text.
                        List sectionItems = (List) sectionData[i];
                        String str = group.title;
                        Spannable sectionTitle = sectionTitles[i];
                        if (TextUtils.isEmpty(str) && TextUtils.isEmpty(sectionTitle)) {
                            // section without a heading
                            com.lansano.otpublishers.headless.Internal.Helper.b_2.u(2, null, 2L, items);
                        } else {
                            items.add(new WrappedItem(i, new TextItem(1, str, sectionTitle, i, Objects.hash(str))));
                        }
                        // checkedCount counts entries visited so far; processedIndex counts only
                        // entries with their own name, so entries resolved through tokenCache are
                        // shown but do not count toward the limit of two.
                        int checkedCount = 0;
                        int processedIndex = 0;
                        for (int index = 0; index < sectionItems.size(); index++) {
                            ContentEntry entry = (ContentEntry) sectionItems.get(index);
                            checkedCount++;
                            boolean empty = TextUtils.isEmpty(entry.name);
                            boolean hasName = !empty;
                            // an entry without a name may be resolved through its linked token
                            if (empty && entry instanceof ContentSource) {
                                ContentSource contentSource = (ContentSource) entry;
                                // Only this position value enables the token lookup; after it,
                                // entry may be null when the URL is not cached, and the entry is
                                // then skipped.
                                if (contentSource.position == 131073) {
                                    ArticleLink link = (ArticleLink) contentSource.image;
                                    if (link != null) {
                                        entry = tokenCache.get(link.url);
                                        if (entry != null && !TextUtils.isEmpty(entry.name)) {
                                            hasName = true;
                                        }
                                    }
                                }
                            }
                            // View type 5 is used for linked sources and videos, 4 for other
                            // entries; the bottom variants 6 and 7 are chosen only for the row
                            // that closes the section.
                            if (hasName) {
                                int viewType;
                                if (entry instanceof ContentSource && ((ContentSource) entry).position == 131073
                                        || entry instanceof VideoEntry) {
                                    viewType = 5;
                                } else {
                                    viewType = 4;
                                }
                                if (!empty) {
                                    processedIndex++;
                                }
                                // True when this is the section's final entry, whether or not
                                // earlier entries were skipped.
                                boolean lastProcessed = checkedCount >= sectionItems.size();
                                // Example with five named entries: the first is added as type 4;
                                // the second raises processedIndex to 2 while three entries
                                // remain, so it is added followed by a type 3 row and the loop
                                // stops. With exactly two, the second is last and becomes type 6
                                // instead.
                                if (processedIndex >= 2 || lastProcessed) {
                                    boolean addMore;
                                    if (lastProcessed) {
                                        if (viewType != 4) {
                                            if (viewType == 5) {
                                                viewType = 7;
                                            }
                                        } else {
                                            viewType = 6;
                                        }
                                        addMore = false;
                                    } else {
                                        addMore = true;
                                    }
                                    items.add(new WrappedItem(i, new KeyedItem(entry, viewType, 0)));
                                    if (addMore) {
                                        items.add(new WrappedItem(i, new PositionItem(3, i, null)));
                                    }
                                    // Leaves the entry loop, not the switch, so the closing-row
                                    // fix below still runs.
                                    break;
                                }
                                // Entries added before the limit keep the plain type 4 or 5.
                                items.add(new WrappedItem(i, new KeyedItem(entry, viewType, 0)));
                            }
                        }
                        // Entries after the last shown one were all skipped, so the last shown one
                        // closes the card.
                        ComparableItem last = (ComparableItem) items.get(items.size() - 1);
                        // Example: entries [named, unnamed] add the first as type 4 with one entry
                        // still unchecked; the second is skipped, so this step turns the type 4
                        // row into type 6.
                        int lastType = last.getViewType();
                        // A type 3 row or a heading left last is not changed.
                        if (last instanceof WrappedItem && (lastType == 4 || lastType == 5)) {
                            items.set(items.size() - 1, new WrappedItem(i,
                                    new KeyedItem((ContentEntry) last.getValue(), lastType == 4 ? 6 : 7, 0)));
                        }
                        break;
                    case 1:
                        // Type 1 and type 5 sections each become one row holding the whole
                        // ContentGroup plus its title and key, bound by the topic and categories
                        // holders respectively.
                        ContentGroup payload = (ContentGroup) sectionData[i];
                        String sectionKey = sectionKeys[i];
                        TimedContentItem item = new TimedContentItem(8, i, payload, sectionTitles[i], sectionKey);
                        items.add(new WrappedItem(i, item));
                        break;
                    case 2:
                        ArticleMetadata metadata = (ArticleMetadata) sectionData[i];
                        Spannable s = sectionTitles[i];
                        SpannedRowItem pre = new SpannedRowItem(metadata, s, 9);
                        // Added without a WrappedItem, so this row's section position is -1 and it
                        // shares the -1 state slot.
                        items.add(pre);
                        break;
                    case 3:
                        ArticleGroup group2 = article.groups[i];
                        List other = (List) sectionData[i];
                        String title = group2.title;
                        Spannable desc = sectionTitles[i];
                        // Type 3 sections get a heading only when the title or description has
                        // text, then one image card for each named entry, with no limit and no
                        // closing variant.
                        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
                            TextItem txt = new TextItem(13, title, desc, i, Objects.hash(title));
                            items.add(new WrappedItem(i, txt));
                        }
                        for (int k = 0; k < other.size(); k++) {
                            ContentEntry otherEntry = (ContentEntry) other.get(k);
                            if (!TextUtils.isEmpty(otherEntry.name)) {
                                items.add(new WrappedItem(i, new KeyedItem(otherEntry, 14, 0)));
                            }
                        }
                        break;
                    case 4:
                        // The carousel row stores its section index as its id for onBindViewHolder
                        // to read.
                        PositionItem item8 = new PositionItem(15, i, null);
                        items.add(new WrappedItem(i, item8));
                        break;
                    case 5:
                        ContentGroup payload2 = (ContentGroup) sectionData[i];
                        TimedContentItem item2 = new TimedContentItem(16, i, payload2, sectionTitles[i], sectionKeys[i]);
                        items.add(new WrappedItem(i, item2));
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported section type: " + sectionTypes[i]);
                }
            }
            // Category end
            String category = article.category;
            // Every article ends with one caption row for its category, added unwrapped.
            items.add(new TextItem(11, category, null, 0, Objects.hash(category)));
        }
        // Journal promo: after the second content item, or right after the community module
        ItemList itemList = mFeedConfig;
        // Journal promo and community module rows are added only when mFeedConfig has items; with
        // no article both land at index 0.
        if (itemList != null && itemList.hasItems()) {
            ListIterator iterator = items.listIterator();
            int count = 0;
            int targetIndex = 0;
            scan:
            while (iterator.hasNext()) {
                // targetIndex always points just after the last row that qualified, so the insert
                // below goes after it.
                int viewType = ((ComparableItem) iterator.next()).getViewType();
                // The selected card counts as a place to insert after, but not toward the count.
                if (viewType == 0) {
                    targetIndex = iterator.nextIndex();
                    continue;
                }
                // These types close a block of content (section bottoms, more rows, topics,
                // messages, image cards, carousels, categories); other types are passed over.
                switch (viewType) {
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 14:
                    case 15:
                    case 16:
                        break;
                    case 10:
                        targetIndex = iterator.nextIndex();
                        break scan;
                    default:
                        continue;
                }
                targetIndex = iterator.nextIndex();
                // Stops at the second block end; with fewer, the promo goes after the last one
                // found.
                if (++count == 2) {
                    break;
                }
            }
            // Example: rows [card, heading, 4, 6, heading, 4, 3, caption] qualify at indexes 3 and
            // 6, so the promo is inserted at 7.
            items.add(targetIndex, new PositionItem(17, 17L, null));
        }
        // Community module: after the first content item
        ItemList list2 = mFeedConfig;
        // Runs after the promo is inserted and stops at the first block end; the promo's type 17
        // is skipped, so in the example above the module goes in at 4 and the promo moves to 8.
        if (list2 != null && list2.hasItems()) {
            ListIterator iterator = items.listIterator();
            int targetIndex = 0;
            while (iterator.hasNext()) {
                int viewType = ((ComparableItem) iterator.next()).getViewType();
                if (viewType == 0) {
                    targetIndex = iterator.nextIndex();
                    continue;
                }
                switch (viewType) {
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 14:
                    case 15:
                    case 16:
                        break;
                    default:
                        continue;
                }
                targetIndex = iterator.nextIndex();
                break;
            }
            // The row id hashes the article, feed config and user profile, so a change to any of
            // them changes the id.
            items.add(targetIndex, new PositionItem(10, Objects.hash(mData, mFeedConfig, mUserProfile), null));
        }
        // mItems is replaced before the diff is submitted, so binding and counts read the new rows
        // from here on.
        mItems = items;
        submitLists(list, items);
    }
}
