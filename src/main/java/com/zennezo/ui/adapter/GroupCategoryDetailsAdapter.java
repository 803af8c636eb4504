/*
 * Lists groups with no header and no empty view of its own. It inserts a subcategory header (view
 * type 5) before a group whenever the subcategory title taken from that group's first category
 * differs from the previous one. Dividers are drawn only between two adjacent entry rows.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.Category;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.qualalia.view.R;

import java.util.List;

public class GroupCategoryDetailsAdapter extends GroupsAdapter {

    public GroupCategoryDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getHeaderViewType() {
        return TYPE_HEADER_NONE;
    }

    @Override
    public int getEmptyViewViewType() {
        return TYPE_EMPTY_VIEW_NONE;
    }

    /**
     * Reads the next row's type from its data block rather than from getItemViewType. The last row
     * therefore never gets a divider, unlike the base rule.
     */
    @Override
    public boolean isDividerSupported(int viewType, int position) {
        return (viewType == TYPE_ENTRY &&
                // No divider after the last item.
                position + 1 < getItemCount() &&
                // Divider is supported only if next item is of the same type.
                getEntry(position + 1).getItemViewType() == TYPE_ENTRY);
    }

    /**
     * Returns null for a null group or a null or empty categories array. Otherwise it returns only
     * the first category and ignores the rest.
     */
    @Nullable
    public static Category getFirstCategory(@Nullable Group g) {
        if (g != null) {
            Category[] categories = g.getCategories();
            if (categories != null && categories.length > 0) {
                return categories[0];
            }
        }
        return null;
    }

    @Override
    public void onCreateDataBlocks(@NonNull MergedFeed<Group> feed, int size, List<DataBlockItemComparable<?>> list) {
        // Starting at null means leading groups without a subcategory get no header, because null
        // equals null.
        String subCategory = null;
        for (int i = 0; i < size; ++i) {
            Group g = feed.get(i);
            // Find new sub category
            Category c = getFirstCategory(g);
            // Groups with no category leave subCategory unchanged, so they stay under the current
            // header.
            if (c != null) {
                // A category counts as a subcategory only when it has a non-empty parent id. A
                // top-level category yields null, so moving from a subcategory back to a top-level
                // one adds a header whose title is null.
                String currentSubCategory = !TextUtils.isEmpty(c.getParentId()) ? c.getTitle() : null;
                if (!TextUtils.equals(subCategory, currentSubCategory)) {
                    subCategory = currentSubCategory;
                    // The id uses the feed's first page and the group's index i, not its list
                    // index. For example, page 1 with i = 3 gives 65539. Headers are added before
                    // the group's own block, so list positions run ahead of i.
                    list.add(new HeaderBlock(5, subCategory, feed.getFirstPageNumber(), i));
                }
            }
            list.add(onCreateDataBlock(g));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 5: {
                return new SimpleTextViewHolder(mInflater.inflate(R.layout.view_community_subcategory_header, parent, false));
            }
            default: {
                return super.onCreateViewHolder(parent, viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case 5: {
                // The position is an adapter position, so the entry here is the HeaderBlock added
                // in onCreateDataBlocks; its title may be null.
                HeaderBlock<?> item = (HeaderBlock<?>)getEntry(position);
                SimpleTextViewHolder vh = (SimpleTextViewHolder)viewHolder;
                vh.bindView(item.getTitle());
                break;
            }
            default: {
                super.onBindViewHolder(viewHolder, position);
            }
        }
    }
}
