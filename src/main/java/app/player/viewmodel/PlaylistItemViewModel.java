/*
 * Shows the message and number of the current setup or playback error. attachConfig registers for
 * SETUP_ERROR, ERROR and PLAYLIST_ITEM, then resets itemTitle to an empty string and itemDuration
 * to -1. Each error handler copies its text and number in and enables the UI, while onProgress,
 * for a new item, disables the UI and restores the reset values. detachListeners removes the
 * listeners and release nulls the dispatchers.
 */
package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import config.AdRequestConfig;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.events2.NoteEvent;
import app.events2.ProgressEvent;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.SetupEvent;
import v4.ErrorEvent;
import v4.PlaylistItemEvent;
import v4.SetupErrorEvent;

public final class PlaylistItemViewModel extends ControlsEventHandler implements ErrorEvent, PlaylistItemEvent, SetupErrorEvent {

    public EventRouter errorEvents;
    /**
     * The constructor sets neither the dispatchers nor the LiveData; they must be assigned before
     * attachConfig, which dereferences them.
     */
    public HandlerDispatcher playlistItemEvents, setupErrorEvents;

    public MutableLiveData itemTitle;
    public MutableLiveData itemDuration;

    public PlaylistItemViewModel(HandlerDispatcher listener) {
        super(listener);
    }

    @Override
    public void onSetupError(NoteEvent event) {
        // A setup error carries its text in note and its number in priority.
        itemTitle.setValue(event.note);
        itemDuration.setValue(event.priority);
        setUiEnabled(Boolean.TRUE);
    }

    @Override
    public void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        setupErrorEvents.addListener(SetupEvent.SETUP_ERROR, this);
        errorEvents.addListener(PlaybackEvent.ERROR, this);
        playlistItemEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        itemTitle.setValue("");
        itemDuration.setValue(-1);
    }

    @Override
    public void detachListeners() {
        super.detachListeners();
        setupErrorEvents.removeListener(SetupEvent.SETUP_ERROR, this);
        errorEvents.removeListener(PlaybackEvent.ERROR, this);
        playlistItemEvents.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
    }

    @Override
    public void onError(app.events2.ErrorEvent event) {
        itemTitle.setValue(event.message);
        itemDuration.setValue(event.code);
        setUiEnabled(Boolean.TRUE);
    }

    @Override
    public void onProgress(ProgressEvent event) {
        setUiEnabled(Boolean.FALSE);
        itemTitle.setValue("");
        itemDuration.setValue(-1);
    }

    @Override
    public void release() {
        super.release();
        errorEvents = null;
        playlistItemEvents = null;
        setupErrorEvents = null;
    }
}
