/*
 * Shows one skin tone option in a picker list as an icon filled with the item's color, plus a
 * circle that marks the selected option. bindView colors the icon and shows the circle only when
 * the holder's layout position equals the selected index. It also installs a click listener that
 * shows the circle and reports the item and its position to the adapter's listener.
 */
package com.zennezo.ui.adapter.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.skintone.SkinTonesItem;
import com.zennezo.ui.adapter.SkinTonePickerAdapter;
import com.qualalia.view.R;

public class SkinTonePickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ImageView mIconView;
    public final ImageView mCircleView;

    public SkinTonesItem mItem;
    public SkinTonePickerAdapter.ItemClickListener mClickListener;

    public SkinTonePickerViewHolder(@NonNull View itemView, SkinTonePickerAdapter.ItemClickListener listener) {
        super(itemView);
        // bindView replaces this listener with its lambda, so the empty onClick is attached only
        // until the first bind.
        itemView.setOnClickListener(this);
        mIconView = itemView.findViewById(R.id.imgv_circle_skin_tone);
        mCircleView = itemView.findViewById(R.id.imgv_circle);
        mClickListener = listener;
    }

    public void bindView(@NonNull SkinTonesItem item, int index) {
        mItem = item;

        applyIconColor(item);

        // Example: with index 2, only the holder laid out at position 2 shows the circle. The
        // others use INVISIBLE, so they keep their space.
        int position = getLayoutPosition();
        if (position == index) { // selected item shows the circle
            setCircleVisibility(View.VISIBLE);
        } else {
            setCircleVisibility(View.INVISIBLE);
        }
        itemView.setOnClickListener(v -> {
            SkinTonesItem item1 = item;

            setCircleVisibility(View.VISIBLE);
            // The position is read when the click happens, not at bind time.
            mClickListener.onItemClick(item1, getLayoutPosition());
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sets the icon background to the skin tone item's color
     */
    public final void applyIconColor(@NonNull SkinTonesItem item) {
        if (mIconView != null) {
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            mIconView.setBackgroundColor (Color.parseColor(item.getColor()));
        }
    }

    /**
     * Changes circle visibility.
     */
    public void setCircleVisibility(int visibility) {
        if (mCircleView != null) {
            mCircleView.setVisibility(visibility);
        }
    }

}
