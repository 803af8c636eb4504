/*
 * Loads an article and prepares a display-ready description for every topic section. onSuccess
 * accepts two content-type codes and parses each section's description. For sections of type 0 it
 * also reads inline videos and prepends them to the section. It then strips inline-HTML and
 * social-embed spans and adds paragraph newlines. The descriptions go into a Response alongside
 * the article, in the same order as its sections; an unsupported content type is logged with the
 * tag and returned as an HTTP 415 error.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.TopicSection;
import com.zennezo.content.model.articles.Video;
import com.zennezo.html.marker.EmbedSocial;
import com.zennezo.html.marker.InlineHtmlMarker;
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

public class SublandingFeedLoader
        extends AbstractExecutorAsyncLoader<SublandingFeedLoader.Response> {

    public final Account account;
    public final String url;
    /**
     * Free-form label added to the error message and the log name; it stays empty unless setTag is
     * called.
     */
    public String tag = "";

    public SublandingFeedLoader(
            @NonNull Context context,
            @Nullable Account account,
            @NonNull String url) {
        super(context);
        setPrettyErrorsEnabled(true);
        this.account = account;
        this.url = url;
    }

    @NonNull
    @Override
    public LoaderResponse<Response> onSuccess(@NonNull Bundle okData) {
        NativeArticle article = GetArticleCommand.getEntry(okData);
        Exception e = null;
        // Stays null on the thrown path, which selects the error branch below.
        Response response = null;
        try {
            int contentType = article.getContentType();
            if (contentType == 393217
                    || contentType == 458753) {
                TopicSection[] sections = article.getTopicSections();
                int n = sections.length;
                // descriptions[i] always corresponds to sections[i]; an article with no sections
                // yields an empty array and still succeeds.
                Spannable[] descriptions = new Spannable[n];
                TopicSection section;
                for (int i = 0; i < n; ++i) {
                    section = sections[i];
                    SpannableStringBuilder description =
                            SpannableStringBuilder.valueOf(NativeArticlesLoader.parse(section.getDescription()));
                    // Only sections whose type is 0 have their inline videos read. The videos list
                    // is local and serves only to prepend them to the section.
                    if (EntryUtils.getSectionType(section) == 0) {
                        List<Video> videos = new LinkedList<>();
                        BaseNativeArticleFragment.readInlineVideos(description, article, videos);
                        NativeArticlesLoader.prependVideos(section, videos);
                    }
                    // These deletions run after readInlineVideos, so video reading sees the
                    // description as parsed, before these spans and their text are removed.
                    NativeArticlesLoader.deleteSpanContent(description, InlineHtmlMarker.class);
                    NativeArticlesLoader.deleteSpanContent(description, EmbedSocial.class);
                    NativeArticlesLoader.addParagraphNewlines(description);
                    descriptions[i] = description;
                }
                response = new Response(article, descriptions);
            } else {
                // With the default empty tag, the message begins ". Not supported content type: ".
                throw new UnsupportedArticleException(tag + ". Not supported content type: " + contentType);
            }
        } catch (UnsupportedArticleException ex) {
            e = new UnsupportedArticleException(article, ex.getMessage());
        }
        LoaderResponse<Response> loaderResponse;
        if (response != null) {
            loaderResponse = new LoaderResponse<>(response);
        } else {
            // Example: after setTag("home"), failures are logged under
            // "SublandingFeedLoader(home)".
            Log.crashlytics("SublandingFeedLoader(" + tag + ")", e);
            loaderResponse = new LoaderResponse<>(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, e.getMessage(), e);
        }
        return loaderResponse;
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetArticleCommand(getAccount(), getUrl());
    }

    public Account getAccount() {
        return account;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Returns this so it can be chained onto the constructor; call it before the loader runs,
     * since onSuccess reads the tag.
     */
    public SublandingFeedLoader setTag(@NonNull String tag) {
        this.tag = tag;
        return this;
    }

    public static class Response {
        public final NativeArticle article;
        public final Spannable[] descriptions;

        public Response(@NonNull NativeArticle article, @NonNull Spannable[] descriptions) {
            this.article = article;
            this.descriptions = descriptions;
        }

        public @NonNull NativeArticle getArticle() {
            return article;
        }

        public @NonNull Spannable[] getDescriptions() {
            return descriptions;
        }
    }
}
