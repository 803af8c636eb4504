/*
 * Supplies the rows of a week picker in one of two modes fixed by the constructor. Mode 0 binds a
 * list of packed periods, built once, to WeekOptionHolder rows that report to the menu owner. Mode
 * 1 shows 41 CheckedHolder rows that report through an OnSelectListener. The owner and weeks
 * fields change meaning with the mode, so each method switches on mode before casting them.
 */
package app.adapter2;

import android.content.Context;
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

import spans.BadgeSpan;
import com.zennezo.utils.CalendarUtils;

import java.util.ArrayList;

public final class WeekPickerAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    public final boolean enabled;

    public int selectedPosition = RecyclerView.NO_POSITION;

    public final int mode;

    /** Mode 0: the menu holder; mode 1: the context. */
    public final Object owner;

    /** Mode 0: list of packed periods; mode 1: the {@link OnSelectListener}. */
    public final Object weeks;

    /**
     * Builds 41 entries in this order: days 1 to 7 with no weeks, then weeks 2 to 35 with no days.
     */
    public WeekPickerAdapter(Context context, androidx.appcompat.view.menu.n_2 pickerMenu) {
        super();
        this.mode = 0;
        this.enabled = true;
        this.owner = pickerMenu;

        this.inflater = LayoutInflater.from(context);

        final int week = CalendarUtils.UNSET;
        final ArrayList<Integer> list = new ArrayList<Integer>(41);

        for (int i = 1; i <= 7; ++i) {
            list.add(CalendarUtils.pack(0, i));
        }
        for (int i = 2; i <= 35; ++i) {
            list.add(CalendarUtils.pack(i, 0));
        }

        this.weeks = list;
    }

    public WeekPickerAdapter(Context context, OnSelectListener listener) {
        super();
        this.mode = 1;
        this.enabled = true;
        this.owner = context;
        this.weeks = listener;

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Maps a week to a row: weeks 1 and 2 share row 0, and any other week w goes to row w - 2, so
     * week 5 selects row 3. It notifies the old and new rows and returns the new row, or returns
     * NO_POSITION if that row was already selected.
     */
    public int selectPosition(int week) {
        final int selectedPosition;

        if (week != 1 && week != 2) {
            selectedPosition = week - 2;
        } else {
            selectedPosition = 0;
        }

        final int previousPosition = this.selectedPosition;

        if (previousPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;

            if (previousPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(previousPosition);
            }
            notifyItemChanged(selectedPosition);

            return selectedPosition;
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public final int getItemCount() {
        switch(this.mode) {
            case 0:
                return ((ArrayList)this.weeks).size();
            default:
                // Mode 1 has a fixed count that matches the row-to-week mapping used when binding.
                return 41;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class must match the one onCreateViewHolder made for the same mode, or the
        // cast throws.
        switch(this.mode) {
            case 0:
                onBindViewHolder((WeekOptionHolder) holder, position);
                break;
            default:
                onBindViewHolder((CheckedHolder) holder, position);
                break;
        }
    }

    private void onBindViewHolder(@NonNull CheckedHolder holder, int checkedItem) {
        final Context context;
        final int week;
        final boolean chosen;
        final boolean status;

        context = (Context)this.owner;
        status = this.enabled;

        // Row 0 shows week 1 and row r shows week r + 2, the inverse of selectPosition, so row 3
        // is week 5 and the last row, 40, is week 42.
        if (checkedItem != 0) {
            week = (checkedItem + 2);
        } else {
            week = 1;
        }

        chosen = this.selectedPosition == checkedItem;

        SpannableString tooltipSubstring;
        SpannableStringBuilder spannedString;

        // Week 1 shows a fixed text instead of a number. Week 2 is handled the same way, but no
        // row maps to it.
        if (week == 1 || week == 2) {
            String skipped = context.getString(2132019525);
            tooltipSubstring = new SpannableString(skipped);
        } else {
            tooltipSubstring = new SpannableString(String.valueOf(week));
        }

        final CharSequence optionTitle = context.getText(2132019524);

        // expandTemplate replaces the template's ^1 placeholder with the substring.
        spannedString = SpannableStringBuilder.valueOf(
                TextUtils.expandTemplate(optionTitle, tooltipSubstring));

        // On the chosen row, the badge covers the first characters of the expanded text, as many
        // as the substring has.
        if (chosen) {
            BadgeSpan badgeSpan = new BadgeSpan(context, 2131296261);
            spannedString.setSpan(badgeSpan, 0, tooltipSubstring.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        holder.index = week;

        CheckedTextView layoutItem = holder.checkedView;
        layoutItem.setText(spannedString);

        layoutItem.setChecked(chosen);
        layoutItem.setEnabled(status);
    }

    private void onBindViewHolder(@NonNull WeekOptionHolder holder, int position) {
        final int week;
        final boolean chosen;
        final boolean status;

        // Each entry is a packed period rather than a plain week number. It is stored on the
        // holder for the click handler.
        week = ((ArrayList<Integer>)this.weeks).get(position);
        status = this.enabled;
        chosen = this.selectedPosition == position;

        holder.week = week;

        final Context context = holder.itemView.getContext();
        final boolean dayMode = CalendarUtils.isValidPeriod(week);

        final String optionFormat;

        SpannableString tooltipSubstring = null;
        SpannableStringBuilder spannedString = null;

        // Values rejected by isValidPeriod leave the text null, so the row shows no label; the
        // same happens when neither part is positive.
        if (dayMode) {
            // Weeks are packed in the high 16 bits, days in the low 16 bits
            int weeksQuantity = week >> 16;
            // The cast to short keeps the low 16 bits, sign-extended.
            int daysQuantity = (short)week;

            // Weeks take precedence. A value with 5 in the high half shows the week format with 5,
            // whatever the low half holds. Only when weeks are 0 does a positive day count pick
            // the plural day format.
            if (weeksQuantity > 0) {
                optionFormat = context.getString(2132019357);
                tooltipSubstring = new SpannableString(String.valueOf(weeksQuantity));
            } else if (daysQuantity > 0) {
                optionFormat = context.getResources()
                        .getQuantityString(2131886102, daysQuantity);
                tooltipSubstring = new SpannableString(String.valueOf(daysQuantity));
            } else {
                optionFormat = null;
            }

            if (tooltipSubstring != null) {
                // The badge is attached to the number itself before expansion, not to a fixed
                // range of the result.
                BadgeSpan badgeSpan = new BadgeSpan(context, 2131296261);
                tooltipSubstring.setSpan(badgeSpan, 0, tooltipSubstring.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                spannedString = SpannableStringBuilder.valueOf(
                        TextUtils.expandTemplate(optionFormat, tooltipSubstring));
            }
        }

        CheckedTextView t = holder.label;
        t.setText(spannedString);
        t.setChecked(chosen);
        t.setEnabled(status);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View v;
        RecyclerView.ViewHolder v1;

        switch (this.mode) {
            case 0:
                v = this.inflater.inflate(2131624874, viewGroup, false);
                androidx.appcompat.view.menu.n_2 pickerMenu = (androidx.appcompat.view.menu.n_2) this.owner;

                v1 = new WeekOptionHolder(v, pickerMenu);
                break;
            default:
                v = this.inflater.inflate(2131624874, viewGroup, false);
                final OnSelectListener listener = (OnSelectListener) this.weeks;

                v1 = new CheckedHolder(v, listener);
                break;
        }
        return v1;
    }
}
