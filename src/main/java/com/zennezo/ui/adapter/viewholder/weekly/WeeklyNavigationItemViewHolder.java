/*
 * Represents one entry of the weekly navigation menu as a checkable button. bind sets the item id,
 * label, checked and enabled state, and a click on an unchecked button checks it and reports that
 * id to the listener.
 */
package com.zennezo.ui.adapter.viewholder.weekly;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.WeeklyNavigationMenu;

public class WeeklyNavigationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final CheckedTextView button;
    public int menuItemId;

    @NonNull
    public final WeeklyNavigationMenu.Listener listener;

    public WeeklyNavigationItemViewHolder(View view, @NonNull WeeklyNavigationMenu.Listener listener) {
        super(view);
        this.listener = listener;
        this.button = view.findViewById(android.R.id.button1);
        this.button.setOnClickListener(this);
    }

    public void bind(
            int menuItemId,
            @StringRes int textId,
            final boolean enable,
            final boolean checked) {
        // The id is kept so onClick can report which item was chosen.
        this.menuItemId = menuItemId;
        this.button.setText(textId);
        this.button.setChecked(checked);
        this.button.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        // A click on the already checked item is ignored, so reselecting never notifies the
        // listener twice.
        if (!button.isChecked()) {
            button.setChecked(true);
            listener.onMenuItemSelected(menuItemId);
        }
    }
}
