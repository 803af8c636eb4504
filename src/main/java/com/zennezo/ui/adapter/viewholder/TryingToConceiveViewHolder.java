/*
 * Row with a label, an optional secondary text and an optional radio button, each looked up by id
 * and null where the layout lacks it. bindView checks the radio when the pregnant flag is set and
 * shows or removes it, and setEnabled switches every present view. Clicks on the radio button or
 * the row both go to the callback with the clicked view.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.ChildrenSwitchAdapter;

public class TryingToConceiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	@Nullable
	public final RadioButton radioButton;

	@NonNull
	public final View labelView;
	@Nullable
	public final View secondaryView;

	@NonNull
	public final ChildrenSwitchAdapter.Callback callback;

	public TryingToConceiveViewHolder(@NonNull View itemView, @NonNull ChildrenSwitchAdapter.Callback callback) {
		super(itemView);
		this.callback = callback;
		labelView = itemView.findViewById(android.R.id.text1);
		secondaryView = itemView.findViewById(android.R.id.text2);
		radioButton = itemView.findViewById(android.R.id.icon);

		if (radioButton != null) {
			radioButton.setOnClickListener(this);
		}

		itemView.setOnClickListener(this);
	}

	public void bindView(boolean pregnant, boolean radioVisible) {
		if (radioButton != null) {
			radioButton.setChecked(pregnant);
			// GONE removes the radio's space when it is not shown.
			radioButton.setVisibility(radioVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setEnabled(boolean enabled) {
		if (radioButton != null) {
			radioButton.setEnabled(enabled);
		}
		labelView.setEnabled(enabled);
		if (secondaryView != null) {
			secondaryView.setEnabled(enabled);
		}
		itemView.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		// The callback gets either the radio button or the item view, so it can tell which one was
		// clicked.
		callback.onTryToConceiveClick(v);
	}
}
