/*
 * Keeps the window's FLAG_KEEP_SCREEN_ON in step with the player. attach stores the window and
 * player and registers this object for play, pause, error and playlist-complete events; play sets
 * the flag and the other three clear it. detach unregisters, clears the flag and drops the window,
 * after which setKeepScreenOn does nothing. attach has to come before the events matter, and
 * detach before the window goes away.
 */
package com.zennezo.ui.video;

import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.zennezo.utils.log.Log;

/**
 * Keeps the screen on while the player plays, and lets it turn off when playback pauses, fails or
 * ends, or when the controller is detached.
 */
public class WindowFlagsController implements VideoPlayerEvents.OnPlayListener,
        VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnErrorListener,
        VideoPlayerEvents.OnPlaylistCompleteListener {

    public static final String TAG = WindowFlagsController.class.getSimpleName();

    /**
     * Null before attach and after detach; setKeepScreenOn then changes nothing.
     */
    public Window window;
    public JWPlayer player;

    public void attach(@NonNull Window window, @NonNull JWPlayer player) {
        this.window = window;
        this.player = player;
        player.addListeners(this,
                EventType.PLAY,
                EventType.PAUSE,
                EventType.ERROR,
                EventType.PLAYLIST_COMPLETE);
    }

    public void detach() {
        try {
            if (player != null) {
                // The field is cleared before removing the listeners, so a second detach skips the
                // removal even if the first one threw.
                JWPlayer player = this.player;
                this.player = null;
                player.removeListeners(this,
                        EventType.PLAY,
                        EventType.PAUSE,
                        EventType.ERROR,
                        EventType.PLAYLIST_COMPLETE);
            }
        } catch (Exception e) {
            // A failed removal is only logged, so the flag below is still cleared and the window
            // still released.
            Log.crashlytics(TAG, "Failed to detach windowListener", e);
        }
        // Must run before the window is set to null, because setKeepScreenOn reads that field; in
        // the reverse order the screen would stay on.
        setKeepScreenOn(false);
        window = null;
    }

    public final void setKeepScreenOn(boolean on) {
        Window w = window;
        if (w != null) {
            if (on) {
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onPlay(PlayEvent event) {
        setKeepScreenOn(true);
    }

    @Override
    public void onPause(PauseEvent event) {
        setKeepScreenOn(false);
    }

    @Override
    public void onError(ErrorEvent event) {
        setKeepScreenOn(false);
    }

    @Override
    public void onPlaylistComplete(PlaylistCompleteEvent event) {
        setKeepScreenOn(false);
    }
}
