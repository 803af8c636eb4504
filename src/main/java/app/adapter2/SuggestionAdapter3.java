/*
 * Lists search suggestion strings for the search prompt screen, with an optional header row above
 * them. setItems swaps the list and the header flag. Each suggestion holder receives
 * itemClickListener, whose target is this adapter, so a click on a holder can reach activityRef
 * and, through it, the activity's search field and handler.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.e_2;
import androidx.recyclerview.widget.RecyclerView;

import app.delegate2.ViewCallbacks;
import app.error.MappingUtils;
import app.feed.ui.TextHolder2;
import com.zennezo.R;
import com.zennezo.ui.SearchPromptActivity;

import java.util.List;

public final class SuggestionAdapter3 extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    /**
     * Holders read the adapter back from the target of this object.
     */
    public final ViewCallbacks itemClickListener = new ViewCallbacks(this, 12);
    /**
     * SuggestionViewHolder reads its b field as the SearchPromptActivity; while this is null,
     * clicks do nothing.
     */
    public e_2 activityRef;
    public boolean showHeader;

    public List<String> items;

    public SuggestionAdapter3(SearchPromptActivity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, not even the header; the header adds one row, so for example
        // 3 suggestions give 4 rows.
        if (items == null) {
            return 0;
        } else {
            return showHeader ? items.size() + 1 : items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (showHeader && position == 0) {
            viewType = 111;
        } else {
            viewType = 222;
        }
        return viewType;
    }

    public void setItems(List<String> items, boolean showHeader) {
        // Only a different list instance is applied; passing the same list again changes nothing,
        // not even showHeader.
        if (this.items != items) {
            this.items = items;
            this.showHeader = showHeader;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 222) {
            // Skip the header row when it is shown
            position = showHeader ? position - 1 : position;
            // For example, with the header shown, row 2 binds items.get(1); the header row itself
            // gets no binding here.
            String query = items.get(position);
            SuggestionViewHolder svh = (SuggestionViewHolder) holder;
            svh.query = query;
            // Suggestions shown under the header are reported as trending when clicked.
            svh.trending = showHeader;
            svh.title.setText(query);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = this.inflater;
        switch (type) {
            case 111: {
                View view = inflater.inflate(R.layout.search_header_item, parent, false);
                return new TextHolder2(view);
            }
            case 222: {
                View view = inflater.inflate(R.layout.search_suggestion_item, parent, false);
                return new SuggestionViewHolder(view, itemClickListener);
            }
            default:
                // getItemViewType only produces types 111 and 222, so any other type is treated as
                // a state error.
                throw new IllegalStateException(MappingUtils.concatIntAndString(type,
                        "Unknown viewType: "));
        }
    }
}
