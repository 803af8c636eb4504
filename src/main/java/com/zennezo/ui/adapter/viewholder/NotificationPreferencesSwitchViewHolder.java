/*
 * Binds one notification preference row, with a title, an optional subtitle and a switch showing a
 * SwitchOption's current state, which may be null. bindView must run before any toggle, because
 * onCheckedChanged writes the new value into the bound option and then reports the adapter
 * position and value to the shared adapter callback.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.BackgroundType;
import com.zennezo.ui.adapter.NotificationPreferencesAdapter;
import com.zennezo.ui.fragment.NotificationPreferencesFragment;
import com.zennezo.ui.view.SwitchCompat;
import com.qualalia.view.R;

public class NotificationPreferencesSwitchViewHolder
		extends RecyclerView.ViewHolder
		implements CompoundButton.OnCheckedChangeListener {
	
	public final TextView titleView;
	public final TextView subtitleView;
	public final SwitchCompat switchView;
	
	/**
	 * Replaced on each bindView; toggles are written straight into this object, so a recycled row
	 * rebinds with the user's latest choice.
	 */
	public NotificationPreferencesFragment.SwitchOption switchOption;
	public final NotificationPreferencesAdapter.Callback callback;
	
	public NotificationPreferencesSwitchViewHolder(
			@NonNull View itemView,
            @NonNull NotificationPreferencesAdapter.Callback callback) {
		super(itemView);
		titleView = itemView.findViewById(android.R.id.text1);
		subtitleView = itemView.findViewById(android.R.id.text2);
        switchView = itemView.findViewById(R.id.notification_switch);
		this.callback = callback;
	}
	
	public void bindView(
			@NonNull NotificationPreferencesFragment.SwitchOption switchOption,
			BackgroundType backgroundType) {
		itemView.setBackgroundResource(backgroundType.getBackgroundRes());
		this.switchOption = switchOption;
		titleView.setText(switchOption.getTitle());
		subtitleView.setText(switchOption.getSubtitle());
		subtitleView.setVisibility(
				TextUtils.isEmpty(switchOption.getSubtitle()) ? View.GONE : View.VISIBLE);
		// Prevent callback when setting state
        switchView.setOnCheckedChangeListener(null);
        Boolean currentState = switchOption.getCurrentState();
		// A null state is shown as a disabled, unchecked switch; the TRUE.equals check below
		// avoids unboxing null.
		switchView.setEnabled(currentState != null);
		switchView.setChecked(Boolean.TRUE.equals(currentState));
        switchView.setOnCheckedChangeListener(this);
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switchOption.setCurrentState(isChecked);
        // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row has left the
        // adapter, and that value is passed on unchanged.
        callback.onStateChanged(buttonView, getBindingAdapterPosition(), isChecked);
	}
	
}
