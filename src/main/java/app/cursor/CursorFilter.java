package app.cursor;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.SuggestionsAdapter;

import com.zennezo.ui.feeding.Symptom;
import com.zennezo.ui.feeding.SymptomGroups;
import com.zennezo.ui.feeding.SymptomsAdapter;

import java.util.ArrayList;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Kind 0 filters search suggestions into a Cursor; kind 1 filters symptom groups by name.
 */
public final class CursorFilter
        extends Filter {

    public final int kind;
    public Filterable adapter;

    public CursorFilter() {
        super();
        this.kind = 0;
    }

    public CursorFilter(SymptomsAdapter adapter) {
        super();
        this.kind = 1;
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        switch (kind) {
            case 0:
                Cursor cursor = (Cursor) resultValue;
                return ((SuggestionsAdapter) (CursorListAdapter) adapter).convertToString(cursor);
            default:
                return super.convertResultToString(resultValue);
        }
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        switch (kind) {
            case 0:
                SuggestionsAdapter client = (SuggestionsAdapter) (CursorListAdapter) adapter;
                // A null constraint is queried as an empty string.
                String query = constraint == null ? "" : constraint.toString();
                Cursor cursor;
                View view = client.o;
                // No query runs while the suggestions view is hidden, so the result is empty.
                if (view.getVisibility() != View.VISIBLE || view.getWindowVisibility() != View.VISIBLE) {
                    cursor = null;
                } else {
                    try {
                        cursor = client.g(client.p, query);
                        // getCount makes the cursor do its work here, on the filtering worker
                        // thread, instead of later on the UI thread.
                        if (cursor != null) {
                            //noinspection ResultOfMethodCallIgnored
                            cursor.getCount();
                        }
                    } catch (RuntimeException e) {
                        // A failing query is logged and treated as no results.
                        Log.w("SuggestionsAdapter",
                                "Search suggestions query threw an exception.", e);
                        cursor = null;
                    }
                }
                Filter.FilterResults results = new Filter.FilterResults();
                if (cursor != null) {
                    results.count = cursor.getCount();
                    results.values = cursor;
                } else {
                    results.count = 0;
                    results.values = null;
                }
                return results;
            default:
                // Null or blank text yields null results. publishResults then restores the full
                // data only for null or empty text.
                if (constraint == null || constraint.length() == 0
                        || TextUtils.getTrimmedLength(constraint) <= 0) return null;
                SymptomsAdapter s = (SymptomsAdapter) adapter;
                // Same lock as publishResults, so symptomData is not swapped while it is being
                // read.
                synchronized (s.lock) {
                    SymptomGroups v = s.symptomData;
                    if (v == null) {
                        return null;
                    }
                    // Runs of whitespace become single spaces, so "back   pain" is matched as
                    // "back pain".
                    String text = new Regex("\\s+").replace(StringsKt.S(constraint), " ");
                    Filter.FilterResults result = new Filter.FilterResults();
                    Iterable<?> recentlyLogged = (Iterable<?>) v.recentlyLogged;
                    ArrayList<Symptom> matchedRecent = new ArrayList<>();
                    for (Object element : recentlyLogged) {
                        Symptom it = (Symptom) element;
                        if (StringsKt.z(it.name, text, true)) {
                            matchedRecent.add(it);
                        }
                    }
                    Iterable<?> all = (Iterable<?>) v.all;
                    ArrayList<Symptom> matchedAll = new ArrayList<>();
                    for (Object element : all) {
                        Symptom it = (Symptom) element;
                        if (StringsKt.z(it.name, text, true)) {
                            matchedAll.add(it);
                        }
                    }

                    result.values = new SymptomGroups(matchedRecent, matchedAll);
                    // Both lists are counted, so a symptom matching in recent and all adds 2.
                    result.count = matchedRecent.size() + matchedAll.size();

                    return result;
                }
        }
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        switch (kind) {
            case 0:
                CursorListAdapter adapter = (CursorListAdapter) this.adapter;
                Cursor oldCursor = adapter.cursor;
                Object resultValue = results.values;
                // Null results and the current cursor are ignored, so the displayed cursor stays
                // as it is.
                if (resultValue != null && resultValue != oldCursor) {
                    Cursor newCursor = (Cursor) resultValue;
                    ((SuggestionsAdapter) adapter).changeCursor(newCursor);
                }
                break;
            default:
                SymptomsAdapter s = (SymptomsAdapter) this.adapter;
                synchronized (s.lock) {
                    // Empty text shows all symptoms; otherwise the filtered groups, or null if
                    // filtering returned nothing.
                    s.setData(constraint == null || constraint.length() == 0
                            ? s.symptomData
                            : (SymptomGroups) (results != null ? results.values : null));
                }
                break;
        }
    }
}
