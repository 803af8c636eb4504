/*
 * Shows three fixed rank options, each labeled by expanding a string template with "1st", "2nd" or
 * "3rd" and covered by a badge span while it is selected. selectedIndex tracks at most one
 * selected row. On attach, a GridWidthUpdater computes columnWidth, which later binds apply to
 * each item's width. selectItem maps an id from 1 to 3 to a row and refreshes only the old and new
 * rows.
 */
package app.adapter2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.badge.BadgeSpan;
import com.zennezo.ui.feeding.FragmentCallbackHolder;

public final class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    public final FragmentCallbackHolder listener;

    /**
     * -1 means nothing is selected; otherwise it is a row from 0 to 2.
     */
    public int selectedIndex = -1;

    /**
     * Stays 0 until GridWidthUpdater sets it; values of 0 or below leave the layout width as it
     * is.
     */
    public int columnWidth;

    /**
     * Always true here; every checkbox is enabled with it on bind.
     */
    public final boolean enabled;

    public RankAdapter(@NonNull Context context, FragmentCallbackHolder listener) {
        enabled = true;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final GridWidthUpdater runnable = new GridWidthUpdater(recyclerView);
        // Deferred through post, so the width is measured when the action runs rather than during
        // attach.
        runnable.post();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Need to set width of itemView
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (columnWidth > 0) {
            // Layout params are replaced only when the width really changes.
            if (params.width != columnWidth) {
                params.width = columnWidth;
                holder.itemView.setLayoutParams(params);
            }
        }
        int optionNum;
        boolean isSelected;
        CharSequence rank;
        // Rows 0 to 2 become option numbers 1 to 3; anything else gives 0, which the switch labels
        // "3rd".
        if (position >= 0 && position < 3) {
            optionNum = position + 1;
        } else {
            optionNum = 0;
        }
        OptionViewHolder h = (OptionViewHolder) holder;
        isSelected = selectedIndex == position;
        // Calculate proper rank
        switch (optionNum) {
            case 1: {
                rank = "1st";
                break;
            }
            case 2: {
                rank = "2nd";
                break;
            }
            default: {
                rank = "3rd";
                break;
            }
        }
        final SpannableString ss = new SpannableString(rank);
        final Context context = this.context;
        CharSequence text = context.getText(2132019427);
        // The rank text fills the template's ^1 placeholder.
        text = TextUtils.expandTemplate(text, ss);
        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(text);
        if (isSelected) {
            final BadgeSpan span = new BadgeSpan(context, 2131296261);
            // The badge spans the whole label, only for the selected row.
            ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        isSelected = selectedIndex == position;
        // The holder gets the 1-based option number, which it compares with the fragment's
        // trimester.
        h.position = optionNum;

        final CheckedTextView checkBox = h.checkBox;
        checkBox.setText(ssb);
        checkBox.setChecked(isSelected);
        checkBox.setEnabled(enabled);
    }

    @Override
    public final @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(2131624874, parent, false);
        return new OptionViewHolder(view, listener);
    }

    @Override
    public final int getItemCount() {
        // The option count is always 3.
        return 3;
    }

    /**
     * Ids 1 to 3 select rows 0 to 2, and any other id clears the selection. It returns the new
     * index when the selection changed and -1 otherwise, e.g. selectItem(2) with nothing selected
     * refreshes row 1 and returns 1, and calling it again returns -1.
     */
    public final int selectItem(int itemId) {
        int index = -1;
        if (itemId >= 1 && itemId <= 3) {
            index = itemId - 1;
        }
        if (selectedIndex != index) {
            int prevSelectedIndex = selectedIndex;
            selectedIndex = index;
            // With no previous selection, only the new row is refreshed.
            if (prevSelectedIndex != -1) {
                notifyItemChanged(prevSelectedIndex);
            }
            if (index != -1) {
                notifyItemChanged(index);
            }
            return index;
        }
        return -1;
    }
}
