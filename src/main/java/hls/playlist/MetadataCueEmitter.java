package hls.playlist;

import metadata.MetadataCue;

import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.error.RequestContext;
import app.events2.ErrorEvent;
import app.events2.ResumeEvent;
import app.events2.TransformEvent;
import app.player.event.BufferEventType;
import app.player.event.MetaEvent;
import app.player.event.PlaybackEvent;
import app.player.event.SetupEvent;
import app.playback2.PlayerEventListener;
import app.playback2.SeekRangeEvent;

import v4.ErrorListener;
import v4.TransformListener;

import java.util.ArrayList;

/**
 * Keeps parsed metadata cues and broadcasts those whose start falls in the range crossed by a
 * position update. Cues emitted while cuesReady is false are queued instead.
 */
public final class MetadataCueEmitter implements PlayerEventListener, TransformListener, ErrorListener {
    public final EventRouter listenerA;
    public ArrayList cues;
    public boolean cuesReady;
    public final EventRouter listenerB;
    public double lastPosition;
    public RequestContext output;
    public ArrayList pendingCues;

    public MetadataCueEmitter(EventRouter eventRouter, EventRouter eventRouter2, HandlerDispatcher bufferEventDispatcher, HandlerDispatcher setupEventDispatcher, EventRouter playbackEventDispatcher) {
        this.lastPosition = -1;
        this.cuesReady = false;
        this.listenerA = eventRouter;
        this.listenerB = eventRouter2;
        // reset creates the cue lists. It runs before the listeners are registered, so no callback
        // sees null lists.
        reset();
        bufferEventDispatcher.addListener(BufferEventType.BUFFER_CHANGE, this);
        setupEventDispatcher.addListener(SetupEvent.SETUP, this);
        playbackEventDispatcher.addListener(PlaybackEvent.ERROR, this);
    }

    @Override
    public final void onTransform(TransformEvent transformEvent) {
        // Example: a rotation of 50 and a scaleY of 120 give 60.0.
        double newPosition = transformEvent.rotation / 100.0d * transformEvent.scaleY;
        double previousPosition = this.lastPosition;
        // lastPosition starts at -1, so a first update at 0 or above counts as an increase.
        boolean increased = newPosition > previousPosition;
        boolean decreased = newPosition < previousPosition;
        // Emit the cues whose start lies in the range crossed since the last update
        if (increased) {
            emitCuesInRange(previousPosition, newPosition);
        } else if (decreased) {
            // Going backwards, the lower bound is the event's position, and a cue starting exactly
            // there is emitted. A bound above newPosition matches no cue.
            emitCuesInRange(Math.nextDown(transformEvent.position), newPosition);
        }
        // An unchanged position emits nothing but is still recorded.
        this.lastPosition = newPosition;
    }

    @Override
    public final void dispatch(SeekRangeEvent seekRangeEvent) {
        // A new seek range drops all cues and queued cues before the new output context is
        // adopted.
        reset();
        this.output = seekRangeEvent.seekRange;
    }

    public final void reset() {
        this.cues = new ArrayList();
        this.pendingCues = new ArrayList();
        this.cuesReady = false;
        this.lastPosition = -1;
    }

    public final void emitCue(MetadataCue metadataCue) {
        // Until cuesReady is set, cues wait in pendingCues.
        if (!this.cuesReady) {
            this.pendingCues.add(metadataCue);
            return;
        }
        ResumeEvent resumeEvent = new ResumeEvent(this.output);
        MetaEvent metaEvent = MetaEvent.METADATA_CUE_PARSED;
        // Both routers receive the same event object, listenerA first.
        this.listenerA.notifyListeners(metaEvent, resumeEvent);
        this.listenerB.notifyListeners(metaEvent, resumeEvent);
    }

    public final void emitCuesInRange(double from, double to) {
        for (int i = 0; i < this.cues.size(); i++) {
            MetadataCue metadataCue = (MetadataCue) this.cues.get(i);
            // The lower bound is exclusive and the upper bound inclusive, so a cue starting exactly
            // at to is emitted once, not again on the next update. The
            // list is scanned in full, so its order does not matter.
            if (from < metadataCue.getStart() && metadataCue.getStart() <= to) {
                emitCue(metadataCue);
            }
        }
    }

    @Override
    public final void onError(ErrorEvent errorEvent) {
        // An error clears all cues, so nothing from before it is emitted later.
        reset();
    }
}
