/*
 * Shows a timeline of DailyTipEntryWrapper entries as three kinds of rows. View type 0 gets a
 * TimelineViewHolder with the click listener, and types 1 and 2 get a DateViewHolder from
 * different layouts. Row count and view types come from itemList, while binding reads the entry at
 * the same position from items, so the two lists must line up by index. The shared day and month
 * formats go to every holder, and holders that implement AttachListener hear attach and detach.
 */
package app.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ads2.DailyTipEntryWrapper;
import app.delegate.DelegatingListener;
import app.error.MappingUtils;
import app.feed.ui.DateViewHolder;
import app.feed.ui.TimelineViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TimelineAdapter extends DiffAdapter {

    @NonNull
    public final LayoutInflater inflater;
    /**
     * Patterns "d" and "MMM" in the default locale at construction time, for example 5 and Mar for
     * 5 March in an English locale. One instance of each is passed to every holder.
     */
    @NonNull
    public final SimpleDateFormat dayFormat;
    @NonNull
    public final SimpleDateFormat monthFormat;
    @Nullable
    public final DelegatingListener clickListener;

    public ArrayList itemList;
    public List items;
    /**
     * Timestamp compared by the timeline row binding; changing it makes every type 0 row rebind
     * even when its entry is unchanged.
     */
    public long lastUpdate;

    public TimelineAdapter(@NonNull Context context, @Nullable DelegatingListener clickListener) {
        this.dayFormat = new SimpleDateFormat("d", Locale.getDefault());
        this.monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // With no itemList yet, there are zero rows.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((ComparableItem) itemList.get(position)).getViewType();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only holders implementing AttachListener are told; others get just the base behaviour.
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onDetached();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = this.inflater;
        switch (viewType) {
            // Types 2 and 1 share a holder class and differ only in layout.
            case 2:
                return new DateViewHolder(
                        inflater.inflate(2131624632, parent, false),
                        dayFormat,
                        monthFormat
                );
            case 1:
                return new DateViewHolder(
                        inflater.inflate(2131624631, parent, false),
                        dayFormat,
                        monthFormat
                );
            case 0:
                return new TimelineViewHolder(
                        inflater.inflate(2131624630, parent, false),
                        clickListener,
                        dayFormat,
                        monthFormat
                );
            default:
                throw new IllegalStateException(MappingUtils.concatIntAndString(viewType, "Unsupported view type "));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                final TimelineViewHolder viewHolder = (TimelineViewHolder) holder;
                final DailyTipEntryWrapper item = (DailyTipEntryWrapper) items.get(position);
                final long updatedAt = lastUpdate;
                // Skips rebinding when the holder already shows this exact entry instance for the
                // current lastUpdate; a new but equal entry object still rebinds.
                if (viewHolder.item != item || viewHolder.updatedAt != updatedAt) {
                    viewHolder.item = item;
                    viewHolder.updatedAt = updatedAt;
                    final TextView titleView = viewHolder.titleText;
                    if (titleView != null) {
                        // An empty subtitle2 falls back to title.
                        titleView.setText(TextUtils.isEmpty(item.subtitle2) ? item.title : item.subtitle2);
                    }
                    final TextView dateLabelView = viewHolder.statusText;
                    if (dateLabelView != null) {
                        final long date = item.sortKey;
                        final Context context = viewHolder.itemView.getContext();
                        // The label picks string 2132019361 when the entry's sortKey equals
                        // lastUpdate and 2132017628 otherwise; for example, lastUpdate 5000 with
                        // sortKey 5000 gives the first.
                        dateLabelView.setText(date == viewHolder.updatedAt
                                ? context.getString(2132019361)
                                : context.getString(2132017628));
                    }
                    final TextView dayView = viewHolder.valueText;
                    if (dayView != null) {
                        // Both date fields format the same sortKey with the holder's timeFormat
                        // and dayFormat fields.
                        dayView.setText(viewHolder.timeFormat.format(item.sortKey));
                    }
                    final TextView monthView = viewHolder.subtitleText;
                    if (monthView != null) {
                        monthView.setText(viewHolder.dayFormat.format(item.sortKey));
                    }
                    final TextView textView = viewHolder.dateText;
                    if (textView != null) {
                        // An empty caption falls back to description.
                        textView.setText(TextUtils.isEmpty(item.caption) ? item.description : item.caption);
                    }
                }
                break;
            }
            case 1:
            case 2: {
                final DateViewHolder viewHolder = (DateViewHolder) holder;
                final DailyTipEntryWrapper item = (DailyTipEntryWrapper) items.get(position);
                // Rebinds only when the entry instance changes; a null entry is recorded but
                // leaves the previous texts in place.
                if (viewHolder.entry != item) {
                    viewHolder.entry = item;
                    if (item != null) {
                        final TextView titleView = viewHolder.title;
                        if (titleView != null) {
                            titleView.setText(item.title);
                        }
                        final TextView textView = viewHolder.subtitle;
                        if (textView != null) {
                            textView.setText(item.description);
                        }
                        final TextView dateView = viewHolder.extraText;
                        if (dateView != null) {
                            final Resources resources = dateView.getResources();
                            // Both date parts format sortKey into the two-argument string
                            // 2132017630, with the time format first.
                            dateView.setText(resources.getString(2132017630,
                                    viewHolder.timeFormat.format(item.sortKey),
                                    viewHolder.dateFormat.format(item.sortKey)));
                        }
                    }
                }
                break;
            }
            default: {
                // The message names both the view type and the position.
                throw new IllegalStateException(
                        "Unsupported view type " + holder.getItemViewType() + ", position " + position
                );
            }
        }
    }
}
