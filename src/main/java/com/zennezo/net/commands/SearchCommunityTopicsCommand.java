/*
 * Searches the topics inside one community group, adding the group id and type to the shared
 * search parameters. The response is read directly as a list of entries, each turned into a Topic
 * by the JSON topic parser, and each topic author gets a role based on the same group. The group
 * is parcelled after the base fields.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Topic;
import com.zennezo.utils.community.UserRoleUtil;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class SearchCommunityTopicsCommand extends SearchBaseCommand<Topic> {

    public static final Parcelable.Creator<SearchCommunityTopicsCommand> CREATOR =
            new Parcelable.Creator<SearchCommunityTopicsCommand>() {
                @Override
                public SearchCommunityTopicsCommand createFromParcel(Parcel source) {
                    return new SearchCommunityTopicsCommand(source);
                }

                @Override
                public SearchCommunityTopicsCommand[] newArray(int size) {
                    return new SearchCommunityTopicsCommand[size];
                }
            };

    public static final String TAG6 = Log.buildLogTag(SearchCommunityTopicsCommand.class);

    public final Group group;

    public SearchCommunityTopicsCommand(
            @SuppressWarnings("NullableProblems") @Nullable Account account,
            @NonNull Group group,
            @NonNull String query,
            @IntRange(from = 1) int page,
            int itemsPerPage) {
        super(account, query, page, itemsPerPage);
        this.group = group;
    }

    @SuppressWarnings("unused")
    public SearchCommunityTopicsCommand(Parcel in) {
        super(in);
        group = in.readParcelable(Group.class.getClassLoader());
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uri, @NonNull Request.Builder request)
            throws JSONException {

        uri = uri.appendEncodedPath("Community/api/v1/topics/search");
        // Both the group id and the groupType come from the group, and they precede q and the page
        // parameters. Example: .../topics/search?groupId=<guid>&groupType=<type>&q=<query>
        // followed by the page parameters.
        uri.appendQueryParameter("groupId", group.getGuid());
        uri.appendQueryParameter("groupType", GroupTypeUtils.toAPIType(group.getContentType()));
        setRequestParameters(uri);

        String url = uri.build().toString();

        new StringBuilder().append("Request [GET]: ").append(url);
        request.url(url);
    }

    @Override
    public int parseFeed(
            @NonNull JsonReader reader,
            @NonNull SimpleDateFormat dateFormat,
            @NonNull FeedPage<Topic> out) throws IOException, JSONException {
        // No wrapper object is expected, so the default flag and corrected query stay as cleared
        // by the base class.
        return parseEntries(reader, dateFormat, out);
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormat, int which)
            throws JSONException, IOException {
        // Unlike the other entry readers here, this one takes the command's context; the name
        // handler passed is ReaderNameHandler.EMPTY.
        return TopicJsonParser.readTopic(
                getContext(),
                reader,
                dateFormat,
                ReaderNameHandler.EMPTY
        );
    }

    /**
     * Roles are computed against the searched group for every topic author.
     */
    @Override
    public void processAuthorRole(@NonNull Topic topic) {
        UserRoleUtil.addAuthorRole(
                topic.getAuthor(),
                group
        );
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back after super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(group, flags);
    }

}
