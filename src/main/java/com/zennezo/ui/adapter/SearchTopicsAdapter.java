/*
 * Shows community topic search results with no search header; the parent adapter supplies the
 * progress and ad rows. Each topic becomes a TopicsAdapter.TopicBlock of type TYPE_ENTRY, or
 * TYPE_ENTRY_HIDDEN when ignoredUserStatus ignores its author. An empty result shows a single
 * not-found message row of type 7. Changing the ignore status sends the current feed back through
 * setFeed, so each topic's block type can be chosen again.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.loaders.IgnoredUserStatus;
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.viewholder.CommunityTopicEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SearchTopicsAdapter extends SearchProgressAdapter<Topic> {

	public final static int TYPE_ENTRY = 6;
	public static final int TYPE_ENTRY_HIDDEN = 8;

	public final Picasso imageLoader;
	public IgnoredUserStatus ignoredUserStatus;

	public SearchTopicsAdapter(Context context) {
		super(context);
		imageLoader = UIUtils.getImageLoader(context);
		// Starts as EMPTY, so onCreateDataBlock can call it before setIgnoredUsersStatus has been
		// called.
		ignoredUserStatus = IgnoredUserStatus.EMPTY;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final DataBlockItemComparable<Topic> item;
		// Types not handled here go to the parent's binding; this includes hidden entries, which
		// get nothing bound here.
		switch (holder.getItemViewType()) {
			case TYPE_ENTRY: {
				item = (DataBlockItemComparable<Topic>) getEntry(position);
				CommunityTopicEntryViewHolder itemHolder = (CommunityTopicEntryViewHolder) holder;
				itemHolder.bindView(item.getData());
				break;
			}
			case 7: {
				// Empty view
				SimpleTextViewHolder viewHolder = (SimpleTextViewHolder) holder;
				viewHolder.bindView(R.string.community_filter_not_found);
				break;
			}
			default: {
				super.onBindViewHolder(holder, position);
				break;
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		switch (type) {
			case TYPE_ENTRY:
				// The adapter itself is the click listener, so topic clicks reach onEntryClick and
				// then the listener set on the adapter.
				return new CommunityTopicEntryViewHolder(
						mInflater.inflate(R.layout.view_community_topic_entry, parent, false),
						imageLoader, this, null);
			case 7:
				// Empty view
				return new SimpleTextViewHolder(
						mInflater.inflate(R.layout.view_community_filter_empty_view, parent, false));
			// Hidden topics get a plain placeholder holder with no data.
			case TYPE_ENTRY_HIDDEN:
				return new EmptyViewHolder(
						mInflater.inflate(R.layout.view_community_topic_entry_hidden, parent, false));
			default:
				return super.onCreateViewHolder(parent, type);
		}
	}

	/**
	 * Objects.equals skips the refresh when the new status equals the current one.
	 */
	public void setIgnoredUsersStatus(@NonNull IgnoredUserStatus status) {
		if (!Objects.equals(ignoredUserStatus, status)) {
			ignoredUserStatus = status;
			setFeed(getFeed());
		}
	}

	@NonNull
	@Override
	public DataBlockItemComparable<Topic> onCreateDataBlock(@NonNull Topic topic) {
		// The block type is fixed when the block is built, so a status change only shows after the
		// blocks are built again.
		if (ignoredUserStatus.isIgnored(topic.getAuthor())) {
			return new TopicsAdapter.TopicBlock(topic, TYPE_ENTRY_HIDDEN);
		} else {
			return new TopicsAdapter.TopicBlock(topic, TYPE_ENTRY);
		}
	}

	@Override
	public List<DataBlockItemComparable<?>> onCreateEmptyViewBlocks() {
		return Collections.singletonList((DataBlockItemComparable<?>)new HeaderBlock<>(7, null, 1, 0));
	}

	/**
	 * Ignores every argument, so headerType stays TYPE_HEADER_NONE and onCreateLeadingBlocks never
	 * adds a header. restoreState also ends here.
	 */
	@Override
	public void setHeader(int headerType, @Nullable String queryText, @Nullable String correctedQueryText) {
		//do not show header for topics
	}
}
