/*
 * Resolves a web URL into a community group or topic through the deeplink endpoint, asking for
 * archived and hidden entries too. parseEntry reads the envelope: ResultType sets entryType, and
 * Result is parsed as a group or a topic depending on that type. While a topic is parsed, the
 * topic parser passes names it meets to handleName, which stores the enclosing group and paging
 * values in fields. onEntry then puts the entry, its type, that group and the topic's list
 * position into the extras. Only the URL is parcelled in addition to the base state.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.Status;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Fetches a community group or topic by its URL.
 */
public class GetCommunityEntryByUrlCommand extends GetCommunityEntryCommand<Parcelable> implements ReaderNameHandler {

    public static final String EXTRA_PREFIX =  GetCommunityEntryByUrlCommand.class.getName();
    public static final String EXTRA_ENTRY = EXTRA_PREFIX + ".ENTRY";
    public static final String EXTRA_ENTRY_TYPE = EXTRA_PREFIX + ".ENTRY_TYPE";
    public static final String EXTRA_TOPIC_GROUP = EXTRA_PREFIX + ".TOPIC_GROUP";
    public static final String EXTRA_POSITION = EXTRA_PREFIX + ".POSITION";

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_TOPIC = 1;
    /**
     * Names offered by the topic parser to handleName, and the envelope keys read by parseEntry.
     */
    private static final String GROUP = "Group";
    // Topic related fields
    private static final String PAGE_NUMBER = "PageNumber";
    // Result fields
    private static final String RESULT = "Result";
    private static final String RESULT_TYPE = "ResultType";

    @IntDef({TYPE_GROUP, TYPE_TOPIC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type{}

    public final String url;
    @Type
    public int entryType;
    @Nullable
    public Group group;
    /**
     * Defaults that parseEntry restores before every parse. PageNumber and PageSize values from
     * the topic response override them.
     */
    public int pageSize = 20;
    public int pageNumber = 1;

    public GetCommunityEntryByUrlCommand(@Nullable Account account, @NonNull String url) {
        super(account);
        this.url = url;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        String urlString = uriBuilder
                .appendEncodedPath("Community/api/v3/public/deeplink")
                .appendQueryParameter("url", url)
                .appendQueryParameter("includeArchived", Boolean.TRUE.toString())
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString())
                .build()
                .toString();
        requestBuilder.url(urlString);
    }

    @Override
    public Parcelable parseEntry(@NonNull JsonReader jsonReader, @NonNull SimpleDateFormat dateFormatter) throws IOException, JSONException {
        // Resets the state from any earlier parse so that a reused command doesn't report an old
        // type, group or page.
        entryType = -1;
        Parcelable entry = null;
        group = null;
        pageNumber = 1;
        pageSize = 20;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {
                case RESULT_TYPE:
                    entryType = readEntryType(jsonReader);
                    break;
                case RESULT:
                    // readEntry dispatches on entryType, so ResultType must come before Result in
                    // the object. Otherwise entryType is still -1, no entry is read, and onEntry
                    // reports ERROR.
                    entry = readEntry(jsonReader, dateFormatter);
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return entry;
    }

    @Override
    public Parcelable onReadEntry(@NonNull JsonReader jsonReader, @NonNull SimpleDateFormat dateFormatter) throws JSONException, IOException {
        switch (entryType) {
            case TYPE_GROUP:
                return GroupReader.readGroup(
                        jsonReader,
                        dateFormatter,
                        getHtmlCleaner(),
                        0);
            case TYPE_TOPIC:
                return TopicJsonParser.readTopic(
                        getContext(),
                        jsonReader,
                        dateFormatter,
                        this);
            default:
                return null;
        }
    }

    @Override
    public void onEntry(@Nullable Parcelable entry, int resultCode, @NonNull Bundle extras) {
        // A missing or unrecognised entry is reported as ERROR even when the HTTP call succeeded.
        if (entry != null) {
            extras.putInt(EXTRA_ENTRY_TYPE, entryType);
            extras.putParcelable(EXTRA_TOPIC_GROUP, group);
            extras.putParcelable(EXTRA_ENTRY, entry);
            if (entryType == TYPE_TOPIC) {
                // Index of the first item on the returned page. For example, page 3 with page size
                // 20 gives 20 × (3 − 1) = 40.
                int position = pageSize * (pageNumber - 1);
                extras.putInt(EXTRA_POSITION, position);
            }
            Status.SUCCESS.setStatus(extras, resultCode);
        } else {
            Status.ERROR.setStatus(extras, resultCode);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The URL is written after the base state, and the Parcel constructor reads it in the same
        // order.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    public static int readEntryType(@NonNull JsonReader jsonReader) throws IOException {
        // A missing value, null or unknown string gives -1.
        String typeString = ContentUtils.optString(jsonReader, null);
        if (typeString != null) {
            switch (typeString) {
                case "Group":
                    return TYPE_GROUP;
                case "Topic":
                    return TYPE_TOPIC;
            }
        }
        return -1;
    }

    @Override
    public boolean handleName(@NonNull JsonReader jsonReader, @NonNull String name) throws IOException {
        // Returns false for any other name, so the caller reads or skips it itself.
        boolean isHandled = true;
        switch (name) {
            case GROUP:
                // Uses the command's shared date formatter, the same one passed to parseEntry.
                group = GroupReader.readGroup(jsonReader, getDateFormatter(), getHtmlCleaner(), 0);
                break;
            case PAGE_NUMBER:
                pageNumber = jsonReader.nextInt();
                break;
            case "PageSize":
                pageSize = jsonReader.nextInt();
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    @Nullable
    public static <T extends Parcelable> T getEntry(@NonNull Bundle extras) {
        return extras.getParcelable(EXTRA_ENTRY);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    public static final Parcelable.Creator<GetCommunityEntryByUrlCommand> CREATOR = new Parcelable.Creator<GetCommunityEntryByUrlCommand>() {
        @Override
        public GetCommunityEntryByUrlCommand createFromParcel(Parcel source) {
            return new GetCommunityEntryByUrlCommand(source);
        }

        @Override
        public GetCommunityEntryByUrlCommand[] newArray(int size) {
            return new GetCommunityEntryByUrlCommand[size];
        }
    };

    public GetCommunityEntryByUrlCommand(Parcel in) {
        super(in);
        url = in.readString();
    }
}
