/*
 * Static string helpers: ISO date and date-time formatting through two shared SimpleDateFormat
 * instances under the class lock, underscore joining of keys, gender codes to labels, a feeding
 * image URL and a journal table name.
 */
package app.util3;

import android.net.Uri;
import android.text.TextUtils;

import com.zennezo.ui.fragment.NativeArticleFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.tracking4.TrackingHelper;

public abstract class FormatUtils {

    /**
     * SimpleDateFormat keeps mutable state, so both formats are used here only inside the
     * synchronized methods; pattern Z writes the offset as e.g. +0000.
     */
    public static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * With no extra keys lhs is returned as is; null or empty extras are skipped, e.g.
     * joinKeys("a", "b", "", "c") gives a_b_c.
     */
    public static String joinKeys(String lhs, String... rhs) {
        if (rhs.length > 0) {
            StringBuilder sb = new StringBuilder(lhs);
            for (String k : rhs) {
                if (!TextUtils.isEmpty(k)) {
                    sb.append('_').append(k);
                }
            }
            return sb.toString();
        }
        return lhs;
    }

    public static synchronized String formatDateTime(long datetime) {
        // Long.MIN_VALUE means no value and yields null; other values use the default time zone,
        // e.g. 0 gives 1970-01-01T00:00:00+0000 under UTC.
        if (datetime != Long.MIN_VALUE) {
            return isoDateTimeFormat.format(new Date(datetime));
        }
        return null;
    }

    public static String genderLabel(String gender) {
        if (gender == null) {
            return "Unknown";
        }
        // Only lowercase m and f map to labels; every other code, including unknown and uppercase
        // letters, gives Unknown.
        switch (gender) {
            case "m":
                return "Male";

            case "f":
                return "Female";

            case "unknown":
                return "Unknown";

            default:
                return "Unknown";
        }
    }

    public static synchronized String formatDate(long date) {
        // Same null rule as formatDateTime but with the date part only, e.g. 0 gives 1970-01-01
        // under UTC.
        if (date != Long.MIN_VALUE) {
            return isoDateFormat.format(new Date(date));
        }
        return null;
    }

    public static String getImageUrl(int feedingId) {
        Uri uri = NativeArticleFragment.getFeedingUri(feedingId);
        // Falls back to n/a when no URI is returned for the id.
        return uri != null ? uri.toString() : "n/a";
    }

    public static String journalTableName(String journalName) {
        return "journal_".concat(TrackingHelper.sanitizeEventName(journalName));
    }

    /**
     * @param list the list of string to join
     * @return a string with joined not empty strings using underscore
     */
    public static String joinNonEmpty(List<String> list) {
        // A null or empty list gives null, but a list of only empty strings gives an empty string;
        // the first flag puts underscores only between kept entries, e.g. [a, "", b] gives a_b.
        if (list != null && !list.isEmpty()) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (String str : list) {
                if (!TextUtils.isEmpty(str)) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append('_');
                    }
                    sb.append(str);
                }
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * @param args a list of string to join
     * @return a string with joined not empty strings using underscore
     */
    public static String joinNonEmptyStrings(String... args) {
        // With no arguments the empty list makes this return null.
        return joinNonEmpty(Arrays.asList(args));
    }
}
