/*
 * Runs one of two loader flows, picked by the loaderType given at construction. Type 0 creates a
 * TonePickerLoader for loader id 260 and stores the TonePicker it yields on the fragment as
 * adTargeting, showing progress while it runs and a snackbar with the outcome message afterwards.
 * Any other type creates a ShareLoader from the ArticleLink in the loader bundle for ids 157 to
 * 257. It writes the loaded VideoEntry, and whether it is missing, into the adapter and the
 * fragment at index id - 157. onLoaderReset does nothing for either type.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.article.adapter.ArticleAdapter;
import content.articles.ArticleLink;
import app.helpers.AppHelpers;
import app.loaders.ShareLoader;
import app.loaders.TonePickerLoader;
import app.skintone.picker.TonePicker;
import app.ads2.VideoEntry;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

public final class ReportLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    /**
     * 0 selects the tone picker flow in every callback; any other value selects the video flow.
     */
    public final int loaderType;
    public final NativeArticleFragment2 fragment;

    public ReportLoaderCallbacks(@NonNull NativeArticleFragment2 nativeArticleFragment,
                                 int loaderType) {
        this.loaderType = loaderType;
        this.fragment = nativeArticleFragment;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle bundle) {
        switch (loaderType) {
            case 0:
                NativeArticleFragment2 fragment = this.fragment;
                // Progress is turned on and any old snackbar dismissed before the load starts;
                // onLoadFinished turns progress off again.
                fragment.setProgressVisible(true);
                fragment.dismissSnackbar();
                // Type 0 accepts only id 260 and throws for any other id instead of falling
                // through to the video flow.
                if (id != 260) throw new UnsupportedOperationException();
                Context context = fragment.requireContext();
                boolean yourBodyMode = fragment.isYourBodyMode();
                return new TonePickerLoader(context, yourBodyMode);
            default:
                break;
        }
        // Reached only for types other than 0.
        ArticleLink articleLink = AppHelpers.getParcelableCompat(
                bundle, NativeArticleFragment2.VIDEO_CONFIG_KEY, ArticleLink.class);
        Loader videoLoader = null;
        // Loader ids 157..257 load the video of the item at (id - 157)
        if (id >= 157 && id <= 257 && articleLink != null) {
            Context context = fragment.requireContext();
            // The link's fields in ShareLoader's order, as ProfileLoaderCallbacks passes them.
            String articleId = articleLink.altText;
            boolean articleLanguage = articleLink.enabled;
            String linkId = articleLink.label;
            String url = articleLink.url;
            videoLoader = new ShareLoader(context, linkId, url, articleId, articleLanguage);
        }
        // Null whenever the id is outside 157..257 or the bundle holds no link, for example id
        // 300.
        return videoLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, @Nullable Object object) {
        switch (loaderType) {
            case 0: {
                Outcome outcome = (Outcome)object;
                // The value can be null, in which case adTargeting becomes null and the branch
                // below runs.
                TonePicker tonePicker = (TonePicker)outcome.getValue();
                NativeArticleFragment2 fragment = this.fragment;
                fragment.adTargeting = tonePicker;
                // Only when the fragment is still attached and no picker arrived is this loader's
                // id handed to NavigationUtils.destroyLoader; a loaded picker keeps its loader.
                if (fragment.getHost() != null && fragment.adTargeting == null) {
                    LoaderManager loaderManager = LoaderManager.getInstance(fragment);
                    int loaderId = loader.getId();
                    NavigationUtils.destroyLoader(loaderManager, loaderId);
                }
                fragment.setProgressVisible(false);
                boolean noTargeting = fragment.adTargeting == null;
                String message = outcome.getMessage();
                // The message is shown in both cases; the second argument is true only when no
                // picker was loaded.
                fragment.showSnackbar(message, noTargeting);
                break;
            }
            default: {
                Outcome videolist = (Outcome)object;
                int id = loader.getId();
                // Ids outside 157..257 are ignored, the same range onCreateLoader accepts.
                if (id < 157) break;
                if (id > 257) break;
                VideoEntry videoEntry = (VideoEntry)videolist.getValue();
                // For example, id 160 gives index 3.
                int index = id - 157;
                // A null entry is stored as missing, and that flag goes into both expanded-state
                // maps.
                boolean missing = videoEntry == null;
                ArticleAdapter articleAdapter = fragment.articleAdapter;
                // Without an adapter nothing is stored, not even in the fragment's own maps.
                if (articleAdapter == null) break;
                articleAdapter.getVideoByIndex().put(index, videoEntry);
                articleAdapter.expandedStates.put(index, missing);
                articleAdapter.refreshTableHolder(index);
                // The fragment keeps its own copies by the same index, next to the adapter's.
                fragment.recycledViewPool.put(index, videoEntry);
                fragment.expandedPositions.put(index, missing);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loaderType) {
            case 0:
                break;
            default:
        }
    }

}
