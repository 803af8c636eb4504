/*
 * Groups static date helpers: formatting and parsing with SimpleDateFormat or the default locale's
 * medium date style, age and day-count arithmetic on Calendar, and reading and writing date
 * strings shaped like "/Date(millis offset)/". Each Calendar-based helper either creates its own
 * Calendar or accepts one that it then overwrites.
 */
package com.zennezo.utils;

import android.content.res.Resources;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateFormatUtils {
    /**
     * Quoted characters are literals, so the output is the full weekday name, a bar, then
     * month/day/year with no leading zeros.
     */
    public static final String FORMAT_DATE_COMBO = "EEEE'|'M'/'d'/'yyyy";
    public static final String FORMAT_DATE_DUE_DATE_CALCULATOR_RESULTS = "LLLL-dd";

    /**
     * Maps any Unicode decimal digit to its ASCII form by taking its numeric value and rebuilding
     * it in base 10, for example an Arabic-Indic five becomes '5'; other characters are copied as
     * they are.
     */
    public static String fixNumberLocale(@NonNull String source) {
        int len = source.length();
        char[] destination = new char[len];
        for (int i = 0; i < len; ++i) {
            char sourceChar = source.charAt(i);
            destination[i] = Character.isDigit(sourceChar)
                    ? Character.forDigit(Character.getNumericValue(sourceChar), 10)
                    : sourceChar;
        }
        return String.copyValueOf(destination);
    }

    /**
     * Formatted in US English and then lowercased, so the weekday part comes out as, for example,
     * "monday".
     */
    public static String formatDateCombo(long date) {
        Locale locale = Locale.US;
        return formatDate(locale, DateFormatUtils.FORMAT_DATE_COMBO, date).toLowerCase(locale);
    }

    public static String formatDate(String pattern, long date) {
        return formatDate(Locale.getDefault(), pattern, date);
    }

    public static String formatDate(Locale locale, String pattern, long date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        return format.format(new Date(date));
    }

    /**
     * birthDay and birthMonth hold today's day and month, read before the calendar is moved to the
     * birth date. Age is the year difference, minus one if this year's birthday has not yet
     * arrived: someone born on day 15 of a month is one year younger on day 10 of that month.
     */
    public static int getAge(long dateOfBirth) {
        Calendar currentDate = Calendar.getInstance();
        int thisYear = currentDate.get(Calendar.YEAR);
        int birthDay = currentDate.get(Calendar.DAY_OF_MONTH);
        int birthMonth = currentDate.get(Calendar.MONTH);

        currentDate.setTimeInMillis(dateOfBirth);

        int age = thisYear - currentDate.get(Calendar.YEAR);
        if (birthMonth < currentDate.get(Calendar.MONTH)
                || birthMonth == currentDate.get(Calendar.MONTH)
                && birthDay <  currentDate.get(Calendar.DATE)) {
            age--;
        }

        return age;
    }

    /**
     * Parses with the medium-style pattern of the default locale, the same style
     * getLocalizedStringFromDate writes, and returns null when the text does not parse.
     */
    public static Calendar getDateFromLocalizedString(String durationAsString) {
        Locale locale = Locale.getDefault();
        DateFormat dateLocalizedFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        String localizedPattern = ((SimpleDateFormat) dateLocalizedFormat).toPattern();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(localizedPattern, locale);
        try {
            Date date = simpleDateFormat.parse(durationAsString);
            Calendar result = Calendar.getInstance();
            result.setTime(date);
            return result;
        } catch (ParseException e) {
            // ignore
        }
        return null;
    }

    public static String getLocalizedStringFromDate(long date) {
        Date dueDateAsDate = new Date(date);
        DateFormat dateLocalizedFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateLocalizedFormat.format(dueDateAsDate);
    }

    public static int getPassedDays2(long startTime, long endTime) {
        return getPassedDays2(Calendar.getInstance(), startTime, endTime);
    }

    /**
     * Counts calendar days from day-of-year values, so the time of day is ignored and two times on
     * the same day give 0. For each year crossed the length of that year is added: from day 364 of
     * a 365-day year to day 2 of the next gives 2 + 365 - 364 = 3. A start after the end gives a
     * negative result. The supplied calendar is left changed.
     */
    public static int getPassedDays2(@NonNull Calendar calendar, long startTime, long endTime) {
        int result = 1;
        if (startTime > endTime) {
            result = -result;
            long temp = endTime;
            endTime = startTime;
            startTime = temp;
        }
        calendar.setTimeInMillis(startTime);
        int year = calendar.get(Calendar.YEAR);
        int startDay = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(endTime);
        int endYear = calendar.get(Calendar.YEAR);
        int endDay = calendar.get(Calendar.DAY_OF_YEAR);

        int ptr = year;
        while (ptr < endYear) {
            calendar.set(Calendar.YEAR, ptr);
            endDay += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            ptr++;
        }
        return result * (endDay - startDay);
    }

    /**
     * Times within one minute of now, past or future, give the "now" string; otherwise an
     * abbreviated relative span with minute resolution, and with date and year where the span
     * shows a date.
     */
    public static CharSequence getRelativeTimeSpan(Resources res, long timeInMillis) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - timeInMillis) < DateUtils.MINUTE_IN_MILLIS) {
            return res.getString(R.string.now);
        } else {
            CharSequence span = DateUtils.getRelativeTimeSpanString(timeInMillis, now,
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            return span.toString();
        }
    }

    public static boolean isSameDay(long time1, long time2) {
        return isSameDay(Calendar.getInstance(), time1, time2);
    }

    /**
     * Compares year and day of year in the calendar's time zone; equal instants return at once
     * without touching the calendar.
     */
    public static boolean isSameDay(@NonNull Calendar calendar, long time1, long time2) {
        if (time1 == time2) {
            return true;
        }
        calendar.setTimeInMillis(time1);
        int yearA = calendar.get(Calendar.YEAR);
        int dayA = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(time2);
        return yearA == calendar.get(Calendar.YEAR) && dayA == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "/Date(1000+0200)/" gives 1000: the text between the parentheses has a leading '+' dropped
     * and any trailing zone offset cut off without being applied. The '-' search ignores position
     * 0, so "-1000" stays a negative value rather than being read as an offset.
     */
    public static long parseDNETDateInMilliseconds(String dnetDate) {
        int startPos = dnetDate.indexOf('(');
        int endPos = dnetDate.indexOf(')', startPos);

        String intermediateDate = dnetDate.substring(startPos + 1, endPos);

        if (intermediateDate.charAt(0) == '+') {
            intermediateDate = intermediateDate.substring(1);
        }
        int posPlus = intermediateDate.lastIndexOf('-');
        if (posPlus <= 0) {
            posPlus = intermediateDate.lastIndexOf('+');
        }
        if (posPlus > 0) {
            intermediateDate = intermediateDate.substring(0, posPlus);
        }

        return Long.parseLong(intermediateDate);
    }

    /**
     * On a parse failure the error is logged under the caller's tag and defaultValue is returned
     * instead of throwing.
     */
    public static long parseDate(@NonNull String logTag, @NonNull SimpleDateFormat dateFormat,
                                 @NonNull String date, long defaultValue) {
        long value;
        try {
            value = dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            Log.crashlytics(logTag, "Unable to parse date: " + date, e);
            value = defaultValue;
        }
        return value;
    }

    public static long parseDate8601(@NonNull String logTag, @NonNull SimpleDateFormat dateFormat,
                                     @NonNull String date, long defaultValue) {
        // Reads the last character, so the string must not be empty; a trailing 'Z' becomes
        // "+0000", for example "10:00:00Z" turns into "10:00:00+0000", so a numeric zone pattern
        // can parse it.
        if (date.charAt(date.length() - 1) == 'Z') {
            date = date.substring(0, date.length() - 1) + "+0000";
        }
        return parseDate(logTag, dateFormat, date, defaultValue);
    }

    /**
     * Writes the form parseDNETDateInMilliseconds reads: 1000 with "+0200" gives
     * "/Date(1000+0200)/".
     */
    public static String formatDNETDate(long timeInMillis, String timeZoneOffset) {
        return String.format(Locale.US, "/Date(%d%s)/", timeInMillis, timeZoneOffset);
    }

    /**
     * Returns -1 when the start is not before the end; otherwise whole hours, truncated, so
     * 5,399,999 ms gives 1.
     */
    public static long diffInHours(long startTime, long endTime) {
        if (startTime >= endTime)
            return -1;

        long difference = endTime - startTime;
        long differenceSec = difference / 1000;
        long differenceSecMinutes = differenceSec / 60;
        long differenceHours = differenceSecMinutes / 60;

        return differenceHours;
    }
}
