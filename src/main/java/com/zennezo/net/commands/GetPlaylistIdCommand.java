/*
 * Fetches a content document through the article command and extracts playlist data plus a
 * tracking flag from it. onProcessHttpResponse walks Content, then Content, ParsedContent, Hero
 * and Playlist with nested JsonReader loops, handing the innermost read to
 * ContentParser.readPlaylistData. It reads ContentIdentifiers into a TrackingConfig along the way.
 * When playlist data was found, it is stored under EXTRA_PLAYLIST_DATA with a tracking flag and a
 * success status; otherwise the status is an error with code 400. getPlaylistData and
 * isTrackingAllowed read the results back and supply defaults when keys are missing.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.articles.TrackingConfig;
import com.zennezo.net.Status;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.IOUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetPlaylistIdCommand extends GetArticleCommand {
    public static final String CLASS_NAME = GetPlaylistIdCommand.class.getName();

    /**
     * Key for the String array stored on success and read by getPlaylistData.
     */
    public static final String EXTRA_PLAYLIST_DATA = CLASS_NAME + ".PLAYLIST_DATA";

    public static final Parcelable.Creator<GetPlaylistIdCommand> CREATOR = new Parcelable.Creator<GetPlaylistIdCommand>() {

        @Override
        public GetPlaylistIdCommand createFromParcel(
                @NonNull Parcel source) {
            return new GetPlaylistIdCommand(source);
        }

        @Override
        public GetPlaylistIdCommand[] newArray(
                int size) {
            return new GetPlaylistIdCommand[size];
        }

    };

    /**
     * The url is handed to the article base unchanged.
     */
    public GetPlaylistIdCommand(@Nullable Account account,
            @NonNull String url) {
        super(account, url);
    }

    @NonNull
    public static String[] getPlaylistData(@NonNull Bundle result) {
        // Without the key this returns new String[2], two null elements, so the method never
        // returns null.
        String[] playlistData = result.getStringArray(EXTRA_PLAYLIST_DATA);
        return playlistData == null ? new String[2] : playlistData;
    }

    public static boolean isTrackingAllowed(@NonNull Bundle result) {
        // Defaults to true when the flag is absent, e.g. after an error status where it was never
        // written.
        return result.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
    }

    @Override
    public boolean isOnline(@NonNull Context context) {
        // We can retrieve data from cache if network is not accessible
        return true;
    }

    @Override
    @NonNull
    public GetArticleCommand onNewInstance(@NonNull String url) {
        // Rebuilds this type with the same account, so a command created for another url still
        // parses the playlist.
        return new GetPlaylistIdCommand(getAccount(), url);
    }

    @Override
    public void onProcessHttpResponse(int realOffset, @NonNull Response response,
            @NonNull ResponseBody body, @NonNull Bundle result)
            throws JSONException,
            IOException {
        // Filled only if a ContentIdentifiers member appears; otherwise its default content ids
        // feed the tracking decision.
        TrackingConfig trackingConfig = new TrackingConfig();
        JsonReader reader = null;
        // Stays null unless the whole Content, Content, ParsedContent, Hero, Playlist chain is
        // present; that null decides between success and the 400 error below.
        String[] playlistData = null;
        try {
            reader = JSONServiceCommand.getJsonReader(body);
            reader.beginObject();
            while (reader.hasNext()) {
                String member = reader.nextName();
                switch (member) {
                case "Content":
                    // A null Content value is skipped rather than opened, because beginObject
                    // throws on a NULL token.
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            member = reader.nextName();
                            switch (member) {
                            case "Content":
                                if (reader.peek() != JsonToken.NULL) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        member = reader.nextName();
                                        switch (member) {
                                        case "ParsedContent":
                                            // If ParsedContent occurs more than once the last one
                                            // wins, and a later null ParsedContent resets
                                            // playlistData to null.
                                            playlistData = readParsedContent(reader);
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
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "ContentIdentifiers":
                    // Member order does not matter, because ContentIdentifiers and Content are
                    // only combined after endObject.
                    ContentParser.readContentIdentifiers(reader, trackingConfig);
                    break;
                default:
                    reader.skipValue();
                    break;
                }
            }
            // The bundle is written only after the whole object has been consumed, so a failure
            // midway leaves no partial playlist data.
            reader.endObject();
            if (playlistData != null) {
                result.putStringArray(EXTRA_PLAYLIST_DATA, playlistData);
                final boolean trackingAllowed =
                        EntryUtils.isTrackingAllowed(trackingConfig.getContentIds());
                result.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED,
                        trackingAllowed);
                Status.SUCCESS.setStatus(result, realOffset);
            } else {
                // A readable response without playlist data gets 400, distinct from the 500 used
                // for parse failures below.
                Status.ERROR.setStatus(result, 400);
            }
        } catch (IllegalStateException | AssertionError e) {
            logException("Exception while parsing weekly content", e);
            Status.ERROR.setStatus(result, 500);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Returns null both when the value is JSON null and when the object has no Hero member.
     */
    public final String[] readParsedContent(JsonReader reader) throws IOException {
        String[] playlistData = null;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String member = reader.nextName();
                switch (member) {
                case "Hero":
                    playlistData = readPlaylist(reader);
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
        return playlistData;
    }

    /**
     * Unlike readParsedContent, this expects a non-null object: a null Hero makes beginObject
     * throw IllegalStateException, which onProcessHttpResponse turns into a 500 error.
     */
    public final String[] readPlaylist(JsonReader reader) throws IOException {
        String[] playlistData = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String member = reader.nextName();
            switch (member) {
            case "Playlist":
                playlistData = ContentParser.readPlaylistData(reader);
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();
        return playlistData;
    }

    /**
     * No fields of its own; only base state is read.
     */
    public GetPlaylistIdCommand(@NonNull Parcel in) {
        super(in);
    }
}
