/*
 * Loads the baby-size rows for one week and its two neighbouring weeks from the content provider
 * and folds them into one BabySizeWeekInfo. The query covers week-1 to week+1, clamped to 1..42,
 * in ascending week order. convertData merges rows of the same week by adding categories to the
 * first BabySize seen, then files each week as current, previous or next relative to the requested
 * week.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizeWeekInfo;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.restorerecords.BabySizeCursorHelper;

import java.util.HashMap;
import java.util.Map;

public class BabySizeWeekInfoLoader extends CursorConvertLoader<BabySizeWeekInfo> {

    public final int week;

    @Size(2)
    @NonNull
    public static int[] weekBounds(int week) {
        // For week 10 this gives [9, 11]. For week 1 it gives [1, 2] and for week 42 it gives [41,
        // 42]. Values outside the range are not rejected: week 0 gives [1, 1].
        return new int[] {
                Math.max(week - 1, 1),
                Math.min(week + 1, 42)
        };
    }

    @NonNull
    public static String[] weekSelectionArgs(int week) {
        int[] b = weekBounds(week);
        return new String[] {
                String.valueOf(b[0]),
                String.valueOf(b[1])
        };
    }

    public static String selection() {
        // A NULL cts_enabled counts as enabled, so only rows with an explicit zero or negative
        // value are dropped.
        return "week BETWEEN ? AND ? AND (cts_enabled IS NULL OR cts_enabled > 0)";
    }

    public BabySizeWeekInfoLoader(@NonNull Context context, int week) {
        super(
                context, WTEContentContract.BabySizesAll.CONTENT_URI,
                BabySizeCursorHelper.PROJECTION_NO_SPONSOR,
                selection(), weekSelectionArgs(week),
                "week ASC");
        this.week = week;
    }

    @Override
    public BabySizeWeekInfo convertData(Cursor data) {
        Map<Integer,BabySize> map = new HashMap<>(5);
        BabySizeCursorHelper helper = new BabySizeCursorHelper(data, false);
        while (data.moveToNext()) {
            BabySizeCursorHelper.Data row = helper.fromCursorRow(data);
            // A week can span several rows, one per category, so the first row's BabySize is kept
            // and later rows only contribute their categories.
            BabySize bs = map.get(row.babySize.getWeek());
            if (bs == null) {
                map.put(row.babySize.getWeek(), row.babySize);
            } else {
                bs.addCategories(row.babySize.getCategories());
            }
        }
        if (map.isEmpty()) {
            // No matching rows yields null rather than an empty BabySizeWeekInfo.
            return null;
        }
        BabySizeWeekInfo info = new BabySizeWeekInfo();
        // HashMap order is arbitrary, but each week fills a different slot, so order does not
        // matter. At week 1 no previous size is set, and at week 42 no next size is set.
        for (BabySize bs : map.values()) {
            if (bs.getWeek() == week) {
                info.setCurrentBabySize(bs);
            } else if (bs.getWeek() < week) {
                info.setPrevBabySize(bs);
            } else {
                info.setNextBabySize(bs);
            }
        }
        return info;
    }

}
