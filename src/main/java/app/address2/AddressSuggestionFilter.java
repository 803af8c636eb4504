/*
 * Turns typed text into address suggestions for an adapter. performFiltering trims the query, asks
 * the MediaSource2 from the factory for predictions, and caches the query and its results in
 * lastQuery and lastResults. publishResults then refills the owning PagedArrayAdapter. A repeated
 * query or a failed lookup returns the cached results, and blank input gives empty results that
 * leave the adapter unchanged.
 */
package app.address2;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Filter;

import androidx.annotation.NonNull;

import app.adapter2.AdapterFilter;
import app.adapter2.PagedArrayAdapter;
import app.helpers.ConfigHelpers;

import app.suggest.MediaSource2;

import java.util.List;

public abstract class AddressSuggestionFilter extends Filter {
    /**
     * The value is the simple class name plus ".LAST_FILTERED_QUERY", i.e.
     * "AddressSuggestionFilter.LAST_FILTERED_QUERY".
     */
    public static final String LAST_FILTERED_QUERY =
            AddressSuggestionFilter.class.getSimpleName() + ".LAST_FILTERED_QUERY";

    public final MediaSource2 suggestionSource;

    /**
     * Set together with lastResults only after a successful lookup, so a failed query is not
     * cached and will be retried.
     */
    public String lastQuery;
    public Filter.FilterResults lastResults;

    public AddressSuggestionFilter(@NonNull ConfigHelpers factory) {
        suggestionSource = factory.getBannerStyle();
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // Predictions show their primaryText; other objects use toString(), and null becomes "".
        return resultValue instanceof AddressPrediction
                ? ((AddressPrediction)resultValue).primaryText
                : (resultValue != null ? resultValue.toString() : "");
    }

    @Override
    public Filter.FilterResults performFiltering(CharSequence constraint) {
        // Whitespace-only input such as "   " passes isEmpty but has trimmed length 0, so it skips
        // straight to the empty results.
        if (!TextUtils.isEmpty(constraint) && TextUtils.getTrimmedLength(constraint) > 0) {
            constraint = constraint.toString().trim();
            // A query equal to the last successful one skips the source and falls through to the
            // cached results.
            if (!constraint.equals(lastQuery)) {
                constraint.toString();
                try {
                    // The cast holds because constraint was replaced by a String two lines above.
                    List<? extends AddressPrediction> results = suggestionSource.suggest((String)constraint);
                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    filterResults.values = results;
                    filterResults.count = results.size();
                    lastQuery = (String)constraint;
                    lastResults = filterResults;
                    return filterResults;
                } catch (Exception e) {
                    // The exception is logged and swallowed. For example, if "main st" is cached
                    // and "main str" throws, the "main st" results are shown.
                    Log.e("AddressSuggestionFilter", "Unable to retrieve address suggestions", e);
                }
            }
            constraint.toString();
            Filter.FilterResults filterResults = lastResults;
            if (filterResults != null) {
                return filterResults;
            }
            constraint.toString();
        }
        // Empty FilterResults have null values, which publishResults treats as "leave the list
        // alone".
        return new Filter.FilterResults();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        final List items = (List)results.values;
        // Requires the runtime object to be an AdapterFilter; otherwise this cast throws
        // ClassCastException.
        final AdapterFilter adapter = (AdapterFilter)this;
        if (items != null) {
            PagedArrayAdapter adapter2 = adapter.owner;
            adapter2.clear();
            // A non-empty list is added and reported as changed; an empty list leaves the adapter
            // cleared and invalidated.
            if (!items.isEmpty()) {
                //noinspection unchecked
                adapter2.addAll(items);
                adapter2.notifyDataSetChanged();
            } else {
                adapter2.notifyDataSetInvalidated();
            }
        }
    }
}
