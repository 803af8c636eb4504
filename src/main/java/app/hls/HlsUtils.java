/*
 * Provides static helpers for reading HLS playlist tags: the patterns for the three tags that are
 * parsed, a look-ahead that finds the next segment's end time, and a lenient ISO-8601 date parser
 * that works in UTC.
 */
package app.hls;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HlsUtils {
    public static final Pattern EXTINF_PATTERN = Pattern.compile("#EXTINF:([\\d\\.]+)\\b");
    public static final Pattern DATERANGE_PATTERN = Pattern.compile("#EXT-X-DATERANGE:(.+)");
    public static final Pattern PROGRAM_DATE_TIME_PATTERN = Pattern.compile("#EXT-X-PROGRAM-DATE-TIME:(.+)");
    public static final String FRACTION_REGEX = "[.,]([\\d]{3})[\\d]*";
    public static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * The scan starts at index from, inclusive, and stops at the first #EXTINF line. Example: an
     * offset of 10 and "#EXTINF:6.006," give 16.006. A tag with no number adds 0, and when no
     * #EXTINF follows the result is offset + 1.
     */
    public static double computeSegmentStart(List<String> lines, int from, double offset) {
        for (int i = from; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXTINF")) {
                Matcher matcher = EXTINF_PATTERN.matcher(line);
                return offset + (matcher.find() ? Double.parseDouble(matcher.group(1)) : 0);
            }
        }
        return 1 + offset;
    }

    public static Date parseIsoDate(String input) {
        Date parsedDate = null;
        // The fraction is normalized to exactly three digits. ".5" becomes ".500", ",12" becomes
        // ",1200" and then ".120", and ".123456" becomes ".123". A null input throws
        // NullPointerException here.
        String normalizedDate = input.replaceAll("(?<f>[.,]\\d{1,2})(?!\\d)", "${f}00").replaceAll(FRACTION_REGEX, ".$1");
        ArrayList<DateFormat> list = new ArrayList<>();
        list.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"));
        list.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"));
        list.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        list.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
        list.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
        for (DateFormat item : list) {
            item.setTimeZone(UTC_ZONE);
        }
        // The formats are tried in order and the first one that parses wins. The result is null
        // when none match. Offsets in the text take precedence, and UTC applies only to the last
        // format, which has no zone.
        for (DateFormat item : list) {
            try {
                parsedDate = item.parse(normalizedDate);
                break;
            } catch (ParseException ignored) {
            }
        }
        return parsedDate;
    }
}
