/*
 * Backs an address autocomplete drop-down. Results from a places provider arrive through a lazily
 * created filter and replace the adapter's list, which is shown with one extra trailing row for
 * attribution. getAutocomplete and the save and restore calls all go through getFilter, so they
 * share that single filter instance. getCount, getItemViewType, getView and getItem all treat the
 * position equal to count minus one as the attribution row, and that row exists only when at least
 * one suggestion is present.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.address.AddressSuggestion;
import com.zennezo.address.AddressSuggestionFilter;
import com.zennezo.address.Autocomplete;
import com.zennezo.address.PlacesProvider;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class AddressSuggestionAdapter extends ArrayAdapter<AddressSuggestion> {
    public final LayoutInflater inflater;

    public final PlacesProvider placesProvider;
    public final int typeFilter;

    public SuggestionFilter filter;

    public AddressSuggestionAdapter(Context context, PlacesProvider placesProvider, int typeFilter) {
        // The backing list starts empty, so suggestions only appear after the filter delivers
        // results.
        super(context, R.layout.address_suggestion_item, android.R.id.text1, new ArrayList<AddressSuggestion>());
        setDropDownViewResource(R.layout.address_suggestion_item);
        this.inflater = LayoutInflater.from(context);
        this.placesProvider = placesProvider;
        this.typeFilter = typeFilter;
    }

    /**
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     *
     * @return a filter used to constrain data
     */
    @NonNull
    @Override
    public Filter getFilter() {
        // The filter is created once with the stored type filter and then cached, so later calls
        // return the same filter with its state.
        if (filter == null) {
            filter = new SuggestionFilter(placesProvider);
            filter.setTypeFilter(typeFilter);
        }
        return filter;
    }

    /**
     * Indicates how many different types of views are used by the adapter.
     * One extra type is reserved for the attribution item.
     *
     * @return The number of types of Views that will be created by this adapter
     */
    @Override
    public int getViewTypeCount() {
        // The extra view type keeps attribution views from being recycled into suggestion rows,
        // and suggestion views from being recycled into the attribution row.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        final int viewType = super.getItemViewType(position);
        // The attribution row reports the parent's type plus one, which is the type reserved by
        // getViewTypeCount.
        return isAttributionPosition(position) ? viewType + 1 : viewType;
    }

    public final boolean isAttributionPosition(int position) {
        // This uses the padded count. With three suggestions getCount is 4, so position 3 is the
        // attribution row; with no suggestions getCount is 0 and no position matches.
        return position == getCount() - 1;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        if (isAttributionPosition(position)) {
            // A recycled view can be reused as it is, because the distinct view type means it came
            // from an attribution row.
            view = convertView == null ? inflater.inflate(R.layout.address_suggestion_attribution, parent, false) : convertView;
        } else {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }

    @Nullable
    @Override
    public AddressSuggestion getItem(int position) {
        // The attribution row has no backing suggestion, so callers get null for it.
        return isAttributionPosition(position) ? null : super.getItem(position);
    }

    @NonNull
    public Autocomplete getAutocomplete() {
        return ((SuggestionFilter) getFilter()).getAutocomplete();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // attribution item
        if (count > 0) {
            // The attribution row is added only when there are suggestions, so an empty list shows
            // no rows at all.
            count++;
        }
        return count;
    }


    public class SuggestionFilter extends AddressSuggestionFilter {

        public SuggestionFilter(@NonNull PlacesProvider placesProvider) {
            super(placesProvider);
        }

        @Override
        public void onResults(@Nullable List<AddressSuggestion> results) {
            // A null result leaves the current list untouched, while any non-null result replaces
            // it.
            if (results != null) {
                clear();
                if (!results.isEmpty()) {
                    addAll(results);
                    notifyDataSetChanged();
                } else {
                    // An empty result clears the list and invalidates the data set, so the
                    // drop-down has no rows.
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * State is delegated to the shared filter, and getFilter creates it if needed, so this works
     * even before any filtering has run.
     */
    public void onSaveInstanceState(@NonNull Bundle state) {
        ((SuggestionFilter) getFilter()).onSaveInstanceState(state);
    }

    public void onRestoreInstanceState(@Nullable Bundle state) {
        ((SuggestionFilter) getFilter()).onRestoreInstanceState(state);
    }
}
