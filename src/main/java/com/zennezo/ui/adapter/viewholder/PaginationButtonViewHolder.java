/*
 * Shows a previous or next pagination button and forwards its clicks to an optional adapter
 * listener. The adapter calls bindView with TYPE_PREV_BUTTON or TYPE_NEXT_BUTTON, and that one
 * value both sets the label and picks which listener method onClick calls.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.ButtonsPaginationAdapter;
import com.qualalia.view.R;

public class PaginationButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	public static final int TYPE_NONE = -1;
	public static final int TYPE_PREV_BUTTON = 0;
	public static final int TYPE_NEXT_BUTTON = 1;
	
	public final Button button;
	/**
	 * Starts as TYPE_NONE, so a click before binding reaches neither listener method.
	 */
	public int type = TYPE_NONE;
	public final ButtonsPaginationAdapter.Listener listener;
	
	public PaginationButtonViewHolder(
			@NonNull View itemView,
			@Nullable ButtonsPaginationAdapter.Listener listener) {
		super(itemView);
		button = (Button) itemView;
		this.listener = listener;
		button.setOnClickListener(this);
	}
	
	public void bindView(int type) {
		this.type = type;
		// Any other type, including TYPE_NONE, leaves the existing label in place.
		switch (type) {
			case TYPE_PREV_BUTTON:
				button.setText(R.string.community_pagination_groups_button_prev);
				break;
			case TYPE_NEXT_BUTTON:
				button.setText(R.string.community_pagination_groups_button_next);
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		ButtonsPaginationAdapter.Listener listener = this.listener;
		// With no listener, clicks are dropped.
		if (listener == null) {
			return;
		}
		switch (type) {
			case TYPE_PREV_BUTTON:
				listener.loadPrevious();
				break;
			case TYPE_NEXT_BUTTON:
				listener.loadNext();
				break;
		}
	}
	
	public int getType() {
		return type;
	}
	
}
