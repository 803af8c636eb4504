/*
 * Expandable section holder for glance content: it inflates child rows from one fixed layout,
 * binds a WeekItem into each and refreshes every bound item through its action listener.
 * createChild builds ExpandableItemHolder children from the inherited click handler and fragment,
 * and bindItem casts both holder and entry back to those types. The section must therefore be fed
 * only WeekItem entries and its own children, or the casts throw ClassCastException. Each bind
 * posts a DeferredAction on the details view, so part of the work runs later on the UI thread
 * instead of during binding.
 */
package app.feed.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.article.adapter.FeedActionListener;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import app.ads2.WeekItem;
import app.imageloader.ImageLoader;
import app.tracking4.FeedSection;

import java.util.ArrayList;

public final class GlanceContentAdapter
        extends ExpandableHolder {
    public final ImageLoader imageLoader;
    public final int layoutId;
    public ArrayList items;

    public GlanceContentAdapter(
            @NonNull View itemView,
            @NonNull FeedCallbacks callback,
            @Nullable ItemCallback listener,
            @NonNull ImageLoader imageLoader) {
        super(itemView, callback, listener);
        this.imageLoader = imageLoader;
        this.layoutId = R.layout.glance_content;
    }

    @Override
    public final void bindItem(
            @NonNull RecyclerView.ViewHolder viewHolder,
            int position,
            Object entry) {

        final WeekItem item = (WeekItem) entry;
        final ExpandableItemHolder itemHolder = (ExpandableItemHolder) viewHolder;
        // The entry is stored on the holder before bind and before the posted action, which gets
        // the holder rather than the item.
        itemHolder.entry = item;
        itemHolder.bind(position, item.imageUrl, item.title, item.description);
        itemHolder.detailsView.post(new DeferredAction(itemHolder));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createChild(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {

        // attachToRoot is false because RecyclerView adds the child itself; attaching it here
        // would give it a parent too early.
        final View itemView = inflater.inflate(this.layoutId,
                parent, false);
        return new ExpandableItemHolder(
                clickHandler,
                itemView,
                fragment,
                imageLoader);
    }

    @Override
    public final void onItemBound(@NonNull FeedActionListener holder, int position) {
        // Every item bound in this section triggers onRefresh on its action listener.
        holder.onRefresh();
    }

    @Nullable
    @Override
    public final FeedSection getTrackingInfo() {
        return FeedSection.GLANCE_CONTENT;
    }
}
