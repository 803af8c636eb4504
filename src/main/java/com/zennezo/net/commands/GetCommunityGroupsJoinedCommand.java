/*
 * Fetches the groups joined by the account. The JoinedGroups and PrivateGroups arrays of the
 * response object are merged into one FeedPage of Group entries, dropping repeats by guid. The
 * page goes into the result Bundle under EXTRA_FEED for getFeed to read back. The constructor
 * requires a non-null account, and allowSkippedUser returns false.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Request;

import org.json.JSONException;

/**
 * This is an Async Service Command to fetch the community groups joined by the user.
 */
public class GetCommunityGroupsJoinedCommand extends GetCommunityFeedCommand<Group> {
    @SuppressWarnings("hiding")
    public static final String className = GetCommunityGroupsJoinedCommand.class.getName();

    public static final String EXTRA_FEED =  className + "EXTRA_FEED";

    public GetCommunityGroupsJoinedCommand(@NonNull  Account account,
                                           @IntRange(from = 1) int page,
                                           int itemsPerPage) {
        super(account, page, itemsPerPage);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        uriBuilder = uriBuilder.appendEncodedPath("Community/api/v2/groups/user/joined");
        setPageParameters(uriBuilder);
        Uri uriRequest = uriBuilder.build();
        String url = uriRequest.toString();
        //noinspection StringBufferReplaceableByString
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Request [GET]: ").append(url);

        requestBuilder.url(url);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat formatter,
                         @NonNull FeedPage<Group> feedPage)
            throws IOException, JSONException {
        // position runs across both arrays. On page 2 with 20 per page, three joined groups get
        // indices 20 to 22 and the first private group gets 23.
        int position = 0;
        // Guids already added; a group in both arrays is kept only the first time it appears.
        Set<CharSequence> ids = new HashSet<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "JoinedGroups":
                case "PrivateGroups":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        int index = (getPage() - 1) * getItemsPerPage() + position;
                        Group group = onReadEntry(reader, formatter, index);
                        // Null or repeated entries stay out of the page but still advance
                        // position, so the returned count used for completeness counts every
                        // element read.
                        if (group != null && !ids.contains(group.getGuid())) {
                            ids.add(group.getGuid());
                            processAuthorRole(group);
                            feedPage.add(group);
                        }
                        ++position;
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return position;
    }

    @Override
    public Group onReadEntry(@NonNull JsonReader reader,
                             @NonNull SimpleDateFormat formatter,
                             int position)
            throws JSONException, IOException {
        // Uses the readGroup form without a category id.
        return GroupReader.readGroup(
                reader,
                formatter,
                getHtmlCleaner(),
                position);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Group> feed,
                       int responseCode,
                       @NonNull Bundle result) {
        result.putParcelable(EXTRA_FEED, feed);
        Status.SUCCESS.setStatus(result, responseCode);
    }

    @Override
    public boolean allowSkippedUser() {
        // Returns false, where the other feed commands here return true.
        return false;
    }

    public static FeedPage<Group> getFeed(@NonNull Bundle savedInstanceState) {
        return savedInstanceState.getParcelable(EXTRA_FEED);
    }

    /**
     * No extra fields, so only page and size are read from the parcel.
     */
    public GetCommunityGroupsJoinedCommand(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<GetCommunityGroupsJoinedCommand> CREATOR = new Parcelable.Creator<GetCommunityGroupsJoinedCommand>() {
        public GetCommunityGroupsJoinedCommand createFromParcel(Parcel source) {
            return new GetCommunityGroupsJoinedCommand(source);
        }

        public GetCommunityGroupsJoinedCommand[] newArray(int size) {
            return new GetCommunityGroupsJoinedCommand[size];
        }
    };
}
