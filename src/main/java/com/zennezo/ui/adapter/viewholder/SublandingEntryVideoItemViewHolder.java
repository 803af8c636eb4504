/*
 * Binds a feed video entry together with the native article it belongs to, so the tap and view
 * tracking commands built for the entry carry that article. The three-argument bindView stores the
 * article, hands entry binding to the base class, then shows or hides the divider. Both tracking
 * overrides pass a fixed section label instead of the section argument they receive.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandSublandingTap;
import com.zennezo.tracking.TrackingCommandSublandingView;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.qualalia.view.R;

public class SublandingEntryVideoItemViewHolder extends EntryVideoItemViewHolder2 {

    /**
     * Article of the currently bound row. It is null when the row is bound without one, and it is
     * then passed as null into both tracking commands.
     */
    @Nullable
    public NativeArticle nativeArticle;

    public SublandingEntryVideoItemViewHolder(@NonNull View itemView,
                                              @Nullable String keywordFilter,
                                              @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, keywordFilter, callback);
    }

    public void bindView(
            @Nullable NativeArticle nativeArticle,
            @Nullable PregnancyFeed.Entry entry,
            boolean hideDivider) {
        bindView(nativeArticle, entry);
        hideDivider(hideDivider);
    }

    /**
     * The field is replaced before the base bind, so anything built after this bind reads this
     * row's article rather than one left from an earlier binding of a reused holder.
     */
    public void bindView(
            @Nullable NativeArticle nativeArticle,
            @Nullable PregnancyFeed.Entry entry) {
        this.nativeArticle = nativeArticle;
        super.bindView(entry);
    }

    @Nullable
    @Override
    public TrackingCommand prepareTapTrackingCommand(
            @Nullable String pageName,
            @Nullable String section,
            @Nullable String moduleName,
            @NonNull PregnancyFeed.Entry entry) {
        return new TrackingCommandSublandingTap(
                pageName,
                "Native_article",
                moduleName,
                nativeArticle,
                entry);
    }

    @Nullable
    @Override
    public TrackingCommand prepareViewTrackingCommand(
            @Nullable String pageName,
            @Nullable String section,
            @Nullable String moduleName,
            @Nullable PregnancyFeed.Entry entry) {
        // The base method still runs, but its returned command is dropped. A null entry yields
        // null; any other entry yields a sublanding view command.
        super.prepareViewTrackingCommand(pageName,
                section, moduleName, entry);
        if (entry == null) {
            return null;
        }
        return new TrackingCommandSublandingView(
                pageName,
                "Native_article",
                moduleName,
                nativeArticle,
                entry);
    }

    /**
     * Hides the divider when true; passing false makes the divider visible again.
     */
    public final void hideDivider(boolean hideDivider) {
        // The divider is looked up on every call. A layout without that id is left unchanged.
        View divider = this.itemView.findViewById(R.id.divider);
        if (divider != null)
            divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
    }
}
