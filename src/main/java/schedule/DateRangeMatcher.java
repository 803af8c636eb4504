package schedule;

import consent.webview.BootstrapHelper;

public final class DateRangeMatcher extends BootstrapHelper {
    public final long timestamp;

    public DateRangeMatcher(long timestamp) {
        super(21);
        this.timestamp = timestamp;
    }

    @Override
    public final boolean matches(Object o) {
        DateRangeProvider provider = (DateRangeProvider) o;
        long startDate = provider.getStartDate();
        long endDate = provider.getEndDate();
        // Both ends are inclusive. An unset end date (Long.MIN_VALUE) leaves the range open-ended.
        return this.timestamp >= startDate && (endDate == Long.MIN_VALUE || this.timestamp <= endDate);
    }
}
