/*
 * Loads baby-size rows for the given week and its two neighbours and merges rows of the same
 * section type. It then puts each merged section into the body, head or footer slot of a
 * SectionSet by comparing its type with the week.
 */
package app.loaders2;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.restorerecords.BabySizeCursorHelper;

import java.util.HashMap;

import app.sync2.BabySizesAll;
import models.Section;
import models.SectionSet;

public final class BabySizeNeighborsLoader extends ConvertingCursorLoader {
    public final int week;

    public BabySizeNeighborsLoader(FragmentActivity fragmentActivity, int week) {
        super(fragmentActivity,
                BabySizesAll.CONTENT_URI,
                BabySizeCursorHelper.COLUMNS,
                "week BETWEEN ? AND ? AND (ct_enabled > 0 OR (ct_sunset_date = -9223372036854775808 OR ct_sunset_date > ?))",
                new String[]{String.valueOf(Math.max(week - 1, 1)), String.valueOf(Math.min(week + 1, 42)),
                        String.valueOf(System.currentTimeMillis())},
                "week ASC"
        );
        this.week = week;
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        Section baby;
        HashMap<Integer, Section> sections = new HashMap<>(5);
        BabySizeCursorHelper helper = new BabySizeCursorHelper(cursor, false);
        while (cursor.moveToNext()) {
            com.lansano.otpublishers.headless.Internal.Network.f_2 section = helper.read(cursor);
            baby = (Section) section.b;
            Section s0 = sections.get(baby.type);
            // The first section seen for a type is kept, and later ones only add their items to
            // it.
            if (s0 == null) {
                sections.put(baby.type, baby);
            } else {
                s0.items.addAll(baby.items);
            }
        }
        // No rows yields null rather than an empty SectionSet.
        if (sections.isEmpty()) {
            return null;
        }

        final SectionSet result = new SectionSet();
        for (Section section : sections.values()) {
            int week = section.type;
            if (week == this.week) {
                // If more than one section falls below or above the week, the last one iterated
                // from the HashMap takes that slot.
                result.body = section;
            } else if (week < this.week) {
                result.head = section;
            } else {
                result.footer = section;
            }
        }

        return result;
    }

}
