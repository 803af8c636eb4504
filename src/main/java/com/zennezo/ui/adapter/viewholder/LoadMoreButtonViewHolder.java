/*
 * Row with a single load-more button that shows a tinted down arrow on its trailing side and
 * forwards clicks to an optional listener.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class LoadMoreButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final View.OnClickListener clickListener;

    public LoadMoreButtonViewHolder(@NonNull View itemView,
                                    @Nullable View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        Button button = itemView.findViewById(android.R.id.button1);
        button.setOnClickListener(this);
        // setCompoundDrawables draws each drawable within its existing bounds, which is why
        // getTintedDrawable sets them first; here the arrow goes in the right position.
        button.setCompoundDrawables(null, null,
                getTintedDrawable(itemView.getContext(), R.drawable.ic_keyboard_arrow_down_black_24dp),
                null);
    }

    public final Drawable getTintedDrawable(@NonNull Context context, @DrawableRes int res) {
        Drawable d = UIUtils.getDrawable(context, res);
        // Bounds equal to the drawable's intrinsic width and height make it draw at its natural
        // size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return UIUtils.setTintColorRes(context, R.color.secondary2_5, d);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The listener receives the whole item view rather than the button that was tapped,
            // and nothing happens when the listener is null.
            clickListener.onClick(itemView);
        }
    }
}
