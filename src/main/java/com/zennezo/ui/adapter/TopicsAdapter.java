/*
 * Builds the community topic list as a sequence of typed data blocks and binds each block to a
 * view holder chosen by its view type. The superclass holds the feed. Each setter that changes the
 * survey, inline video, super posts, banner request or ignored-user status rebuilds the block list
 * from the current feed through setFeed(getFeed()), which leads to onCreateLeadingBlocks and
 * onCreateDataBlocks being called again. onCreateDataBlocks lays out an optional video, a header,
 * super posts and topics, then inserts a banner ad and a survey at computed positions. Listeners
 * and the tracking provider are read only when holders are created.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.squareup.picasso.Picasso;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;
import com.zennezo.content.loaders.IgnoredUserStatus;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Topic;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.articles.ArticleVideoListener;
import com.zennezo.ui.adapter.viewholder.CommunityInlineVideoViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunitySurveyEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.ui.adapter.viewholder.SurveyClickListener;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.survey.CommunitySurvey;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class TopicsAdapter extends ProgressAdapter<Topic>
        implements EntryClickListener<Topic> {

    /**
     * View type 1 is handled as the loading row in bind and create, so these constants start at 2;
     * TYPE_ENTRY_HIDDEN has no bind case and always shows its fixed hidden-entry layout.
     */
    public static final int TYPE_DUMMY_HEADER = 2;
    public static final int TYPE_ENTRY = 3;
    public static final int TYPE_ENTRY_HIDDEN = 4;
    public static final int TYPE_HEADER = 5;
    public static final int TYPE_INLINE_VIDEO = 6;
    public static final int TYPE_BANNER_AD = 7;
    public static final int TYPE_SURVEY = 8;

    public static final AdSize BANNER_SIZE = AdSize.BANNER;

    public final LayoutInflater inflater;
    public final Picasso imageLoader;
    public final String otherHeaderTitle;
    public final ViewLifecycleProvider lifecycleProvider;

    /**
     * Every banner holder gets this handler: it forwards the close to the outside listener first,
     * then clears the request, which recycles the state pool and rebuilds the feed without the ad
     * block.
     */
    public final OnBannerAdCloseListener bannerAdCloseListenerHandler = new OnBannerAdCloseListener() {
        @Override
        public void onCloseBannerAd(@NonNull BannerAdRequest request) {
            if (bannerAdCloseListener != null) {
                bannerAdCloseListener.onCloseBannerAd(request);
            }
            setBannerAdsRequest(null);
        }
    };

    /**
     * Banner state pool shared by all banner holders of this lifecycle; it is recycled whenever
     * the banner request changes.
     */
    public final BannerAdsViewHolder.StatePool statePool;

    public List<Topic> superPosts;
    public EntryClickListener<Topic> entryClickListener;

    public CommunitySurvey survey;
    public SurveyClickListener surveyClickListener;

    public PregnancyFeed.VideoEntry video;
    public ArticleVideoListener videoListener;

    @Nullable
    public BannerAdRequest bannerAdsRequest;

    public OnBannerAdCloseListener bannerAdCloseListener;

    public IgnoredUserStatus ignoredUserStatus;

    /**
     * Base insertion index for the survey block, read once from remote config; onCreateDataBlocks
     * shifts it past the header and the ad.
     */
    public final int pollPlacement;

    public AdsTrackingInfoProvider trackingInfoProvider;

    public TopicsAdapter(
            @NonNull Context c,
            @NonNull ViewLifecycleProvider lifecycleProvider) {
        super();
        this.inflater = LayoutInflater.from(c);
        this.imageLoader = UIUtils.getImageLoader(c);
        this.lifecycleProvider = lifecycleProvider;
        this.otherHeaderTitle = c.getString(R.string.topics_header_other);
        this.pollPlacement = RemoteConfigReader.getProvider(c).getLaunchThreshold();
        this.statePool = BannerAdsViewHolder.StatePool.getInstance(lifecycleProvider);
        this.ignoredUserStatus = IgnoredUserStatus.EMPTY;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Lets BannerAdsViewHolder configure the recycled view pool of the attached list for the
        // banner view type.
        BannerAdsViewHolder.configureRecyclerViewPool(recyclerView.getRecycledViewPool(),
                TYPE_BANNER_AD);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TYPE_ENTRY_HIDDEN and unknown types fall through with nothing to bind.
        switch (holder.getItemViewType()) {
            case 1: {
                // Update loading progress view.
                holder.itemView.setVisibility(isProgressVisible(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case TopicsAdapter.TYPE_DUMMY_HEADER: {
                // Do nothing, it's empty view.
                break;
            }
            case TopicsAdapter.TYPE_ENTRY: {
                CommunityTopicEntryViewHolder vh = (CommunityTopicEntryViewHolder) holder;
                vh.bindView((Topic) getEntry(position).getData());
                break;
            }
            case TopicsAdapter.TYPE_HEADER: {
                HeaderBlock<?> header = (HeaderBlock<?>) getEntry(position);
                ((SimpleTextViewHolder) holder).bindView(header.getTitle());
                break;
            }
            case TopicsAdapter.TYPE_INLINE_VIDEO: {
                EntryBlock videoEntryBlock = (EntryBlock) getEntry(position);
                ((CommunityInlineVideoViewHolder) holder).bind((PregnancyFeed.VideoEntry) videoEntryBlock.get());
                break;
            }
            case TopicsAdapter.TYPE_BANNER_AD: {
                // The ad block wraps the BannerAdRequest that was current when the feed was
                // rebuilt, bound with the shared state pool and the fixed banner size.
                AdsDataBlock block = (AdsDataBlock) getEntry(position);
                BannerAdRequest request = (BannerAdRequest) block.get();
                ((BannerAdsViewHolder) holder).bindView(request, statePool, BANNER_SIZE);
                break;
            }
            case TopicsAdapter.TYPE_SURVEY: {
                EntryBlock surveyBlock = (EntryBlock) getEntry(position);
                ((CommunitySurveyEntryViewHolder) holder).bindView((CommunitySurvey) surveyBlock.get());
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case 1: {
                vh = new EmptyViewHolder(inflater.inflate(R.layout.email_pref_child_loading, parent, false));
                break;
            }
            case TopicsAdapter.TYPE_DUMMY_HEADER: {
                Space space = new Space(parent.getContext());
                // Full-width space with zero height, so the leading dummy header block takes no
                // room on screen.
                space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                vh = new EmptyViewHolder(space);
                break;
            }
            case TopicsAdapter.TYPE_ENTRY: {
                vh = new CommunityTopicEntryViewHolder(
                        inflater.inflate(R.layout.view_community_topic_entry, parent, false),
                        imageLoader,
                        this,
                        null);
                break;
            }
            case TopicsAdapter.TYPE_HEADER: {
                vh = new SimpleTextViewHolder(inflater.inflate(R.layout.view_simple_community_header, parent, false));
                break;
            }
            case TopicsAdapter.TYPE_ENTRY_HIDDEN: {
                vh = new EmptyViewHolder(inflater.inflate(R.layout.view_community_topic_entry_hidden, parent, false));
                break;
            }
            case TopicsAdapter.TYPE_INLINE_VIDEO: {
                vh = new CommunityInlineVideoViewHolder(
                        inflater.inflate(R.layout.view_community_inline_video, parent, false),
                        trackingInfoProvider,
                        videoListener);
                break;
            }
            case TopicsAdapter.TYPE_BANNER_AD: {
                View layout = inflater.inflate(R.layout.view_banner_ad_320x50_community, parent, false);
                View close = layout.findViewById(R.id.close_button);
                // Tints the close button only when the close view is an ImageView; any other view
                // keeps its own color.
                if (close instanceof ImageView) {
                    ImageView closeImageView = (ImageView) close;
                    int secondaryTextColor = UIUtils.getColor(close.getContext(), R.color.text_color_secondary3);
                    UIUtils.setTint(secondaryTextColor, closeImageView);
                }
                BannerAdsViewHolder bannerAdsViewHolder = new BannerAdsViewHolder(layout, lifecycleProvider);
                bannerAdsViewHolder.setOnCloseListener(bannerAdCloseListenerHandler);
                vh = bannerAdsViewHolder;
                break;
            }
            case TopicsAdapter.TYPE_SURVEY: {
                vh = new CommunitySurveyEntryViewHolder(
                        inflater.inflate(R.layout.view_community_survey_entry, parent, false),
                        surveyClickListener,
                        trackingInfoProvider);
                break;
            }
            default: {
                // Any view type not produced by this adapter's blocks fails here.
                throw new IllegalArgumentException("No view holder for type: " + viewType);
            }
        }
        return vh;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // The superclass result is returned unchanged, but Recyclable holders still get recycle()
        // in this path, just as in onViewRecycled.
        boolean rc = super.onFailedToRecycleView(holder);
        recycleHolder(holder);
        return rc;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Holders implementing OnAttachListener get an onAttach for each window attach and a
        // matching onDetach below.
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onAttach();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onDetach();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        recycleHolder(holder);
    }

    private void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    public void removeSurvey() {
        this.survey = null;
        // Rebuilding drops the survey block; with no survey, the inline video block can appear
        // again if a video is set.
        setFeed(getFeed());
    }

    public void setBannerAdsRequest(@Nullable BannerAdRequest request) {
        // Compared by reference, so an equal but distinct request still recycles the state pool
        // and rebuilds the feed.
        if (bannerAdsRequest != request) {
            statePool.recycle();
            bannerAdsRequest = request;
            setFeed(getFeed());
        }
    }

    public void setIgnoredUsersStatus(@NonNull IgnoredUserStatus status) {
        // Skips the rebuild when the status is unchanged; otherwise the rebuild recomputes which
        // topics render as hidden.
        if (Objects.equals(ignoredUserStatus, status)) {
            return;
        }
        ignoredUserStatus = status;
        notifyFeedChanged();
    }

    public void setSuperPosts(List<Topic> superPosts) {
        // Super posts are laid out before the feed's own topics on each rebuild; null means none.
        this.superPosts = superPosts;
        setFeed(getFeed());
    }

    public void setSurvey(@Nullable CommunitySurvey survey) {
        if (!ObjectsCompat.equals(this.survey, survey)) {
            this.survey = survey;
            setFeed(getFeed());
        }
    }

    public void setVideo(@Nullable PregnancyFeed.VideoEntry video) {
        if (!ObjectsCompat.equals(this.video, video)) {
            this.video = video;
            setFeed(getFeed());
        }
    }

    @NonNull
    @Override
    public DataBlockItemComparable<Topic> onCreateDataBlock(@NonNull Topic entry) {
        // The author check is done here at block creation, so a status change needs a rebuild to
        // take effect.
        boolean isIgnoredAuthor = ignoredUserStatus.isIgnored(entry.getAuthor());
        return new TopicBlock(entry, isIgnoredAuthor);
    }

    @Override
    public void onCreateDataBlocks(
            @NonNull final MergedFeed<Topic> data,
            int from,
            final List<DataBlockItemComparable<?>> outItems) {

        // index tracks where the survey will be inserted, starting from pollPlacement.
        int index = pollPlacement;

        // The inline video is added only when no survey is set, and is then always the first
        // block.
        if (survey == null && video != null) {
            outItems.add(new EntryBlock(TYPE_INLINE_VIDEO, video, ObjectsCompat.hash(video)));
        }

        // from is the number of feed entries laid out; when it is positive a header precedes them,
        // and the survey index moves down by one for that header.
        if (from > 0) {
            outItems.add(new HeaderBlock(TYPE_HEADER, otherHeaderTitle, 1, 0));
            index += 1;
        }
        if (superPosts != null) {
            // Super posts become ordinary topic blocks, so they count as entries when the ad
            // position is found.
            for (Topic entry : superPosts) {
                outItems.add(onCreateDataBlock(entry));
            }
        }

        for (int i = 0; i < from; i++) {
            outItems.add(onCreateDataBlock(data.get(i)));
        }

        int adsPosition = 0;
        BannerAdRequest adsRequest = bannerAdsRequest;
        if (from > 0 && adsRequest != null) {
            // The ad needs page 1 inside the loaded page range and at least 11 topics on that
            // page.
            boolean isAdPageLoaded = data.getFirstPageNumber() <= 1 && data.getLastPageNumber() >= 1;
            boolean isFeedLongEnough =
                    isAdPageLoaded && data.getPage(1).size() >= 11;
            if (isFeedLongEnough) {
                // Place the ad after the given number of topic entries
                int index2 = 12 - (data.getFirstPageNumber() - 1) * 20;
                int entriesCount = 0;
                // adsPosition counts every block scanned until entriesCount reaches the target, so
                // the ad lands right after the target-th entry. Example: video, header and 12
                // entries put the 12th entry at index 13, so adsPosition ends at 14 and the ad is
                // inserted at 14. With fewer entries the loop runs out and the ad is appended.
                for (DataBlockItemComparable<?> ele : outItems) {
                    if (entriesCount == index2) {
                        break;
                    }
                    switch (ele.getItemViewType()) {
                        case TopicsAdapter.TYPE_ENTRY:
                        case TopicsAdapter.TYPE_ENTRY_HIDDEN: {
                            entriesCount++;
                            break;
                        }
                    }
                    adsPosition++;
                }
                outItems.add(adsPosition, new AdsDataBlock(adsRequest, TYPE_BANNER_AD));
            }
        }

        int size = outItems.size(); // size before the survey block is added
        if (survey != null) {
            // Trace with pollPlacement 3 and from > 0, so index is 4: an ad at 4 with at least 6
            // blocks moves the survey to 6; an ad at 3 with at least 5 blocks moves it to 5; with
            // fewer than 4 blocks the survey is appended. With no ad, adsPosition stays 0.
            if (adsPosition == index && outItems.size() >= index + 2) {
                index = index + 2;
            } else if (adsPosition == index - 1 && outItems.size() >= index + 1) {
                index = index + 1;
            } else if (outItems.size() < index) {
                index = size;
            }
            // Like the video block, the survey block takes its id from the object's hash.
            outItems.add(index, new EntryBlock(TYPE_SURVEY, survey, ObjectsCompat.hash(survey)));
        }
    }

    @Override
    public void onEntryClick(View v, Topic entry) {
        if (entryClickListener != null) {
            entryClickListener.onEntryClick(v, entry);
        }
    }

    public void notifyFeedChanged() {
        setFeed(getFeed());
    }

    public void setOnSurveyEntryClickListener(@Nullable SurveyClickListener listener) {
        this.surveyClickListener = listener;
    }

    public void setTrackingInfoProvider(AdsTrackingInfoProvider provider) {
        trackingInfoProvider = provider;
    }

    public void setOnVideoEntryClickListener(@Nullable ArticleVideoListener listener) {
        videoListener = listener;
    }


    @Nullable
    @Override
    public List<DataBlockItemComparable<?>> onCreateLeadingBlocks(@NonNull MergedFeed<Topic> data, int from) {
        return Collections.<DataBlockItemComparable<?>>singletonList(
                new ViewTypeBlock<Void>(TopicsAdapter.TYPE_DUMMY_HEADER, 0L));
    }

    public void setEntryClickListener(EntryClickListener<Topic> l) {
        this.entryClickListener = l;
    }

    public void setOnBannerAdCloseListener(@Nullable OnBannerAdCloseListener listener) {
        this.bannerAdCloseListener = listener;
    }

    @NonNull
    public AdSize[] getBannerAdsSizes(int viewportWidth) {
        return AdUtils.generateAdSizes(viewportWidth, BANNER_SIZE);
    }

    public static OnBannerAdCloseListener getBannerAdCloseListener(TopicsAdapter mTopicsAdapter) {
        return mTopicsAdapter.bannerAdCloseListener;
    }

    /**
     * Topic block whose view type is fixed at creation: TYPE_ENTRY_HIDDEN when the topic is hidden
     * or its author is ignored, TYPE_ENTRY otherwise.
     */
    public static class TopicBlock extends DataBlockItemComparable<Topic> {
        public final int itemViewType;

        public TopicBlock(@NonNull Topic entry, boolean isIgnoredAuthor) {
            this(entry, entry.isHidden() || isIgnoredAuthor ?
                    TYPE_ENTRY_HIDDEN :
                    TYPE_ENTRY);
        }

        public TopicBlock(@NonNull Topic entry, int viewType) {
            super(entry);
            itemViewType = viewType;
        }

        @Override
        public int getItemViewType() {
            return itemViewType;
        }

        @Override
        public long getId() {
            // The id comes from the guid's hash, so a topic keeps its id when its contents change;
            // two different guids can share an id if their hashes collide.
            return getData().getGuid().hashCode();
        }

        @Override
        public int hashCode() {
            return getData().hashCode();
        }

        @Override
        public boolean areItemsTheSame(@Nullable DataBlock<?> other) {
            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) return false;
            TopicBlock otherTopic = (TopicBlock) other;
            return getData().getGuid().equals(otherTopic.getData().getGuid());
        }

        @Override
        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            TopicBlock other = (TopicBlock) obj;
            return getData().equals(other.getData());
        }
    }

}
