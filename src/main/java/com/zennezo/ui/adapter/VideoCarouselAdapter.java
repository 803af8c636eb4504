/*
 * Feeds a RecyclerView one row per video entry. setVideos wraps each entry in an EntryBlock
 * through createBlocks, keeps both the raw list and the blocks, and passes the old and new block
 * lists to dispatchUpdates. Item count and view types come from the blocks. Binding gives each
 * holder the whole video list together with the entry read back from its block. Holders that
 * implement OnAttachListener are told when their view enters or leaves the window.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.VideoCarouselItemViewHolder;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoCarouselAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {

    @NonNull
    public final LayoutInflater inflater;
    @Nullable
    public final WeekByWeekBuilder.Callback callback;

    /**
     * Kept so every bound holder receives the full list, not just its own entry; stays null until
     * setVideos stores a list.
     */
    public ArrayList<PregnancyFeed.Entry> videos;

    /**
     * Null until setVideos first replaces it; getItemCount treats null as zero items, so the
     * position-based getters are not reached before then.
     */
    public List<DataBlockItemComparable> dataBlocks;

    public VideoCarouselAdapter(Context context,
                                @Nullable WeekByWeekBuilder.Callback callback) {
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null input gives an empty list rather than null, so once setVideos stores blocks,
     * dataBlocks is never null again.
     */
    public final List<DataBlockItemComparable> createBlocks(@Nullable List<PregnancyFeed.Entry> videos) {
        List<DataBlockItemComparable> items = new ArrayList<>();
        if (videos != null) {
            for (PregnancyFeed.Entry entry : videos) {
                items.add(new EntryBlock(entry, 0));
            }
        }
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                VideoCarouselItemViewHolder vh = (VideoCarouselItemViewHolder) holder;
                // Each holder gets both the full list and its own entry, read from the block at
                // this position.
                vh.bindView(videos, getVideo(position));
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported view type "
                                                + holder.getItemViewType()
                                                + ", position "
                                                + position);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(
                        R.layout.view_video_carousel_entry, parent, false);
                return new VideoCarouselItemViewHolder(view, callback);
            }
            default: {
                throw new IllegalStateException("Unsupported view type " + viewType);
            }
        }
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

    public void setVideos(@Nullable ArrayList<PregnancyFeed.Entry> videos) {
        // ObjectsCompat.equals falls back to List.equals, so a list with the same entries in the
        // same order changes nothing. The same ArrayList instance passed again, even after its
        // contents changed, also compares equal and triggers no update.
        if (!ObjectsCompat.equals(this.videos, videos)) {
            this.videos = videos;
            // Java evaluates arguments left to right, so the old list (or an empty one on the
            // first update) is read before the assignment in the second argument replaces
            // dataBlocks.
            dispatchUpdates(this.dataBlocks == null
                            ? Collections.emptyList()
                            : this.dataBlocks
                    , this.dataBlocks = createBlocks(videos));
        }
    }

    public final PregnancyFeed.Entry getVideo(int position) {
        // The cast assumes each block was built by createBlocks with an entry as its data.
        return (PregnancyFeed.Entry) this.dataBlocks.get(position).getData();
    }

    @Override
    public int getItemCount() {
        return this.dataBlocks == null ? 0 : this.dataBlocks.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.dataBlocks.get(position).getItemViewType();
    }
}
