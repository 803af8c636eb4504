package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.feeding.FragmentCallbackHolder;

import java.util.ArrayList;
import java.util.List;

import app.delegate2.ViewCallbacks;
import app.feed.ui.ActionIconViewHolder;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.SwitchItemHolder;
import listing.ListPositions;

/**
 * The e-mail preferences list (EmailPreferencesFragment), the newer twin of EmailPrefAdapter. The
 * fragment fills {@link #items} itself: type 3 the list's top row, type 0 a group header (value a
 * LabelKey, its info icon goes to {@link #delegate}), type 2 a group's loading row, type 1 a switch
 * row (a GridItem: row = the group code, which SwitchItemHolder reads as its category, column = the
 * ListPositions flags of its place in the group, value the SettingItem).
 */
public final class CallbackHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LayoutInflater inflater;
    public final List<Item> items = new ArrayList<>();
    /** Gets the header's info clicks with the group's LabelKey. */
    public ObjectActionListener delegate;
    /** The fragment's holder (its target is the fragment) that the switch rows send changes through. */
    public FragmentCallbackHolder clickListener;
    /**
     * What the switch rows hold: its target is this adapter. ViewCallbacks has no branch of its
     * own for kind 11; the rows use it only to reach the adapter.
     */
    public final ViewCallbacks rowCallbacks = new ViewCallbacks(this, 11);

    public CallbackHolder(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                final ActionIconViewHolder holder = new ActionIconViewHolder(
                        inflater.inflate(R.layout.email_pref_group, parent, false), null);
                // The info icon reports the group the header is bound to; the listener is read at
                // click time, so it may be set after the holders exist.
                holder.itemView.findViewById(android.R.id.icon).setOnClickListener(v -> {
                    if (delegate != null && holder.item != null) {
                        delegate.onItemClick2(v, holder.item);
                    }
                });
                return holder;
            }
            case 1: {
                return new SwitchItemHolder(
                        inflater.inflate(R.layout.email_pref_child, parent, false), rowCallbacks);
            }
            case 2: {
                return new EmptyViewHolder(
                        inflater.inflate(R.layout.email_pref_child_loading, parent, false));
            }
            case 3: {
                return new EmptyViewHolder(
                        inflater.inflate(R.layout.email_pref_top, parent, false));
            }
        }
        throw new IllegalArgumentException("No holder for type: " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item row = items.get(position);
        switch (row.getViewType()) {
            case 0: {
                ActionIconViewHolder header = (ActionIconViewHolder) holder;
                LabelKey group = (LabelKey) row.getValue();
                header.item = group;
                header.titleView.setText(group.label);
                break;
            }
            case 1: {
                SwitchItemHolder switchRow = (SwitchItemHolder) holder;
                GridItem cell = (GridItem) row;
                SettingItem item = (SettingItem) cell.getValue();
                switchRow.itemView.setBackgroundResource(backgroundOf(cell.column));
                // Detached while binding, so setting the state doesn't count as a toggle.
                switchRow.toggle.setOnCheckedChangeListener(null);
                switchRow.category = cell.row;
                switchRow.item = item;
                switchRow.titleView.setText(item.getTitle());
                Boolean value = item.getValue();
                // Settings without a value have no switch.
                switchRow.toggle.setVisibility(value == null ? View.GONE : View.VISIBLE);
                switchRow.titleView.setEnabled(value != null);
                if (value != null) {
                    switchRow.toggle.setChecked(value);
                }
                switchRow.toggle.setOnCheckedChangeListener(switchRow);
                break;
            }
            default:
                // The loading and top rows bind nothing.
                break;
        }
    }

    /** The card background of a row from its ListPositions flags (rounded top, bottom, both). */
    static int backgroundOf(int flags) {
        boolean first = (flags & ListPositions.FIRST) != 0;
        boolean last = (flags & ListPositions.LAST) != 0;
        if (first && last) {
            return R.drawable.settings_item_background_white_single;
        }
        if (first) {
            return R.drawable.settings_item_background_white_top;
        }
        if (last) {
            return R.drawable.settings_item_background_white_bottom;
        }
        return R.drawable.settings_item_background_white;
    }
}
