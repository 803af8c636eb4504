/*
 * Provides the shared base for list adapters whose rows are built from Group2 values: createItem
 * casts each Parcelable to Group2 and hands it to createItemHolder, which subclasses may override
 * and which by default wraps it in a ContentItem. Only two view types get holders: type 4 inflates
 * a profile row bound to the item's Group2, and type 1 is an empty placeholder whose visibility
 * follows the selected position. The adapter passes itself to every ProfileHolder as its listener
 * and relays clicks from onItemClick2 to the externally assigned listener.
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
import app.feed.model.FeedPageCache;
import app.feed.model.Group2;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.ProfileHolder;
import app.imageloader.ImageLoader;

import com.zennezo.R;

import java.util.List;

public abstract class AbstractItemAdapter extends SectionedAdapter implements ObjectActionListener {
    public final LayoutInflater inflater;
    public final ImageLoader loader;

    /**
     * Optional receiver of item clicks; it may stay null, and clicks are then dropped.
     */
    public ObjectActionListener listener;

    public AbstractItemAdapter(@NonNull Context context, @NonNull ImageLoader loader) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loader = loader;
    }

    /**
     * Subclasses can override this to choose another row item per group; createItem always routes
     * through it.
     */
    public ComparableItem createItemHolder(@NonNull Group2 group) {
        return new ContentItem(group);
    }

    @Override
    public final void onItemClick2(View view, Object value) {
        Group2 group2 = (Group2) value;
        // The field is read once into a local, so the null check and the call see the same
        // listener.
        ObjectActionListener listener = this.listener;
        if (listener != null) {
            listener.onItemClick2(view, group2);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View types other than 4 and 1 bind nothing here, since onCreateViewHolder never creates
        // holders for them.
        switch (holder.getItemViewType()) {
            case 4: {
                ProfileHolder holder2 = (ProfileHolder) holder;
                holder2.bindProfile((Group2) getItemAt(position).getValue());
                break;
            }
            case 1: {
                // INVISIBLE rather than GONE keeps the placeholder's space in the layout when the
                // position is not selected.
                holder.itemView.setVisibility(isSelectedPosition(position) ? View.VISIBLE : View.INVISIBLE);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = this.inflater;
        switch (viewType) {
            case 4: {
                view = inflater.inflate(R.layout.group_profile, parent, false);
                // The adapter itself is given to the holder as its ObjectActionListener.
                holder = new ProfileHolder(view, this.loader, this);
                break;
            }
            case 1: {
                view = inflater.inflate(R.layout.layout_empty, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            }
            default: {
                // Any view type other than 4 or 1 fails here; for example, type 7 gives an
                // IllegalArgumentException with the type in its message.
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(viewType, "No view holder for type: "));
            }
        }
        return holder;
    }

    @Nullable
    @Override
    public List createHeaders() {
        // Returns null, so this adapter supplies no header items by default.
        return null;
    }

    @Nullable
    @Override
    public final List createItems(@Nullable FeedPageCache data, int flag) {
        // Final and returns null for any data or flag, so subclasses cannot build items from a
        // FeedPageCache.
        return null;
    }

    @NonNull
    @Override
    public ComparableItem createItem(@NonNull Parcelable value) {
        // Throws ClassCastException if the value is not a Group2.
        return createItemHolder((Group2) value);
    }

}
