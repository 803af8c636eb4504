/*
 * Picks subtitle entries out of a list by the file extension in each item's URL path, and reads a
 * locale from a subtitle file name. filter keeps items whose last path segment has a vtt or srt
 * extension and wraps each in a SubtitleTrack that records its input position. It then sorts them
 * with compareTracks, so vtt items come before srt items and each group keeps its input order.
 * parseLocaleFromFilename chains findSegmentAfter, indexOfNonMatching and isLengthWithin to cut a
 * language run after "-lng-" and an optional country run after "-cn-".
 */
package com.zennezo.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Filter: allows only vtt, srt files.
 * Sort by vtt is most preferred, srt comes next.
 * Language is extracted from the filename.
 */
public final class VideoSubtitlesChooser {

    public static final String EXT_WEBVTT = "vtt";
    public static final String EXT_SUB_RIP = "srt";

    public static final CharPredicate ALPHABETIC = Character::isAlphabetic;
    public static final CharPredicate DIGIT = Character::isDigit;

    public static final class SubtitleTrack<T> {

        @NonNull
        public final T item;
        @NonNull
        public final String extension;
        public final int index;

        public SubtitleTrack(@NonNull T item, @NonNull String extension, int index) {
            this.item = item;
            this.extension = extension;
            this.index = index;
        }
    }

    public static final Comparator<? super SubtitleTrack<?>> SUBTITLE_ORDER = VideoSubtitlesChooser::compareTracks;

    /**
     * When the extensions differ, st1 sorts first only if it is vtt. From filter the only
     * extensions are vtt and srt, so a mismatch means exactly one side is vtt. Equal extensions
     * fall back to the input index, so ties keep list order.
     */
    public static int compareTracks(SubtitleTrack<?> st1, SubtitleTrack<?> st2) {
        if (!st1.extension.equals(st2.extension)) {
            return st1.extension.equals(EXT_WEBVTT) ? -1 : 1;
        }
        if (st1.index < st2.index) {
            return -1;
        } else if (st1.index > st2.index) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns an empty list when the input is empty or no item matches. Otherwise it returns a new
     * list of the matching items in preferred order. The extension is compared exactly with
     * EXT_SUB_RIP and EXT_WEBVTT, and items with any other extension are dropped.
     */
    @NonNull
    public static <T> List<T> filter(@NonNull List<T> list, @NonNull Function<T, String> urlProvider) {
        if (!list.isEmpty()) {
            List<SubtitleTrack<T>> tracks = new ArrayList<>(list.size());
            for (int i = 0, s = list.size(); i < s; i++) {
                T item = list.get(i);
                String url = urlProvider.apply(item);
                Uri videoUrlUri = Uri.parse(url);
                String last = videoUrlUri.getLastPathSegment();
                String ext = FileUtils.getFileExtension(last);
                if (!TextUtils.isEmpty(ext)) {
                    switch (ext) {
                        case EXT_SUB_RIP:
                        case EXT_WEBVTT:
                            tracks.add(new SubtitleTrack<>(item, ext, i));
                            break;
                    }
                }
            }
            if (!tracks.isEmpty()) {
                Collections.sort(tracks, SUBTITLE_ORDER);
                List<T> sorted = new ArrayList<>(tracks.size());
                for (SubtitleTrack<T> t : tracks) {
                    sorted.add(t.item);
                }
                return sorted;
            }
        }
        return Collections.emptyList();
    }

    public interface CharPredicate {
        boolean test(char c);
    }

    /**
     * Returns the first index in [from, to) whose char fails the predicate. It returns to if every
     * char matches, or -1 when from >= to. For "en-cn" from 0 to 5 with ALPHABETIC the result is
     * 2.
     */
    public static int indexOfNonMatching(@NonNull String src, int from, int to, @NonNull CharPredicate predicate) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                boolean result = predicate.test(src.charAt(i));
                if (!result) {
                    return i;
                }
            }
        } else {
            return -1;
        }
        return to;
    }

    /**
     * Returns {start, end}, end exclusive, for the run of matching chars right after the last
     * marker that begins at or before to. It returns {-1, -1} when the marker is absent, begins
     * before from, or the text after it starts at or past to. For "abc-lng-en-cn-US.srt" with
     * "-lng-", the marker is at 3 and the run starts at 8. The first non-letter is at 10, giving
     * {8, 10}.
     */
    public static int[] findSegmentAfter(@NonNull String src,
            @NonNull String marker,
            int from,
            int to,
            @NonNull CharPredicate predicate) {
        int ci = src.lastIndexOf(marker, to);
        int length = src.length();
        int segmentFrom = -1;
        int segmentTo = -1;
        if ((ci > -1) && (ci >= from)) {
            segmentFrom = ci + marker.length();
            if (segmentFrom < to) {
                segmentTo = indexOfNonMatching(src, segmentFrom, length, predicate);
                if (segmentTo <= -1) {
                    segmentFrom = -1;
                    segmentTo = -1;
                }
            } else {
                segmentFrom = -1;
            }
        }
        return new int[]{segmentFrom, segmentTo};
    }

    /**
     * True only when a segment was found (a[0] > -1) and its length a[1] - a[0] lies within
     * from..to inclusive. For example, {8, 10} has length 2.
     */
    public static boolean isLengthWithin(int[] a, int from, int to) {
        boolean result = false;
        if (a[0] > -1) {
            int length = a[1] - a[0];
            result = ((length >= from) && (length <= to));
        }
        return result;
    }

    @NonNull
    public static Locale parseLocaleFromUrl(@NonNull String url) {
        Uri u = Uri.parse(url);
        return parseLocaleFromFilename(u.getLastPathSegment());
    }

    /**
     * Locale is extracted from the filename and format must follow:
     * "abc-lng-en-cn-US.srt"
     * If filename contains illegal data then {@link java.util.Locale#US} is returned.
     */
    @NonNull
    public static Locale parseLocaleFromFilename(@Nullable String filename) {
        // For "abc-lng-en-cn-US.srt" the language run {8, 10} gives "en". The country search
        // starts at 10, finds {14, 16} and gives "US", so the result is en_US. A language run of 2
        // to 8 letters is required; without one, Locale.US is returned.
        if (!TextUtils.isEmpty(filename)) {
            int length = filename.length();
            String language = null;
            String country = null;
            int[] lngCandidate = findSegmentAfter(filename, "-lng-", 0,
                    length, ALPHABETIC);
            if (isLengthWithin(lngCandidate, 2, 8)) {
                String lngMatch = filename.substring(lngCandidate[0], lngCandidate[1]);
                language = lngMatch.toLowerCase(Locale.US);
                int[] cnCandidateA = findSegmentAfter(filename, "-cn-", lngCandidate[1],
                        filename.length(), ALPHABETIC);
                int[] cnCandidate = null;
                // Two letters are preferred. Failing that, exactly three digits after "-cn-" are
                // accepted as the country. Without either, the locale carries an empty country.
                if (isLengthWithin(cnCandidateA, 2, 2)) {
                    cnCandidate = cnCandidateA;
                } else {
                    int[] cnCandidateB = findSegmentAfter(filename, "-cn-", lngCandidate[1],
                            filename.length(), DIGIT);
                    if (isLengthWithin(cnCandidateB, 3, 3)) {
                        cnCandidate = cnCandidateB;
                    }
                }
                if (cnCandidate != null) {
                    String cnMatch = filename.substring(cnCandidate[0], cnCandidate[1]);
                    country = cnMatch.toUpperCase(Locale.US);
                }
                return new Locale(language, (country != null) ? country : "");
            }
        }
        return Locale.US;
    }
}
