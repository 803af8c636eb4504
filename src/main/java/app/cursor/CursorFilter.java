package app.cursor;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.zennezo.ui.feeding.Symptom;
import com.zennezo.ui.feeding.SymptomGroups;
import com.zennezo.ui.feeding.SymptomsAdapter;

import java.util.ArrayList;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Filters the symptom groups of a SymptomsAdapter by name (kind 1).
 */
public final class CursorFilter
        extends Filter {

    public final int kind;
    public Filterable adapter;

    public CursorFilter(SymptomsAdapter adapter) {
        super();
        this.kind = 1;
        this.adapter = adapter;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        // Null or blank text yields null results. publishResults then restores the full data
        // for null or blank text.
        if (constraint == null || constraint.length() == 0
                || TextUtils.getTrimmedLength(constraint) <= 0) return null;
        SymptomsAdapter s = (SymptomsAdapter) adapter;
        // The adapter is the lock for both filtering and publishing, so symptomData is not
        // swapped while it is being read.
        synchronized (s) {
            SymptomGroups v = s.getSymptomData();
            if (v == null) {
                return null;
            }
            // Runs of whitespace become single spaces, so "back   pain" is matched as "back pain".
            String text = new Regex("\\s+").replace(StringsKt.trim(constraint), " ");
            Filter.FilterResults result = new Filter.FilterResults();
            ArrayList<Symptom> matchedRecent = new ArrayList<>();
            for (Symptom it : v.getRecentlyLogged()) {
                if (StringsKt.contains(it.getName(), text, true)) {
                    matchedRecent.add(it);
                }
            }
            ArrayList<Symptom> matchedAll = new ArrayList<>();
            for (Symptom it : v.getAll()) {
                if (StringsKt.contains(it.getName(), text, true)) {
                    matchedAll.add(it);
                }
            }

            result.values = new SymptomGroups(matchedRecent, matchedAll);
            // Both lists are counted, so a symptom matching in recent and all adds 2.
            result.count = matchedRecent.size() + matchedAll.size();
            return result;
        }
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        SymptomsAdapter s = (SymptomsAdapter) this.adapter;
        synchronized (s) {
            // Empty or blank text shows all symptoms; otherwise the filtered groups, or null if
            // filtering returned nothing.
            s.setData(constraint == null || TextUtils.getTrimmedLength(constraint) == 0
                    ? s.getSymptomData()
                    : (SymptomGroups) (results != null ? results.values : null));
        }
    }
}
