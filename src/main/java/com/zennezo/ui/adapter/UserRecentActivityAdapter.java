/*
 * Shows a user's recent topics as bookmarkable entries, alongside a loading row and an empty-state
 * placeholder block. Each topic becomes a BookmarkedTopicBlock whose bookmark flag is read from
 * the current TopicStatus when the block is built. For that reason setBookmarkStatus rebuilds all
 * blocks from the existing pages to refresh the flags. The adapter receives entry and
 * overflow-menu clicks from each holder and forwards them to whichever listeners are set at that
 * moment.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.loaders.TopicStatus;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.viewholder.CommunityBookmarkedTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.CommunitySimpleListEmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Collections;
import java.util.List;

public class UserRecentActivityAdapter extends ProgressAdapter<Topic>
        implements EntryClickListener<Topic>, EntryOverflowMenuClickListener<Topic> {

    public final LayoutInflater inflater;
    public final Picasso imageLoader;

    public EntryClickListener<Topic> entryClickListener;
    public EntryOverflowMenuClickListener<Topic> overflowMenuClickListener;
    public TopicStatus bookmarkStatus;

    public UserRecentActivityAdapter(Context c) {
        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = UIUtils.getImageLoader(c);
        setHasStableIds(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Type 1 is the loading row, 3 the empty placeholder and 2 a topic entry, matching
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 1: {
                // Update loading progress view.
                holder.itemView.setVisibility(isProgressVisible(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case 3: {
                CommunitySimpleListEmptyViewHolder vh = (CommunitySimpleListEmptyViewHolder) holder;
                vh.bindView(
                        R.drawable.placeholder_recent_activity,
                        R.string.community_homepage_empty_recent_activity,
                        -1);
                break;
            }
            case 2: {
                MyBookmarksTopicAdapter.BookmarkedTopicBlock block = (MyBookmarksTopicAdapter.BookmarkedTopicBlock) getEntry(position);
                CommunityBookmarkedTopicEntryViewHolder vh = (CommunityBookmarkedTopicEntryViewHolder) holder;
                // The bookmarked flag is null when no bookmark status was set at the time the
                // block was built.
                vh.bindView(block.getData(), block.getBookmarked());
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 1:
                return new EmptyViewHolder(
                        inflater.inflate(R.layout.email_pref_child_loading, parent, false));
            case 3:
                return new CommunitySimpleListEmptyViewHolder(
                        inflater.inflate(R.layout.view_community_bookmark_recent_empty, parent, false),
                        null,
                        imageLoader);
            case 2:
                return new CommunityBookmarkedTopicEntryViewHolder(
                        inflater.inflate(R.layout.view_community_bookmarkable_topic_entry, parent, false),
                        imageLoader,
                        this,
                        this);
            default:
                throw new IllegalArgumentException("No view holder for type: " + viewType);
        }
    }

    public void setBookmarkStatus(@Nullable TopicStatus status) {
        // Refreshes only when the status differs both by reference and by equals; a change between
        // null and a status always refreshes.
        if (bookmarkStatus != status && (bookmarkStatus == null || !bookmarkStatus.equals(status))) {
            this.bookmarkStatus = status;
            notifyFeedChanged();
        }
    }

    @NonNull
    @Override
    public DataBlockItemComparable<Topic> onCreateDataBlock(@NonNull Topic entry) {
        // Leaves the flag null, rather than false, when no status is known.
        Boolean bookmarked = bookmarkStatus != null ? Boolean.valueOf(bookmarkStatus.isBookmarked(entry)) : null;
        return new MyBookmarksTopicAdapter.BookmarkedTopicBlock(
                entry,
                2,
                bookmarked);
    }

    @Override
    public void onEntryClick(View v, Topic entry) {
        if (entryClickListener != null) {
            entryClickListener.onEntryClick(v, entry);
        }
    }

    @Override
    public void onShowOverflowMenu(View v, Topic entry) {
        if (overflowMenuClickListener != null) {
            overflowMenuClickListener.onShowOverflowMenu(v, entry);
        }
    }

    public void notifyFeedChanged() {
        // Feeds the current pages back in, so every block is rebuilt with the latest bookmark
        // status.
        final MergedFeed<Topic> oldData = getFeed();
        setPages(oldData.getPages(), true);
    }

    @Override
    public List<DataBlockItemComparable<?>> onCreateEmptyViewBlocks() {
        // A single placeholder block with the fixed id -2.
        return Collections.<DataBlockItemComparable<?>>singletonList(
                new ViewTypeBlock(3, -2L));
    }

    public void setEntryClickListener(@Nullable EntryClickListener<Topic> entryClickListener) {
        this.entryClickListener = entryClickListener;
    }

    public void setOverflowMenuClickListener(@Nullable EntryOverflowMenuClickListener<Topic> overflowMenuClickListener) {
        this.overflowMenuClickListener = overflowMenuClickListener;
    }
}
