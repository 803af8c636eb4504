/*
 * Lists discussion search results on top of SearchProgressAdapter. onCreateDataBlock wraps each
 * Discussion in a DiscussionBlock with view type 6, which this class creates and binds using a
 * shared Picasso loader, and view type 1 gets the search_progress layout. Every other type falls
 * through to the superclass. setHeadersEnabled switches header rows off by gating calls to
 * setHeader.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Discussion;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SearchDiscussionEntryViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class SearchDiscussionsAdapter extends SearchProgressAdapter<Discussion> {

	private static final int TYPE_DISCUSSION_ENTRY_FAVORITE_THREAD = 6;

	/**
	 * One loader from UIUtils, shared by every discussion holder for its images.
	 */
	public final Picasso imageLoader;

	public boolean headersEnabled = true;

	/**
	 * Carries its view type in a field, though onCreateDataBlock always passes 6. The id comes
	 * from the link hash. Diffing treats two blocks as the same item only when both link and
	 * position match, and as having unchanged contents when the discussions are equal.
	 */
	public static class DiscussionBlock extends DataBlockItemComparable<Discussion> {

		public final int viewType;

		public DiscussionBlock(Discussion data, int viewType) {
			super(data);
			this.viewType = viewType;
		}

		@Override
		public long getId() {
			return getData().getLink().hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			DiscussionBlock that = (DiscussionBlock)o;
			return getData().equals(that.getData());
		}

		@Override
		public boolean areItemsTheSame(DataBlock<?> item) {
			if (this == item) return true;
			if (item == null || getClass() != item.getClass()) return false;
			Discussion my = getData();
			Discussion that = ((DiscussionBlock)item).getData();
			return my.getLink().equals(that.getLink()) &&
					my.getPosition() == that.getPosition();
		}

		@Override
		public int getItemViewType() {
			return viewType;
		}

		@Override
		public int hashCode() {
			return getData().hashCode();
		}
	}

	public SearchDiscussionsAdapter(Context context) {
		super(context);
		this.imageLoader = UIUtils.getImageLoader(context);
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder.getItemViewType() == TYPE_DISCUSSION_ENTRY_FAVORITE_THREAD) {
			((SearchDiscussionEntryViewHolder)holder).bindView((Discussion)getEntry(position).getData());
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		RecyclerView.ViewHolder holder;
		switch (type) {
			case TYPE_DISCUSSION_ENTRY_FAVORITE_THREAD: {
				View v = mInflater.inflate(R.layout.view_search_discussion_entry, parent, false);
				holder = new SearchDiscussionEntryViewHolder(v, imageLoader, this);
				break;
			}
			case 1: {
				View v = mInflater.inflate(R.layout.search_progress, parent, false);
				holder = new EmptyViewHolder(v);
				break;
			}
			default:
				holder = super.onCreateViewHolder(parent, type);
				break;
		}
		return holder;
	}

	/**
	 * Tests a view type, not a position.
	 */
	public boolean isEntry(int viewType) {
		return viewType == TYPE_DISCUSSION_ENTRY_FAVORITE_THREAD;
	}

	@Override
	public void setHeader(int position, @Nullable String text, @Nullable String actionText) {
		if (headersEnabled) {
			super.setHeader(position, text, actionText);
		}
	}

	public void setHeadersEnabled(boolean b) {
		this.headersEnabled = b;
	}

	@NonNull
	@Override
	public DataBlockItemComparable<Discussion> onCreateDataBlock(@NonNull Discussion item) {
		return new DiscussionBlock(item, TYPE_DISCUSSION_ENTRY_FAVORITE_THREAD);
	}
}
