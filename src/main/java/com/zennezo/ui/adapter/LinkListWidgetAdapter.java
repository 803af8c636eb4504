/*
 * Shows the links of a LinkListWidget as a list, one block of view type 0 per link, rebuilt and
 * diffed through dispatchUpdates whenever a different widget is set. Each row's holder is bound to
 * its link item and gets the click listener given at construction.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.ui.adapter.viewholder.LinkListItemViewHolder;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class LinkListWidgetAdapter extends DiffUtilsAdapter<LinkListItemViewHolder> {
    public final @NonNull
    LayoutInflater inflater;

    public final @Nullable
    EntryClickListener<WidgetLinkItem> clickListener;

    public @Nullable
    LinkListWidget widget;
    public @NonNull
    List<DataBlockItemComparable> items = new ArrayList<>();

    public LinkListWidgetAdapter(@NonNull Context context,
                                 @NonNull EntryClickListener<WidgetLinkItem> clickListener) {
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    /**
     * An equal widget leaves the list untouched; null clears it.
     */
    public void setLinksListWidget(@Nullable LinkListWidget widget) {
        if (!ObjectsCompat.equals(this.widget, widget)) {
            this.widget = widget;
            update();
        }
    }

    public final void update() {
        // The old list is kept so dispatchUpdates can diff it against the freshly built one.
        List<DataBlockItemComparable> items = this.items;
        this.items = buildItems(widget);
        dispatchUpdates(items, this.items);
    }

    @NonNull
    public final List<DataBlockItemComparable> buildItems(@Nullable LinkListWidget widget) {
        List<DataBlockItemComparable> items = new ArrayList<>();
        if (widget == null) {
            return items;
        }
        for (WidgetLinkItem item : widget.getLinks()) {
            // The block also gets the link's hash, so equal links build blocks with the same hash
            // value.
            items.add(new EntryBlock2<>(0, item, ObjectsCompat.hash(item)));
        }
        return items;
    }

    public final WidgetLinkItem getLinkItem(int position) {
        // Every item is an EntryBlock2 built in buildItems, so this cast holds.
        EntryBlock2<WidgetLinkItem> entryBlock = (EntryBlock2<WidgetLinkItem>) items.get(position);
        return (WidgetLinkItem) entryBlock.getEntry();
    }

    @Override
    public void onBindViewHolder(@NonNull LinkListItemViewHolder holder, int position) {
        holder.bind(getLinkItem(position));
    }

    @NonNull
    @Override
    public LinkListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                LinkListItemViewHolder vh = new LinkListItemViewHolder(
                        inflater.inflate(R.layout.view_link_list_item, parent, false), clickListener);
                return vh;
            default:
                // Only type 0 is ever built, so any other type throws.
                throw new IllegalStateException("Unsupported viewType:" + viewType);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
