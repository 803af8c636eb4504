/*
 * Builds a paged GET request for one child's feeding activities and turns the JSON reply into
 * result entries in a Bundle. onBuildRequest puts either the history or the sync segment after
 * tracker/v2 and adds the filter and paging query parameters. onProcessHttpResponse opens a
 * JsonReader over the body and passes it to processResponse, which leaves the walk to
 * FeedingTypeMapper.readActivities. During that walk, readField stores the data_version and
 * sync_time values in instance fields. Results are written only once a data_version was found, and
 * the static getters read them back from the Bundle; paging must be set through the chained
 * setters before the request is built.
 */
package com.zennezo.feeding.commands.net;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.ContentUtils;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.net.Status;
import com.zennezo.net.commands.JSONServiceCommand;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Command that handles feeding history server response.
 */
public class GetFeedingActivitiesCommand extends FeedingBaseCommand {

    /**
     * Final path segment used by onBuildRequest when history is false; PATH_HISTORY is used when
     * it is true.
     */
    private static final String PATH_SYNC = "sync";

    private static final String PATH_HISTORY = "history";

    /**
     * Bundle keys for the results, each the class name plus a suffix, e.g.
     * GetFeedingActivitiesCommand.ITEMS.
     */
    public static final String ITEMS_KEY = "GetFeedingActivitiesCommand".concat(".ITEMS");
    public static final String DELETED_ITEMS_KEY = "GetFeedingActivitiesCommand".concat(".DELETED_ITEMS");
    public static final String SYNC_TIME_KEY = "GetFeedingActivitiesCommand".concat(".SYNC_TIME");
    public static final String ITEMS_COUNT_KEY = "GetFeedingActivitiesCommand".concat(".ITEMS_COUNT");

    /**
     * Period bounds for the query; Long.MIN_VALUE in either one leaves the matching date parameter
     * out of the URI.
     */
    public final long dateFrom;
    public final long dateTo;
    public final long userId;
    /**
     * Version bounds handed to FeedingTypeMapper.readActivities when the response is parsed; they
     * are not sent in the query.
     */
    public final long startVersion;
    public final long endVersion;
    /**
     * True selects the history segment instead of the sync segment.
     */
    public final boolean history;
    @NonNull
    public final String pregnancyId;
    @NonNull
    public final String childId;

    /**
     * Set while a response is parsed, and Long.MIN_VALUE until the matching field is read; neither
     * is parcelled nor part of equals or hashCode.
     */
    public long lastSyncTime = Long.MIN_VALUE;
    public long syncContentVersion = Long.MIN_VALUE;
    /**
     * Sent as page_number and page_size, both 0 until the setters run; neither is parcelled or
     * compared, so commands that differ only in page are equal.
     */
    public int pageNumber;
    public int pageSize;

    /**
     * Comma-joined filter sent with every request, built once when the class is initialised.
     */
    public static final String typeFilter = buildTypeFilter();

    /**
     * Maps each code through FeedingTypeMapper.typeToString in array order and joins the strings
     * with commas, one entry per code.
     */
    @NonNull
    public static String buildTypeFilter() {
        // Activity type codes requested from the service
        int[] values = new int[] {128, 256, 384, 512, 640, 768, 896, 1024};
        String[] strings = new String[values.length];
        for (int i = 0; i < strings.length; ++i) {
            strings[i] = FeedingTypeMapper.typeToString(values[i]);
        }
        return TextUtils.join(",", strings);
    }

    /**
     * Paging is not taken here; call setPageNumber and setPageSize before the request is built.
     */
    public GetFeedingActivitiesCommand(
            @NonNull Account account,
            long dateFrom,
            long dateTo,
            long userId,
            long startVersion,
            @NonNull String pregnancyId,
            @NonNull String childId,
            long endVersion,
            boolean history) {
        super(account);
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.userId = userId;
        this.startVersion = startVersion;
        this.pregnancyId = pregnancyId;
        this.childId = childId;
        this.endVersion = endVersion;
        this.history = history;
    }

