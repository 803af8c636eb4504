/*
 * Loads baby-size rows either for one content type or for one week and groups consecutive rows
 * into Sections. It collects distinct tags by label and returns sections and tags together in a
 * Catalog. In week mode it also moves a matching item to the front of any section whose first item
 * is hidden.
 */
package app.loaders2;

import android.content.Context;
import android.database.Cursor;

import com.zennezo.utils.restorerecords.BabySizeCursorHelper;
import com.zennezo.utils.SortComparator;
import com.zennezo.utils.ConvertingCursorLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.sync2.BabySizesAll;
import models.Catalog;
import models.Item;
import models.Section;
import models.Tag;

public class BabySizesLoader extends ConvertingCursorLoader {

    public static final SortComparator SORT_ORDER = new SortComparator(4);
    public final boolean twinsOnly;
    public final boolean reorderTwins;
    public final int week;

    /**
     * Type mode: every row of the type, ordered by week, with no reordering afterwards.
     */
    public BabySizesLoader(Context context, String type) {
        super(context,
                BabySizesAll.CONTENT_URI,
                BabySizeCursorHelper.ALL_COLUMNS,
                "ct_type = ? AND (ct_enabled > 0 OR (ct_sunset_date = -9223372036854775808 OR ct_sunset_date > ?))",
                new String[]{type, String.valueOf(System.currentTimeMillis())},
                "week ASC");
        this.week = 0;
        this.twinsOnly = false;
        this.reorderTwins = false;
    }

    /**
     * reorderByWeight is not stored; it only decides whether informational rows are filtered out.
     * Reordering is always switched on by this constructor.
     */
    public BabySizesLoader(Context context,
                           int week,
                           boolean twinsOnly,
                           boolean reorderByWeight) {
        super(context,
                BabySizesAll.CONTENT_URI,
                BabySizeCursorHelper.ALL_COLUMNS,
                "week = ? AND (ct_enabled > 0 OR (ct_sunset_date = -9223372036854775808 OR ct_sunset_date > ?))" +
                        (twinsOnly ? " AND ct_type LIKE \"twin%\"" : "") +
                        (reorderByWeight ? "" : " AND ct_informational == 0"),
                new String[]{String.valueOf(week), String.valueOf(System.currentTimeMillis())},
                //sort order
                "cts_enabled DESC, ct_order ASC");
        this.week = week;
        this.reorderTwins = true;
        this.twinsOnly = twinsOnly;
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        ArrayList<Section> sections = new ArrayList<>(42);
        HashMap tags = new HashMap<>();
        BabySizeCursorHelper helper = new BabySizeCursorHelper(cursor);
        Section baby = null;
        while (cursor.moveToNext()) {
            final com.lansano.otpublishers.headless.Internal.Network.f_2 section = helper.read(cursor);
            Section s = (Section) section.b;
            // A new Section starts whenever a row's type differs from the previous row's.
            // Same-typed rows that are not adjacent in the sort order therefore end up in separate
            // sections.
            if (baby == null || baby.type != s.type) {
                baby = s;
                sections.add(baby);
            } else {
                baby.items.add((Item) section.c);
            }

            Tag tag = (Tag) section.d;
            // The first tag read for a label is kept, and later tags with the same label are
            // ignored.
            if (tag != null && !tags.containsKey(tag.label)) {
                tags.put(tag.label, tag);
            }
        }

        if (this.reorderTwins) {
            final Item key = new Item();
            // compare to first item to get lookup
            key.flags = 0;
            key.rank = 0;
            for (Section sec : sections) {
                List baby2 = sec.items;
                if (!baby2.isEmpty() && ((Item) baby2.get(0)).isHidden()) {
                    // binarySearch needs the list sorted by SORT_ORDER. A hit at index 0 is
                    // already first and a negative result means no match, so only hits above 0 are
                    // moved.
                    int insertPoint = Collections.binarySearch(baby2, key, SORT_ORDER);
                    if (insertPoint > 0) {
                        // move element at insertPoint to zero position
                        Item item = (Item) baby2.remove(insertPoint);
                        baby2.add(0, item);
                    }
                }
            }
        }

        // Tags come from HashMap values, so their order is not defined.
        return new Catalog(sections, new ArrayList(tags.values()));
    }

}
