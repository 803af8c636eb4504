package com.zennezo.utils;

import android.text.Editable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small text helpers: trimming spannable text in place, cleaning names for tracking, reading
 * cookies, and the like.
 */
public final class StringUtils {

    /**
     * What a tracking event name may not hold: anything but lower case letters, digits and '_'.
     */
    public static final Pattern TRACKING_EVENT_NAME_FILTER = Pattern.compile("[^a-z0-9_]");

    private StringUtils() {
    }

    private static boolean isBlank(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Removes blanks (spaces, line breaks, non-breaking spaces) from both ends, in place, keeping
     * the spans of what stays. A null text is left as it is. Returns the same text.
     */
    public static <T extends Editable> T trim(@Nullable T text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && isBlank(text.charAt(end - 1))) {
            end--;
        }
        text.delete(end, text.length());
        int start = 0;
        while (start < text.length() && isBlank(text.charAt(start))) {
            start++;
        }
        text.delete(0, start);
        return text;
    }

    /**
     * The text without blanks at either end; null stays null.
     */
    @Nullable
    public static String trim(@Nullable String text) {
        if (text == null) {
            return null;
        }
        int start = 0;
        int end = text.length();
        while (start < end && isBlank(text.charAt(start))) {
            start++;
        }
        while (end > start && isBlank(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    /**
     * The text with every match of filter taken out.
     */
    @NonNull
    public static String filter(@NonNull String text, @NonNull Pattern filter) {
        return filter.matcher(text).replaceAll("");
    }

    /**
     * The text with the characters from start (inclusive) to end (exclusive) in upper case, e.g.
     * (0, 1, "jan 5") gives "Jan 5". Bounds past the text's end are cut to it.
     */
    @NonNull
    public static String symbolsToUppercase(int start, int end, @NonNull String text) {
        int to = Math.min(end, text.length());
        int from = Math.min(Math.max(start, 0), to);
        return text.substring(0, from) + text.substring(from, to).toUpperCase(Locale.getDefault())
                + text.substring(to);
    }

    /**
     * The values of the named cookies in a Cookie header ("a=1; b=2"), in the order the names
     * come; names that are not there are left out. A null header gives an empty map.
     */
    @NonNull
    public static Map<String, String> getCookies(@Nullable String cookies, @NonNull String[] names) {
        Map<String, String> result = new LinkedHashMap<>();
        if (TextUtils.isEmpty(cookies)) {
            return result;
        }
        for (String name : names) {
            for (String part : cookies.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    result.put(name, part.substring(eq + 1).trim());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A postcode in the form the address service takes: upper case, single spaces. Null stays
     * null.
     */
    @Nullable
    public static String normalizePostcode(@Nullable String postcode) {
        if (postcode == null) {
            return null;
        }
        return postcode.trim().replaceAll("\\s+", " ").toUpperCase(Locale.US);
    }

    /**
     * Takes every occurrence of text out of the builder.
     */
    public static void removeAll(@NonNull StringBuilder sb, @NonNull String text) {
        if (text.isEmpty()) {
            return;
        }
        int i;
        while ((i = sb.indexOf(text)) >= 0) {
            sb.delete(i, i + text.length());
        }
    }

    /**
     * Takes every occurrence of c out of the builder.
     */
    public static void removeCharacters(@NonNull StringBuilder sb, char c) {
        int to = 0;
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if (ch != c) {
                sb.setCharAt(to++, ch);
            }
        }
        sb.setLength(to);
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 hex digits.
     */
    @NonNull
    public static String buildMD5String(@NonNull String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null-safe compareTo: null sorts before any string, two nulls are equal.
     */
    public static int compareTo(@Nullable String lhs, @Nullable String rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : -1;
        }
        if (rhs == null) {
            return 1;
        }
        return lhs.compareTo(rhs);
    }
}
