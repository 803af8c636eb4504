/*
 * Routes one player event to a set of listeners. The kind fixed at construction picks which enum
 * family the type argument belongs to, and the enum constant picks a case. Each case casts the
 * payload argument to one event class, casts each listener to the interface for that case, and
 * calls one method on it. Kinds 0 through 12 each map to one family, and any other kind falls into
 * the volume branch. A few cases change listener objects directly instead of calling back, and the
 * ad metadata case turns text templates into format strings.
 */
package app.dispatch8;

import app.feed.ui.BaseHolder;

import app.player.viewmodel.AdMetaEvent;

import android.os.Handler;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import app.events2.CountEvent;
import app.events2.ItemsCountEvent;
import app.events2.VisibilityEvent;
import app.events2.EnabledEvent;
import app.events2.StateEvent;
import app.events2.PositionEvent;
import app.events2.ListEvent;
import app.events2.ToggleEvent;
import app.events2.RetryEvent;
import app.events2.FinishEvent;
import app.events2.ClearEvent;
import app.events2.ProgressEvent;
import app.events2.CloseEvent;
import app.events2.ReloadEvent;
import app.events2.SubmitEvent;
import app.events2.DismissEvent;
import app.events2.NoteEvent;
import app.events2.RangeEvent;
import app.events2.WidthEvent;
import app.events2.GroupEvent;
import app.events2.RotateEvent;
import app.events2.FlipEvent;

import v4.TransformListener;
import v4.CaptionsChangedEvent;
import v4.CaptionsListEvent;
import v4.LevelsChangedEvent;
import v4.QualityLevelsEvent;
import v4.PlaylistCompleteEvent;
import v4.ReadyEvent;
import v4.SetupErrorEvent;
import v4.AudioTracksEvent;

/**
 * Holds no per-event state: the only field is kind, and the Handler given to the constructor is
 * passed straight to BaseHolder.
 */
public final class HandlerDispatcher extends BaseHolder {
    /**
     * The kind chosen here must match the enum family of every type later passed to dispatch.
     * Otherwise the first cast in that branch throws ClassCastException.
     */
    public HandlerDispatcher(int kind, Handler handler) {
        super(handler);
        this.kind=kind;
    }
    /**
     * Read on every dispatch call. Being final, it means one instance serves a single event family
     * for its whole life.
     */
    public final int kind;

