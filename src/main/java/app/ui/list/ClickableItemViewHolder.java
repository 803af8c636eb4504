/*
 * A RecyclerView row holder. It finds the title text view and the icon in the row, tints the
 * icon's drawable, and forwards clicks on the icon to the supplied listener. The click listener
 * goes on the icon only, not on the whole row.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import app.feeding.list.ClickAndCheckListener;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

public final class ClickableItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ClickableItemViewHolder(View itemView,
                                   ClickAndCheckListener checkedListener) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        View icon = itemView.findViewById(android.R.id.icon);
        // The tint is applied only when the icon is an ImageView. An icon view of another type
        // still gets the click listener below.
        if (icon instanceof ImageView) {
            Context context = itemView.getContext();
            int color = ContextCompat.getColor(context, R.color.whiteChocolate);
            // The drawable is tinted in place and then set back on the icon
            Drawable d = ((ImageView) icon).getDrawable();
            CommonUtils.tintDrawable(d, color);
            ((ImageView) icon).setImageDrawable(d);
        }
        // A row layout without the icon id gets no click handling, because findViewById then
        // returns null.
        if (icon != null) {
            icon.setOnClickListener(this);
        }
        this.clickListener = checkedListener;
    }

    @Override
    public final void onClick(View v) {
        // The listener receives the clicked view itself, not an adapter position.
        clickListener.onClick(v);
    }

    public final TextView titleView;
    public final ClickAndCheckListener clickListener;
}
