/*
 * Pages through topics whose titles resemble a given title, using the paging and list parsing of
 * BaseSearchRequest. buildUrl adds the title and paging parameters, parseResponse reads only the
 * "Topics" array through parseList, and parseItem turns each element into a topic with the default
 * field parser. The title is kept in its own field and parceled after the superclass fields.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.feed.model.FeedPage;
import app.feed.model.Topic2;
import app.log.CrashLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Objects;
import okhttp3.Request;

public final class SimilarTopicsCommand extends BaseSearchRequest {

    public final String title;

    public SimilarTopicsCommand(Account account, String title, int offset, int limit) {
        super(account, title, offset, limit);
        this.title = title;
    }

    public SimilarTopicsCommand(Parcel parcel) {
        super(parcel);
        this.title = parcel.readString();
    }

    @Override
    public final void buildUrl(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) {
        uriBuilder.appendEncodedPath("Community/api/v2/topics/similar");
        // The same title is also passed to the superclass as its query, while this field is what
        // goes into the URL.
        uriBuilder.appendQueryParameter("title", this.title);
        appendPagingParams(uriBuilder);
        requestBuilder.url(uriBuilder.build().toString());
    }

    @Override
    public final boolean isArchivable() {
        return true;
    }

    @Override
    public final Class<?> getResponseClass() {
        return Topic2.class;
    }

    @Override
    public final int parseResponse(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat,
                                   @NonNull FeedPage data) throws IOException {
        reader.beginObject();
        // Stays 0 when the reply has no "Topics" key; otherwise it is the value that parseList
        // returns.
        int total = 0;
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("Topics".equals(key)) {
                total = parseList(reader, dateFormat, data);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return total;
    }

    @Override
    public final Parcelable parseItem(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat, int flags) throws IOException {
        // Each element is read as a topic with no extra field handling, and the flags argument is
        // not used.
        return ResponseParsers.readTopic(reader, dateFormat, FieldParser.DEFAULT_PARSER);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must follow super.writeToParcel, because the Parcel constructor reads the superclass
        // fields first and then the title.
        dest.writeString(this.title);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SimilarTopicsCommand that = (SimilarTopicsCommand) o;
        return Objects.equals(title, that.title);
    }

    @Override
    public final int hashCode() {
        // Combines the superclass hash with title, matching the fields compared in equals.
        return Objects.hash(super.hashCode(), title);
    }

    public static final Parcelable.Creator<SimilarTopicsCommand> CREATOR;

    static {
        CrashLog.getClassName(SimilarTopicsCommand.class);
        CREATOR = new TypedParcelCreator(5);
    }
}
