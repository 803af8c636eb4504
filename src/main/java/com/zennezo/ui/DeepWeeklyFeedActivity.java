package com.zennezo.ui;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.zennezo.utils.PregnancyWeek;

import java.util.List;
import java.util.Locale;

/**
 * The weekly article links: the week a link to a week-by-week article page names (the pages
 * ParcelWebUriUtils.getWeekArticleUrl builds: /pregnancy/week-by-week/week-N.aspx, and
 * weeks-1-and-2.aspx for the first two weeks). Only the static link checks that the article reader
 * and the link resolvers call are here; no activity of that name is declared in the manifest.
 */
public final class DeepWeeklyFeedActivity {

    private DeepWeeklyFeedActivity() {
    }

    /**
     * The week of a week-by-week article link, or -1 for any other link (1 for the page of weeks 1
     * and 2).
     */
    public static int parseWeek(@Nullable Uri uri) {
        if (uri == null) {
            return -1;
        }
        List<String> segments = uri.getPathSegments();
        int count = segments.size();
        if (count < 3 || !"pregnancy".equalsIgnoreCase(segments.get(count - 3))
                || !"week-by-week".equalsIgnoreCase(segments.get(count - 2))) {
            return -1;
        }
        String page = segments.get(count - 1).toLowerCase(Locale.US);
        if (page.endsWith(".aspx")) {
            page = page.substring(0, page.length() - 5);
        }
        if (page.equals("weeks-1-and-2")) {
            return 1;
        }
        if (!page.startsWith("week-")) {
            return -1;
        }
        try {
            int week = Integer.parseInt(page.substring(5));
            return PregnancyWeek.isValidWeek(week) ? week : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isValidUri(@Nullable Uri uri) {
        return parseWeek(uri) != -1;
    }
}
