/*
 * Runs a community discussion search that includes archived threads and turns the JSON reply into
 * a page of Discussion items. parseResponse walks the top-level object and hands the Result or
 * DefaultResult array to the inherited parseList. It also stores any corrected query, and whether
 * default results were used, in inherited fields. parseItem builds one Discussion from one result
 * object, or returns null when the object lacks a link or a title.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import app.feed.model.Author;
import app.feed.model.Discussion;
import app.feed.model.FeedPage;
import app.log.CrashLog;
import app.sync2.ProviderUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import okhttp3.Request;

public final class SearchCommand extends BaseSearchRequest {
    public static final Parcelable.Creator<SearchCommand> CREATOR;

    public SearchCommand(Parcel parcel) {
        super(parcel);
    }

    public SearchCommand(Account account, String query, int pageNumber, int pageSize) {
        super(account, query, pageNumber, pageSize);
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // includeArchived is always true here, and the inherited query parameters are appended
        // after it.
        Uri.Builder searchBuilder = builder.appendEncodedPath("Community/api/v1/search")
                .appendQueryParameter("includeArchived", Boolean.TRUE.toString());
        appendQueryParams(searchBuilder);
        requestBuilder.url(searchBuilder.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final Class getResponseClass() {
        return Discussion.class;
    }

    @Override
    public final int parseResponse(JsonReader jsonReader, SimpleDateFormat dateFormat, FeedPage feedPage) throws IOException {
        jsonReader.beginObject();
        // count holds the size returned by the last list parsed, so a later list replaces an
        // earlier count.
        int count = 0;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            switch (nextName) {
                case "Result":
                    // A null Result is skipped and leaves count unchanged.
                    if (jsonReader.peek() != JsonToken.NULL) {
                        count = parseList(jsonReader, dateFormat, feedPage);
                        break;
                    } else {
                        jsonReader.skipValue();
                        break;
                    }
                case "QueryOverride":
                    // The server's corrected query, if any, is kept in the inherited field.
                    this.correctedQuery = ProviderUtils.readString(jsonReader, null);
                    break;
                case "DefaultResult":
                    // Default results are only parsed on page 1. Example: page 1 with an empty
                    // Result and a non-null DefaultResult sets usingDefaultResult and returns the
                    // number of default items.
                    if (this.pageNumber == 1 && jsonReader.peek() != JsonToken.NULL) {
                        this.usingDefaultResult = true;
                        count = parseList(jsonReader, dateFormat, feedPage);
                        break;
                    } else {
                        // On later pages, or when DefaultResult is null, the flag is still set if
                        // nothing has been counted yet. The outcome therefore depends on whether
                        // Result came earlier in the object.
                        if (count == 0) {
                            this.usingDefaultResult = true;
                        }
                        jsonReader.skipValue();
                        break;
                    }
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return count;
    }

    @Override
    public final Parcelable parseItem(JsonReader jsonReader, SimpleDateFormat dateFormat, int position) throws IOException {
        jsonReader.beginObject();
        Discussion discussion = null;
        String messageId = null;
        String topicId = null;
        String groupTitle = null;
        String link = null;
        String topicUrl = null;
        String title = null;
        String description = null;
        String groupId = null;
        Author author = null;
        boolean archived = false;
        // Type 3 is kept when GroupType is absent.
        int groupType = 3;
        int repliesCount = 0;
        int kudos = 0;
        long lastUpdatedDate = 0;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            switch (nextName) {
                case "GroupType":
                    // The group type name is mapped back to the numeric type that Discussion
                    // takes.
                    groupType = app.consent2.CommonUtils.groupTypeOf(ProviderUtils.readString(jsonReader, null));
                    break;
                case "LastUpdatedDate":
                    // The date is parsed with the caller's format, and the value must be a JSON
                    // string.
                    lastUpdatedDate = CommonUtils.parseIsoDate("DiscussionReader", dateFormat, jsonReader.nextString());
                    break;
                case "TopicUrl":
                    topicUrl = ParcelWebUriUtils.normalizeUrl(jsonReader.nextString());
                    break;
                case "IsArchived":
                    // An unreadable IsArchived value is logged, and the item stays unarchived.
                    try {
                        archived = ProviderUtils.readBoolean(jsonReader, false);
                        break;
                    } catch (Exception e) {
                        int level = CrashLog.level;
                        Log.e("DiscussionReader", "Cannot read discussion is archived flag", e);
                        break;
                    }
                case "MessageId":
                    // The fallback passed is topicId as read so far, which is null if TopicId
                    // comes later in the object. The check after the loop fills that case.
                    messageId = ProviderUtils.readString(jsonReader, topicId);
                    break;
                case "GroupTitle":
                    groupTitle = CommonUtils.stripHtmlImages(ProviderUtils.readString(jsonReader, null));
                    break;
                case "Author":
                    author = ResponseParsers.readUserSummary(jsonReader);
                    break;
                case "Url":
                    link = ParcelWebUriUtils.normalizeUrl(ProviderUtils.readString(jsonReader, null));
                    break;
                case "Kudos":
                    kudos = jsonReader.nextInt();
                    break;
                case "Body":
                    description = ProviderUtils.readString(jsonReader, null);
                    if (!TextUtils.isEmpty(description)) {
                        description = CommonUtils.stripHtmlImages(description.toString());
                        break;
                    } else {
                        break;
                    }
                case "Title":
                    title = jsonReader.nextString();
                    if (!TextUtils.isEmpty(title)) {
                        title = CommonUtils.stripHtmlImages(title.toString());
                        break;
                    } else {
                        break;
                    }
                case "GroupId":
                    groupId = ProviderUtils.readString(jsonReader, null);
                    break;
                case "TopicId":
                    topicId = ProviderUtils.readString(jsonReader, null);
                    break;
                case "RepliesCount":
                    repliesCount = jsonReader.nextInt();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // Example: an empty or absent MessageId with TopicId t gives messageId t. An empty Url
        // falls back to TopicUrl in the same way.
        if (TextUtils.isEmpty(messageId)) {
            messageId = topicId;
        }
        if (TextUtils.isEmpty(link)) {
            link = topicUrl;
        }
        // An item needs both a non-empty link and a non-empty title, otherwise null is returned.
        // The position is the index the caller passed in.
        if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(title)) {
            Discussion parsed = new Discussion(groupType);
            parsed.groupId = groupId;
            parsed.groupTitle = groupTitle;
            parsed.topicId = topicId;
            parsed.title = title;
            parsed.link = link;
            parsed.messageId = messageId;
            parsed.description = description;
            parsed.kudos = kudos;
            parsed.repliesCount = repliesCount;
            parsed.lastUpdatedDate = lastUpdatedDate;
            parsed.author = author;
            parsed.position = position;
            parsed.archived = archived;
            discussion = parsed;
        }
        return discussion;
    }

    static {
        CrashLog.getClassName(SearchCommand.class);
        CREATOR = new CommandParcelCreator2(6);
    }
}
