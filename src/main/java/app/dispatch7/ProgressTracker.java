/*
 * Polls the player's position while no ad break is flagged and emits it as a time event to the
 * first two routers. dispatchTimeUpdate sends one event and re-posts progressTicker after 50 ms;
 * onLimit with limit 1 and onError cancel the pending tick, and onIndex with playlistIndex 1
 * restarts polling for audio-only players. adPlaying gates every poll: while it is true,
 * dispatchTimeUpdate neither emits nor re-posts.
 */
package app.dispatch7;

import android.os.Handler;

import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.feeding.tooltip.TaskRunnable;
import app.player.event.AdEvent2;
import app.player.event.PlaybackEvent;
import app.player.event.SeekEvent;
import app.player.event.SetupEvent;
import app.player4.ExoPlaybackController;
import app.playback2.PlayerEventListener;
import app.playback2.SeekRangeEvent;

import app.events2.CoordinateEvent;
import app.events2.IndexEvent;
import app.events2.LimitEvent;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.ErrorEvent;

public final class ProgressTracker implements PlayerEventListener, AdBreakEndEvent, AdBreakStartEvent, ErrorEvent {
    public final EventRouter[] listeners;

    public final TaskRunnable progressTicker;
    public final Handler handler;

    public ExoPlaybackController player;

    /**
     * Registers this tracker with the given routers for ad break start and end, playback error and
     * setup events.
     */
    public ProgressTracker(Handler handler, EventRouter[] listeners, HandlerDispatcher dispatcher2, EventRouter dispatcher3, HandlerDispatcher dispatcher4) {
        this.progressTicker = new TaskRunnable(this, 14);
        this.adPlaying = false;
        this.listeners = listeners;
        this.handler = handler;

        dispatcher2.register(AdEvent2.AD_BREAK_START, this);
        dispatcher2.register(AdEvent2.AD_BREAK_END, this);
        dispatcher3.register(PlaybackEvent.ERROR, this);
        dispatcher4.register(SetupEvent.SETUP, this);
    }

    public boolean adPlaying;

    @Override
    public final void dispatch(SeekRangeEvent v) {
        // Clears the flag only; polling resumes on the next dispatchTimeUpdate call, not here.
        this.adPlaying = false;
    }

    public final void dispatchTimeUpdate() {
        if (!this.adPlaying) {
            Runnable tracker = this.progressTicker;
            final Handler handler = this.handler;
            // Removing any pending tick first keeps at most one queued, even when this is called
            // directly while a tick is scheduled.
            handler.removeCallbacks(tracker);

            ExoPlaybackController player = this.player;
            // player must be set before the first call. No event while playerSession is null, but
            // the tick is still re-posted. Milliseconds become seconds: 15250 and 90000 give 15.25
            // and 90.0.
            CoordinateEvent event = player.playerSession == null ? null : new CoordinateEvent(player.playerMetadata, ((double)player.getPositionMs())/1000.0, ((double)player.getDurationMs())/1000.0);
            if (event != null) {
                EventRouter[] listeners = this.listeners;
                int i = 0;
                // Only the first two routers receive the event, so listeners needs at least two
                // entries.
                while (i < 2) {
                    listeners[i].emit(SeekEvent.TIME, event);
                    ++i;
                }
            }

            handler.postDelayed(tracker, 50);
        }
    }

    @Override
    public final void onIndex(IndexEvent index) {
        if(index.playlistIndex == 1) {
            this.adPlaying = false;
            ExoPlaybackController player = this.player;
            if (player != null && player.isAudioOnly() == true) {
                this.dispatchTimeUpdate();
            }
        }
    }

    @Override
    public final void onError(app.events2.ErrorEvent error) {
        Runnable tracker = this.progressTicker;
        // Stops polling but leaves adPlaying unchanged.
        handler.removeCallbacks(tracker);
    }

    @Override
    public final void onLimit(LimitEvent limit) {
        if(limit.limit == 1) {
            Runnable tracker = this.progressTicker;
            handler.removeCallbacks(tracker);
            // With the flag set, later dispatchTimeUpdate calls return at once, so polling stays
            // stopped until onIndex or dispatch clears it.
            this.adPlaying = true;
        }
    }
}
