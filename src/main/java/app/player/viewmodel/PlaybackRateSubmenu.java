/*
 * Backs a playback-speed settings submenu. labels holds the available rates as strings, merged
 * holds the current rate, and isEnabled says whether the submenu is offered. bind registers for
 * rate-change, playlist-item and time events and then calls loadPlaybackRates; unbind removes the
 * three listeners, and clear nulls the routers and the model. isEnabled can become true only when
 * more than one rate exists and the config allows multiple rates, and onCoordinate turns it off
 * for a value of -1. onProgress reloads the rates from the model's current playlist item.
 */
package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;

import app.dispatch7.WebPlayerController;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.error.PlayerEvent;
import app.events2.CoordinateEvent;
import app.events2.ProgressEvent;
import app.events2.ScaleEvent;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.SeekEvent;
import app.support.VisibilityTracker;
import player2.PlayerCommandController;
import config.AdRequestConfig;

import v4.PlaybackRateChangedEvent;
import v4.PlaylistItemEvent;
import v4.TimeEvent;

public final class PlaybackRateSubmenu extends ParcelableState
        implements PlaybackRateChangedEvent, PlaylistItemEvent, TimeEvent {

    public WebPlayerController playerModel;
    public final PlayerCommandController playerController;
    /**
     * Last offsetY seen by onCoordinate, starting at 0.0.
     */
    public double playbackRate = 0.0;
    /**
     * True when the loaded rate list has more than one entry and the config's rateConfig allows
     * multiple rates; later events can only enable the submenu when it is true.
     */
    public boolean hasMultipleRates = false;
    public EventRouter rateEvents;
    public EventRouter timeEvents;
    public HandlerDispatcher playlistEvents;

    public final MutableLiveData<Boolean> isEnabled = new MutableLiveData<>();

    public PlaybackRateSubmenu(WebPlayerController model,
                               PlayerCommandController controller,
                               EventRouter rateEvents,
                               HandlerDispatcher playlistEvents,
                               EventRouter timeEvents,
                               HandlerDispatcher eventDispatcher,
                               VisibilityTracker tracker) {
        super(eventDispatcher, PlayerEvent.SETTINGS_PLAYBACK_SUBMENU, tracker);
        this.playerModel = model;
        this.playerController = controller;
        this.rateEvents = rateEvents;
        this.timeEvents = timeEvents;
        this.playlistEvents = playlistEvents;
    }

    @Override
    public void bind(AdRequestConfig config) {
        super.bind(config);
        // The submenu starts hidden until loadPlaybackRates decides.
        isEnabled.setValue(false);
        rateEvents.addListener(PlaybackEvent.PLAYBACK_RATE_CHANGED, this);
        playlistEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.timeEvents.addListener(SeekEvent.TIME, this);
        this.loadPlaybackRates(config);

    }

    public void loadPlaybackRates(AdRequestConfig config) {
        ArrayList<String> playbackRates = new ArrayList<>();
        double[] playbackRateList = config.playbackRates;
        final double[] defaultRates = AdRequestConfig.DEFAULT_RATES;
        final double[] rates = playbackRateList != null ? playbackRateList : defaultRates;
        // Sorting happens in place, so the config's own array, or the shared DEFAULT_RATES array,
        // is reordered. For example, {2.0, 0.5, 1.0} produces the labels "0.5", "1.0", "2.0".
        Arrays.sort(rates);
        for (double rate : rates) {
            playbackRates.add(String.valueOf(rate));
        }
        this.labels.setValue(playbackRates);
        // The current rate goes through String.valueOf like the labels, so 1.0 becomes "1.0" and
        // matches the label text.
        this.merged.setValue(String.valueOf(playerModel.playbackState.playbackRate));
        // config.rateConfig must be non-null here.
        this.hasMultipleRates = playbackRates.size() > 1 && config.rateConfig.multiRate;
        this.isEnabled.setValue(this.hasMultipleRates);
    }

    @Override
    public void unbind() {
        super.unbind();
        this.rateEvents.removeListener(PlaybackEvent.PLAYBACK_RATE_CHANGED, this);
        timeEvents.removeListener(SeekEvent.TIME, this);
        this.playlistEvents.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
    }

    @Override
    public void clear() {
        super.clear();
        this.playlistEvents = null;
        this.timeEvents = null;
        this.rateEvents = null;
        this.playerModel = null;
    }

    @Override
    public void onScale(ScaleEvent playbackRateEvent) {
        // A rate change updates the selected label and restores isEnabled after onProgress or
        // onCoordinate has turned it off.
        this.merged.setValue(String.valueOf(playbackRateEvent.scale));
        this.isEnabled.setValue(this.hasMultipleRates);
    }

    @Override
    public void onCoordinate(CoordinateEvent ev) {
        // Repeated values are ignored; because playbackRate starts at 0.0, a first event with
        // offsetY 0.0 changes nothing.
        if (ev.offsetY == this.playbackRate) return;
        this.playbackRate = ev.offsetY;
        // A value of -1 hides the submenu; any other new value shows it only when multiple rates
        // are allowed.
        this.isEnabled.setValue(ev.offsetY != -1d && this.hasMultipleRates);
    }

    @Override
    public MutableLiveData<Boolean> getEnabled() {
        return this.isEnabled;
    }

    @Override
    public void onProgress(ProgressEvent ev) {
        // isEnabled is forced false first, so observers see false before loadPlaybackRates may set
        // it true again.
        this.isEnabled.setValue(false);
        // The model's current playlist item supplies the rate settings, so each item can offer its
        // own rate list.
        AdRequestConfig settings = this.playerModel.playbackState.playlistItem;
        this.loadPlaybackRates(settings);
    }
}
