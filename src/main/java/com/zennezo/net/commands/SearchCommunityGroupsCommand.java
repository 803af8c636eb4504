/*
 * Runs a paged search for community groups and parses the reply into a FeedPage of Group. The
 * response object carries Result entries, an optional DefaultResult list used on the first page,
 * and an optional QueryOverride. parseFeed reads them and sets the base class default and
 * corrected-query flags, while onReadEntry builds each Group. supportDefaultResults is an extra
 * parcelled field, written and read after the base class fields.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.utils.HtmlTagsCleaner;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class SearchCommunityGroupsCommand extends SearchBaseCommand<Group> {

    public static final Parcelable.Creator<SearchCommunityGroupsCommand> CREATOR =
            new Parcelable.Creator<SearchCommunityGroupsCommand>() {
                @Override
                public SearchCommunityGroupsCommand createFromParcel(Parcel source) {
                    return new SearchCommunityGroupsCommand(source);
                }

                @Override
                public SearchCommunityGroupsCommand[] newArray(int size) {
                    return new SearchCommunityGroupsCommand[size];
                }
            };

    public static final String TAG4 = Log.buildLogTag(SearchCommunityGroupsCommand.class);

    /**
     * When false, DefaultResult is never parsed, though the result may still be flagged as default
     * when nothing was counted before it.
     */
    public boolean supportDefaultResults = true;

    public SearchCommunityGroupsCommand(
            @SuppressWarnings("NullableProblems") @Nullable Account account,
            @NonNull String query,
            @IntRange(from = 1) int page,
            int itemsPerPage) {
        super(account, query, page, itemsPerPage);
    }

    @SuppressWarnings("unused")
    public SearchCommunityGroupsCommand(Parcel in) {
        super(in);
        // Read after the base fields to match writeToParcel.
        supportDefaultResults = ParcelCompat.readBoolean(in);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uri, @NonNull Request.Builder request)
            throws JSONException {

        uri = uri.appendEncodedPath("Community/api/v1/groups/search");
        setRequestParameters(uri);

        String url = uri.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        request.url(url);
    }

    /**
     * Unlike the article search, Result holds the entry list directly rather than inside an
     * object, and the returned count comes from whichever list was parsed last. Example: page 1
     * with support on, Result null and DefaultResult holding 3 groups returns 3 and flags the
     * result as default. With support off the same reply returns 0 and still flags it as default,
     * because no entries were counted before DefaultResult.
     */
    @Override
    public int parseFeed(
            @NonNull JsonReader reader,
            @NonNull SimpleDateFormat dateFormat,
            @NonNull FeedPage<Group> out) throws IOException, JSONException {
        int entriesCount = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Result":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        entriesCount = parseEntries(reader, dateFormat, out);
                    }
                    break;
                case "DefaultResult":
                    if (supportDefaultResults
                            && getPage() == 1
                            && reader.peek() != JsonToken.NULL) {
                        setDefault(true);
                        entriesCount = parseEntries(reader, dateFormat, out);
                    } else {
                        if (entriesCount == 0) {
                            setDefault(true);
                        }
                        reader.skipValue();
                    }
                    break;
                case "QueryOverride":
                    setCorrectedQueryText(ContentUtils.optString(reader, null));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return entriesCount;
    }

    @Override
    public Group onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat, int which)
            throws JSONException, IOException {
        // Delegates to GroupReader with the shared date format, HtmlTagsCleaner and entry index.
        return GroupReader.readGroup(
                reader,
                dateFormat,
                HtmlTagsCleaner.INSTANCE,
                which
        );
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    /**
     * Returns this so it can be chained after the constructor; set it before the command is
     * parcelled, since the flag travels in the parcel.
     */
    public SearchCommunityGroupsCommand setSupportDefaultResults(boolean supportDefaultResults) {
        this.supportDefaultResults = supportDefaultResults;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelCompat.writeBoolean(dest, supportDefaultResults);
    }

}
