/*
 * Bridges android.widget.Filter to an Autocomplete taken from the provider: performFiltering runs
 * the trimmed query on the filter's background thread, and publishResults hands the list to the
 * subclass's onResults. The last successful query and its results are cached in lastQuery and
 * lastResults. Only lastQuery survives onSaveInstanceState and onRestoreInstanceState.
 */
package com.zennezo.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.log.Log;

import java.util.List;

public abstract class AddressSuggestionFilter extends Filter {
    public static final String LAST_FILTERED_QUERY_KEY = "AddressSuggestionFilter" + ".LAST_FILTERED_QUERY";
    
    @NonNull
    public final Autocomplete autocomplete;

    /**
     * Set after a successful lookup or by a restore, and compared against each new trimmed query.
     */
    public String lastQuery;
    public FilterResults lastResults;

    public AddressSuggestionFilter(@NonNull PlacesProvider placesProvider) {
        autocomplete = placesProvider.newAutocomplete();
    }

    /**
     * When a suggestion is picked, only its primary text goes into the input field; null becomes
     * an empty string.
     */
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return resultValue instanceof AddressSuggestion ?
                ((AddressSuggestion)resultValue).getPrimaryText() :
                (resultValue != null ? resultValue.toString() : "");
    }

    public void onRestoreInstanceState(@Nullable Bundle state) {
        // Fills lastQuery only if nothing was filtered yet; lastResults stays null, so repeating
        // the restored query returns empty results until a different query succeeds.
        if (state != null && lastQuery == null) {
            lastQuery = state.getString(LAST_FILTERED_QUERY_KEY);
        }
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // Null, empty or whitespace-only constraints skip the lookup and yield empty
        // FilterResults, whose values is null.
        if (!TextUtils.isEmpty(constraint) && TextUtils.getTrimmedLength(constraint) > 0) {
            String query = constraint.toString().trim();

            // For example " Main St " trims to "Main St"; if that matches lastQuery, the cached
            // lastResults are returned without calling the autocomplete.
            if (!query.equals(lastQuery)) {
                new StringBuilder().append("performFiltering: ").append((Object) constraint);
                try {

                    List<AddressSuggestion> suggestions = autocomplete.getAutocompleteSuggestions(query);
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();

                    // Caching query results
                    lastQuery = query;
                    lastResults = filterResults;

                    return filterResults;
                }
                catch (Exception ex) {
                    // A failed lookup leaves the cache untouched and falls through, returning the
                    // previous query's results if there are any.
                    Log.e("AddressSuggestionFilter", "Unable to retrieve address suggestions", ex);
                }
            }

            new StringBuilder().append("performFiltering. Reuse previous results: ").append((Object) constraint);

            if (lastResults != null) {
                return lastResults;
            }

            new StringBuilder().append("performFiltering. Duplicate query: ").append((Object) constraint);
        }

        return new FilterResults();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Values is null for empty results, so onResults must accept null.
        onResults((List<AddressSuggestion>)results.values);
    }
    
    @NonNull
    public Autocomplete getAutocomplete() {
        return autocomplete;
    }

    public abstract void onResults(@Nullable List<AddressSuggestion> suggestions);

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(LAST_FILTERED_QUERY_KEY, lastQuery);
    }

    public void setTypeFilter(@Autocomplete.Type int type) {
        autocomplete.setType(type);
    }
}
