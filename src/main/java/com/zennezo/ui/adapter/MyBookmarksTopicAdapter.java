/*
 * Builds a list from two sources: the paged topic feed passed to onCreateDataBlocks, shown as
 * recent-activity entries, and a separately held bookmarks feed. Each rebuild flattens them into
 * blocks in a fixed order: the bookmarks section or the type-4 row, the recent-activity header and
 * optional coach card, the feed entries, then a view-all button. onCreateEmptyViewBlocks supplies
 * the empty-list layout instead. Setters that change block content call notifyFeedChanged, and
 * entry and overflow clicks pass through this adapter to whichever listeners are set when the
 * click happens.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.loaders.TopicStatus;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.viewholder.ButtonViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunityBookmarkedTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunitySimpleListEmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.ui.fragment.discover.CreateAccountClickListener;
import com.zennezo.ui.fragment.discover.CreateAccountViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class MyBookmarksTopicAdapter extends ProgressAdapter<Topic> implements
        EntryClickListener<Topic>, EntryOverflowMenuClickListener<Topic> {

    /**
     * View types 1, 4 and 5 appear below as bare numbers: 1 is the progress row, 4 the
     * CreateAccountViewHolder row that replaces an empty bookmarks section, and 5 the empty
     * recent-activity placeholder.
     */
    public static final int TYPE_ENTRY_RECENT_ACTIVITY = 2;

    public static final int TYPE_ENTRY_BOOKMARKS = 3;

    public static final int TYPE_HEADER = 6;

    public static final int TYPE_RECENT_ACTIVITY_COACH_CARD = 7;

    public static final int TYPE_RECENT_ACTIVITY_VIEW_ALL = 8;

    public static final int TYPE_NO_INTERNET_CONNECTION = 9;

    public final LayoutInflater inflater;

    public final Picasso imageLoader;

    public final String bookmarksHeader;

    public final String recentActivityHeader;

    @Nullable
    public EntryClickListener<Topic> entryClickListener;

    @Nullable
    public EntryOverflowMenuClickListener<Topic> overflowMenuClickListener;

    @Nullable
    public OnEmptyViewClickListener emptyViewClickListener;

    @Nullable
    public ButtonViewHolder.Callback viewAllRecentActivityCallback;

    @NonNull
    public MergedFeed<Topic> bookmarksFeed;

    /**
     * When null, bookmark blocks carry a null flag instead of a looked-up value.
     */
    public TopicStatus bookmarkStatus;

    /**
     * When true, the empty-list layout leaves out the recent-activity header and placeholder.
     */
    public boolean createAccount;

    /**
     * Set by setBookmarksEmptyPage and cleared by addBookmarksPage; together with an empty
     * bookmarks feed it turns the bookmarks section into the type-4 row.
     */
    public boolean bookmarksEmptyPage;

    public boolean recentActivityInfoCardEnabled;

    public boolean internetConnected;

    public CreateAccountClickListener createAccountClickListener;

    public static class RecentActivityCoachCardViewHolder extends RecyclerView.ViewHolder {

        public RecentActivityCoachCardViewHolder(
                @NonNull View view,
                @Nullable OnEmptyViewClickListener emptyViewClickListener) {
            super(view);
            // The listener is captured when the holder is created, so setEmptyViewClickListener
            // must run before this row is first created; with none, the button gets no handler.
            if (emptyViewClickListener != null) {
                ((ImageView) view.findViewById(android.R.id.button1))
                        .setOnClickListener(v -> dispatchEmptyViewClick(emptyViewClickListener, v));
            }
        }

        private void dispatchEmptyViewClick(
                @NonNull OnEmptyViewClickListener emptyViewClickListener,
                @NonNull View emptyView) {
            // Passes the holder's view type, which for holders made by this adapter is
            // TYPE_RECENT_ACTIVITY_COACH_CARD.
            emptyViewClickListener.onEmptyViewClick(emptyView, getItemViewType());
        }
    }

    /**
     * Topic block that also carries the topic's bookmark flag, so a change in bookmark state alone
     * makes diffing see new content for the row.
     */
    public static class BookmarkedTopicBlock extends TopicsAdapter.TopicBlock {

        public final Boolean bookmarked;

        public BookmarkedTopicBlock(@NonNull Topic topic,
                             int viewType,
                             @Nullable Boolean bookmarked) {
            super(topic, viewType);
            this.bookmarked = bookmarked;
        }

        @Nullable
        public Boolean getBookmarked() {
            return bookmarked;
        }

        @Override
        public boolean areItemsTheSame(@Nullable DataBlock<?> obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            BookmarkedTopicBlock that = (BookmarkedTopicBlock) obj;
            // Identity is the topic guid only and view type is not compared, so the same topic
            // under bookmarks and under recent activity counts as the same item.
            return this.getData().getGuid().equals(that.getData().getGuid());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            final BookmarkedTopicBlock that = (BookmarkedTopicBlock) obj;
            if (!this.getData().equals(that.getData())) return false;
            // The reference check covers two nulls; otherwise Boolean.equals decides, so TRUE
            // against null is unequal.
            return (bookmarked == that.bookmarked || (bookmarked != null && bookmarked.equals(that.bookmarked)));
        }

        @Override
        public int hashCode() {
            // Only the topic is hashed; equal blocks always have equal topics, so this stays
            // consistent with equals.
            return this.getData().hashCode();
        }
    }

    public MyBookmarksTopicAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = UIUtils.getImageLoader(context);
        bookmarksFeed = new MergedFeed<>();
        bookmarksHeader = context.getString(R.string.community_my_bookmarks_header_bookmarks);
        recentActivityHeader = context.getString(R.string.community_my_bookmarks_header_recent_activity);
        setHasStableIds(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                final View progress = holder.itemView;
                // INVISIBLE rather than GONE keeps the progress row's height while it is hidden.
                progress.setVisibility(isProgressVisible(position) ? View.VISIBLE : View.INVISIBLE);
                break;

            case TYPE_ENTRY_RECENT_ACTIVITY:
            case TYPE_ENTRY_BOOKMARKS: {
                // Both entry types are built by onCreateDataBlock(Topic, int), so the cast holds
                // for them.
                final BookmarkedTopicBlock dataBlock = (BookmarkedTopicBlock) getEntry(position);
                ((CommunityBookmarkedTopicEntryViewHolder) holder).bindView(dataBlock.getData(), dataBlock.getBookmarked());
                break;
            }

            case TYPE_HEADER: {
                final HeaderBlock<?> dataBlock = (HeaderBlock<?>) getEntry(position);
                ((SimpleTextViewHolder) holder).bindView(dataBlock.getTitle());
                break;
            }

            case TYPE_RECENT_ACTIVITY_VIEW_ALL:
                ((ButtonViewHolder) holder).bindView(R.string.community_view_all_recent_activity);
                break;

            case 4:
                ((CreateAccountViewHolder) holder).bindView(createAccount);
                break;

            case 5:
                ((CommunitySimpleListEmptyViewHolder) holder).bindView(R.drawable.placeholder_recent_activity,
                        R.string.community_homepage_empty_recent_activity, -1);
                break;

            // Types 7 and 9 need no binding, since their content and listeners are set when the
            // holder is created.
            default:
                // do nothing
        }
    }

    @NonNull
    @Override
    public DataBlockItemComparable<Topic> onCreateDataBlock(@NonNull Topic topic) {
        // Each block here needs a view type, so blocks are created through the two-argument form.
        throw new UnsupportedOperationException("Use #onCreateDataBlock(Topic, int) instead");
    }

    public DataBlockItemComparable<Topic> onCreateDataBlock(@NonNull Topic topic, int viewType) {
        // The bookmark flag is looked up when the block is built, so a new status shows only after
        // a rebuild.
        return new BookmarkedTopicBlock(topic, viewType,
                (bookmarkStatus != null ? bookmarkStatus.isBookmarked(topic) : null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        switch (viewType) {
            case 1:
                return new EmptyViewHolder(inflater.inflate(R.layout.email_pref_child_loading, root, false));

            case TYPE_ENTRY_RECENT_ACTIVITY:
            case TYPE_ENTRY_BOOKMARKS:
                // The adapter itself is the click and overflow listener and reads its listener
                // fields at click time, so those listeners may be replaced after holders exist.
                return new CommunityBookmarkedTopicEntryViewHolder(
                        inflater.inflate(R.layout.view_community_bookmarkable_topic_entry, root, false),
                        imageLoader, this, this);

            case TYPE_HEADER:
                return new SimpleTextViewHolder(inflater.inflate(R.layout.view_simple_community_header_2, root, false));

            case TYPE_RECENT_ACTIVITY_VIEW_ALL:
                // Unlike entry clicks, this callback and the create-account listener below are
                // captured at creation, so set them before these rows are first created.
                return new ButtonViewHolder(inflater.inflate(R.layout.view_community_pagination_view, root, false), viewAllRecentActivityCallback);

            case TYPE_RECENT_ACTIVITY_COACH_CARD:
                return new RecentActivityCoachCardViewHolder(inflater.inflate(R.layout.view_community_recent_activity_coach_card, root, false), emptyViewClickListener);

            case 4:
                return new CreateAccountViewHolder(inflater.inflate(R.layout.view_community_bookmark_empty, root, false), createAccountClickListener);

            case TYPE_NO_INTERNET_CONNECTION:
                return new EmptyViewHolder(inflater.inflate(R.layout.community_no_internet_connection, root, false));

            case 5:
                return new CommunitySimpleListEmptyViewHolder(inflater.inflate(R.layout.view_community_bookmark_recent_empty, root, false), null, imageLoader);

            default:
                throw new IllegalArgumentException("No view holder for type: " + viewType);
        }
    }

    public void setEntryClickListener(@Nullable EntryClickListener<Topic> entryClickListener) {
        this.entryClickListener = entryClickListener;
    }

    public void setOverflowMenuClickListener(@Nullable EntryOverflowMenuClickListener<Topic> overflowMenuClickListener) {
        this.overflowMenuClickListener = overflowMenuClickListener;
    }

    public void setEmptyViewClickListener(@Nullable OnEmptyViewClickListener onEmptyViewClickListener) {
        this.emptyViewClickListener = onEmptyViewClickListener;
    }

    public void setViewAllRecentActivityClickListener(
            @Nullable ButtonViewHolder.Callback viewAllRecentActivityClickListener) {
        this.viewAllRecentActivityCallback = viewAllRecentActivityClickListener;
    }

    public void setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
        // Rebuilds the blocks, because this flag decides whether the recent-activity header and
        // placeholder appear, then refreshes every bound row so the type-4 row rebinds with the
        // new flag.
        notifyFeedChanged();
        notifyDataSetChanged();
    }

    public void setBookmarkStatus(@Nullable TopicStatus bookmarkStatus) {
        // Rebuilds only when the new status is neither the same reference nor equal to the old
        // one, so repeated equal updates cause no rebuild.
        if (this.bookmarkStatus != bookmarkStatus &&
                (this.bookmarkStatus == null || !this.bookmarkStatus.equals(bookmarkStatus))) {
            this.bookmarkStatus = bookmarkStatus;
            notifyFeedChanged();
        }
    }

    public void setRecentActivityInfoCardEnabled(boolean recentActivityInfoCardEnabled) {
        // Unlike setCreateAccount this does not rebuild, so the coach card appears or disappears
        // at the next rebuild; setInternetConnected behaves the same way.
        this.recentActivityInfoCardEnabled = recentActivityInfoCardEnabled;
    }

    public void setInternetConnected(boolean connected) {
        this.internetConnected = connected;
    }

    public void setBookmarksEmptyPage() {
        // A new feed object replaces the old one, so a MergedFeed obtained earlier from
        // getBookmarksFeed no longer reflects the adapter.
        bookmarksFeed = new MergedFeed<>();
        bookmarksEmptyPage = true;
        notifyFeedChanged();
    }

    public void addBookmarksPage(@Nullable FeedPage<Topic> bookmarksPage) {
        // The empty flag clears even for a null page, but with no rebuild in that case the list
        // changes only at the next one.
        bookmarksEmptyPage = false;
        if (bookmarksPage != null) {
            bookmarksFeed.add(bookmarksPage);
            notifyFeedChanged();
        }
    }

    @NonNull
    public MergedFeed<Topic> getBookmarksFeed() {
        return bookmarksFeed;
    }

    public final void addNoInternetConnectionBlock(@NonNull List<DataBlockItemComparable<?>> outList) {
        if (!internetConnected) {
            outList.add(new ViewTypeBlock(TYPE_NO_INTERNET_CONNECTION, -3L));
        }
    }

    public final void addBookmarksBlocks(@NonNull List<DataBlockItemComparable<?>> outList) {
        final int entryCount = bookmarksFeed.size();
        // Both conditions are needed: with the flag clear and no pages yet, the section shows its
        // header with no entries instead of the type-4 row.
        final boolean empty = bookmarksEmptyPage && entryCount == 0;
        if (empty) {
            outList.add(new ViewTypeBlock(4, -2L));
        } else {
            outList.add(new HeaderBlock<>(TYPE_HEADER, bookmarksHeader, 0, 0));
            addEntryBlocks(bookmarksFeed, entryCount, outList, TYPE_ENTRY_BOOKMARKS);
        }
    }

    public final void addRecentActivityBlocks(@NonNull List<DataBlockItemComparable<?>> outList) {
        if (!createAccount) {
            outList.add(new HeaderBlock<>(TYPE_HEADER, recentActivityHeader, 0, 1));
            outList.add(new ViewTypeBlock(5, -2L));
        }
    }

    @Override
    public List<DataBlockItemComparable<?>> onCreateEmptyViewBlocks() {
        List<DataBlockItemComparable<?>> blocks = new ArrayList<>();
        if (internetConnected) {
            addBookmarksBlocks(blocks);
            addRecentActivityBlocks(blocks);
        } else {
            addNoInternetConnectionBlock(blocks);
        }
        return blocks;
    }

    @Override
    public void onCreateDataBlocks(@NonNull MergedFeed<Topic> feed,
                                      int entryCount,
                                      @NonNull List<DataBlockItemComparable<?>> outList) {
        // The top sections are added only when the feed starts at page 1 or has no entries; a feed
        // whose first loaded page is 3 gets just its entries, with nothing above them.
        if (entryCount == 0 || feed.getFirstPageNumber() == 1) {
            addBookmarksBlocks(outList);
            outList.add(new HeaderBlock<>(TYPE_HEADER, recentActivityHeader, 0, 1));
            if (recentActivityInfoCardEnabled) {
                outList.add(new ViewTypeBlock(TYPE_RECENT_ACTIVITY_COACH_CARD, -2L));
            }
        }
        addEntryBlocks(feed, entryCount, outList, TYPE_ENTRY_RECENT_ACTIVITY);

        // The view-all button needs entries and a complete page 1; while page 1 is still filling,
        // the button is left out.
        if (entryCount > 0 && (feed.getFirstPageNumber() == 1 && feed.getPage(1).isComplete())) {
            outList.add(new ViewTypeBlock(TYPE_RECENT_ACTIVITY_VIEW_ALL, -2L));
        }
    }

    public final void addEntryBlocks(@NonNull MergedFeed<Topic> feed,
                                int entryCount,
                                @NonNull List<DataBlockItemComparable<?>> outList,
                                int viewType) {
        for (int i = 0; i < entryCount; ++i) {
            final Topic entry = feed.get(i);
            outList.add(onCreateDataBlock(entry, viewType));
        }
    }


    public void notifyFeedChanged() {
        // Re-applies the feed's current pages, which is how bookmark, status and flag changes
        // reach the displayed blocks.
        setPages(getFeed().getPages(), true);
    }

    @Override
    public void onEntryClick(View view, Topic entry) {
        if (entryClickListener != null) {
            entryClickListener.onEntryClick(view, entry);
        }
    }

    @Override
    public void onShowOverflowMenu(View view, Topic data) {
        if (overflowMenuClickListener != null) {
            overflowMenuClickListener.onShowOverflowMenu(view, data);
        }
    }

    public void setCreateAccountClickListener(CreateAccountClickListener createAccountClickListener) {
        this.createAccountClickListener = createAccountClickListener;
    }

}