    @Override
    public final void dispatch(Enum type, final Set listenerSet, final app.core.ActionHandler handler) {
        // The outer switch only selects how to interpret type. Each branch ends with break, so
        // exactly one family is handled per call.
        switch (kind) {
            case 0: {
                // Casting before the inner switch makes a constant from another enum fail here,
                // before any listener is touched.
                app.player.event.AdEvent2 adEvent2 = (app.player.event.AdEvent2) type;
                switch (adEvent2) {
                    case AD_BREAK_START: {
                        // The payload cast runs before the loop, so a wrong payload class fails
                        // even when listenerSet is empty.
                        final app.events2.LimitEvent limitEvent = (app.events2.LimitEvent) handler;
                        // Each element is cast separately inside the loop. A wrong element
                        // therefore stops delivery partway, after earlier listeners in the set's
                        // iteration order have already been called.
                        for (Object ev : listenerSet) {
                            ((v4.AdBreakStartEvent) ev).onLimit(limitEvent);
                        }
                        break;
                    }
                    case AD_BREAK_END: {
                        final app.events2.IndexEvent indexEvent = (app.events2.IndexEvent) handler;
                        for (Object ev : listenerSet) {
                            ((v4.AdBreakEndEvent) ev).onIndex(indexEvent);
                        }
                        break;
                    }
                    case AD_BREAK_IGNORED: {
                        // The payload is cast but never read. This case writes straight into each
                        // listener's fragment instead of calling a callback.
                        final app.events2.RefreshEvent refreshEvent = (app.events2.RefreshEvent) handler;
                        for (Object ev : listenerSet) {
                            ((app.player2.VideoAdListener) ev).fragment.adShowing = false;
                        }
                        break;
                    }
                    case AD_CLICK: {
                        final app.events2.OpenEvent openEvent = (app.events2.OpenEvent) handler;
                        for (Object ev : listenerSet) {
                            ((v4.AdClickEvent) ev).onAdClick(openEvent);
                        }
                        break;
                    }
                    case AD_COMPANIONS: {
                        final app.events2.BackEvent backEvent = (app.events2.BackEvent) handler;
                        // With an empty set this case only performs the payload cast and breaks.
                        // With any listener, the first element is null-checked and then
                        // ClassCastException is thrown. A null first element yields
                        // NullPointerException instead. Callers must therefore leave the set empty
                        // for this event.
                        Iterator iterator = listenerSet.iterator();
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case AD_COMPLETE: {
                        final app.events2.CodeEvent codeEvent = (app.events2.CodeEvent) handler;
                        for (Object ev : listenerSet) {
                            ((v4.AdCompleteEvent)ev).onAdComplete(codeEvent);
                        }
                        break;
                    }
                    case AD_ERROR: {
                        final app.events2.TextEvent textEvent = (app.events2.TextEvent) handler;
                        for (Object ev : listenerSet) {
                            ((v4.AdErrorEvent2) ev).onAdError(textEvent);
                        }
                        break;
                    }
                    case AD_WARNING: {
                        final app.events2.DeselectEvent actor = (app.events2.DeselectEvent) handler;
                        // Same behaviour as AD_COMPANIONS: an empty set passes silently and a
                        // non-empty set always throws on the first element.
                        Iterator iterator = listenerSet.iterator();
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case AD_IMPRESSION: {
                        final app.events2.DetailEvent actor=(app.events2.DetailEvent)handler;
                        for (Object ev : listenerSet) {
                            ((v4.AdImpressionEvent)ev).onAdImpression(actor);
                        }
                        break;
                    }
                    case AD_META: {
                        final app.events2.OffsetEvent actor=(app.events2.OffsetEvent)handler;
                        // Each listener is an AdMetaEvent holder that receives three rewritten
                        // texts and the offset. Every template is handled independently, so one
                        // empty template does not affect the others.
                        for (Object ev : listenerSet) {
                            AdMetaEvent meta = (AdMetaEvent) ev;
                            // Read from the payload once per listener and stored only at the end,
                            // after the three texts are set.
                            int offset = actor.offset;
                            // "xx" or "%d" in a custom text becomes the positional offset argument
                            String adMessageTemplate = meta.adMessageTemplate;
                            // TextUtils.isEmpty treats both null and the empty string as empty.
                            // Either falls back to the default message, so replaceAll is never
                            // called on null.
                            boolean adMessageEmpty = TextUtils.isEmpty(adMessageTemplate);
                            // The regex matches a whole word xx in any letter case, or a literal
                            // %d, and replaces each match with %1$d. For example, "Ad ends in XX
                            // sec" becomes "Ad ends in %1$d sec". Text such as "xxl" is left alone
                            // because of the word boundaries.
                            meta.adMessage.setValue(adMessageEmpty ? meta.defaultAdMessage : adMessageTemplate.replaceAll("((?i)\\bxx\\b)|(%d)", "%1\\$d"));
                            String skipMessageTemplate = meta.skipMessageTemplate;
                            boolean skipMessageEmpty = TextUtils.isEmpty(skipMessageTemplate);
                            // Skip message follows the same rule: empty or null uses the default,
                            // otherwise xx and %d become the positional placeholder.
                            meta.skipMessage.setValue(skipMessageEmpty ? meta.defaultSkipMessage : skipMessageTemplate.replaceAll("((?i)\\bxx\\b)|(%d)", "%1\\$d"));
                            String skipTextTemplate = meta.skipTextTemplate;
                            boolean skipTextEmpty = TextUtils.isEmpty(skipTextTemplate);
                            // Skip text uses the same substitution, so all three strings share one
                            // positional argument.
                            meta.skipText.setValue(skipTextEmpty ? meta.defaultSkipText : skipTextTemplate.replaceAll("((?i)\\bxx\\b)|(%d)", "%1\\$d"));
                            // The number itself is not substituted into any text here. It is only
                            // stored, and the texts keep the %1$d placeholder.
                            meta.skipOffset.setValue(offset);
                        }
                        break;
                    }
                    case AD_PAUSE: {
                        final app.events2.ConnectEvent connectEvent = (app.events2.ConnectEvent) handler;
                        for (Object ev : listenerSet) {
                            ((v4.AdPauseEvent)ev).onAdPause(connectEvent);
                        }
                        break;
                    }
                    case AD_LOADED: {
                        final app.events2.ForwardEvent forwardEvent = (app.events2.ForwardEvent) handler;
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        Iterator iterator = listenerSet.iterator();
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case AD_LOADED_XML: {
                        final app.events2.RewindEvent rewindEvent = (app.events2.RewindEvent) handler;
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        Iterator iterator = listenerSet.iterator();
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case AD_PLAY: {
                        // AD_PLAY is delivered through an onAdClick method of AdClickListener with
                        // a LevelEvent payload. This is a different interface and payload from
                        // AD_CLICK's.
                        final app.events2.LevelEvent actor=(app.events2.LevelEvent)handler;
                        for (Object ev : listenerSet) {
                            ((v4.AdClickListener)ev).onAdClick(actor);
                        }
                        break;
                    }
                    case AD_REQUEST: {
                        final app.events2.HideEvent hideEvent = (app.events2.HideEvent) handler;
                        for (Object ev : listenerSet) {
                            ((app.player2.VideoAdListener) ev).fragment.handleAction(-1, 0, null);
                        }
                        break;
                    }
                    case AD_SCHEDULE: {
                        final app.events2.ExpandEvent org=(app.events2.ExpandEvent)handler;
                        Iterator iterator = listenerSet.iterator();
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case AD_SKIPPED: {
                        final app.events2.TitleEvent titleEvent = (app.events2.TitleEvent) handler;
                        for (Object ev : listenerSet) {
                            ((v4.AdResumeListener)ev).onTitle(titleEvent);
                        }
                        break;
                    }
                    case AD_STARTED: {
                        final app.events2.CollapseEvent collapseEvent = (app.events2.CollapseEvent) handler;
                        for (Object ev : listenerSet) {
                            ((app.player2.VideoAdListener) ev).fragment.handleAction(-1, 6, null);
                        }
                        break;
                    }
                    case AD_TIME: {
                        final app.events2.SizeEvent a2=(app.events2.SizeEvent)handler;
                        // AD_TIME is delivered as onFullscreen on AdFullscreenListener with the
                        // SizeEvent payload.
                        for (Object ev : listenerSet) {
                            ((v4.AdFullscreenListener) ev).onFullscreen(a2);
                        }
                        break;
                    }
                    case BEFORE_PLAY: {
                        final FlipEvent flipEvent = (FlipEvent) handler;
                        for (Object ev : listenerSet) {
                            ((v4.BeforePlayEvent)ev).onBeforePlay();
                        }
                        break;
                    }
                    case BEFORE_COMPLETE: {
                        final RotateEvent rotateEvent = (RotateEvent) handler;
                        Iterator iterator = listenerSet.iterator();
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case AD_VIEWABLE_IMPRESSION: {
                        final app.events2.SelectEvent selectEvent=(app.events2.SelectEvent)handler;
                        Iterator iterator = listenerSet.iterator();
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    default:
                        // Any other ad constant is accepted and delivers nothing, so it never
                        // throws, whatever the set holds.
                        break;
                }
                break;
            }
            case 1: {
                final app.player.event.AudioEvent ae4 = (app.player.event.AudioEvent) type;
                // This inner switch has no default. Audio constants other than the two listed
                // notify nobody, and no payload cast is made for them.
                switch (ae4) {
                    case AUDIO_TRACKS: {
                        final GroupEvent groupEvent = (GroupEvent) handler;
                        for (Object ev : listenerSet){
                            ((AudioTracksEvent)ev).onGroup(groupEvent);
                        }
                        break;
                    }
                    case AUDIO_TRACK_CHANGED: {
                        final app.events2.HeightEvent heightEvent = (app.events2.HeightEvent) handler;
                        for (Object ev : listenerSet){
                            ((v4.AudioTrackChangedEvent)ev).onHeight(heightEvent);
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                final app.player.event.BufferEventType ae3 = (app.player.event.BufferEventType) type;
                // Only BUFFER_CHANGE is handled. Other buffer constants fall through with no
                // effect.
                switch (ae3) {
                    case BUFFER_CHANGE: {
                        final app.events2.TransformEvent transformEvent = (app.events2.TransformEvent) handler;
                        for (Object ev : listenerSet){
                            ((TransformListener)ev).onTransform(transformEvent);
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                final app.player.event.CaptionsEvent ae2=(app.player.event.CaptionsEvent)type;
                // CAPTION_TEXT shares the empty-set-only rule. The other two caption events call
                // back with their payloads.
                switch (ae2) {
                    case CAPTIONS_LIST: {
                        final ItemsCountEvent action=(ItemsCountEvent)handler;
                        for (Object ev : listenerSet){
                            ((CaptionsListEvent)ev).onItemsCount(action);
                        }
                        break;
                    }
                    case CAPTION_TEXT: {
                        final app.events2.ConfigEvent configEvent = (app.events2.ConfigEvent) handler;
                        Iterator iterator = listenerSet.iterator();
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case CAPTIONS_CHANGED: {
                        final CountEvent actor1=(CountEvent) handler;
                        for (Object ev : listenerSet){
                            ((CaptionsChangedEvent)ev).onCount(actor1);
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                final app.player.event.AudioEventType ae1 = (app.player.event.AudioEventType) type;
                switch (ae1) {
                    // Kind 4 handles only CAST and hands the FlagEvent to each FlagListener.
                    case CAST: {
                        final app.events2.FlagEvent flagEvent = (app.events2.FlagEvent) handler;
                        for (Object ev : listenerSet){
                            ((v4.FlagListener)ev).onFlag(flagEvent);
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                final app.player.event.ControlsEvent ae1 = (app.player.event.ControlsEvent) type;
                switch (ae1) {
                    case CONTROLS: {
                        final EnabledEvent enabledEvent = (EnabledEvent) handler;
                        for (Object ev : listenerSet){
                            ((app.player.viewmodel.ControlsEventHandler)ev).onEnabled(enabledEvent.enabled);
                        }
                        break;
                    }
                    case DISPLAY_CLICK: {
                        final StateEvent stateEvent = (StateEvent) handler;
                        Iterator iterator = listenerSet.iterator();
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case CONTROLBAR_VISIBILITY: {
                        final VisibilityEvent act = (VisibilityEvent) handler;
                        for (Object ev : listenerSet){
                            ((v4.ControlbarVisibilityEvent)ev).onVisibility(act);
                        }
                        break;
                    }
                }
                break;
            }
            case 6: {
                final app.player.event.SetupEvent ae4 = (app.player.event.SetupEvent) type;
                switch (ae4) {
                    case SETUP: {
                        final app.playback2.SeekRangeEvent seekRangeEvent = (app.playback2.SeekRangeEvent) handler;
                        // SETUP forwards the SeekRangeEvent payload unchanged to each listener's
                        // dispatch method.
                        for (Object ev : listenerSet){
                            ((app.playback2.PlayerEventListener)ev).dispatch(seekRangeEvent);
                        }
                        break;
                    }
                    case READY: {
                        final CloseEvent closeEvent = (CloseEvent) handler;
                        // onReady takes no argument. The CloseEvent cast only checks the payload's
                        // class.
                        for (Object ev : listenerSet) ((ReadyEvent)ev).onReady();
                        break;
                    }
                    case SETUP_ERROR: {
                        final NoteEvent noteEvent = (NoteEvent) handler;
                        for (Object ev : listenerSet) {
                            ((SetupErrorEvent)ev).onSetupError(noteEvent);
                        }
                        break;
                    }
                }
                break;
            }
            case 7: {
                final app.playback2.PlayerEvent ae3 = (app.playback2.PlayerEvent)type;
                switch (ae3) {
                    case SEEK_RANGE: {
                        final app.playback2.PlaylistItemEvent pie=(app.playback2.PlaylistItemEvent) handler;
                        for (Object ev : listenerSet){
                            ((app.playback2.SeekRangeListener) ev).onSeekRange(pie.playlistItem);
                        }
                        break;
                    }
                    // This case casts neither the payload nor the listeners, so any handler and
                    // any element types pass without error.
                    case PLAYLIST_ITEM_TRANSITION:
                        // nothing is delivered for this event
                        for (Object ev : listenerSet){
                        }
                        break;
                }
                break;
            }
            case 8: {
                final app.player.event.LifecycleEvent ae2 = (app.player.event.LifecycleEvent)type;
                // Both lifecycle constants accept only an empty listener set. Any listener throws,
                // as with AD_COMPANIONS.
                switch (ae2) {
                    case OPEN: {
                        final FinishEvent finishEvent = (FinishEvent) handler;
                        Iterator iterator = listenerSet.iterator();
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case CLOSE: {
                        final RetryEvent retryEvent = (RetryEvent) handler;
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        Iterator iterator = listenerSet.iterator();
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                final app.player.event.PlaylistEvent ae2 = (app.player.event.PlaylistEvent)type;
                switch (ae2) {
                    case PLAYLIST: {
                        final app.events2.SelectionEvent selectionEvent = (app.events2.SelectionEvent) handler;
                        // PLAYLIST hands the SelectionEvent to onPlaylist on each listener.
                        for (Object ev : listenerSet) ((v4.PlaylistEvent) ev).onPlaylist(selectionEvent);
                        break;
                    }
                    case PLAYLIST_ITEM: {
                        final ProgressEvent progressEvent = (ProgressEvent) handler;
                        // PLAYLIST_ITEM goes to onItem on SubtitlesListener with the ProgressEvent
                        // payload.
                        for (Object ev : listenerSet) ((v4.SubtitlesListener)ev).onItem(progressEvent);
                        break;
                    }
                    case PLAYLIST_COMPLETE: {
                        final ClearEvent clearEvent = (ClearEvent) handler;
                        for (Object ev : listenerSet){
                            ((PlaylistCompleteEvent)ev).onComplete();
                        }
                        break;
                    }
                }
                break;
            }
            case 10: {
                final app.player.event.LevelsEvent ae2 = (app.player.event.LevelsEvent)type;
                switch (ae2){
                    case LEVELS: {
                        final ListEvent action=(ListEvent)handler;
                        // Quality levels, level changes and visual quality each pass their payload
                        // to a different listener interface.
                        for (Object ev : listenerSet) ((QualityLevelsEvent)ev).onList(action);
                        break;
                    }
                    case LEVELS_CHANGED: {
                        final PositionEvent actor=(PositionEvent)handler;
                        for (Object ev : listenerSet) ((LevelsChangedEvent)ev).onPosition(actor);
                        break;
                    }
                    case VISUAL_QUALITY: {
                        final RangeEvent a=(RangeEvent)handler;
                        for (Object ev : listenerSet){
                            ((v4.VisualQualityEvent)ev).onRange(a);
                        }
                        break;
                    }
                }
                break;
            }
            case 11: {
                final app.player.event.PlayerStateEvent ae3=(app.player.event.PlayerStateEvent)type;
                // All three player-state constants accept only an empty listener set. Any listener
                // throws, as with AD_COMPANIONS.
                switch (ae3) {
                    case OPEN: {
                        final SubmitEvent submitEvent = (SubmitEvent) handler;
                        Iterator iterator = listenerSet.iterator();
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case CLOSE: {
                        final ReloadEvent reloadEvent = (ReloadEvent) handler;
                        Iterator iterator = listenerSet.iterator();
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                    case PLAY: {
                        final DismissEvent dismissEvent = (DismissEvent) handler;
                        Iterator iterator = listenerSet.iterator();
                        // Empty set passes and any listener throws, as with AD_COMPANIONS.
                        if (iterator.hasNext()) {
                            // no listener type accepts this event
                            Objects.requireNonNull(iterator.next());
                            throw new ClassCastException();
                        }
                        break;
                    }
                }
                break;
            }
            case 12: {
                final app.player.event.ControlMode ae2=(app.player.event.ControlMode)type;
                switch (ae2){
                    case FULLSCREEN: {
                        final app.events2.LoadedFlagEvent loadedFlagEvent = (app.events2.LoadedFlagEvent) handler;
                        for (Object ev : listenerSet){
                            ((v4.AdLoadListener)ev).onVisibilityChanged(loadedFlagEvent);
                        }
                        break;
                    }
                }
                break;
            }
            // Reached for any kind outside 0 to 12, including negatives. Every such instance
            // treats type as a VolumeEvent, so a type from another family throws here.
            default: {
                final app.player.event.VolumeEvent ae1 = (app.player.event.VolumeEvent) type;
                switch (ae1) {
                    case MUTE: {
                        final ToggleEvent actor=(ToggleEvent)handler;
                        for (Object ev : listenerSet){
                            ((v4.AdCompleteListener)ev).onAdComplete(actor);
                        }
                        break;
                    }
                    case VOLUME: {
                        final WidthEvent actor=(WidthEvent)handler;
                        for (Object ev : listenerSet){
                            ((v4.AdMuteListener)ev).onAdMute(actor);
                        }
                        break;
                    }
                }
                break;
            }
        }
        return;
    }
}
