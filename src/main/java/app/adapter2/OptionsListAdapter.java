/*
 * Builds and renders a ListView list of choice rows: a header, one row per Child option, radio and
 * label rows, a footer and trailing rows. notifyDataSetChanged rebuilds the items list from
 * options, selectedOption, groupTypes and groupKeys, computing checkedIndex, hasUnknownOption and
 * showCheckmarks before telling the base adapter to redraw. getView then reads those same fields,
 * so they must be set before notifyDataSetChanged is called for new rows to appear. Each row's
 * Item decides its view type, and getView maps types 0 to 6 to a layout and holder, binding
 * checked state, labels and the enabled flag.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProfile;
import app.ads2.Child;
import app.delegate2.ViewCallbacks;
import app.error.MappingUtils;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.RadioHolder;
import app.feed.ui.RadioViewHolder;
import app.feed.ui.SelectableHolder;
import app.ui.bridge.DispatchingCallback;
import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import com.zennezo.R;
import com.zennezo.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class OptionsListAdapter extends BaseAdapter {
    /**
     * Shared empty list used until options is assigned, so the first rebuild adds no option rows.
     */
    public static final List EMPTY_ITEMS = Collections.emptyList();
    public final LayoutInflater inflater;
    public final String yesLabel;
    public final String noLabel;
    public final String dontKnowLabel;
    public final String skipLabel;
    public final String otherLabel;
    public final ViewCallbacks checkedStates = new ViewCallbacks(16);
    public Child selectedOption;
    public List options = EMPTY_ITEMS;
    public final ArrayList items = new ArrayList();
    public final DispatchingCallback callbacks;
    public boolean enabled;
    /**
     * Arrays.copyOf to length 2 pads with zeros or truncates, so exactly two groups are always
     * examined.
     */
    public int[] groupTypes = Arrays.copyOf(AccountProfile.FALLBACK_MODES, 2);
    /**
     * Sized from groupTypes, so each group type has a matching key starting at 0.
     */
    public int[] groupKeys = new int[this.groupTypes.length];
    public boolean changed = true;
    /**
     * -1 means no group is checked; -2 means the selected option is live and overrides all groups.
     */
    public int checkedIndex = -1;
    public boolean hasUnknownOption;
    public boolean showCheckmarks;

    public OptionsListAdapter(MainActivity activity, DispatchingCallback callbacks) {
        this.callbacks = callbacks;
        this.inflater = LayoutInflater.from(activity);
        this.yesLabel = activity.getString(R.string.option_yes);
        this.noLabel = activity.getString(R.string.option_no);
        this.dontKnowLabel = activity.getString(R.string.option_dont_know);
        this.skipLabel = activity.getString(R.string.option_skip);
        this.otherLabel = activity.getString(R.string.option_other);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return Long.MIN_VALUE;
    }

    @Override
    public final View getView(int position, View itemView, ViewGroup parent) {
        RadioViewHolder holder2;
        RadioHolder holder;
        // A new row is inflated on each call and the passed itemView is replaced, so every row
        // gets a fresh holder.
        int viewType = this.getItemViewType(position);
        LayoutInflater inflater = this.inflater;
        RecyclerView.ViewHolder holder3;
        switch (viewType) {
            case 0: {
                itemView = inflater.inflate(R.layout.row_option_dropdown_tx, parent, false);
                holder3 = new SelectableHolder(itemView, this.checkedStates, this.callbacks);
                break;
            }
            case 1: {
                itemView = inflater.inflate(R.layout.row_option_dropdown, parent, false);
                holder3 = new DropdownItemHolder(itemView, this.callbacks);
                break;
            }
            case 2: {
                itemView = inflater.inflate(R.layout.row_radio, parent, false);
                holder3 = new RadioHolder(itemView, this.callbacks);
                break;
            }
            case 3: {
                itemView = inflater.inflate(R.layout.row_radio_secondary, parent, false);
                holder3 = new RadioViewHolder(itemView, this.callbacks);
                break;
            }
            case 4: {
                itemView = inflater.inflate(R.layout.row_profile_footer, parent, false);
                holder3 = new EmptyViewHolder(itemView);
                break;
            }
            case 5: {
                itemView = inflater.inflate(R.layout.row_profile_header, parent, false);
                holder3 = new EmptyViewHolder(itemView);
                break;
            }
            case 6: {
                itemView = inflater.inflate(R.layout.row_label_submit_option, parent, false);
                holder3 = new DropdownItemHolder(itemView, this.callbacks);
                break;
            }
            default: {
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(viewType, "Unsupported view type: "));
            }
        }

        // The holder is stored on the row view under adapter_viewholder_key for later lookup.
        holder3.itemView.setTag(R.id.adapter_viewholder_key, holder3);
        ArrayList items = this.items;
        switch (viewType) {
            case 0: {
                Child option = (Child) ((Item) items.get(position)).getValue();
                // Objects.equals treats a null selectedOption as matching only a null option.
                boolean checked = Objects.equals(this.selectedOption, option);
                SelectableHolder selectableHolder = (SelectableHolder) holder3;
                selectableHolder.bind(option, checked);
                boolean showCheckmarks = this.showCheckmarks;
                View radio = selectableHolder.radio;
                if (radio != null) {
                    // Checkmarks are hidden on every selectable row unless notifyDataSetChanged
                    // found at least two such rows.
                    radio.setVisibility(!showCheckmarks ? View.GONE : View.VISIBLE);
                }
                selectableHolder.setEnabled(enabled);
                break;
            }
            case 1:
            case 6: {
                itemView = holder3.itemView;
                long identifier = ((Item) items.get(position)).getId2();
                CharSequence text;
                // Ids 0 to 3 choose the label; for example, id 1 shows yesLabel when options is
                // empty and noLabel otherwise, and any other id throws.
                if (identifier == 0L) {
                    text = this.dontKnowLabel;
                } else if (identifier == 1L) {
                    text = this.options.isEmpty() ? this.yesLabel : this.noLabel;
                } else if (identifier == 2L) {
                    text = this.otherLabel;
                } else if (identifier == 3L) {
                    text = this.skipLabel;
                } else {
                    throw new IllegalArgumentException(MappingUtils.concatLongAndString(identifier, "Unsupported button id: "));
                }
                DropdownItemHolder holder5 = (DropdownItemHolder) holder3;
                // The row's id is kept on the holder as its clickMode.
                holder5.clickMode = identifier;
                TextView labelView = holder5.label;
                labelView.setText(text);
                boolean enabled = this.enabled;
                labelView.setEnabled(enabled);
                itemView.setEnabled(enabled);
            }
            break;
            case 2: {
                // The type 2 radio row is checked when checkedIndex is 1, the group type of the
                // yes/no group.
                boolean checked = checkedIndex == 1;
                boolean showCheckmarks = this.showCheckmarks;
                holder = (RadioHolder) holder3;
                RadioButton radioButton = holder.radio;
                if (radioButton != null) {
                    radioButton.setChecked(checked);
                    radioButton.setVisibility(!showCheckmarks ? View.GONE : View.VISIBLE);
                }
                boolean enabled = this.enabled;
                if (radioButton != null) {
                    radioButton.setEnabled(enabled);
                }
                holder.label.setEnabled(enabled);
                holder.itemView.setEnabled(enabled);
            }
            break;
            case 3: {
                // The type 3 radio row is checked when checkedIndex is 0, the group type of the
                // don't-know group.
                boolean checked = this.checkedIndex == 0;
                boolean showCheckmarks = this.showCheckmarks;
                holder2 = (RadioViewHolder) holder3;
                RadioButton radio2 = holder2.radioButton;
                if (radio2 != null) {
                    radio2.setChecked(checked);
                    radio2.setVisibility(!showCheckmarks ? View.GONE : View.VISIBLE);
                }
                boolean enabled = this.enabled;
                if (radio2 != null) {
                    radio2.setEnabled(enabled);
                }
                holder2.labelView.setEnabled(enabled);
                View detailView = holder2.detailView;
                if (detailView != null) {
                    detailView.setEnabled(enabled);
                }

                holder2.itemView.setEnabled(enabled);
            }
            break;
            default: {
                break;
            }
        }
        return holder3.itemView;
    }

    @Override
    public final int getViewTypeCount() {
        // Seven types match the cases 0 to 6 in getView; BaseAdapter expects getItemViewType to
        // stay below this count.
        return 7;
    }

    @Override
    public final int getItemViewType(int position) {
        return ((Item) this.items.get(position)).getViewType();
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final void notifyDataSetChanged() {
        // The rebuild happens only while changed is true; otherwise the base adapter is not
        // notified at all.
        if (this.changed) {
            ArrayList items = this.items;
            items.clear();
            // The list always starts with a type 5 header row.
            items.add(new PositionItem(5, Long.MIN_VALUE, null));
            this.hasUnknownOption = false;
            for (Child option : (List<Child>) this.options) {
                // Any option with hasReportedBirth false sets hasUnknownOption, which suppresses
                // the don't-know group and the skip and don't-know rows.
                if (!option.hasReportedBirth) {
                    this.hasUnknownOption = true;
                }
                items.add(new ObjectItem(option));
            }
            int[] groupTypes = this.groupTypes;
            int[] groupKeys = this.groupKeys;
            Child selected = this.selectedOption;
            // A live selected option starts checkedGroup at -2, so no group can become checked
            // below.
            boolean hasSelectedChild = selected != null && selected.isLive;
            int checkedGroup = hasSelectedChild ? -2 : -1;
            boolean dontKnownOptionVisible = false;
            boolean yesNoOptionEnabled = false;
            // For example, with groupTypes {0, 1}, keys {1, 2} and no unknown option, group 0
            // becomes visible and checked, group 1 is enabled by key 2, and checkedIndex ends as
            // 0.
            for (int i = 0; i < groupTypes.length; i++) {
                int group = groupTypes[i];
                int key = groupKeys[i];
                boolean flagX = false;
                switch (group) {
                    case 0: {
                        // Group type 0 is visible only with key 1 and no option lacking a reported
                        // birth.
                        dontKnownOptionVisible = !this.hasUnknownOption && key == 1;
                        flagX = dontKnownOptionVisible;
                    } break;
                    case 1: {
                        // Group type 1 is enabled by key 2 alone, or by key 1 when no option lacks
                        // a reported birth; other group types leave flagX false.
                        yesNoOptionEnabled = key == 2
                                || (key == 1 && !this.hasUnknownOption);
                        flagX = yesNoOptionEnabled;
                    } break;
                }
                // The first enabled group is checked unless the selected option is live
                if (checkedGroup == -1 && flagX) {
                    checkedGroup = group;
                }
            }
            this.checkedIndex = checkedGroup;
            // Both flags hold the values set by the last group of each type in the loop above.
            if (dontKnownOptionVisible) {
                b_2.u(3, null, Long.MIN_VALUE, items);
            }
            if (yesNoOptionEnabled) {
                b_2.u(2, null, Long.MIN_VALUE, items);
            }
            boolean hasOptions = !items.isEmpty();
            if (hasOptions) {
                b_2.u(4, null, Long.MIN_VALUE, items);
            }
            if (yesNoOptionEnabled) {
                b_2.u(6, null, 2L, items);
            }
            // Skip & dont know
            if (!this.hasUnknownOption) {
                // The ids 3 and 0 passed here are the values getView maps to skipLabel and
                // dontKnowLabel; 3 is passed only when the don't-know group is not visible.
                if (!dontKnownOptionVisible) {
                    b_2.u(1, null, 3L, items);
                }
                b_2.u(1, null, 0L, items);
            }
            // Every list ends with a type 1 row with id 1 and a type 5 row.
            items.add(new PositionItem(1, 1L, null));
            items.add(new PositionItem(5, Long.MIN_VALUE, null));
            int checkmarks = 0;
            for (Item item : (ArrayList<Item>) items) {
                int type = item.getViewType();
                // Only types 0, 2 and 3 are counted, and counting stops at two.
                if (type != 0 && type != 2 && type != 3 || checkmarks >= 2) {
                    continue;
                }
                checkmarks++;
            }
            // Radio marks are shown only when at least two selectable rows exist
            this.showCheckmarks = (checkmarks == 2);
            super.notifyDataSetChanged();
        }
    }
}
