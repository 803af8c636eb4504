/*
 * Base adapter for group lists on top of ProgressAdapter. It turns each Group into a
 * GroupEntryBlock, adds a header block only when the feed starts at page 1, and adds an empty view
 * block when asked. Subclasses pick the header and empty view types through two abstract methods;
 * returning the NONE values falls back to the superclass blocks. View holders are created and
 * bound for the progress row (type 1) and for entries. Entry clicks come back through onEntryClick
 * and are forwarded to an optional listener.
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
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.ui.adapter.viewholder.CommunityGroupEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GroupsAdapter
        extends ProgressAdapter<Group>
        implements EntryClickListener<Group> {
    /**
     * Sentinel values returned by getHeaderViewType and getEmptyViewViewType to mean "add no block
     * of this adapter's own".
     */
    public static final int TYPE_HEADER_NONE = 2;
    public static final int TYPE_EMPTY_VIEW_NONE = 3;
    /**
     * View type of every GroupEntryBlock and of the entry view holder.
     */
    public static final int TYPE_ENTRY = 4;

    /**
     * Fixed id of the header ViewTypeBlock. The empty view block uses -2, so the two never share
     * an id.
     */
    public static final long HEADER_ID = -1L;

    public final LayoutInflater mInflater;
    public final Picasso mImageLoader;

    /**
     * Null until setEntryClickListener is called; clicks before that are dropped.
     */
    public EntryClickListener<Group> entryClickListener;

    public GroupsAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = UIUtils.getImageLoader(context);
    }

    public abstract int getEmptyViewViewType();

    public abstract int getHeaderViewType();

    /**
     * At the last position the next type is taken to equal the current one, so a trailing entry
     * row still gets a divider. For example, if the last row is an entry, both checks see
     * TYPE_ENTRY and the result is true.
     */
    public boolean isDividerSupported(int viewType, int position) {
        boolean firstEntry = isGroupEntry(viewType);
        int nextPosition = position + 1;
        int nextViewType = nextPosition < getItemCount() ? getItemViewType(nextPosition) : viewType;
        boolean nextEntry = isGroupEntry(nextViewType);
        return firstEntry && nextEntry;
    }

    public boolean isGroupEntry(int viewType) {
        return viewType == TYPE_ENTRY;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case 1: {
                // INVISIBLE rather than GONE keeps the row's space, so hiding the progress row
                // does not change the list's layout.
                viewHolder.itemView.setVisibility(isProgressVisible(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case TYPE_ENTRY: {
                CommunityGroupEntryViewHolder vh = (CommunityGroupEntryViewHolder)viewHolder;
                // The data block's payload is cast to Group, which holds for GroupEntryBlock.
                vh.bindView((Group)getEntry(position).getData());
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                View itemView = mInflater.inflate(R.layout.email_pref_child_loading, parent, false);
                return new EmptyViewHolder(itemView);
            }
            case TYPE_ENTRY: {
                View v = mInflater.inflate(R.layout.view_group_entry, parent, false);
                // Passing this as the click listener routes every entry click through
                // onEntryClick.
                return new CommunityGroupEntryViewHolder(v, mImageLoader, this, null);
            }
            default: {
                // Unknown types throw, so subclasses must create holders for their own types
                // before calling super.
                throw new IllegalArgumentException("No view holder for type: " + viewType);
            }
        }
    }

    @NonNull
    @Override
    public DataBlockItemComparable<Group> onCreateDataBlock(@NonNull Group g) {
        return new GroupEntryBlock(g);
    }

    @Override
    @Nullable
    public List<DataBlockItemComparable<?>> onCreateLeadingBlocks(@NonNull MergedFeed<Group> feed, int startPosition) {
        List<DataBlockItemComparable<?>> headerBlocks;
        int headerType = getHeaderViewType();
        // The header is only added when the feed's first page is 1, so feeds that begin at a later
        // page do not get it.
        if (headerType != TYPE_HEADER_NONE && feed.getFirstPageNumber() == 1) {
            headerBlocks = Collections.singletonList(new ViewTypeBlock(headerType, HEADER_ID));
        } else {
            headerBlocks = super.onCreateLeadingBlocks(feed, startPosition);
        }
        return headerBlocks;
    }

    @Override
    public List<DataBlockItemComparable<?>> onCreateEmptyViewBlocks() {
        List<DataBlockItemComparable<?>> list;
        int viewType = getEmptyViewViewType();
        if (viewType != TYPE_EMPTY_VIEW_NONE) {
            list = new ArrayList<DataBlockItemComparable<?>>();
            list.add(new ViewTypeBlock(viewType, -2L));
        } else {
            list = super.onCreateEmptyViewBlocks();
        }
        return list;
    }

    /**
     * To set click listener for an item click event.
     */
    public void setEntryClickListener(EntryClickListener<Group> l) {
        entryClickListener = l;
    }

    @Override
    public void onEntryClick(View view, Group g) {
        if (entryClickListener != null) {
            entryClickListener.onEntryClick(view, g);
        }
    }

    /**
     * The id is the guid's int hashCode widened to long, so two guids can share an id.
     * areItemsTheSame compares guids for identity, while equals compares whole Group objects, so
     * an edited group counts as the same item with changed content.
     */
    public static class GroupEntryBlock extends DataBlockItemComparable<Group> {
        public GroupEntryBlock(Group g) {
            super(g);
        }

        @Override
        public int getItemViewType() {
            return TYPE_ENTRY;
        }

        @Override
        public long getId() {
            return getData().getGuid().hashCode();
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> dataBlock) {
            if (this == dataBlock) {
                return true;
            }
            if (dataBlock == null || getClass() != dataBlock.getClass()) {
                return false;
            }
            Group g = ((GroupEntryBlock)dataBlock).getData();
            return getData().getGuid().equals(g.getGuid());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            GroupEntryBlock that = (GroupEntryBlock)o;
            return getData().equals(that.getData());
        }

        @Override
        public int hashCode() {
            return getData().hashCode();
        }
    }
}
