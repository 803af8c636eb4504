/*
 * Replaces the base request building for contributor profiles. It parses the stored page url,
 * resolves the contributor type and id from it, and points the request at the matching CMS path
 * appended to the base that uriBuilder already carries.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import app.log.CrashLog;
import okhttp3.Request;

/**
 * Requests an author's or reviewer's profile: the contributor type and id come from the profile
 * page URL (GetArticleAuthorCommand.getAuthorData), and the request goes to
 * CMSContent/api/v1/authors/{id} or .../reviewers/{id}.
 */
public class AuthorUrlHandler extends GetArticleCommand.UrlHandler {

    public AuthorUrlHandler(@NonNull String url) {
        super(url);
    }

    public AuthorUrlHandler(Parcel in) {
        super(in);
    }

    @Override
    public void buildRequest(@NonNull GetArticleCommand cmd,
                             @NonNull Uri.Builder uriBuilder,
                             @NonNull Request.Builder requestBuilder) {
        Uri uri = Uri.parse(url);
        // String.valueOf turns a missing host into the text "null" rather than passing null on.
        Pair<Integer, String> key = GetArticleAuthorCommand.getAuthorData(String.valueOf(uri.getHost()), uri);
        // A URL that names no contributor is not requested at all.
        if (key == null) {
            CrashLog.logError("AuthorUrlHandler", "Author not resolved. Uri=" + url);
            throw new RequestInterruptedException("Author not resolved");
        }
        // Any type other than TYPE_REVIEWER maps to the authors path.
        String contributorPath = key.first == GetArticleAuthorCommand.TYPE_REVIEWER ? "reviewers" : "authors";
        // appendEncodedPath adds each segment without escaping, so the id goes into the path
        // exactly as getAuthorData returns it; a reviewer id of 42 gives
        // base/CMSContent/api/v1/reviewers/42.
        String urlString = uriBuilder.appendEncodedPath("CMSContent/api/v1")
                .appendEncodedPath(contributorPath)
                .appendEncodedPath(key.second)
                .toString();
        requestBuilder.url(urlString);
    }

    public static final Parcelable.Creator<AuthorUrlHandler> CREATOR =
            new Parcelable.Creator<AuthorUrlHandler>() {
        @Override
        public AuthorUrlHandler createFromParcel(Parcel in) {
            return new AuthorUrlHandler(in);
        }

        @Override
        public AuthorUrlHandler[] newArray(int size) {
            return new AuthorUrlHandler[size];
        }
    };
}
