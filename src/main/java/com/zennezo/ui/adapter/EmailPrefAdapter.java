/*
 * Flattens a list of email categories into RecyclerView rows: a header per category followed by
 * one row per node, with loading placeholder nodes turned into loading rows. Node rows carry their
 * category id and a background type derived from their index among the category's nodes. Header
 * clicks and node toggles pass through two fixed forwarder objects to listeners that can be set or
 * replaced at any time.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.EmailNodeViewHolder;
import com.zennezo.ui.adapter.viewholder.EmailPreferenceHeaderViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

// View types: 0 - category header, 1 - node, 2 - loading
public class EmailPrefAdapter extends RecyclerView.Adapter {
    /**
     * Generic row wrapper holding a view type and its data; every instance reports id 0.
     */
    public static class BlockItem<T> extends DataBlock<T> {
        public final int viewType;

        public BlockItem(int viewType, T data) {
            super(data);
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType() {
            return this.viewType;
        }

        @Override
        public long getId() {
            return 0;
        }
    }

    /**
     * Node row that also carries the owning category id and the background type used when binding.
     */
    public static class NodeItem extends BlockItem<EmailCategory.Node> {
        public final int categoryId;
        public final BackgroundType backgroundType;

        public NodeItem(int viewType, int categoryId, EmailCategory.Node data, BackgroundType backgroundType) {
            super(viewType, data);
            this.categoryId = categoryId;
            this.backgroundType = backgroundType;
        }

        public BackgroundType getBackgroundType() {
            return backgroundType;
        }

        public int getCategoryId() {
            return categoryId;
        }
    }

    public final LayoutInflater inflater;
    public final List<BlockItem> items = new ArrayList<>();
    public EntryClickListener<EmailCategory> infoClickListener;
    /**
     * Given to each header holder once at creation; it reads infoClickListener on every click, so
     * a listener set later still reaches existing holders, and a null listener drops the click.
     */
    public final EntryClickListener<EmailCategory> infoClickForwarder = new EntryClickListener<EmailCategory>() {
        @Override
        public void onEntryClick(View v, EmailCategory data) {
            if (infoClickListener != null) {
                infoClickListener.onEntryClick(v, data);
            }
        }
    };
    public OnToggleStateChangedListener toggleStateListener;
    public final OnToggleStateChangedListener toggleForwarder = new OnToggleStateChangedListener() {
        @Override
        public void onStateChanged(View view,
                                   boolean isChecked,
                                   int position,
                                   int viewType,
                                   EmailCategory.Node child) {
            // Events are dropped when no listener is set or when the holder reports NO_POSITION,
            // meaning it is not bound to a row.
            if (toggleStateListener != null && position != RecyclerView.NO_POSITION) {
                toggleStateListener.onStateChanged(view, isChecked, position, viewType, child);
            }
        }
    };

    public EmailPrefAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 1: {
                NodeItem blockItem = (NodeItem) items.get(position);
                ((EmailNodeViewHolder) holder).bindView(blockItem.getCategoryId(),
                        blockItem.getData(), blockItem.getBackgroundType());
            }
            break;

            case 0: {
                // A header's data is the EmailCategory placed there by setItems.
                BlockItem blockItem = items.get(position);
                ((EmailPreferenceHeaderViewHolder) holder).bindView((EmailCategory) blockItem.getData());
            }
            break;

            case 2: {
                // nothing to bind for the loading row
            }
            break;

            default: {
                throw new IllegalArgumentException("Not supported holder type: " + viewType);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new EmailNodeViewHolder(inflater.inflate(R.layout.email_pref_child, parent, false), toggleForwarder);
            }

            case 0: {
                return new EmailPreferenceHeaderViewHolder(inflater.inflate(R.layout.email_pref_group, parent, false), infoClickForwarder);
            }

            case 2: {
                return new EmptyViewHolder(inflater.inflate(R.layout.email_pref_child_loading, parent, false));
            }
        }
        throw new IllegalArgumentException("No holder for type: " + viewType);
    }

    /**
     * Rebuilds items from scratch and sends no change notification itself, so the caller has to
     * notify the adapter afterwards. Each category needs a non-null item list. Example: one
     * category with nodes A, loading, B gives header (0), node A (1, fromPosition(3, 0)), loading
     * (2), node B (1, fromPosition(3, 2)).
     */
    public void setItems(List<EmailCategory> content) {
        this.items.clear();
        if (content != null) {
            for (EmailCategory categories : content) {
                this.items.add(new BlockItem(0, categories));
                int nodesSize = categories.getItems().size();
                for (int i = 0; i < nodesSize; i++) {
                    EmailCategory.Node node = categories.getItems().get(i);
                    if (node == EmailCategory.Node.getLoading()) {
                        this.items.add(new BlockItem(2, null));
                    } else {
                        // The position passed counts loading nodes too, since i and nodesSize
                        // cover the category's whole node list.
                        BackgroundType backgroundType = BackgroundType.fromPosition(nodesSize, i);
                        this.items.add(new NodeItem(1, categories.getId(), node, backgroundType));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getItemViewType();
    }

    /**
     * True only for node rows (type 1).
     */
    public boolean isDefault(int viewType) {
        return viewType == 1;
    }

    public void setOnInfoClickListener(EntryClickListener<EmailCategory> listener) {
        this.infoClickListener = listener;
    }

    public void setOnToggleStateChangedListener(OnToggleStateChangedListener listener) {
        this.toggleStateListener = listener;
    }

    public interface OnToggleStateChangedListener {
        void onStateChanged(View view,
                            boolean isChecked,
                            int position,
                            int viewType,
                            EmailCategory.Node child);
    }

}
