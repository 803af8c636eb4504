// Stand-in for the JW Player SDK's playlist item (com.jwplayer; the SDK is not served): what one entry of
// the player's playlist plays, built by the app with its builder.
package com.jwplayer.pub.api.media.playlists;

import com.jwplayer.pub.api.media.ads.AdBreak;
import com.jwplayer.pub.api.media.captions.Caption;

import java.util.List;

public final class PlaylistItem {

    private final String file;
    private final String title;
    private final String image;
    private final String description;
    private final List<Caption> tracks;
    private final List<AdBreak> adSchedule;
    private final Double startTime;

    private PlaylistItem(Builder b) {
        file = b.file;
        title = b.title;
        image = b.image;
        description = b.description;
        tracks = b.tracks;
        adSchedule = b.adSchedule;
        startTime = b.startTime;
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    /** The caption tracks, or null when the item has none. */
    public List<Caption> getTracks() {
        return tracks;
    }

    /** The ad breaks to play before the item, or null for none. */
    public List<AdBreak> getAdSchedule() {
        return adSchedule;
    }

    /** The position in seconds to start at, or null to start at the beginning. */
    public Double getStartTime() {
        return startTime;
    }

    public static final class Builder {
        private String file;
        private String title;
        private String image;
        private String description;
        private List<Caption> tracks;
        private List<AdBreak> adSchedule;
        private Double startTime;

        public Builder() {
        }

        /** A builder holding a copy of the item's values. */
        public Builder(PlaylistItem item) {
            file = item.file;
            title = item.title;
            image = item.image;
            description = item.description;
            tracks = item.tracks;
            adSchedule = item.adSchedule;
            startTime = item.startTime;
        }

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder image(String image) {
            this.image = image;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder tracks(List<Caption> tracks) {
            this.tracks = tracks;
            return this;
        }

        public Builder adSchedule(List<AdBreak> adSchedule) {
            this.adSchedule = adSchedule;
            return this;
        }

        public Builder startTime(double startTime) {
            this.startTime = startTime;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
