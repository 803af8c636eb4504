/*
 * Picks the daily-reads loader for a feed mode and fills in its constructor arguments from a
 * caller-supplied ArgsProvider that reads them from the loader Bundle. PREGNANCY and CHILD share
 * the server content feed loader, and TWINS uses a loader that needs only the account.
 * TRYING_TO_CONCEIVE, HEALING and SUBLANDING load one article module chosen by link and index. The
 * two response interfaces let callers get unresolved videos or an article from a loader's result.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.zennezo.content.model.DailyFeedMode;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.Video;
import com.zennezo.net.loaders.DailyReadsTwinsLoader;
import com.zennezo.net.loaders.PregnancyServerContentFeedV2Loader;
import com.zennezo.net.loaders.SublandingArticleModuleContentLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

public final class DailyReadsContentFactory {

    /**
     * getLoader calls only the getters the chosen mode needs, so an implementation is never asked
     * for article data in feed modes or for ids in article modes.
     */
    public interface ArgsProvider {

        @Nullable
        Account getAccount(@NonNull Bundle args);

        long getActiveChildId(@NonNull Bundle args);

        long getDueDate(@NonNull Bundle args);

        long getUserServerId(@NonNull Bundle args);

        String getArticleLink(@NonNull Bundle args);

        int getArticleModuleIdx(@NonNull Bundle args);
    }

    public interface VideoLoaderResponse {

        @Nullable
        List<Video> getUnresolvedVideos();
    }

    public interface ArticleLoaderResponse {

        @Nullable
        NativeArticle getArticle();

        @Nullable
        String getFeedName();
    }

    /**
     * The provider is read once, when the loader is built, not when it loads. forceLoad reaches
     * only the feed and twins loaders, and any mode outside the switch throws
     * IllegalArgumentException.
     */
    @NonNull
    public static Loader<LoaderResponse<List<PregnancyFeed.Entry>>> getLoader(
            @NonNull Context context,
            @NonNull DailyFeedMode feedMode,
            @NonNull ArgsProvider provider,
            @NonNull Bundle args,
            boolean forceLoad) {
        final Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader;
        switch (feedMode) {
            case PREGNANCY:
            case CHILD:
                loader = new PregnancyServerContentFeedV2Loader(
                        context,
                        feedMode,
                        provider.getAccount(args),
                        provider.getUserServerId(args),
                        provider.getActiveChildId(args),
                        provider.getDueDate(args),
                        forceLoad);
                break;
            case TWINS:
                loader = new DailyReadsTwinsLoader(context, provider.getAccount(args), forceLoad);
                break;
            case TRYING_TO_CONCEIVE:
            case HEALING:
            case SUBLANDING:
                loader = new SublandingArticleModuleContentLoader(
                        context,
                        provider.getAccount(args),
                        provider.getArticleLink(args),
                        provider.getArticleModuleIdx(args));
                break;
            default:
                throw new IllegalArgumentException("Unsupported DailyFeedMode: " + feedMode);
        }
        return loader;
    }

}
