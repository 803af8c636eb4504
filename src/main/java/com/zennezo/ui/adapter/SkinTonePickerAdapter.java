/*
 * Lists skin tone items in a RecyclerView and marks one of them as selected. selectedSkinToneId is
 * used as an adapter position: it is passed to notifyItemChanged and to every holder's bindView.
 * Holders that implement OnAttachListener are told when their view attaches to or detaches from
 * the window.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.skintone.SkinTonesItem;
import com.zennezo.ui.adapter.viewholder.SkinTonePickerViewHolder;
import com.qualalia.view.R;

import java.util.List;

public class SkinTonePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface ItemClickListener {
		void onItemClick(SkinTonesItem skinTonesItem, int id);
	}

	@NonNull
	public final LayoutInflater inflater;
	public List<SkinTonesItem> tonesItemList;
	/**
	 * -1 means nothing is selected; previousPosition also starts at -1.
	 */
	public int selectedSkinToneId = -1;
	public ItemClickListener itemClickListener;
	public int previousPosition = -1;

	public SkinTonePickerAdapter(Context context, ItemClickListener itemClickListener) {
		this.inflater = LayoutInflater.from(context);
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder instanceof OnAttachListener) {
			((OnAttachListener) holder).onAttach();
		}
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof OnAttachListener) {
			((OnAttachListener) holder).onDetach();
		}
	}

	/**
	 * If a selection exists, pos is saved in previousPosition and the old selection's row is
	 * refreshed. If not, previousPosition's row is refreshed. Then pos becomes the selection.
	 * Trace: the first call with 2 refreshes row -1 and selects 2; a later call with 5 saves 5,
	 * refreshes row 2 and selects 5.
	 */
	public void setCircleVisiblePosition(int pos) {
		if (selectedSkinToneId != -1) {
			previousPosition = pos;
			notifyItemChanged(selectedSkinToneId);
		} else {
			notifyItemChanged(previousPosition);
		}
		this.selectedSkinToneId = pos;
	}

	/**
	 * id is taken as a position, so only the row at index id is rebound.
	 */
	public void setSavedSkinToneId(int id) {
		this.selectedSkinToneId = id;
		notifyItemChanged(id);
	}

	public void setTonesItemList(@Nullable List<SkinTonesItem> tonesItemList) {
		// When the list is equal, the full notifyDataSetChanged is skipped. A null list shows no
		// rows.
		if (!ObjectsCompat.equals(this.tonesItemList, tonesItemList)) {
			this.tonesItemList = tonesItemList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return tonesItemList == null ? 0 : tonesItemList.size();
	}

	/**
	 * Each row gets the selection so it can decide for itself whether it is the marked one.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((SkinTonePickerViewHolder) holder).bindView(tonesItemList.get(position), selectedSkinToneId);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		return new SkinTonePickerViewHolder(
				inflater.inflate(R.layout.view_holder_skin_tone_picker, viewGroup, false), itemClickListener);
	}
}
