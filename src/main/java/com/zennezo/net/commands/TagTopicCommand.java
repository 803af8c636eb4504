/*
 * Sets or clears a tag on a community topic by POSTing to the topic's tag endpoint. The topic id
 * goes into the path, and the fixed tag id and the tagged flag go in the query string. Any
 * response that reaches onProcessHttpResponse is reported as SUCCESS with its HTTP status. The
 * topic id and the flag are the command's only state and travel through the parcel after the
 * superclass data.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Topic tag service API
 */
@SuppressWarnings("ALL")
public class TagTopicCommand extends CommunityJSONServiceCommand {
    public static final String LOG_TAG = Log.buildLogTag(TagTopicCommand.class);

    /**
     * true sends tag=true and false sends tag=false, so one command class both applies and removes
     * the tag.
     */
    public final boolean tagged;

    @NonNull
    public final String topicId;

    public TagTopicCommand(@NonNull Account a, @NonNull String topicId, boolean tagged) {
        super(a);
        this.topicId = topicId;
        this.tagged = tagged;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        builder.appendEncodedPath("Community/api/v2/topics/id/" + topicId + "/tag");
        // The tag id is a fixed value sent on every request.
        builder.appendQueryParameter("tagId", "3");
        builder.appendQueryParameter("tag", Boolean.toString(tagged));
        String url = builder.toString();
        requestBuilder.url(url);
        // OkHttp's post requires a body, so an empty body labelled as JSON is sent.
        requestBuilder.post(RequestBody.create(new byte[0], JSONServiceCommand.MEDIA_TYPE_JSON));

    }


    @Override
    public void onProcessHttpResponse(int httpStatus,
                                      @NonNull Response r,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle result) throws JSONException, IOException {
        // Only the HTTP status is recorded; the response body is not read.
        Status.SUCCESS.setStatus(result, httpStatus);
    }

    @Override
    public boolean allowSkippedUser() {
        // Returns false, whereas the discussion search command returns true.
        return false;
    }

    // Implementation of Parcelable

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Fields are written as topicId, then tagged; the Parcel constructor reads them in that
        // same order after super(p).
        dest.writeString(this.topicId);
        ParcelCompat.writeBoolean(dest, this.tagged);
    }

    public TagTopicCommand(Parcel p) {
        super(p);
        this.topicId = p.readString();
        this.tagged = ParcelCompat.readBoolean(p);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TagTopicCommand> CREATOR =
            new Parcelable.Creator<TagTopicCommand>() {
                @Override
                public TagTopicCommand createFromParcel(Parcel parcel) {
                    return new TagTopicCommand(parcel);
                }

                @Override
                public TagTopicCommand[] newArray(int size) {
                    return new TagTopicCommand[size];
                }
            };
}
