/*
 * Numeric event ID, read from and advanced on a VIC's counter.
 */
package me.polar.mediavoice;

final class MVAEventID extends MVANumericID {
    MVAEventID(long val) {
        super(val);
    }

    private static final long serialVersionUID = 1;
}
