/*
 * Lays out a message's attachment image URIs as at most three rows: rows 0 and 1 each show one
 * image, and row 2, when present, is one multi-image cell holding every URI from index 2 on.
 * setUris splits the array into these two slices and refreshes the list, while author name and
 * group category are read at bind time and passed into every cell. Cell clicks run through the
 * shared imageClickListener, which reports the full URI array to the registered callback.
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
import com.zennezo.ui.adapter.viewholder.MultiAttachmentViewHolder;
import com.zennezo.ui.adapter.viewholder.PreviewAttachmentViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Arrays;

public class MessageAttachmentsPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String[] EMPTY_URIS = new String[0];

    public final LayoutInflater inflater;

    public final Picasso imageLoader;

    @NonNull
    public String authorName;

    public String groupCategory;

    public String[] multiUris;

    public String[] previewUris;

    public OnImageClickListener callback;

    /**
     * The full array last given to setUris, null until that is first called; clicks report this as
     * the set of all URIs.
     */
    public String[] allUris;

    /**
     * Both overloads end in the callback with this adapter's allUris, whatever array the cell
     * passed in; with no callback set the click is dropped.
     */
    public final OnImageClickListener imageClickListener = new OnImageClickListener() {
        @Override
        public void onClick(@NonNull View view, @NonNull String name, @NonNull String category, @NonNull String itemUri) {
            onClick(view, name, category, MessageAttachmentsPreviewAdapter.this.allUris, itemUri);
        }

        @Override
        public void onClick(@NonNull View view, @NonNull String name, @NonNull String category, @NonNull String[] allUris, @NonNull String itemUri) {
            if (callback != null) {
                callback.onClick(view, name, category, MessageAttachmentsPreviewAdapter.this.allUris, itemUri);
            }
        }
    };

    public MessageAttachmentsPreviewAdapter(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = UIUtils.getImageLoader(context);
        // Starting empty keeps getItemCount at 0, so no row is bound before setUris supplies URIs.
        previewUris = multiUris = EMPTY_URIS;
        authorName = "";
        groupCategory = "";
    }

    @Override
    public int getItemViewType(int position) {
        // Position 2 is the third row, the multi-image cell; it exists only when at least three
        // URIs were set.
        return (position != 2 ? 0 : 1);
    }

    @Override
    public int getItemCount() {
        return previewUris.length;
    }

    @NonNull
    public String[] getUris() {
        return previewUris;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            final MultiAttachmentViewHolder multiAttachmentViewHolder = (MultiAttachmentViewHolder) holder;
            multiAttachmentViewHolder.bindView(authorName, multiUris, groupCategory);
        } else {
            final PreviewAttachmentViewHolder previewAttachmentViewHolder = (PreviewAttachmentViewHolder) holder;
            previewAttachmentViewHolder.bindView(authorName, previewUris[position], groupCategory);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        return viewType == 1
                ? new MultiAttachmentViewHolder(
                inflater.inflate(R.layout.message_attachment_preview_item_multi, root, false),
                imageLoader,
                imageClickListener)
                : new PreviewAttachmentViewHolder(
                inflater.inflate(R.layout.message_attachment_preview_item_single, root, false),
                imageLoader,
                imageClickListener);
    }

    public void setAuthorName(@NonNull String authorName) {
        this.authorName = authorName;
    }

    public void setCallback(@Nullable OnImageClickListener callback) {
        this.callback = callback;
    }

    public void setGroupCategory(@NonNull String groupCategory) {
        this.groupCategory = groupCategory;
    }

    public void setUris(@NonNull String[] uris) {
        this.allUris = uris;
        int uriCount = Math.min(uris.length, 3);
        if (uriCount > 0) {
            previewUris = Arrays.copyOfRange(uris, 0, uriCount);
            // This equals n - 2 for n URIs; with five URIs it is 3, so multiUris becomes u2..u4
            // and the list shows u0, u1, then one cell with u2, u3 and u4. With fewer than three
            // URIs there is no row 2, so multiUris is not rebuilt.
            final int multiAttachmentCount = uris.length - 3 + 1;
            if (multiAttachmentCount > 0) {
                multiUris = Arrays.copyOfRange(uris, 2, uris.length);
            }
        } else {
            previewUris = multiUris = EMPTY_URIS;
        }
        // The whole list is refreshed because the row count and the row types may both change.
        notifyDataSetChanged();
    }

}
