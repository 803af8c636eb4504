package com.zennezo.ui.adapter.articles;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The header block at the top of a sublanding page (view type 24): a container that
 * {@link SublandingArticleBuilder} fills with the page's title and date rows.
 */
public class SublandingHeaderViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    public final ViewGroup container;

    public SublandingHeaderViewHolder(@NonNull ViewGroup itemView) {
        super(itemView);
        this.container = itemView;
    }

    @NonNull
    public final ViewGroup getContainer() {
        return container;
    }
}
