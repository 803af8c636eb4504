/*
 * Lists community group search results on top of SearchProgressAdapter. It reuses the groups list
 * block type but tags it with view type 6. That type is created and bound here with a shared
 * Picasso loader, and every other type is left to the superclass.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Group;
import com.zennezo.ui.adapter.viewholder.CommunityGroupEntryViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class SearchGroupsAdapter extends SearchProgressAdapter<Group> {
	/**
	 * Inherits id and comparison behavior from GroupsAdapter.GroupEntryBlock and changes only the
	 * view type, so search rows get this adapter's holder.
	 */
	public static class SearchGroupBlock extends GroupsAdapter.GroupEntryBlock {
		public SearchGroupBlock(Group data) {
			super(data);
		}

		@Override
		public int getItemViewType() {
			return SearchGroupsAdapter.TYPE_ENTRY;
		}
	}

	public static final int TYPE_ENTRY = 6;
	public final Picasso imageLoader;

	public SearchGroupsAdapter(Context context) {
		super(context);
		this.imageLoader = UIUtils.getImageLoader(context);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder.getItemViewType() == TYPE_ENTRY) {
			((CommunityGroupEntryViewHolder)holder).bindView((Group)getEntry(position).getData());
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		RecyclerView.ViewHolder holder;
		switch (type) {
			case TYPE_ENTRY: {
				View v = mInflater.inflate(R.layout.view_group_entry, parent, false);
				holder = new CommunityGroupEntryViewHolder(v, imageLoader, this, null);
				break;
			}
			default:
				holder = super.onCreateViewHolder(parent, type);
				break;
		}
		return holder;
	}

	/**
	 * Only group entry rows qualify for a divider; headers and the superclass's other rows do not.
	 */
	public boolean isDividerSupported(int viewType) {
		return viewType == TYPE_ENTRY;
	}

	@NonNull
	@Override
	public DataBlockItemComparable<Group> onCreateDataBlock(@NonNull Group item) {
		return new SearchGroupBlock(item);
	}
}
