// Stand-in for the JW Player SDK's playback event listeners (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.ControlBarVisibilityEvent;
import com.jwplayer.pub.api.events.ControlsEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

public interface VideoPlayerEvents {

    interface OnErrorListener extends EventListener {
        void onError(ErrorEvent event);
    }

    interface OnPlaylistItemListener extends EventListener {
        void onPlaylistItem(PlaylistItemEvent event);
    }

    interface OnPlaylistCompleteListener extends EventListener {
        void onPlaylistComplete(PlaylistCompleteEvent event);
    }

    interface OnPlayListener extends EventListener {
        void onPlay(PlayEvent event);
    }

    interface OnPauseListener extends EventListener {
        void onPause(PauseEvent event);
    }

    interface OnTimeListener extends EventListener {
        void onTime(TimeEvent event);
    }

    interface OnControlBarVisibilityListener extends EventListener {
        void onControlBarVisibilityChanged(ControlBarVisibilityEvent event);
    }

    interface OnControlsListener extends EventListener {
        void onControls(ControlsEvent event);
    }

    interface OnFullscreenListener extends EventListener {
        void onFullscreen(FullscreenEvent event);
    }

    /**
     * Asked before the player moves to another item: the answer either replaces the item or lets it
     * play as it is. Exactly one of the decision's calls is expected.
     */
    interface PlaylistItemCallbackListener {
        void onBeforeNextPlaylistItem(PlaylistItemDecision decision, PlaylistItem item, int index);

        interface PlaylistItemDecision {
            void modify(PlaylistItem item);

            void continuePlayback();
        }
    }
}
