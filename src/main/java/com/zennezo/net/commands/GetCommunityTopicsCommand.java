/*
 * Pages through the topics of one group and returns each page in a result Bundle. onBuildRequest
 * builds the topics URL from the group's guid and content type, includes archived and hidden
 * topics, and then adds paging. parseFeed pulls the Topics array out of the response and hands it
 * to parseEntries. onReadEntry parses each Topic, and processAuthorRole attaches a role from the
 * group to each topic's author. onFeed stores the page under EXTRA_FEED. The Group is carried in
 * the parcel, so a restored command builds the same request.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;
import com.zennezo.utils.community.UserRoleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunityTopicsCommand extends GetCommunityFeedCommand<Topic> {
    public static final String CLASS_NAME = GetCommunityTopicsCommand.class.getName();

    public static final String EXTRA_FEED = CLASS_NAME.concat("EXTRA_FEED");

    public static final Parcelable.Creator<GetCommunityTopicsCommand> CREATOR =
            new Parcelable.Creator<GetCommunityTopicsCommand>() {
                public GetCommunityTopicsCommand createFromParcel(Parcel in) {
                    return new GetCommunityTopicsCommand(in);
                }

                public GetCommunityTopicsCommand[] newArray(int size) {
                    return new GetCommunityTopicsCommand[size];
                }
            };

    public static FeedPage<Topic> getFeed(Bundle results) {
        return results.getParcelable(EXTRA_FEED);
    }

    /**
     * Must be non-null, because onBuildRequest and processAuthorRole both dereference it.
     */
    public final Group group;

    public GetCommunityTopicsCommand(Account account, Group group, int itemsPerPage, int maxItems) {
        super(account, itemsPerPage, maxItems);
        this.group = group;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder builder = uriBuilder
                .appendEncodedPath("Community/api/v3/public/")
                .appendEncodedPath("groups")
                .appendEncodedPath("uid")
                .appendPath(group.getGuid())
                .appendEncodedPath("topics")
                .appendQueryParameter("groupType",
                        GroupTypeUtils.toAPIType(group.getContentType()))
                .appendQueryParameter("includeArchived", Boolean.TRUE.toString())
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString());
        // Paging parameters come last, after includeArchived and includeHidden.
        setPageParameters(builder);
        String url = builder.build().toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public void onFeed(@NonNull FeedPage<Topic> feed,
                       int statusCode,
                       @NonNull Bundle extras) {
        extras.putParcelable(EXTRA_FEED, feed);
        Status.SUCCESS.setStatus(extras, statusCode);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public Topic onReadEntry(@NonNull JsonReader reader,
                             @NonNull SimpleDateFormat dateParser,
                             int position) throws JSONException, IOException {
        return TopicJsonParser.parse(getContext(), reader, dateParser);
    }

    @Override
    public void processAuthorRole(Topic topic) {
        // Uses this command's one group for every topic in the page.
        UserRoleUtil.addAuthorRole(topic.getAuthor(), group);
    }

    @Override
    public int parseFeed(@NonNull JsonReader reader,
                         @NonNull SimpleDateFormat dateParser,
                         @NonNull FeedPage<Topic> feed) throws IOException, JSONException {
        // Stays 0 when the response has no Topics key. If Topics appears more than once, only the
        // count from the last occurrence is returned.
        int position = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Topics":
                    position = parseEntries(reader, dateParser, feed);
                    break;
                default:
                    // Every other top-level key is skipped whole, so endObject finds the reader at
                    // the end of the object.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return position;
    }

    public GetCommunityTopicsCommand(Parcel in) {
        super(in);
        // Read with Group's class loader, in the order writeToParcel writes: superclass state,
        // then the group.
        group = in.readParcelable(Group.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(group, flags);
    }
}
