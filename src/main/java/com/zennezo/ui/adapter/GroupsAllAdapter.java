package com.zennezo.ui.adapter;

import android.content.Context;

public class GroupsAllAdapter extends GroupsAdapter {

    public GroupsAllAdapter(Context context) {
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
     * The last entry, and any entry followed by a non-entry row, get no divider. This differs from
     * the base rule for the last entry.
     */
    @Override
    public boolean isDividerSupported(int viewType, int position) {
        return (viewType == TYPE_ENTRY &&
                // No divider after the last item.
                position + 1 < getItemCount() &&
                // Divider is supported only if next item is of the same type.
                getEntry(position + 1).getItemViewType() == TYPE_ENTRY);
    }
}
