/*
 * Builds the rows of a discussion screen as a tree: the topic message, an optional header, then
 * each cached page of replies, with nested replies placed right after their parent and tagged with
 * their depth. Reply pages live in threads, a map from message id to a FeedPageCache, where the
 * topic's own replies are keyed by currentUser.subtitle. updateThread merges loaded pages into
 * that map, and addItems rebuilds the row list from it through the recursive buildThreadItems.
 * findPath, findPathIn, getMessageAt and toAdapterPosition locate messages by page number and
 * index. The two AnchorItem separators and pendingPosition are reset at the start of each addItems
 * pass and filled while rows are built.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ui.fragment.discussion.CommunityMessagesCallbacks;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeListener;
import com.zennezo.ui.fragment.discussion.DiscussionDetailCallbacks;
import com.zennezo.ui.fragment.discussion.MessageRange;
import com.zennezo.ui.fragment.discussion.RangeLoadRequest;
import com.zennezo.utils.CommonUtils;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.ads2.ContactInfo;
import app.ads2.VideoEntry;
import app.consent2.ArgsBuilder;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.PageWithPayload;
import app.feed.model.ResultSet;
import app.feed.model.Topic2;
import app.feed.model.TopicMap;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.EventViewHolder;
import app.feed.ui.TopicViewHolder2;
import app.feed.ui.ThreadActionViewHolder;
import app.imageloader.ImageLoader;
import app.support.LazyConsentCueHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class DiscussionAdapter extends CommunityMessagesAdapter {

    /**
     * Clock value cut to whole seconds in addItems and stamped on every message row of that pass;
     * 0 until the first pass.
     */
    public long nowMillis;
    public final Calendar calendar;

    /**
     * Index in the output list of the topic row that the thread branch of addItems adds, or -1
     * when that pass added none.
     */
    public int pendingPosition;
    public int messageCount;
    /**
     * Cached reply pages per message id. Entries are created by getOrCreateThread, dropped in
     * updateThread for messages whose kudos is 0, and dropped in onItemsRemoved for removed rows,
     * except the topic's own entry.
     */
    public Map<String, FeedPageCache> threads;
    public DiscussionDetailCallbacks callback;

    /**
     * One ArgsBuilder built with this adapter, handed to every ThreadActionViewHolder created for
     * view type 15.
     */
    public final ArgsBuilder retryAction;
    /**
     * The separators are single instances reused across rebuilds: the visible flag keeps each to
     * at most one row per pass, and position records the index where it went.
     */
    public final AnchorItem topSeparator;
    public final AnchorItem bottomSeparator;

    @SuppressWarnings("unchecked")
    public DiscussionAdapter(
            Context context,
            ImageLoader imageLoader,
            Topic2 currentUser,
            boolean allowAds,
            boolean allowSections,
            boolean allowHeaders,
            CommunityMessagesCallbacks callbacks,
            CommunityMessagesTreeListener treeListener,
            Group2 group) {

        super(context,
                imageLoader,
                currentUser,
                allowAds,
                allowSections,
                false,
                allowHeaders,
                callbacks,
                treeListener,
                group);
        this.nowMillis = 0;
        this.calendar = Calendar.getInstance();
        this.pendingPosition = -1;
        this.messageCount = 0;
        this.retryAction = new ArgsBuilder(this, 8);
        this.threads = new HashMap<>();
        // Ids at the very bottom of the long range, one apart, keep the two separators distinct
        // from each other.
        this.topSeparator = new AnchorItem(Long.MIN_VALUE);
        this.bottomSeparator = new AnchorItem(Long.MIN_VALUE+1);
    }

    @NonNull
    @Override
    public final List createFooters(FeedPageCache actualMessages, int count2) {
        List result = null;
        // When isPostAccessible holds, the base footers are skipped; a null result from the base
        // is also replaced by an empty list, so the spacer can always be appended.
        if (!CommonUtils.isPostAccessible(urlMatcher, wordFilter, currentUser)) {
            result = super.createFooters(actualMessages, count2);
        }
        if (result == null) {
            result = new LinkedList<>();
        }
        // Spacer row of view type 16, which onCreateViewHolder turns into an empty Space whose
        // height comes from a dimension resource; it ends every footer list.
        result.add(new PositionItem(16, 0L, null));
        return result;
    }

    @Override
    public final void setPinnedAd(AbstractAdEntry<?> ad) {
        // Does nothing
    }

    @Override
    public final void addPostItems(LinkedList items, ResultSet set, FeedPageCache messages) {
        // getOrCreateThread registers an empty topic thread when none exists, so the size check
        // below never meets a missing entry.
        FeedPageCache thread = getOrCreateThread(currentUser.subtitle);
        // Related content appears only when some topic reply page is cached, the result set has
        // items or related entries, and the bottom separator is not placed; buildThreadItems sets
        // that flag during addItems, which resets it first.
        if (set != null && thread.pages.size() > 0
                && (set.items.length > 0 || set.related.length > 0)
                && !bottomSeparator.visible) {
            // The first banner request is taken only when showAds is false and bannerAds has at
            // least one entry; otherwise null is passed and addBannerAd adds nothing.
            BannerAdRequest postAd = showAds || this.bannerAds == null || this.bannerAds.length < 1 ? null : this.bannerAds[0];
            addBannerAd(items, postAd, messages);
            items.add(new TextItem(2, context.getString(2132017477), null, 1, 0));
            // Each ContactInfo becomes a WrapperItem of view type 3, after the section title and
            // before the entries addMessageItems appends.
            for (ContactInfo r : set.items) {
                items.add(new WrapperItem(3, new ContentItem2(r)));
            }
            addMessageItems(set, items);
        }
    }

    @Override
    public final void addPollItem(LinkedList items, VideoEntry pollItem, FeedPageCache messages) {
        if (pollItem != null) {
            FeedPageCache thread = getOrCreateThread(currentUser.subtitle);
            // Same gate as addPostItems: the poll row, view type 10 with its id from Objects.hash
            // of the entry, needs a cached topic page and no bottom separator.
            if (thread.pages.size() > 0 && !bottomSeparator.visible) {
                items.add(new PositionItem(10, Objects.hash(pollItem), pollItem));
            }
        }
    }

    @Override
    public final void addBannerAd(LinkedList items, BannerAdRequest bannerAd, FeedPageCache messages) {
        // A null request adds no row; otherwise one ValueItem of view type 11 wraps it.
        if (bannerAd != null) {
            items.add(new ValueItem(bannerAd, 11));
        }
    }

    @Override
    public final void addItems(FeedPageCache allMessages, int count2, ArrayList output) {
        // Milliseconds are cleared so every row of this pass carries the same whole-second
        // timestamp; a clock reading ending in 678 ms is stored ending in 000.
        long nowMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(nowMillis);
        calendar.set(Calendar.MILLISECOND, 0);
        this.nowMillis = calendar.getTimeInMillis();
        // Reset each pass: buildThreadItems adds a separator only while its visible flag is false,
        // and pendingPosition stays -1 unless the topic row is added below.
        pendingPosition = -1;
        topSeparator.visible = false;
        topSeparator.position = -1;
        bottomSeparator.visible = false;
        bottomSeparator.position = -1;
        // When isPostAccessible holds, the output is just the topic row; no header or reply rows
        // are built.
        if (CommonUtils.isPostAccessible(urlMatcher, wordFilter, currentUser)) {
            Message2 message = (Message2) allMessages.getItemAt(0);
            ListingItem item = (ListingItem) createMessageItem(message);
            item.timestamp = this.nowMillis;
            output.add(item);
        } else {
            FeedPageCache messages = getOrCreateThread(this.currentUser.subtitle);
            // The topic row is added when no topic reply page is cached or the cached pages start
            // at page 1; once the cache starts at a later page it is left out.
            if (messages.pages.size() == 0 || messages.getFirstPageNumber() == 1) {
                if (count2 > 0) {
                    pendingPosition = output.size();
                    Message2 message = (Message2) allMessages.getItemAt(0); // At least one item is available
                    ListingItem item = (ListingItem) createMessageItem(message);
                    item.timestamp = this.nowMillis;
                    output.add(item);
                }
            }
            // Header row of view type 12, its id taken from Objects.hash of headerData.
            if (this.headerData != null) {
                output.add(new PositionItem(12,
                        Objects.hash(this.headerData),
                        this.headerData));
            }
            if (count2 > 0) {
                Message2 message = (Message2) allMessages.getItemAt(0);
                // Topic replies start at depth 0 with page size 10, which buildThreadItems uses to
                // estimate how many replies come before the last cached page.
                buildThreadItems(message,
                        messages,
                        0,
                        10,
                        output);
            }
        }
    }

    @Override
    public final void onItemsInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public final void onItemsRemoved(ArrayList output, int positionStart, int itemCount) {
        // The loop reads output at the removed indices, so output must still hold the removed rows
        // at those positions when this is called.
        notifyItemRangeRemoved(positionStart, itemCount);
        // Drop the cached threads of removed messages, except the topic itself
        for (int i = positionStart, end = positionStart + itemCount; i < end; ++i) {
            Object item2 = output.get(i);
            // Only message rows carry a thread; rows of other types are skipped.
            if (item2 instanceof ListingItem) {
                Message2 message = (Message2) ((ListingItem)item2).value;
                String messageId = message.messageId;
                if (!currentUser.subtitle.equals(messageId)) {
                    threads.remove(messageId);
                }
            }
        }
    }

    @Override
    public final int findItemPosition(MessageRange range) {
        throw new UnsupportedOperationException("Use #toAdapterPosition(RangeLoadRequest) instead");
    }

    /**
     * The list row of the message request points at: request.first is a page and position among
     * the topic's replies, request.second (when set) one among the replies to that message.
     * Returns -1 when a page is not cached or the message has no row (its thread is not shown).
     */
    public final int toAdapterPosition(@NonNull RangeLoadRequest request) {
        // Without a topic-level position there is nothing to resolve.
        if (request.first == null) {
            return -1;
        }
        Message2 message = getMessageAt(request.first, currentUser.subtitle);
        // The second level is looked up in the thread of the message found first; if either lookup
        // fails, message stays null and -1 is returned.
        if (message != null && request.second != null) {
            message = getMessageAt(request.second, message.messageId);
        }
        if (message != null) {
            ArrayList<ComparableItem> rows = data;
            // Linear scan of the current rows, so the cost grows with the list; the first row
            // holding that exact instance wins.
            for (int i = 0, count = rows.size(); i < count; ++i) {
                ComparableItem row = rows.get(i);
                // Rows hold the cached Message2 instances themselves.
                if (row instanceof ListingItem && row.value == message) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public final int findPreviousMessagePosition(int from) {
        throw new UnsupportedOperationException("Use #getMessageInfo(int) instead");
    }

    @Override
    public final int getSelected2() {
        return messageCount;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // Only type 15 rows, the LoadingItem rows that buildThreadItems adds for nested threads,
        // are bound here; every other type goes to the base.
        if (type != 15) {
            super.onBindViewHolder(holder, position);
        } else {
            LoadingItem item = (LoadingItem) getItemAt(position);
            ThreadActionViewHolder holder2 = (ThreadActionViewHolder) holder;
            // threadId is the id of the parent message whose thread this row extends.
            holder2.threadId = item.key;
            // The row above a thread's cached pages (direction 0) loads the earlier page, the row
            // below them (direction 1) the next one: the holder's modes 1 and 0.
            holder2.mode = item.direction == 0 ? 1 : 0;
            // count holds the depth buildThreadItems passed when it made the row, and that method
            // makes these rows only for depths above 0.
            int count = item.count;
            // Different text for remaining number of items depending on where we're scrolling to/from - top/bottom
            TextView actionView = holder2.actionButton;
            switch (item.direction) {
                case 0: {
                    int textRes = count > 0 ? 2132017475 : 2132017471;
                    actionView.setText(textRes);
                }
                break;
                case 1: {
                    int textRes = count > 0 ? 2132017474 : 2132017470;
                    actionView.setText(textRes);
                }
                break;
            }
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = this.inflater;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 16: {
                View view = new Space(context);
                // Width wraps content; height is a dimension resource read in pixels.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelOffset(2131165516)));
                holder = new EmptyViewHolder(view);
            }
            break;
            // Types 6 and 7 are the base's TopicViewHolder2 rows (ITEM_OUTCOME_MESSAGE*), 8 and 9 its
            // EventViewHolder rows (ITEM_EVENT*). Types 6 and 7 are marked as parent rows and threaded.
            case 6:
            case 7: {
                // The assignment compiles because TopicViewHolder2 is an EventViewHolder, so the
                // same threading fields can be set on both kinds.
                EventViewHolder messageHolder = (TopicViewHolder2) super.onCreateViewHolder(parent, viewType);
                messageHolder.isParentHolder = true;
                messageHolder.threaded = true;
                holder = messageHolder;
            }
            break;
            case 8:
            case 9: {
                EventViewHolder messageHolder = (EventViewHolder) super.onCreateViewHolder(parent, viewType);
                messageHolder.threaded = true;
                holder = messageHolder;
            }
            break;
            case 15: {
                // Every thread action row shares retryAction, built with this adapter.
                View view = inflater.inflate(2131624605, parent, false);
                ThreadActionViewHolder holder2 = new ThreadActionViewHolder(view, retryAction);
                holder = holder2;
            }
            break;
            default:
                // All remaining view types come from the base adapter unchanged.
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    /**
     * Merges a loaded page into the cache of messageId, creating the cache if needed; for pages
     * that carry a payload it then applies each nested thread page the same way, recursing through
     * the payload tree.
     */
    public final void updateThread(String messageId, FeedPage found) {
        FeedPageCache messages = getOrCreateThread(messageId);
        TreeMap map = messages.pages;
        // An empty cache accepts any page. Otherwise a page more than one away from the cached
        // range means a gap: with pages 3 to 5 cached, page 2 or 6 extends the range, while page 1
        // or 7 first clears it so only the new page remains.
        if (map.size() > 0) {
            int currentPageNumber = found.pageNumber;
            if (currentPageNumber <  messages.getFirstPageNumber()-1
                    || currentPageNumber > messages.getLastPageNumber()+1) {
                // Clear cached map of messages if it has a gap
                map.clear();
            }
        }
        messages.addPage(found);
        if (found instanceof PageWithPayload) {
            int count = found.items.size();
            for (int i = 0; i < count; ++i) {
                Message2 message = (Message2) found.getItem(i);
                // This drop runs before the payload entries are applied, so a payload page for the
                // same message recreates its cache.
                if (message.kudos == 0) {
                    // Drop the cached thread of a message without replies
                    threads.remove(message.messageId);
                }
            }
            PageWithPayload pp = ((PageWithPayload)found);
            TopicMap tm = pp.payload;
            if (tm != null) {
                // Each key is taken as a message id and each value as a page of that message's
                // replies, merged by the recursive call.
                for (Object entry : tm.entries.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    updateThread((String) e.getKey(), (FeedPage) e.getValue());
                }
            }
        }
    }

    /**
     * Finds a message by position: index.start is the page number and index.end the index within
     * that page. Returns null when messageId has no cache, the page lies outside the cached range,
     * or the index lies outside the page.
     */
    public final Message2 getMessageAt(MessageRange index, String messageId) {
        Message2 result = null;
        FeedPageCache messages = threads.get(messageId);
        if (messages != null) {
            TreeMap map = messages.pages;
            if (map.size() > 0) {
                int pageNumber = index.start;
                int firstPageNumber = messages.getFirstPageNumber();
                int lastPageNumber = messages.getLastPageNumber();
                // With pages 2 to 4 cached, (3, 0) gives the first message of page 3, while (5, 0)
                // or (3, -1) gives null.
                if (pageNumber >= firstPageNumber && pageNumber <= lastPageNumber) {
                    FeedPage page = messages.getPage(pageNumber);
                    int count = page.items.size();
                    int pagePosition = index.end;
                    if (pagePosition >= 0 && pagePosition < count) {
                        result = (Message2) page.getItem(pagePosition);
                    }
                }
            }
        }
        return result;
    }

    @NonNull
    public final FeedPageCache getOrCreateThread(String messageId) {
        FeedPageCache result = threads.get(messageId);
        if (result == null) {
            result = new FeedPageCache(10);
            threads.put(messageId, result);
        }
        return result;
    }

    @Nullable
    public final LazyConsentCueHolder findPath(String messageId) {
        LazyConsentCueHolder result = null;
        if (!currentUser.subtitle.equals(messageId) && !items.isEmpty()) {
            FeedPageCache messages = getOrCreateThread(currentUser.subtitle);
            Message2 topMessage = (Message2) items.getItemAt(0);
            // The root node is the first item of items, placed at page 1, index 0.
            LazyConsentCueHolder path = new LazyConsentCueHolder(null,
                    topMessage,
                    new MessageRange(1, 0));
            result = findPathIn(messages, path, messageId);
        }
        return result;
    }

    @Nullable
    public final LazyConsentCueHolder findPathIn(@NonNull FeedPageCache messages, LazyConsentCueHolder parent, String messageId) {
        LazyConsentCueHolder result = null;
        TreeMap map = messages.pages;
        if (map.size() > 0) {
            ArrayList<FeedPage> pages = messages.getPageList();
            pageLoop: for (FeedPage page : pages) {
                int pageItemCount = page.items.size();
                for (int i = 0; i < pageItemCount; ++i) {
                    Message2 item = (Message2) page.getItem(i);
                    if (messageId.equals(item.messageId)) {
                        // We have found the node
                        MessageRange range = new MessageRange(page.pageNumber, i);
                        result = new LazyConsentCueHolder(parent, item, range);
                        break pageLoop;
                    } else {
                        // Only messages that have a cached thread are searched deeper.
                        FeedPageCache childPage = threads.get(item.messageId);
                        if (childPage != null) {
                            // Try to find this message in a child thread
                            MessageRange range = new MessageRange(page.pageNumber, i);
                            LazyConsentCueHolder current = new LazyConsentCueHolder(parent, item, range);
                            result = findPathIn(childPage, current, messageId);
                            if (result != null) {
                                break pageLoop;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    // Recursively put visible items to the list
    public final void buildThreadItems(Message2 parentMessage,
                                  FeedPageCache parentMap,
                                  int position,
                                  int pageSize,
                                  ArrayList list) {

        // position is the nesting depth, 0 for the topic's replies, and is stamped on each row;
        // pageSize only feeds the estimate of whether more replies follow the last cached page. An
        // empty cache adds nothing.
        String messageId = parentMessage.messageId;
        TreeMap map = parentMap.pages;
        if (map.size() > 0) {
            ArrayList<FeedPage> pages = parentMap.getPageList();
            int pageCount = pages.size();
            if (pageCount > 0) {
                int firstPageNumber = ((FeedPage) map.firstEntry().getValue()).pageNumber;
                // Cached pages start after page 1, so earlier replies exist: a nested thread gets
                // a LoadingItem with direction 0, while depth 0 gets the shared top separator once
                // per pass, with its index recorded.
                if (firstPageNumber > 1) {
                    if (position > 0) {
                        list.add(new LoadingItem(messageId, 0, position));
                    } else {
                        if (!topSeparator.visible) {
                            list.add(topSeparator);
                            int separatorPosition = list.size()-1;
                            topSeparator.visible = true;
                            topSeparator.position = separatorPosition;
                        }
                    }
                }
                for (int i = 0; i < pageCount; ++i) {
                    FeedPage item = pages.get(i);
                    int count = item.items.size();
                    for (int j = 0; j < count; ++j) {
                        Message2 message = (Message2) item.getItem(j);
                        // Add cached replies for the parent message
                        ListingItem listingItem = (ListingItem) createMessageItem(message);
                        // Each row records its depth and this pass's timestamp; the message's own
                        // cached thread follows right after it one level deeper, but only when
                        // that thread is non-empty and isItemAccessible is false for the message.
                        listingItem.position = position;
                        listingItem.timestamp = nowMillis;
                        list.add(listingItem);
                        FeedPageCache childMap = threads.get(message.messageId);
                        boolean threadAccessible = childMap != null
                                && !childMap.isEmpty()
                                && !CommonUtils.isItemAccessible(urlMatcher, wordFilter, message);
                        if (threadAccessible) {
                            buildThreadItems(message,
                                    childMap,
                                    position + 1,
                                    1073741823,
                                    list);
                        }
                    }
                }
                FeedPage lastPage = parentMap.getLastPage();
                if (lastPage.hasMore) {
                    // Replies before the last page are estimated as (lastPage.pageNumber - 1) *
                    // pageSize. At depth 0 with page size 10, a last page 3 holding 4 items with
                    // hasMore set gives 20 + 4 = 24, so a row is added when kudos is 25 or more
                    // and not when it is 24. For a nested thread whose last page is page 1 the
                    // offset is 0.
                    int pageNumber = (lastPage.pageNumber - 1) * pageSize;
                    if (lastPage.items.size() + pageNumber < parentMessage.kudos) {
                        // A nested thread gets a LoadingItem with direction 1; depth 0 gets the
                        // shared bottom separator once per pass, the flag that addPostItems and
                        // addPollItem check.
                        if (position > 0) {
                            list.add(new LoadingItem(messageId, 1, position));
                        } else {
                            if (!bottomSeparator.visible) {
                                list.add(bottomSeparator);
                                int separatorPosition = list.size()-1;
                                bottomSeparator.visible = true;
                                bottomSeparator.position = separatorPosition;
                            }
                        }
                    }
                }
            }
        }
    }
}
