/*
 * Shows one child as a name and a formatted birth or due date, with a radio button, icon and edit
 * control present only when the layout contains them. The holder is its own click listener for the
 * row, the radio button and the edit view, and forwards clicks to EntryClickListener2 with the
 * bound child. DueDateFormatter renders the date.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.Child;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.utils.StringUtils;
import com.qualalia.view.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChildViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    @Nullable
    public Child child;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @Nullable
    public final RadioButton radioButton;
    @Nullable
    public final ImageView iconView;
    @Nullable
    public final View editView;
    @NonNull
    public final EntryClickListener2<Child> clickListener;
    @NonNull
    public final DueDateFormatter dateFormatter;

    public ChildViewHolder(@NonNull View itemView,
                           @NonNull DueDateFormatter dateFormatter,
                           @NonNull EntryClickListener2<Child> clickListener) {
        super(itemView);

        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
        // The radio button sits at android.R.id.icon and the status icon at android.R.id.icon1.
        // Like the edit view, both are null when the layout lacks them.
        radioButton = itemView.findViewById(android.R.id.icon);
        iconView = itemView.findViewById(android.R.id.icon1);

        this.clickListener = clickListener;
        this.dateFormatter = dateFormatter;

        editView = itemView.findViewById(R.id.edit);
        if (editView != null) {
            editView.setOnClickListener(this);
        }

        if (radioButton != null) {
            radioButton.setOnClickListener(this);
        }

        itemView.setOnClickListener(this);
    }

    public void bindView(@NonNull Child child, boolean selected) {
        this.child = child;
        titleView.setText(child.getName());

        final long birthday = child.getBirthday();
        // A child without a reported birth is treated as expected, so its birthday value is shown
        // with the due-date format and the pregnancy icon. Otherwise the birthday format and the
        // parenting icon are used.
        final boolean dueDate = !child.isReportedBirth();

        if (iconView != null) {
            iconView.setImageResource(
                    dueDate ? R.drawable.ic_pregnancy_settings : R.drawable.ic_parenting_settings_active);
        }

        String childBirth = dateFormatter.format(birthday);

        Resources r = subtitleView.getResources();
        String formattedTitle = r.getString(dueDate ?
                        R.string.settings_baby_info_duedate_fmt :
                        R.string.settings_baby_info_birthday_fmt,
                childBirth);
        subtitleView.setText(formattedTitle);

        CompoundButton button = radioButton;
        if (button != null) {
            button.setChecked(selected);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before the first bind are ignored. Only the edit view goes to onActionClick; the
        // radio button and the row both go to onEntryClick.
        if (child != null) {
            if (view.getId() == R.id.edit) {
                clickListener.onActionClick(view, child);
            } else {
                clickListener.onEntryClick(view, child);
            }
        }
    }

    /**
     * Applies the flag to each view the holder found, including the row itself.
     */
    public void setEnabled(boolean enabled) {
        if (iconView != null) {
            iconView.setEnabled(enabled);
        }
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        if (editView != null) {
            editView.setEnabled(enabled);
        }
        if (radioButton != null) {
            radioButton.setEnabled(enabled);
        }
        itemView.setEnabled(enabled);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden radio button takes no space in the row.
     */
    public void setRadioIndicatorEnabled(boolean enabled) {
        if (radioButton != null) {
            radioButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public @Nullable
    Child getEntry() {
        return child;
    }

    /**
     * Formats timestamps with the pattern "MMM dd, yyyy" in the default locale captured at
     * construction. The text is then passed to StringUtils.symbolsToUppercase along with
     * startIndex and 1.
     */
    public static final class DueDateFormatter {
        @NonNull
        public final DateFormat dateFormat;
        public final int startIndex;

        public DueDateFormatter() {
            this.startIndex = 0;
            this.dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        }

        public String format(long timestamp) {
            String dateText = this.dateFormat.format(timestamp);
            return StringUtils.symbolsToUppercase(startIndex, 1, dateText);
        }
    }
}
