/*
 * Builds a paged request for community groups and parses the group list it returns. buildUrl picks
 * one of three endpoints from the location, category, mostPopular and recommended fields. It
 * records in popular whether the popular endpoint was chosen, and parseResponse reads that flag,
 * so buildUrl must run first on the same instance. The popular and recommended endpoints wrap the
 * list in an object, while the plain endpoint returns it bare.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.bridge.status.ResultStatus;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import okhttp3.Request;

public final class GroupListFeed extends PagedCommand {
    public static final String EXTRA_FEED = GroupListFeed.class.getName() + ".EXTRA_FEED";

    public static final android.os.Parcelable.Creator<GroupListFeed> CREATOR = new ParcelCreator(9);
    /**
     * Tri-state value of null, true or false, parceled as -1, 1 or 0.
     */
    public final Boolean mostPopular;
    public final double latitude;
    public final double longitude;
    public final String categoryId;
    public final boolean recommended;
    /**
     * Set only by buildUrl and never cleared or parceled, so a feed rebuilt from a Parcel
     * recomputes it when its URL is built.
     */
    public boolean popular;

    public GroupListFeed(
            Account account,
            Boolean mostPopular,
            double latitude,
            double longitude,
            boolean recommended,
            String categoryId,
            int pageNumber, int pageSize) {
        super(account, pageNumber, pageSize);
        this.mostPopular = mostPopular;
        this.latitude = latitude;
        this.longitude = longitude;
        this.recommended = recommended;
        this.categoryId = categoryId;
    }

    public GroupListFeed(Parcel parcel) {
        super(parcel);
        int v = parcel.readInt();
        mostPopular = v == -1 ? null : v != 0;
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        categoryId = parcel.readString();
        recommended = parcel.readInt() != 0;
    }

    @Override
    public final void buildUrl(Uri.Builder commandUri, Request.Builder builder) {
        // Double.MIN_VALUE in either coordinate means no location. A real location wins over any
        // category, so categoryId and mostPopular are then ignored.
        if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
            commandUri.appendQueryParameter("latitude", String.valueOf(latitude));
            commandUri.appendQueryParameter("longitude", String.valueOf(longitude));
        } else if (!TextUtils.isEmpty(categoryId)) {
            // Example: with no location, categoryId "c" and mostPopular true give the popular
            // endpoint with includeCategories=c. mostPopular false or null gives categoryId=c and
            // includeSubcategories=true.
            if (Boolean.TRUE.equals(mostPopular)) {
                popular = true;
                commandUri.appendQueryParameter("includeCategories", categoryId);
            } else {
                commandUri.appendQueryParameter("categoryId", categoryId);
                commandUri.appendQueryParameter("includeSubcategories", Boolean.TRUE.toString());
            }
        } else if (!recommended) {
            // With no location, no category and recommended false, mostPopular is sent explicitly,
            // with null counted as false.
            commandUri.appendQueryParameter("mostPopular", String.valueOf(Boolean.TRUE.equals(mostPopular)));
        }

        // Uri.Builder keeps the path and the query apart, so appending the path after the query
        // parameters still yields the path before the query.
        if (popular) {
            commandUri.appendEncodedPath("Community/api/v2/groups/popular");
        } else if (recommended) {
            commandUri.appendEncodedPath("Community/api/v2/groups/recommended");
        } else {
            commandUri.appendEncodedPath("Community/api/v1/groups");
        }

        appendPagingParams(commandUri);
        builder.url(commandUri.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final Class<?> getResponseClass() {
        return Group2.class;
    }

    @Override
    public final void deliverResult(app.feed.model.FeedPage page, int resultCode, Bundle data) {
        data.putParcelable(EXTRA_FEED, page);
        ResultStatus.SUCCESS.writeToBundle(resultCode, data);
    }

    @Override
    public final int parseResponse(JsonReader reader, SimpleDateFormat sdf, FeedPage feed) throws IOException {
        // For wrapped responses only the count from the "Groups" array is kept. Other keys are
        // skipped, and a missing array yields zero.
        if (popular || recommended) {
            reader.beginObject();
            int itemCount = 0;
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "Groups" -> itemCount = parseList(reader, sdf, feed);
                    default -> reader.skipValue();
                }
            }
            reader.endObject();
            return itemCount;
        } else {
            return parseList(reader, sdf, feed);
        }
    }

    @Override
    public final Parcelable parseItem(JsonReader reader, SimpleDateFormat sdf, int num) throws IOException {
        // categoryId is handed to every parsed group.
        return ResponseParsers.readGroup(reader, sdf, num, categoryId);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mostPopular != null ? mostPopular ? 1 : 0 : -1);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(categoryId);
        dest.writeBoolean(recommended);
    }
}
