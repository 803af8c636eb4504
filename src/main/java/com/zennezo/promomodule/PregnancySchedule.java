/*
 * Holds the optional lists of pregnancy trimesters and weeks a promo module targets. It offers
 * chainable setters, with equality and hashing over both lists. PregnancyMatcher treats both lists
 * null as any time, skips a single null list in favour of the other, and lets an empty list match
 * everything. It searches the lists by binary search, so they must be in ascending order.
 */
package com.zennezo.promomodule;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.List;

public class PregnancySchedule {

    @Nullable
    public List<Integer> pregnancyTrimesters;
    @Nullable
    public List<Integer> pregnancyWeeks;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PregnancySchedule)) return false;
        PregnancySchedule that = (PregnancySchedule) o;
        // ObjectsCompat.equals handles null lists, so two schedules with both lists null are
        // equal, and hashCode stays consistent with that.
        return ObjectsCompat.equals(pregnancyTrimesters, that.pregnancyTrimesters) &&
                ObjectsCompat.equals(pregnancyWeeks, that.pregnancyWeeks);
    }

    @Nullable
    public List<Integer> getPregnancyTrimesters() {
        return pregnancyTrimesters;
    }

    @Nullable
    public List<Integer> getPregnancyWeeks() {
        return pregnancyWeeks;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(pregnancyTrimesters, pregnancyWeeks);
    }

    public PregnancySchedule setPregnancyTrimesters(@Nullable List<Integer> pregnancyTrimesters) {
        this.pregnancyTrimesters = pregnancyTrimesters;
        return this;
    }

    public PregnancySchedule setPregnancyWeeks(@Nullable List<Integer> pregnancyWeeks) {
        this.pregnancyWeeks = pregnancyWeeks;
        return this;
    }

    @Override
    public String toString() {
        return "PregnancyPromoModule{" +
                "mPregnancyTrimesters=" + pregnancyTrimesters +
                ", mPregnancyWeeks=" + pregnancyWeeks +
                '}';
    }
}
