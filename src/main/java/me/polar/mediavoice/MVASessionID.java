/*
 * Numeric session ID; MVATrackerState makes the next one when the session refreshes.
 */
package me.polar.mediavoice;

final class MVASessionID extends MVANumericID {
    MVASessionID(long val) {
        super(val);
    }

    private static final long serialVersionUID = 1;
}
