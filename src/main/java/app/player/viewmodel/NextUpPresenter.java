/*
 * Decides when the "next up" overlay appears near the end of the current item, and which upcoming
 * item it shows. Time updates reach onCoordinate, which stores the position and duration and calls
 * updateNextUp. That method computes a threshold from nextUpOffset or nextUpPercent and toggles
 * setUiEnabled, unless an ad (isDisabled) or a dismissal (isDismissed) blocks it. The upcoming
 * item comes either from a loaded playlist (onPlaylistReady, with usingPlaylistItems true) or from
 * a selection list (onPlaylist). onProgress moves currentIndex into items, falls back to the
 * playlist's first entry, and is also where the TIME listener gets registered.
 */
package app.player.viewmodel;

import app.consent2.MultiHandler;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.dispatch8.ToggleEventRouter;
import app.events2.CoordinateEvent;
import app.events2.DurationEvent;
import app.events2.ErrorEvent;
import app.events2.HighlightEvent;
import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.events2.ProgressEvent;
import app.events2.SelectionEvent;
import app.feed.ui.BaseHolder;
import app.player.event.AdEvent2;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.RepeatMode;
import app.player.event.SeekEvent;
import app.support.VisibilityListener;
import com.zennezo.ui.fragment.FragmentCallbacks;
import loader.PlaylistResult;
import app.playlist.PlaylistItem;
import player2.PlayerCommandController;
import config.AdRequestConfig;
import related.RelatedListener;
import related.RelatedPlaylist;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.DurationListener;
import v4.ErrorListener;
import v4.PlaylistItemEvent;
import v4.RepeatResult;
import v4.SeekRequestEvent;
import v4.TimeEvent;

/**
 * Overlay next up component.
 */
