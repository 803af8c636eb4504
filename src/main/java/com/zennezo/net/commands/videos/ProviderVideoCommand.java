package com.zennezo.net.commands.videos;

import android.os.Bundle;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.Subtitle;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

import app.ads2.KeyValue;
import app.ads2.VideoEntry;

import java.net.HttpURLConnection;

/**
 * A command for one provider's video or playlist (VideoCommandFactory): the id, the content the
 * request is made for and whether the resulting entries may be tracked. Its entries are the feed's
 * video entries.
 */
public abstract class ProviderVideoCommand extends ServiceCommand {

    @NonNull
    public final String id;
    @Nullable
    public final String contentUri;
    public final boolean trackingAllowed;

    public ProviderVideoCommand(@NonNull String id, @Nullable String contentUri, boolean trackingAllowed) {
        this.id = id;
        this.contentUri = contentUri;
        this.trackingAllowed = trackingAllowed;
    }

    /**
     * Reads in writeToParcel's order: id, content URI, tracking flag.
     */
    public ProviderVideoCommand(@NonNull Parcel in) {
        this(in.readString(), in.readString(), ParcelCompat.readBoolean(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(contentUri);
        ParcelCompat.writeBoolean(dest, trackingAllowed);
    }

    /**
     * The feed's entry for a JW player video read by the player's commands (videos package): its
     * captions as subtitles (a caption's key is its label, its value the file), the media id as
     * guid and the video's address as link.
     */
    @NonNull
    public final PregnancyFeed.VideoEntry toEntry(@NonNull VideoEntry video) {
        return toEntry(video, trackingAllowed);
    }

    /** The same for a video read elsewhere (a feed's video carousel), with its tracking flag. */
    @NonNull
    public static PregnancyFeed.VideoEntry toEntry(@NonNull VideoEntry video, boolean trackingAllowed) {
        Subtitle[] subtitles = new Subtitle[video.extras.length];
        for (int i = 0; i < subtitles.length; i++) {
            KeyValue caption = video.extras[i];
            subtitles[i] = new Subtitle(caption.value, caption.key);
        }
        return (PregnancyFeed.VideoEntry) new PregnancyFeed.VideoEntry(ContentType.VIDEO_JW)
                .setSubtitles(subtitles)
                .setDuration(video.duration)
                .setVideoName(video.videoName)
                .setVideoContentUri(video.contentUri)
                .setVideoContentType(video.contentType2)
                .setGuid(video.url)
                .setTitle(video.title)
                .setDescription(video.description)
                .setCoverImageUrl(video.imageUrl)
                .setLink(video.linkUrl)
                .setTrackingAllowed(trackingAllowed);
    }

    /**
     * The answer for a provider whose videos the app does not play (only the JW player's play,
     * ZenneZoConfig.Video): an error naming the provider.
     */
    @NonNull
    public static Bundle unsupported(@NonNull String provider) {
        Bundle result = new Bundle();
        Status.ERROR.setStatus(result, HttpURLConnection.HTTP_NOT_IMPLEMENTED);
        Status.setMessage(result, "Unsupported video provider: " + provider);
        return result;
    }
}
