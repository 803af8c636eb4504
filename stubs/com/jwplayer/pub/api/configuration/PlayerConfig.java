// Stand-in for the JW Player SDK's player setup (com.jwplayer; the SDK is not served): the playlist, where
// to start, whether to start at once, the ads and the UI.
package com.jwplayer.pub.api.configuration;

import com.jwplayer.pub.api.configuration.ads.ima.ImaAdvertisingConfig;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public final class PlayerConfig {

    private final List<PlaylistItem> playlist;
    private final int playlistIndex;
    private final boolean autostart;
    private final ImaAdvertisingConfig advertisingConfig;
    private final UiConfig uiConfig;

    private PlayerConfig(Builder b) {
        playlist = b.playlist;
        playlistIndex = b.playlistIndex;
        autostart = b.autostart;
        advertisingConfig = b.advertisingConfig;
        uiConfig = b.uiConfig;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public int getPlaylistIndex() {
        return playlistIndex;
    }

    public boolean getAutostart() {
        return autostart;
    }

    public ImaAdvertisingConfig getAdvertisingConfig() {
        return advertisingConfig;
    }

    public UiConfig getUiConfig() {
        return uiConfig;
    }

    public static final class Builder {
        private List<PlaylistItem> playlist = new ArrayList<>();
        private int playlistIndex;
        private boolean autostart;
        private ImaAdvertisingConfig advertisingConfig;
        private UiConfig uiConfig = new UiConfig.Builder().build();

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = new ArrayList<>(playlist);
            return this;
        }

        public Builder playlistIndex(int index) {
            this.playlistIndex = index;
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public Builder advertisingConfig(ImaAdvertisingConfig config) {
            this.advertisingConfig = config;
            return this;
        }

        public Builder uiConfig(UiConfig config) {
            this.uiConfig = config;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