public final class NextUpPresenter extends ControlsEventHandler implements AdBreakEndEvent,
        AdBreakStartEvent, ErrorListener,
        PlaylistItemEvent, v4.PlaylistEvent, SeekRequestEvent, TimeEvent,
        DurationListener, VisibilityListener, RelatedListener, RepeatResult {

    public MutableLiveData<String> imageUrl;
    public MutableLiveData<String> title;
    public MutableLiveData<Integer> remainingLive;

    /**
     * Set true by onPlaylistReady and false by onPlaylist and attachConfig. It chooses which list
     * getUpcomingItems slices and whether showing the overlay is logged.
     */
    public boolean usingPlaylistItems;
    /**
     * While true, updateNextUp returns without touching visibility or remainingTime.
     */
    public boolean isSuspended;
    /**
     * Percentage of the duration. When non-zero, updateNextUp recomputes nextUpOffset from it on
     * every call; 0 keeps the configured offset.
     */
    public int nextUpPercent;
    /**
     * Set by onLimit and cleared by onIndex. While set, the overlay stays hidden even after the
     * threshold has passed.
     */
    public boolean isDismissed;
    /**
     * Threshold in seconds. A positive value counts from the start; zero or a negative value
     * counts back from the end. The default of -10 shows the overlay for the last 10 seconds.
     */
    public int nextUpOffset;
    /**
     * Mirrors onAdStateChanged; while true, updateNextUp leaves visibility alone.
     */
    public boolean isDisabled;
    public double position;
    public double duration;
    /**
     * Whole seconds left in the item, truncated toward zero.
     */
    public int remainingTime;
    /**
     * Index of the upcoming item within items or playlist, whichever usingPlaylistItems selects.
     */
    public int currentIndex;
    public boolean autoPlayEnabled;
    public PlaylistItem currentItem;
    public ArrayList<PlaylistItem> items;
    public List<PlaylistItem> playlist;
    public PlayerCommandController playerController;
    public RelatedPlaylist analytics;
    public ToggleEventRouter playbackEvents;
    // Seek events.
    public EventRouter seekEvents;
    // Playlist events.
    public HandlerDispatcher playlistEvents;
    // Error events.
    public EventRouter errorEvents;
    // Ad events.
    public HandlerDispatcher adEvents;
    public MultiHandler dataStore;

    @Override
    public void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        // Selection-list mode is assumed until a playlist arrives through onPlaylistReady.
        usingPlaylistItems = false;
        RelatedPlaylist relatedPlaylist = this.analytics;
        // This object joins the related playlist's listener list; detachListeners removes it
        // again.
        relatedPlaylist.listeners.add(this);
        Integer num = config.nextUpOffset;
        this.nextUpOffset = num != null ? num : -10;
        Integer num2 = config.nextUpPercent;
        this.nextUpPercent = num2 != null ? num2 : 0;
        // SeekEvent.TIME is not registered here; onProgress adds it once an item starts.
        this.playlistEvents.addListener(PlaylistEvent.PLAYLIST, this);
        this.playlistEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.errorEvents.addListener(PlaybackEvent.ERROR, this);
        this.seekEvents.addListener(SeekEvent.SEEK, this);
        this.playbackEvents.addListener(RepeatMode.VIEWABLE, this);
        this.adEvents.addListener(AdEvent2.AD_BREAK_START, this);
        this.adEvents.addListener(AdEvent2.AD_BREAK_END, this);
    }

    @Override
    public void detachListeners() {
        super.detachListeners();
        RelatedPlaylist relatedPlaylist = this.analytics;
        relatedPlaylist.listeners.remove(this);
        this.playlistEvents.removeListener(PlaylistEvent.PLAYLIST, this);
        this.playlistEvents.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.seekEvents.removeListener(SeekEvent.SEEK, this);
        // Drops the TIME registration that onProgress added.
        this.seekEvents.removeListener(SeekEvent.TIME, this);
        this.playbackEvents.removeListener(RepeatMode.VIEWABLE, this);
        this.errorEvents.removeListener(PlaybackEvent.ERROR, this);
        this.adEvents.removeListener(AdEvent2.AD_BREAK_START, this);
        this.adEvents.removeListener(AdEvent2.AD_BREAK_END, this);
    }

    @Override
    public void release() {
        super.release();
        this.playlistEvents = null;
        this.seekEvents = null;
        this.playbackEvents = null;
        this.dataStore = null;
        this.analytics = null;
        this.playerController = null;
        this.errorEvents = null;
        this.adEvents = null;
    }

    @Override
    public void onDuration(DurationEvent duration) {
        // A duration event always hides the overlay.
        this.setUiEnabled(false);
    }

    public void updateNextUp(double time) {
        // With no upcoming item, or while suspended, neither visibility nor remainingTime changes.
        if (this.currentItem == null || this.isSuspended) {
            return;
        }

        double d = this.duration;
        boolean show = false;
        // A negative duration leaves show false, but remainingTime is still computed from it
        // below.
        if (!(d < 0.0)) {
            // Recompute offset based on percentage.
            if (this.nextUpPercent != 0) {
                // The cast binds to d alone before the multiplication, and the division is integer
                // division: d=95.8 and 90 percent give 95*90/100 = 85. The configured offset is
                // overwritten for good.
                this.nextUpOffset = (int) d * this.nextUpPercent / 100;
            }

            // A non-positive offset counts back from the end.
            int seconds = this.nextUpOffset;
            // With offset -10 and d=120, show becomes true from time 110; with offset 30, from
            // time 30 whatever the duration.
            show = seconds > 0 ? (time >= (double) seconds) : (time >= (double) seconds + d);
        }

        // For example, d=120 and time=112.6 give 7.
        this.remainingTime = (int) (d - time);

        // While an ad is showing, visibility is left as it is. setUiEnabled runs only when show
        // differs from the current state.
        if (!this.isDisabled && show != this.uiEnabled.getValue()) {
            // Even when the threshold is crossed, the overlay stays hidden when no whole second
            // remains or when it was dismissed.
            this.setUiEnabled(show && this.remainingTime != 0 && !this.isDismissed);
            if (show && this.usingPlaylistItems) {
                // Logging happens only when the overlay is being shown from a loaded playlist; the
                // trigger is recorded as "time".
                this.analytics.logFeedShown("time", "nextup", this.currentIndex, this.getUpcomingItems(), this.autoPlayEnabled, this.remainingTime);
            }
        }
    }

    @Override
    public void onAdStateChanged(boolean isShowingAd) {
        // Ad state is stored first, so the updateNextUp call below sees the overlay unblocked.
        this.isDisabled = isShowingAd;
        if (isShowingAd) {
            this.setUiEnabled(false);
        } else {
            // When the ad ends, visibility is re-evaluated at the last known position instead of
            // waiting for the next time update.
            this.updateNextUp(this.position);
        }
    }

    @Override
    public void onIndex(IndexEvent index) {
        // Moving to a new index clears an earlier dismissal, so the threshold can show the overlay
        // again.
        this.isDismissed = false;
        updateNextUp(this.position);
    }

    @Override
    public void onPlaylistReady(PlaylistResult playlist) {
        this.usingPlaylistItems = true;
        this.playlist = playlist.playlist;
        // An empty playlist leaves currentIndex and currentItem as they were.
        if (this.playlist.size() > 0) {
            this.currentIndex = 0;
            this.currentItem = this.playlist.get(0);
        }
    }

    @Override
    public void onPlaylist(SelectionEvent selectionEvent) {
        this.usingPlaylistItems = false;
        // The new selection replaces items, but currentIndex is not reset; it is updated on the
        // next onProgress.
        this.items = selectionEvent.selection;
    }

    @Override
    public void onHighlight(HighlightEvent state) {
        this.autoPlayEnabled = state.highlighted;
    }

    @Override
    public void onError(ErrorEvent ev) {
        // The overlay is hidden only when it is currently visible. uiEnabled is unboxed, so it
        // must already hold a value.
        if (this.uiEnabled.getValue()) {
            this.setUiEnabled(false);
        }
    }

    @Override
    public void onLimit(LimitEvent state) {
        this.isDismissed = true;
        this.setUiEnabled(false);
    }

    @Override
    public void onCoordinate(CoordinateEvent coordinateEvent) {
        // offsetY carries the duration and offsetX the position; both are stored before
        // updateNextUp reads them.
        this.duration = coordinateEvent.offsetY;
        this.position = coordinateEvent.offsetX;
        updateNextUp(this.position);
        int remaining = (int) (this.duration - this.position);
        this.remainingLive.setValue(remaining);
        // Truncation can make this 0 just before the end: position 119.4 with duration 120 gives
        // 0, and the overlay hides.
        if (remaining == 0) {
            this.setUiEnabled(false);
        }
    }

    @Override
    public void onProgress(ProgressEvent ev) {
        // Removing before adding keeps a single TIME registration when onProgress runs repeatedly.
        BaseHolder eventRouter = this.seekEvents;
        SeekEvent eventType = SeekEvent.TIME;
        eventRouter.removeListener(eventType, this);
        this.seekEvents.addListener(eventType, this);
        this.setUiEnabled(false);
        // progress is the index of the item now starting, and the upcoming item is the one after
        // it. An index equal to items.size() means there is no next item; items must be non-null
        // here.
        this.currentIndex = ev.progress + 1;
        this.currentItem = this.currentIndex == this.items.size() ? null : this.items.get(this.currentIndex);
        // Fall back to the loaded playlist.
        if (this.currentItem == null && this.playlist != null && this.playlist.size() > 0) {
            this.currentIndex = 0;
            this.currentItem = this.playlist.get(0);
        }
        // With no upcoming item, null is pushed to both image and title.
        this.imageUrl.setValue(this.currentItem == null ? null : this.currentItem.imageUrl);
        this.title.setValue(this.currentItem != null ? this.currentItem.title : null);
    }

    @Override
    public void onNextItem(FragmentCallbacks nextItemEvent) {
        // The event target is cast to PlaylistItem; a null target clears the image and the title.
        PlaylistItem recommendationEntry = (PlaylistItem) nextItemEvent.target;
        this.imageUrl.setValue(recommendationEntry == null ? null : recommendationEntry.imageUrl);
        this.title.setValue(recommendationEntry != null ? recommendationEntry.title : null);
    }

    /**
     * Returns a one-element view starting at currentIndex, so currentIndex must be smaller than
     * the size of the selected list.
     */
    public List<?> getUpcomingItems() {
        if (this.usingPlaylistItems) {
            List<PlaylistItem> playlist = this.playlist;
            return playlist.subList(this.currentIndex, this.currentIndex + 1);
        }
        ArrayList<PlaylistItem> items = this.items;
        return items.subList(this.currentIndex, this.currentIndex + 1);
    }

    public NextUpPresenter(HandlerDispatcher eventDispatcher) {
        super(eventDispatcher);
    }
}
