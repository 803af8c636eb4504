/*
 * Shared filter that does nothing: filtering returns no results and publishing ignores them, so
 * the adapter's list stays as it is.
 */
package app.adapter2;

import android.widget.Filter;

public final class NoOpFilter extends Filter {

    public static final NoOpFilter INSTANCE = new NoOpFilter();

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        return null;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // No-op
    }
}
