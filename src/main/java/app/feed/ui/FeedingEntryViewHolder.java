/*
 * Shows one MemoryRecord in a RecyclerView row. bind stores the record and fills in the title, a
 * fixed icon, a formatted date subtitle and an unchecked radio button. Every click on the row, its
 * menu view or its radio button is sent to the FeedingDispatcher as onRecordClick with the stored
 * record. Clicks before the first bind do nothing because item is still null. The menu view, icon
 * view and radio button may be missing from the layout and are null-checked; the title and
 * subtitle views are used without a check.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import app.account.AccountProfile;
import app.ads2.MemoryRecord;
import app.delegate2.ViewCallbacks;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;

import java.text.SimpleDateFormat;

public final class FeedingEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Must not be null once clicks arrive: onClick calls getClass() on it, which throws
     * NullPointerException when it is null.
     */
    public final FeedingDispatcher listener;
    public final ViewCallbacks formatHolder;
    public final TextView titleView;
    public final TextView subtitleView;
    public final View actionView;
    public final ImageView iconView;

    public final RadioButton checkBox;

    /**
     * Set by bind and read by onClick, so a click always reports the record last bound to this
     * holder.
     */
    public MemoryRecord item;

    public FeedingEntryViewHolder(View itemView, ViewCallbacks formatHolder, FeedingDispatcher listener) {
        super(itemView);

        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
        checkBox = itemView.findViewById(android.R.id.icon);
        iconView = itemView.findViewById(android.R.id.icon1);

        this.listener = listener;
        this.formatHolder = formatHolder;

        actionView = itemView.findViewById(R.id.menu);
        if (actionView != null) {
            actionView.setOnClickListener(this);
        }
        if (checkBox != null) {
            // Init listener.
            checkBox.setOnClickListener(this);
        }
        itemView.setOnClickListener(this);
    }

    public final void bind(MemoryRecord item) {
        this.item = item;

        String title = item.name;
        if (TextUtils.isEmpty(title)) {
            // A null or empty name falls back to a label chosen by whether timeOfLoss is positive;
            // for example, timeOfLoss 0 passes false.
            title = AccountProfile.babyLabel(item.timeOfLoss > 0);
        }

        titleView.setText(title);

        ImageView iconView = this.iconView;
        if (iconView != null) {
            iconView.setImageResource(R.drawable.ic_milk_formula);
        }

        String date = null;
        final long dateToRemember = item.dateToRemember;
        // Long.MIN_VALUE marks a record with no date. The subtitle is then set to null, which
        // clears any text left from an earlier record on a recycled row.
        if (dateToRemember != Long.MIN_VALUE) {
            // formatHolder.value (ViewCallbacks kind 16) must be a SimpleDateFormat. The first character is then
            // capitalized.
            date = ((SimpleDateFormat) formatHolder.value).format(dateToRemember);
            date = CommonUtils.capitalizeCharAt(0, date);
        }
        subtitleView.setText(date);

        final CompoundButton checkBox = this.checkBox;
        if (checkBox != null) {
            // Reset on each bind so a recycled row never keeps the checked state of the record it
            // showed before.
            checkBox.setChecked(false);
        }
    }

    @Override
    public final void onClick(View v) {
        if (item != null) {
            final int id = v.getId();
            final FeedingDispatcher listener = this.listener;
            if (id == R.id.menu) {
                final MemoryRecord item = this.item;
                listener.getClass();
                listener.onRecordClick(item);
            } else {
                // Dispatch item click.
                final MemoryRecord item = this.item;
                listener.getClass();
                listener.onRecordClick(item);
            }
        }
    }
}
