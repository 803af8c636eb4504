/*
 * Lists the Tools enum values as rows, in declaration order, after removing the registry entries
 * that do not apply. Each holder gets the shared click listener. The feeding tracker's disabled
 * state can be changed at runtime; it is refreshed through a payload that rebinds only that row's
 * colour and alpha.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.Tools;
import com.zennezo.ui.adapter.viewholder.ToolViewHolder;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<ToolViewHolder> {
	
	public final LayoutInflater inflater;
	@NonNull
	public final EntryClickListener<Tools> entryClickListener;
	public final List<Tools> tools = new ArrayList<>();
	
	public ToolsAdapter(Context context, @NonNull EntryClickListener<Tools> entryClickListener,
						boolean isNewRegistry) {
		this.inflater = LayoutInflater.from(context);
		this.entryClickListener = entryClickListener;
		// The new registry drops REGISTRY_BUILDER_OLD and BABY_REGISTRY; otherwise only
		// REGISTRY_BUILDER is removed.
		Collections.addAll(tools, Tools.values());
		if (isNewRegistry) {
			tools.remove(Tools.REGISTRY_BUILDER_OLD);
			tools.remove(Tools.BABY_REGISTRY);
		} else {
			tools.remove(Tools.REGISTRY_BUILDER);
		}
	}

	/**
	 * Sets the flag on the enum constant itself, which every user of Tools shares. It then
	 * notifies that row with the tool as payload, so only colour and alpha are rebound. Nothing
	 * happens if the tracker is not in the list.
	 */
	public void disableFeedingTracker(boolean state) {
		for (int i = tools.size() - 1; i >= 0; i--) {
			Tools tool = tools.get(i);
			if (tool == Tools.FEEDING_TRACKER) {
				tool.setIsDisabled(state);
				notifyItemChanged(i, tool);
				break;
			}
		}
	}
	
	@NonNull
	@Override
	public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ToolViewHolder(inflater.inflate(R.layout.view_tool_item, parent, false), entryClickListener);
	}

	@Override
	public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
		holder.bind(tools.get(position));
	}

	@Override
	public void onBindViewHolder(@NonNull ToolViewHolder holder, int position, @NonNull List<Object> payloads) {
		// A FEEDING_TRACKER payload rebinds only colour and alpha, and any other payload leaves
		// the row as it is. With no payloads, super falls back to the full bind.
		if (!payloads.isEmpty()) {
			final Object payloadTool = payloads.get(0);
			if (payloadTool == Tools.FEEDING_TRACKER) {
				holder.bindColorAndAlpha(tools.get(position));
			}
		} else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}

	@Override
	public int getItemCount() {
		return tools.size();
	}
}
