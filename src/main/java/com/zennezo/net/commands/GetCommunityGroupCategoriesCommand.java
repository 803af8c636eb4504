/*
 * Requests every community group category in one call and parses the top-level array into a
 * FeedPage of Category entries. The page is stored in the result Bundle under extraFeedKey, where
 * getFeed reads it back.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Category;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

/**
 * This is an Async Service Command to fetch community group categories.
 */
public class GetCommunityGroupCategoriesCommand extends GetCommunityFeedCommand<Category> {

    @SuppressWarnings("hiding")
    public static final String className = GetCommunityGroupCategoriesCommand.class.getName();

    public static final String extraFeedKey =  className + ".EXTRA_FEED";

    public GetCommunityGroupCategoriesCommand(@Nullable Account account) {
        // ALL_PAGES means no paging parameters and a page never flagged complete; size 0 becomes
        // ITEMS_PER_PAGE in the base constructor.
        super(account, ALL_PAGES, 0);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        uriBuilder = uriBuilder.appendEncodedPath("Community/api/v1/categories");
        // Adds nothing here because the page is ALL_PAGES, so the URL is just the categories path
        // under the base URI.
        setPageParameters(uriBuilder);
        Uri uriRequest = uriBuilder.build();
        String url = uriRequest.toString();
        //noinspection StringBufferReplaceableByString
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public Category onReadEntry(@NonNull JsonReader reader,
                                @NonNull SimpleDateFormat formatter,
                                int position)
            throws JSONException, IOException {
        // The default parseFeed is used, so the response must be a plain JSON array; the position
        // index is not passed on.
        return CategoryReader.readCategory(reader);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Category> feed,
                       int responseCode,
                       @NonNull Bundle result) {
        // Marks the result SUCCESS with the HTTP response code after storing the page.
        result.putParcelable(extraFeedKey, feed);
        Status.SUCCESS.setStatus(result, responseCode);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    public static FeedPage<Category> getFeed(@NonNull Bundle savedInstanceState) {
        return savedInstanceState.getParcelable(extraFeedKey);
    }

    /**
     * Page and size come back from the parcel through the base constructor.
     */
    public GetCommunityGroupCategoriesCommand(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<GetCommunityGroupCategoriesCommand> CREATOR = new Parcelable.Creator<GetCommunityGroupCategoriesCommand>() {
        public GetCommunityGroupCategoriesCommand createFromParcel(Parcel source) {
            return new GetCommunityGroupCategoriesCommand(source);
        }

        public GetCommunityGroupCategoriesCommand[] newArray(int size) {
            return new GetCommunityGroupCategoriesCommand[size];
        }
    };
}
