/*
 * Handles the two article-content loaders of a NativeArticleFragment, ids 256 and 259, and
 * registers or unregisters item lifecycle listeners with the fragment's requestActions. Both ids
 * create the same ArticleContentLoader from the bundle arguments. A result for 256 becomes the
 * related list. When that list has entries and there is a positive user id, it drives a
 * video-state request through the fragment's content loader; otherwise loader 257 is destroyed. A
 * result for 259 goes to onLinkListUpdated, and any result with an exception destroys its loader
 * afterwards.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import app.loaders.ArticleContentLoader;
import app.loaders2.AbstractVideoLoader;
import app.ads2.VideoEntry;
import app.article.adapter.ArticleAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ItemsLoaderCallbacks implements LoaderManager.LoaderCallbacks, ItemCallback {

    public final NativeArticleFragment fragment;

    public ItemsLoaderCallbacks(NativeArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener holder) {
        fragment.requestActions.register(holder);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener item) {
        // Removes the item from requestActions, undoing onItemSelected.
        fragment.requestActions.unregister(item);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        int loaderId = id;
        NativeArticleFragment fragment = this.fragment;
        // Any other id returns null; for the two accepted ids, args must be non-null.
        if (loaderId != 259 && loaderId != 256) {
            return null;
        }
        Context context = fragment.requireContext();
        final String providerTag = args.getString(NativeArticleFragment.EXTRA_PLAYLIST_PROVIDER);
        final String tvideoId = args.getString(NativeArticleFragment.EXTRA_PLAYLIST_ID);
        final String videoShareUrl = args.getString(NativeArticleFragment.EXTRA_VIDEO_SHARE_URL);
        // A missing SOURCE_TAG flag reads as true.
        final boolean detailed = args.getBoolean(NativeArticleFragment.SOURCE_TAG, true);
        return new ArticleContentLoader(context, providerTag, tvideoId, videoShareUrl, detailed, 0);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Outcome result = (Outcome) data;
        NativeArticleFragment fragment = this.fragment;
        // A detached fragment ignores the result entirely, including the exception cleanup below.
        if (fragment.getHost() != null) {
            ArrayList<VideoEntry> entries = (ArrayList<VideoEntry>) result.getValue();
            switch (loader.getId()) {
                case 256: {
                    // The related list (links) is replaced even when the value is null.
                    fragment.links = entries;
                    ArticleAdapter builder = fragment.articleBuilder;
                    if (builder != null) {
                        builder.setRelatedItems(entries);
                    }
                    if (!fragment.isRemoving()) {
                        // Resolve videos
                        List<String> urls = new LinkedList<>();
                        List<String> providers = new LinkedList<>();
                        // Reads back the list just stored and collects each url and provider at
                        // matching positions.
                        List<VideoEntry> items = (List<VideoEntry>) fragment.links;
                        if (items != null) {
                            for (VideoEntry entry : items) {
                                urls.add(entry.url);
                                providers.add(entry.provider);
                            }
                        }

                        final long userId = fragment.presenter.getAuthState().userId;
                        // Example: three entries with user id 0 fail this test, so loader 257 is
                        // destroyed instead. A null content loader with a valid id and entries
                        // does nothing.
                        if (!urls.isEmpty() && userId > 0) {
                            AbstractVideoLoader loader1 = fragment.contentLoader;
                            if (loader1 != null) {
                                loader1.requestLoad(userId, providers.toArray(new String[providers.size()]),
                                        urls.toArray(new String[urls.size()]));
                            }
                        }
                        else {
                            LoaderManager lm = LoaderManager.getInstance(fragment);
                            NavigationUtils.destroyLoader(lm, 257);
                        }
                    }
                    break;
                }
                case 259: {
                    fragment.onLinkListUpdated((ArrayList) entries);
                    break;
                }
                default:
            }
            // Runs for either id after the value has been used. Destroying the failed loader means
            // a later initLoader with the same id starts a new load instead of reusing this
            // result.
            if (result.getException() != null) {
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.getId());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
