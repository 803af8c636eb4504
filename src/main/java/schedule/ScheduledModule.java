/*
 * Base for scheduled content, holding its targeting data: a date window, allowed countries, and
 * pregnancy, parenting, TTC and healing data. The provider interfaces expose these fields to the
 * matchers. ScheduleJsonParser.applyTo fills them, and subclasses add their own fields to
 * equality.
 */
package schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class ScheduledModule implements DateRangeProvider, TtcProvider, PregnancyDataProvider, ParentingProvider, HealingProvider, CountryProvider {
    /**
     * Long.MIN_VALUE means unset. An unset end date leaves DateRangeMatcher's range open-ended.
     */
    public long startDate = Long.MIN_VALUE;
    public long endDate = Long.MIN_VALUE;
    /**
     * Null or empty means every country is allowed in ScheduleMatcher kind 0.
     */
    public ArrayList countries;
    public ParentingData parenting;
    public PregnancyData pregnancy;
    public TtcData ttc;
    public HealingRule healing;

    @Override
    public final List getAllowedCountries() {
        return countries;
    }

    @Override
    public final ParentingData getParenting() {
        return parenting;
    }

    @Override
    public final PregnancyData getPregnancy() {
        return pregnancy;
    }

    @Override
    public final TtcData getTtc() {
        return ttc;
    }

    @Override
    public final HealingRule getHealing() {
        return healing;
    }

    @Override
    public final long getStartDate() {
        return startDate;
    }

    @Override
    public final long getEndDate() {
        return endDate;
    }

    /**
     * Uses instanceof and compares all seven base fields; subclasses add a getClass check and
     * their own fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScheduledModule)) return false;
        ScheduledModule that = (ScheduledModule) o;
        return this.startDate == that.startDate &&
                this.endDate == that.endDate &&
                Objects.equals(countries, that.countries) &&
                Objects.equals(parenting, that.parenting) &&
                Objects.equals(pregnancy, that.pregnancy) &&
                Objects.equals(ttc, that.ttc) &&
                Objects.equals(healing, that.healing);
    }

    /**
     * Every field used in equals is also hashed, so changing a public field after the module is
     * placed in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.countries, this.startDate, this.endDate, this.parenting, this.pregnancy, this.ttc, this.healing);
    }

    @Override
    public final String toString() {
        return "ScheduledModule{" +
                ", mAllowedCountries=" + countries +
                ", mStartDate=" + startDate +
                ", mEndDate=" + this.endDate +
                ", mParentingData=" + this.parenting +
                ", mPregnancyData=" + this.pregnancy +
                ", mTtcData=" + this.ttc +
                ", mHealingData=" + this.healing + "}";
    }
}
