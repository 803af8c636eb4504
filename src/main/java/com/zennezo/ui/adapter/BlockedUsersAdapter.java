/*
 * Lists blocked authors under a header row. View type 0 is the header, 1 an author row, 2 loading
 * and 3 the empty-list message. setItems rebuilds the list as the header followed by either one
 * empty-list block or one block per author. Row clicks go through forwardingListener, so the
 * outside listener can be set or replaced after holders exist. removedEntry adds the empty-list
 * block back once only the header remains.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.community.Author;
import com.zennezo.ui.adapter.viewholder.BlockedUserViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BlockedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each block carries its own view type, which getItemViewType returns directly for that
     * position.
     */
    public static class TypedDataBlock<T> extends DataBlock<T> {
        public final int itemViewType;
        public TypedDataBlock(int itemViewType, T t) {
            super(t);
            this.itemViewType = itemViewType;
        }

        @Override
        public int getItemViewType() {
            return itemViewType;
        }

        @Override
        public long getId() {
            // Every block reports id 0, so ids do not tell rows apart.
            return 0;
        }
    }

    public static class AuthorBlock extends TypedDataBlock<Author> {
        public AuthorBlock(int itemViewType, Author author) {
            super(itemViewType, author);
        }
    }

    public final List<TypedDataBlock> items = new ArrayList<>();
    public EntryClickListener<Author> blockedUserClickListener;
    public final LayoutInflater inflater;
    public final Picasso imageLoader;

    /**
     * Holders keep this fixed listener, and it reads blockedUserClickListener at click time; while
     * that is null, clicks are ignored.
     */
    public final EntryClickListener<Author> forwardingListener = new EntryClickListener<Author>() {
        @Override
        public void onEntryClick(View v, Author author) {
            if (null != blockedUserClickListener) {
                blockedUserClickListener.onEntryClick(v, author);
            }
        }
    };


    public BlockedUsersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = UIUtils.getImageLoader(context);
    }

    public void setOnBlockedUserClickListener(EntryClickListener<Author> listener) {
        this.blockedUserClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Types 0, 2 and 3 use fixed layouts with no data, so only type 1 needs binding.
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case 0:
                // Do Nothing.
                break;
            case 1:
                // Type 1 blocks are created only as AuthorBlock in setItems, so the cast matches.
                AuthorBlock block = (AuthorBlock) items.get(position);
                ((BlockedUserViewHolder) holder).bindView(block.getData());
                break;
            case 2:
            case 3:
                // Do Nothing.
                break;
            default:
                throw new IllegalArgumentException("Not supported holder type: " + itemType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Blocked Users Header.
                return new EmptyViewHolder(
                        inflater.inflate(
                                R.layout.view_blocked_user_header_item,
                                parent,
                                false));
            case 1:
                // Blocked User.
                return new BlockedUserViewHolder(
                        inflater.inflate(
                                R.layout.view_blocked_user_item,
                                parent,
                                false),
                        imageLoader,
                        forwardingListener);
            case 2:
                // Loading.
                return new EmptyViewHolder(
                        inflater.inflate(
                                R.layout.email_pref_child_loading,
                                parent,
                                false));
            case 3:
                // Empty List.
                return new EmptyViewHolder(
                        inflater.inflate(
                                R.layout.view_blocked_users_empty_list_item,
                                parent,
                                false));
            default:
                throw new IllegalArgumentException("No holder for type: " + viewType);

        }
    }


    /**
     * The header is always at position 0. Rows follow the set's iteration order, and an empty set
     * yields the header plus the empty-list block.
     */
    public void setItems(@NonNull Set<Author> set) {
        items.clear();
        items.add(new TypedDataBlock<>(0, null));
        if (set.isEmpty()) {
            items.add(new TypedDataBlock<>(3, null));
        } else {
            for (Author author : set) {
                items.add(new AuthorBlock(1, author));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemViewType();
    }

    /**
     * True only for position 1, the first row after the header.
     */
    public boolean isDefault(int position) {
        return position == 1;
    }

    /**
     * Removes nothing itself; it expects the author's block to be gone from items already. A size
     * of 1 means only the header is left, so the empty-list block is added.
     */
    public void removedEntry() {
        if (items.size() == 1) {
            items.add(new TypedDataBlock<>(3, null));
        }
        notifyDataSetChanged();
    }
}
