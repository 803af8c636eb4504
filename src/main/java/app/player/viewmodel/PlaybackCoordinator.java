/*
 * Acts as the parent of four menu components: playlist, results, auto-advance and the
 * playback-rate submenu. It merges their enabled states into componentStates and anyActive and
 * owns the overlay's visibility. The overridden setUiEnabled links showing the overlay to pausing
 * the player and hiding it to resuming, based on player state 3 and on the isActive flag that
 * onVisibilityChanged maintains. attachConfig resets the LiveData and posts a task to the handler;
 * detachListeners removes two dispatcher listeners and eight observers on the components'
 * LiveData; release nulls the dispatchers and the config. The observer fields are not assigned in
 * this class.
 */
package app.player.viewmodel;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.deeplink.CheckBoxTint;
import app.dispatch7.PlaybackState2;
import app.dispatch8.HandlerDispatcher;
import app.error.PlayerEvent;
import app.events2.LoadedFlagEvent;
import app.events2.ProgressEvent;
import app.feeding.tooltip.TaskRunnable;
import app.player.event.ControlMode;
import app.player.event.PlaylistEvent;
import app.support.VisibilityTracker;
import app.playlist.PlaylistItem;
import player2.PlayerCommandController;
import config.AdRequestConfig;
import v4.AdLoadListener;
import v4.PlaylistItemEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Coordinates visibility and state transitions among all the components.
 */
