/*
 * Renders a discussion topic and its nested replies as one flat RecyclerView list. Reply pages are
 * kept per parent message in the levels map, keyed by GUID, with the topic's GUID keying the
 * top-level comments. addLevel and addReplies merge loaded pages into that map, and
 * onCreateDataBlocks walks it depth-first through addLevelBlocks to emit message blocks tagged
 * with their nesting depth. Paging of top-level comments uses two shared progress blocks, while
 * deeper levels get pagination buttons whose clicks go through pageCallback to whatever loading
 * callback is set. MessageInfo and the find and toAdapterPosition methods map between remote page
 * positions and adapter rows.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Supplier;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.BannerAdRequest;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.content.model.community.CommunityMessageFeed;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.RelatedInfo;
import com.zennezo.content.model.community.Replies;
import com.zennezo.content.model.community.Topic;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.adapter.viewholder.CommunityMessageEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityMessageTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.MessagesPaginationButtonViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.fragment.discussion.ScrollInfo;
import com.zennezo.ui.fragment.discussion.TreeScrollInfo;
import com.zennezo.ui.storage.Storage;

import com.qualalia.view.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Extends the linear message adapter with a reply tree; the parent's flat position lookups are
 * replaced by tree-aware ones.
 */
public class CommunityMessagesTreeAdapter extends CommunityMessagesLinearAdapter {

    /**
     * View type of nested-level pagination buttons; PaginationBlock reports it, and
     * onCreateViewHolder and onBindViewHolder handle it.
     */
    public static final int TYPE_PAGINATION_BUTTON = 15;

    /**
     * Reply pages per parent message GUID. getLevel creates entries lazily, while
     * removeEmptyLevels and onBlocksRemoved drop them. onRestoreLevels swaps in a whole new map,
     * so no reference to it should be held across a restore.
     */
    public Map<String, MergedFeed<Message>> levels = new HashMap<>();

    /**
     * Progress rows for earlier or later top-level pages, with ids Long.MIN_VALUE and the next
     * value so the two never share an id. Each is reset at the start of every onCreateDataBlocks
     * pass and enabled with its list index only when added.
     */
    public final TopProgressBlock topProgressBlock = new TopProgressBlock(Long.MIN_VALUE);
    public final TopProgressBlock bottomProgressBlock = new TopProgressBlock(Long.MIN_VALUE + 1);

    /**
     * Receiver of page-load requests; while it is null, button clicks are dropped.
     */
    @Nullable
    public MessagesPaginationButtonViewHolder.Callback loadingCallback;

    /**
     * One callback is handed to every pagination view holder. It reads loadingCallback at click
     * time, so setPageLoadingCallback can replace or clear the receiver without rebinding existing
     * holders.
     */
    public final MessagesPaginationButtonViewHolder.Callback pageCallback =
            new MessagesPaginationButtonViewHolder.Callback() {
                @Override
                public void onLoadNext(int level, @NonNull String guid) {
                    if (loadingCallback != null) {
                        loadingCallback.onLoadNext(level, guid);
                    }
                }

                @Override
                public void onLoadPrevious(int level, @NonNull String guid) {
                    if (loadingCallback != null) {
                        loadingCallback.onLoadPrevious(level, guid);
                    }
                }
            };

    /**
     * Truncated time of the latest data-block pass; every message block built in that pass gets it
     * as its stable id.
     */
    public long lastUpdateTime = 0L;
    /**
     * Reused by getTruncatedTimeMillis on each call, so no new Calendar is created per pass.
     */
    public final Calendar cal = Calendar.getInstance();

    /**
     * setTopLevelProgressType attaches the top block for 1 and the bottom block for 2; any other
     * value detaches both.
     */
    public int topLevelProgressType = 0;

    /**
     * Index of the topic block in the list from the latest pass, or NO_POSITION when that pass did
     * not emit the topic.
     */
    public int topicPosition = RecyclerView.NO_POSITION;

