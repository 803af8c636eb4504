/*
 * Shows search suggestions as thumbnail rows, with position 2 replaced by one row that binds the
 * filtered suggestions as a group. The item count follows allSuggestions, so both arrays, query
 * and subtitle need to be assigned before changes are notified; they all start empty. Both holder
 * kinds share one ImageLoader and the clickHandler built with this adapter.
 */
package app.adapter2;

import app.consent2.ArgsBuilder;
import app.feed.ui.MultiValueHolder;
import app.feed.ui.ThumbnailViewHolder;
import app.imageloader.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class SuggestionAdapter extends RecyclerView.Adapter {
    public static final String[] EMPTY = new String[0];
    public final LayoutInflater inflater;
    public final ImageLoader imageLoader;
    public final ArgsBuilder clickHandler = new ArgsBuilder(this, 9);
    public String[] suggestions;
    public String query;
    public String subtitle;
    public String[] allSuggestions;
    public String[] filteredSuggestions;
    public ShareListener headerListener;
    public SuggestionAdapter(Context context, ImageLoader il) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = il;
        allSuggestions = EMPTY;
        filteredSuggestions = EMPTY;
        // Empty strings rather than null, so binding before any search passes no nulls to the
        // holders.
        query = "";
        subtitle = "";
    }

    @Override
    public final int getItemCount() {
        return allSuggestions.length;
    }

    @Override
    public final int getItemViewType(int position) {
        // With five suggestions, positions 0, 1, 3 and 4 show thumbnails and position 2 shows the
        // group row. allSuggestions[2] is never shown as a thumbnail, and with fewer than three
        // entries the group row never appears.
        if (position == 2) {
            return 1;
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            MultiValueHolder viewHolder = (MultiValueHolder) holder;
            viewHolder.bindList(query, subtitle, filteredSuggestions);

        } else {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            // Thumbnail rows index allSuggestions directly by position.
            viewHolder.bind(query, allSuggestions[position], subtitle);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ArgsBuilder clickHandler = this.clickHandler;
        ImageLoader imageLoader = this.imageLoader;
        LayoutInflater inflater = this.inflater;
        if (viewType == 1) {
            return new MultiValueHolder(inflater.inflate(2131624355, parent, false), imageLoader, clickHandler);
        }
        return new ThumbnailViewHolder(inflater.inflate(2131624356, parent, false), imageLoader, clickHandler);
    }

}
