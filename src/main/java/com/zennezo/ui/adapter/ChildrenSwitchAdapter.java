/*
 * Supplies the rows of a list-style switcher between Child entries and two modes (trying to
 * conceive and healing), plus buttons for adding entries. The setters for children, active child
 * and enabled flag call notifyDataSetChanged, which runs rebuildItems to regenerate the flat
 * dataBlocks list and updateRadioIndicator before the base notification. getView then creates a
 * holder through createViewHolder for each row's view type and fills it in bindViewHolder from the
 * row's block and the adapter-wide state. Every click is routed to the single Callback given at
 * construction.
 */
package com.zennezo.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.auth.AccountInfo;
import com.zennezo.content.model.Child;
import com.zennezo.ui.adapter.viewholder.ChildViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.HealingViewHolder;
import com.zennezo.ui.adapter.viewholder.TryingToConceiveViewHolder;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChildrenSwitchAdapter extends BaseAdapter {

    /**
     * Receiver for the rows' clicks; ButtonViewHolder2 calls the four add and leave methods, and
     * the same instance is handed to the child, healing and trying-to-conceive holders.
     */
    public interface Callback extends EntryClickListener2<Child> {
        void onAddChild(@NonNull View view);
        void onAddPregnancy(@NonNull View view);
        void onAddTryToConceive(@NonNull View view);
        void onLeaveHealing(@NonNull View view);
        void onHealingClick(@NonNull View view);
        void onTryToConceiveClick(@NonNull View view);
    }

    /**
     * Row block wrapping one Child, read back in bindViewHolder through getData; only button rows
     * use their id, so every child row returns the same Long.MIN_VALUE.
     */
    public static class ChildDataBlock extends DataBlock<Child> {

        public ChildDataBlock(@NonNull Child child) {
            super(child);
        }

        @Override
        public int getItemViewType() {
            return VIEW_TYPE_CHILD;
        }

        @Override
        public long getId() {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Holder shared by the add buttons and the remove-healing button; the buttonId stored by bind
     * decides which Callback method a click invokes.
     */
    public static class ButtonViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

        @NonNull
        public final TextView labelView;
        @NonNull
        public final Callback callback;
        /**
         * Button code: 0 pregnancy, 1 child, 2 leave healing, 3 trying to conceive. It holds 0
         * until bind runs.
         */
        public long buttonId;

        public ButtonViewHolder2(@NonNull View itemView, @NonNull Callback callback) {
            super(itemView);
            labelView = itemView.findViewById(android.R.id.text1);
            this.callback = callback;
            // The whole row is the click target, not only the label.
            itemView.setOnClickListener(this);
        }

        public void bind(@Nullable CharSequence label, long buttonId) {
            this.buttonId = buttonId;
            labelView.setText(label);
        }

        @Override
        public void onClick(View v) {
            final long buttonId = this.buttonId;
            // Codes outside 0 to 3 match no branch, so the click does nothing.
            if (buttonId == 0L) {
                callback.onAddPregnancy(v);
            } else if (buttonId == 1L) {
                callback.onAddChild(v);
            } else if (buttonId == 2L) {
                callback.onLeaveHealing(v);
            } else if (buttonId == 3L) {
                callback.onAddTryToConceive(v);
            }
        }

        /**
         * Both views are toggled so the text shows the disabled look and the disabled row produces
         * no click.
         */
        public void setEnabled(boolean enabled) {
            labelView.setEnabled(enabled);
            itemView.setEnabled(enabled);
        }
    }

    /**
     * View type values 0 to 6; getViewTypeCount returns 7 so that each of them is below the count
     * the list requires.
     */
    private static final int VIEW_TYPE_CHILD = 0;
    private static final int VIEW_TYPE_START_BUTTON = 1;
    private static final int VIEW_TYPE_HEALING = 2;
    private static final int VIEW_TYPE_TRYING_TO_CONCEIVE = 3;
    private static final int VIEW_TYPE_DIVIDER = 4;
    private static final int VIEW_TYPE_PADDING = 5;
    private static final int VIEW_TYPE_REMOVE_HEALING = 6;

    /**
     * Shared immutable empty list used in place of null, so iteration and emptiness checks need no
     * null test.
     */
    public static final List<Child> EMPTY_CHILDREN = Collections.emptyList();

    public final LayoutInflater inflater;

    public final Callback callback;

    @NonNull
    public final String addChildLabel;
    @NonNull
    public final String addSecondChildLabel;
    @NonNull
    public final String addPregnancyLabel;
    @NonNull
    public final String tryToConceiveLabel;
    @NonNull
    public final String healingLeaveLabel;

    public final ChildViewHolder.DueDateFormatter dueDateFormatter;

    @NonNull
    public List<Child> children;

    /**
     * When false, notifyDataSetChanged neither rebuilds dataBlocks nor notifies, so changes made
     * meanwhile stay unseen until a later call with the flag true.
     */
    public boolean notifyDataChangedEnabled = true;

    /**
     * Recomputed by rebuildItems: true when any child has not reported a birth, which suppresses
     * the mode rows and the trying-to-conceive and pregnancy buttons.
     */
    public boolean hasUnreportedChild;

    @Nullable
    public Child activeChild;

    public boolean enabled;

    /**
     * Set by rebuildItems to -2 when an active child wins, else the first enabled mode, else -1;
     * bindViewHolder checks the healing row against 1 and the trying-to-conceive row against 0.
     */
    public int selectedMode = -1;
    public int[] modes;
    /**
     * The initializer assigns modes inside the size expression, so modeStates starts with one
     * false entry per default mode. Both arrays are read by the same index and must have equal
     * length.
     */
    public boolean[] modeStates = new boolean[(modes = AccountInfo.getDefaultFallbackModes()).length];

    public boolean radioIndicatorEnabled;

    /**
     * Flat row list rebuilt from scratch by rebuildItems; an index into it is the adapter
     * position.
     */
    public List<DataBlock> dataBlocks;

    public ChildrenSwitchAdapter(
            @NonNull Context context,
            @NonNull Callback callback
    ) {
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        addChildLabel = context.getString(R.string.children_switch_add_child);
        addSecondChildLabel = context.getString(R.string.children_switch_add_child2);
        addPregnancyLabel = context.getString(R.string.children_switch_add_pregnancy);
        tryToConceiveLabel = context.getString(R.string.children_switch_add_trying_to_conceive);
        healingLeaveLabel = context.getString(R.string.children_switch_healing_leave);
        dueDateFormatter = new ChildViewHolder.DueDateFormatter();
        // Starting empty lets getButtonLabel and rebuildItems run before setChildren; dataBlocks
        // stays empty until the first enabled notifyDataSetChanged.
        children = EMPTY_CHILDREN;
        dataBlocks = new ArrayList<>();
    }

    /**
     * Code 1 switches to the second-child text once any child exists. Codes other than 0 to 3
     * throw, so every button block must carry one of these ids.
     */
    @NonNull
    public final String getButtonLabel(long buttonId) {
        String label;
        if (buttonId == 0L) {
            label = addPregnancyLabel;
        } else if (buttonId == 1L) {
            label = children.isEmpty() ? addChildLabel : addSecondChildLabel;
        } else if (buttonId == 2L) {
            label = healingLeaveLabel;
        } else if (buttonId == 3L) {
            label = tryToConceiveLabel;
        } else {
            throw new IllegalArgumentException("Unsupported button id: " + buttonId);
        }
        return label;
    }

    /**
     * Fills a holder made by createViewHolder for the same view type. A child row is checked when
     * it equals activeChild; the mode rows are checked from selectedMode. Divider and padding rows
     * have nothing to bind. Every bound row takes the adapter-wide enabled flag.
     */
    public final void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int viewType, int position) {
        if (viewType == VIEW_TYPE_CHILD) {
            final DataBlock<Child> block = (DataBlock<Child>) getItem(position);
            final Child child = block.getData();
            final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            childViewHolder.bindView(child, ObjectsCompat.equals(activeChild,child));
            childViewHolder.setRadioIndicatorEnabled(radioIndicatorEnabled);
            childViewHolder.setEnabled(enabled);
        } else if (viewType == VIEW_TYPE_HEALING) {
            final HealingViewHolder healingViewHolder = (HealingViewHolder) holder;
            healingViewHolder.bindView(selectedMode == 1, radioIndicatorEnabled);
            healingViewHolder.setEnabled(enabled);
        } else if (viewType == VIEW_TYPE_TRYING_TO_CONCEIVE) {
            final TryingToConceiveViewHolder tryingToConceiveViewHolder = (TryingToConceiveViewHolder) holder;
            tryingToConceiveViewHolder.bindView(selectedMode == 0, radioIndicatorEnabled);
            tryingToConceiveViewHolder.setEnabled(enabled);
        } else if (viewType == VIEW_TYPE_START_BUTTON || viewType == VIEW_TYPE_REMOVE_HEALING) {
            // Add buttons and the remove-healing button both take their code from the block id;
            // rebuildItems creates the remove-healing block with id 2.
            final DataBlock block = (DataBlock) getItem(position);
            final long buttonId = block.getId();
            final String label = getButtonLabel(buttonId);
            final ButtonViewHolder2 buttonViewHolder = (ButtonViewHolder2) holder;
            buttonViewHolder.bind(label, buttonId);
            buttonViewHolder.setEnabled(enabled);
        }
    }

    /**
     * Inflates without attaching, as the list attaches the returned view itself. Start buttons and
     * the remove-healing button share ButtonViewHolder2 with different layouts; divider and
     * padding use a holder with no data. Unknown types throw.
     */
    @NonNull
    public final RecyclerView.ViewHolder createViewHolder(int viewType, @NonNull ViewGroup parent) {
        switch (viewType) {
            case VIEW_TYPE_CHILD: {
                final View view = inflater.inflate(
                        R.layout.view_children_switch_child,
                        parent,
                        false
                );
                return new ChildViewHolder(
                        view,
                        dueDateFormatter,
                        callback
                );
            }
            case VIEW_TYPE_START_BUTTON: {
                final View view = inflater.inflate(
                        R.layout.view_children_switch_button,
                        parent,
                        false
                );
                return new ButtonViewHolder2(view, callback);
            }
            case VIEW_TYPE_HEALING: {
                final View view = inflater.inflate(
                        R.layout.view_children_switch_healing,
                        parent,
                        false
                );
                return new HealingViewHolder(view, callback);
            }
            case VIEW_TYPE_TRYING_TO_CONCEIVE: {
                final View view = inflater.inflate(
                        R.layout.view_children_switch_trying_to_conceive,
                        parent,
                        false
                );
                return new TryingToConceiveViewHolder(view, callback);
            }
            case VIEW_TYPE_DIVIDER: {
                final View view = inflater.inflate(
                        R.layout.view_children_switch_divider,
                        parent,
                        false
                );
                return new EmptyViewHolder(view);
            }
            case VIEW_TYPE_PADDING: {
                final View view = inflater.inflate(
                        R.layout.view_children_switch_padding,
                        parent,
                        false
                );
                return new EmptyViewHolder(view);
            }
            case VIEW_TYPE_REMOVE_HEALING: {
                final View view = inflater.inflate(
                        R.layout.view_remove_healing_button,
                        parent,
                        false
                );
                return new ButtonViewHolder2(view, callback);
            }
            default:
                throw new IllegalArgumentException("Unsupported view type: " + viewType);
        }
    }

    /**
     * Order: top padding, one row per child, trying-to-conceive row, healing row, divider,
     * remove-healing button, trying-to-conceive button when that row is absent, pregnancy button,
     * add-child button, bottom padding. Example: modes {1, 0}, states {false, true}, two reported
     * children and no active child give selectedMode 0 and rows padding, child, child,
     * trying-to-conceive, divider, pregnancy, add child, padding.
     */
    @SuppressLint("WrongConstant")
    public final void rebuildItems() {
        int selectedModeToInject = -1;
        boolean needToInjectHealing = false;
        boolean needToInjectTryToConceive = false;

        dataBlocks.clear();
        dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_PADDING,Long.MIN_VALUE));

        // Reset first because it is accumulated with OR across all children.
        hasUnreportedChild = false;

        for (Child child : children) {
            hasUnreportedChild |= !child.isReportedBirth();
            dataBlocks.add(new ChildDataBlock(child));
        }

        final int[] modes = this.modes;
        final boolean[] modeStates = this.modeStates;
        // -2: an active child is selected, -1: nothing selected yet
        final int selectedMode = activeChild != null && activeChild.isActive() ? -2 : -1;

        // With an unreported child the modes are skipped, so both flags stay false and
        // selectedModeToInject stays -1.
        if (!hasUnreportedChild) {
            for (int index = 0, size = modes.length; index < size; index++) {
                final int mode = modes[index];
                final boolean state = modeStates[index];

                // Only modes 0 and 1 have rows; another value adds no row but can still become the
                // selected mode below.
                switch (mode){
                    case 0:
                        needToInjectTryToConceive = state;
                        break;
                    case 1:
                        needToInjectHealing = state;
                        break;
                }

                // The first enabled mode becomes the selected one
                if (selectedModeToInject == -1 && state) {
                    selectedModeToInject = mode;
                }
            }
        }

        // An active child (-2) takes precedence over any mode; otherwise the first enabled mode is
        // stored, or -1.
        this.selectedMode = selectedMode == -1 ?
                selectedModeToInject : selectedMode;

        if (needToInjectTryToConceive) {
            dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_TRYING_TO_CONCEIVE, Long.MIN_VALUE));
        }

        if (needToInjectHealing) {
            dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_HEALING, Long.MIN_VALUE));
        }

        // The leading padding block already makes the list non-empty, so the divider is added on
        // every rebuild.
        if (dataBlocks.size()>0) {
            dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_DIVIDER, Long.MIN_VALUE));
        }

        // The leave button follows the divider only when the healing row is shown; id 2 maps to
        // onLeaveHealing.
        if (needToInjectHealing) {
            dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_REMOVE_HEALING, 2L));
        }

        // The trying-to-conceive button (id 3) is offered only when its row is not already
        // present.
        if (!hasUnreportedChild) {
            if (!needToInjectTryToConceive) {
                dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_START_BUTTON,
                        3L));
            }
            dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_START_BUTTON,
                    0L));
        }

        // The add-child button (id 1) is added on every rebuild, even with unreported children.
        dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_START_BUTTON,
                1L));
        dataBlocks.add(new ViewTypeBlock(VIEW_TYPE_PADDING,Long.MIN_VALUE));

        // Runs last because it counts the rows just added.
        updateRadioIndicator();
    }

    /**
     * Counts children plus mode rows, stopping at two; the radio look is on only with at least two
     * choices. Example: one child and the healing row give 2 and enable it; a single child alone
     * leaves it off.
     */
    public final void updateRadioIndicator() {
        boolean radioIndicatorEnabled = false;
        int count = 0;
        for (DataBlock block : dataBlocks) {
            int viewType = block.getItemViewType();
            switch (viewType){
                case VIEW_TYPE_CHILD:
                case VIEW_TYPE_HEALING:
                case VIEW_TYPE_TRYING_TO_CONCEIVE:
                    if (count < 2) {
                        count++;
                    }
                    break;
            }
        }
        radioIndicatorEnabled |= count == 2;
        this.radioIndicatorEnabled = radioIndicatorEnabled;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        return dataBlocks.get(position).getItemViewType();
    }

    @Override
    public int getCount() {
        return dataBlocks.size();
    }

    @Override
    public Object getItem(int position) {
        return dataBlocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, consistent with hasStableIds returning false.
        return Long.MIN_VALUE;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is inflated on every call and convertView is not used, so each row is built
        // and bound from scratch.
        final int viewType = getItemViewType(position);
        final RecyclerView.ViewHolder viewHolder = createViewHolder(viewType,parent);
        // Keeps the holder reachable from the returned view under this tag key.
        viewHolder.itemView.setTag(R.id.children_switch, viewHolder);
        bindViewHolder(viewHolder, viewType, position);
        return viewHolder.itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before the base notification means the list sees the new count and rows.
        if (notifyDataChangedEnabled) {
            rebuildItems();
            super.notifyDataSetChanged();
        }
    }

    /**
     * ObjectsCompat.equals allows null on either side; true is returned only when the value
     * changed and a rebuild was requested.
     */
    public boolean setActive(@Nullable Child activeChild) {
        if (!ObjectsCompat.equals(this.activeChild, activeChild)) {
            this.activeChild = activeChild;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean setChildren(@Nullable List<Child> children) {
        // Null becomes the shared empty list so rebuildItems can always iterate.
        if (children == null) {
            children = EMPTY_CHILDREN;
        }
        // List equality compares elements, so a new list with equal children triggers no rebuild.
        if (!ObjectsCompat.equals(this.children, children)) {
            this.children = children;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }

    /**
     * This setter does not notify; the caller must call notifyDataSetChanged so rebuildItems reads
     * the new arrays. The arrays are stored as given, so later edits by the caller change what the
     * next rebuild sees.
     */
    public boolean setModes(int[] modes, boolean[] modeStates) {
        if (Arrays.equals(this.modes,modes)
                && Arrays.equals(this.modeStates,modeStates)) {
            return false;
        }

        this.modes = modes;
        this.modeStates = modeStates;

        return true;
    }

    @Nullable
    public Child getActiveChild() {
        return activeChild;
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    /**
     * Lets a caller disable notification, make several setter calls, re-enable it and then call
     * notifyDataSetChanged once.
     */
    public void setNotifyDataChangedEnabled(boolean enabled) {
        this.notifyDataChangedEnabled = enabled;
    }

}
