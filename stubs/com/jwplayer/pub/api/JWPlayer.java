// Stand-in for the JW Player SDK's player (com.jwplayer; the SDK is not served). JWPlayerView hands out the
// one implementation, which plays through the served media3 player.
package com.jwplayer.pub.api;

import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.listeners.EventListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;

public interface JWPlayer {

    /** Replaces the playlist and starts at the config's index (playing at once when it autostarts). */
    void setup(PlayerConfig config);

    void play();

    void pause();

    /** Stops playback; play() starts the current item again. */
    void stop();

    /** Moves to the item at index and plays it. */
    void playlistItem(int index);

    int getPlaylistIndex();

    PlayerState getState();

    /** The position of the current item in seconds. */
    double getPosition();

    /** The volume, 0 to 100. */
    int getVolume();

    /** The index of the selected caption track of the current item, or -1 when captions are off. */
    int getCurrentCaptions();

    void addListeners(EventListener listener, EventType... types);

    void removeListeners(EventListener listener, EventType... types);

    FriendlyAdObstructions getFriendlyAdObstructions();

    void setPlaylistItemCallbackListener(VideoPlayerEvents.PlaylistItemCallbackListener listener);

    interface PlayerInitializationListener {
        void onPlayerInitialized(JWPlayer player);
    }
}
