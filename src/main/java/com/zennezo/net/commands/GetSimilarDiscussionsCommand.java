/*
 * Requests community topics whose titles resemble a given title, one page at a time, and collects
 * them into a FeedPage of Topic entries. onBuildRequest adds the similar-topics path and the title
 * as a query parameter, then lets the base class's setPageParameters add paging. parseFeed walks
 * the response object and passes only the "Topics" value to parseEntries, which calls onReadEntry
 * for each element. The title goes to the superclass constructor and is also kept here, where
 * equality, hashing, the request and the parcel read it.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetSimilarDiscussionsCommand extends SearchBaseCommand<Topic> {

    public static final String TAG = Log.buildLogTag(GetSimilarDiscussionsCommand.class);

    /**
     * This copy is the one that equals, hashCode, the query parameter and the parcel use, separate
     * from whatever the superclass keeps.
     */
    public final String title;

    public GetSimilarDiscussionsCommand(@Nullable Account account, @NonNull String title, int pageNumber, int pageSize) {
        super(account, title, pageNumber, pageSize);
        this.title = title;
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state is compared first, so the title only decides equality once that already
        // matches.
        if (!super.equals(o)) return false;

        GetSimilarDiscussionsCommand that = (GetSimilarDiscussionsCommand) o;

        // The comparison tolerates null, because the Parcel constructor can produce a null title
        // from readString even though the public constructor marks it @NonNull.
        return title != null ? title.equals(that.title) : that.title == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null title adds 0, which keeps hashCode consistent with the null handling in equals.
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // appendQueryParameter encodes the title, so spaces or '&' in it do not break the query
        // string.
        Uri.Builder b = uriBuilder.appendEncodedPath("Community/api/v2/topics/similar")
                .appendQueryParameter("title", title);
        // Paging parameters are added after the title, on the same builder.
        setPageParameters(b);
        String urlString = b.build().toString();
        new StringBuilder().append("Request [GET]: ").append(urlString);
        requestBuilder.url(urlString);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat,
                            @NonNull FeedPage<Topic> feedPage)
            throws IOException, JSONException {
        reader.beginObject();
        // Stays 0 when the response has no "Topics" member, so such an object reports zero entries
        // instead of failing.
        int count = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Topics":
                    // If "Topics" appears twice, the count from the last occurrence is the one
                    // returned.
                    count = parseEntries(reader, dateFormat, feedPage);
                    break;

                default:
                    // Skipping unknown members keeps the reader in step with the stream when the
                    // server adds fields.
                    reader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace so the reader is left after the object.
        reader.endObject();
        return count;
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat, int position) throws JSONException, IOException {
        // The position argument is not used; every element is parsed the same way with the
        // command's context.
        return TopicJsonParser.parse(getContext(), reader, dateFormat);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, so the Parcel constructor must read it in that same
        // order.
        dest.writeString(this.title);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GetSimilarDiscussionsCommand> CREATOR =
            new Parcelable.Creator<GetSimilarDiscussionsCommand>() {

                @Override
                public GetSimilarDiscussionsCommand createFromParcel(Parcel source) {
                    return new GetSimilarDiscussionsCommand(source);
                }

                @Override
                public GetSimilarDiscussionsCommand[] newArray(int size) {
                    return new GetSimilarDiscussionsCommand[size];
                }
            };

    public GetSimilarDiscussionsCommand(Parcel p) {
        super(p);
        // Read only after super(p) has consumed the base-class fields, mirroring writeToParcel.
        this.title = p.readString();
    }
}
