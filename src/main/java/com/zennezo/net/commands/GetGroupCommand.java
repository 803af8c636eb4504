/*
 * Fetches a single community group by id and delivers it as a one-entry feed page in the result
 * bundle. onBuildRequest appends the group id to the groups path. The inherited feed handling then
 * calls parseFeed, which reads one group through onReadEntry. onFeed stores the page under
 * EXTRA_FEED with a success status, and callers read it back with getFeed. The group id travels
 * with the command through the parcel, written after the base state.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetGroupCommand extends GetCommunityFeedCommand<Group> {
    public static final String CLASS_NAME = GetGroupCommand.class.getName();
    /**
     * Key under which onFeed stores the page and getFeed reads it back; the class-name prefix
     * keeps it apart from other commands' extras.
     */
    public static final String EXTRA_FEED = CLASS_NAME + ".EXTRA_FEED";

    public static final Parcelable.Creator<GetGroupCommand> CREATOR = new Parcelable.Creator<GetGroupCommand>() {

        @Override
        public GetGroupCommand createFromParcel(Parcel source) {
            return new GetGroupCommand(source);
        }

        @Override
        public GetGroupCommand[] newArray(int size) {
            return new GetGroupCommand[size];
        }
    };

    /**
     * Id of the group to fetch, appended as a single path segment in onBuildRequest.
     */
    public final String groupId;

    /**
     * The account may be null here, and allowSkippedUser returns true; the 1 and 0 are passed to
     * the feed base unchanged.
     */
    public GetGroupCommand(@Nullable Account account,
            @NonNull String groupId) {
        super(account, 1, 0);
        this.groupId = groupId;
    }

    /**
     * Reads in the same order writeToParcel writes: base state first, then groupId.
     */
    public GetGroupCommand(Parcel in) {
        super(in);
        this.groupId = in.readString();
    }

    /**
     * Returns null when the bundle holds no page under EXTRA_FEED, since onFeed is the only place
     * here that puts it.
     */
    public static FeedPage<Group> getFeed(@NonNull Bundle result) {
        return result.getParcelable(EXTRA_FEED);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
            @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // appendEncodedPath adds the fixed prefix as-is, while appendPath percent-encodes groupId,
        // e.g. an id "a/b" becomes ".../groups/id/a%2Fb" instead of two segments.
        uriBuilder.appendEncodedPath("Community/api/v1/groups/id").appendPath(groupId);
        String url = uriBuilder.build().toString();
        requestBuilder.url(url);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Group> feed, int realOffset, @NonNull Bundle result) {
        result.putParcelable(EXTRA_FEED, feed);
        // The status records realOffset as its code.
        Status.SUCCESS.setStatus(result, realOffset);
    }

    @Override
    public int parseFeed(
            @NonNull JsonReader feedReader,
            @NonNull SimpleDateFormat dateFormat,
            @NonNull FeedPage<Group> feedPage) throws IOException, JSONException {
        // The returned count tells the caller how many entries the page gained: 0 when no group
        // was produced, 1 after adding it; 0 is passed as adviceId.
        Group group = onReadEntry(feedReader, dateFormat, 0);
        if (group == null) {
            return 0;
        }
        feedPage.add(group);
        return 1;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Base state must be written first because the Parcel constructor reads it first.
        super.writeToParcel(out, flags);
        out.writeString(groupId);
    }

    @Nullable
    @Override
    public Group onReadEntry(
            @NonNull JsonReader reader,
            @NonNull SimpleDateFormat dateFormat,
            int adviceId) throws JSONException, IOException {
        // The trailing null is passed straight through to GroupReader.
        return GroupReader.readGroup(reader, dateFormat, getHtmlCleaner(),
                adviceId,
                null);
    }
}