    /**
     * Needs the same concrete class and superclass equality, then compares every constructor
     * argument; hashCode hashes the same set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        if (!super.equals(o))
            return false;
        GetFeedingActivitiesCommand command = (GetFeedingActivitiesCommand)o;
        return command.dateFrom == dateFrom
                && command.dateTo == dateTo
                && command.userId == userId
                && command.startVersion == startVersion
                && command.endVersion == endVersion
                && ObjectsCompat.equals(pregnancyId, command.pregnancyId)
                && ObjectsCompat.equals(childId, command.childId)
                && command.history == history;
    }

    /**
     * Example: history false, dateFrom set and dateTo Long.MIN_VALUE give a path ending
     * tracker/v2/sync, with date_from but no date_to, then the user, pregnancy, child, type filter
     * and paging parameters.
     */
    @Override
    public void onBuildRequest(
            @NonNull Uri.Builder uriBuilder,
            @NonNull Request.Builder requestBuilder) throws JSONException {
        uriBuilder
            .appendEncodedPath("tracker/v2")
            .appendEncodedPath(history ? PATH_HISTORY : PATH_SYNC);

        if ((dateFrom != Long.MIN_VALUE)) {
            uriBuilder.appendQueryParameter("date_from", String.valueOf(dateFrom));
        }

        if ((dateTo != Long.MIN_VALUE)) {
            uriBuilder.appendQueryParameter("date_to", String.valueOf(dateTo));
        }

        uriBuilder
            .appendQueryParameter("user_id", String.valueOf(userId))
            .appendQueryParameter("pregnancy_id", pregnancyId)
            .appendQueryParameter("child_id", childId)
            .appendQueryParameter("type_filter", typeFilter)
            .appendQueryParameter("page_number", String.valueOf(pageNumber))
            .appendQueryParameter("page_size", String.valueOf(pageSize));

        // The request targets the full string form of the URI, encoded query included.
        String url = uriBuilder.toString();

        new StringBuilder().append("Request [GET]: ").append(url);

       requestBuilder.url(url);
    }

