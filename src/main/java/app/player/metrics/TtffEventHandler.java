/*
 * Reacts to player events on behalf of the metrics tracker. Setup errors are reported with code
 * 300, progress events update the tracker's content id, and reset starts a fresh raw-ttff timer in
 * the tracker's shared timer map.
 */
package app.player.metrics;

import androidx.annotation.NonNull;

import app.events2.NoteEvent;
import app.events2.ProgressEvent;

import v4.PlaylistItemEvent;
import v4.SetupErrorEvent;

public final class TtffEventHandler implements PlaylistItemEvent, SetupErrorEvent {
	public final PlayerMetricsTracker metrics;
	public long startTime;
	public boolean active;

	public TtffEventHandler(@NonNull PlayerMetricsTracker metrics) {
		this.metrics = metrics;
	}

	@Override
	public void onSetupError(@NonNull NoteEvent event) {
		metrics.reportError(300, event.note);
	}

	public void reset() {
		active = false;
		// Putting a new Timing replaces any earlier raw-ttff timer, so the start time restarts
		// from now.
		metrics.timers.put("raw-ttff", new Timing("raw-ttff"));
		// Dropping the exclusion timer keeps a stale measurement from the previous item out of the
		// next one.
		metrics.timers.remove("ima-ttff-exclusion");
	}

	@Override
	public void onProgress(@NonNull ProgressEvent event) {
		// Each progress event overwrites the id, so reports always use the latest media id.
		metrics.contentId = event.stepInfo.mediaId;
	}
}
