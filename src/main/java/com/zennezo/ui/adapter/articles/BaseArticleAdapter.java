/*
 * Base RecyclerView adapter for a native article. It holds the article, its paragraphs and
 * optional listeners, and exposes its rows as a list of typed data blocks. Subclasses fill that
 * list in onPrepareItems, which prepareItems calls only after onBeforePrepareItems has set the
 * itemsPrepared flag, so an override that skips super fails at once. Item count and view types are
 * read from the list, and the position getters return null for positions outside it.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseArticleAdapter extends RecyclerView.Adapter {

    @NonNull
    public final Context context;
    @NonNull
    public final LayoutInflater inflater;
    @NonNull
    public final NativeArticle article;
    @NonNull
    public final Spannable[] paragraphs;
    @Nullable
    public final ClickableSpanCallback linkCallback;
    @Nullable
    public final ArticleActionListener actionListener;
    @Nullable
    public final ViewLifecycleProvider lifecycleProvider;

    /**
     * Starts empty, and each prepareItems call passes this same list to onPrepareItems without
     * clearing it.
     */
    @NonNull
    public List<ArticleViewTypeDataBlock> items = new ArrayList<>();

    /**
     * Reset to false at the start of prepareItems; only the base onBeforePrepareItems sets it back
     * to true.
     */
    public boolean itemsPrepared;

    public BaseArticleAdapter(@NonNull Context context,
                              @NonNull NativeArticle article,
                              @NonNull Spannable[] paragraphs,
                              @Nullable ClickableSpanCallback linkCallback,
                              @Nullable ArticleActionListener actionListener,
                              @Nullable ViewLifecycleProvider lifecycleProvider) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.article = article;
        this.paragraphs = paragraphs;
        this.linkCallback = linkCallback;
        this.actionListener = actionListener;
        this.lifecycleProvider = lifecycleProvider;
    }


    @Nullable
    public String getAnchor(int position) {
        return position >= 0 && position < items.size()
               ? this.items.get(position).getAnchor()
               : null;
    }

    /**
     * The cast is unchecked, so a wrong T only fails with a ClassCastException at the point where
     * the caller uses the result.
     */
    @Nullable
    public <T> T getData(int position) {
        return position >= 0 && position < items.size()
               ? (T) this.items.get(position).getData()
               : null;
    }

    @Nullable
    public ArticleViewTypeDataBlock getItem(int position) {
        return position >= 0 && position < items.size()
               ? this.items.get(position)
               : null;
    }

    /**
     * Prepares adapter's items.
     * <p>
     * Will call {@link #onBeforePrepareItems()} and if it's ok call
     * {@link #onPrepareItems(List)}
     */
    public final void prepareItems() {
        // Resetting first means a flag left true by an earlier call cannot hide a missing super
        // call.
        this.itemsPrepared = false;
        onBeforePrepareItems();
        if (!this.itemsPrepared) {
            throw new IllegalStateException("super.onBeforePrepareItems() is not called");
        }
        onPrepareItems(this.items);
    }

    @NonNull
    public static String getDateFormat(Context context) {
        // US locations get the month before the day; everywhere else the day comes first.
        return LocationUtils.isUSA(context) ? "MMMM d, yyyy" : "d MMMM, yyyy";
    }

    @Nullable
    public ArticleActionListener getActionListener() {
        return actionListener;
    }

    @NonNull
    public NativeArticle getArticle() {
        return article;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItem, this has no range check on the position.
        return items.get(position).getItemViewType();
    }

    @NonNull
    public List<ArticleViewTypeDataBlock> getItems() {
        return items;
    }

    @Nullable
    public ViewLifecycleProvider getLifecycleProvider() {
        return lifecycleProvider;
    }

    public ClickableSpanCallback getLinkCallback() {
        return linkCallback;
    }

    @NonNull
    public Spannable[] getParagraphs() {
        return paragraphs;
    }

    /**
     * Called before calling {@link #onPrepareItems(List)}.
     * <p>
     * Overrides must call super, otherwise {@link #prepareItems()} throws.
     */
    @CallSuper
    public void onBeforePrepareItems() {
        this.itemsPrepared = true;
    }

    public abstract void onPrepareItems(List<ArticleViewTypeDataBlock> items);

    /**
     * Does nothing by default; BaseArticleBuilder.build calls it when it holds a saved Bundle,
     * before the items are prepared.
     */
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    }

    @Nullable
    public Bundle onSaveInstanceState() {
        // Null means there is no state to save.
        return null;
    }

    public void setItems(@NonNull List<ArticleViewTypeDataBlock> items) {
        // Replaces the list reference without sending any change notification.
        this.items = items;
    }
}
