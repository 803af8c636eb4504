/*
 * Row holder for one search suggestion that reacts to taps on the row and on its icon. The adapter
 * fills in query and trending while binding. A click reaches the SearchPromptActivity through the
 * adapter's activityRef, and either copies the query into the search view or submits it through
 * the activity's handler.
 */
package app.adapter2;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.e_2;
import androidx.recyclerview.widget.RecyclerView;

import app.delegate2.ViewCallbacks;
import android.util.Pair;
import com.zennezo.ui.SearchPromptActivity;

public final class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView title;
    public final View icon;
    public final ViewCallbacks clickListener;
    public String query;
    public boolean trending;

    public SuggestionViewHolder(@NonNull View itemView, ViewCallbacks listener) {
        super(itemView);
        // The layout must supply both android.R.id.text1 and android.R.id.icon, because the icon
        // is dereferenced right away.
        title = (TextView) itemView.findViewById(android.R.id.text1);
        icon = itemView.findViewById(android.R.id.icon);
        clickListener = listener;
        itemView.setOnClickListener(this);
        icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        ViewCallbacks callbacks = clickListener;
        // The target is the owning SuggestionAdapter3, which built the ViewCallbacks with itself.
        SuggestionAdapter3 adapter = (SuggestionAdapter3) callbacks.target;
        if (view == icon) {
            // The icon copies the suggestion into the search field without submitting it
            String query = this.query;
            e_2 ref = adapter.activityRef;
            SearchPromptActivity activity = ref != null ? (SearchPromptActivity) ref.b : null;
            SearchView searchView = activity != null ? activity.searchView : null;
            if (searchView != null) {
                searchView.setQuery(query, false);
            }
        } else {
            String query = this.query;
            boolean trending = this.trending;
            e_2 ref = adapter.activityRef;
            SearchPromptActivity activity = ref != null ? (SearchPromptActivity) ref.b : null;
            Handler handler = activity != null ? activity.helper : null;
            if (handler != null) {
                // The message carries what 1 and a Pair of the query and its source, labeled
                // Trending for rows under the header and Autocomplete for the others.
                String type = trending ? "Trending" : "Autocomplete";
                Message message = handler.obtainMessage(
                        1,
                        new Pair(query, type));
                message.sendToTarget();
                if (activity.adapter != null) {
                    // Clearing the list makes getItemCount return 0 once a query is submitted;
                    // nothing is sent or cleared when the activity or its handler is missing.
                    activity.adapter.setItems(null, false);
                }
            }
        }
    }
}
