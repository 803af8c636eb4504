/*
 * Shows filtered group search results with no header. When the results are empty, it shows a
 * single view of type 7 that inflates a dedicated empty layout and binds a "not found" string. All
 * other view types, and all other binding, are passed to SearchGroupsAdapter.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.qualalia.view.R;

import java.util.Collections;
import java.util.List;

public class FilterGroupsAdapter extends SearchGroupsAdapter {
    public FilterGroupsAdapter(Context context) {
        super(context);
    }

    @Override
    public void setHeader(
            int totalPagesCount,
            @Nullable String title,
            @Nullable String description) {
        // No header is shown for filtered results.
    }

    @Override
    public int getHeaderType() {
        return super.getHeaderType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Type 7 must match the view type of the block built in onCreateEmptyViewBlocks,
            // otherwise that block reaches super, which has its own handling for the type.
            case 7: {
                View itemView = mInflater.inflate(R.layout.view_community_filter_empty_view, parent, false);
                return new SimpleTextViewHolder(itemView);
            }
            default: {
                return super.onCreateViewHolder(parent, viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case 7: {
                SimpleTextViewHolder vh = (SimpleTextViewHolder)viewHolder;
                // The text is a fixed string resource, so position is not used for this type.
                vh.bindView(R.string.community_filter_not_found);
                break;
            }
            default: {
                super.onBindViewHolder(viewHolder, position);
            }
        }
    }

    @Override
    public List<DataBlockItemComparable<?>> onCreateEmptyViewBlocks() {
        // The block is built with page 1 and position 0, so its headerId is 1 << 16 = 65536. It
        // has no title and carries only the view type that selects the empty layout.
        return Collections.singletonList(new HeaderBlock<>(
                7,
                /*title=*/null,
                /*pageNumber=*/1,
                /*position=*/0));
    }
}
