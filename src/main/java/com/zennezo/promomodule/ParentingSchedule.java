package com.zennezo.promomodule;

/**
 * Marks a module as scheduled for parenting users. It has no fields: the matcher only checks that
 * the schedule exists, so any two are equal.
 */
public class ParentingSchedule {

    @Override
    public boolean equals(Object o) {
        return o instanceof ParentingSchedule;
    }

    @Override
    public int hashCode() {
        return ParentingSchedule.class.hashCode();
    }
}
