/*
 * Builds the community feed: a header row, an optional video, topic posts interleaved with banner
 * ad rows at slots the ad config defines, and a survey row before the post at position adLimit.
 * createItems rebuilds the first page from items3 and clears adPositions; addItems appends a
 * cached page, resuming the absolute position and ad index where the list left off. Each ad slot's
 * index is recorded in adPositions before addAdItem looks up its request in adRequestCache.
 * Holders are created and bound by view type 1 to 8, and their lifecycle events are forwarded to
 * holders implementing Recyclable or AttachListener.
 */
package app.adapter2;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads2.VideoEntry;
import app.collections.ActivityRegistry;
import app.feed.model.FeedPageCache;
import app.feed.model.Topic2;
import app.feed.ui.ArticleViewHolder3;
import app.feed.ui.CommunitySurveyHolder;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.TextHolder2;
import app.feed.ui.VideoHolder;
import app.imageloader.ImageLoader;
import app.loaders2.IdSetFilter;
import app.error.MappingUtils;

import com.google.android.gms.ads.AdSize;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.abtest.CommunityTopicsAdConfig;
import com.zennezo.abtest.AbTestFlags;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.fragment.CommunityFragmentCallbacks;
import com.zennezo.ui.fragment.CommunityLoaderCallbacks;
import com.zennezo.ui.survey.Survey2;
import com.zennezo.utils.Recyclable;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class FeedAdapter3 extends SectionedAdapter implements ObjectActionListener {

    /**
     * Every banner holder is bound at this one size.
     */
    public static final AdSize bannerAdSize = AdSize.MEDIUM_RECTANGLE;

    /**
     * Shared by the article and video holders created here.
     */
    public final ImageLoader imageLoader;
    /**
     * Used both for the banner state pool and for each banner holder created.
     */
    public final FeedingDispatcher adEventListener;
    public final BannerAdsViewHolder.StatePool adStatePool;

    /**
     * Holds ad requests by ad index; an index with no entry yields no ad row.
     */
    public final ActivityRegistry adRequestCache;

    /**
     * Converts a page number into an absolute post position in addItems.
     */
    public final int pageSize;

    public final CommunityTopicsAdConfig adConfig;

    /**
     * Post position before which the survey row goes; a non-positive launch threshold falls back
     * to 15.
     */
    public final int adLimit;

    /**
     * Shown on the first page only while survey is null.
     */
    public VideoEntry video;

    public final String headerTitle;

    public final LayoutInflater inflater;

    /**
     * Handed to video and survey holders when they are created, so a later change reaches only new
     * holders.
     */
    public CommunityLoaderCallbacks detailFragment;

    public CommunityFragmentCallbacks surveyFragment;

    public CommunityFragmentCallbacks fragmentCallbacks;

    public FragmentCallbackHolder optionListener;

    /**
     * Ad indexes placed since the last createItems call, which clears it.
     */
    public final HashSet<Integer> adPositions = new HashSet<>();
    /**
     * Decides the checked flag of every PostItem; starts as IdSetFilter.EMPTY.
     */
    public IdSetFilter adPolicy;

    /**
     * Receives item clicks; while it is null, clicks are dropped.
     */
    public CommunityFragmentCallbacks activeFragment;

    /**
     * Read only when an article holder is created, so existing holders keep the value they got.
     */
    public boolean expandedFlag;

    /**
     * Posts of the first page; its size is also the position offset addItems resumes from.
     */
    public List<Topic2> items3;
    /**
     * When set, it hides the header video and adds a survey row at adLimit.
     */
    public Survey2 survey;

    public boolean adsEnabled = true;

    /**
     * One listener instance is shared by every banner holder created in onCreateViewHolder.
     */
    public final androidx.webkit.internal.i_2 closeListener = new androidx.webkit.internal.i_2(this, 11);

    public FeedAdapter3(
            @NonNull Context context,
            @NonNull CommunityTopicsAdConfig adConfig,
            int pageSize,
            @NonNull ImageLoader imageLoader,
            @NonNull FeedingDispatcher eventListener) {
        super();
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.adEventListener = eventListener;
        headerTitle = context.getString(2132019401);
        final AbTestFlags configReader = RemoteConfigReader.getProvider(context);
        int read = configReader.getLaunchThreshold();
        this.adLimit = read > 0 ? read : 15;
        this.adStatePool = BannerAdsViewHolder.StatePool.getInstance(eventListener, 10);
        this.adRequestCache = new ActivityRegistry(null);
        this.adConfig = adConfig;
        this.pageSize = pageSize;
        this.adPolicy = IdSetFilter.EMPTY;
    }

    @Override
    public final ComparableItem createItem(Parcelable object) {
        final Topic2 item = (Topic2) object;
        // The PostItem flag is whether adPolicy contains the topic's content.
        boolean name = adPolicy.containsItem(item.content);
        return new PostItem(item, name);
    }

    @Override
    public final void addItems(FeedPageCache cache, int itemCount, ArrayList<ComparableItem> result) {
        final int firstPage = cache.getFirstPageNumber();
        final int oldSize = items3 != null ? items3.size() : 0;
        // Absolute position of the first new post, e.g. 10 held posts, first page 3 and pageSize
        // 20 give 10 + 2 * 20 = 50.
        int position = oldSize + (firstPage - 1) * pageSize;
        // Index of the next ad request in adRequestCache, i.e. how many ad slots were already
        // placed: those at or before this position when posts are held, else those before it.
        int adIndex = oldSize > 0 ? getPlacement(position) : (position > 0 ? getPlacement(position - 1) : 0);
        // Only the first new item of an already filled list skips the ad check
        boolean skipAds = oldSize > 0;
        // With initialOffset 3 and offset 5, an ad row goes before the posts at positions 3, 8 and
        // 13.
        for (int i = 0; i < itemCount; i++) {
            if (!skipAds) {
                // If it is position of an ad
                if (isAdPosition(position)) {
                    adPositions.add(adIndex);
                    addAdItem(adIndex++, result);
                }
            }
            // The survey row goes before the post at adLimit and after any ad at that position.
            if (position == adLimit) {
                addSurveyItem(result);
            }
            position++;
            // The cache is read from index 0 for itemCount items.
            Topic2 item = (Topic2) cache.getItemAt(i);
            boolean checked = this.adPolicy.containsItem(item.content);
            result.add(new PostItem(item, checked));
            // From the second new item on, every position is checked for an ad.
            skipAds = false;
        }
        // A trailing ad goes after the last post when the next position is a slot, and also on
        // page 1 when no ad index has been used yet; adIndex is not advanced here.
        if (isAdPosition(position) || (adIndex == 0 && cache.getFirstPageNumber() == 1)) {
            adPositions.add(adIndex);
            addAdItem(adIndex, result);
        }
        // Covers a survey position that falls just past the last post.
        if (position == adLimit) {
            addSurveyItem(result);
        }
    }

    /**
     * Counts ad slots at or before currentSize: one at initialOffset plus one for each offset
     * after it, capped by a positive maxCount; maxCount 0 gives none and a negative one gives no
     * cap. A negative size or initialOffset, or an offset below 1, throws.
     */
    private int getPlacement(int currentSize) {
        final CommunityTopicsAdConfig config = this.adConfig;
        final int initialOffset = config.initialOffset;
        if (currentSize < 0) {
            throw new IllegalArgumentException("itemsPerPage must not be negative or 0");
        }
        if (initialOffset < 0) {
            throw new IllegalArgumentException("initialOffset must not be negative");
        }
        final int offset = config.offset;
        if (offset < 1) {
            throw new IllegalArgumentException("offset must not be negative or 0");
        }
        int adPosition = 0;
        final int maxCount = config.maxCount;
        // maxCount 0 disables ads, so the count stays 0; positions before initialOffset also give
        // 0.
        if (maxCount != 0) {
            int diff = currentSize - initialOffset;
            if (diff == 0) {
                // Exactly at initialOffset only the first slot exists.
                adPosition = 1;
            } else if (diff > 0) {
                int adCount;
                if (diff > currentSize) {
                    int rest = diff - currentSize;
                    adCount = rest / offset + 1;
                    adPosition = (rest % offset + currentSize) / offset;
                } else {
                    // E.g. initialOffset 3, offset 5 and size 14 give diff 11 and 11 / 5 + 1 = 3
                    // slots, at 3, 8 and 13.
                    adPosition = diff / offset + 1;
                    adCount = 0;
                }
                // With maxCount 2 the 3 slots above are cut to 2.
                if (maxCount > 0) {
                    // Max count of ads has not been met?
                    if (adCount < maxCount) {
                        // Cut off excess ads
                        adPosition = Math.min(maxCount - adCount, adPosition);
                    }
                    // No more ads to add
                    else {
                        adPosition = 0;
                    }
                }
            }
        }
        return adPosition;
    }

    // Adds the survey item to the list
    public final void addSurveyItem(ArrayList<ComparableItem> result) {
        final Survey2 survey = this.survey;
        if (survey != null) {
            // The survey row uses view type 8, with the survey's hash passed alongside the survey.
            result.add(new PositionItem(8, Objects.hash(survey), survey));
        }
    }

    public final void addAdItem(int adIndex, ArrayList<ComparableItem> result) {
        // If no request is cached for this index, no row is added, even though callers have
        // already recorded the index in adPositions.
        BannerAdRequest adRequest = (BannerAdRequest) adRequestCache.get(adIndex);
        if (adRequest != null) {
            result.add(new ValueItem(adRequest, 7));
        }
    }

    /**
     * True at initialOffset and at every offset after it, e.g. 3, 8, 13 for initialOffset 3 and
     * offset 5; false below initialOffset.
     */
    public final boolean isAdPosition(int count) {
        final CommunityTopicsAdConfig config = adConfig;
        final int initialOffset = config.initialOffset;
        boolean result = false;
        if (count >= initialOffset) {
            if (count == initialOffset) {
                result = true;
            } else {
                final int offset = config.offset;
                result = (count - initialOffset) % offset == 0;
            }
        }
        return result;
    }

    public final void addAdIfEnabled() {
        if (this.adsEnabled) {
            // Only while adsEnabled, the inherited items are passed to setSelected.
            setSelected(items);
        }
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Prepares the shared recycled pool for banner holders, view type 7.
        BannerAdsViewHolder.configureRecyclerViewPool(
                recyclerView.getRecycledViewPool(),
                7);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Types 2 and 4 have nothing to bind, so they fall through the switch.
        switch (holder.getItemViewType()) {
            case 3:
            {
                ArticleViewHolder3 articleHolder = (ArticleViewHolder3) holder;
                articleHolder.bind((Topic2) getItemAt(position).getValue());
                break;
            }
            case 5: {
                TextItem item = (TextItem) getItemAt(position);
                TextHolder2 textHolder = (TextHolder2) holder;
                textHolder.setTextValue(item.title);
                break;
            }
            case 6: {
                PositionItem item = (PositionItem) getItemAt(position);
                VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.bind((VideoEntry) item.value);
                break;
            }
            case 8: {
                PositionItem item = (PositionItem) getItemAt(position);
                CommunitySurveyHolder surveyHolder = (CommunitySurveyHolder) holder;
                // The community survey card shows its first question (Survey2 keeps that text).
                String title = (surveyHolder.mSurvey = (Survey2) item.value).firstQuestionTitle;
                surveyHolder.mTitleView.setText(title);
                surveyHolder.mActionButton.setOnClickListener(surveyHolder);
                int state = surveyHolder.mSurvey.state.value;
                ImageView iconView = surveyHolder.mIconView;
                // Survey state 1 picks the first icon; any other state picks the second.
                if (state == 1) {
                    iconView.setImageResource(2131231308);
                    break;
                }
                iconView.setImageResource(2131231309);
                break;
            }
            case 7:  {
                final ValueItem item = (ValueItem) getItemAt(position);
                final BannerAdsViewHolder holderAds = (BannerAdsViewHolder) holder;
                holderAds.bindView((BannerAdRequest) item.payload, adStatePool, bannerAdSize);
                break;
            }
            case 1: {
                // INVISIBLE keeps the row's space when the position is not selected.
                holder.itemView.setVisibility(this.isSelectedPosition(position) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onItemClick2(View view, Object item) {
        Topic2 topic = (Topic2) item;
        CommunityFragmentCallbacks callbacks = activeFragment;
        // The clicked object is cast to Topic2 before the fragment check, so a non-topic item
        // throws even without a fragment.
        if (callbacks != null) {
            callbacks.onItemClick2(view, topic);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ImageLoader loader = imageLoader;
        final LayoutInflater inflater = this.inflater;
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(2131624118, parent, false);
                return new EmptyViewHolder(view);
            }
            case 2: {
                // Empty view with height 0
                View view = new Space(parent.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                view.setLayoutParams(params);
                return new EmptyViewHolder(view);
            }
            case 3: {
                ArticleViewHolder3 holder = new ArticleViewHolder3(inflater.inflate(2131624613, parent, false), loader, this, null);
                // expandedFlag is read once, here.
                holder.setStatsVisible(expandedFlag);
                return holder;
            }
            case 4: {
                View view = inflater.inflate(2131624614, parent, false);
                return new EmptyViewHolder(view);
            }
            case 5: {
                return new TextHolder2(inflater.inflate(2131624831, parent, false));
            }
            case 6: {
                View view = inflater.inflate(2131624600, parent, false);
                // The video holder captures detailFragment and optionListener as they are at
                // creation.
                return new VideoHolder(
                        view,
                        detailFragment,
                        optionListener,
                        loader);
            }
            case 7: {
                View view = inflater.inflate(2131624567, parent, false);
                BannerAdsViewHolder holderAds = new BannerAdsViewHolder(view, this.adEventListener);
                // All banner holders share the same close listener.
                holderAds.setOnCloseListener(closeListener);
                return holderAds;
            }

            case 8: {
                View view = inflater.inflate(2131624612, parent, false);
                return new CommunitySurveyHolder(view, surveyFragment, detailFragment);
            }
        }
        // Any type outside 1 to 8 throws, with the type in the message.
        throw new IllegalArgumentException(MappingUtils.concatIntAndString(viewType, "No view holder for type: "));
    }

    @Override
    public final boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Recyclable holders release their state even when RecyclerView cannot recycle them;
        // super's answer is returned unchanged.
        boolean result = super.onFailedToRecycleView(holder);
        // Ensure it is recycled
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
        return result;
    }

    @Override
    public final void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Holders that implement AttachListener get attach and detach calls; others are left
        // alone.
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onAttached();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onDetached();
        }
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Recyclable holders release their state after every recycle.
        super.onViewRecycled(holder);
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    @Override
    public final List<ComparableItem> createItems(FeedPageCache cache, int page) {
        // The whole list is rebuilt, so earlier ad indexes are forgotten.
        adPositions.clear();
        // Only page 1 is built here; any other page returns null.
        if (cache.getFirstPageNumber() == 1) {
            final ArrayList<ComparableItem> items = new ArrayList<>();
            items.add(new TextItem(5, headerTitle, null, 1, 0));
            // A video row is added only when there is no survey.
            if (survey == null) {
                if (video != null) {
                    items.add(new PositionItem(6, Objects.hash(video), video));
                }
            }
            if (this.items3 != null) {
                // Positions count posts from 0, and ad indexes start from 0 for each rebuild.
                int position = 0;
                int adIndex = 0;
                for (Topic2 item : this.items3) {
                    if (isAdPosition(position)) {
                        adPositions.add(adIndex);
                        addAdItem(adIndex++, items);
                    }
                    if (position == this.adLimit) {
                        addSurveyItem(items);
                    }
                    position++;
                    boolean checked = this.adPolicy.containsItem(item.content);
                    items.add(new PostItem(item, checked));
                }
                // Trailing ad after the last post when the next position is a slot.
                if (isAdPosition(position)) {
                    adPositions.add(adIndex);
                    addAdItem(adIndex, items);
                }
            }
            return items;
        }
        return null;
    }

    /**
     * Copies the values in iterator order, which for a HashSet is not insertion order; a null
     * element throws on unboxing.
     */
    public static int[] toIntArray(AbstractCollection<Integer> list) {
        int[] arr = new int[list.size()];
        Iterator<Integer> it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            arr[i++] = it.next();
        }
        return arr;
    }
}
