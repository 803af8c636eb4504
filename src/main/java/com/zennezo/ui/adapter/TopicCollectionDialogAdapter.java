/*
 * Shows a list of WidgetLinkItem entries, one TopicCollectionItemViewHolder per row. Each holder
 * gets the view lifecycle provider and the click listener. The list is kept as it was passed in
 * and may be null, in which case no rows are shown.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.ui.adapter.viewholder.TopicCollectionItemViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.fragment.dialogs.OnTopicCollectionItemClickListener;
import com.qualalia.view.R;

import java.util.List;

public class TopicCollectionDialogAdapter extends RecyclerView.Adapter<TopicCollectionItemViewHolder> {

    /**
     * Kept as the same reference, so changes the caller makes to it show up only after a notify
     * call on this adapter.
     */
    public final List<WidgetLinkItem> items;
    public final LayoutInflater inflater;
    public final OnTopicCollectionItemClickListener listener;
    public final ViewLifecycleProvider viewLifecycleProvider;

    public TopicCollectionDialogAdapter(Context context,
                                        List<WidgetLinkItem> items,
                                        ViewLifecycleProvider viewLifecycleProvider,
                                        OnTopicCollectionItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.viewLifecycleProvider = viewLifecycleProvider;
    }

    @Override
    public void onBindViewHolder(@NonNull TopicCollectionItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public TopicCollectionItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        View view = inflater.inflate(R.layout.topic_collection_item, parent, false);
        return new TopicCollectionItemViewHolder(view,
                viewLifecycleProvider,
                listener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }
}
