package com.lansano.otpublishers.headless.Internal.Network;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Several small roles share this class; {@link #kind} tells which one an instance plays. Kind 11
 * records timed steps: {@link #b} is the tag, {@link #c} the marks (elapsed realtime in ms) and
 * {@link #d} the label of each mark, index for index.
 */
public final class f_2 {

    public final int kind;
    public Object b;
    public Object c;
    public Object d;

    /**
     * flag is ignored; the slots start empty.
     */
    public f_2(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Adds a mark at the current time with its label. The first mark, usually with a null label,
     * is the baseline the others are measured from.
     */
    @SuppressWarnings("unchecked")
    public void L(String label) {
        ((ArrayList<Long>) c).add(SystemClock.elapsedRealtime());
        ((ArrayList<String>) d).add(label);
    }
}
