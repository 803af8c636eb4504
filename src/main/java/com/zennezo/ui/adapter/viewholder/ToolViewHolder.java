/*
 * Shows one Tools item as an icon, a title and an ad badge, and dims it when the tool is disabled.
 * bind stores the item and sets every view, ending with bindColorAndAlpha, which can also be
 * called alone to refresh only the enabled look. A click anywhere on the row reaches the listener
 * with the last bound tool, which is null before the first bind.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.Tools;
import com.zennezo.ui.adapter.EntryClickListener;
import com.qualalia.view.R;

public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public final TextView titleView;
	public final ImageView iconView;
	public final View adBadge;

	@NonNull
	public final EntryClickListener<Tools> clickListener;
	public Tools tool;

	public ToolViewHolder(@NonNull View itemView, @NonNull EntryClickListener<Tools> listener) {
		super(itemView);
		itemView.setOnClickListener(this);
		clickListener = listener;
		iconView = itemView.findViewById(android.R.id.icon);
		adBadge = itemView.findViewById(android.R.id.text1);
		titleView = itemView.findViewById(android.R.id.text2);
	}

	public void bind(Tools item) {
		tool = item;
		iconView.setImageResource(item.getIconResId());
		// INVISIBLE keeps the badge's space, so titles line up whether or not a tool is an
		// advertisement.
		adBadge.setVisibility(item.isAdvertisement() ? View.VISIBLE : View.INVISIBLE);
		titleView.setText(item.getTitleResId());
		bindColorAndAlpha(item);
	}

	public void bindColorAndAlpha(Tools item) {
		tool = item;
		boolean disabled = item.isDisabled();
		itemView.setEnabled(!disabled);

		int textColor;
		float iconAlpha;
		// Disabled tools get the neutral colour and 0.6 icon alpha; enabled ones the primary
		// inverse colour and full opacity.
		if (disabled) {
			textColor = R.color.neutral4_5;
			iconAlpha = 0.6f;
		} else {
			textColor = R.color.text_color_primary_inverse3;
			iconAlpha = 1.0f;
		}

		titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), textColor));
		iconView.setAlpha(iconAlpha);
	}


	public Tools getTool() {
		return tool;
	}

	@Override
	public void onClick(View v) {
		// Passes the tool stored by the last bind or bindColorAndAlpha call.
		clickListener.onEntryClick(v, tool);
	}

}
