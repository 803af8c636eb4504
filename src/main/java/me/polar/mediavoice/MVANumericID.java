/*
 * Base for the typed long IDs. equals requires the other object to be an instance of this object's
 * class and to hold the same number, so a session ID never equals a VIC ID that has the same
 * value. toString prints only the number.
 */
package me.polar.mediavoice;

import java.io.Serializable;

abstract class MVANumericID implements Serializable {
    protected final long mID;

    MVANumericID(long id) {
        mID = id;
    }

    final long getID() {
        return mID;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass().isInstance(obj)) {
            MVANumericID other = (MVANumericID)obj;
            return mID == other.mID;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return Long.toString(mID);
    }

    private static final long serialVersionUID = 1;
}
