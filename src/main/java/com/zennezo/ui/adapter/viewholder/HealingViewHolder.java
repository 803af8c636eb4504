/*
 * Selectable list row with a title and an optional radio button. Clicks on either the whole row or
 * the radio button go to the same callback, which receives the clicked view and so may get either
 * the item view or the radio button. bindView sets only the radio button's checked state and
 * visibility. setEnabled switches the row, title and radio button together.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.ChildrenSwitchAdapter;

public class HealingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @NonNull
    public final ChildrenSwitchAdapter.Callback callback;
    @NonNull
    public final View titleView;
    @Nullable
    public final RadioButton radioButton;

    public HealingViewHolder(@NonNull View itemView,
                             @NonNull ChildrenSwitchAdapter.Callback clickListener) {
        super(itemView);
        this.callback = clickListener;
        this.titleView = itemView.findViewById(android.R.id.text1);
        // The layout may lack an android icon view, so the radio button can be null and every use
        // of it is null-checked.
        this.radioButton = itemView.findViewById(android.R.id.icon);
        if (radioButton != null) {
            radioButton.setOnClickListener(this);
        }
        itemView.setOnClickListener(this);
    }

    public void bindView(boolean isChecked, boolean isCheckable) {
        // The checked state is applied even when the button is hidden; GONE also removes its space
        // from the row.
        RadioButton radioButton = this.radioButton;
        if (radioButton != null) {
            radioButton.setChecked(isChecked);
            if (isCheckable) {
                radioButton.setVisibility(View.VISIBLE);
            } else {
                radioButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The item view, the title and the radio button, when present, are enabled or disabled
     * together so the row never looks partly active.
     */
    public void setEnabled(boolean enabled) {
        RadioButton radioButton = this.radioButton;
        if (radioButton != null) {
            radioButton.setEnabled(enabled);
        }
        titleView.setEnabled(enabled);
        itemView.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        callback.onHealingClick(v);
    }
}
