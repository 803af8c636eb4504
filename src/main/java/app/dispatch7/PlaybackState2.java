/*
 * Keeps a mutable snapshot of player status that event callbacks overwrite field by field, holding
 * no other logic. state holds a small integer code: 1 idle, 2 buffering, 3 after a skip, an ad
 * click or a CodeEvent with code 3, 4 paused, 5 complete, and 6 after a setup or playback error.
 * Several callbacks also clear interrupted and errorCode, so those two describe only the latest
 * such transition, and onProgress additionally resets the per-item fields.
 */
package app.dispatch7;

import java.util.ArrayList;

import config.AdRequestConfig;
import app.events2.CodeEvent;
import app.events2.ConnectEvent;
import app.events2.CountEvent;
import app.events2.CoordinateEvent;
import app.events2.DetailEvent;
import app.events2.DistanceEvent;
import app.events2.FlagEvent;
import app.events2.GroupEvent;
import app.events2.HeightEvent;
import app.events2.HighlightEvent;
import app.events2.IndexEvent;
import app.events2.ItemsCountEvent;
import app.events2.LevelEvent;
import app.events2.ListEvent;
import app.events2.LoadedFlagEvent;
import app.events2.NoteEvent;
import app.events2.PositionEvent;
import app.events2.ProgressEvent;
import app.events2.RangeEvent;
import app.events2.ScaleEvent;
import app.events2.SelectionEvent;
import app.events2.SizeEvent;
import app.events2.SkipEvent;
import app.events2.ToggleEvent;
import app.events2.TransformEvent;
import app.events2.VisibilityEvent;
import app.events2.WidthEvent;

import v4.AdBreakEndEvent;
import v4.AdClickListener;
import v4.AdCompleteEvent;
import v4.AdCompleteListener;
import v4.AdFullscreenListener;
import v4.AdImpressionEvent;
import v4.AdLoadListener;
import v4.AdMuteListener;
import v4.AdPauseEvent;
import v4.AudioTrackChangedEvent;
import v4.AudioTracksEvent;
import v4.BufferEvent;
import v4.CaptionsChangedEvent;
import v4.CaptionsListEvent;
import v4.CompleteEvent;
import v4.ControlbarVisibilityEvent;
import v4.ErrorEvent;
import v4.IdleEvent;
import v4.LevelsChangedEvent;
import v4.QualityLevelsEvent;
import v4.PauseEvent;
import v4.PlayEvent;
import v4.FlagListener;
import v4.PlaybackRateChangedEvent;
import v4.RepeatResult;
import v4.TransformListener;
import v4.PlaylistEvent;
import v4.PlaylistItemEvent;
import v4.SeekedEvent;
import v4.SetupErrorEvent;
import v4.TimeEvent;
import v4.VisualQualityEvent;

import app.playlist.PlaylistItem;

