/*
 * Builds an article adapter and shows its rows either in a RecyclerView or, for any other
 * ViewGroup, as plain child views. Setters supply the article, paragraphs, listeners and
 * container. build then asks the subclass for an adapter through createAdapter, restores any saved
 * state into it and hands it to onBuild. For a plain container, each row is created and bound
 * through the adapter's own createViewHolder and bindViewHolder. ArticleAttachListener turns each
 * child view's attach and detach events into the adapter's holder callbacks and finds the holder
 * through a view tag.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;
import com.qualalia.view.R;

/**
 * Borrow approach from {@link BaseArticleAdapter} but for {@link ViewGroup} instead of {@link RecyclerView}.
 */
public abstract class BaseArticleBuilder {

    /**
     * The key to store anchor in {@link ViewGroup} children
     */
    public static final int KEY_ANCHOR = R.id.native_article_view_anchor;

    public final Context context;
    /**
     * Must be set through setContainer before build, which passes it to onBuild as a non-null
     * parent.
     */
    public ViewGroup container;
    /**
     * Shared by every child view added for one adapter; onBuild replaces it when it gets a
     * different adapter.
     */
    public ArticleAttachListener attachListener;
    /**
     * build does not clear it, so every later build restores the same Bundle into its new adapter.
     */
    @Nullable
    public Bundle restoredInstanceState;
    @Nullable
    public ArticleActionListener mActionListener;
    @Nullable
    public ViewLifecycleProvider lifecycleProvider;
    @Nullable
    public WeekByWeekBuilder.Callback videoCarouselCallback;
    public boolean videoCarouselEnabled;
    public NativeArticle article;
    public Spannable[] paragraphs;
    public ClickableSpanCallback linkCallback;

    public BaseArticleBuilder(@NonNull Context context) {
        this.context = context;
    }

    public void addViewHolder(@NonNull ViewGroup parent,
                              @NonNull BaseArticleAdapter adapter,
                              int position,
                              int index) {
        // The holder is created, tagged and added to the parent before the adapter binds it at
        // this position; the view type comes from the adapter's item at that position.
        adapter.bindViewHolder(
                onCreateViewHolder(
                        parent, adapter, position, index, adapter.getItemViewType(position)), position);
    }

    @NonNull
    public BaseArticleAdapter build() {
        BaseArticleAdapter adapter = createAdapter();
        // State is restored before onBuild so that prepareItems already sees it.
        Bundle restoredInstanceState = getRestoredInstanceState();
        if (restoredInstanceState != null) {
            adapter.onRestoreInstanceState(restoredInstanceState);
        }
        ViewGroup container = getContainer();
        onBuild(container, adapter);
        return adapter;
    }

    @NonNull
    public abstract BaseArticleAdapter createAdapter();

    public void onBuild(@NonNull ViewGroup parent,
                        @NonNull BaseArticleAdapter adapter) {
        // Items are prepared for both kinds of container, before the RecyclerView or the child
        // loop reads the item count.
        adapter.prepareItems();

        // A RecyclerView container binds the items itself
        if (parent instanceof RecyclerView) {
            //noinspection unchecked
            ((RecyclerView) parent).setAdapter(adapter);
        } else {
            // Reuse the attach listener only if it belongs to this adapter
            if (this.attachListener == null || this.attachListener.adapter != adapter) {
                // The listener is set before any child is added, so each child registers the
                // listener of the current adapter.
                this.attachListener = new ArticleAttachListener(adapter);
            }
            final int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                // An index of -1 makes ViewGroup.addView append, so the children follow item
                // order.
                addViewHolder(parent, adapter, i, -1);
            }
        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      @NonNull BaseArticleAdapter builder,
                                                      int position, int index,
                                                      int viewType) {
        // createViewHolder is the adapter's public wrapper around its onCreateViewHolder, so rows
        // come from the same code a RecyclerView would run.
        RecyclerView.ViewHolder viewHolder = builder.createViewHolder(parent, viewType);
        View view = viewHolder.itemView;
        // Set anchor
        view.setTag(KEY_ANCHOR, builder.getAnchor(position));
        // create tag with ViewHolder, see ArticleAttachListener how is it used
        view.setTag(R.layout.view_products_carousel_native_article, viewHolder);
        // Without this listener the adapter gets no attach, detach or recycle calls for this row.
        view.addOnAttachStateChangeListener(this.attachListener);
        parent.addView(viewHolder.itemView, index);
        return viewHolder;
    }

