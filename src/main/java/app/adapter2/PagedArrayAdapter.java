/*
 * Address prediction drop-down that adds one footer row after the predictions whenever there is at
 * least one. The count, item, view type and view methods all treat the last position as that
 * footer. getFilter lazily builds a single AdapterFilter over the shared source.
 */
package app.adapter2;

import app.address2.AddressPrediction;
import app.helpers.ConfigHelpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public final class PagedArrayAdapter extends ArrayAdapter {

    public final ConfigHelpers source;
    public final LayoutInflater inflater;
    public final int footerLayout;

    private AdapterFilter filter;


    public PagedArrayAdapter(Context context, ConfigHelpers source, int footerLayout) {
        super(context, 2131624024, android.R.id.text1, new ArrayList<>());
        setDropDownViewResource(2131624024);
        this.inflater = LayoutInflater.from(context);
        this.source = source;
        this.footerLayout = footerLayout;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: three predictions give a count of 4, with position 3 as the footer; no
        // predictions give 0, so a footer never appears alone.
        return count == 0 ? 0 : (count + 1);
    }

    @Override
    public Object getItem(int position) {
        int count = this.getCount();
        // The footer has no data item and reads as null.
        return position == (count - 1) ? null : (AddressPrediction) super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        int superValue = super.getItemViewType(position);
        // The footer takes the type just past the superclass's types, and getViewTypeCount adds
        // one to make room for it.
        return position == (this.getCount() - 1) ? (superValue + 1) : superValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == (this.getCount() - 1)) {
            if (convertView == null) {
                // A recycled footer view is reused as it is; the separate view type keeps footer
                // views and prediction views from being swapped.
                convertView = this.inflater.inflate(2131624023, parent, false);
            }
            return convertView;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AdapterFilter(this, source);
            // The footerLayout value is used as the kind of place suggested.
            filter.suggestionSource.placeType = footerLayout;
        }
        return filter;
    }

}
