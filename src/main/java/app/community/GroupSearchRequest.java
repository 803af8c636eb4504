/*
 * Searches community groups page by page. buildUrl adds the shared search parameters to the groups
 * search path. parseResponse walks the response object: QueryOverride sets correctedQuery, Result
 * fills the feed page, and DefaultResult may either fill it instead or only set
 * usingDefaultResult. The base class clears those outputs before parsing and delivers them
 * afterwards.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.text.SimpleDateFormat;

import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.log.CrashLog;
import app.sync2.ProviderUtils;
import okhttp3.Request;

final public class GroupSearchRequest extends BaseSearchRequest {
    public static final Parcelable.Creator<GroupSearchRequest> CREATOR = new CommandParcelCreator2(3);
    /**
     * When true, DefaultResult items are parsed, but only on page 1.
     */
    public boolean allowDefaultResult;

    public GroupSearchRequest(@Nullable Account account, @NonNull String query, int pageNumber, int pageSize) {
        super(account, query, pageNumber, pageSize);
    }

    @NonNull
    @Override
    public Class getResponseClass() {
        return Group2.class;
    }

    @Override
    public boolean isArchivable() {
        return true;
    }

    @Override
    public void buildUrl(@NonNull Uri.Builder ub, @NonNull Request.Builder rb) {
        final Uri.Builder ab = ub
                .appendEncodedPath("Community/api/v1/groups/search");
        super.appendQueryParams(ab);
        final Uri result = ab.build();
        rb.url(result.toString());
    }

    @Override
    public int parseResponse(@NonNull JsonReader reader, @NonNull SimpleDateFormat format, @NonNull FeedPage feed) throws IOException {
        int result = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "QueryOverride":
                    this.correctedQuery = ProviderUtils.readString(reader, null);
                    break;
                case "Result":
                    // A null Result is skipped, leaving the count at its previous value.
                    if (reader.peek() != JsonToken.NULL) {
                        result = parseList(reader, format, feed);
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "DefaultResult":
                    // Taken only when allowed, on the first page and non-null: the default list is
                    // parsed, and its count replaces any Result count.
                    if (this.allowDefaultResult && this.pageNumber == 1 && reader.peek() != JsonToken.NULL) {
                        this.usingDefaultResult = true;
                        result = parseList(reader, format, feed);
                        break;
                    } else if (result == 0) {
                        this.usingDefaultResult = true;
                    }
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Returns the item count of whichever list was parsed last, or 0.
        return result;
    }

    @Override
    public Parcelable parseItem(@NonNull JsonReader reader, @NonNull SimpleDateFormat format, int position) throws IOException {
        return ResponseParsers.readGroup(reader, format, position, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBoolean(this.allowDefaultResult);
    }

    static {
        CrashLog.getClassName(GroupSearchRequest.class);
    }
    public GroupSearchRequest(@NonNull Parcel parcel) {
        super(parcel);
    }

}
