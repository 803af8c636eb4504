package app.playlist;

import android.os.Parcel;
import android.os.Parcelable;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of the player's playlist as the player internals keep it: what to play (mediaUrl, or
 * the first of sources), how to show it (title, subtitle, description, imageUrl), its captions
 * (tracks), ads (adSchedule, adTag, imaDaiSettings), DRM (drm), request headers and start position.
 * Immutable: changes go through {@link MediaItemBuilder}. Parcelable, so a playlist survives the
 * player's saved state.
 */
public final class PlaylistItem implements Parcelable {
    public final String id;
    public final String mediaId;
    public final String guid;
    public final String title;
    public final String subtitle;
    public final String description;
    public final String imageUrl;
    public final String mediaUrl;
    /** Caption tracks (CaptionTrack). */
    public final List tracks;
    /** Alternative streams of the same media (MediaTrack), used when mediaUrl is null. */
    public final List sources;
    public final List adSchedule;
    public final String adTag;
    public final Object imaDaiSettings;
    public final Parcelable drm;
    public final Map<String, String> httpHeaders;
    /** Start position in seconds. */
    public final Double position;

    public PlaylistItem(MediaItemBuilder b) {
        this.id = b.id;
        this.mediaId = b.mediaId;
        this.guid = b.guid;
        this.title = b.title;
        this.subtitle = b.subtitle;
        this.description = b.description;
        this.imageUrl = b.imageUrl;
        this.mediaUrl = b.mediaUrl;
        this.tracks = b.tracks;
        this.sources = b.sources;
        this.adSchedule = b.adSchedule;
        this.adTag = b.adTag;
        this.imaDaiSettings = b.imaDaiSettings;
        this.drm = b.drm;
        this.httpHeaders = b.httpHeaders;
        this.position = b.position;
    }

    /** The caption tracks; empty (never null) when the item has none. */
    public List getCaptionTracks() {
        return tracks != null ? tracks : new ArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(mediaId);
        out.writeString(guid);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(description);
        out.writeString(imageUrl);
        out.writeString(mediaUrl);
        out.writeValue(tracks);
        out.writeValue(sources);
        out.writeValue(adSchedule);
        out.writeString(adTag);
        out.writeValue(imaDaiSettings);
        out.writeParcelable(drm, flags);
        out.writeValue(httpHeaders);
        out.writeValue(position);
    }

    public static final Parcelable.Creator<PlaylistItem> CREATOR = new Parcelable.Creator<PlaylistItem>() {
        @Override
        public PlaylistItem createFromParcel(Parcel in) {
            ClassLoader loader = PlaylistItem.class.getClassLoader();
            MediaItemBuilder b = new MediaItemBuilder();
            b.id = in.readString();
            b.mediaId = in.readString();
            b.guid = in.readString();
            b.title = in.readString();
            b.subtitle = in.readString();
            b.description = in.readString();
            b.imageUrl = in.readString();
            b.mediaUrl = in.readString();
            b.tracks = (List) in.readValue(loader);
            b.sources = (List) in.readValue(loader);
            b.adSchedule = (List) in.readValue(loader);
            b.adTag = in.readString();
            b.imaDaiSettings = in.readValue(loader);
            b.drm = in.readParcelable(loader);
            b.httpHeaders = (Map<String, String>) in.readValue(loader);
            b.position = (Double) in.readValue(loader);
            return new PlaylistItem(b);
        }

        @Override
        public PlaylistItem[] newArray(int size) {
            return new PlaylistItem[size];
        }
    };
}
