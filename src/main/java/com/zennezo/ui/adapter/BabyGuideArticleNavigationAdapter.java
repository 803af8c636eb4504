/*
 * Shows one checkable button per supported screen ID and keeps at most one of them checked. A
 * click on an unchecked button checks it at once and reports its screen ID to the callback.
 * setScreenId moves the stored selection and refreshes the old and new rows, and setEnabled
 * enables or disables all buttons together.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.MonthByMonthUtils;
import com.qualalia.view.R;

import java.util.List;

public class BabyGuideArticleNavigationAdapter extends RecyclerView.Adapter {

    public interface Callback {
        void onSelectScreenId(int screenId);
    }

    public final LayoutInflater inflater;

    public final BabyGuideArticleNavigationAdapter.Callback callback;

    /**
     * Filled at construction from the supported screen IDs; their order defines the positions.
     */
    public final List<Integer> screenIds;

    /**
     * An index into screenIds, or NO_POSITION when nothing is selected.
     */
    public int selectedIndex = RecyclerView.NO_POSITION;
    public boolean enabled = true;

    @SuppressWarnings("WeakerAccess")
    public static class ScreenViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final CheckedTextView checkedTextView;
        @NonNull
        public final Callback callback;

        public int screenId;

        public ScreenViewHolder(View itemView, @NonNull BabyGuideArticleNavigationAdapter.Callback callback) {
            super(itemView);
            this.callback = callback;
            checkedTextView = itemView.findViewById(android.R.id.button1);
            checkedTextView.setOnClickListener(this);
        }

        public void bind(int screenId, boolean enabled, boolean isChecked) {
            this.screenId = screenId;
            checkedTextView.setText(MonthByMonthUtils.getScreenTitleSpannable(itemView.getContext(), screenId));
            checkedTextView.setChecked(isChecked);
            checkedTextView.setEnabled(enabled);
        }


        @Override
        public void onClick(View v) {
            // Clicking the button that is already checked does nothing. Otherwise the check is
            // shown before the callback runs, so the row responds at once.
            if (!checkedTextView.isChecked()) {
                checkedTextView.setChecked(true);
                callback.onSelectScreenId(screenId);
            }
        }
    }

    @Override
    public int getItemCount() {
        return screenIds.size();
    }

    /**
     * A row is checked only when its position equals selectedIndex.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ScreenViewHolder) holder).bind(
                screenIds.get(position),
                enabled,
                selectedIndex == position
        );
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScreenViewHolder(
                inflater.inflate(R.layout.view_weekly_navigation_menu_item, parent, false),
                callback);
    }

    public BabyGuideArticleNavigationAdapter(@NonNull Context context, @NonNull Callback callback) {
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        this.screenIds = MonthByMonthUtils.getSupportedScreenIds();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // Every row is refreshed because each row's enabled state changes.
            notifyDataSetChanged();
        }
    }

    /**
     * @return selected item position or {@link RecyclerView#NO_POSITION}
     */
    public int setScreenId(int screenId) {
        // indexOf gives -1 for an unsupported ID, which is the same value as NO_POSITION.
        final int position = screenIds.indexOf(screenId);
        // For example, with the selection at 2 and a new ID at position 5, rows 2 and 5 are
        // refreshed and 5 is returned. Asking for the current ID again returns NO_POSITION and
        // refreshes nothing.
        if (this.selectedIndex != position) {
            int oldSelectedIndex = this.selectedIndex;
            this.selectedIndex = position;
            if (oldSelectedIndex != RecyclerView.NO_POSITION) {
                // Uncheck the previously selected item
                notifyItemChanged(oldSelectedIndex);
            }

            // Check the newly selected item
            notifyItemChanged(selectedIndex);
            return selectedIndex;
        }
        return RecyclerView.NO_POSITION;
    }
}
