/*
 * Turns a paged, merged feed of one topic's community messages into the flat row list of a
 * RecyclerView and binds each row to its view holder. The base ProgressAdapter calls the
 * onCreate...Blocks hooks: leading blocks add an archived header, and data blocks map each Message
 * through onCreateDataBlock to a view type, then insert a tag widget and a top ad. Trailing blocks
 * add related articles and discussions, a banner and an inline video on the last page. Most
 * setters store new state and rebuild the rows through setFeed(getFeed()), so each block reflects
 * the fields as they were when it was built. find and getItemPosition translate between page-based
 * scroll positions and row indices, assuming 20 messages per page.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Supplier;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.squareup.picasso.Picasso;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.loaders.IgnoredUserStatus;
import com.zennezo.content.loaders.ReportedMessagesStatus;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.RelatedArticle;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.RelatedInfo;
import com.zennezo.content.model.community.Topic;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.articles.ArticleVideoListener;
import com.zennezo.ui.adapter.viewholder.CommunityInlineVideoViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityMessageBlockedTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityMessageEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityMessageTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityRelatedArticleEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityTopicArchivedHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.ui.adapter.viewholder.TagWidgetViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;
import com.zennezo.ui.fragment.discussion.ScrollInfo;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.CommunityUtils;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.linkpreview.Preview;
import com.zennezo.utils.linkpreview.loader.LinkPreviewLoader2;
import com.zennezo.utils.spans.CustomURLSpan;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * The adapter implements the entry-click and overflow-menu listener interfaces itself, so message
 * holders receive this and their events reach whichever listener is set at click time.
 */
