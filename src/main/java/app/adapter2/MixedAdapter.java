/*
 * Sectioned list of Topic2 rows under one header row, plus empty rows whose visibility follows
 * selection. createItem wraps each topic in an OptionItem of view type 2 carrying its selected
 * state, and createHeaders adds a single resource row of type 3. The adapter serves as both
 * listeners of every TopicViewHolder. It forwards clicks to clickListener and parcelable actions
 * to dragListener.
 */
package app.adapter2;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.error.MappingUtils;
import app.feed.model.Topic2;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.ResourceViewHolder;
import app.feed.ui.TopicViewHolder;
import app.imageloader.ImageLoader;
import app.loaders2.ItemKeySet;
import com.zennezo.ui.fragment.DiscussionListener;

import java.util.Collections;
import java.util.List;

public final class MixedAdapter extends SectionedAdapter implements
        ObjectActionListener, ParcelableActionListener {

    /**
     * A key set which is used to mark topics as selected.
     */
    public ItemKeySet selector;

    @NonNull
    public final LayoutInflater inflater;

    @NonNull
    public final ImageLoader imageLoader;

    @Nullable
    public DiscussionListener dragListener;

    @Nullable
    public DiscussionListener clickListener;

    public MixedAdapter(@NonNull Context context, @NonNull ImageLoader listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = listener;
        // Stable ids are off, so RecyclerView tracks rows by position and change notifications.
        setHasStableIds(false);
    }

    @Override
    public void onItemClick2(@NonNull View itemView, @NonNull Object item) {
        // The cast assumes the item is a Topic2; TopicViewHolder is the only holder this adapter
        // passes itself to as listener.
        final Topic2 topic2 = (Topic2) item;
        final DiscussionListener listener = clickListener;
        if (listener != null) {
            listener.onItemClick2(itemView, topic2);
        }
    }

    @Override
    public void onParcelableAction(View view, Parcelable item) {
        final Topic2 topic2 = (Topic2) item;
        // Parcelable actions go to dragListener, not clickListener, and are dropped when it is
        // null.
        final DiscussionListener listener = this.dragListener;
        if (listener != null) {
            listener.onParcelableAction(view, topic2);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any other view type is left unbound here, unlike onCreateViewHolder, which throws.
        switch (holder.getItemViewType()) {
            case 3: {
                final ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
                // The header row has a fixed icon and text resource and -1 for the button text;
                // each setter runs only if its view exists in the inflated layout.
                viewHolder.iconRes = 2131231846;
                viewHolder.textRes = 2132017439;
                viewHolder.buttonTextRes = -1;
                if (viewHolder.iconView != null) {
                    viewHolder.setIcon(viewHolder.iconView, viewHolder.imageLoader);
                }
                if (viewHolder.titleView != null) {
                    viewHolder.setText(viewHolder.titleView);
                }
                if (viewHolder.actionButton != null) {
                    viewHolder.setButtonText(viewHolder.actionButton);
                }
                break;
            }
            case 2: {
                final OptionItem item = (OptionItem) getItemAt(position);
                final TopicViewHolder viewHolder = (TopicViewHolder) holder;
                // Binds the OptionItem's Topic2 value together with its checked flag.
                viewHolder.bindView2((Topic2) item.value, item.checked);
                break;
            }
            case 1: {
                final View target = holder.itemView;
                // INVISIBLE rather than GONE hides the row but keeps its space, so the list does
                // not shift as selection changes.
                target.setVisibility(isSelectedPosition(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = this.inflater;
        switch (viewType) {
            case 3: {
                return new ResourceViewHolder(
                        inflater.inflate(2131624593, parent, false),
                        imageLoader,
                        null
                );
            }
            case 2: {
                final View view = inflater.inflate(2131624594, parent, false);
                return new TopicViewHolder(view, imageLoader, this, this);
            }
            case 1: {
                return new EmptyViewHolder(inflater.inflate(2131624118, parent, false));
            }
            default: {
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(viewType, "No view holder for type: "));
            }
        }
    }

    @NonNull
    @Override
    public ComparableItem createItem(@NonNull Parcelable item) {
        final Topic2 topic2 = (Topic2) item;
        // selected stays null when no selector is set, rather than false.
        Boolean selected = null;
        final ItemKeySet selector = this.selector;
        if (selector != null) {
            selected = selector.containsItem(topic2);
        }
        return new OptionItem(topic2, 2, selected);
    }

    @NonNull
    @Override
    public List createHeaders() {
        // One header row of view type 3 with the fixed id -2 and no value;
        // PositionItem.hasSameContent matches it across diffs by class and view type alone.
        return Collections.singletonList(new PositionItem(3, -2L, null));
    }

}
