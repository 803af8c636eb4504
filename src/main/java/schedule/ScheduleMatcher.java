/*
 * Runs one of three checks, chosen by the constructor through kind, with arg holding the matching
 * input. Kind 0 passes an item whose allowed countries include the device's country code. Kind 1
 * compares a message's monthly-recap rule with a RecapDisplayedState. Kind 2 requires every
 * matcher in an array to pass. select uses the inherited selection for kinds 0 and 1, and for kind
 * 2 returns the first list item that passes all matchers.
 */
package schedule;

import android.content.Context;
import app.dispatch6.RecapDisplayedState;

import com.zennezo.utils.CommonUtils;

import consent.webview.BootstrapHelper;

import app.inappmessage.Message;

import java.util.Iterator;
import java.util.List;

public final class ScheduleMatcher extends BootstrapHelper {
    public final Object arg;
    public final int kind;

    public ScheduleMatcher(Context context) {
        super(21);
        this.kind = 0;
        String arg = CommonUtils.getCountryCode(context);
        this.arg = arg;
    }

    /**
     * An empty array is rejected, so a composite never matches everything by having no conditions.
     */
    public ScheduleMatcher(Matcher2[] matchers) {
        super(21);
        this.kind = 2;
        if (matchers.length == 0) {
            throw new IllegalArgumentException("Must have at least one matcher");
        } else {
            this.arg = matchers;
        }
    }

    public ScheduleMatcher(RecapDisplayedState arg) {
        super(21);
        this.kind = 1;
        this.arg = arg;
    }

    @Override
    public Object select(List list) {
        switch (kind) {
            case 0: {
                return super.select(list);
            }
            case 1: {
                return super.select(list);
            }
            default: {
                Iterator iterator = list.iterator();

                DateRangeProvider provider;
                Matcher2[] matchers;
                int i;
                boolean flag;
                while (iterator.hasNext()) {
                    provider = (DateRangeProvider) iterator.next();
                    matchers = (Matcher2[]) this.arg;
                    i = matchers.length;
                    flag = true;

                    // Stops at the first failing matcher, so later matchers are not evaluated for
                    // that element.
                    for (int i2 = 0; i2 < i; ++i2) {
                        Matcher2 matcher = matchers[i2];
                        if (!matcher.matches(provider)) {
                            flag = false;
                            break;
                        }
                    }

                    if (flag) {
                        return provider;
                    }
                }

                return null;
            }
        }
    }

    @Override
    public final boolean matches(Object o) {
        switch (kind) {
            case 0: {
                CountryProvider subject = (CountryProvider) o;
                List allowedCountries = subject.getAllowedCountries();
                // A null or empty list allows every country. Otherwise the device code must be
                // present: with [US, CA], the code "CA" passes and "GB" fails.
                if (allowedCountries == null || allowedCountries.isEmpty() || allowedCountries.contains((String) this.arg)) {
                    return true;
                }
                return false;
            }
            case 1: {
                Message message = (Message) o;
                Boolean subject = message.getRules().isPregnancyMonthlyRecapDisplayed();
                // A missing rule passes every message; otherwise the rule must equal the current
                // state, so a TRUE rule against a FALSE state fails.
                if (subject == null || subject.equals(((RecapDisplayedState) this.arg).get())) {
                    return true;
                }
                return false;
            }
            // Logical AND over the array in order, stopping at the first failure.
            default: {
                DateRangeProvider provider = (DateRangeProvider) o;
                Matcher2[] matchers = (Matcher2[]) this.arg;
                int i = matchers.length;
                boolean allMatch = true;
                for (int i2 = 0; i2 < i; ++i2) {
                    Matcher2 matcher = matchers[i2];
                    if (!matcher.matches(provider)) {
                        allMatch = false;
                        break;
                    }
                }
                return allMatch;
            }
        }
    }
}