public class CommunityMessagesLinearAdapter
        extends ProgressAdapter<Message>
        implements MessageEntryClickListener<Message>, EntryOverflowMenuClickListener<Message>,
        MessagesAdapter, ArchivedMessagesAdapter {
    /**
     * The row types below are offsets from this value, giving 3 for articles up to 13 for blocked
     * items. The switches also use the literals 1 (progress), 2 (header) and 5 (archived header),
     * which sit in the gaps, so every view type stays distinct.
     */
    public static final int LAST_ITEM = 14;

    public static final int TYPE_ARTICLE           = LAST_ITEM - 11;
    public static final int TYPE_DISCUSSION        = LAST_ITEM - 10;
    /**
     * The difference of 9 leaves the value 5 free for the archived header row used in both
     * switches.
     */
    public static final int TYPE_TOPIC             = LAST_ITEM - 8;
    public static final int TYPE_TOPIC_WITH_MEDIA  = LAST_ITEM - 7;
    public static final int TYPE_ENTRY             = LAST_ITEM - 6;
    public static final int TYPE_ENTRY_WITH_MEDIA  = LAST_ITEM - 5;
    public static final int TYPE_INLINE_VIDEO      = LAST_ITEM - 4;
    public static final int TYPE_BANNER_AD         = LAST_ITEM - 3;
    public static final int TYPE_WIDGET_TAG        = LAST_ITEM - 2;
    public static final int TYPE_BLOCKED_ITEM      = LAST_ITEM - 1;

    /**
     * One fixed size is passed to every banner bind and used as the base of getBannerAdsSizes.
     */
    public static final AdSize BANNER_AD_SIZE = AdSize.BANNER;

    public final Context mContext;
    public final LayoutInflater mInflater;
    public final Picasso mPicasso;
    public final ViewLifecycleProvider mViewLifecycleProvider;

    /**
     * Decides which ad slot the top of the first page uses: a native ad when true, the first
     * banner request when false. It also shifts which banner request getBannerAdRequest returns.
     */
    public final boolean mNativeAdsEnabled;

    /**
     * When false, mLinkPreviewLoaderSupplier hands message holders null instead of a loader.
     */
    public final boolean mLinkPreviewLoaderEnabled;

    /**
     * Read on every bind and block build; setTopic replaces it without rebuilding rows.
     */
    public Topic mTopic;
    /**
     * Passed to topic holders and hashed into the topic block, so a change to the group makes the
     * topic row compare as changed.
     */
    @Nullable
    public Group mGroup;
    public RelatedInfo mRelatedInfo;
    /**
     * Starts as EMPTY in the constructor, so block building can call isIgnored without a null
     * check.
     */
    public IgnoredUserStatus mIgnoredUserStatus;
    public ReportedMessagesStatus mReportedMessagesStatus;
    public GroupStatus mGroupStatus;
    public PregnancyFeed.VideoEntry mVideoEntry;
    public NativeAdStrategy mNativeAdsStrategy;
    /**
     * Holds banner view state across binds; it is recycled whenever the banner request array
     * changes.
     */
    public final BannerAdsViewHolder.StatePool mBannerAdsStatePool;

    /**
     * Only shown when mNativeAdsEnabled is true; see getNativeAdEntry.
     */
    public PregnancyFeed.AbstractAdEntry<?> mAdEntry;
    /**
     * Index 0 and 1 are read by getFirstBannerAdRequest and getBannerAdRequest, depending on
     * mNativeAdsEnabled.
     */
    public BannerAdRequest[] mBannerAdsRequests;

    /**
     * Read once in the constructor from remote config and used to pick the native ad view type.
     */
    public boolean mAdsCoverMediaEnabled;
    public final boolean mContentDisclaimerEnabled;
    public final boolean mCommerceTagsDisclaimerEnabled;

    /**
     * Queried for each message block to decide reply-ignore and link-preview removal rights.
     */
    public final Supplier<UserDataCache> mUserDataCacheSupplier;

    /**
     * The listeners in this group may be null. Some are reached through the forwarders below,
     * while others are handed straight to holders when those are created, so replacing them later
     * only affects holders created afterward.
     */
    public ClickableSpanCallback mLinkClickCallback;
    public OnImageClickListener mImageClickListener;
    public EntryClickListener<RelatedArticle> mArticleEntryClickListener;
    public EntryClickListener<Topic> mDiscussionEntryClickListener;
    public OnArchiveHeaderClickListener mArchiveHeaderClickListener;
    public EntryClickListener2<Group> mJoinGroupListener;
    @Nullable
    public OnTagWidgetClickListener mVaccineBarClickListener;
    public OnNativeAdCloseListener mNativeAdCloseListener;
    public OnBannerAdCloseListener mBannerAdCloseListener;
    public MessageEntryClickListener<Message> mEntryClickListener;
    public EntryOverflowMenuClickListener<Message> mOverflowMenuClickListener;

    public AdsTrackingInfoProvider mTrackingInfoProvider;
    public ArticleVideoListener mArticleVideoListener;

    /**
     * Message holders get this supplier rather than a loader, so the enabled check runs each time
     * a holder asks and yields null when previews are disabled.
     */
    public final Supplier<LinkPreviewLoader2> mLinkPreviewLoaderSupplier = new Supplier<LinkPreviewLoader2>() {
        @Override
        public LinkPreviewLoader2 get() {
            return mLinkPreviewLoaderEnabled ? LinkPreviewLoader2.getInstance(mContext) : null;
        }
    };
    public EntryClickListener2<Preview> mLinkPreviewClickListener;
    public CommunityMessageEntryViewHolder.OnRemoveLinkPreviewListener mRemoveLinkPreviewListener;

    public WidgetLinkItem mWidgetLinkItem;

    /**
     * Holders and disclaimer spans keep this forwarder, not mLinkClickCallback itself, so a
     * callback set or cleared after holder creation is still honoured; a null callback drops the
     * click.
     */
    public final ClickableSpanCallback mLinkClickForwarder = new ClickableSpanCallback() {
        @Override
        public void onLinkClick(View v, String url) {
            if (mLinkClickCallback != null) {
                mLinkClickCallback.onLinkClick(v, url);
            }
        }
    };

    /**
     * Forwards both image-click overloads to the current listener and drops the event when none is
     * set.
     */
    public final OnImageClickListener mImageClickForwarder = new OnImageClickListener() {
        @Override
        public void onClick(@NonNull View v, @NonNull String articleUrl, @NonNull String imageUrl, @NonNull String headerTitle) {
            if (mImageClickListener != null) {
                mImageClickListener.onClick(v, articleUrl, imageUrl, headerTitle);
            }
        }

        @Override
        public void onClick(@NonNull View v, @NonNull String articleUrl, @NonNull String imageUrl,
                            @NonNull String[] imageUrls, @NonNull String headerTitle) {
            if (mImageClickListener != null) {
                mImageClickListener.onClick(v, articleUrl, imageUrl, imageUrls, headerTitle);
            }
        }
    };

    /**
     * Notifies the outside listener first, then clears the stored ad, which rebuilds the feed
     * without the native ad row.
     */
    public final OnNativeAdCloseListener mNativeAdCloseForwarder = new OnNativeAdCloseListener() {
        @Override
        public void onCloseAd(@NonNull PregnancyFeed.AbstractAdEntry<?> entry) {
            if (mNativeAdCloseListener != null) {
                mNativeAdCloseListener.onCloseAd(entry);
            }
            setAd(null);
        }
    };

    /**
     * Closing any banner clears the whole request array, which removes both the top and trailing
     * banner rows on the rebuild that setBannerAdsRequests triggers.
     */
    public final OnBannerAdCloseListener mBannerAdCloseForwarder = new OnBannerAdCloseListener() {
        @Override
        public void onCloseBannerAd(@NonNull BannerAdRequest request) {
            if (mBannerAdCloseListener != null) {
                mBannerAdCloseListener.onCloseBannerAd(request);
            }
            setBannerAdsRequests(null);
        }
    };

    /**
     * Captures the fixed flags, image loader, native ad strategy and remote-config switch once;
     * the ignored and reported statuses start EMPTY until their setters run.
     */
    public CommunityMessagesLinearAdapter(@NonNull Context context, @NonNull Topic topic,
                                          boolean commerceTagsDisclaimerEnabled,
                                          boolean contentDisclaimerEnabled,
                                          boolean nativeAdsEnabled, boolean linkPreviewLoaderEnabled,
                                          @NonNull ViewLifecycleProvider viewLifecycleProvider,
                                          @NonNull Supplier<UserDataCache> userDataCacheSupplier,
                                          Group group) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPicasso = UIUtils.getImageLoader(context);
        mTopic = topic;
        mNativeAdsStrategy = NativeAdStrategyProvider.getCommunity(context);
        mIgnoredUserStatus = IgnoredUserStatus.EMPTY;
        mReportedMessagesStatus = ReportedMessagesStatus.EMPTY;
        mViewLifecycleProvider = viewLifecycleProvider;
        mAdsCoverMediaEnabled = RemoteConfigReader.getProvider(context).isNativeAdsCoverMediaEnabled();
        mCommerceTagsDisclaimerEnabled = commerceTagsDisclaimerEnabled;
        mContentDisclaimerEnabled = contentDisclaimerEnabled;
        mNativeAdsEnabled = nativeAdsEnabled;
        mBannerAdsStatePool = BannerAdsViewHolder.StatePool.getInstance(viewLifecycleProvider);
        mLinkPreviewLoaderEnabled = linkPreviewLoaderEnabled;
        mUserDataCacheSupplier = userDataCacheSupplier;
        mGroup = group;

        // Item identity is left to the blocks' own areItemsTheSame and getId logic instead of
        // RecyclerView stable ids.
        setHasStableIds(false);
    }

    /**
     * The topic's own opening post appears in the feed as a Message sharing the topic's guid, and
     * this equality picks it out from the replies.
     */
    public static boolean isTopic(@NonNull Message message, @NonNull Topic topic) {
        return message.getGuid().equals(topic.getGuid());
    }

    /**
     * Recycles view holder if it is {@link Recyclable}.
     *
     * @param holder To recycle
     */
    private void recycleHolder(RecyclerView.ViewHolder holder) {
        // Called when a view is recycled and also when recycling fails, so holders that hold
        // resources release them either way.
        if (holder instanceof Recyclable) {
            ((Recyclable)holder).recycle();
        }
    }

    /**
     * Maps a page and in-page position to a row index, returning -1 when the page is not loaded or
     * the message cannot be located near its expected row.
     */
    @Override
    public int find(@NonNull ScrollInfo scrollInfo) {
        final int searchedPage = scrollInfo.page;
        MergedFeed<Message> feed = getFeed();
        // An empty feed has no pages, so nothing can be found.
        if (feed.totalPages() <= 0) {
            return -1;
        }
        int firstPage = feed.getFirstPageNumber();
        int lastPage = feed.getLastPageNumber();
        if (searchedPage < firstPage || searchedPage > lastPage) {
            return -1;
        }
        int searchedPosition;
        // Integer.MAX_VALUE asks for the last message row. For example, 30 items with 4 trailing
        // blocks and a bottom progress row give 30 - 4 - 1 - 1 = 24.
        if (scrollInfo.position == Integer.MAX_VALUE) {
            // return the last item
            return getItemCount() - getTrailingBlocksCount() - 1 - (isBottomProgressEnabled() ? 1 : 0);
        } else {
            // Resolved first so the loop below can match by identity; a position outside the page
            // returns -1.
            Message msg = getMessageAt(feed, searchedPage, scrollInfo.position);
            if (msg == null) {
                return -1;
            }
            List<DataBlockItemComparable<?>> feedData = getLinearFeed();
            // 20 messages per page
            searchedPosition = (searchedPage - firstPage) * 20 + scrollInfo.position;
            // try to find msg in range [searchedPosition, searchedPosition + 3]
            for (int i = searchedPosition, maxSize = Math.min(searchedPosition + 3 + 1, feedData.size())
                    ; i < maxSize; i++) {
                DataBlockItemComparable<?> di = feedData.get(i);
                // Reference comparison: the row must hold the very Message object taken from the
                // feed.
                if (msg == di.getData()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Integer.MAX_VALUE selects the last message of the page, and any other out-of-range position
     * yields null instead of throwing. For example, on a page of 20, MAX_VALUE becomes 19, while
     * 20 or -1 return null.
     */
    public final Message getMessageAt(MergedFeed<Message> feed, int pageNumber, int position) {
        FeedPage<Message> page = feed.getPage(pageNumber);
        final int size = page.size();
        if (position == Integer.MAX_VALUE) {
            position = size - 1;
        }
        if (position < 0 || position >= size) {
            return null;
        }
        return page.get(position);
    }

    /**
     * Only blocks implementing Leveled carry a depth; every other row reports level 0.
     */
    public int getItemLevel(int position) {
        DataBlock<?> dataBlock = getEntry(position);
        return dataBlock instanceof Leveled ? ((Leveled)dataBlock).getLevel() : 0;
    }

    /**
     * Reverse of find: turns a row index into an absolute message index across pages, or -1 when
     * the row is out of range or has no message nearby.
     */
    @Override
    public int getItemPosition(int position) {
        List<DataBlockItemComparable<?>> feedData = getLinearFeed();
        // Despite its name this is the full row count, used as the upper bound for the search.
        final int trailingCount = feedData.size();
        if (position < 0 || position >= trailingCount) {
            return -1;
        }
        // Rows such as headers, widgets and ads hold no Message, so the closest message around the
        // row is used instead.
        Message msg = findNearbyMessage(feedData, position, trailingCount);
        if (msg != null) {
            position = getMessagePosition(getFeed(), msg, position);
        } else {
            position = -1;
        }
        return position;
    }

    /**
     * Looks for the message by reference in the feed near the given index, from four before it up
     * to three after it. For example, with the first loaded page 2 and a match at feed index 7,
     * the result is (2 - 1) * 20 + 7 = 27.
     */
    public final int getMessagePosition(@NonNull MergedFeed<Message> feed, @NonNull Message message, int position) {
        // Both bounds are clamped, so positions near either end of the feed never index outside
        // it.
        final int count = Math.min((position + 3 + 1), feed.size());
        for (int j = Math.max(0, position - 3 - 1); j < count; j++) {
            Message msg = feed.get(j);
            if (msg == message) {
                return (feed.getFirstPageNumber() - 1) * 20 + j;
            }
        }
        return -1;
    }

    /**
     * Scans backward from the row, at most four rows back, and only if that finds nothing scans
     * forward up to three rows. For example, row 10 checks rows 10 down to 6, then 11 to 13. Null
     * means no message lies within that window.
     */
    @Nullable
    public final Message findNearbyMessage(List<DataBlockItemComparable<?>> feedData, int position, int size) {
        Message msg = null;
        // look backwards first, then forwards
        for (int j = position, min = Math.max(0, position - 3 - 1); j >= min; j--) {
            Object data = feedData.get(j).getData();
            if (data instanceof Message) {
                msg = (Message)data;
                break;
            }
        }
        if (msg == null) {
            for (int j = position + 1, min = Math.min(position + 3 + 1, size);
                 j < min; j++) {
                Object data = feedData.get(j).getData();
                if (data instanceof Message) {
                    msg = (Message)data;
                    break;
                }
            }
        }
        return msg;
    }

    /**
     * Setting the widget item rebuilds the rows so the tag widget is inserted after the topic
     * message. The click listener is handed only to widget holders created after this call.
     */
    public void initVaccineBarCta(OnTagWidgetClickListener onTagWidgetClickListener, WidgetLinkItem widgetLinkItem) {
        mVaccineBarClickListener = onTagWidgetClickListener;
        mWidgetLinkItem = widgetLinkItem;
        notifyFeedChanged();
    }

    /**
     * Row for one message. equals and hashCode cover every display flag and the message itself, so
     * any change in them counts as changed content, while areItemsTheSame matches rows by message
     * guid alone.
     */
    public static class MessageBlock extends DataBlockItemComparable<Message> implements Leveled {
        public final int mViewType;
        /**
         * An extra value folded into equality; the topic row uses a hash of the group and its
         * status here, so group changes alone still rebind that row.
         */
        public final int mHash;
        public int mLevel;
        public long mStableId;
        public boolean mIgnored;
        public boolean mMessageReported;
        public boolean mRemovePreviewLinksAllowed;

        public MessageBlock(@NonNull Message data, int viewType, int hash) {
            super(data);
            mViewType = viewType;
            mHash = hash;
        }

        @Override
        public int getLevel() {
            return mLevel;
        }

        public void setLevel(int level) {
            mLevel = level;
        }

        public void setStableId(long stableId) {
            mStableId = stableId;
        }

        public boolean isIgnored() {
            return mIgnored;
        }

        public boolean isRemovePreviewLinksAllowed() {
            return mRemovePreviewLinksAllowed;
        }

        public boolean isMessageReported() { return mMessageReported; }

        public void setIgnored(boolean ignored) {
            mIgnored = ignored;
        }

        public void setRemovePreviewLinksAllowed(boolean removePreviewLinksAllowed) {
            this.mRemovePreviewLinksAllowed = removePreviewLinksAllowed;
        }

        public void setMessageReported(boolean messageReported) {
            mMessageReported = messageReported;
        }

        /**
         * Derived from the guid, so a row keeps its id when the Message object is replaced by an
         * equal-guid copy.
         */
        @Override
        public long getId() {
            return getData().getGuid().hashCode();
        }

        @Override
        public int getItemViewType() {
            return mViewType;
        }

        /**
         * Rows are the same item only when both are MessageBlocks for the same guid, even if their
         * view type differs.
         */
        @Override
        public boolean areItemsTheSame(DataBlock<?> dataBlock) {
            if (this == dataBlock) {
                return true;
            }
            if (dataBlock == null || getClass() != dataBlock.getClass()) {
                return false;
            }
            return getData().getGuid().equals(((MessageBlock)dataBlock).getData().getGuid());
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(mViewType, mLevel, mStableId, mIgnored, mMessageReported, mRemovePreviewLinksAllowed, mHash, getData());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) return false;
            MessageBlock that = (MessageBlock)obj;
            return mViewType == that.mViewType
                    && mLevel == that.mLevel
                    && mStableId == that.mStableId
                    && mIgnored == that.mIgnored
                    && mMessageReported == that.mMessageReported
                    && mRemovePreviewLinksAllowed == that.mRemovePreviewLinksAllowed
                    && mHash == that.mHash
                    && getData().equals(that.getData());
        }
    }

    /**
     * Row data for a related article, identified by its URL; the row type actually used comes from
     * the ContentBlock that wraps it in addArticleBlocks.
     */
    public static class RelatedArticleBlock extends DataBlockItemComparable<RelatedArticle> {

        public RelatedArticleBlock(RelatedArticle data) {
            super(data);
        }

        @Override
        public long getId() {
            return getData().getUrl().hashCode();
        }

        @Override
        public int getItemViewType() {
            return TYPE_ENTRY;
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> dataBlock) {
            if (this == dataBlock) {
                return true;
            }
            if (dataBlock == null || getClass() != dataBlock.getClass()) {
                return false;
            }
            return getData().getUrl().equals(((RelatedArticleBlock)dataBlock).getData().getUrl());
        }

        @Override
        public int hashCode() {
            return getData().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) return false;
            RelatedArticleBlock that = (RelatedArticleBlock)obj;
            return getData().equals(that.getData());
        }
    }

    /**
     * Carries no data; only one such row is ever created by onCreateLeadingBlocks, so any two
     * instances count as the same item.
     */
    public static class ArchivedHeaderBlock extends DataBlockItemComparable<Message> {

        public ArchivedHeaderBlock() {
            super(null);
        }

        @Override
        public long getId() {
            // Uses the block's own hashCode, since there is no data to derive an id from.
            return hashCode();
        }

        @Override
        public int getItemViewType() {
            // archived topic header
            return 5;
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> dataBlock) {
            return true;
        }
    }

    public static interface Leveled {
        int getLevel();
    }

    /**
     * Each article becomes a ContentBlock of type TYPE_ARTICLE, which onBindViewHolder unwraps to
     * bind the RelatedArticle.
     */
    public void addArticleBlocks(RelatedInfo info, List<DataBlockItemComparable<?>> outList) {
        for (RelatedArticle a : info.getArticles()) {
            outList.add(new ContentBlock(TYPE_ARTICLE, new RelatedArticleBlock(a)));
        }
    }

    /**
     * Discussions are flagged as ignored when the current ignored-user status matches their
     * author.
     */
    public void addTopicBlocks(RelatedInfo info, List<DataBlockItemComparable<?>> outList) {
        for (Topic t : info.getTopics()) {
            outList.add(new ContentBlock(TYPE_DISCUSSION,
                    new TopicsAdapter.TopicBlock(t, mIgnoredUserStatus.isIgnored(t.getAuthor()))));
        }
    }

    /**
     * Lets BannerAdsViewHolder tune the shared recycled-view pool for the banner view type before
     * any banner row is created.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        BannerAdsViewHolder.configureRecyclerViewPool(recyclerView.getRecycledViewPool(), TYPE_BANNER_AD);
    }

    /**
     * Each case casts the entry to the block class that the matching onCreate... method built for
     * that view type, so the view types and block classes must stay paired.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 1: {
                // progress item
                View itemView = holder.itemView;
                // INVISIBLE rather than GONE keeps the progress row's space while it is not in
                // use.
                itemView.setVisibility(isProgressVisible(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case 2: {
                // header
                HeaderBlock<?> dataEntry = (HeaderBlock<?>) getEntry(position);
                ((SimpleTextViewHolder) holder).bindView(dataEntry.getTitle());
                break;
            }
            // Both plain and media message rows bind the same way; they differ only in the layout
            // inflated for them.
            case TYPE_ENTRY: {
                MessageBlock dataEntry = (MessageBlock) getEntry(position);
                ((CommunityMessageEntryViewHolder) holder).bindView(mTopic, dataEntry.getData(),
                        dataEntry.isIgnored(), dataEntry.isMessageReported(), dataEntry.isRemovePreviewLinksAllowed());
                break;
            }
            case TYPE_ENTRY_WITH_MEDIA: {
                MessageBlock dataEntry = (MessageBlock)getEntry(position);
                ((CommunityMessageEntryViewHolder)holder).bindView(mTopic, dataEntry.getData(),
                        dataEntry.isIgnored(), dataEntry.isMessageReported(), dataEntry.isRemovePreviewLinksAllowed());
                break;
            }
            // Topic rows also get the group and its status, which are part of the topic block's
            // hash.
            case TYPE_TOPIC: {
                MessageBlock dataEntry = (MessageBlock) getEntry(position);
                ((CommunityMessageTopicEntryViewHolder) holder).bindView(mTopic, dataEntry.getData(), dataEntry.isIgnored(),
                        dataEntry.isMessageReported(), dataEntry.isRemovePreviewLinksAllowed(), mGroup, mGroupStatus);
                break;
            }
            case TYPE_TOPIC_WITH_MEDIA: {
                MessageBlock dataEntry = (MessageBlock)getEntry(position);
                ((CommunityMessageTopicEntryViewHolder)holder).bindView(mTopic, dataEntry.getData(), dataEntry.isIgnored(),
                        dataEntry.isMessageReported(), dataEntry.isRemovePreviewLinksAllowed(), mGroup, mGroupStatus);
                break;
            }
            // This row uses the topic directly, since its block carries no data.
            case 5: {
                // archived topic header
                ((CommunityTopicArchivedHeaderViewHolder)holder).bind(mTopic);
                break;
            }
            case TYPE_ARTICLE: {
                ContentBlock dataEntry = (ContentBlock) getEntry(position);
                ((CommunityRelatedArticleEntryViewHolder) holder).bindView((RelatedArticle) dataEntry.getBlock().getData());
                break;
            }
            case TYPE_DISCUSSION: {
                ContentBlock dataEntry = (ContentBlock) getEntry(position);
                ((CommunityTopicEntryViewHolder) holder).bindView((Topic) dataEntry.getBlock().getData());
                break;
            }
            case TYPE_INLINE_VIDEO: {
                EntryBlock2 dataEntry = (EntryBlock2) getEntry(position);
                ((CommunityInlineVideoViewHolder) holder).bind((PregnancyFeed.VideoEntry) dataEntry.getItem());
                break;
            }
            case TYPE_BANNER_AD: {
                final AdsDataBlock<BannerAdRequest> dataBlock = (AdsDataBlock<BannerAdRequest>) getEntry(position);
                ((BannerAdsViewHolder)holder).bindView(dataBlock.get(), mBannerAdsStatePool, BANNER_AD_SIZE);
                break;
            }
            case TYPE_WIDGET_TAG: {
                ((TagWidgetViewHolder)holder).bindView(mWidgetLinkItem);
                break;
            }
            // The blocked topic row is bound from the topic itself, with the current hide decision
            // for it.
            case TYPE_BLOCKED_ITEM: {
                ((CommunityMessageBlockedTopicEntryViewHolder)holder).bindView(shouldHideBranch(mTopic),
                        mTopic, mGroup, mGroupStatus);
                break;
            }
            // Native ad view types come from NativeAdFactory and are not listed as cases, so they
            // are recognised here; any other unknown type binds nothing.
            default: {
                if (NativeAdFactory.isNativeAdViewType(holder.getItemViewType())) {
                    final AdsDataBlock<PregnancyFeed.AbstractAdEntry<?>> entry = (AdsDataBlock<PregnancyFeed.AbstractAdEntry<?>>)getEntry(position);
                    ((NativeAdViewHolder)holder).bindView(entry.get(), mNativeAdsStrategy);
                }
                break;
            }
        }
    }

    /**
     * A banner is appended only when the loaded feed reaches the topic's last page and the topic
     * has at least 10 posts. For example, 9 posts never show the trailing banner.
     */
    public void onCreateBannerAdBlock(@NonNull List<DataBlockItemComparable<?>> outList, @Nullable BannerAdRequest request,
                                      @NonNull MergedFeed<Message> feed) {
        if (request == null) {
            return;
        }
        int lastPageNumber = feed.getLastPageNumber();
        if (isLastPage(lastPageNumber)
                && mTopic.getPostsCount() >= 10) {
            outList.add(new AdsDataBlock<>(request, TYPE_BANNER_AD));
        }
    }

    /**
     * The video row is appended only on the last page, and its hash comes from the video entry.
     */
    public void onCreateInlineVideosBlock(@NonNull List<DataBlockItemComparable<?>> outList,
                                          @Nullable PregnancyFeed.VideoEntry video,
                                          @NonNull MergedFeed<Message> feed) {
        if (video == null) {
            return;
        }
        int lastPageNumber = feed.getLastPageNumber();
        if (isLastPage(lastPageNumber)) {
            outList.add(new EntryBlock2(TYPE_INLINE_VIDEO, video, ObjectsCompat.hash(video)));
        }
    }

    /**
     * An archived topic gets a single header row before its first page; otherwise the base class
     * decides.
     */
    @Override
    @Nullable
    public List<DataBlockItemComparable<?>> onCreateLeadingBlocks(@NonNull MergedFeed<Message> feed, int count) {
        if (mTopic.isArchived() && feed.getFirstPageNumber() == 1) {
            return Collections.singletonList(new ArchivedHeaderBlock());
        }
        return super.onCreateLeadingBlocks(feed, count);
    }

    /**
     * Builds, in order, the related header with articles and discussions, then the banner, then
     * the video. It returns null when the topic is hidden or nothing qualifies.
     */
    @Override
    @Nullable
    public List<DataBlockItemComparable<?>> onCreateTrailingBlocks(@NonNull MergedFeed<Message> feed, int count) {
        if (!mTopic.isHidden()) {
            List<DataBlockItemComparable<?>> outList = new LinkedList<>();
            onCreateRelatedArticlesDiscussionsBlocks(outList, mRelatedInfo, feed, count);
            onCreateBannerAdBlock(outList, getBannerAdRequest(), feed);
            onCreateInlineVideosBlock(outList, mVideoEntry, feed);
            if (!outList.isEmpty()) {
                return outList;
            }
        }
        return null;
    }

    /**
     * Appends one block per message, inserts the tag widget after the topic, and on the first page
     * inserts one ad at row index 2.
     */
    @Override
    public void onCreateDataBlocks(@NonNull MergedFeed<Message> feed, int count,
                                   List<DataBlockItemComparable<?>> outList) {
        boolean isFirstPage = feed.getFirstPageNumber() == 1;
        for (int i = 0; i < count; i++) {
            Message msg = feed.get(i);
            outList.add(onCreateDataBlock(msg));

            // The widget is added only while an item is set; a null mWidgetLinkItem skips this
            // entirely.
            if (mWidgetLinkItem != null) {
                // The next message must be loaded to check it, so when the topic is the last
                // loaded message no widget follows it.
                if (i + 1 < count) {
                    boolean isTopic = isTopic(msg, mTopic);
                    // widget goes right after the topic message
                    if (isTopic && !isTopic(feed.get(i+1), mTopic)) {
                        outList.add(new EntryBlock2(TYPE_WIDGET_TAG, mWidgetLinkItem, ObjectsCompat.hash(mWidgetLinkItem)));
                    }
                }
            }
        }

        // At least two rows must exist so index 2 is a valid insert position. For example, with
        // the topic at 0, the widget at 1 and the first reply at 2, the ad lands between the
        // widget and that reply.
        if (isFirstPage && count >= 2) {
            PregnancyFeed.AbstractAdEntry<?> nativeAd = getNativeAdEntry();
            if (nativeAd != null) {
                int viewType = NativeAdFactory.getViewType(nativeAd, mNativeAdsStrategy.getLayoutType(),
                        mAdsCoverMediaEnabled);
                outList.add(2, new AdsDataBlock<>(nativeAd, viewType));
            } else {
                // With native ads disabled the first banner request takes the top slot instead;
                // with them enabled and no ad loaded, no top ad is shown.
                BannerAdRequest request = getFirstBannerAdRequest();
                if (request != null) {
                    outList.add(2, new AdsDataBlock<>(request, TYPE_BANNER_AD));
                }
            }
        }
    }

    /**
     * True when the page number reaches the topic's total page count.
     */
    public final boolean isLastPage(int pageNumber) {
        int pagesTotal;
        // 20 posts per page
        pagesTotal = (int)Math.ceil(((float)mTopic.getPostsCount())
                / 20.0F);
        return pageNumber >= pagesTotal;
    }

    /**
     * The postCount argument is not read; only the related info and the last loaded page decide
     * what is added.
     */
    public void onCreateRelatedArticlesDiscussionsBlocks(
            @NonNull List<DataBlockItemComparable<?>> outList, @Nullable RelatedInfo info,
            @NonNull MergedFeed<Message> feed, int postCount) {
        int lastPageNumber = feed.getLastPageNumber();
        // A header is added only when there is at least one article or discussion to show under
        // it.
        if (info != null
                && (info.getArticles().length > 0 || info.getTopics().length > 0)
                && isLastPage(lastPageNumber)) {
            // View type 2 matches the header cases in both switches, which bind the title text.
            outList.add(new HeaderBlock<>(2,
                    mContext.getString(R.string.community_related_articles_discussion_header_0_a),
                    lastPageNumber, 0));
            addArticleBlocks(info, outList);
            addTopicBlocks(info, outList);
        }
    }

    /**
     * Every holder is wired to forwarders or listeners at creation time, so listeners captured
     * directly here stay fixed for the life of that holder.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View v;
        final LayoutInflater inflater = getInflater();
        switch (viewType) {
            case 1: {
                // progress item
                v = inflater.inflate(R.layout.email_pref_child_loading, viewGroup, false);
                return new EmptyViewHolder(v);
            }
            case TYPE_ENTRY: {
                CommunityMessageEntryViewHolder vh;
                v = inflater.inflate(R.layout.community_message_entry, viewGroup, false);
                vh = new CommunityMessageEntryViewHolder(v, mPicasso,
                        this, this, mLinkClickForwarder,
                        mImageClickForwarder, mLinkPreviewClickListener,
                        mRemoveLinkPreviewListener);
                // The supplier is given rather than a loader, so the enabled flag is checked when
                // the holder asks for it.
                vh.setLinkPreviewLoaderProvider(getLinkPreviewLoaderSupplier());
                return vh;
            }
            case TYPE_ENTRY_WITH_MEDIA: {
                CommunityMessageEntryViewHolder vh;
                v = inflater.inflate(R.layout.community_message_entry_with_media, viewGroup, false);
                vh = new CommunityMessageEntryViewHolder(v, mPicasso,
                        this, this, mLinkClickForwarder,
                        mImageClickForwarder, mLinkPreviewClickListener,
                        mRemoveLinkPreviewListener);
                vh.setLinkPreviewLoaderProvider(getLinkPreviewLoaderSupplier());
                return vh;
            }
            case TYPE_TOPIC: {
                CommunityMessageEntryViewHolder vh;
                v = inflater.inflate(R.layout.community_message_topic_entry, viewGroup, false);
                vh = new CommunityMessageTopicEntryViewHolder(v, mPicasso,
                        this, this, mLinkClickForwarder,
                        mImageClickForwarder, mArchiveHeaderClickListener, mLinkPreviewClickListener, mRemoveLinkPreviewListener)
                        .setContentDisclaimer(buildContentDisclaimer(getContext(), isCommerceTagsDisclaimerEnabled(), isContentDisclaimerEnabled()))
                        .setCommerceTagsDisclaimerEnabled(isCommerceTagsDisclaimerEnabled())
                        .setJoinGroupListener(mJoinGroupListener)
                        .setContentDisclaimerEnabled(isContentDisclaimerEnabled());
                vh.setLinkPreviewLoaderProvider(getLinkPreviewLoaderSupplier());
                return vh;
            }
            case TYPE_TOPIC_WITH_MEDIA: {
                CommunityMessageEntryViewHolder vh;
                v = inflater.inflate(R.layout.community_message_topic_entry_with_media, viewGroup, false);
                vh = new CommunityMessageTopicEntryViewHolder(v, mPicasso,
                        this, this, mLinkClickForwarder,
                        mImageClickForwarder, mArchiveHeaderClickListener, mLinkPreviewClickListener, mRemoveLinkPreviewListener)
                        .setContentDisclaimer(buildContentDisclaimer(getContext(), isCommerceTagsDisclaimerEnabled(), isContentDisclaimerEnabled()))
                        .setCommerceTagsDisclaimerEnabled(isCommerceTagsDisclaimerEnabled())
                        .setJoinGroupListener(mJoinGroupListener)
                        .setContentDisclaimerEnabled(isContentDisclaimerEnabled());
                vh.setLinkPreviewLoaderProvider(getLinkPreviewLoaderSupplier());
                return vh;
            }
            case 5: {
                // archived topic header
                v = inflater.inflate(R.layout.community_topic_archived_header, viewGroup, false);
                return new CommunityTopicArchivedHeaderViewHolder(v, mArchiveHeaderClickListener);
            }
            case TYPE_ARTICLE: {
                v = inflater.inflate(R.layout.view_community_related_article_entry, viewGroup, false);
                return new CommunityRelatedArticleEntryViewHolder(v, mPicasso, mArticleEntryClickListener);
            }
            case TYPE_DISCUSSION: {
                v = inflater.inflate(R.layout.view_community_topic_entry, viewGroup, false);
                return new CommunityTopicEntryViewHolder(v, mPicasso, mDiscussionEntryClickListener, null);
            }
            case 2: {
                // header
                v = inflater.inflate(R.layout.view_simple_community_header, viewGroup, false);
                return new SimpleTextViewHolder(v);
            }
            case TYPE_INLINE_VIDEO: {
                v = inflater.inflate(R.layout.view_community_inline_video, viewGroup, false);
                return new CommunityInlineVideoViewHolder(v, mTrackingInfoProvider, mArticleVideoListener);
            }
            // Banner holders report closes through mBannerAdCloseForwarder, which also clears all
            // banner requests.
            case TYPE_BANNER_AD: {
                v = inflater.inflate(R.layout.view_banner_ad_320x50_community, viewGroup, false);
                // The close button is tinted only when the layout really has an ImageView with
                // that id.
                final View closeButton = v.findViewById(R.id.close_button);
                if (closeButton instanceof ImageView) {
                    UIUtils.setTintColorRes(closeButton.getContext(), R.color.text_color_secondary3, (ImageView)closeButton);
                }
                BannerAdsViewHolder holder = new BannerAdsViewHolder(v, mViewLifecycleProvider);
                holder.setOnCloseListener(mBannerAdCloseForwarder);
                return holder;
            }
            case TYPE_WIDGET_TAG:
                v = inflater.inflate(R.layout.community_message_vaccine_bar, viewGroup, false);
                return new TagWidgetViewHolder(v, mVaccineBarClickListener);
            case TYPE_BLOCKED_ITEM:
                v = inflater.inflate(R.layout.community_message_topic_entry_blocked, viewGroup, false);
                return new CommunityMessageBlockedTopicEntryViewHolder(v, mPicasso, this)
                        .setJoinGroupListener(mJoinGroupListener);
        }
        // Native ad types cover several layouts, so they are checked after the fixed cases and
        // built by the factory with the close forwarder attached.
        if (NativeAdFactory.isNativeAdViewType(viewType)) {
            final NativeAdViewHolder holder = NativeAdFactory.createNativeAdViewHolder(inflater, viewType, viewGroup);
            holder.setOnCloseListener(mNativeAdCloseForwarder);
            return holder;
        }
        // Reached for any view type that is neither a fixed case nor a native ad type.
        throw new IllegalArgumentException("No view holder for type: " + viewType);
    }

    /**
     * Keeps the base class result but still releases the holder's resources through recycleHolder.
     */
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        boolean result = super.onFailedToRecycleView(holder);
        recycleHolder(holder);
        return result;
    }

    /**
     * Forwarded only when an entry listener is set.
     */
    @Override
    public void onLeadersNameClick(int position) {
        if (mEntryClickListener != null) {
            mEntryClickListener.onLeadersNameClick(position);
        }
    }

    /**
     * Holders implementing OnAttachListener learn when they enter and leave the window, for
     * example to start or stop work tied to visibility.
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
     * Lets Recyclable holders release their resources once RecyclerView recycles them.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        recycleHolder(holder);
    }

    /**
     * Returns an empty builder when both flags are false. When both are true, the content
     * disclaimer comes first and a newline separates it from the commerce tags text.
     */
    @NonNull
    public final SpannableStringBuilder buildContentDisclaimer(@NonNull Context context, boolean isCommerceTagsDisclaimerEnabled, boolean isContentDisclaimerEnabled) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        if (isContentDisclaimerEnabled) {
            CharSequence contentDisclaimerTemplate = context.getText(R.string.community_discussion_content_disclosure_template);
            SpannableString contentDisclaimer = new SpannableString(context.getString(R.string.community_discussion_content_disclosure_arg1));
            // The link span covers the whole argument text and routes clicks through
            // mLinkClickForwarder.
            contentDisclaimer.setSpan(new CustomURLSpan(context.getString(R.string.url_community_guidelines), mLinkClickForwarder), 0, contentDisclaimer.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The template's placeholder is replaced by the linked argument, keeping its span.
            spannableStringBuilder.append(TextUtils.expandTemplate(contentDisclaimerTemplate, contentDisclaimer));
        }

        if (isCommerceTagsDisclaimerEnabled) {
            String commerceTagsDisclaimer = context.getString(R.string.community_discussion_commerce_tags_disclosure);

            if (isContentDisclaimerEnabled) {
                spannableStringBuilder.append('\n');
            }

            spannableStringBuilder.append(commerceTagsDisclaimer);
        }

        return spannableStringBuilder;
    }

    /**
     * Comparison is by reference, so passing the same entry again does not rebuild the rows; null
     * removes the native ad.
     */
    @Override
    public void setAd(@Nullable PregnancyFeed.AbstractAdEntry<?> adEntry) {
        if (mAdEntry != adEntry) {
            mAdEntry = adEntry;
            notifyFeedChanged();
        }
    }

    /**
     * Arrays.equals compares element by element and treats two nulls as equal, so a repeat of the
     * same requests does nothing.
     */
    public void setBannerAdsRequests(@Nullable BannerAdRequest[] requests) {
        if (!Arrays.equals(mBannerAdsRequests, requests)) {
            // Banner state is reset before the new requests take effect, so old state is not bound
            // to new requests.
            mBannerAdsStatePool.recycle();
            mBannerAdsRequests = requests;
            notifyFeedChanged();
        }
    }

    /**
     * Always rebuilds, even when the status is unchanged, since the status is hashed into the
     * topic block.
     */
    public void setGroupStatus(GroupStatus groupStatus) {
        this.mGroupStatus = groupStatus;
        notifyFeedChanged();
    }

    /**
     * A rebuild happens only when the status differs, since every message block re-reads it for
     * ignore flags.
     */
    public void setIgnoredUsersStatus(@NonNull IgnoredUserStatus status) {
        if (Objects.equals(mIgnoredUserStatus, status)) {
            return;
        }
        mIgnoredUserStatus = status;
        notifyFeedChanged();
    }

    /**
     * Stores the listeners without rebuilding. They are handed directly to message holders at
     * creation, so only holders created afterward use them.
     */
    public void setLinkPreviewClickListeners(@NonNull EntryClickListener2<Preview> listener,
                                             @NonNull CommunityMessageEntryViewHolder.OnRemoveLinkPreviewListener removeLinkPreviewListener) {
        mLinkPreviewClickListener = listener;
        mRemoveLinkPreviewListener = removeLinkPreviewListener;
    }

    /**
     * Rebuilds only for a different, non-null value; passing null keeps the current related info.
     */
    @Override
    public void setRelatedInfo(@Nullable RelatedInfo relatedInfo) {
        if (mRelatedInfo == relatedInfo
                || relatedInfo == null
                || relatedInfo.equals(mRelatedInfo)) {
            return;
        }
        mRelatedInfo = relatedInfo;
        notifyFeedChanged();
    }

    /**
     * Reported status feeds each block's reported flag and the hidden-branch check, so a change
     * rebuilds the rows.
     */
    public void setReportedMessagesStatus(@NonNull ReportedMessagesStatus status) {
        if (Objects.equals(mReportedMessagesStatus, status)) {
            return;
        }
        mReportedMessagesStatus = status;
        notifyFeedChanged();
    }

    /**
     * Compared with equals, so an equal entry keeps the current rows; the rebuild re-runs the
     * trailing blocks, where the video row is added.
     */
    public void setVideo(@Nullable PregnancyFeed.VideoEntry videoEntry) {
        if (!ObjectsCompat.equals(mVideoEntry, videoEntry)) {
            mVideoEntry = videoEntry;

            setFeed(getFeed());
        }
    }

    /**
     * Both overloads decide from the current ignored-user and reported-message statuses.
     */
    public boolean shouldHideBranch(@NonNull Message message) {
        return CommunityUtils.shouldHideBranch(mIgnoredUserStatus, mReportedMessagesStatus, message);
    }

    public boolean shouldHideBranch(@NonNull Topic topic) {
        return CommunityUtils.shouldHideBranch(mIgnoredUserStatus, mReportedMessagesStatus, topic);
    }

    /**
     * Static accessors read the adapter's fields directly, without the null checks that the
     * forwarders apply.
     */
    public static boolean isLinkPreviewEnabled(CommunityMessagesLinearAdapter adapter) {
        return adapter.mLinkPreviewLoaderEnabled;
    }

    public static Context getAdapterContext(CommunityMessagesLinearAdapter adapter) {
        return adapter.mContext;
    }

    public static ClickableSpanCallback getLinkClickCallback(CommunityMessagesLinearAdapter adapter) {
        return adapter.mLinkClickCallback;
    }

    public static OnImageClickListener getImageClickListener(CommunityMessagesLinearAdapter adapter) {
        return adapter.mImageClickListener;
    }

    public static OnNativeAdCloseListener getNativeAdCloseListener(CommunityMessagesLinearAdapter adapter) {
        return adapter.mNativeAdCloseListener;
    }

    public static OnBannerAdCloseListener getBannerAdCloseListener(CommunityMessagesLinearAdapter adapter) {
        return adapter.mBannerAdCloseListener;
    }

    /**
     * Sizes are generated for the given width from the fixed BANNER_AD_SIZE base.
     */
    @NonNull
    public AdSize[] getBannerAdsSizes(int width) {
        return AdUtils.generateAdSizes(width, BANNER_AD_SIZE);
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    @NonNull
    public LayoutInflater getInflater() {
        return mInflater;
    }

    @NonNull
    public Topic getTopic() {
        return mTopic;
    }

    public boolean isCommerceTagsDisclaimerEnabled() {
        return mCommerceTagsDisclaimerEnabled;
    }

    public boolean isContentDisclaimerEnabled() {
        return mContentDisclaimerEnabled;
    }

    /**
     * Re-submits the current feed so every block is rebuilt from the adapter's latest fields.
     */
    public void notifyFeedChanged() {
        setFeed(getFeed());
    }

    @NonNull
    public Supplier<LinkPreviewLoader2> getLinkPreviewLoaderSupplier() {
        return mLinkPreviewLoaderSupplier;
    }

    @Override
    public void setArticleEntryClickListener(@Nullable EntryClickListener<RelatedArticle> l) {
        mArticleEntryClickListener = l;
    }

    @Override
    public void setDiscussionEntryClickListener(@Nullable EntryClickListener<Topic> l) {
        mDiscussionEntryClickListener = l;
    }

    @Override
    public void setEntryClickListener(@Nullable MessageEntryClickListener<Message> l) {
        mEntryClickListener = l;
    }

    @Override
    public void setJoinGroupClickListener(@NonNull EntryClickListener2<Group> l) {
        mJoinGroupListener = l;
    }

    public void setOnAdCloseListener(@Nullable OnNativeAdCloseListener l) {
        mNativeAdCloseListener = l;
    }

    @Override
    public void setOnArchiveHeaderClickListener(@Nullable OnArchiveHeaderClickListener l) {
        mArchiveHeaderClickListener = l;
    }

    public void setOnBannerAdCloseListener(@Nullable OnBannerAdCloseListener l) {
        mBannerAdCloseListener = l;
    }

    @Override
    public void setOnImageLinkClickListener(@Nullable OnImageClickListener l) {
        mImageClickListener = l;
    }

    @Override
    public void setOnLinkClickListener(@Nullable ClickableSpanCallback callback) {
        mLinkClickCallback = callback;
    }

    public void setOnVideoEntryClickListener(@Nullable ArticleVideoListener articleVideoListener) {
        mArticleVideoListener = articleVideoListener;
    }

    @Override
    public void setOverflowMenuClickListener(@Nullable EntryOverflowMenuClickListener<Message> l) {
        mOverflowMenuClickListener = l;
    }

    /**
     * Only stores the topic. Rows already built keep the types chosen from the earlier topic until
     * the feed is rebuilt.
     */
    @Override
    public void setTopic(@NonNull Topic topic) {
        mTopic = topic;
    }

    /**
     * Passed to inline video holders at creation, so only holders created afterward see a new
     * provider.
     */
    public void setTrackingInfoProvider(AdsTrackingInfoProvider trackingInfoProvider) {
        mTrackingInfoProvider = trackingInfoProvider;
    }

    /**
     * Picks the banner for the trailing slot. With native ads enabled it is request 0; otherwise
     * it is request 1, since request 0 is used at the top. For example, two requests with native
     * ads off put request 0 near the top and request 1 at the end.
     */
    @Nullable
    public BannerAdRequest getBannerAdRequest() {
        // A null array counts as empty, so the index check below returns null.
        final int count = mBannerAdsRequests != null ? mBannerAdsRequests.length : 0;
        final int firstItem = mNativeAdsEnabled ? 0 : 1;
        return firstItem < count ? mBannerAdsRequests[firstItem] : null;
    }

    /**
     * Only used when native ads are disabled; returns null for a null or empty array.
     */
    @Nullable
    public BannerAdRequest getFirstBannerAdRequest() {
        return (mNativeAdsEnabled || mBannerAdsRequests == null || mBannerAdsRequests.length <= 0)
                ? null : mBannerAdsRequests[0];
    }

    /**
     * A loaded ad is hidden whenever native ads are disabled.
     */
    @Nullable
    public PregnancyFeed.AbstractAdEntry<?> getNativeAdEntry() {
        return mNativeAdsEnabled ? mAdEntry : null;
    }

    /**
     * Chooses the row type and flags for one message from the current topic, statuses and user
     * cache.
     */
    @Override
    @NonNull
    public DataBlockItemComparable<Message> onCreateDataBlock(@NonNull Message data) {
        boolean isTopic = isTopic(data, mTopic);
        // The topic message takes its hidden state from the Topic, while replies use their own.
        boolean isRemoved = isTopic ? mTopic.isHidden() : data.isHidden();
        boolean isIgnored = mIgnoredUserStatus.isIgnored(data.getAuthor());
        boolean isReported = mReportedMessagesStatus.isMessageReported(data);
        final UserDataCache userDataCache = mUserDataCacheSupplier.get();
        Author replyAuthor = data.getReplyToAuthor();
        // A reply addressed to an ignored author is treated as ignored, unless isUserMessage
        // reports it for the current user data cache.
        boolean isIgnoredReplyTo = replyAuthor != null
                && mIgnoredUserStatus.isIgnored(replyAuthor)
                && !CommunityMessagesTreeFragment.isUserMessage(userDataCache, data);
        // A removed topic becomes a blocked row whatever its content or images.
        isRemoved |= isIgnored || isReported || isIgnoredReplyTo;
        // Any attached image switches the message to the media layout.
        boolean hasImages = data.getImages().length > 0;

        boolean removePreviewLinksAllowed = CommunityMessagesTreeFragment.isRemovePreviewLinksAllowed(userDataCache, mTopic, data);

        int viewType;
        int stableId = 0;
        // A removed reply is not blocked here; it keeps its normal type and carries its ignored
        // and reported flags to the holder.
        if (isRemoved && isTopic) {
            viewType = TYPE_BLOCKED_ITEM;
        } else if (isTopic) {
            viewType = hasImages ? TYPE_TOPIC_WITH_MEDIA : TYPE_TOPIC;
            // Only the topic row gets this hash, so a change in the group or its status alone
            // marks the topic row as changed.
            stableId = ObjectsCompat.hash(mGroup, mGroupStatus);
        } else {
            viewType = hasImages ? TYPE_ENTRY_WITH_MEDIA : TYPE_ENTRY;
        }

        MessageBlock messageBlock = new MessageBlock(data, viewType, stableId);
        // The ignored flag covers both an ignored author and an ignored reply target.
        messageBlock.setIgnored(isIgnored || isIgnoredReplyTo);
        messageBlock.setMessageReported(isReported);
        messageBlock.setRemovePreviewLinksAllowed(removePreviewLinksAllowed);
        return messageBlock;
    }

    /**
     * Holder clicks land here and are forwarded to the current entry listener, or dropped when
     * none is set.
     */
    @Override
    public void onEntryClick(View v, Message entry) {
        if (mEntryClickListener != null) {
            mEntryClickListener.onEntryClick(v, entry);
        }
    }

    /**
     * Same forwarding rule as onEntryClick, for the overflow menu listener.
     */
    @Override
    public void onShowOverflowMenu(View v, Message entry) {
        if (mOverflowMenuClickListener != null) {
            mOverflowMenuClickListener.onShowOverflowMenu(v, entry);
        }
    }
}
