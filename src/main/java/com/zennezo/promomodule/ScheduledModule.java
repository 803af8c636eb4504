/*
 * Holds a promo module's schedule: a start and end date, optional allowed countries, and optional
 * parenting, pregnancy and TTC schedules, exposed through Schedulable and the provider interfaces.
 * Each setter returns this so calls can be chained, and the public fields can also be written
 * directly. equals and hashCode cover the same six fields, so subclasses fold them into their own
 * comparisons through super.
 */
package com.zennezo.promomodule;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.List;
import java.util.Objects;

public class ScheduledModule implements Schedulable, TtcScheduleProvider, ParentingScheduleProvider,
    PregnancyScheduleProvider {

    /**
     * Both dates start at Long.MIN_VALUE and keep it until a setter or a direct assignment
     * replaces it.
     */
    public long startDate = Long.MIN_VALUE;
    public long endDate = Long.MIN_VALUE;
    @Nullable
    public List<String> allowedCountries;
    @Nullable
    public ParentingSchedule parentingSchedule;
    @Nullable
    public PregnancySchedule pregnancySchedule;
    @Nullable
    public TtcSchedule ttcSchedule;

    @Override
    public long getStartDate() {
        return startDate;
    }

    @Override
    public long getEndDate() {
        return endDate;
    }

    @Nullable
    @Override
    public List<String> getAllowedCountries() {
        return allowedCountries;
    }

    @Nullable
    @Override
    public ParentingSchedule getParentingSchedule() {
        return parentingSchedule;
    }

    @Nullable
    @Override
    public PregnancySchedule getPregnancySchedule() {
        return pregnancySchedule;
    }

    @Nullable
    @Override
    public TtcSchedule getTtcSchedule() {
        return ttcSchedule;
    }

    public ScheduledModule setStartDate(long startDate) {
        this.startDate = startDate;
        return this;
    }

    public ScheduledModule setEndDate(long endDate) {
        this.endDate = endDate;
        return this;
    }

    public ScheduledModule setAllowedCountries(@Nullable List<String> allowedCountries) {
        this.allowedCountries = allowedCountries;
        return this;
    }

    public ScheduledModule setParentingSchedule(@Nullable ParentingSchedule parentingSchedule) {
        this.parentingSchedule = parentingSchedule;
        return this;
    }

    public ScheduledModule setPregnancySchedule(@Nullable PregnancySchedule pregnancySchedule) {
        this.pregnancySchedule = pregnancySchedule;
        return this;
    }

    public ScheduledModule setTtcSchedule(@Nullable TtcSchedule ttcSchedule) {
        this.ttcSchedule = ttcSchedule;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so any subclass instance with the same six values passes this check;
        // subclasses add their own checks on top.
        if (!(o instanceof ScheduledModule)) return false;
        ScheduledModule module = (ScheduledModule) o;
        // Dates compare by value; the list and the schedules compare with Objects.equals, so two
        // nulls match.
        return startDate == module.startDate
            && endDate == module.endDate
            && Objects.equals(allowedCountries, module.allowedCountries)
            && Objects.equals(parentingSchedule, module.parentingSchedule)
            && Objects.equals(pregnancySchedule, module.pregnancySchedule)
            && Objects.equals(ttcSchedule, module.ttcSchedule);
    }

    @Override
    public int hashCode() {
        // The field order differs from equals, which does not affect the result, but the set of
        // fields must stay the same as in equals so that equal objects hash alike.
        return ObjectsCompat.hash(
            allowedCountries,
            startDate,
            endDate,
            parentingSchedule,
            pregnancySchedule,
            ttcSchedule
        );
    }

    @Override
    public String toString() {
        // The labels use an m prefix and Data suffixes that differ from the field names.
        return "ScheduledModule{"
            + ", mAllowedCountries=" + allowedCountries
            + ", mStartDate=" + startDate
            + ", mEndDate=" + endDate
            + ", mParentingData=" + parentingSchedule
            + ", mPregnancyData=" + pregnancySchedule
            + ", mTtcData=" + ttcSchedule
            + '}';
    }
}
