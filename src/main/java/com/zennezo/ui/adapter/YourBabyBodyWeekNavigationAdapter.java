/*
 * Shows a horizontal strip of week buttons in which index 0 covers weeks 1 and 2 together and each
 * index i above 0 shows week i + 2. weekToIndex and indexToWeek convert between the two
 * numberings. The adapter stores the selection as an index, and setWeek rebinds only the old and
 * new items when the selection moves. Each holder reports clicks on an unchecked item through the
 * shared Callback, and setEnabled rebinds every item with the new enabled flag.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

/**
 * Horizontal list of pregnancy weeks; the first item stands for weeks 1 and 2.
 */
public class YourBabyBodyWeekNavigationAdapter extends RecyclerView.Adapter {

    public interface Callback {
        void onSelectWeek(int week);
    }

    public final Context context;

    public final LayoutInflater inflater;

    /**
     * Passed unchanged to every holder; it receives week numbers, not indices.
     */
    public final Callback callback;

    /**
     * Current selected week's index
     */
    public int selectedWeek = -1;

    /**
     * Whether views are enabled
     */
    public boolean enabled = true;

    public YourBabyBodyWeekNavigationAdapter(@NonNull Context context,
                                             @NonNull Callback callback) {
        this.context = context;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    public static CharSequence buildWeekLabel(Context context,
                                              final int week,
                                              boolean checked) {
        // Weeks 1 and 2 share one label string, and every other week is shown as its number;
        // expandTemplate puts that text into the template's ^1 placeholder.
        SpannableString weekUnit = week == 1 || week == 2
                                   ? new SpannableString(context.getString(R
                                .string.your_baby_body_week_navigation_item_week_1_2))
                                   : new SpannableString(String.valueOf(week));
        CharSequence sequence =
                context.getText(R.string.your_baby_body_week_navigation_item_template);
        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(
                TextUtils.expandTemplate(sequence, weekUnit));

        // The bold font span covers the whole label, so the selected item is drawn entirely in
        // bold.
        if (checked) {
            sb.setSpan(new FontSpan(context, R.font.montserrat_bold),
                       0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public final void setItemWidth(@NonNull RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams vlp = holder.itemView.getLayoutParams();
        Resources resources = holder.itemView.getContext().getResources();
        // Every item gets the same fixed width from resources, replacing whatever width the
        // inflated layout set.
        int dw = resources.getDimensionPixelSize(R.dimen.navigation_item_width);
        vlp.width = dw;
        holder.itemView.setLayoutParams(vlp);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        int week = indexToWeek(position);
        // selectedWeek holds an index, so it is compared with the position directly.
        boolean selected = this.selectedWeek == position;
        setItemWidth(holder);
        ((WeekViewHolder) holder).bind(week,
                                       buildWeekLabel(this.context, week, selected),
                                       this.enabled,
                                       selected);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        View view = this.inflater.inflate(R.layout.view_weekly_navigation_menu_item, parent, false);
        return new WeekViewHolder(view, this.callback);
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }

    /**
     * Selects the item of the given week.
     *
     * @return the index of the newly selected item, or -1 if the selection did not change
     */
    public int setWeek(int week) {
        // Weeks 1 and 2 both map to index 0, so switching between them leaves the selection as it
        // is and returns -1.
        int index = weekToIndex(week);
        if (this.selectedWeek != index) {
            int lastSelected = this.selectedWeek;
            this.selectedWeek = index;
            // On the first selection there is no previous item to redraw.
            if (lastSelected != -1) {
                notifyItemChanged(lastSelected);
            }
            notifyItemChanged(index);
            return index;
        }
        return -1;
    }

    /**
     * Example: week 5 gives index 3, and indexToWeek(3) gives 5 back; weeks outside 1 to 42 give
     * an index outside the 41 items.
     */
    public static int weekToIndex(int week) {
        // first item is a '1..2'
        if (week == 1 || week == 2) {
            return 0;
        }
        // otherwise minus 2 items ('1..2' plus index starts from 0)
        return week - 2;
    }

    public static int indexToWeek(int index) {
        // Index 0 maps back to week 1 only, so week 2 does not survive a round trip through
        // weekToIndex and indexToWeek.
        return index != 0 ? index + 2 : 1;
    }

    @Override
    public int getItemCount() {
        // Indices 0 to 40: index 0 for weeks 1 and 2, then indices 1 to 40 for weeks 3 to 42.
        return 41;
    }

    public static class WeekViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final CheckedTextView checkedTextView;

        @NonNull
        public final Callback callback;
        public int week;

        public WeekViewHolder(View itemView,
                              @NonNull Callback callback) {
            super(itemView);
            this.callback = callback;
            // The item layout must contain a CheckedTextView with the id android.R.id.button1;
            // otherwise the next line throws a NullPointerException.
            this.checkedTextView = itemView.findViewById(android.R.id.button1);
            this.checkedTextView.setOnClickListener(this);
        }

        public void bind(int week,
                         CharSequence text,
                         boolean enabled,
                         boolean checked) {
            this.week = week;
            this.checkedTextView.setText(text);
            this.checkedTextView.setChecked(checked);
            this.checkedTextView.setEnabled(enabled);
        }

        @Override
        public void onClick(View v) {
            // Clicks on the item that is already checked are ignored. The view is checked here at
            // once, but the adapter's selectedWeek only moves when setWeek is called, and a
            // disabled view does not turn touches into clicks.
            if (!this.checkedTextView.isChecked()) {
                this.checkedTextView.setChecked(true);
                this.callback.onSelectWeek(this.week);
            }
        }
    }
}
