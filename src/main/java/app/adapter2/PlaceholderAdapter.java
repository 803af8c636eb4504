/*
 * Adapter that wraps each Group2 in a PlaceholderItem. For view type 6 it creates a ProfileHolder,
 * given the ImageLoader and this adapter, and binds it; every other view type goes to
 * BaseFeedAdapter.
 */
package app.adapter2;

import app.feed.model.Group2;
import app.feed.ui.ProfileHolder;
import app.imageloader.ImageLoader;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderAdapter extends BaseFeedAdapter {
    /**
     * The ImageLoader handed to every ProfileHolder this adapter creates.
     */
    public final ImageLoader itemListener;

    public PlaceholderAdapter(Context context, ImageLoader l) {
        super(context);
        itemListener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 6) {
            ProfileHolder h = (ProfileHolder) holder;
            // The value must be a Group2, which holds for items built by createItem.
            h.bindProfile((Group2) getItemAt(position).getValue());
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 6) {
            View itemView = inflater.inflate(2131624668, parent, false);
            return new ProfileHolder(itemView, itemListener, this);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public final ComparableItem createItem(Parcelable item) {
        return new PlaceholderItem((Group2) item);
    }

}
