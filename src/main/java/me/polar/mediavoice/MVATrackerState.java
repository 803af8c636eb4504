/*
 * Keeps the current session for a user and replaces it after a gap: refreshSession compares the
 * last event time with the given time and, past the threshold, starts a session with the next ID
 * for the same user and clears the ad-to-AIC map.
 */
package me.polar.mediavoice;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

final class MVATrackerState implements Serializable {
    /**
     * Ad UUID to AIC mapping; it is valid only within the current session and is cleared when the
     * session is replaced.
     */
    final HashMap mAdUUIDToAicID = new HashMap();
    MVASessionState mSession = new MVASessionState(null, null);
    Date mLastEventDate = null;

    /**
     * Does nothing while mLastEventDate is null, and never updates that field itself. Example: a
     * last event 31 minutes before present gives a session ID one higher. A present earlier than
     * the last event gives a negative delta and keeps the session.
     */
    final void refreshSession(Date present) {
        Date date = this.mLastEventDate;

        if (date != null) {
            long expiration;
            long recent;

            expiration = date.getTime();

            long delta;

            recent = present.getTime();

            delta = recent - expiration;
            // A new session starts once 30 minutes have passed since the last event.
            final long commonRefreshDelta = 1800000;

            if (delta < commonRefreshDelta == true) {
                return;
            }

            final MVASessionState session = mSession;
            final MVASessionID currentSessionID = session.mSessionID;
            // Math.max keeps the ID positive if the increment wraps.
            MVASessionID updatedSessionID = new MVASessionID(Math.max(currentSessionID.getID() + 1, 1));

            UUID sessionStateID = session.mUserID;

            MVASessionState updatedSession = new MVASessionState(updatedSessionID, sessionStateID);
            mSession = updatedSession;
            this.mAdUUIDToAicID.clear();
        }
    }

    private static final long serialVersionUID = 1;
}