public final class PlaybackState2 implements AdBreakEndEvent, AdCompleteEvent, AdImpressionEvent, AdPauseEvent, AdClickListener, AdFullscreenListener, FlagListener, AudioTrackChangedEvent,
        AudioTracksEvent, RepeatResult, BufferEvent, CaptionsChangedEvent, CaptionsListEvent, CompleteEvent, ControlbarVisibilityEvent, ErrorEvent, AdLoadListener, IdleEvent, LevelsChangedEvent,
        QualityLevelsEvent, AdCompleteListener, PauseEvent, PlayEvent, PlaybackRateChangedEvent, PlaylistItemEvent, PlaylistEvent, SeekedEvent, SetupErrorEvent, TimeEvent, TransformListener,
        VisualQualityEvent, AdMuteListener {
    /**
     * Starts at 0, a value no callback sets, so 0 means no state event has arrived yet.
     */
    public int state;
    public boolean visible;
    public boolean muted;
    public int playlistIndex;
    public int selectedIndex;
    /**
     * Copy of the last offsetY from onCoordinate, kept so onIndex can restore bufferPosition after
     * onFullscreen overwrites it.
     */
    public double lastPosition;
    public PlaylistItem currentItem;
    public int qualityLevel;
    public boolean loaded;
    public double position;
    public double bufferPosition;
    public double playbackRate;
    /**
     * Raw list set by onGroup and cleared to null by onProgress.
     */
    public ArrayList queue;
    /**
     * Nonzero only after onAdImpression; cleared by each callback that also resets interrupted to
     * false.
     */
    public int errorCode;
    public AdRequestConfig playlistItem;
    public ArrayList playlist;
    public boolean ready;
    /**
     * Set true only by onAdClick; every callback that resets errorCode sets it back to false.
     */
    public boolean interrupted;

    public PlaybackState2() {
    }

    @Override
    public final void onSetupError(NoteEvent note) {
        state = 6;
    }

    @Override
    public final void onFlag(FlagEvent flag) {
        this.muted = flag.enabled;
    }

    @Override
    public final void onVisibilityChanged(LoadedFlagEvent loaded) {
        this.visible = loaded.flag;
    }

    /**
     * Overload taking a ToggleEvent that sets only ready, while the CodeEvent overload below
     * changes state.
     */
    @Override
    public final void onAdComplete(ToggleEvent toggle) {
        this.ready = toggle.checked;
    }

    @Override
    public final void onCount(CountEvent count) {
        this.selectedIndex = count.count;
    }

    /**
     * No-op handlers such as this one accept the event without touching any field.
     */
    @Override
    public final void onRange(RangeEvent range) { }

    @Override
    public final void onTransform(TransformEvent transform) { }

    @Override
    public final void onSkip(SkipEvent skip) {
        state = 3;
        this.interrupted = false;
        this.errorCode = 0;
    }

    @Override
    public final void onIdle() {
        state = 1;
        this.interrupted = false;
        this.errorCode = 0;
    }

    @Override
    public final void onAdImpression(DetailEvent detail) {
        this.errorCode = detail.page;
    }

    @Override
    public final void onCoordinate(CoordinateEvent coordinate) {
        this.position = coordinate.offsetX;
        // Chained assignment: offsetY goes into both lastPosition and bufferPosition. Example:
        // offsetX 12.5 and offsetY 60.0 give position 12.5, lastPosition 60.0 and bufferPosition
        // 60.0.
        this.bufferPosition = (this.lastPosition = coordinate.offsetY);
    }

    @Override
    public final void onPlaylist(SelectionEvent selection) {
        this.playlist = selection.selection;
    }

    @Override
    public final void onBuffer() {
        state = 2;
    }

    @Override
    public final void onItemsCount(ItemsCountEvent itemsCount) {
        ArrayList items = itemsCount.items;
        this.selectedIndex = itemsCount.count;
    }

    @Override
    public final void onDistance(DistanceEvent distance) {
        this.position = distance.distance;
    }

    @Override
    public final void onHighlight(HighlightEvent highlight) {
        this.loaded = highlight.highlighted;
    }

    @Override
    public final void onPosition(PositionEvent position) { }

    @Override
    public final void onGroup(GroupEvent group) {
        this.queue = group.items;
    }

    @Override
    public final void onList(ListEvent list) {
        ArrayList items = list.entries; }

    @Override
    public final void onAdComplete(CodeEvent code) {
        // Example: code 3 gives state 3; any other code, including 0, gives 5.
        if (code.code == 3) state = 3;
        else state = 5;
        this.interrupted = false;
        this.errorCode = 0;
    }

    @Override
    public final void onFullscreen(SizeEvent size) {
        // Continuing the example above, a width of 1080 gives bufferPosition 1080.0 until onIndex
        // puts back 60.0.
        this.bufferPosition = size.width;
    }

    @Override
    public final void onPause() {
        state = 4;
    }

    @Override
    public final void onAdMute(WidthEvent width) {
        this.qualityLevel = width.width;
    }

    @Override
    public final void onHeight(HeightEvent height) { }

    @Override
    public final void onScale(ScaleEvent scale) {
        this.playbackRate = scale.scale;
    }

    @Override
    public final void onComplete() {
        state = 5;
        this.interrupted = false;
        this.errorCode = 0;
    }

    @Override
    public final void onIndex(IndexEvent index) {
        // Undoes any onFullscreen overwrite by taking the value from the last onCoordinate call.
        this.bufferPosition = this.lastPosition;
        this.interrupted = false;
        this.errorCode = 0;
    }

    @Override
    public final void onAdPause(ConnectEvent connect) {
        state = 4;
    }

    @Override
    public final void onAdClick(LevelEvent level) {
        // The only place interrupted becomes true; state reads 3, the same code a skip gives.
        state = 3;
        this.interrupted = true;
    }

    /**
     * Fully qualified because v4.ErrorEvent is imported under the same simple name; this handler
     * takes the app.events2 type.
     */
    @Override
    public final void onError(app.events2.ErrorEvent error) {
        state = 6;
        this.interrupted = false;
        this.errorCode = 0;
    }

    @Override
    public final void onProgress(ProgressEvent progress) {
        // A new item: its index and item are recorded, then queue, selection and positions are
        // reset so they don't carry over from the previous item.
        this.playlistIndex = progress.progress;
        this.currentItem = progress.stepInfo;
        this.interrupted = false;
        this.errorCode = 0;
        this.queue = null;
        // -1 marks no selection until onCount or onItemsCount sets a real value.
        this.selectedIndex = -1;
        this.position = 0.0;
        this.bufferPosition = 0.0;
        this.lastPosition = 0.0;
    }

    @Override
    public final void onVisibility(VisibilityEvent visibility) { }
}
