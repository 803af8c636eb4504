/*
 * Requests the community deeplink endpoint for one URL and turns the video context in its JSON
 * response into a Videos entry with tracking settings. onBuildRequest sets the GET URL on the
 * request, and parseEntry walks the response to collect videos and tracking data. onEntry stores
 * the result in the result Bundle under entryKey, where getVideos reads it back. The command is
 * Parcelable: it writes the url after the superclass state and reads it back in the same order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.TrackingConfig;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.community.Videos;
import com.zennezo.net.Status;
import com.zennezo.utils.EntryUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class GetCommunityVideosByUrlCommand extends GetCommunityEntryCommand<Videos> {

    public static final String className = GetCommunityVideosByUrlCommand.class.getName();

    /**
     * Bundle key under which onEntry stores the parsed Videos and getVideos reads them.
     */
    public static final String entryKey = className + ".ENTRY";

    public static final Parcelable.Creator<GetCommunityVideosByUrlCommand> CREATOR
            = new Parcelable.Creator<GetCommunityVideosByUrlCommand>() {
        public GetCommunityVideosByUrlCommand createFromParcel(Parcel in) {
            return new GetCommunityVideosByUrlCommand(in);
        }

        public GetCommunityVideosByUrlCommand[] newArray(int size) {
            return new GetCommunityVideosByUrlCommand[size];
        }
    };

    /**
     * Page URL to resolve; it is sent as the url query parameter and carried through parceling.
     */
    public final String url;

    public GetCommunityVideosByUrlCommand(@Nullable Account account, @NonNull String url) {
        super(account);
        this.url = url;
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder request) throws JSONException {
        StringBuilder logStr = new StringBuilder();
        String httpMethod = "GET";
        // Uri.Builder percent-encodes each query parameter value, so a full page URL with its own
        // query string is sent as a single url value. The three include flags are sent as the
        // string "true".
        String urlString = builder
                .appendEncodedPath("Community/api/v3/public/deeplink")
                .appendQueryParameter("url", url)
                .appendQueryParameter("includeArchived", Boolean.TRUE.toString())
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString())
                .appendQueryParameter("includeVideo", Boolean.TRUE.toString())
                .appendQueryParameter("videoProvider", "jwplayer")
                .build().toString();

        logStr.append("Request [")
                .append(httpMethod)
                .append("]: ")
                .append(urlString);

        request.url(urlString);
    }

    @Override
    public Videos parseEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat df) throws IOException, JSONException {
        // Only the Result.VideoContext branch of the response is read. Every other key at each
        // level is consumed with skipValue so the reader stays aligned with the JSON structure.
        List<Video> videos = new LinkedList<>();
        TrackingConfig trackingConfig = new TrackingConfig();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Result":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "VideoContext":
                                // A null VideoContext is consumed with skipValue. That leaves the
                                // list empty and the tracking config at its defaults, and the
                                // method still returns a non-null Videos.
                                if (reader.peek() != JsonToken.NULL) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "Subcategory":
                                                // Category, Subcategory and ContentIdentifiers all
                                                // fill the same TrackingConfig; the content
                                                // identifiers gathered here decide tracking after
                                                // the loop.
                                                ContentParser.readSubcategory(reader, trackingConfig);
                                                break;
                                            case "Category":
                                                ContentParser.readCategory(reader, trackingConfig);
                                                break;
                                            case "ContentIdentifiers":
                                                ContentParser.readContentIdentifiers(reader, trackingConfig);
                                                break;
                                            case "Videos":
                                                if (videos.isEmpty()) {
                                                    ContentParser.readVideos(reader, videos);
                                                }
                                                break;
                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                } else {
                                    reader.skipValue();
                                }
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;

                default:
                    reader.skipValue();

            }
        }
        reader.endObject();
        // The content-level decision caps each video. A video stays trackable only if its own flag
        // and this one are both true, so a video marked true under content that disallows tracking
        // ends up false.
        boolean trackingAllowed = EntryUtils.isTrackingAllowed(trackingConfig.getContentIds());
        trackingConfig.setTrackingAllowed(trackingAllowed);
        for (Video video : videos) {
            video.setTrackingAllowed(video.isTrackingAllowed() && trackingAllowed);
        }
        // The list is copied into an array. With no videos found this is an empty array, not null.
        return new Videos(videos.toArray(new Video[videos.size()]), trackingConfig);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    @Override
    public Videos onReadEntry(@NonNull JsonReader reader, @NonNull SimpleDateFormat df) throws JSONException, IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onEntry(@Nullable Videos entry, int requestId, @NonNull Bundle result) {
        // A null entry stores nothing under entryKey and marks the result as an error, so
        // getVideos then returns null.
        if (entry != null) {
            result.putParcelable(entryKey, entry);
            Status.SUCCESS.setStatus(result, requestId);
        } else {
            Status.ERROR.setStatus(result, 500);
        }
    }

    /**
     * Must read fields in the same order writeToParcel writes them: superclass state first, then
     * url.
     */
    public GetCommunityVideosByUrlCommand(Parcel in) {
        super(in);
        url = in.readString();
    }


    @Nullable
    public static Videos getVideos(@NonNull Bundle b) {
        return b.getParcelable(entryKey);
    }
}
