/*
 * Fetches a page of community groups filtered by location, category, popularity or recommendation.
 * The groups are parsed into a FeedPage of Group entries stored in the result Bundle.
 * onBuildRequest picks both the query parameters and the endpoint, and sets categoriesIncluded
 * when it uses the popular endpoint. parseFeed reads that flag to decide whether the body is an
 * object holding a Groups array or a plain array. So the request must be built on the same
 * instance before its response is parsed. writeToParcel writes the filters but not
 * categoriesIncluded.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

/**
 * This is an Async Service Command to fetch community groups.
 */
public class GetCommunityGroupsCommand extends GetCommunityFeedCommand<Group> {
    /**
     * Marker for a missing coordinate; hasLocation needs both latitude and longitude to differ
     * from it.
     */
    public static final double NO_LOCATION = Double.MIN_VALUE;

    @SuppressWarnings("hiding")
    public static final String className = GetCommunityGroupsCommand.class.getName();

    public static final String extraFeedKey =  className + ".EXTRA_FEED";

    @Nullable
    public final Boolean mostPopular;
    public final double latitude;
    public final double longitude;
    @Nullable
    public final String categoryId;
    public final boolean recommended;

    /**
     * Set to true only by onBuildRequest, never reset, and read by parseFeed.
     */
    public boolean categoriesIncluded;

    public GetCommunityGroupsCommand(@Nullable Account account,
                                     @Nullable Boolean mostPopular,
                                     double latitude,
                                     double longitude,
                                     boolean recommended,
                                     @Nullable String categoryId,
                                     @IntRange(from = 1) int page,
                                     int itemsPerPage) {
        super(account, page, itemsPerPage);
        this.mostPopular = mostPopular;
        this.latitude = latitude;
        this.longitude = longitude;
        this.recommended = recommended;
        this.categoryId = categoryId;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // Filters are tried in order: a location beats a category, a category beats mostPopular,
        // and mostPopular is only sent when the request is not recommended. Example: no location,
        // category abc and mostPopular true give includeCategories=abc on the v2 popular path.
        // With mostPopular false or null and recommended false, they give categoryId=abc and
        // includeSubcategories=true on the v1 path.
        if (hasLocation()) {
            uriBuilder.appendQueryParameter(
                    "latitude",
                    String.valueOf(latitude));
            uriBuilder.appendQueryParameter(
                    "longitude",
                    String.valueOf(longitude));
        } else if (hasCategory()) {
            if (isMostPopular()) {
                categoriesIncluded = true;
                uriBuilder.appendQueryParameter("includeCategories", categoryId);
            } else {
                uriBuilder.appendQueryParameter("categoryId", categoryId);
                uriBuilder.appendQueryParameter("includeSubcategories", Boolean.TRUE.toString());
            }
        } else if (!isRecommended()){
            // Use mostPopular only if we have no location
            uriBuilder.appendQueryParameter("mostPopular", String.valueOf(isMostPopular()));
        }
        // Query parameters can be added before the path because Uri.Builder keeps path and query
        // apart.
        if (categoriesIncluded) {
            uriBuilder = uriBuilder.appendEncodedPath("Community/api/v2/groups/popular");
        } else if (isRecommended()) {
            uriBuilder = uriBuilder.appendEncodedPath("Community/api/v2/groups/recommended");
        } else {
            uriBuilder = uriBuilder.appendEncodedPath("Community/api/v1/groups");
        }
        setPageParameters(uriBuilder);
        Uri uriRequest = uriBuilder.build();
        String url = uriRequest.toString();
        //noinspection StringBufferReplaceableByString
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat formatter,
                         @NonNull FeedPage<Group> feedPage)
            throws IOException, JSONException {
        int sz = 0;
        // Popular and recommended responses wrap the entries in an object; only its Groups array
        // is read, other keys are skipped, and 0 is returned if Groups is absent.
        if (categoriesIncluded || isRecommended()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                switch (key) {
                    case "Groups":
                        sz = parseEntries(reader, formatter, feedPage);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }

            reader.endObject();
        } else {
            sz = super.parseFeed(reader, formatter, feedPage);
        }
        return sz;
    }

    @Override
    public Group onReadEntry(@NonNull JsonReader reader,
                             @NonNull SimpleDateFormat formatter,
                             int position)
            throws JSONException, IOException {
        // Passes the absolute position and categoryId, which may be null.
        return GroupReader.readGroup(
                reader,
                formatter,
                getHtmlCleaner(),
                position,
                categoryId);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Group> feed,
                       int responseCode,
                       @NonNull Bundle result) {
        result.putParcelable(extraFeedKey, feed);
        Status.SUCCESS.setStatus(result, responseCode);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    public static FeedPage<Group> getFeed(@NonNull Bundle savedInstanceState) {
        return savedInstanceState.getParcelable(extraFeedKey);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Encodes the nullable mostPopular as -1 for null, 1 for true and 0 for false.
        dest.writeInt(mostPopular == null ? -1 : mostPopular ? 1 : 0);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(categoryId);
        ParcelCompat.writeBoolean(dest, recommended);
    }

    public final boolean hasLocation() {
        return latitude != NO_LOCATION && longitude != NO_LOCATION;
    }

    public final boolean isMostPopular() {
        return Boolean.TRUE.equals(mostPopular);
    }

    public final boolean isRecommended() {
        return recommended;
    }

    public final boolean hasCategory() {
        return !TextUtils.isEmpty(categoryId);
    }

    public GetCommunityGroupsCommand(Parcel source) {
        super(source);
        int v = source.readInt();
        // Fields are read in the order writeToParcel wrote them; -1 becomes null and any other
        // nonzero value true.
        mostPopular = (v == -1) ? null : v != 0;
        latitude = source.readDouble();
        longitude = source.readDouble();
        categoryId = source.readString();
        recommended = ParcelCompat.readBoolean(source);
    }

    public static final Parcelable.Creator<GetCommunityGroupsCommand> CREATOR = new Parcelable.Creator<GetCommunityGroupsCommand>() {
        public GetCommunityGroupsCommand createFromParcel(Parcel source) {
            return new GetCommunityGroupsCommand(source);
        }

        public GetCommunityGroupsCommand[] newArray(int size) {
            return new GetCommunityGroupsCommand[size];
        }
    };
}
