/*
 * Bridge for quality-level events that repairs level lists before they are sent on. When a
 * ListEvent arrives and a TrackMenuManager is set, each level lacking a group index is matched by
 * bitrate against the manager's quality tracks. The level is replaced in the list, and then the
 * base class notifies the observers.
 */
package app.events;

import app.dispatch.TrackMenuManager;

import app.feed.ui.BaseHolder;

import android.os.Handler;

import app.core.ActionHandler;

import app.player.event.LevelsEvent;

import app.events2.ListEvent;

import app.stats.FormatBuilder;

import app.stats.VideoFormat;

import com.longtailvideo.jwplayer.f.d.b_2;

public final class PlaylistEventBridge extends JsEventBridge {
    /**
     * This may stay null, in which case level lists are passed on untouched.
     */
    public TrackMenuManager playlist;

    public PlaylistEventBridge(Handler handler, Handler handler2, b_2 webViewHost, String playerId, Class eventClass, ActionHandler modelDispatcher, BaseHolder[] notiHolders) {
        super(handler, handler2, webViewHost, playerId, eventClass, modelDispatcher, notiHolders);
    }

    // Fills in missing group indexes from the first known track with the same bitrate.
    @Override
    public final void dispatchEvent(Enum anEnum, ActionHandler requestAction) {
        // Any enum other than LevelsEvent throws ClassCastException here, whatever the payload.
        LevelsEvent levelsEvent = (LevelsEvent) anEnum;
        if ((requestAction instanceof ListEvent) && this.playlist != null) {
            ListEvent items = (ListEvent) requestAction;
            for (int i = 0; i < items.levels.size(); i++) {
                VideoFormat videoFormat = (VideoFormat) items.levels.get(i);
                if (videoFormat.groupIndex == -1) {
                    int groupIndex = -1;
                    for (int j = 0; j < this.playlist.qualityTracks.size(); j++) {
                        VideoFormat videoFormat2 = (VideoFormat) this.playlist.qualityTracks.get(j);
                        // Example: a level at 800000 with group -1, matched against tracks
                        // (500000, group 0) and (800000, group 2), gets group 2. With no bitrate
                        // match it stays -1.
                        if (videoFormat2.bitrate == videoFormat.bitrate) {
                            groupIndex = videoFormat2.groupIndex;
                            break;
                        }
                    }
                    FormatBuilder formatBuilder = new FormatBuilder(videoFormat);
                    formatBuilder.groupIndex = groupIndex;
                    // The level is rebuilt and written back even when no match was found. The set
                    // works on the event's own list, so levels must be a mutable list.
                    items.levels.set(i, new VideoFormat(formatBuilder));
                }
            }
        }
        super.dispatchEvent(levelsEvent, requestAction);
    }
}
