/*
 * Loads the article ids a user has rows for in ArticleFeedback, optionally narrowed to one
 * article, and returns them as a sorted LabelArray.
 */
package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import app.sync2.ArticleFeedback;

import app.ads2.Label;
import app.ads2.LabelArray;

import com.zennezo.utils.ConvertingCursorLoader;

public final class UserArticleIdsLoader extends ConvertingCursorLoader {

    public static final String[] PROJECTION = new String[] {
            "article_id"
    };

    public static final Uri CONTENT_URI = ArticleFeedback.CONTENT_URI;

    public final long userId;
    public final String articleId;

    public UserArticleIdsLoader(long userId, Context context, String articleId) {
        super(
                context,
                CONTENT_URI,
                PROJECTION,
                TextUtils.isEmpty(articleId) ? "user_id=?" : "user_id=? AND article_id=?",
                TextUtils.isEmpty(articleId) ? (new String[]{String.valueOf(userId)}) : (new String[]{String.valueOf(userId), articleId}),
                null
        );
        this.userId = userId;
        this.articleId = articleId;
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        // One slot per row; a null article_id value is wrapped as a Label holding null.
        String[] _ids = new String[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            _ids[i++] = cursor.getString(0);
        }
        Label[] labels = new Label[_ids.length];
        for (int j = 0; j < labels.length; j++) {
            labels[j] = new Label(_ids[j]);
        }
        // Sorting uses Label's natural ordering, so the result order does not depend on the order
        // the rows came back in.
        Arrays.sort(labels);
        LabelArray labelArray = new LabelArray(labels);
        return labelArray;
    }


}
