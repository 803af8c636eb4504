/*
 * Turns player and ad-break callbacks into a single PlayerState value stored in stateHolder. Setup
 * and playback errors set ERROR, buffering sets LOADING, and pause sets PAUSED. Completion sets
 * COMPLETE, idle and seek-range events set IDLE, and skip and index events set PLAYING. Progress
 * and limit events are ignored. stateHolder must be assigned before any callback that writes it,
 * and MutableLiveData.setValue must be called on the main thread.
 */
package app.player.model;

import androidx.lifecycle.MutableLiveData;

import app.error.PlayerState;

import app.events2.ErrorEvent;
import app.events2.NoteEvent;
import app.events2.LimitEvent;
import app.events2.ProgressEvent;
import app.events2.IndexEvent;
import app.events2.SkipEvent;

import app.playback2.PlayerEventListener;
import app.playback2.SeekRangeEvent;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.BufferEvent;
import v4.IdleEvent;
import v4.PauseEvent;
import v4.PlayEvent;
import v4.PlaylistCompleteEvent;
import v4.PlaylistItemEvent;
import v4.SetupErrorEvent;

/**
 * Class listens state changes.
 */
public final class PlayerStateListener implements
        PlayerEventListener,
        AdBreakEndEvent,
        AdBreakStartEvent,
        BufferEvent,
        v4.ErrorEvent,
        IdleEvent,
        PauseEvent,
        PlayEvent,
        PlaylistCompleteEvent,
        PlaylistItemEvent,
        SetupErrorEvent {

    /**
     * Represent the player state holder.
     */
    public MutableLiveData stateHolder;

    @Override
    public final void onProgress(ProgressEvent event) {
        // NO-OP
    }

    @Override
    public final void onSetupError(NoteEvent event) {
        // Setup errors end in ERROR, the same as playback errors.
        stateHolder.setValue(PlayerState.ERROR);
    }

    @Override
    public final void onSkip(SkipEvent event) {
        stateHolder.setValue(PlayerState.PLAYING);
    }

    @Override
    public final void onBuffer() {
        stateHolder.setValue(PlayerState.LOADING);
    }

    @Override
    public final void dispatch(SeekRangeEvent event) {
        // A seek range event sets IDLE, the same as onIdle.
        stateHolder.setValue(PlayerState.IDLE);
    }

    @Override
    public final void onIdle() {
        stateHolder.setValue(PlayerState.IDLE);
    }

    @Override
    public final void onPause() {
        stateHolder.setValue(PlayerState.PAUSED);
    }

    @Override
    public final void onIndex(IndexEvent event) {
        // Index events set PLAYING, as skip events do.
        stateHolder.setValue(PlayerState.PLAYING);
    }

    @Override
    public final void onComplete() {
        stateHolder.setValue(PlayerState.COMPLETE);
    }

    @Override
    public final void onError(ErrorEvent event) {
        stateHolder.setValue(PlayerState.ERROR);
    }

    @Override
    public final void onLimit(LimitEvent event) {
        // NO-OP
    }
}
