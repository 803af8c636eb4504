/*
 * Shows profile-completion steps in a RecyclerView: incomplete steps first under one header,
 * completed steps under a second header, then one badge row. Steps arrive through setFeed, either
 * called directly or through onChanged, which the manager can only reach while the adapter is
 * attached, since registration happens in onAttachedToRecyclerView and is undone on detach. Each
 * change rebuilds the whole block list in buildBlocks and redraws everything with
 * notifyDataSetChanged. The per-step-type enabled flags in stepFlags are copied into each
 * StepBlock. onCreateViewHolder picks a layout per view type, and onBindViewHolder fills a holder
 * from the block at its position.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.CompleteProfileStepEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.utils.completeprofilesteps.CompleteProfileStepsManager;
import com.zennezo.utils.completeprofilesteps.Step;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class CompleteProfileStepsAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder>
    implements CompleteProfileStepsManager.OnStateChangedListener {

    /**
     * View types carried by the blocks; onCreateViewHolder maps each value to a layout and throws
     * for any other value.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ENTRY = 1;
    public static final int TYPE_ENTRY_COMPLETE = 2;
    public static final int TYPE_BADGE_COMPLETED = 3;
    public static final int TYPE_BADGE_NOT_COMPLETED = 4;

    @NonNull
    public final LayoutInflater inflater;
    public final CompleteProfileStepsManager manager;

    /**
     * Keyed by step type. Every read passes true as the default, so a type that was never set
     * counts as enabled.
     */
    public final SparseBooleanArray stepFlags = new SparseBooleanArray(4);

    // Incomplete steps come before completed ones
    public final Comparator<? super Step> stepOrderComparator = new Comparator<Step>() {
        @Override
        public int compare(Step step, Step step2) {
            boolean firstComplete = manager.isComplete(step);
            boolean secondComplete = manager.isComplete(step2);
            // Steps with equal completion compare as 0, and Arrays.sort on objects is stable, so
            // each group keeps the order the steps had in the feed.
            if (firstComplete == secondComplete) {
                return 0;
            } else if (!firstComplete) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    @NonNull
    public Context context;
    @Nullable
    public Step[] steps;
    @Nullable
    public EntryClickListener<Step> entryClickListener;
    @Nullable
    public List<DataBlockItemComparable> items;

    public CompleteProfileStepsAdapter(@NonNull Context context, @NonNull CompleteProfileStepsManager manager) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.manager = manager;
        setHasStableIds(false);
    }

    /**
     * Example: steps [A complete, B incomplete, C incomplete] sort to [B, C, A] and yield:
     * incomplete header, B, C, complete header, A, not-completed badge. A null or empty feed
     * yields an empty list, with no headers and no badge.
     */
    public final List<DataBlockItemComparable> buildBlocks() {
        List<DataBlockItemComparable> newItems;
        if (this.steps == null || this.steps.length <= 0) {
            newItems = new ArrayList<>(0);
        } else {
            newItems = new ArrayList<>(this.steps.length + 2);
            // Sorting a copy leaves the caller's array in its order; setFeed compares later feeds
            // against that same array by identity.
            Step[] copy = Arrays.copyOf(this.steps, this.steps.length);
            Arrays.sort(copy, stepOrderComparator);
            boolean sectionStarted = false;
            // Incomplete steps sort first, so an incomplete copy[0] means at least one incomplete
            // step exists and the incomplete header is needed.
            if (!manager.isComplete(copy[0])) {
                newItems.add(new HeaderBlock<>(TYPE_HEADER, context.getString(R.string.complete_profile_steps_header_incomplete), 0, 0));
            }
            for (int i = 0; i < copy.length; i++) {
                Step step = copy[i];
                boolean complete = manager.isComplete(step);
                // sectionStarted inserts the completed header once, just before the first
                // completed step. When every step is complete, this is the only header.
                if (complete && !sectionStarted) {
                    newItems.add(new HeaderBlock<>(TYPE_HEADER, context.getString(R.string.complete_profile_steps_header_complete), 0, 1));
                    sectionStarted = true;
                }
                // The index given here is the step's index in the sorted copy, not its position in
                // newItems, which also holds headers.
                BackgroundType backgroundType = BackgroundType.fromPosition(i, manager, copy);
                newItems.add(new StepBlock(step, complete, backgroundType, stepFlags.get(step.getType(), true)));
            }
            int viewType;
            // copy[0] is complete only when every step is complete, because incomplete steps sort
            // first. So the completed badge appears only when all steps are done.
            if (manager.isComplete(copy[0])) {
                viewType = TYPE_BADGE_COMPLETED;
            } else {
                viewType = TYPE_BADGE_NOT_COMPLETED;
            }
            newItems.add(new ViewTypeBlock(viewType, viewType));
        }
        return newItems;
    }

    /**
     * Rebuilds and returns true only when the effective value changes. A type that was never set
     * reads as true, so setting it to true returns false and nothing is redrawn.
     */
    public final boolean setStepFlag(int stepType, boolean enabled) {
        if (stepFlags.get(stepType, true) != enabled) {
            stepFlags.put(stepType, enabled);
            refreshBlocks();
            return true;
        }
        return false;
    }

    /**
     * This is a full rebuild followed by notifyDataSetChanged, not a diff, so every visible row is
     * rebound.
     */
    public final void refreshBlocks() {
        items = buildBlocks();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registers for manager changes only while attached; onDetachedFromRecyclerView removes it
        // again, so updates sent while detached do not reach the adapter.
        manager.addOnChangeListener(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both badge types fall through with no binding, because their EmptyViewHolder layouts
        // need no data.
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                HeaderBlock<?> block = (HeaderBlock<?>) getBlock(position);
                ((SimpleTextViewHolder)holder).bindView(block.getTitle());
                break;
            case TYPE_ENTRY_COMPLETE:
            case TYPE_ENTRY:
                StepBlock stepBlock = (StepBlock) getBlock(position);
                ((CompleteProfileStepEntryViewHolder)holder).bindView(
                        stepBlock.getData(),
                        stepBlock.isComplete2(),
                        stepBlock.isEnabled(),
                        stepBlock.getBackgroundType());
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
                holder = new SimpleTextViewHolder(inflater.inflate(R.layout.view_complete_profile_steps_header, viewGroup, false));
                break;
            // Completed entries get a null listener, so only incomplete entries pass clicks to
            // entryClickListener.
            case TYPE_ENTRY_COMPLETE:
                holder = new CompleteProfileStepEntryViewHolder(
                        inflater.inflate(R.layout.view_complete_profile_steps_entry_complete, viewGroup, false),
                        null);
                break;
            // The listener is read when the holder is created; holders that already exist keep the
            // listener they were given.
            case TYPE_ENTRY:
                holder = new CompleteProfileStepEntryViewHolder(
                        inflater.inflate(R.layout.view_complete_profile_steps_entry, viewGroup, false),
                        entryClickListener);
                break;
            case TYPE_BADGE_COMPLETED:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.view_complete_profile_steps_badge_completed, viewGroup, false));
                break;
            case TYPE_BADGE_NOT_COMPLETED:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.view_complete_profile_steps_badge_not_completed, viewGroup, false));
                break;
            default:
                throw new IllegalArgumentException("No view holder for type: " + viewType);
        }
        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        manager.removeOnChangeListener(this);
    }

    public void setFeed(@Nullable Step[] steps) {
        // This compares by identity: passing the same array instance again does not rebuild, even
        // if its elements have changed.
        if (this.steps != steps) {
            this.steps = steps;
            refreshBlocks();
        }
    }

    @Nullable
    public final DataBlockItemComparable<?> getBlock(int position) {
        // Returns null before the first build; getItemCount is 0 then, so RecyclerView asks for no
        // positions.
        return items == null ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items == null ? -1 : items.get(position).getItemViewType();
    }

    @Override
    public void onChanged(@NonNull Step[] steps) {
        setFeed(steps);
    }

    public boolean setEmailVerificationEntryEnabled(boolean enable) {
        // Goes through setStepFlag, so the list is rebuilt and true is returned only when the flag
        // for step type 2 actually changes.
        return setStepFlag(2, enable);
    }

    public void setEntryClickListener(@Nullable EntryClickListener<Step> entryClickListener) {
        this.entryClickListener = entryClickListener;
    }

    /**
     * Snapshot of one step row. The view type is derived from complete: complete steps use
     * TYPE_ENTRY_COMPLETE, others TYPE_ENTRY.
     */
    public static class StepBlock extends DataBlockItemComparable<Step> {

        public final int stepType;
        public final boolean complete;
        public final BackgroundType backgroundType;
        public final boolean enabled;
        public final int viewType;

        public StepBlock(@NonNull Step step, boolean complete, BackgroundType backgroundType, boolean enabled) {
            super(step);
            this.stepType = step.getType();
            this.complete = complete;
            this.backgroundType = backgroundType;
            this.enabled = enabled;
            this.viewType = complete ? TYPE_ENTRY_COMPLETE : TYPE_ENTRY;
        }

        public BackgroundType getBackgroundType() {
            return backgroundType;
        }

        public boolean isComplete2() {
            return complete;
        }

        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public long getId() {
            // Every block reports the same id, which matches the constructor's
            // setHasStableIds(false).
            return -1;
        }

        @Override
        public int getItemViewType() {
            return viewType;
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            StepBlock oi = (StepBlock)other;
            // Identity rests on step type alone, so the same step moving between the incomplete
            // and complete groups still counts as the same item.
            return stepType == oi.stepType;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            StepBlock oi = (StepBlock)other;
            // backgroundType and the wrapped step are left out, so two blocks that differ only in
            // background compare equal; hashCode uses the same four fields.
            return  viewType == oi.viewType &&
                    stepType == oi.stepType &&
                    complete == oi.complete &&
                    enabled == oi.enabled;
        }

        @Override
        public int hashCode() {
            return Objects.hash(viewType, stepType, complete, enabled);
        }
    }
}
