/*
 * Shows groups as cards in a carousel, each card carrying the user's joined status taken from a
 * GroupStatus. Every group in the feed is wrapped by onCreateDataBlock into a CarouselGroupEntry
 * with its joined flag. View type 4 is a group card and type 1 a progress item; the header and
 * empty types are moved to 2 and 3, and any other type is handled by the parent. Clicks can only
 * be wired through setClickListener.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.model.community.Group;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.GroupCardViewHolder;
import com.qualalia.view.R;

import java.util.Objects;

public class CarouselGroupsAdapter extends GroupsAdapter {

    public interface OnClickListener<T> extends EntryClickListener2<T>, OnEmptyViewClickListener {
    }

    /**
     * joined is null when no GroupStatus was set at the time the entry was created.
     */
    public static class CarouselGroupEntry extends GroupEntryBlock {
        public final Boolean joined;

        public CarouselGroupEntry(@NonNull Group data, @Nullable Boolean joined) {
            super(data);
            this.joined = joined;
        }

        /**
         * Including joined means an entry for the same group compares unequal once its joined
         * state changes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            CarouselGroupEntry that = (CarouselGroupEntry) o;
            return joined != null ? joined.equals(that.joined) : that.joined == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // A null joined adds 0, matching equals treating two null values as equal.
            result = 31 * result + (joined != null ? joined.hashCode() : 0);
            return result;
        }

        public @Nullable Boolean getJoined() {
            return joined;
        }
    }

    public @Nullable GroupStatus groupStatus;
    public @Nullable OnClickListener<Group> clickListener;

    public CarouselGroupsAdapter(@NonNull Context context) {
        super(context);
    }

    public void setClickListener(@Nullable OnClickListener<Group> listener) {
        clickListener = listener;
    }

    /**
     * Use {@link CarouselGroupsAdapter#setClickListener(OnClickListener)} instead
     */
    @Override
    public void setEntryClickListener(EntryClickListener<Group> listener) {
        // Throws, so click handling cannot bypass the combined entry-and-empty-view listener.
        throw new UnsupportedOperationException(
                "Use CarouselGroupsAdapter#setClickListener(OnClickListener) instead");
    }

    @Override
    public int getHeaderViewType() {
        return 2;
    }

    @Override
    public int getEmptyViewViewType() {
        return 3;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        switch (itemType) {
            case 1:
                // Progress item.
                return new EmptyViewHolder(
                        mInflater.inflate(R.layout.view_community_carousel_progress, parent,false)
                );
            case 4:
                // The listener is captured when the card is created; a later setClickListener does
                // not reach cards that already exist.
                return new GroupCardViewHolder(mInflater.inflate(
                        R.layout.view_community_group_card_entry, parent, false), mImageLoader,
                        clickListener);
        }
        return super.onCreateViewHolder(parent, itemType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 4) {
            // Card entries come from onCreateDataBlock, so type 4 positions hold
            // CarouselGroupEntry.
            CarouselGroupEntry entry = (CarouselGroupEntry) getEntry(position);
            ((GroupCardViewHolder)holder).bindView(entry.getData(), entry.getJoined());
        }else {
            super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public DataBlockItemComparable<Group> onCreateDataBlock(@NonNull Group group) {
        // With no status set, joined is null rather than false.
        return new CarouselGroupEntry(group, groupStatus != null ? groupStatus.isJoined(group) : null);
    }

    /**
     * Set joined status of the groups.
     * @param status for group fetched for the carousel.
     */
    public void setGroupsStatus(@Nullable GroupStatus status) {
        // Objects.equals also covers null, so repeating the same status, or null again, causes no
        // rebuild. Otherwise the current feed is passed back to setFeed with true, and each
        // block's joined value is read from groupStatus whenever onCreateDataBlock runs.
        if (!Objects.equals(groupStatus, status)) {
            groupStatus = status;
            setFeed(getFeed(), true);
        }
    }
}