public final class PlaybackCoordinator extends ControlsEventHandler
        implements AdLoadListener, PlaylistItemEvent {

    /**
     * Maps each component's event to its enabled value. refreshComponentStates rebuilds it,
     * leaving out components whose enabled value is null.
     */
    public final MutableLiveData<Map<PlayerEvent, Boolean>> componentStates = new MutableLiveData<>();
    /**
     * True when at least one component reports enabled.
     */
    public final MutableLiveData<Boolean> anyActive = new MutableLiveData<>();
    /**
     * Updated by onVisibilityChanged. While it is true, setUiEnabled neither pauses nor resumes
     * the player, and the tint flag stays false.
     */
    public final MutableLiveData<Boolean> isActive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> pauseState = new MutableLiveData<>();
    public final MutableLiveData<PlaylistItem> currentItem = new MutableLiveData<>();
    public final MutableLiveData<String> title = new MutableLiveData<>();
    public final MutableLiveData<String> statusText = new MutableLiveData<>();

    public HandlerDispatcher playlistEvents;
    public HandlerDispatcher playerEvents;
    public final PlayerCommandController playerController;
    public PlaybackState2 playerConfig;
    /**
     * Raw list passed to CheckBoxTint.apply whenever the tint flag changes.
     */
    public final ArrayList itemList;
    public final VisibilityTracker visibilityTracker;
    public final PlaylistComponent playlistComponent;
    public final AutoAdvanceController adComponent;
    public final ResultListener resultListener;
    public final PlaybackRateSubmenu settingsComponent;
    public final Handler handler;
    /**
     * Player state captured on each show. The hide branch of setUiEnabled resumes playback only if
     * this was 3.
     */
    public int lastState;
    public PlayerEventObserver sourceObserver;
    public PlayerEventObserver selectionObserver;
    public PlayerEventObserver qualityObserver;
    public PlayerEventObserver adObserver;
    public PlayerEventObserver stateObserver;
    public PlayerEventObserver errorObserver;
    public PlayerEventObserver bufferObserver;
    public PlayerEventObserver rateObserver;
    /**
     * The last flag passed to CheckBoxTint.apply, so apply runs only when that flag flips. It
     * starts false.
     */
    public boolean wasActive = false;

    public PlaybackCoordinator(HandlerDispatcher eventDispatcher,
                               HandlerDispatcher playlistEventDispatcher,
                               HandlerDispatcher playerEventDispatcher,
                               PlaylistComponent playlistComponent,
                               AutoAdvanceController adComponent,
                               ResultListener resultListener,
                               PlaybackRateSubmenu settingsComponent,
                               Handler handler,
                               PlayerCommandController playerController,
                               PlaybackState2 playerConfig,
                               ArrayList itemList,
                               VisibilityTracker visibilityTracker) {
        super(eventDispatcher);
        this.playlistEvents = playlistEventDispatcher;
        this.playerEvents = playerEventDispatcher;
        this.playerController = playerController;
        this.playerConfig = playerConfig;
        this.itemList = itemList;
        this.visibilityTracker = visibilityTracker;
        this.handler = handler;
        this.playlistComponent = playlistComponent;
        this.adComponent = adComponent;
        this.resultListener = resultListener;
        this.settingsComponent = settingsComponent;
    }

    @Override
    public void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        // Both registrations are removed in detachListeners.
        playlistEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        playerEvents.addListener(ControlMode.FULLSCREEN, this);
        // The flags start false and the item and title start empty, so observers never see an
        // unset value after attach.
        anyActive.setValue(false);
        isActive.setValue(false);
        pauseState.setValue(false);
        currentItem.setValue(null);
        title.setValue("");
        // Seeded here so a hide that arrives before any show compares against the state at attachConfig
        // time.
        lastState = playerConfig.state;
        // Posted rather than run inline, so the task runs after attachConfig has returned and the
        // listeners above are registered.
        TaskRunnable task = new TaskRunnable(this, 6);
        handler.post(task);
    }

    @Override
    public void detachListeners() {
        super.detachListeners();
        // Each removal pairs one LiveData on a component with one observer field; the fields must
        // still hold the observers that were registered, or those observers stay attached.
        this.playlistEvents.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.playerEvents.removeListener(ControlMode.FULLSCREEN, this);
        this.playlistComponent.sources.removeObserver(this.sourceObserver);
        this.resultListener.selections.removeObserver(this.selectionObserver);
        this.settingsComponent.isEnabled.removeObserver(this.qualityObserver);
        this.adComponent.sources.removeObserver(this.adObserver);
        this.playlistComponent.merged.removeObserver(this.stateObserver);
        this.resultListener.merged.removeObserver(this.errorObserver);
        this.settingsComponent.merged.removeObserver(this.bufferObserver);
        this.adComponent.merged.removeObserver(this.rateObserver);
    }

    @Override
    public void release() {
        super.release();
        // After release, attachConfig, detachListeners and setUiEnabled would dereference these
        // nulls, so release must come last.
        this.playlistEvents = null;
        this.playerEvents = null;
        this.playerConfig = null;
    }

    /**
     * Acts only on a real change. A null current state counts as hidden, so setUiEnabled(false)
     * before any show does nothing.
     */
    @Override
    public void setUiEnabled(Boolean visible) {
        Boolean prevVisible = this.uiEnabled.getValue();
        if ((prevVisible != null ? prevVisible : false) != visible) {
            super.setUiEnabled(visible);
            LiveData<Boolean> activeData = this.isActive;
            Boolean activeValue = activeData.getValue();
            // This local holds the value of isActive, not the player state.
            boolean wasPlaying = activeValue != null ? activeValue : false;
            // Showing while isActive is false gives true; hiding gives false; showing while
            // isActive is true also gives false.
            boolean playing = visible && !wasPlaying;
            if (playing != this.wasActive) {
                // The tint is re-applied only on a change of this flag, not on every visibility
                // change.
                CheckBoxTint.apply(this.itemList, playing);
            }
            // isActive is read again after super.setUiEnabled has run; this second value is the
            // one that gates pausing and resuming.
            Boolean currentValue = activeData.getValue();
            boolean adFlag = currentValue != null ? currentValue : false;
            if (visible) {
                // lastState is overwritten only on a show, so the hide branch sees the state from
                // just before the overlay appeared.
                this.lastState = this.playerConfig.state;
            }
            // For example, showing the overlay while the player is in state 3 and isActive is
            // false pauses playback.
            if (visible && this.playerConfig.state == 3 && !adFlag) {
                this.playerController.pause();
            }
            // The matching hide resumes playback only when the captured state was 3, so a player
            // that was already paused before the show stays paused.
            if (!visible && this.lastState == 3 && !adFlag) {
                this.playerController.play();
            }
            // The tracker is told about every real change, including changes where neither pause
            // nor play was called.
            this.visibilityTracker.update(visible);
            this.wasActive = playing;
        }
    }

    public void refreshComponentStates() {
        // A new map is built on every call, so observers of componentStates receive a fresh
        // instance each time.
        HashMap<PlayerEvent, Boolean> states = new HashMap<>();
        AutoAdvanceController autoAdvance = this.adComponent;
        PlaybackRateSubmenu rateSubmenu = this.settingsComponent;
        PlaylistComponent playlist = this.playlistComponent;
        ResultListener results = this.resultListener;
        PlayerEvent firstEnabled = null;
        // The order is fixed. firstEnabled keeps the first enabled component in that order, but
        // only whether it is null is used below.
        for (ParcelableState component : Arrays.asList(playlist, results, autoAdvance, rateSubmenu)) {
            Object enabled = component.getEnabled().getValue();
            if (enabled != null) {
                PlayerEvent event = component.event;
                // The cast assumes each component's enabled LiveData holds a Boolean.
                states.put(event, (Boolean) enabled);
                if ((Boolean) enabled && firstEnabled == null) {
                    firstEnabled = event;
                }
            }
        }
        boolean anyEnabled = firstEnabled != null;
        this.anyActive.setValue(anyEnabled);
        this.componentStates.setValue(states);
        if (!anyEnabled) {
            // When every component is false or unset, the overlay is hidden. For example, the
            // playlist false and the other three null give anyActive false and a one-entry map.
            this.setUiEnabled(false);
        }
    }

    @Override
    public void onVisibilityChanged(LoadedFlagEvent flag) {
        // Hiding runs before isActive is updated, so setUiEnabled still sees the old value. If
        // isActive was true, the player is not resumed.
        if (!flag.flag) {
            setUiEnabled(false);
        }
        // isActive takes the new flag only after any hide above has been handled.
        this.isActive.setValue(flag.flag);
    }

    @Override
    public void onProgress(ProgressEvent progress) {
        // Starting a new playlist item always hides the overlay.
        setUiEnabled(false);
    }
}
