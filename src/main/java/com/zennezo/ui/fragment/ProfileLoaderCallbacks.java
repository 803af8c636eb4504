/*
 * Creates a ShareLoader from the ArticleLink stored in the loader args and routes its VideoEntry
 * result into the NativeArticleFragment. Id 2 either opens the video or reports the current item
 * unavailable to the fragment's listener. Ids 155 to 255 store the entry in the fragment's
 * ArticleAdapter slot numbered id minus 155.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.ads2.VideoEntry;
import app.article.adapter.ArticleAdapter;
import app.helpers.AppHelpers;
import app.loaders.ShareLoader;
import app.taskloader.Loader;
import com.zennezo.utils.Outcome;
import content.articles.ArticleLink;
import loader2.LoaderCallbacks;

/**
 *  Loader callbacks for {@link NativeArticleFragment}
 */
public final class ProfileLoaderCallbacks implements LoaderCallbacks {

    public final NativeArticleFragment fragment;

    public ProfileLoaderCallbacks(NativeArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final ArticleLink r = AppHelpers.getParcelableCompat(args, NativeArticleFragment.EXTRA_VIDEO_CONFIG, ArticleLink.class);
        // By operator precedence, this returns null when the id is neither 2 nor within 155..255,
        // or when the args hold no ArticleLink.
        if (id != 2 && (id < 155 || id > 255) || r == null) {
            return null;
        }
        return new ShareLoader(fragment.requireContext(), r.label, r.url, r.altText, r.enabled);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final Outcome outcome = (Outcome) data;
        final int id = loader.getId();
        if (id == 2) {
            VideoEntry videoEntry = (VideoEntry) outcome.getValue();
            if (videoEntry != null) {
                fragment.videoOpen(videoEntry, true);
            } else {
                fragment.articleListener.onItemUnavailable(fragment.currentItem);
            }
        } else if (id >= 155 && id <= 255) {
            VideoEntry videoEntry = (VideoEntry) outcome.getValue();
            // Example: loader id 160 fills slot 5. The range 155..255 covers slots 0 to 100.
            final int index = id - 155;
            final ArticleAdapter adapter = fragment.articleBuilder;
            // Without an adapter the result is dropped.
            if (adapter != null) {
                adapter.getVideoByIndex().put(index, videoEntry);
                // The slot is marked true exactly when no entry was loaded for it.
                adapter.expandedStates.put(index, videoEntry == null);
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }
}
