/*
 * Fetches an author or reviewer record through the native-article command path and presents it as
 * a NativeArticle. It reuses GetArticleCommand's request, redirect and result handling but
 * installs an AuthorUrlHandler. It also overrides the parsing step so that the JSON is read as an
 * Author rather than an article. The item's title comes from the author's first and last names,
 * its guid is the author id, its link is the requested URL and its body is the biography. The
 * static getAuthorData separately extracts the page type and id from an author or reviewer page
 * URL.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zennezo.content.model.articles.Author;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.utils.NativeArticleHosts;
import com.qualalia.view.R;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONException;

public class GetArticleAuthorCommand extends GetArticleCommand {

    /**
     * The values of the Type annotation; the IntDef lets lint flag other ints used as a Type.
     */
    public static final int TYPE_AUTHOR = 0;
    public static final int TYPE_REVIEWER = 1;

    @IntDef(value = {TYPE_AUTHOR, TYPE_REVIEWER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    public GetArticleAuthorCommand(@Nullable Account account,
                                   @NonNull String url) {
        // The URL is wrapped in an AuthorUrlHandler, which then holds it for request building and
        // for the item's link.
        super(account, new AuthorUrlHandler(url));
    }

    @Override
    @NonNull
    public GetArticleCommand onNewInstance(@NonNull String url) {
        // The redirect loop in GetArticleCommand.run calls this, so redirect targets are still
        // parsed as authors and keep the account.
        return new GetArticleAuthorCommand(getAccount(), url);
    }

    @Override
    public @Nullable NativeArticle onProcessItem(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormatter)
            throws IOException, JSONException {
        NativeArticle item = new NativeArticle(65537);
        Author author = AuthorParser.readAuthor(reader);
        item.setAuthor(author);
        item.setTitle(getContext().getString(R.string.native_article_author_name_fmt,
                author.getFirstName(), author.getLastName()));
        item.setGuid(author.getId());
        // The link is the requested URL, not a value from the JSON; onEntry may still replace it
        // when a redirect set a link.
        item.setLink(getUrlHandler().getUrl());
        item.setBody(author.getBiography());
        // Returning null makes GetArticleCommand.onEntry report ERROR with status code 415 instead
        // of storing an entry.
        if (ContentParser.isValid(item)) {
            return item;
        }
        return null;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        super.onBuildRequest(uriBuilder, requestBuilder);
    }

    /*
     * Returns the type and the id taken from an author or reviewer page URL.
     */
    public static @Nullable Pair<Integer, String> getAuthorData(@NonNull String cannonicalHost,
                                                                @Nullable Uri uri) {
        Pair<Integer, String> pair = null;
        if (uri != null && NativeArticleHosts.isAllowed(uri.getHost())) {
            List<String> paths = uri.getPathSegments();
            int count = paths.size();
            if (count > 1) {
                @Type int type;
                // Locale.US keeps lowercasing independent of the device locale, for example
                // Turkish dotted and dotless i rules.
                String firstPath = paths.get(0).toLowerCase(Locale.US);
                switch (firstPath) {
                    case "authors":
                        type = TYPE_AUTHOR;
                        break;
                    case "reviewers":
                        type = TYPE_REVIEWER;
                        break;
                    default:
                        type = -1;
                        break;
                }
                if (type != -1) {
                    // The id is taken from the last segment, so /authors/x/name-42 still yields
                    // "42".
                    String polishedPath = paths.get(count - 1);
                    String authorId;
                    int index;
                    // The last check rejects a trailing dash, where index + 1 equals the length
                    // and the id would be empty.
                    if ((index = polishedPath.lastIndexOf('-')) >= 0
                            && (authorId = polishedPath.substring(index + 1)) != null
                            && index + 1 <= polishedPath.length() - 1) {
                        pair = Pair.create(type, authorId);
                    }
                }
            }
        }
        return pair;
    }

    /*
     * Parcelable interface
     */

    public GetArticleAuthorCommand(Parcel in) {
        super(in);
    }

    /**
     * Required by Parcelable; it rebuilds commands through the Parcel constructor.
     */
    public static final Parcelable.Creator<GetArticleAuthorCommand> CREATOR =
            new Parcelable.Creator<GetArticleAuthorCommand>() {
        @Override
        public GetArticleAuthorCommand createFromParcel(Parcel in) {
            return new GetArticleAuthorCommand(in);
        }

        @Override
        public GetArticleAuthorCommand[] newArray(int size) {
            return new GetArticleAuthorCommand[size];
        }
    };
}
