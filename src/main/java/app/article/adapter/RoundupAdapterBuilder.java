package app.article.adapter;

import app.adapter2.ItemListener;

import app.feed.ui.ItemEventListener;

import app.imageloader.ImageLoader;

import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;

import android.content.Context;
import android.text.Spannable;

import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.MultiLoaderCallbacks2;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.ViewActionListener;

import content.articles.Article;
import content.articles.PromoTrackerInfo;

/**
 * Collects collaborators and flags, then builds a plain ArticleAdapter from them.
 */
public class RoundupAdapterBuilder extends FeedAdapterBuilder implements FeedItemListener2, FeedItemListener {

    public ImageLoader tracker;
    public FeedCallbacks feedingContext;
    public MultiLoaderCallbacks2 fragment;
    public ContentItem resources;
    public TrackableItem productDelegate;
    public PromoTrackerInfo filter;
    public ProfileLoaderCallbacks listener3;
    public ItemListener listener4;
    public ItemEventListener callbacks;
    /**
     * Copied into tablesEnabled by createAdapter.
     */
    public boolean showDivider = true;
    /**
     * Copied into embedsEnabled by createAdapter.
     */
    public boolean showFooter = true;

    public RoundupAdapterBuilder(Context context) {
        super(context);
    }

    @Override
    public final void onItemSelected(ImageLoader view) {
        // This loader becomes the adapter's image loader in createAdapter.
        this.tracker = view;
    }

    @Override
    public final void setFragment(NativeArticleFragment data) {
        this.resources = data;
    }

    public boolean isBase() {
        // True for every builder except the feed builders (FeedAdapterBuilder2 and its
        // subclasses), whose adapters supply their own placeholder article.
        return !(this instanceof FeedAdapterBuilder2);
    }

    @Override
    public ArticleAdapter createAdapter() {
        ImageLoader view = this.tracker;
        Article items = this.itemSource;
        Spannable[] items2 = this.items;

        ContentItem resources = this.resources;
        ViewActionListener clickListener = this.utils;
        CommunityPostCallbacks fragment = this.listener;
        ItemCallback adsConfig = this.header;

        ItemListener callbacks = this.listener4;
        TrackableItem dateSeparatorAdapter = this.productDelegate;
        ProfileLoaderCallbacks listener = this.listener3;
        Context context1 = this.context;
        // newAdapter gives a plain ArticleAdapter unless a subclass picks its own. Flags are applied only
        // after construction.
        ArticleAdapter adapter = newAdapter(context1, view, items, items2, resources, clickListener, fragment, adsConfig, callbacks, dateSeparatorAdapter, listener);

        adapter.tablesEnabled = this.showDivider;
        adapter.embedsEnabled = this.showFooter;

        adapter.primaryAdProvider = this.feedHost;
        adapter.inlineAdEnabled = this.hasMore;
        adapter.secondaryAdProvider = this.feedingContext;

        adapter.articleFragment = this.fragment;
        // Computed from the article's flags at build time.
        adapter.profileAdEnabled = hasSpecialFlag();

        adapter.recyclerListener = this.callbacks;
        adapter.extraItem = this.filter;
        return adapter;
    }

    /**
     * The adapter createAdapter configures: a plain ArticleAdapter here; builders of article types
     * with an adapter of their own (FeedAdapterFactory) return that one.
     */
    public ArticleAdapter newAdapter(Context context, ImageLoader loader, Article article,
            Spannable[] bodies, ContentItem resources, ViewActionListener clickListener,
            CommunityPostCallbacks cardListener, ItemCallback adsConfig, ItemListener callbacks,
            TrackableItem productDelegate, ProfileLoaderCallbacks listener) {
        return new ArticleAdapter(context, loader, article, bodies, resources, clickListener,
                cardListener, adsConfig, callbacks, productDelegate, listener);
    }

    /**
     * Compares only the upper 16 bits of the article id (its type flags), which must equal exactly
     * 1; the low bits are ignored. 0x0001_00FF gives true; 0x0003_0000 gives false.
     */
    public boolean hasSpecialFlag() {
        return (itemSource.id & 0xFFFF_0000) == 0x0001_0000;
    }

    public void setListener(ProfileLoaderCallbacks listener) {
        this.listener3 = listener;
    }
}
