/*
 * Row for one email preference node, showing its title and a switch that reports toggles to the
 * adapter's listener. bindView detaches the checked listener while it updates the views, so
 * setting the switch from code is not reported as a user toggle, and then attaches it again. Nodes
 * whose isActive is null show a disabled title and no switch.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.BackgroundType;
import com.zennezo.ui.adapter.EmailCategory;
import com.zennezo.ui.adapter.EmailPrefAdapter;
import com.zennezo.ui.view.SwitchCompat;
import com.qualalia.view.R;

public final class EmailNodeViewHolder extends RecyclerView.ViewHolder
        implements CompoundButton.OnCheckedChangeListener {

    public final EmailPrefAdapter.OnToggleStateChangedListener listener;
    public final TextView titleView;
    public final SwitchCompat switchView;

    public EmailCategory.Node node;
    /**
     * The position given by the adapter at bind time; it is reported together with
     * getBindingAdapterPosition.
     */
    public int position;

    public EmailNodeViewHolder(View itemView, EmailPrefAdapter.OnToggleStateChangedListener listener) {
        super(itemView);
        this.listener = listener;
        this.titleView = itemView.findViewById(android.R.id.text1);
        this.switchView = itemView.findViewById(R.id.switch1);
    }

    public void bindView(int position, EmailCategory.Node node,
                         BackgroundType backgroundType) {
        itemView.setBackgroundResource(backgroundType.getBackgroundRes());
        final SwitchCompat switchView = this.switchView;
        // Without this, the setChecked below would fire onCheckedChanged carrying the new or the
        // previous node.
        switchView.setOnCheckedChangeListener(null);
        this.position = position;
        this.node = node;

        this.titleView.setText(node.getName());
        // nodes without an active state have no switch
        if (node.isActive() == null) {
            switchView.setVisibility(View.GONE);
            this.titleView.setEnabled(false);
        } else {
            switchView.setVisibility(View.VISIBLE);
            this.titleView.setEnabled(true);
            boolean isActive = node.isActive();
            // setChecked is called only when the shown state differs from the node's state.
            if (switchView.isChecked() != isActive) {
                switchView.setChecked(isActive, false);
            }
        }
        switchView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // only nodes with an active state can be toggled
        if (node.isActive() != null) {
            listener.onStateChanged(buttonView, isChecked, getBindingAdapterPosition(), position, node);
        }
    }
}
