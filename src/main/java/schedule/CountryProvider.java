/*
 * Supplies the allowed country codes; ScheduleMatcher treats null or empty as no restriction.
 */
package schedule;

import java.util.List;

public interface CountryProvider {
    List getAllowedCountries();
}
