/*
 * Filters player events for one listener group and forwards each to a typed listener callback,
 * dropping most of them while an ad break is active. The constructor subscribes this router to a
 * playlist-item event and to ad-break start and end events, and those callbacks set the inAdBreak
 * flag that dispatch reads first. The mode field chooses which event enum dispatch expects and
 * which callback each constant maps to.
 */
package app.dispatch8;

import app.feed.ui.BaseHolder;

import android.os.Handler;

import java.util.Iterator;

import app.core.ActionHandler;
import app.events2.CancelEvent;
import app.events2.CoordinateEvent;
import app.events2.DistanceEvent;
import app.events2.DurationEvent;
import app.events2.ErrorEvent;
import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.events2.PauseEvent;
import app.events2.ProgressEvent;
import app.events2.ResetEvent;
import app.events2.ResumeEvent;
import app.events2.ScaleEvent;
import app.events2.SkipEvent;
import app.events2.StartEvent;
import app.events2.StopEvent;
import app.events2.TimeoutErrorEvent;
import app.events2.ZoomEvent;

import app.player.event.AdEvent2;
import app.player.event.MetaEvent;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.SeekEvent;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.PlaylistItemEvent;
import v4.BufferEvent;
import v4.CompleteEvent;
import v4.FirstFrameEvent;
import v4.IdleEvent;
import v4.PlayEvent;
import v4.PlaybackRateChangedEvent;
import v4.SeekRequestEvent;
import v4.SeekedEvent;
import v4.TimeEvent;
import v4.WarningEvent;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class EventRouter extends BaseHolder
	 implements AdBreakEndEvent
		, AdBreakStartEvent, PlaylistItemEvent {

	// Event types still delivered during an ad break. Membership is tested with equals, and the
	// list is a fixed-size view of the array passed in.
	public final java.util.List<Enum> filters;
	public boolean inAdBreak;
	// 1 selects the playback branch, 0 the metadata branch, and any other value the seek branch.
	public int mode;

	// This constructor never assigns mode, so it stays at its default 0 and dispatch takes the
	// metadata branch unless mode is set afterwards.
	public EventRouter(final Handler handler, final HandlerDispatcher playlistDispatcher, final HandlerDispatcher adDispatcher, Enum[] arrayF) {
		super(handler);
		filters = java.util.Arrays.asList(arrayF);
		playlistDispatcher.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
		adDispatcher.addListener(AdEvent2.AD_BREAK_START, this);
		adDispatcher.addListener(AdEvent2.AD_BREAK_END, this);
	}

	// Mode 1 lets ERROR and WARNING through during ad breaks. For mode 2 or any other value the
	// filter list is empty, so every event is dropped while inAdBreak is true.
	public EventRouter(final Handler handler, final HandlerDispatcher playlistDispatcher, final HandlerDispatcher adDispatcher, int mode) {
		this(handler, playlistDispatcher, adDispatcher, mode == 1
			? new PlaybackEvent[]{PlaybackEvent.ERROR, PlaybackEvent.WARNING}
			: mode == 2
				? new SeekEvent[]{}
				: new MetaEvent[]{}
		);
		this.mode = mode;
	}

	@Override
	public final void dispatch(Enum type, java.util.Set listeners, ActionHandler event) {
		boolean anEnum = this.filters.contains(type);
		// during an ad break only the filtered event types get through
		if (this.inAdBreak && !anEnum) return;
		// The type must belong to the enum of the chosen branch, or the cast throws
		// ClassCastException. Each case also casts the event to its own class before notifying
		// anyone, so a mismatched event throws before any listener is called.
		switch (this.mode) {
			case 0:
				switch ((MetaEvent) type) {
					case META: {
						var x = (PauseEvent) event;
						// any registered listener fails the cast
						Iterator iterator = listeners.iterator();
						if (iterator.hasNext()) {
							iterator.next().getClass();
							throw new ClassCastException();
						}
						break;
					}
					case METADATA_CUE_PARSED: {
						var x = (ResumeEvent) event;
						// any registered listener fails the cast
						Iterator iterator = listeners.iterator();
						if (iterator.hasNext()) {
							iterator.next().getClass();
							throw new ClassCastException();
						}
						break;
					}
					default:
						break;
				}
				break;
			default:
				switch ((SeekEvent) type) {
					case SEEKED: {
						var x = (DistanceEvent)event;
						// The listener set is cast unchecked, so a listener of another type throws
						// only when the loop reaches it, after the earlier listeners have already
						// been notified.
						for(SeekedEvent listener : (java.util.Set<SeekedEvent>)listeners) listener.onDistance(x);
						break;
					}
					case TIME: {
						var x = (CoordinateEvent)event;
						for(TimeEvent listener : (java.util.Set<TimeEvent>)listeners) listener.onCoordinate(x);
						break;
					}
					case SEEK: {
						var x = (DurationEvent)event;
						for(SeekRequestEvent listener : (java.util.Set<SeekRequestEvent>)listeners) listener.onDuration(x);
						break;
					}
					default:
						break;
				}
				break;
			case 1:
				switch ((PlaybackEvent) type) {
					case PLAY: {
						var x = (SkipEvent)event;
						// Example: with mode 1 and inAdBreak false, PLAY with a SkipEvent reaches
						// each listener's onSkip. With inAdBreak true, PLAY is not in the filter
						// list and dispatch has already returned.
						for(PlayEvent listener : (java.util.Set<PlayEvent>)listeners) listener.onSkip(x);
						break;
					}
					case PAUSE: {
						// The cast checks the event's type even though onPause takes no argument.
						var x = (CancelEvent)event;
						for(v4.PauseEvent listener : (java.util.Set<v4.PauseEvent>)listeners) listener.onPause();
						break;
					}
					case BUFFER: {
						var x = (ZoomEvent)event;
						for(BufferEvent listener : (java.util.Set<BufferEvent>)listeners) listener.onBuffer();
						break;
					}
					case IDLE: {
						var x = (StopEvent)event;
						for(IdleEvent listener : (java.util.Set<IdleEvent>)listeners) listener.onIdle();
						break;
					}
					case COMPLETE: {
						var x = (ResetEvent)event;
						for(CompleteEvent listener : (java.util.Set<CompleteEvent>)listeners) listener.onComplete();
						break;
					}
					case FIRST_FRAME: {
						var x = (StartEvent)event;
						for(FirstFrameEvent listener : (java.util.Set<FirstFrameEvent>)listeners) listener.onFirstFrame();
						break;
					}
					case WARNING: {
						var x = (ErrorEvent)event;
						// WARNING is in the mode-1 filter list, so warnings still reach listeners
						// during an ad break.
						for(WarningEvent listener : (java.util.Set<WarningEvent>)listeners) listener.onWarning(x);
						break;
					}
					case ERROR: {
						var x = (TimeoutErrorEvent)event;
						// any registered listener fails the cast
						Iterator iterator = listeners.iterator();
						if (iterator.hasNext()) {
							iterator.next().getClass();
							throw new ClassCastException();
						}
						break;
					}
					case PLAYBACK_RATE_CHANGED: {
						var x = (ScaleEvent)event;
						for(PlaybackRateChangedEvent listener : (java.util.Set<PlaybackRateChangedEvent>)listeners) listener.onScale(x);
						break;
					}
					default:
						break;
				}
				break;
		}
	}

	@Override
	public final void onProgress(ProgressEvent event) {
		// Clears the ad-break flag so dispatch forwards every event type again.
		inAdBreak = false;
	}

	@Override
	public final void onIndex(IndexEvent event) {
		inAdBreak = false;
	}

	@Override
	public final void onLimit(LimitEvent event) {
		// Sets the flag only when limit equals 3. Any other value clears it, so limit 2 ends
		// filtering just as onProgress does.
		inAdBreak = event.limit == 3;
	}
}
