/*
 * Row with a checkbox labelled from the group title, used to choose whether to be removed from a
 * group. bindView sets the label and checked state and then attaches a listener that reports the
 * group guid and new state to OnGroupChecked.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.Group;
import com.qualalia.view.R;

public class JoinedGroupViewHolder
        extends RecyclerView.ViewHolder {

    public final CheckBox checkBox;
    public final OnGroupChecked checkedListener;

    public JoinedGroupViewHolder(
            @NonNull View itemView,
            OnGroupChecked checkedListener) {
        super(itemView);
        this.checkedListener = checkedListener;
        this.checkBox = itemView.findViewById(android.R.id.checkbox);
    }

    public void bindView(@NonNull Group group, boolean isChecked) {
        String groupName = checkBox.getResources().getString(R.string.healing_remove_me_from_group, group.getTitle());
        checkBox.setText(groupName);
        // The old listener is removed before setChecked so that restoring the state of a recycled
        // row does not report a change for the previous group.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked);

        // The new listener captures the group being bound, so later toggles report this group and
        // not an earlier one.
        checkBox.setOnCheckedChangeListener((v, checked) -> onGroupCheckChanged(group, v, checked));
    }

    private void onGroupCheckChanged(Group group, CompoundButton buttonView, boolean isChecked) {
        // Only the guid and the new checked state are reported; the checkedListener given to the
        // constructor must not be null.
        checkedListener.onGroupChecked(group.getGuid(), isChecked);
    }

    public interface OnGroupChecked {
        void onGroupChecked(String groupGuid, boolean isChecked);
    }
}
