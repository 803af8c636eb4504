/*
 * Forwards highlight events for one repeat-mode constant, but only when their highlight state
 * matches a configured value.
 */
package app.dispatch8;

import app.feed.ui.BaseHolder;

import android.os.Handler;

import app.core.ActionHandler;
import app.events2.HighlightEvent;
import app.player.event.RepeatMode;

import v4.RepeatResult;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class ToggleEventRouter extends BaseHolder {

	// While this is null, every highlight event is dropped. Set it to choose which highlight state
	// passes.
	public Boolean matchValue = null;

	public ToggleEventRouter(final Handler handler) {
		super(handler);
	}

	@Override
	public final void dispatch(Enum type, java.util.Set listeners, ActionHandler event) {
		// Constants other than VIEWABLE are ignored.
		switch ((RepeatMode) type) {
			case VIEWABLE: {
				var x = (HighlightEvent) event;
				if (matchValue != null && x.highlighted == matchValue)
					for(RepeatResult listener : (java.util.Set<RepeatResult>)listeners) listener.onHighlight(x);
				break;
			}
		}
	}
}
