/*
 * Decides whether two Child records refer to the same entry, with the rule set chosen by mode.
 * matches tries identifiers in order of strength and falls back to birthday proximity.
 * matchesExactly compares whole records. Both methods cast their arguments to Child. matches
 * reuses one Calendar field as scratch space, overwriting its time on each date comparison.
 */
package app.community;

import android.text.TextUtils;

import java.util.Calendar;

import app.ads2.Child;

final public class EntryMatcher implements MatchPredicate {
    public final int mMode;
    /**
     * Scratch calendar in the default time zone; no state in it carries meaning between calls.
     */
    public final Calendar mCalendar;
    public EntryMatcher(int mode) {
        mMode = mode;
        mCalendar = Calendar.getInstance();
    }

    @Override
    public boolean matchesExactly(Object s1, Object s2) {
        switch (mMode) {
            // Mode 0 never reports an exact match, though a non-Child argument still throws
            // ClassCastException.
            case 0: {
                final Child child1 = (Child) s1;
                final Child child2 = (Child) s2;
                return false;
            }
            default: {
                final Child child1 = (Child) s1;
                final Child child2 = (Child) s2;
                // localId is copied over before equals and restored afterwards. Records that
                // differ only in localId therefore match, and child1 ends unchanged.
                final long localId = child1.localId;
                child1.localId = child2.localId;
                final boolean result = child1.equals(child2);
                child1.localId = localId;
                return result;
            }
        }
    }


    @Override
    public boolean matches(Object s1, Object s2) {
        final Child child1 = (Child) s1;
        final Child child2 = (Child) s2;
        final Calendar calendar = mCalendar;
        switch (mMode) {
            case 0: {
                // Match by birthday only when at least one entry is not known to the server
                if (child1.birthday != Long.MIN_VALUE && child2.birthday != Long.MIN_VALUE
                        && (TextUtils.isEmpty(child1.serverUid) && child1.serverId == -1
                                || TextUtils.isEmpty(child2.serverUid) && child2.serverId == -1)
                        && (child1.localId == -1 || child2.localId == -1)) {
                    // Reached only when both birthdays are set (not Long.MIN_VALUE) and at least
                    // one of the pair also lacks a localId.
                    final long birthday1 = child1.birthday;
                    final long birthday2 = child2.birthday;
                    if (birthday1 == birthday2) {
                        return true;
                    } else {
                        // The window runs from birthday1 truncated to its hour minus 12 hours, to
                        // the end of the hour 14 hours after that truncated hour. Example: 10:37
                        // on a day gives 22:00:00.000 the day before through 00:59:59.999 the day
                        // after.
                        calendar.setTimeInMillis(birthday1);
                        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
                        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
                        calendar.add(Calendar.HOUR_OF_DAY, -12);
                        final long start = calendar.getTimeInMillis();
                        // Adding 26 hours moves from start to 14 hours past birthday1's hour. The
                        // maximum minute, second and millisecond then stretch finish to the end of
                        // that hour.
                        calendar.add(Calendar.HOUR_OF_DAY, 12 + 12 + 2);
                        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
                        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));
                        final long finish = calendar.getTimeInMillis();
                        return birthday2 >= start && birthday2 <= finish;
                    }
                }
                return false;
            }

            case 1:
            default: {
                // Identifiers are tried from strongest to weakest, and the first kind present on
                // both records decides. A mismatch there returns false without looking at later
                // kinds.
                if (!(TextUtils.isEmpty(child1.serverUid) || TextUtils.isEmpty(child2.serverUid))) {
                    return TextUtils.equals(child1.serverUid, child2.serverUid);
                } else if (!(child1.serverId == -1 || child2.serverId == -1)) {
                    return child1.serverId == child2.serverId;
                } else if (!(child1.localId == -1 || child2.localId == -1)) {
                    return child1.localId == child2.localId;
                } else if (!(child1.birthday == Long.MIN_VALUE || child2.birthday == Long.MIN_VALUE)) {
                    final long birthday1 = child1.birthday;
                    final long birthday2 = child2.birthday;
                    if (birthday1 == birthday2) {
                        return true;
                    } else {
                        calendar.setTimeInMillis(birthday1);
                        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
                        final long start = calendar.getTimeInMillis();
                        calendar.add(Calendar.SECOND, 1);
                        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));
                        final long finish = calendar.getTimeInMillis();
                        return birthday2 >= start && birthday2 <= finish;
                    }
                } else {
                    // With no shared identifier or birthday, full equals decides.
                    return child1.equals(child2);
                }
            }
        }
    }
}
