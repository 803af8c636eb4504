/*
 * Lists picked attachment URIs as image previews, each with a remove button. Every holder receives
 * the adapter's fixed removeCallback, which forwards to whatever outside callback is set at click
 * time, so that callback can be swapped or cleared after holders exist. The adapter owns the URI
 * list: add, addAll, remove and removeAll change it and send the matching RecyclerView
 * notifications, and get returns an array copy.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.ui.adapter.viewholder.CommunityEntryViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttachmentsAdapter extends RecyclerView.Adapter {
    public interface Callback {
        void onRemoveClick(@NonNull Uri uri);
    }

    public final LayoutInflater inflater;
    public final Picasso imageLoader;
    public final List<Uri> uris;
    public AttachmentsAdapter.Callback callback;

    /**
     * Holders keep this fixed object, and it reads the current callback field when a click
     * happens; while that field is null, clicks do nothing.
     */
    public final AttachmentsAdapter.Callback removeCallback = new Callback() {
        @Override
        public void onRemoveClick(@NonNull Uri uri) {
            if (callback != null) {
                callback.onRemoveClick(uri);
            }
        }
    };

    @SuppressWarnings("WeakerAccess")
    public static class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView imageView;
        public final Picasso picasso;
        public final AttachmentsAdapter.Callback callback;
        /**
         * Stays null until the first bind, so clicks before then are ignored.
         */
        public Uri uri;

        public AttachmentViewHolder(View itemView, Picasso picasso, AttachmentsAdapter.Callback callback) {
            super(itemView);
            this.picasso = picasso;
            this.callback = callback;
            imageView = itemView.findViewById(android.R.id.icon);
            // Clicks are taken on the remove button, not on the whole row.
            final View removeButton = itemView.findViewById(R.id.remove);
            removeButton.setOnClickListener(this);
        }

        public void bind(@NonNull Uri uri) {
            this.uri = uri;
            // The layout params are passed through the community helper before their width and
            // height are used as the target size for the image.
            final ViewGroup.LayoutParams lp = CommunityEntryViewHolder.validate(imageView.getLayoutParams());
            // Loads the URI center-cropped to that size, showing a placeholder while loading and
            // an alert icon if loading fails.
            picasso
                    .load(uri)
                    .error(R.drawable.ic_feed_alert)
                    .placeholder(R.drawable.placeholder_community_rect)
                    .resize(lp.width, lp.height)
                    .centerCrop()
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            if (uri != null) {
                callback.onRemoveClick(uri);
            }
        }
    }

    public AttachmentsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = UIUtils.getImageLoader(context);
        uris = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(
                inflater.inflate(R.layout.attachment_preview_item, parent, false),
                imageLoader,
                removeCallback
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AttachmentViewHolder) holder).bind(uris.get(position));
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    @NonNull
    public Uri[] get() {
        // Returns a new array, so changes to it do not affect the adapter's list.
        return uris.toArray(new Uri[uris.size()]);
    }

    public void add(@NonNull Uri uri) {
        // The position is the index the new URI will take, captured before the add.
        final int position = uris.size();
        uris.add(uri);
        notifyItemInserted(position);
    }

    public void addAll(@NonNull Uri[] uris) {
        final int position = this.uris.size();
        Collections.addAll(this.uris, uris);
        // The inserted range starts at the old size; an empty array inserts nothing.
        notifyItemRangeInserted(position, uris.length);
    }

    public void remove(@NonNull Uri uri) {
        // The index is looked up before removal because it cannot be found afterwards; both the
        // lookup and the removal act on the first equal URI.
        final int position = this.uris.indexOf(uri);
        uris.remove(uri);
        notifyItemRemoved(position);
    }

    public void removeAll() {
        // Skips the refresh when the list is already empty.
        if (uris.size() > 0) {
            uris.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Null is allowed, and removal clicks are then ignored.
     */
    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

}
