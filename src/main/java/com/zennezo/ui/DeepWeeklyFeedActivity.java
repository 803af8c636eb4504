package com.zennezo.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.utils.PregnancyWeek;

import java.util.List;
import java.util.Locale;

import app.consent.util.IntentActions;

/**
 * The weekly article links: the week a link to a week-by-week article page names (the pages
 * ParcelWebUriUtils.getWeekArticleUrl builds: /pregnancy/week-by-week/week-N.aspx, and
 * weeks-1-and-2.aspx for the first two weeks), opened in the app as that week's pregnancy feed, as
 * DeepHealingFeedActivity opens the healing feed from its links.
 */
public class DeepWeeklyFeedActivity extends BaseOverlayActivity {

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

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int week = parseWeek(getIntent().getData());
        if (week == -1) {
            handleIntentDeepLink(false);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // The tag check keeps a restored fragment from being added again after recreation.
            if (fm.findFragmentByTag("com.zennezo.ui.DeepWeeklyFeedActivity") == null) {
                Bundle args = new Bundle(1);
                args.putInt(IntentActions.EXTRA_WEEK, week);
                Fragment fragment = new PregnancySummaryFragment();
                fragment.setArguments(args);
                fm.beginTransaction()
                        .add(R.id.fragment_holder, fragment, "com.zennezo.ui.DeepWeeklyFeedActivity")
                        .commit();
            }
        }
        if (savedInstanceState == null) {
            trackReferrer(week != -1);
        }
    }
}
