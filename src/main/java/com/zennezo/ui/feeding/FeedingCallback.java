/*
 * Listener for five events: a tracker click, a click and a long click on a session entry, an added
 * note, and a refresh.
 */
package com.zennezo.ui.feeding;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.CodeLabel;
import app.breastfeeding.TimerBinder;

public interface FeedingCallback {
	void onTrackerClicked(TimerBinder value);
	void onEntryClicked(BreastfeedingSession value);
	void onEntryLongClicked(BreastfeedingSession value);
	void onNoteAdded(CodeLabel value);
	void onRefresh();
}
