/*
 * Loads one article and turns a single topic section of it into a list of feed entries. onSuccess
 * accepts two content-type codes and selects the section at sectionIndex. It parses that section's
 * description to collect inline videos, prepends those videos to the section, and converts the
 * section into entries. A wrong content type or an out-of-range index raises
 * UnsupportedArticleException, which is rewrapped with the article, logged, and returned as an
 * HTTP 415 LoaderResponse. A good result is returned as the nested Response, which also carries
 * the article, the section's anchor text as feed name, and the collected videos.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.loaders.DailyReadsContentFactory;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.TopicSection;
import com.zennezo.content.model.articles.Video;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.UnsupportedArticleException;
import com.zennezo.ui.fragment.BaseNativeArticleFragment;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.log.Log;

import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;

public class SublandingArticleModuleContentLoader
        extends AbstractExecutorAsyncLoader<List<PregnancyFeed.Entry>> {

    public final Account account;
    public final String url;
    /**
     * Zero-based index into the article's topic sections; onSuccess rejects negative values and
     * values at or past the section count.
     */
    public final int sectionIndex;

    public SublandingArticleModuleContentLoader(
            @NonNull Context context,
            @Nullable Account account,
            @NonNull String url,
            int sectionIdx) {
        super(context);
        setPrettyErrorsEnabled(true);
        this.account = account;
        this.url = url;
        this.sectionIndex = sectionIdx;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetArticleCommand(account, url);
    }

    @NonNull
    @Override
    public LoaderResponse<List<PregnancyFeed.Entry>> onSuccess(@NonNull Bundle okData) {
        NativeArticle article = GetArticleCommand.getEntry(okData);
        // These locals start null. res stays null on every thrown path, and that null is what
        // selects the error response below.
        Exception e = null;
        String feedName = null;
        List<Video> unresolvedVideos = null;
        List<PregnancyFeed.Entry> res = null;
        try {
            int contentType = article.getContentType();
            // Only these two codes are handled; any other content type goes to the else branch and
            // becomes an error.
            if (contentType == 393217
                    || contentType == 458753) {
                TopicSection[] sections = article.getTopicSections();
                // Example: with 3 sections, indices 0 to 2 pass, index 3 gives "idx = [3/3]" and
                // index -1 gives "idx = [-1/3]".
                if (sectionIndex >= 0 && sectionIndex < sections.length) {
                    TopicSection section = sections[sectionIndex];
                    SpannableStringBuilder description =
                            SpannableStringBuilder.valueOf(NativeArticlesLoader.parse(section.getDescription()));
                    // readInlineVideos fills this list from the parsed description. The list is
                    // then handed to prependVideos and also kept for the Response.
                    unresolvedVideos = new LinkedList<>();
                    BaseNativeArticleFragment.readInlineVideos(description, article, unresolvedVideos);
                    NativeArticlesLoader.prependVideos(section, unresolvedVideos);
                    // Entries are built after prependVideos, so the section already holds the
                    // prepended videos when it is converted.
                    res = EntryUtils.asPregnancyEntries(section);
                    feedName = section.getAnchorLinkText();
                } else {
                    String err = "Section not found. url = "
                            + url
                            + ", idx = ["
                            + sectionIndex + '/' + sections.length + ']';
                    throw new UnsupportedArticleException(err);
                }
            } else {
                throw new UnsupportedArticleException("Not supported content type: " + contentType);
            }
        } catch (UnsupportedArticleException ex) {
            // Replaces the thrown exception with one that also holds the article, keeping only the
            // original message.
            e = new UnsupportedArticleException(article, ex.getMessage());
        }
        LoaderResponse<List<PregnancyFeed.Entry>> response;
        if (res != null) {
            response = new Response(article, feedName, res, unresolvedVideos);
        } else {
            Log.crashlytics("SublandingArticleModuleContentLoader", e);
            // Uses a plain LoaderResponse with HTTP_UNSUPPORTED_TYPE, so callers get the nested
            // Response type only on success.
            response = new LoaderResponse<>(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, e.getMessage(), e);
        }
        return response;
    }

    /**
     * Success result that exposes the article, feed name and unresolved videos through the
     * DailyReadsContentFactory response interfaces.
     */
    public static class Response
            extends LoaderResponse<List<PregnancyFeed.Entry>>
            implements DailyReadsContentFactory.ArticleLoaderResponse, DailyReadsContentFactory.VideoLoaderResponse {

        public final String feedName;
        public final NativeArticle article;
        public final List<Video> unresolvedVideos;

        public Response(
                @NonNull NativeArticle article,
                @Nullable String feedName,
                @NonNull List<PregnancyFeed.Entry> data,
                @Nullable List<Video> unresolvedVideos) {
            super(data);
            this.article = article;
            this.feedName = feedName;
            this.unresolvedVideos = unresolvedVideos;
        }

        public Response(int httpCode, String err, Exception error) {
            super(httpCode, err, error);
            this.article = null;
            this.feedName = null;
            this.unresolvedVideos = null;
        }

        @Nullable
        @Override
        public NativeArticle getArticle() {
            return article;
        }

        @Nullable
        @Override
        public String getFeedName() {
            return feedName;
        }

        @Nullable
        @Override
        public List<Video> getUnresolvedVideos() {
            return unresolvedVideos;
        }
    }
}