    @Nullable
    public ArticleActionListener getActionListener() {
        return mActionListener;
    }

    public NativeArticle getArticle() {
        return article;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public final Context getContext() {
        return context;
    }

    @Nullable
    public ViewLifecycleProvider getLifecycleProvider() {
        return lifecycleProvider;
    }


    public ClickableSpanCallback getLinkCallback() {
        return linkCallback;
    }

    public Spannable[] getParagraphs() {
        return paragraphs;
    }

    /**
     * @return Returns just restored instance state
     * @see #setRestoredInstanceState(Bundle)
     */
    @Nullable
    public Bundle getRestoredInstanceState() {
        return restoredInstanceState;
    }

    @Nullable
    public WeekByWeekBuilder.Callback getVideoCarouselCallback() {
        return videoCarouselCallback;
    }

    public boolean isVideoCarouselEnabled() {
        return videoCarouselEnabled;
    }

    public void setActionListener(@Nullable ArticleActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    public void setArticle(@NonNull NativeArticle article) {
        this.article = article;
    }

    public void setContainer(@NonNull ViewGroup container) {
        this.container = container;
    }

    public void setLifecycleProvider(@Nullable ViewLifecycleProvider lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public void setOnLinkClickCallback(@Nullable ClickableSpanCallback linkCallback) {
        this.linkCallback = linkCallback;
    }

    public void setParagraphs(@NonNull Spannable[] paragraphs) {
        this.paragraphs = paragraphs;
    }

    /**
     * Sets the instance state that {@link #build()} passes to the newly created adapter.
     */
    public void setRestoredInstanceState(@Nullable Bundle restoredInstanceState) {
        this.restoredInstanceState = restoredInstanceState;
    }

    public void setVideoCarouselCallback(@Nullable WeekByWeekBuilder.Callback videoCarouselCallback) {
        this.videoCarouselCallback = videoCarouselCallback;
    }

    public void setVideoCarouselEnabled(boolean videoCarouselEnabled) {
        this.videoCarouselEnabled = videoCarouselEnabled;
    }

    /**
     * @see RecyclerView.Adapter#onViewAttachedToWindow(RecyclerView.ViewHolder)
     * @see RecyclerView.Adapter#onViewDetachedFromWindow(RecyclerView.ViewHolder)
     * @see RecyclerView.Adapter#onViewRecycled(RecyclerView.ViewHolder)
     */
    public static class ArticleAttachListener implements View.OnAttachStateChangeListener {

        /**
         * Receives the forwarded callbacks; onBuild compares it with its adapter to decide whether
         * this listener can be reused.
         */
        public final BaseArticleAdapter adapter;

        public ArticleAttachListener(@NonNull BaseArticleAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // The holder tag is read with the same layout id that onCreateViewHolder used as its
            // key; views without it are skipped.
            Object tag = view.getTag(R.layout.view_products_carousel_native_article);
            if (tag instanceof RecyclerView.ViewHolder) {
                RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) tag;
                adapter.onViewAttachedToWindow(viewHolder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            Object tag = view.getTag(R.layout.view_products_carousel_native_article);
            if (tag instanceof RecyclerView.ViewHolder) {
                RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) tag;
                adapter.onViewDetachedFromWindow(viewHolder);
                // A detach counts as the end of the row, so the adapter gets the detach and
                // recycle calls back to back.
                adapter.onViewRecycled(viewHolder);
            }
            // The listener removes itself, so a row that is detached and then attached again gets
            // no further forwarded callbacks.
            view.removeOnAttachStateChangeListener(this);
        }
    }
}
