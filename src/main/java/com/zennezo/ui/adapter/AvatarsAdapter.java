/*
 * Shows a list of default avatar URIs, each as an AvatarBlock with view type 3. setDefaultAvatars
 * copies the given list, and update then rebuilds the blocks and hands the old and new lists to
 * the parent adapter's dispatchUpdates, which applies the difference. onCreateViewHolder and
 * onBindViewHolder accept only view type 3 and throw for any other type.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.ui.adapter.viewholder.AvatarViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarsAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    public final Picasso imageLoader;

    /**
     * A copy owned by the adapter; the caller's list is not kept.
     */
    public List<String> defaultAvatars = new ArrayList<>();

    /**
     * The blocks currently displayed. Each update replaces this list instead of changing it, so
     * the old list can still be diffed.
     */
    public List<DataBlockItemComparable> blocks = new ArrayList<>();

    public EntryClickListener<String> callback;

    public AvatarsAdapter(Context context, EntryClickListener<String> callback) {
        this.callback = callback;
        this.imageLoader = UIUtils.getImageLoader(context);
        inflater = LayoutInflater.from(context);
    }

    public final List<DataBlockItemComparable> createBlocks() {
        // Returns a new list on every call, which is empty when there are no default avatars.
        final List<DataBlockItemComparable> blocks = new ArrayList<>();
        if (!defaultAvatars.isEmpty()) {
            addDefaultAvatarBlocks(blocks);
        }
        return blocks;
    }

    public final void addDefaultAvatarBlocks(List<DataBlockItemComparable> blocks) {
        for (String uri : defaultAvatars) {
            blocks.add(new AvatarBlock(uri));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return blocks.get(position).getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // View type 3 is the only type produced, and AvatarBlock is what produces it.
            case 3: { // default avatar entry
                final View view = inflater.inflate(R.layout.view_avatar_entry, parent, false);
                return new AvatarViewHolder(view, imageLoader, callback);
            }
            default: {
                throw new IllegalStateException("Unsupported view type " + viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 3: { // default avatar entry
                ((AvatarViewHolder) holder).bindView(getAvatarAt(position));
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported view type " + holder.getItemViewType());
            }
        }
    }

    public final String getAvatarAt(int position) {
        //noinspection unchecked
        return (String) blocks.get(position).getData();
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    public void setDefaultAvatars(List<String> avatars) {
        // Null is treated as an empty list, so clearDefaultAvatars and passing null have the same
        // effect.
        if (avatars == null) {
            avatars = new ArrayList<>();
        }
        defaultAvatars.clear();
        defaultAvatars.addAll(avatars);
        update();
    }

    public void update() {
        // The old list is kept so the diff can compare it with the rebuilt one.
        final List<DataBlockItemComparable> oldBlocks = blocks;
        blocks = createBlocks();
        dispatchUpdates(oldBlocks, blocks);
    }

    public void clearDefaultAvatars() {
        setDefaultAvatars(null);
    }

    public boolean isDefaultAvatar(int position) {
        return blocks.get(position).getItemViewType() == 3;
    }

    public static class AvatarBlock extends DataBlockItemComparable<String> {
        public AvatarBlock(String data) {
            super(data);
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> item) {
            // Two blocks are the same item when they carry equal URI strings; TextUtils.equals
            // also treats two nulls as equal.
            if (this == item) {
                return true;
            }
            if (item == null || getClass() != item.getClass()) {
                return false;
            }
            //noinspection unchecked
            final DataBlock<String> that = (DataBlock<String>) item;
            return TextUtils.equals(getData(), that.getData());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            //noinspection unchecked
            final DataBlock<String> that = (DataBlock<String>) obj;
            return TextUtils.equals(getData(), that.getData());
        }

        @Override
        public long getId() {
            // The id and the hash both come from the URI string, so the data must be non-null
            // here, and equal URIs give equal ids.
            return getData().hashCode();
        }

        @Override
        public int getItemViewType() {
            // Matches the case handled in onCreateViewHolder and onBindViewHolder and the check in
            // isDefaultAvatar.
            return 3;
        }

        @Override
        public int hashCode() {
            return getData().hashCode();
        }

    }

}
