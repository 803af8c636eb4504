/*
 * Shows a list of daily tips in a RecyclerView, each row as an open tip, a locked tip, or, when
 * the list holds a single entry, one full-size locked card. setDailyTipsList stores the entries,
 * rebuilds the row blocks through toBlocks and lets DiffUtilsAdapter dispatch the changes.
 * getItemViewType reads the blocks while onBindViewHolder reads the entries at the same position,
 * which works because toBlocks maps them one to one in order. The locking cut-off is the today
 * value, read only while blocks are built, so setToday has to be called before setDailyTipsList to
 * take effect.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.DailyNoTipItemViewHolder;
import com.zennezo.ui.adapter.viewholder.DailyTipItemViewHolder;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DailyTipAdapter extends DiffUtilsAdapter<RecyclerView.ViewHolder> {
    @NonNull
    public final LayoutInflater inflater;
    @Nullable
    public final WeekByWeekBuilder.Callback callback;

    /**
     * Read once from remote config at construction and passed to every open tip holder; later
     * config changes do not reach this adapter.
     */
    public final int ctaType;
    /**
     * Both formats are built once with the locale current at construction and shared by all
     * holders created here.
     */
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    public List<DailyTipEntryWrapper> entries;
    public List<DataBlockItemComparable<?>> blocks;
    /**
     * Cut-off compared against each entry's publish date; entries published after it are shown
     * locked. Stays 0 until setToday is called.
     */
    public long today;

    public DailyTipAdapter(@NonNull Context context,
                           @Nullable WeekByWeekBuilder.Callback c) {
        callback = c;
        inflater = LayoutInflater.from(context);
        ctaType = RemoteConfigReader.getProvider(context).getDailyTipCTA();
    }

    // View types: 0 - tip, 1 - locked tip, 2 - single locked tip at full size
    @NonNull
    public final List<DataBlockItemComparable<?>> toBlocks(@Nullable List<DailyTipEntryWrapper> input) {
        List<DataBlockItemComparable<?>> blocks = new ArrayList<>();
        if (input != null) {
            // A lone entry always becomes the full-size card (type 2), even if it is already
            // published.
            if (input.size() == 1) {
                blocks.add(new EntryBlock(input.get(0), 2));
            } else {
                for (int i = 0; i < input.size(); i++) {
                    // Only strictly later dates are locked: with today = 100, publish dates 90,
                    // 100 and 120 give types 0, 0 and 1.
                    if (input.get(i).getPublishDate() > this.today) {
                        blocks.add(new EntryBlock(input.get(i), 1));
                    } else {
                        blocks.add(new EntryBlock(input.get(i), 0));
                    }
                }
            }
        }
        return blocks;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                ((DailyTipItemViewHolder) holder).bindView(entries.get(position), this.today);
            }
            break;
            // Both locked variants share one holder class; only the layout inflated in
            // onCreateViewHolder differs.
            case 2:
            case 1: {
                ((DailyNoTipItemViewHolder) holder).bindView(entries.get(position));
            }
            break;
            default:
                throw new IllegalStateException("Unsupported view type " + holder.getItemViewType() + ", position " + position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new DailyTipItemViewHolder(inflater.inflate(R.layout.view_daily_tip_entry, parent, false), this.callback, ctaType, dayFormat, monthFormat);
            }
            case 2: {
                return new DailyNoTipItemViewHolder(inflater.inflate(R.layout.view_daily_tip_lock_full_size_entry, parent, false), dayFormat, monthFormat);
            }
            case 1: {
                return new DailyNoTipItemViewHolder(inflater.inflate(R.layout.view_daily_tip_entry_lock, parent, false), dayFormat, monthFormat);
            }
        }
        throw new IllegalStateException("Unsupported view type " + viewType);
    }

    /**
     * Forwards attach and detach to holders that implement OnAttachListener, so they receive
     * onAttach and onDetach as they enter and leave the window.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onAttach();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof OnAttachListener) {
            ((OnAttachListener) holder).onDetach();
        }
    }

    public void setDailyTipsList(@Nullable List<DailyTipEntryWrapper> content) {
        // An equal list, compared element by element, skips the rebuild and the diff, so calling
        // setToday and then passing the same list again does not change any locking.
        if (!ObjectsCompat.equals(this.entries, content)) {
            this.entries = content;
            // A null previous block list counts as empty, so the first call dispatches every row
            // as an insert.
            List<DataBlockItemComparable<?>> old = this.blocks != null
                    ? this.blocks : Collections.emptyList();
            // blocks must hold the new list before dispatchUpdates, because the notifications make
            // the RecyclerView read the adapter's current blocks.
            this.blocks = toBlocks(content);
            dispatchUpdates(old, this.blocks);
        }
    }

    /**
     * Returns the adapter position unchanged; rows map straight to card indexes.
     */
    public int getCardPosition(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return blocks == null ? 0 : blocks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes blocks is non-null, which holds whenever getItemCount is above zero.
        return this.blocks.get(position).getItemViewType();
    }

    public void setToday(long date) {
        this.today = date;
    }
}
