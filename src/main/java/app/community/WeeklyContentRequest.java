/*
 * Loads weekly content and extracts its hero playlist from a streamed JSON response.
 * processJsonResponse walks Content, then the nested Content, then ParsedContent, and hands that
 * value to readHeroPlaylist, while ContentIdentifiers fill an ArticleSection. If a playlist was
 * found, the bundle gets the playlist array, a tracking flag derived from the section items and a
 * success status; otherwise it gets an error status. createForUrl lets the base loader make
 * another request of this type for a different URL.
 */
package app.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import com.zennezo.utils.CommonUtils;
import content.articles.ArticleSection;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class WeeklyContentRequest extends NativeArticleLoader {

    /**
     * Bundle key for the playlist array, built from the fully qualified class name plus a suffix.
     */
    public static final String PLAYLIST_DATA_EXTRA = WeeklyContentRequest.class.getName() + ".PLAYLIST_DATA";

    public static final Parcelable.Creator<WeeklyContentRequest> CREATOR = new ParcelCreator(29);

    public WeeklyContentRequest(String url) {
        super(url);
    }

    public WeeklyContentRequest(Parcel in) {
        super(in);
    }

    @Override
    public final boolean isOnline(Context context) {
        // Always reports online, regardless of the context.
        return true;
    }

    @Override
    public final void processJsonResponse(int status, Response request, ResponseBody response, Bundle data) throws IOException {
        Response prevRequest = request.priorResponse();
        ResponseBody prevResponse = prevRequest == null ? null : prevRequest.body();

        String[] playlist = null;

        ArticleSection articleSection = new ArticleSection();
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "Content":
                        // A null Content value is skipped rather than opened, leaving playlist
                        // unchanged.
                        if (reader.peek() != JsonToken.NULL) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                name = reader.nextName();
                                switch (name) {
                                    case "Content":
                                        if (reader.peek() != JsonToken.NULL) {
                                            reader.beginObject();
                                            while (reader.hasNext()) {
                                                name = reader.nextName();
                                                switch (name) {
                                                    case "ParsedContent":
                                                        // If ParsedContent appears more than once, the last
                                                        // one wins, and a later one without a Hero playlist
                                                        // resets playlist to null.
                                                        playlist = readHeroPlaylist(reader);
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
                        // Identifiers may come before or after Content, because the tracking flag
                        // is derived only after the whole object has been read.
                        ContentJsonParser.readValues(reader, articleSection);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // A missing playlist counts as a bad request even when identifiers were read; for
            // example, a Hero object without a Playlist key ends here with status 400.
            if (playlist != null) {
                data.putStringArray(PLAYLIST_DATA_EXTRA, playlist);
                // put computed value
                boolean isTrackingAllowed = CommonUtils.isTrackingAllowed(articleSection.items);
                data.putBoolean(IntentActions.EXTRA_TRACKING_ALLOWED, isTrackingAllowed);
                ResultStatus.SUCCESS.writeToBundle(status, data);
            } else {
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_BAD_REQUEST, data);
            }
        } catch (IllegalStateException | AssertionError e) {
            logFailure("Exception while parsing weekly content", e);
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, data);
        } finally {
            // Runs on every path, including when an IOException propagates.
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Returns the Playlist of the last Hero entry in the object, or null when the value is JSON
     * null, has no Hero key, or its last Hero lacks a Playlist. For an object whose Hero holds a
     * Playlist array, it returns whatever readPlaylist produced; other keys are skipped.
     */
    public static String[] readHeroPlaylist(JsonReader in) throws IOException {
        String[] playlist = null;
        if (in.peek() != JsonToken.NULL) {
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "Hero":
                        // parse only Hero playlist
                        in.beginObject();
                        // Reset for each Hero, so an earlier Hero's playlist is not kept when a
                        // later one lacks one.
                        playlist = null;
                        while (in.hasNext()) {
                            name = in.nextName();
                            switch (name) {
                                case "Playlist":
                                    playlist = ContentJsonParser.readPlaylist(in);
                                    break;
                                default:
                                    in.skipValue();
                                    break;
                            }
                        }
                        in.endObject();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        } else {
            in.skipValue();
        }
        return playlist;
    }

    @Override
    public final NativeArticleLoader createForUrl(String url) {
        return new WeeklyContentRequest(url);
    }
}
