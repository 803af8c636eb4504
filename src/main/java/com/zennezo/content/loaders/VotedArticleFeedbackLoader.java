/*
 * Loads the ids of the articles a user has voted on from the article feedback content URI and
 * turns the cursor rows into an ArticleFeedbackStatus. The loader can be narrowed to one article.
 * The constructor builds its selection and arguments from the same articleId, so the placeholders
 * and the values always line up. The nested Helper decides whether an existing loader still fits
 * the request, using its user and article filter, and passes a force flag to the base load. It
 * hands successful results to the abstract onVotedArticlesFeedback, while a result carrying an
 * exception destroys the loader instead.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.WTEContract;
import com.zennezo.content.model.ArticleFeedbackStatus;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.LoaderResponse;

public class VotedArticleFeedbackLoader extends CursorConvertLoader<ArticleFeedbackStatus> {
    public static final Uri FEEDBACK_URI;
    public static final String[] PROJECTION;

    static {
        // convertData reads column index 0, so article_id must stay the first entry of this
        // projection.
        PROJECTION = new String[] {
                "article_id"
        };
        FEEDBACK_URI = WTEContract.ArticleFeedback.CONTENT_URI;
    }

    public final long userLocalId;
    public final String articleId;

    /**
     * Both buildSelection and buildArgs receive the same articleId, so the number of ?
     * placeholders always equals the number of argument strings.
     */
    public VotedArticleFeedbackLoader(@NonNull Context context, long userLocalId,
                                      String articleId) {
        super(context,
                FEEDBACK_URI,
                PROJECTION,
                buildSelection(articleId),
                buildArgs(userLocalId, articleId),
                null);
        this.userLocalId = userLocalId;
        this.articleId = articleId;
    }

    @NonNull
    public static String[] buildArgs(long userLocalId, String articleId) {
        return TextUtils.isEmpty(articleId) ?
                new String[] { String.valueOf(userLocalId) }
                : new String[] { String.valueOf(userLocalId), articleId };
    }

    @NonNull
    public static String buildSelection(String articleId) {
        // The longest selection, "user_id=? AND article_id=?", is 26 characters, so 32 fits it
        // without the builder growing.
        int capacity = 32;
        StringBuilder sb = new StringBuilder(capacity)
                .append("user_id")
                .append("=?");
        // A null or empty articleId leaves only the user filter, so every voted row of that user
        // matches.
        if (!TextUtils.isEmpty(articleId)) {
            sb.append(" AND ")
                    .append("article_id")
                    .append("=?");
        }
        return sb.toString();
    }

    public String getArticleId() {
        return articleId;
    }

    public long getUserLocalId() {
        return userLocalId;
    }

    @Override
    public ArticleFeedbackStatus convertData(Cursor data) {
        // The array is sized by the row count. The loop expects the cursor to start before its
        // first row, so moveToNext visits each row once and fills indices 0 to count-1.
        String[] votedArticles = new String[data.getCount()];
        for (int i = 0; data.moveToNext(); ++i) {
            votedArticles[i] = data.getString(0);
        }
        // The Builder sorts the ids, which isVotedArticle's binary search depends on.
        return new ArticleFeedbackStatus
                .Builder()
                .setVotedArticles(votedArticles)
                .build();
    }

    /**
     * Helper class for loading {@link VotedArticleFeedbackLoader}
     */
    public abstract static class Helper extends BaseLoaderHelper {

        public static final String ARTICLE_ID_KEY;

        static {
            // The key is the helper's class name followed by "article_id" and is used only in this
            // helper's argument bundles.
            ARTICLE_ID_KEY = Helper.class.getName().concat("article_id");
        }

        public Helper(@NonNull Context context, @NonNull LoaderManager loaderManager,
                      int loaderId) {
            super(context, loaderManager, loaderId);
        }

        /**
         * Loads every voted article for the user. An existing loader is restarted when its
         * user differs or it is filtered to one article; otherwise it is reused as is.
         */
        public void load(long userLocalId) {
            Bundle args = new Bundle(1);
            args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userLocalId);
            int id = getLoaderId();
            VotedArticleFeedbackLoader l
                    = (VotedArticleFeedbackLoader) (Loader<?>) getLoaderManager().getLoader(id);
            // The load is forced when an existing loader serves another user, or was filtered to
            // one article, because an unfiltered request must not reuse filtered results. With no
            // existing loader the flag is false.
            boolean forceLoad =
                    l != null && (userLocalId != l.getUserLocalId()
                            || !TextUtils.isEmpty(l.getArticleId()));
            load(args, forceLoad);
        }

        public void load(long userLocalId, String articleId) {
            Bundle args = new Bundle(2);
            args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userLocalId);
            args.putString(ARTICLE_ID_KEY, articleId);
            int id = getLoaderId();
            VotedArticleFeedbackLoader l
                    = (VotedArticleFeedbackLoader) (Loader<?>) getLoaderManager().getLoader(id);
            // ObjectsCompat.equals treats two nulls as equal. For example, an existing loader for
            // (5, "a1") with a request for (5, "a2") forces a reload, and a repeated (5, "a1")
            // does not.
            boolean forceLoad = l != null &&
                    (
                            userLocalId != l.getUserLocalId()
                                    ||
                            !ObjectsCompat.equals(articleId, l.getArticleId())
                    );
            load(args, forceLoad);
        }

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return loaderCallbacks;
        }

        public LoaderManager.LoaderCallbacks<LoaderResponse<ArticleFeedbackStatus>>
                loaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<ArticleFeedbackStatus>>() {
            @Override
            public Loader<LoaderResponse<ArticleFeedbackStatus>> onCreateLoader(int id, Bundle args) {
                // Only this helper's own id gets a loader; any other id returns null.
                if (id == getLoaderId()) {
                    long userLocalId = args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                    // load(long) never puts ARTICLE_ID_KEY, so getString returns null here and the
                    // loader is left unfiltered.
                    String articleId = args.getString(ARTICLE_ID_KEY);
                    return new VotedArticleFeedbackLoader(getContext(), userLocalId, articleId);
                }
                return null;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<LoaderResponse<ArticleFeedbackStatus>> loader,
                                       @NonNull LoaderResponse<ArticleFeedbackStatus> data) {
                if (loader.getId() == getLoaderId()) {
                    // When the result carries an exception, the loader is destroyed and
                    // onVotedArticlesFeedback is not called.
                    Throwable err = data.getException();
                    if (err != null) {
                        LoaderUtils.destroyLoader(getLoaderManager(), loader.getId());
                        return;
                    }

                    onVotedArticlesFeedback(data.getData());
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<LoaderResponse<ArticleFeedbackStatus>> loader) {

            }
        };

        /**
         * Receives the status built by convertData, whose ids are sorted.
         */
        public abstract void onVotedArticlesFeedback(ArticleFeedbackStatus feedback);
    }
}
