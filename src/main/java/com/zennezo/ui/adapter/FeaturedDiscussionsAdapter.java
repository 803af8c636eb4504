/*
 * Shows featured discussion topics as RecyclerView rows of a single view type. setDiscussions
 * keeps the topic list for binding, wraps each topic in a TopicsAdapter.TopicBlock for DiffUtil,
 * and dispatches the difference from the previous blocks. A tap on any row goes through one shared
 * click listener that passes the topic's link to the optional callback.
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
import com.zennezo.content.model.community.Topic;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.FeaturedDiscussionEntryViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeaturedDiscussionsAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {
    /**
     * Image loader obtained once from the context and handed to every row holder.
     */
    public final Picasso picasso;
    public final LayoutInflater mInflater;
    @Nullable
    public WeekByWeekBuilder.Callback callback;
    public List<Topic> discussions;
    public List<DataBlockItemComparable> blocks;

    /**
     * One instance shared by all holders, so the callback is read at tap time rather than at
     * holder creation.
     */
    public final EntryClickListener<Topic> topicClickListener = (v, data) -> {
        onTopicClick(v, data);
    };

    public FeaturedDiscussionsAdapter(@NonNull Context context,
                                      @Nullable WeekByWeekBuilder.Callback c) {
        callback = c;
        mInflater = LayoutInflater.from(context);
        picasso = UIUtils.getImageLoader(context);
    }

    private void onTopicClick(View v, Topic data) {
        // Without a callback the tap is ignored.
        if (callback != null) {
            callback.onFeatureDiscussionTap(v, data.getLink());
        }
    }

    public final List<DataBlockItemComparable> toBlocks(@Nullable List<Topic> input) {
        // Null input yields the immutable empty list, which the next setDiscussions call uses as
        // its old list, so nothing may be added to it.
        List<DataBlockItemComparable> blocks = Collections.emptyList();
        if (input != null) {
            blocks = new ArrayList<>();
            for (Topic item : input) {
                blocks.add(new TopicsAdapter.TopicBlock(item, 0));
            }
        }
        return blocks;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds from discussions by position, which lines up with blocks because toBlocks makes
        // one block per topic in order.
        switch (holder.getItemViewType()) {
            case 0: {
                ((FeaturedDiscussionEntryViewHolder) holder).bindView(discussions.get(position));
            }
            break;
            default:
                throw new IllegalStateException("Unsupported view type " + holder.getItemViewType() + ", position " + position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new FeaturedDiscussionEntryViewHolder(mInflater.inflate(R.layout.view_featured_discussions_item, parent, false), picasso, topicClickListener);
            }
        }
        throw new IllegalStateException("Unsupported view type " + viewType);
    }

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

    public void setDiscussions(@Nullable List<Topic> discussions) {
        // Unlike DailyTipAdapter there is no equality check, so every call runs a full diff, even
        // with the same list.
        this.discussions = discussions;
        // A null previous block list counts as empty, so the first call inserts every row.
        List<DataBlockItemComparable> old = this.blocks != null
                ? this.blocks : Collections.emptyList();
        this.blocks = toBlocks(discussions);
        dispatchUpdates(old, blocks);
    }

    @Override
    public int getItemCount() {
        return blocks == null ? 0 : blocks.size();
    }

    @Override
    public int getItemViewType(int position) {
        return blocks.get(position).getItemViewType();
    }
}
