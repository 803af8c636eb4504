/*
 * Requests related articles from the search service and turns each result into a RelatedArticle.
 * onBuildRequest appends the related-contents path to the supplied base builder, lets the
 * inherited setRequestParameters add its parameters, and hands the finished URL to the OkHttp
 * request builder. The superclass reads the response and calls onReadEntry for each entry. The
 * Parcel constructor and CREATOR rebuild the command after it has been written to a Parcel.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.RelatedArticle;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetRelatedArticlesCommand extends SearchBaseCommand<RelatedArticle> {

    public static final String CLASS_NAME = GetRelatedArticlesCommand.class.getName();

    public static final Parcelable.Creator<GetRelatedArticlesCommand> CREATOR = new Parcelable.Creator<GetRelatedArticlesCommand>() {

        @Override
        public GetRelatedArticlesCommand createFromParcel(Parcel src) {
            return new GetRelatedArticlesCommand(src);
        }

        @Override
        public GetRelatedArticlesCommand[] newArray(int size) {
            return new GetRelatedArticlesCommand[size];
        }
    };

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder httpBuilder)
            throws JSONException {
        // appendEncodedPath adds the path as given, so its slashes stay path separators and are
        // not escaped.
        Uri.Builder uBuilder = builder.appendEncodedPath(
                "CMSContent/api/v1/search/contents/related");
        setRequestParameters(uBuilder);
        String url = uBuilder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        httpBuilder.url(url);
    }

    /**
     * pageSize is annotated to be at least 1; the query, page size and page number are all handed
     * to the superclass.
     */
    public GetRelatedArticlesCommand(
            @Nullable Account account,
            @NonNull String query,
            @IntRange(
                    from = 1L
            ) int pageSize,
            int pageNumber) {
        super(account, query, pageSize, pageNumber);
    }

    @Override
    public RelatedArticle onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat sdf, int status)
            throws JSONException, IOException {
        // Parsing is handed wholly to RelatedArticleParser; the date format and status arguments
        // are not used here.
        return RelatedArticleParser.parse(reader);
    }

    public GetRelatedArticlesCommand(Parcel src) {
        super(src);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }
}
