package com.zennezo.promomodule;

/**
 * Marks a module as scheduled for TTC users. It has no fields: the matcher only checks that
 * the schedule exists, so any two are equal.
 */
public class TtcSchedule {

    @Override
    public boolean equals(Object o) {
        return o instanceof TtcSchedule;
    }

    @Override
    public int hashCode() {
        return TtcSchedule.class.hashCode();
    }
}
