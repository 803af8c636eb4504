/*
 * Loads baby-size rows from the content provider, either for one category type across all weeks or
 * for one week, and builds a BabySizes result. convertData groups consecutive rows that share a
 * week into one BabySize, adding each later row's category. It also gathers one Sponsor per
 * sponsor type. When sorting is enabled, the query orders rows by cts_enabled descending and then
 * ct_order ascending. A pass after loading then moves the first non-sponsored category with order
 * 0 to the front of any list that starts with a sponsored category.
 */
package com.zennezo.content.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizes;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.content.model.babysize.Sponsor;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.BabySizeCursorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabySizesLoader extends CursorConvertLoader<BabySizes> {

    /**
     * Orders categories with compareCategories: non-sponsored before sponsored, then by ascending
     * order.
     */
    public static final Comparator<? super Category> SPONSORED_FIRST = BabySizesLoader::compareCategories;

    public final String categoryType;
    public final boolean sortingEnabled;
    public final boolean twinsOnlyEnabled;
    public final int week;

    /**
     * Selects every week's rows for one ct_type in week order; week stays 0, and twins filtering
     * and sorting stay off.
     */
    @SuppressLint("Range")
    public BabySizesLoader(
            @NonNull Context context,
            @NonNull String categoryType) {
        super(
                context,
                WTEContentContract.BabySizesAll.CONTENT_URI,
                BabySizeCursorHelper.PROJECTION,
                "ct_type = ? AND (cts_enabled IS NULL OR cts_enabled > 0)",
                new String[] { categoryType },
                "week ASC");
        this.week = 0;
        this.categoryType = categoryType;
        this.twinsOnlyEnabled = false;
        this.sortingEnabled = false;
    }

    public BabySizesLoader(@NonNull Context context, int week) {
        this(context, week, false, false);
    }

    /**
     * Selects the rows of a single week. twinsOnlyEnabled narrows these to ct_type values matching
     * the LIKE pattern twin%. With sorting off, no sort order is passed, so rows arrive in
     * whatever order the provider returns.
     */
    public BabySizesLoader(
            @NonNull Context context,
            int week,
            boolean sortingEnabled,
            boolean twinsOnlyEnabled) {
        super(
                context,
                WTEContentContract.BabySizesAll.CONTENT_URI,
                BabySizeCursorHelper.PROJECTION,
                "week = ? AND (cts_enabled IS NULL OR cts_enabled > 0)" +
                        (twinsOnlyEnabled ? " AND ct_type LIKE \"twin%\"" : ""),
                new String[] { String.valueOf(week) },
                /*
                 * Whether sponsored types must go at the start of the list.
                 */
                sortingEnabled ? "cts_enabled DESC, ct_order ASC" : null);
        this.week = week;
        this.categoryType = null;
        this.sortingEnabled = sortingEnabled;
        this.twinsOnlyEnabled = twinsOnlyEnabled;
    }

    @Override
    public BabySizes convertData(Cursor data) {
        List<BabySize> babySizes = new ArrayList<>(42);
        Map<String,Sponsor> sponsors = new HashMap<>();
        BabySizeCursorHelper helper = new BabySizeCursorHelper(data);
        BabySize prevBabySize = null;
        while (data.moveToNext()) {
            BabySizeCursorHelper.Data row = helper.fromCursorRow(data);
            // Grouping relies on rows of one week being adjacent. Example: weeks 5, 5, 6 give two
            // BabySizes, the first holding two categories. A week that reappeared after another
            // week would start a separate BabySize.
            if (prevBabySize == null || prevBabySize.getWeek() != row.babySize.getWeek()) {
                prevBabySize = row.babySize;
                babySizes.add(prevBabySize);
            } else {
                prevBabySize.addCategory(row.category);
            }
            Sponsor sponsor = row.sponsor;
            // The first sponsor seen for each type is kept; later sponsors with the same type are
            // ignored.
            if (sponsor != null && !sponsors.containsKey(sponsor.getType())) {
                sponsors.put(row.sponsor.getType(), row.sponsor);
            }
        }
        if (sortingEnabled) {
            // compareCategories returns 0 against this marker only for a non-sponsored category
            // whose order is 0.
            Category marker = new Category()
                    .setSponsored(false)
                    .setOrder(0);
            for (BabySize babySize : babySizes) {
                List<Category> categories = babySize.getCategories();
                boolean needSort = false;
                if (!categories.isEmpty()) {
                    // Only lists whose first category is sponsored are reordered.
                    needSort = categories.get(0).isSponsored();
                }
                if (needSort) {
                    int index = -1;
                    for (int i = 0; i < categories.size(); i++) {
                        if (compareCategories(categories.get(i), marker) == 0) {
                            index = i;
                            break;
                        }
                    }
                    // Index 0 cannot occur here because the first category is sponsored, and -1
                    // leaves the list unchanged. Example: [S1, S2, N0, N1] becomes [N0, S1, S2,
                    // N1].
                    if (index > 0 ) {
                        // move the matching non-sponsored category to the start
                        categories.add(0, categories.remove(index));
                    }
                }
            }
        }
        // Sponsors come out in HashMap order, which is unspecified.
        return new BabySizes(babySizes, new ArrayList<>(sponsors.values()));
    }

    @Nullable
    public String getCategoryType() {
        return categoryType;
    }

    public boolean getSortingEnabled() {
        return sortingEnabled;
    }

    public int getWeek() {
        return week;
    }

    public boolean isTwinsOnlyEnabled() {
        return twinsOnlyEnabled;
    }

    /**
     * Returns -1 when only c1 is unsponsored and 1 when only c1 is sponsored; otherwise it
     * compares order. Example: an unsponsored category with order 5 sorts before a sponsored one
     * with order 1.
     */
    public static int compareCategories(@NonNull Category c1, @NonNull Category c2) {
        boolean s1 = c1.isSponsored();
        boolean s2 = c2.isSponsored();
        if (!s1 && s2) {
            return -1;
        } else if (s1 && !s2) {
            return 1;
        }
        int i1 = c1.getOrder();
        int i2 = c2.getOrder();
        return Integer.compare(i1, i2);
    }

}
