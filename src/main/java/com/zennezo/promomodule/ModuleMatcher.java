/*
 * Chooses a promo module for the user's current stage. Each factory method captures the current
 * time once and builds a pregnancy, parenting or Ttc matcher. BaseMatcher requires a non-null
 * allowed-countries list, the captured time within the module's start and end dates, and either an
 * empty country list or a supported country. Each subclass first checks that the module carries
 * its own schedule, then applies the base rules. match walks the list in order.
 */
package com.zennezo.promomodule;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.PregnancyController;

import java.util.Collections;
import java.util.List;

/**
 * Matches the first element which is suitable for the current context.
 */
public final class ModuleMatcher {

    @NonNull
    public static <T extends Schedulable & PregnancyScheduleProvider> Matcher<T> newPregnancyMatcher(final @NonNull Context context,
                                                                                           final int pregnancyWeek) {
        // The time is fixed when the matcher is made, so a matcher kept for a long time compares
        // start and end dates against that moment.
        final long now = System.currentTimeMillis();
        return new PregnancyMatcher<>(context, now, pregnancyWeek);
    }

    @NonNull
    public static <T extends Schedulable & ParentingScheduleProvider> Matcher<T> newParentingMatcher(final @NonNull Context context) {
        final long now = System.currentTimeMillis();
        return new ParentingMatcher<>(context, now);
    }

    @NonNull
    public static <T extends Schedulable & TtcScheduleProvider> Matcher<T> newTtcMatcher(final @NonNull Context context) {
        final long now = System.currentTimeMillis();
        return new TtcMatcher<>(context, now);
    }

    public static class BaseMatcher<T extends Schedulable> implements Matcher<T> {
        public final long now;
        @NonNull
        public final Context context;

        public BaseMatcher(@NonNull Context context, long now) {
            this.context = context;
            this.now = now;
        }

        @NonNull
        public Context getContext() {
            return context;
        }

        /**
         * A null country list rejects the module outright. Start and end are inclusive bounds, so
         * a module whose end date equals now still matches.
         */
        public boolean isEligible(final @NonNull T module) {
            final List<String> allowedCountries = module.getAllowedCountries();
            return allowedCountries != null &&
                    now >= module.getStartDate() &&
                    now <= module.getEndDate() &&
                    // If no countries specified then it's for all of them.
                    (allowedCountries.isEmpty() || LocationUtils.isCountrySupported(getContext(),
                            allowedCountries));
        }

        @Override
        @Nullable
        public T match(final @NonNull List<T> modules) {
            // The order of the input list sets priority, and an empty list gives null.
            for (T module : modules) {
                if (isEligible(module)) {
                    return module;
                }
            }
            return null;
        }
    }

    @VisibleForTesting
    public static class PregnancyMatcher<T extends Schedulable & PregnancyScheduleProvider> extends BaseMatcher<T> {
        public final int pregnancyTrimester;
        public final int pregnancyWeek;

        public PregnancyMatcher(@NonNull Context context, long now, int pregnancyWeek) {
            super(context, now);
            this.pregnancyWeek = pregnancyWeek;
            // The trimester is worked out once from the week and reused for every module checked.
            this.pregnancyTrimester = PregnancyController.getPregnancyTrimester(pregnancyWeek);
        }

        @Override
        public boolean isEligible(final @NonNull T module) {
            boolean match = false;
            PregnancySchedule schedule = module.getPregnancySchedule();
            if (schedule != null) {
                // Either list can make a module match. With weeks [10, 12] and trimesters [2],
                // week 12 matches through the weeks list, and week 20 matches only if its
                // trimester is 2. binarySearch assumes ascending lists, so a value in an unsorted
                // list may be missed.
                List<Integer> pregnancyTrimesters = schedule.getPregnancyTrimesters();
                List<Integer> pregnancyWeeks = schedule.getPregnancyWeeks();
                // No lists means any time; an empty list matches any week or trimester.
                boolean publicable = (pregnancyTrimesters == null && pregnancyWeeks == null) ||
                        (pregnancyWeeks != null && (pregnancyWeeks.isEmpty() ||
                                (Collections.binarySearch(pregnancyWeeks, pregnancyWeek) >= 0))) ||
                        (pregnancyTrimesters != null &&
                                (pregnancyTrimesters.isEmpty() ||
                                        Collections.binarySearch(pregnancyTrimesters,
                                                pregnancyTrimester) >= 0));
                // Date and country rules from the base class are checked only after the schedule
                // passes.
                match = publicable && super.isEligible(module);
            }
            return match;
        }
    }

    @VisibleForTesting
    public static class ParentingMatcher<T extends Schedulable & ParentingScheduleProvider> extends BaseMatcher<T> {
        public ParentingMatcher(@NonNull Context context, long now) {
            super(context, now);
        }

        @Override
        public boolean isEligible(final @NonNull T module) {
            // Any non-null parenting schedule is enough; its contents are not examined here.
            return module.getParentingSchedule() != null && super.isEligible(module);
        }
    }

    @VisibleForTesting
    public static class TtcMatcher<T extends Schedulable & TtcScheduleProvider> extends BaseMatcher<T> {
        public TtcMatcher(@NonNull Context context, long now) {
            super(context, now);
        }

        @Override
        public boolean isEligible(final @NonNull T module) {
            TtcScheduleProvider provider = module;
            // As with parenting, only the presence of a Ttc schedule is checked before the base
            // rules.
            return provider.getTtcSchedule() != null && super.isEligible(module);
        }
    }

    public interface Matcher<T extends Schedulable> {
        /**
         * The first matched module depending on the scheduling and targeting rules.
         */
        @Nullable
        T match(@NonNull List<T> modules);
    }
}
