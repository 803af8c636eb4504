/*
 * Spinner adapter over labeled values whose first entry is left out of searching. lookup trims the
 * input and binary-searches the remaining entries by value with the comparator, returning the
 * label and value of an exact match. Filtering is turned off by returning NoOpFilter.
 */
package app.adapter2;

import app.forms.SwitchComparator;
import com.zennezo.utils.LabeledValue;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class IndexedSpinnerAdapter extends ArrayAdapter<LabeledValue> {

    public static final int FIRST_INDEX = 0;

    public final ArrayList<LabeledValue> allItems;
    // Searched with a binary search, so it must stay sorted by value
    public final List<LabeledValue> searchItems;
    public final SwitchComparator comparator = new SwitchComparator(4);

    public final HashMap<String, Integer> indexByKey;

    public IndexedSpinnerAdapter(Context context, ArrayList<LabeledValue> items) {
        super(context, 2131624507, android.R.id.text1, items);
        this.allItems = items;
        // A view backed by items that leaves out position FIRST_INDEX.
        this.searchItems = items.subList(FIRST_INDEX + 1, items.size());

        final int len = searchItems.size();
        this.indexByKey = new HashMap<>((int)(len * 0.75) + 1);

        for (int i = 0; i < len; ++i) {
            // Indexes stored here count within searchItems, so each is one less than the matching
            // adapter position; a repeated value keeps its last index.
            this.indexByKey.put((String) searchItems.get(i).value, i);
        }
    }

    @Override
    public Filter getFilter() {
        return NoOpFilter.INSTANCE;
    }

    public String[] lookup(String searchAddress) {
        if (!TextUtils.isEmpty(searchAddress)) {
            String key = searchAddress.trim();
            if (key.length() > 0) {
                LabeledValue searchValue = new LabeledValue("", key);
                // The result is right only if searchItems is sorted in the order this comparator
                // defines.
                int pos = Collections.binarySearch(this.searchItems, searchValue, comparator);
                if (pos >= 0) {
                    LabeledValue prediction = this.searchItems.get(pos);
                    return new String[]{ prediction.label, (String) prediction.value };
                }
            }
        }
        // Reached for null, empty or blank input and for a value that is not found.
        return null;
    }

}