    /**
     * IllegalStateException and CommandExecutionException from parsing do not escape; both become
     * an error status with HTTP 500 in outData, while JSONException and IOException still
     * propagate.
     */
    @Override
    public void onProcessHttpResponse(
            int httpStatus,
            @NonNull Response response,
            @NonNull ResponseBody body,
            @NonNull Bundle outData) throws JSONException, IOException {
        JsonReader reader = null;
        try {
            reader = JSONServiceCommand.getJsonReader(body);
            processResponse(reader, httpStatus, outData);
        } catch (IllegalStateException e) {
            logException("Unable to parse user service response", e);
            // Missing values and literals are "illegal state"
            Status.ERROR.setStatus(outData, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } catch (CommandExecutionException e) {
            // Besides the 500 status, the exception's own error code and message are copied into
            // outData.
            Status.ERROR.setStatus(outData, HttpURLConnection.HTTP_INTERNAL_ERROR);
            Status.setCustomErrorCode(outData, e.getErrorCode());
            Status.setMessage(outData, e.getMessage());
        } finally {
            // Runs on every path, so the reader is closed even when parsing fails.
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * readActivities fills the two lists and returns the total count, calling readField for the
     * fields listed there. syncContentVersion is reset first so that a version kept from an
     * earlier response cannot make this one look complete. If no current_version arrives, nothing
     * is written to outData and no success status is set here.
     */
    public final void processResponse(
            @NonNull JsonReader reader,
            int httpStatus,
            Bundle outData) throws JSONException, IOException {
        ArrayList<Activity> newItems = new ArrayList<>();
        ArrayList<Activity> deletedItems = new ArrayList<>();
        syncContentVersion = Long.MIN_VALUE;
        int totalCount = FeedingTypeMapper.readActivities(
                reader,
                startVersion,
                endVersion,
                childId,
                newItems,
                deletedItems,
                this::readField
                );
        if (syncContentVersion != Long.MIN_VALUE) {
            outData.putParcelableArrayList(ITEMS_KEY, newItems);
            outData.putParcelableArrayList(DELETED_ITEMS_KEY, deletedItems);
            outData.putLong(SYNC_TIME_KEY, lastSyncTime);
            outData.putLong("FeedingBaseCommand.SYNC_CONTENT_VERSION", syncContentVersion);
            outData.putInt(ITEMS_COUNT_KEY, totalCount);
            Status.SUCCESS.setStatus(outData, httpStatus);
        }
    }

    /**
     * Callback for readActivities: for data_version or sync_time it consumes the value into the
     * instance field and returns true; for any other name it returns false without reading
     * anything.
     */
    private boolean readField(
            @NonNull JsonReader reader,
            @NonNull String field) throws IOException {
        switch (field) {
            case "data_version":
                syncContentVersion = readCurrentVersion(reader);
                return true;
            case "sync_time":
                lastSyncTime = ContentUtils.optLong(reader, Long.MIN_VALUE);
                return true;
        }
        return false;
    }

    /**
     * For an object, returns the last current_version member and skips all others; for JSON null,
     * consumes the null and returns Long.MIN_VALUE. Example: {"current_version": 42, "extra": 1}
     * gives 42, and {"extra": 1} gives Long.MIN_VALUE. Any other token makes beginObject throw
     * IllegalStateException, which onProcessHttpResponse turns into a 500 status.
     */
    public static long readCurrentVersion(@NonNull JsonReader reader) throws IOException {
        long currentVersion = Long.MIN_VALUE;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while(reader.hasNext()) {
                if ("current_version".equals(reader.nextName())) {
                    currentVersion = ContentUtils.optLong(reader, Long.MIN_VALUE);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
        return currentVersion;
    }

    /**
     * The order after the superclass part must match the Parcel constructor exactly, or fields are
     * read into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(dateFrom);
        dest.writeLong(dateTo);
        dest.writeLong(userId);
        dest.writeLong(startVersion);
        dest.writeLong(endVersion);
        dest.writeString(pregnancyId);
        dest.writeString(childId);
        ParcelCompat.writeBoolean(dest, history);
    }

    /**
     * Reads in the order writeToParcel wrote; a command rebuilt this way has page number and size
     * 0 and unset sync fields.
     */
    public GetFeedingActivitiesCommand(Parcel in) {
        super(in);
        dateFrom = in.readLong();
        dateTo = in.readLong();
        userId = in.readLong();
        startVersion = in.readLong();
        endVersion = in.readLong();
        pregnancyId = in.readString();
        childId = in.readString();
        history = ParcelCompat.readBoolean(in);
    }

    /**
     * Rebuilds commands from a Parcel through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<GetFeedingActivitiesCommand> CREATOR = new Parcelable.Creator<GetFeedingActivitiesCommand>() {
        @Override
        public GetFeedingActivitiesCommand createFromParcel(Parcel source) {
            return new GetFeedingActivitiesCommand(source);
        }

        @Override
        public GetFeedingActivitiesCommand[] newArray(int size) {
            return new GetFeedingActivitiesCommand[size];
        }
    };

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(
                super.hashCode(),
                dateFrom,
                dateTo,
                userId,
                startVersion,
                endVersion,
                pregnancyId,
                childId,
                history);
    }

    /**
     * Returns this for chaining, e.g. command.setPageNumber(2).setPageSize(50).
     */
    public GetFeedingActivitiesCommand setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GetFeedingActivitiesCommand setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Null when the Bundle has no list under the key, as after a response that wrote no results.
     */
    @Nullable
    public static List<Activity> getDeletedItems(@NonNull Bundle data) {
        return data.getParcelableArrayList(DELETED_ITEMS_KEY);
    }

    /**
     * Long.MIN_VALUE when the key is absent.
     */
    public static long getLastSyncTime(@NonNull Bundle data) {
        return data.getLong(SYNC_TIME_KEY, Long.MIN_VALUE);
    }

    @Nullable
    public static List<Activity> getNewItems(@NonNull Bundle data) {
        return data.getParcelableArrayList(ITEMS_KEY);
    }

    /**
     * 0 when the key is absent, which looks the same as an empty result.
     */
    public static int getTotalItemsCount(@NonNull Bundle data) {
        return data.getInt(ITEMS_COUNT_KEY);
    }

}
