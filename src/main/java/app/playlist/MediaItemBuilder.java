package app.playlist;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * The mutable form of a {@link PlaylistItem}: callers set the fields they know (a feed parser one
 * element at a time, a player resetting the start position or ad schedule of a copy), then build
 * with {@code new PlaylistItem(builder)}.
 */
public final class MediaItemBuilder {
    public String id;
    public String mediaId;
    public String guid;
    public String title;
    public String subtitle;
    public String description;
    public String imageUrl;
    public String mediaUrl;
    public List tracks;
    public List sources;
    public List adSchedule;
    public String adTag;
    public Object imaDaiSettings;
    public Parcelable drm;
    public Map<String, String> httpHeaders;
    public Double position = 0.0;

    public MediaItemBuilder() {
    }

    /** A copy of item's fields, to change some and build a new item. */
    public MediaItemBuilder(PlaylistItem item) {
        this.id = item.id;
        this.mediaId = item.mediaId;
        this.guid = item.guid;
        this.title = item.title;
        this.subtitle = item.subtitle;
        this.description = item.description;
        this.imageUrl = item.imageUrl;
        this.mediaUrl = item.mediaUrl;
        this.tracks = item.tracks;
        this.sources = item.sources;
        this.adSchedule = item.adSchedule;
        this.adTag = item.adTag;
        this.imaDaiSettings = item.imaDaiSettings;
        this.drm = item.drm;
        this.httpHeaders = item.httpHeaders;
        this.position = item.position;
    }

    public PlaylistItem build() {
        return new PlaylistItem(this);
    }
}
