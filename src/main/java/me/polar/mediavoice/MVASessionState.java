/*
 * Holds one tracking session: the user UUID, the session ID, and the VIC and AIC records created
 * so far, each with a counter for the next ID. createEventKey finds or creates the VIC and AIC for
 * the requested IDs. It returns an EventKey stamped with the VIC's next event ID and then advances
 * that counter. A fresh state already contains VIC 1.
 */
package me.polar.mediavoice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

final class MVASessionState implements Serializable {
    final UUID mUserID;
    MVASessionID mSessionID;

    private MVAVicID mNextVicID;
    /**
     * MVAVic records, searched linearly by session and VIC ID; mAics holds MVAAic records searched
     * the same way.
     */
    private ArrayList mVics;

    private MVAAicID mNextAicID;
    private ArrayList mAics;

    MVASessionState(MVASessionID sessionID, UUID userID) {
        this.mVics = new ArrayList();
        this.mAics = new ArrayList();

        // A null session ID starts at 1, and a null user ID gets a random UUID.
        if (sessionID != null) {
            mSessionID = sessionID;
        } else {
            mSessionID = new MVASessionID(1);
        }

        if (userID == null) {
            mUserID = UUID.randomUUID();
        } else {
            mUserID = userID;
        }

        // VIC 1 is created below, so the next free VIC ID is 2; no AIC exists yet, so AIC IDs
        // start at 1.
        mNextVicID = new MVAVicID(2);
        mNextAicID = new MVAAicID(1);

        final MVAVic newVic = new MVAVic(mSessionID, new MVAVicID(1));
        mVics.add(newVic);
    }

    /**
     * A null or unknown vicID creates a new VIC instead of failing, and aicID is handled the same
     * way. Example on a fresh state: createEventKey(null, null) adds VIC 2 and AIC 1 and leaves
     * the counters at 3 and 2.
     */
    final EventKey createEventKey(MVAVicID vicID, MVAAicID aicID) {
        final MVASessionID sessionID = mSessionID;

        MVAVic vic;
        if (sessionID != null && vicID != null) {
            Iterator iterator = mVics.iterator();

            do {
                if (!iterator.hasNext()) {
                    vic = null;
                    break;
                }

                vic = (MVAVic)iterator.next();
            } while (!vic.mSessionID.equals(sessionID) || !vic.mVicID.equals(vicID));
        } else {
            vic = null;
        }

        if (vic == null) {
            vic = new MVAVic(sessionID, mNextVicID);
            mVics.add(vic);
            // Math.max turns a wrap from Long.MAX_VALUE into 1, so IDs stay positive.
            mNextVicID = new MVAVicID(Math.max(mNextVicID.getID() + 1, 1));
        }

        MVAAic aic;
        if (sessionID != null && aicID != null) {
            Iterator iterator1 = mAics.iterator();

            do {
                if (!iterator1.hasNext()) {
                    aic = null;
                    break;
                }

                aic = (MVAAic)iterator1.next();
            } while (!aic.mSessionID.equals(sessionID) || !aic.mAicID.equals(aicID));
        } else {
            aic = null;
        }
        if (aic == null) {
            aic = new MVAAic(sessionID, mNextAicID);
            mAics.add(aic);
            mNextAicID = new MVAAicID(Math.max(mNextAicID.getID() + 1, 1));
        }
        // The key takes the VIC's current event ID, and the counter is then advanced so the next
        // key on this VIC gets the following number.
        MVAEventID eID = vic.mNextEventID;
        final EventKey eventKey = new EventKey(eID, sessionID, vic.mVicID, aic.mAicID, this.mUserID);

        synchronized (vic) {
            vic.mNextEventID = new MVAEventID(Math.max(vic.mNextEventID.getID() + 1, 1));
        }

        return eventKey;
    }

    private static final long serialVersionUID = 1;
}
