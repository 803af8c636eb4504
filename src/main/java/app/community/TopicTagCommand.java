/*
 * Posts a tag change for one topic. buildUrl appends the topic's tag path, a fixed tagId of 3 and
 * a tag flag of true or false, then sends an empty JSON body. Any response that reaches
 * processJsonResponse is recorded as success with its status code. The topic id and flag are
 * written to and read from the parcel after the superclass state.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adds or removes a tag on a community topic.
 */
public final class TopicTagCommand extends AccountCommand {

    static {
        CrashLog.getClassName(TopicTagCommand.class);
    }

    @Override
    public final void processJsonResponse(
            int statusCode, Response request, ResponseBody response, Bundle result) {
        ResultStatus.SUCCESS.writeToBundle(statusCode, result);
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // topicId is concatenated into an encoded path, so it goes in as given, without the
        // escaping that appendPath would apply.
        builder.appendEncodedPath("Community/api/v2/topics/id/" + topicId + "/tag");

        builder.appendQueryParameter("tagId", "3");

        // Boolean.toString gives the literal "true" or "false", so tagged=false yields tag=false
        // and the same endpoint handles removal.
        builder.appendQueryParameter("tag", Boolean.toString(tagged));
        String url = builder.toString();

        requestBuilder.url(url);

        // The request carries no payload; everything the server needs is in the path and query.
        requestBuilder.post(
                RequestBody.create(new byte[0], JsonCommand.JSON_TYPE));
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    // Packable
    /////////////////////////////////////////////////////////

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(topicId);
        // writeBoolean stores an int of 1 or 0, which is why the Parcel constructor reads it back
        // with readInt and a non-zero test.
        dest.writeBoolean(tagged);
    }

    public static final Parcelable.Creator<TopicTagCommand> CREATOR =
            new CommandParcelCreator2<>(9);

    public TopicTagCommand(Account account, String topicId, boolean tagged) {
        super(account);
        this.topicId = topicId;
        this.tagged = tagged;
    }

    public TopicTagCommand(Parcel in) {
        super(in);
        this.topicId = in.readString();
        this.tagged = in.readInt() != 0;
    }

    public final String topicId;
    public final boolean tagged;
}
