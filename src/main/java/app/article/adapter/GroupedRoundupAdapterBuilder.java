/*
 * Creates a GroupedRoundupAdapter from the fields collected by RoundupAdapterBuilder plus the
 * grouped spans in groups. The override builds the adapter directly rather than going through
 * newAdapter. It also does not copy the flags and providers that
 * RoundupAdapterBuilder.createAdapter sets after construction, such as showDivider, showFooter,
 * the ad providers and the listeners.
 */
package app.article.adapter;

import app.adapter2.ItemListener;

import app.imageloader.ImageLoader;

import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;

import android.content.Context;
import android.text.Spannable;

import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.ViewActionListener;

import content.articles.Article;

public final class GroupedRoundupAdapterBuilder extends RoundupAdapterBuilder {

    /**
     * Set this before createAdapter is called. The array reference is passed to the adapter as it
     * is, null included.
     */
    public Spannable[][] groups;

    public GroupedRoundupAdapterBuilder(Context context) {
        super(context);
    }

    @Override
    public final ArticleAdapter createAdapter() {
        ImageLoader view = this.tracker;
        Article items = this.itemSource;
        Spannable[] items2 = this.items;
        Spannable[][] spannables = this.groups;
        ContentItem resources = this.resources;

        ViewActionListener clickListener = this.utils;
        CommunityPostCallbacks fragment = this.listener;
        ItemCallback adsConfig = this.header;
        ItemListener callbacks = this.listener4;

        TrackableItem dateSeparatorAdapter = this.productDelegate;
        ProfileLoaderCallbacks listener = this.listener3;
        Context context1 = this.context;
        // The argument order must match the GroupedRoundupAdapter constructor: items2 is the flat
        // span array and spannables the grouped one.
        return new GroupedRoundupAdapter(context1, view, items, items2, spannables, resources, clickListener, fragment, adsConfig, callbacks, dateSeparatorAdapter, listener);
    }
}