    /**
     * Forwards all arguments to the linear adapter, with a fixed false passed between
     * nativeAdsEnabled and canPreviewLinksBeRemoved.
     */
    public CommunityMessagesTreeAdapter(@NonNull Context context,
                                        @NonNull Topic topic,
                                        boolean linkPreviewEnabled,
                                        boolean nativeAdsEnabled,
                                        boolean canPreviewLinksBeRemoved,
                                        @NonNull ViewLifecycleProvider viewLifecycleProvider,
                                        @NonNull Supplier<UserDataCache> userDataCache,
                                        Group group) {
        super(context,
                topic,
                linkPreviewEnabled,
                nativeAdsEnabled,
                false,
                canPreviewLinksBeRemoved,
                viewLifecycleProvider,
                userDataCache,
                group);
    }

    /**
     * Only notifies the inserted range; the parent's handler is not called here.
     */
    @Override
    public void onBlocksInserted(List<DataBlockItemComparable<?>> blocks, int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * After the parent's handling, drops the reply level of each removed message so its pages are
     * neither kept nor rendered again. The topic's own level is kept because it holds the
     * top-level comments.
     */
    @Override
    public void onBlocksRemoved(List<DataBlockItemComparable<?>> blocks, int positionStart, int itemCount) {
        super.onBlocksRemoved(blocks, positionStart, itemCount);
        for (int i = positionStart, end = positionStart + itemCount; i < end; i++) {
            DataBlockItemComparable<?> block = blocks.get(i);
            if (block instanceof MessageBlock) {
                String messageId = ((MessageBlock) block).getData().getGuid();
                if (!getTopic().getGuid().equals(messageId)) {
                    levels.remove(messageId);
                }
            }
        }
    }

    /**
     * Banner requests passed here are ignored; onCreateBannerAdBlock adds an ad block from the
     * request it receives instead.
     */
    @Override
    public void setBannerAdsRequests(@Nullable BannerAdRequest[] ads) {

    }

    /**
     * The single ad entry is ignored, so this adapter shows no such ad.
     */
    @Override
    public void setAd(@Nullable PregnancyFeed.AbstractAdEntry<?> ad) {

    }

    /**
     * Rebuilds the flat list in order: pass state reset, topic block, optional widget link block,
     * then the comment tree. When the topic's branch is hidden, the topic block alone is emitted.
     */
    @Override
    public void onCreateDataBlocks(@NonNull MergedFeed<Message> feed,
                                   int count,
                                   List<DataBlockItemComparable<?>> outBlocks) {
        // Reset before any block is created, so all blocks of this pass share one id and no
        // progress index from an earlier pass survives.
        lastUpdateTime = getTruncatedTimeMillis();
        topicPosition = RecyclerView.NO_POSITION;
        topProgressBlock.setIndexedEnabled(false, -1);
        bottomProgressBlock.setIndexedEnabled(false, -1);

        Topic topic = getTopic();
        if (shouldHideBranch(topic)) {
            // Expects the topic message at index 0 of the feed.
            final MessageBlock messageBlock = (MessageBlock) onCreateDataBlock(feed.get(0));
            messageBlock.setStableId(lastUpdateTime);
            outBlocks.add(messageBlock);
            return;
        }
        // getLevel creates the root level if absent, so later lookups of the topic GUID find it.
        MergedFeed<Message> root = getLevel(topic.getGuid());
        // Topic should appear if there are top-level items loaded already. Which means:
        // no pages loaded yet for the root level or the top page was loaded.
        if ((root.totalPages() == 0 || root.getFirstPageNumber() == 1)
                && count > 0) {
            // We want to insert a topic into the top level + set flag that we've already
            // added topic.
            topicPosition = outBlocks.size();
            final MessageBlock messageBlock = (MessageBlock) onCreateDataBlock(feed.get(0));
            messageBlock.setStableId(lastUpdateTime);
            outBlocks.add(messageBlock);
        }
        WidgetLinkItem widgetLinkItem = mWidgetLinkItem;
        if (widgetLinkItem != null) {
            // View type 12, with an id from the item's hash so an equal link item keeps the same
            // id across passes.
            outBlocks.add(new EntryBlock<>(12, widgetLinkItem, ObjectsCompat.hash(widgetLinkItem)));
        }

        // Walks the tree from the topic at depth 0, counting top-level pages as 10 items each when
        // deciding whether more comments remain.
        if (count > 0) {
            addLevelBlocks(feed.get(0), root, /* levelHeight */ 0, /* pageSize */ 10, outBlocks);
        }
    }

    /**
     * Merges each reply page in the map into its level. addLevel calls back here for nested
     * replies, so the recursion stops at pages whose replies are null or empty.
     */
    public final void addReplies(@Nullable Replies replies) {
        if (replies != null) {
            for (Map.Entry<String, FeedPage<Message>> entry : replies.asMap().entrySet()) {
                addLevel(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Merges one page into the level of the given parent GUID. A page inside or next to the loaded
     * range is added; one that would leave a gap clears the level first. Example: with pages 3 to
     * 5 loaded, page 2 or 6 is added, while page 1 or 8 replaces them.
     */
    public void addLevel(@NonNull String guid, @NonNull FeedPage<Message> page) {
        final MergedFeed<Message> level = getLevel(guid);
        if (level.totalPages() > 0) {
            int pageNumber = page.getPage();

            // If there is a gap between the previous and the new page, we need to drop the
            // previous data and add the page from scratch.
            if (pageNumber < (level.getFirstPageNumber() - 1)
                    || pageNumber > (level.getLastPageNumber() + 1)) {
                level.clear();
            }
        }
        level.add(page);

        // Only a CommunityMessageFeed carries nested replies. For it, levels of messages that now
        // report no replies are dropped before the nested pages are merged.
        if (page instanceof CommunityMessageFeed) {
            removeEmptyLevels(page);
            addReplies(((CommunityMessageFeed) page).getReplies());
        }
    }

    /**
     * Removes the stored level of each message on the page whose reply count is zero, so pages
     * kept from earlier loads are not rendered under a message that reports no replies.
     */
    public final void removeEmptyLevels(FeedPage<Message> page) {
        for (int i = 0, size = page.size(); i < size; i++) {
            Message message = page.get(i);
            if (message.getRepliesCount() == 0) {
                levels.remove(message.getGuid());
            }
        }
    }

    /**
     * The active check keeps the block from being added twice in one pass, and its index is
     * recorded so setTopLevelProgressType can refresh that exact row.
     */
    public final void addTopProgressBlock(List<DataBlockItemComparable<?>> outBlocks) {
        if (!topProgressBlock.isActive()) {
            outBlocks.add(topProgressBlock);
            topProgressBlock.setIndexedEnabled(true, outBlocks.size() - 1);
        }
    }

    /**
     * Same rule as the top block: added at most once per pass, with its index recorded for later
     * row updates.
     */
    public final void addBottomProgressBlock(List<DataBlockItemComparable<?>> outBlocks) {
        if (!bottomProgressBlock.isActive()) {
            outBlocks.add(bottomProgressBlock);
            bottomProgressBlock.setIndexedEnabled(true, outBlocks.size() - 1);
        }
    }

    /**
     * Appends one level depth-first: an optional top marker, each message followed by its own
     * reply subtree at levelHeight + 1, and an optional bottom marker. At depth 0 the markers are
     * the shared progress blocks; deeper down they are PaginationBlocks keyed by the parent GUID.
     * pageSize is the item count per page used to estimate how many replies are already loaded.
     */
    public final void addLevelBlocks(Message rootMessage,
                                     MergedFeed<Message> feed,
                                     int levelHeight,
                                     int pageSize,
                                     List<DataBlockItemComparable<?>> blocks) {
        String rootGuid = rootMessage.getGuid();
        // Append ready pages
        if (feed.totalPages() > 0) {
            final List<FeedPage<Message>> readyPages = feed.getPages();
            final int pageCount = readyPages.size();
            if (pageCount > 0) {
                // Earlier pages exist whenever the first loaded page is not page 1.
                if (feed.getFirstPage().getPage() > 1) {
                    if (levelHeight > 0) {
                        blocks.add(new PaginationBlock(rootGuid, PaginationBlock.TYPE_TOP, levelHeight));
                    } else {
                        addTopProgressBlock(blocks);
                    }
                }

                for (int i = 0; i < pageCount; i++) {
                    FeedPage<Message> page = readyPages.get(i);
                    for (int j = 0, size = page.size(); j < size; j++) {
                        Message message = page.get(j);
                        final MessageBlock messageBlock = (MessageBlock) onCreateDataBlock(message);
                        messageBlock.setLevel(levelHeight);
                        messageBlock.setStableId(lastUpdateTime);
                        blocks.add(messageBlock);
                        final MergedFeed<Message> messageLevel = levels.get(message.getGuid());
                        // Recurses only into non-empty levels; a message flagged by
                        // shouldHideBranch keeps its own block but its replies are left out.
                        if ((messageLevel != null) && !messageLevel.isEmpty()) {
                            if (!shouldHideBranch(message)) {
                                // Nested levels pass Integer.MAX_VALUE >> 1 (1,073,741,823), the
                                // items per page that MessagesRepliesLoader requests for replies.
                                addLevelBlocks(message, messageLevel, levelHeight + 1, Integer.MAX_VALUE >> 1, blocks);
                            }
                        }
                    }
                }

                // More replies exist when the last page is complete and the items up to its end
                // fall short of the parent's reply count. Example: page 2 of size 10 holding 10
                // items gives (2 - 1) * 10 + 10 = 20, so 25 replies add a bottom marker and 20 do
                // not. In nested levels page 1 reduces to its own size compared with the count.
                FeedPage<Message> lastPage = feed.getLastPage();
                if (lastPage.isComplete()
                        && ((lastPage.getPage() - 1) * pageSize + lastPage.size() < rootMessage.getRepliesCount())) {
                    if (levelHeight > 0) {
                        blocks.add(new PaginationBlock(rootMessage.getGuid(), PaginationBlock.TYPE_BOTTOM, levelHeight));
                    } else {
                        addBottomProgressBlock(blocks);
                    }
                }
            }
        }
    }

    /**
     * Never returns null: an absent GUID gets a new empty level sized 10, stored at once, so each
     * call with a new GUID grows the map.
     */
    @NonNull
    public MergedFeed<Message> getLevel(@NonNull String guid) {
        MergedFeed<Message> l = levels.get(guid);
        if (l == null) {
            l = new MergedFeed<>(10);
            levels.put(guid, l);
        }
        return l;
    }

    /**
     * Replaces the level's pages with the given list in order; null leaves the level empty but
     * still present in the map.
     */
    public void setLevel(@NonNull String guid, @Nullable List<FeedPage<Message>> pages) {
        final MergedFeed<Message> level = getLevel(guid);
        level.clear();
        if (pages != null) {
            for (FeedPage<Message> page : pages) {
                level.add(page);
            }
        }
    }

    /**
     * Swaps in the map stored under the key and refreshes the feed; when nothing is stored, the
     * current levels stay.
     */
    public void onRestoreLevels(@NonNull String key, @NonNull Storage<String> storage) {
        @SuppressWarnings("unchecked")
        Map<String, MergedFeed<Message>> l = (Map<String, MergedFeed<Message>>) storage.get(key);
        if (l != null) {
            levels = l;
            notifyFeedChanged();
        }
    }

    /**
     * Stores the levels map under the key and always reports success.
     */
    public boolean onSaveLevels(@NonNull String key, @NonNull Storage storage) {
        storage.set(key, levels);
        return true;
    }

    /**
     * Adds the inline video as view type 10 only once top-level comments are loaded and the bottom
     * progress block is not active, meaning the tree pass found no later top-level pages to load.
     */
    @Override
    public void onCreateInlineVideosBlock(@NonNull List<DataBlockItemComparable<?>> outBlocks,
                                          @Nullable PregnancyFeed.VideoEntry video,
                                          @NonNull MergedFeed<Message> feed) {
        MergedFeed<Message> root = getLevel(getTopic().getGuid());
        if ((video != null) && (root.totalPages() > 0) && !bottomProgressBlock.isActive()) {
            outBlocks.add(new EntryBlock<>(10, video, ObjectsCompat.hash(video)));
        }
    }

    /**
     * Adds a header, then article and topic blocks, under the same loading conditions as the
     * inline video and only when at least one related article or topic exists.
     */
    @Override
    public void onCreateRelatedArticlesDiscussionsBlocks(@NonNull List<DataBlockItemComparable<?>> outBlocks,
                                                         RelatedInfo related,
                                                         @NonNull MergedFeed<Message> feed,
                                                         int count) {
        MergedFeed<Message> root = getLevel(getTopic().getGuid());
        if ((related != null)
                && (root.totalPages() > 0)
                && (related.getArticles().length > 0 || related.getTopics().length > 0)
                && !bottomProgressBlock.isActive()) {
            outBlocks.add(new HeaderBlock(
                    2,
                    getContext().getString(R.string.community_related_articles_discussion_header_0_a),
                    1,
                    0));
            addArticleBlocks(related, outBlocks);
            addTopicBlocks(related, outBlocks);
        }
    }


    /**
     * Skips the parent's trailing blocks when the topic branch is hidden, but always ends with a
     * bottom-space block of view type 16 and id 0, creating a list if the parent returned none.
     */
    @Override
    @Nullable
    public List<DataBlockItemComparable<?>> onCreateTrailingBlocks(@NonNull MergedFeed<Message> feed,
                                                                   int count) {
        var l = shouldHideBranch(getTopic())
                ? null : super.onCreateTrailingBlocks(feed, count);
        if (l == null) {
            l = new LinkedList<>();
        }
        // Bottom space
        l.add(new ViewTypeBlock(16, 0L));
        return l;
    }

    /**
     * Adds a view type 11 ad block under the same loading conditions as the video, and only when
     * the topic has at least 10 posts.
     */
    @Override
    public void onCreateBannerAdBlock(@NonNull List<DataBlockItemComparable<?>> blocks,
                                      @Nullable BannerAdRequest adRequest,
                                      @NonNull MergedFeed<Message> feed) {
        MergedFeed<Message> root = getLevel(getTopic().getGuid());
        if ((adRequest != null) && (root.totalPages() > 0) && !bottomProgressBlock.isActive()) {
            if (getTopic().getPostsCount() >= 10) {
                blocks.add(new AdsDataBlock(adRequest, 11));
            }
        }
    }

    /**
     * @param position Adapter item position
     * @return {@link MessageInfo} of parsed path of the level of {@code messages}
     * at which the {@code message} is located.
     */
    @Nullable
    public MessageInfo getMessageInfo(int position) {
        // Rows whose data is not a Message, such as progress, pagination or spacing rows, give
        // null.
        Object m = getEntry(position).getData();
        return m instanceof Message ? getMessageInfo(((Message) m).getGuid()) : null;
    }

    /**
     * @param guid A message GUID
     * @return {@link MessageInfo} of parsed path of the level of {@code messages}
     * at which the {@code message} is located.
     */
    @Nullable
    public MessageInfo getMessageInfo(@NonNull String guid) {
        // The topic itself has no path, and an empty feed has no topic message to start the path
        // from.
        if (getTopic().getGuid().equals(guid) || getFeed().isEmpty()) {
            return null;
        }
        final MergedFeed<Message> root = getLevel(getTopic().getGuid());
        Message m = getFeed().get(0);
        // The search starts from a root info for the topic at page 1, index 0, so every path found
        // ends at the topic.
        return findMessageInfo(root, new MessageInfo(null, m, new ScrollInfo(1, 0)), guid);
    }

    /**
     * @param feed    A list of pages to search in
     * @param path    A path to parent message
     * @param guid    GUID of a message to find message info for
     * @return A {@link MessageInfo} if found, {@code null} otherwise.
     */
    @Nullable
    public final MessageInfo findMessageInfo(@Nullable MergedFeed<Message> feed,
                                             @NonNull MessageInfo path,
                                             @NonNull String guid) {
        // Depth-first search in page order. A match returns its page number and index within that
        // page; otherwise each message with a stored level is searched, with that message added to
        // the path. Example: a reply at page 1 index 2 under the comment at page 3 index 4 yields
        // the chain topic, comment at (3, 4), reply at (1, 2).
        if (feed != null && feed.totalPages() > 0) {
            for (FeedPage<Message> page : feed.getPages()) {
                for (int j = 0, size = page.size(); j < size; j++) {
                    Message curMessage = page.get(j);
                    if (guid.equals(curMessage.getGuid())) {
                        ScrollInfo info = new ScrollInfo(page.getPage(), j);
                        return new MessageInfo(path, curMessage, info);
                    } else {
                        MergedFeed<Message> level = levels.get(curMessage.getGuid());
                        if (level != null) {
                            ScrollInfo info = new ScrollInfo(page.getPage(), j);
                            MessageInfo result = findMessageInfo(level, new MessageInfo(path, curMessage, info), guid);
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves a tree position in two steps: the root position within the topic's level, then,
     * when a reply position is given, within that comment's level. Returns null when nothing is
     * loaded or either step misses.
     */
    @Nullable
    public Message findMessage(@NonNull TreeScrollInfo position) {
        Message m = null;
        if (getFeed().totalPages() > 0) {
            m = findMessageAt(position.getRoot(), getTopic().getGuid());
            if (m != null && position.getReply() != null) {
                m = findMessageAt(position.getReply(), m.getGuid());
            }
        }
        return m;
    }

    @Nullable
    public final Message findMessageAt(@NonNull ScrollInfo position, @NonNull String guid) {
        // Uses levels.get rather than getLevel, so a lookup never creates an empty level; page
        // numbers outside the loaded range give null.
        MergedFeed<Message> root = levels.get(guid);
        if (root != null && root.totalPages() > 0) {
            int page = position.page;
            if (page >= root.getFirstPageNumber() && page <= root.getLastPageNumber()) {
                return getMessageAt(root, page, position.position);
            }
        }
        return null;
    }

    /**
     * An index outside the page gives null rather than an exception.
     */
    private Message getMessageAt(@NonNull MergedFeed<Message> level, int page, int position) {
        Message m = null;
        FeedPage<Message> readyPage = level.getPage(page);
        int count = readyPage.size();
        if (position >= 0 && position < count) {
            m = readyPage.get(position);
        }
        return m;
    }

    /**
     * Flat feed positions do not apply to the tree; callers must use the tree-aware method named
     * in the exception.
     */
    @Override
    public int find(@NonNull ScrollInfo position) {
        throw new UnsupportedOperationException("Use #toAdapterPosition(TreeScrollInfo) instead");
    }

    /**
     * Same reason as find: a row index does not map to one flat feed position here.
     */
    @Override
    public int getItemPosition(int pos) {
        throw new UnsupportedOperationException("Use #getMessageInfo(int) instead");
    }

    public int toAdapterPosition(@NonNull TreeScrollInfo position) {
        return toAdapterPosition(findMessage(position));
    }

    /**
     * Linear scan of the built blocks comparing by identity, so the message must be the same
     * instance held in levels, as findMessage returns. A null message or no match gives
     * NO_POSITION.
     */
    public int toAdapterPosition(@Nullable Message message) {
        if (message != null) {
            final List<DataBlockItemComparable<?>> blocks = getLinearFeed();
            for (int i = 0, size = blocks.size(); i < size; i++) {
                Object entry = blocks.get(i).getData();
                if (message == entry) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 6 and 7 turn on group titles and counters on topic holders, and 8 and 9 counters
        // on message holders; the parent still creates all four.
        switch (viewType) {
            case 6:
            case 7: {
                CommunityMessageTopicEntryViewHolder holder =
                        (CommunityMessageTopicEntryViewHolder) super.onCreateViewHolder(parent, viewType);
                holder.setGroupTitleEnabled(true);
                holder.setCounterEnabled(true);
                return holder;
            }
            case 8:
            case 9: {
                CommunityMessageEntryViewHolder holder =
                        (CommunityMessageEntryViewHolder) super.onCreateViewHolder(parent, viewType);
                holder.setCounterEnabled(true);
                return holder;
            }
            case TYPE_PAGINATION_BUTTON: {
                View view = getInflater().inflate(R.layout.view_community_pagination_view_discussion, parent, false);
                return new MessagesPaginationButtonViewHolder(view, pageCallback);
            }
            // Bottom space
            case 16: {
                // Fixed-height empty row built in code, its height taken from a dimension
                // resource.
                Space space = new Space(getContext());
                space.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.email_pref_child_loading_min_height)));
                return new EmptyViewHolder(space);
            }
            default: {
                return super.onCreateViewHolder(parent, viewType);
            }
        }
    }


    /**
     * Every position reports the same top-level progress type.
     */
    @Override
    public int onGetProgressType(int position) {
        return topLevelProgressType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_PAGINATION_BUTTON: {
                // Pagination rows take direction, depth and parent GUID from their block rather
                // than from message data.
                PaginationBlock pBlock = (PaginationBlock) getEntry(pos);
                ((MessagesPaginationButtonViewHolder) holder).bindView(
                        pBlock.getType(),
                        pBlock.getLevel(),
                        pBlock.getGuid());
                break;
            }
            default: {
                super.onBindViewHolder(holder, pos);
            }
        }
    }

    @Override
    public boolean isProgressSupported() {
        return false;
    }

    /**
     * Sets current load progress
     *
     * @param guid     Message GUID
     * @param progress Progress value
     */
    public void setTopLevelProgressType(String guid, int progress) {
        // Ignored for any GUID other than the topic's and when the value is unchanged. Each block
        // is then attached or detached, and its row refreshed only if the latest pass added it.
        // Example: 1 attaches the top block and detaches the bottom one; 0 detaches both.
        if (topLevelProgressType != progress &&
                getTopic().getGuid().equals(guid)) {
            topLevelProgressType = progress;

            topProgressBlock.setAttached(progress == 1);
            if (topProgressBlock.isActive()) {
                notifyItemChanged(topProgressBlock.getIndex());
            }
            bottomProgressBlock.setAttached(progress == 2);
            if (bottomProgressBlock.isActive()) {
                notifyItemChanged(bottomProgressBlock.getIndex());
            }
        }
    }

    /**
     * Takes effect on the next click, since pageCallback reads this field each time.
     */
    public void setPageLoadingCallback(@Nullable MessagesPaginationButtonViewHolder.Callback cb) {
        loadingCallback = cb;
    }

    /**
     * Current time with milliseconds zeroed, so 10:15:42.873 becomes 10:15:42.000 and passes
     * within the same second produce the same stable id.
     */
    public final long getTruncatedTimeMillis() {
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public int getTopicPosition() {
        return topicPosition;
    }

    /**
     * Path node from the topic down to one message, holding its parent node, the message and its
     * remote page location. The root node stands for the topic and has no parent.
     */
    public static class MessageInfo {

        public final MessageInfo parent;
        public final MessageInfo comment;
        public final MessageInfo reply;
        public final Message message;
        public final ScrollInfo location;

        public final int rootItemsCount;

        public MessageInfo(@Nullable MessageInfo parent,
                           @NonNull Message message,
                           @NonNull ScrollInfo location) {
            this.parent = parent;
            this.message = message;
            this.location = location;
            // Example: for topic T, comment C and reply R, C gets comment = C and reply = null,
            // while R gets comment = C and reply = R. At depth three or more, comment is the
            // direct parent. rootItemsCount takes the parent's reply count.
            if (parent != null) {
                int count = parent.getMessage().getRepliesCount();
                rootItemsCount = count;
                comment = parent.getParent() == null ? this : parent;
                reply = parent.getParent() != null ? this : null;
            } else {
                rootItemsCount = 1;
                reply = null;
                comment = null;
            }
        }

        /**
         * @return This message info parent or {@code null} if there is none.
         */
        @Nullable
        public MessageInfo getParent() {
            return parent;
        }

        /**
         * @return This info if it is a top-level comment, its parent otherwise;
         * {@code null} for the root.
         */
        @NonNull
        public MessageInfo asComment() {
            return comment;
        }

        /**
         * @return This info if it is a reply to a comment, {@code null} otherwise.
         */
        @Nullable
        public MessageInfo asReply() {
            return reply;
        }

        /**
         * @return Messages remote position info.
         */
        @NonNull
        public ScrollInfo getLocation() {
            return location;
        }

        /**
         * @return The {@link Message} contained in this info object
         */
        @NonNull
        public Message getMessage() {
            return message;
        }

        /**
         * @return Replies count of the parent message, or 1 if there is no parent
         */
        public int getRootItemsCount() {
            return rootItemsCount;
        }
    }

    /**
     * Progress row whose active flag and list index are always set together; plain setActive
     * throws so the index cannot drift from the flag.
     */
    public static class TopProgressBlock extends ProgressAdapter.ProgressBlock<Message> {

        /**
         * -1 while the block is not in the current list.
         */
        public int index = -1;

        public TopProgressBlock(long id) {
            super(id);
        }

        public void setIndexedEnabled(boolean enabled, int index) {
            super.setActive(enabled);
            this.index = index;
        }

        @Override
        public void setActive(boolean active) {
            throw new UnsupportedOperationException();
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Load-more button for a nested level, identified by the parent GUID and direction; the depth
     * is carried through getLevel but not compared.
     */
    public static class PaginationBlock
            extends DataBlockItemComparable<Message>
            implements CommunityMessagesLinearAdapter.Leveled {

        /**
         * TYPE_TOP marks a button above a level with earlier pages, TYPE_BOTTOM one below a level
         * with more replies.
         */
        public static final int TYPE_TOP = 0;
        public static final int TYPE_BOTTOM = 1;

        public final String guid;

        public final int type;

        public final int level;

        public PaginationBlock(String guid, int type, int level) {
            super(null);
            this.guid = guid;
            this.type = type;
            this.level = level;
        }

        /**
         * Same-item checks use full equality, so a button for the same parent and direction counts
         * as the same row.
         */
        @Override
        public boolean areItemsTheSame(DataBlock<?> otherItem) {
            return equals(otherItem);
        }

        /**
         * Equality ignores level, so two blocks for the same parent and direction match regardless
         * of depth.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PaginationBlock that = (PaginationBlock) o;

            if (type != that.type) return false;
            return Objects.equals(guid, that.guid);
        }

        /**
         * Consistent with equals, hashing only guid and type.
         */
        @Override
        public int hashCode() {
            int result = getGuid() != null ? getGuid().hashCode() : 0;
            result = 31 * result + type;
            return result;
        }

        @Override
        public long getId() {
            // The id comes from the guid and the type.
            return hashCode();
        }

        @Override
        public int getItemViewType() {
            return TYPE_PAGINATION_BUTTON;
        }

        public final int getType() {
            return type;
        }

        public String getGuid() {
            return guid;
        }

        @Override
        public int getLevel() {
            return level;
        }
    }
}
