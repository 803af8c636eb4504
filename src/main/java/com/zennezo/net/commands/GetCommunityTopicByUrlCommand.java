/*
 * Looks up a community topic by its URL: writeRequest builds the getByUrl request, adding
 * authorization only when an account is set, parseEntry hands the response to TopicJsonParser, and
 * putResult stores the Topic in the result bundle, where getTopic reads it back. A null topic
 * yields ERROR and a non-null one SUCCESS, both carrying the given HTTP status.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONException;

import okhttp3.Request;

public class GetCommunityTopicByUrlCommand extends GetCommunityEntryCommand {
    private static final String logTag = GetCommunityTopicByUrlCommand.class.getSimpleName();

    /**
     * Private key shared by putResult and getTopic, so callers read the result through getTopic.
     */
    private static final String entryKey = logTag + ".ENTRY";

    private final String url;

    @Override
    protected final Parcelable parseEntry(JsonReader reader, SimpleDateFormat sdf)
            throws IOException {
        try {
            return TopicJsonParser.parse(getContext(), reader, sdf);
        } catch (JSONException e) {
            // JSONException is wrapped so that parse failures surface through the IOException this
            // override is allowed to throw.
            throw new IOException(e);
        }
    }

    @Override
    protected final void putResult(Parcelable entry, int status, Bundle out) {
        Topic topic = (Topic) entry;
        Status code;
        if (topic != null) {
            out.putParcelable(entryKey, topic);
            code = Status.SUCCESS;
        } else {
            code = Status.ERROR;
        }
        code.setStatus(out, status);
    }

    public GetCommunityTopicByUrlCommand(Account account, String url) {
        super(account);
        this.url = url;
    }

    private GetCommunityTopicByUrlCommand(Parcel in) {
        this(
                (Account) in.readParcelable(Account.class.getClassLoader()),
                in.readString()
        );
    }

    @Override
    protected final void writeRequest(Uri.Builder uriBuilder, Request.Builder requestBuilder) {
        // appendQueryParameter encodes the url value, so characters such as & or ? in it stay
        // inside the parameter.
        Uri uri = uriBuilder.appendEncodedPath("Community/api/v1/topics/getByUrl")
                .appendQueryParameter("url", url)
                .build();
        requestBuilder.url(uri.toString());
        if (account != null) {
            addAuthorization(getContext(), requestBuilder);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only account and url are written, in the order the Parcel constructor reads them.
        dest.writeParcelable(account, flags);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<GetCommunityTopicByUrlCommand> CREATOR =
            new Parcelable.Creator<GetCommunityTopicByUrlCommand>() {
                public GetCommunityTopicByUrlCommand createFromParcel(Parcel in) {
                    return new GetCommunityTopicByUrlCommand(in);
                }

                public GetCommunityTopicByUrlCommand[] newArray(int size) {
                    return new GetCommunityTopicByUrlCommand[size];
                }
            };

    /**
     * Returns null when the bundle holds no topic, such as after an ERROR result.
     */
    public static Topic getTopic(Bundle bundle) {
        return bundle.getParcelable(entryKey);
    }
}
